/*
 * Lets a user change their password, then logs them in again with the new one and routes them
 * onward. A tap on the update button, or the done key on the confirm field, runs form checks in
 * launchUpdatePassword. The update request's success then starts a login request. A returned token
 * starts a verify-login request, whose result code decides the next screen. All three requests
 * share one progress dialog held in a field: it is shown before the first request and dismissed on
 * every failure branch, or when the verify step ends.
 */
package com.fentadex.nutrifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWordActivity extends BaseActivity
        {

/**
 * Log tag shared by all debug and error logs from the request callbacks.
 */
private static final String TAG = "ChangePassWordActivity";

private EditText old_password;
private EditText newPassEditText;
private EditText confirmPassEditText;
private RequestQueue mRequestQueue;
/**
 * One progress dialog is shared by the update, login and verify requests. It stays open across the
 * chain, and each failure or final callback dismisses it.
 */
Dialog dialog;
/**
 * Set only by the verify-login callback. The update callback parses into a local variable of the
 * same name instead.
 */
private ResponseVO logginResponseVO = null;
/**
 * Account name sent with both the update and login requests. It also travels as an extra to the
 * follow-up screens.
 */
private String userName;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass_word);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setTitle("Change Password");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        finish();
        }
        });
        mRequestQueue = AppVolley.getRequestQueue();
        old_password = (EditText) findViewById(R.id.old_password);
        newPassEditText = (EditText) findViewById(R.id.new_password);
        confirmPassEditText = (EditText) findViewById(R.id.re_enter_password);
        old_password.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_password, 0, 0, 0);
        newPassEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_password, 0, 0, 0);
        confirmPassEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_password, 0, 0, 0);
        // The account name comes from the launching intent if present. Otherwise it falls back to
        // the stored "USERNAME", and to an empty string when none was saved.
        SharedPreferences prefs = this.getSharedPreferences("Nutrition", MODE_PRIVATE);
        if(getIntent().getStringExtra("username") != null)
        {
        userName = getIntent().getStringExtra("username");
        }
        else {
        userName = prefs.getString("USERNAME", "");
        }

        // When the caller passes a non-empty old password, it is shown and the field is locked.
        // The user then only fills in the two new-password fields.
        if(getIntent().getStringExtra("old_password") != null && getIntent().getStringExtra("old_password").length() > 0)
        {
        old_password.setText(getIntent().getStringExtra("old_password"));
        old_password.setEnabled(false);
        }
        confirmPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
@Override
public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Submits on the done action, on IME_NULL (a hardware enter key), or on an Enter key
        // event. Returning true marks the event handled.
        if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        // hide virtual keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(
        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(confirmPassEditText.getWindowToken(), 0);
        launchUpdatePassword();
        return true;
        }
        return false;
        }
        });
        Button updateButton = (Button) findViewById(R.id.update_button);
        // A touch listener, not a click listener, so the button can be tinted while pressed. It
        // returns true for every event, so the view never sees them for its own click handling.
        updateButton.setOnTouchListener(new View.OnTouchListener() {
@Override
public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        // On finger down, a colour filter darkens the background. Invalidate forces a redraw so
        // the tint shows at once.
        case MotionEvent.ACTION_DOWN: {
        Button button = (Button) v;
        button.getBackground().setColorFilter(Color.parseColor("#A51400"), PorterDuff.Mode.SRC_ATOP);
        button.invalidate();
        break;
        }
        // UP and CANCEL both clear the tint. Only UP submits, so a gesture the system cancels
        // never sends a request.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
        Button button = (Button) v;
        button.getBackground().clearColorFilter();
        button.invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
        launchUpdatePassword();
        }
        break;
        }
        }
        return true;
        }
        });

        }

/**
 * Checks the form and, if it passes and the device is online, queues the update request. Only the
 * old password is trimmed. The new and confirm values are sent exactly as typed.
 */
private void launchUpdatePassword() {
        // Errors from an earlier attempt are cleared first, so only this attempt's problems are
        // shown.
        newPassEditText.setError(null);
        confirmPassEditText.setError(null);
        old_password.setError(null);
        String oldPassword = old_password.getText().toString().trim();
        String password = newPassEditText.getText().toString();
        String confirmPass = confirmPassEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Validate the new password and its confirmation.
        if (TextUtils.isEmpty(password)) {
        newPassEditText.setError(getString(R.string.error_field_required));
        focusView = newPassEditText;
        cancel = true;
        } else if (password.length() < 4) {
        newPassEditText.setError(getString(R.string.error_invalid_password));
        focusView = newPassEditText;
        cancel = true;
        }
        if (TextUtils.isEmpty(confirmPass)) {
        confirmPassEditText.setError(getString(R.string.error_field_required));
        focusView = confirmPassEditText;
        cancel = true;
        } else if (confirmPass.length() < 4) {
        confirmPassEditText.setError(getString(R.string.error_invalid_password));
        focusView = confirmPassEditText;
        cancel = true;
        }

        // The match check runs even when a length check already failed. Two empty fields are
        // equal, so they raise only the "required" errors. Example: "abc" and "abcd" give
        // "invalid" on the new field and "mismatch" on confirm, and focus goes to confirm.
        if (!TextUtils.equals(password, confirmPass)) {
        confirmPassEditText.setError(getString(R.string.error_mismatch_password));
        focusView = confirmPassEditText;
        cancel = true;
        }

        if (cancel) {
        // There was an error; don't attempt the update and focus the
        // last form field with an error.
        focusView.requestFocus();
        } else {
        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.CHANGE_PASSWORD_SUBMIT_CLICKED);
        if (AppUtil.isOnline(getApplicationContext())) {
        mRequestQueue.add(createUpdateRequest(userName, oldPassword, password, confirmPass));
        } else {
        AppUtil.showDialog(ChangePassWordActivity.this, getString(R.string.networkError));
        }
        }
        }

/**
 * Webservice call to update the user's password.
 */
private StringRequest createUpdateRequest(final String userName, final String oldPassword, final String newPassWord, final String confirmPassWord) {
        // The dialog is created only when the field is still null. A later attempt reuses the same
        // instance rather than building a new one.
        if (dialog == null) {
        dialog = AppUtil.showProgressDialog(this);
        }
        return new StringRequest(Request.Method.POST, "https://www.nutrition.example/webservices/saveUpdatePassword",
        new Response.Listener<String>() {
@Override
public void onResponse(String response) {
        Log.d(TAG, "Response : " + response);
        if (response != null) {
        Gson gson = new Gson();
        Type userListType = new TypeToken<ResponseVO>() {
        }.getType();
        ResponseVO logginResponseVO = null;
        try {
        logginResponseVO = gson.fromJson(response, userListType);
        } catch (JsonParseException e) {
        Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
        }
        if (logginResponseVO != null) {
        responseHandler(logginResponseVO);
        } else {
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        if (dialog != null) {
        dialog.dismiss();
        }
        }
        } else {
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        if (dialog != null) {
        dialog.dismiss();
        }
        }
        }
        }, new Response.ErrorListener() {
@Override
        public void onErrorResponse(VolleyError error) {
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        if (dialog != null) {
        dialog.dismiss();
        }
        }
        }) {
@Override
        protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldPassword", oldPassword);
        params.put("password", newPassWord);
        params.put("confirm", confirmPassWord);
        params.put("username", userName);
        return params;
        }
@Override
public Map<String, String> getHeaders() throws AuthFailureError {
        return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
        }
        };
        }

/**
 * Handles the update result. Codes 207 and 214 both count as success. On success, the stored
 * "PASSWORD" entry is removed and a login with the new password is queued, and the dialog stays
 * open for that login. Any other code shows the server's message and closes the dialog.
 */
void responseHandler(ResponseVO logginResponseVO) {
        // The code is cast to int so it can be compared with whole-number constants.
        int responseCode = (int) logginResponseVO.getCode();

        if (responseCode == 207 || responseCode == 214) {
        AppUtil.showToast(getApplicationContext(), "Password updated successfully");
        SharedPreferences pref = getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        try {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("PASSWORD");
        editor.apply();
        } catch (Exception e) {
        e.printStackTrace();
        }
        // The login uses the trimmed confirm field, not the untrimmed value sent in the update.
        // The two differ only if the user typed leading or trailing spaces.
        mRequestQueue.add(createLoginRequest(userName, confirmPassEditText.getText().toString().trim()));

        } else {
        AppUtil.showToast(getApplicationContext(), logginResponseVO.getResponse());
        if (dialog != null) {
        dialog.dismiss();
        }
        }
        }

/**
 * Builds a JSON POST with the username and new password. A JSONException while filling the body is
 * only printed, and the request is still built.
 */
private JsonObjectRequest createLoginRequest(String username, final String passWord) {
        JSONObject jsonBody = new JSONObject();
        try {
        jsonBody.put("username", username);
        jsonBody.put("password", passWord);
        } catch (JSONException e) {
        e.printStackTrace();
        }
        return new JsonObjectRequest(Request.Method.POST, "https://www.nutrition.example/api/login", jsonBody,
        new Response.Listener<JSONObject>() {
@Override
public void onResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
        try {
        // The response is copied by reparsing its string form. Success is decided by the presence
        // of "access_token" alone. The token is stored before the verify request is queued, so
        // that request's headers can be built after the save.
        JSONObject jsonObject_new = new JSONObject(String.valueOf(jsonObject));
        if (jsonObject_new.has("access_token")) {
        //saving credentials to sp
        storeCredentialsInSP(jsonObject_new);
        mRequestQueue.add(createVerifyLoginRequest());
        } else {
        if (dialog != null) {
        dialog.dismiss();
        }
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        }
        } catch (JSONException e) {
        e.printStackTrace();
        if (dialog != null) {
        dialog.dismiss();
        }
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        }
        }
        }
        }, new Response.ErrorListener() {
@Override
public void onErrorResponse(final VolleyError error) {
        Log.i("error3", "error3");
        // Order matters: Volley's NoConnectionError is a subclass of NetworkError, so it must be
        // caught by the first branch to get the connection message. Error types not listed here
        // show no toast, but the dialog is still dismissed.
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
        AppUtil.showToast(ChangePassWordActivity.this, getString(R.string.connection_error));
        } else if (error instanceof AuthFailureError) {
        AppUtil.showToast(ChangePassWordActivity.this, getString(R.string.auth_error));
        } else if (error instanceof ServerError) {
        AppUtil.showToast(ChangePassWordActivity.this, getString(R.string.server_error));
        } else if (error instanceof NetworkError) {
        AppUtil.showToast(ChangePassWordActivity.this, getString(R.string.network_error));
        } else if (error instanceof ParseError) {
        AppUtil.showToast(ChangePassWordActivity.this, getString(R.string.network_error));
        }
        if (dialog != null) {
        dialog.dismiss();
        }
        }
        });
        }

/**
 * Saves the token type and access token in shared preferences.
 *
 * @param jsonObject_new login response holding the token
 */
private void storeCredentialsInSP(JSONObject jsonObject_new) {
        SharedPreferences pref = getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        try {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token_type", String.valueOf(jsonObject_new.get("token_type")));
        editor.putString("access_token", String.valueOf(jsonObject_new.get("access_token")));
        editor.apply();
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Creates the request that verifies the login after the password change.
 */
private StringRequest createVerifyLoginRequest() {
        Log.d(TAG, "createVerifyLoginRequest");
        return new StringRequest(Request.Method.POST, "https://www.nutrition.example/patientNutritionWebservices/verifyLogin", new Response.Listener<String>() {
@Override
public void onResponse(String response) {
        Log.d(TAG, "login response : " + response);
        if (response != null) {
        Log.d(TAG, "Got webservice response");
        Gson gson = new Gson();
        Type userListType = new TypeToken<ResponseVO>() {
        }.getType();
        logginResponseVO = null;
        try {
        Log.d(TAG, "Parsing Response VO");
        logginResponseVO = gson.fromJson(response, userListType);
        if (logginResponseVO != null) {
        Log.d(TAG, "--->" + logginResponseVO.getCode() + logginResponseVO.getResponse());
        }
        } catch (JsonParseException e) {
        Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
        }
        if (logginResponseVO != null) {
        Log.d(TAG, "ResponseVO not null");
        verifyLoginResponseHandler(logginResponseVO);
        } else {
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        }
        if (dialog != null) {
        dialog.dismiss();
        }

        } else {
        if (dialog != null) {
        dialog.dismiss();
        }
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        }
        }
        }, new Response.ErrorListener() {
@Override
public void onErrorResponse(VolleyError error) {
        // The dialog is always closed. TimeoutError and NetworkError, including its subclass
        // NoConnectionError, show a toast and broadcast a "close" intent. ParseError broadcasts
        // without a toast. Other errors, such as a ServerError, only close the dialog.
        Log.d(TAG, "Json response : " + error.getMessage());
        if (dialog != null) {
        dialog.dismiss();
        }
        if (error instanceof TimeoutError) {
        AppUtil.showToast(getApplicationContext(), "TimeoutError");
        Intent i = new Intent("close");
        sendBroadcast(i);
        } else if (error instanceof NetworkError) {
        Log.d(TAG + "_OnErrorResponse", "NoConnectionError");
        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
        Intent i = new Intent("close");
        sendBroadcast(i);
        } else if (error instanceof ParseError) {
        Intent i = new Intent("close");
        sendBroadcast(i);
        Log.d(TAG + "_OnErrorResponse", "ParseError");
        }
        }
        }) {
@Override
public Map<String, String> getHeaders() throws AuthFailureError {
        return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
        }
        };
        }

/**
 * Handles the verify-login response.
 *
 * @param logginResponseVO parsed server response
 */
private void verifyLoginResponseHandler(ResponseVO logginResponseVO) {
        // Routes on the verify result code. The dialog is closed before the switch, so it is not
        // left open behind a newly started screen.
        Log.d(TAG, "Inside responseHandler");
        int responseCode = (int) logginResponseVO.getCode();
        if (dialog != null) {
        dialog.dismiss();
        }
        switch (responseCode) {
        case 0: // success
        // finishAffinity runs before MainActivity starts. This clears this activity and those
        // below it in the task, so back from the main screen does not return to the login flow.
        saveUserDetails(logginResponseVO);
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
        break;
        case 202: // wrong e-mail or password
        AppUtil.showToast(getApplicationContext(), getString(R.string.wrongEmailIDPwd));
        break;

        case 206: // user has to update the password
        // The new password, trimmed, is passed on as the old password for the next screen. The
        // request code equals the server code, so any result can be matched back to its case.
        Intent updatePasswordIntent = new Intent(this, UpdatePasswordActivity.class);
        updatePasswordIntent.putExtra("email", userName);
        updatePasswordIntent.putExtra("oldPass", newPassEditText.getText().toString().trim());
        startActivityForResult(updatePasswordIntent, 206);
        break;

        case 207: // user has to update the profile
        Intent updateProfileIntent = new Intent(this, ProfileRegistrationActivity.class);
        updateProfileIntent.putExtra("old_password", newPassEditText.getText().toString().trim());
        updateProfileIntent.putExtra("username", userName);
        startActivityForResult(updateProfileIntent, 207);
        break;

        case 400: // user not privileged
        AppUtil.showToast(getApplicationContext(), getString(R.string.accessDenied));
        break;

        case 501: // internal server error
        AppUtil.showToast(getApplicationContext(), getString(R.string.internalServerErrorMsg));
        break;

        default:
        AppUtil.showToast(getApplicationContext(), logginResponseVO.getResponse());
        break;
        }
        }

/**
 * Saves the verified user to the local database, then stores the registration id and the current
 * patient id. Any stored "PASSWORD" entry is removed again.
 */
private void saveUserDetails(ResponseVO logginResponseVO) {
        SharedPreferences pref = this.getSharedPreferences("Nutrition", Context.MODE_PRIVATE);

        // The insert runs outside the try block, so a failure there propagates. Only the
        // preference writes below are guarded.
        DatabaseHandler db = DatabaseHandler.dbInit(this.getApplicationContext());
        db.insertUsers(logginResponseVO.getPatientUserVO());

        try {
        // The patient id is read after the insert, so the lookup runs against the table that now
        // holds the new user.
        long currentPatientId = db.getLoggedInPatientId();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("registrationID", logginResponseVO.getDefaultRegId());
        editor.putLong("K_CURRENT_PATIENT_ID", currentPatientId);
        editor.remove("PASSWORD");
        editor.apply();
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

@Override
public void onBackPressed() {
        super.onBackPressed();
        }
        }
