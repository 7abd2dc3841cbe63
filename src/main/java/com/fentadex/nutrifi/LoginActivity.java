/*
 * Runs the sign-in screen: it checks the typed user name and password, then chains Volley requests
 * in which each success callback queues the next one. A JSON login call stores the returned token
 * in the "Nutrition" preferences and queues a login verification. A zero code there queues an
 * organisation access check, and a zero code from that saves the patient and queues a vitals
 * schema download when the schema version changed. It then starts FCM registration and opens the
 * next screen. Failures and nonzero codes end in toasts, dialogs or other activities, some of
 * which report back through onActivityResult, and every step shares mRequestQueue and the progress
 * dialog field.
 */
package com.fentadex.nutrifi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.fentadex.nutrifi.database.SchemaDatabaseHandler;
import com.fentadex.nutrifi.fcm.FCMRegisterService;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.ComplexPreferences;
import com.fentadex.nutrifi.util.Constants;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.RecordSchemaAttributes;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own sign-in button, forgot-password text and register text,
 * and starts other activities with request codes 5, 206 and 207.
 */
public class LoginActivity extends AbstractBaseActivity implements View.OnClickListener {

    private InputMethodManager imm;
    private TextView doc_text;
    /**
     * Holds the dialog from the latest showProgress(true). showProgress(false) dismisses only this
     * reference, which stays null until the first login attempt shows one.
     */
    Dialog progress_dialog;

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
    /**
     * Set by attemptLogin only when the trimmed entry passes the format check. It is then sent as
     * the login user name and passed as the "email" extra when a 206 code opens the password
     * update screen.
     */
    private String userName;

    private AppCompatEditText mEmailView;
    private AppCompatEditText mPasswordView;

    /**
     * Trimmed copies of the two fields, taken at the start of each attempt. mPassword is later
     * passed as "oldPass" to the password update screen.
     */
    private String mEmail, mPassword;

    /**
     * Assigned in attemptLogin before the first request is queued, so every callback that queues a
     * follow-up request depends on a login attempt having run first.
     */
    private RequestQueue mRequestQueue;

    /**
     * Analytics tracker obtained in onCreate and used in onResume, which the activity lifecycle
     * always runs after onCreate.
     */
    private Tracker tracker;

    /**
     * Simple name of the runtime class, used both as the log tag and as the screen name sent to
     * the tracker.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v2);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Set up the login form.
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        doc_text = findViewById(R.id.doc_text);
        Button mSignInButton = findViewById(R.id.sign_in_button);
        TextView mForgotPasswordText = findViewById(R.id.forgetpasswordtext);
        TextView mRegisterButton = findViewById(R.id.register_button);

        // Puts the username and password icons on the left edge of each field. The three zeros
        // leave the top, right and bottom without a drawable.
        mEmailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_username, 0, 0, 0);
        mPasswordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_password, 0, 0, 0);
        // Builds the greeting from the app_name string resource, so the text follows that
        // resource.
        doc_text.setText("Welcome to " + getString(R.string.app_name) + "'s App");

        // Runs on every creation of this activity, so a rotation or other recreation logs the
        // launch event again.
        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.APP_LAUNCHED);

        NutritionApplication application = (NutritionApplication) getApplication();
        tracker = application.getTracker(
                NutritionApplication.TrackerName.APP_TRACKER);

        // The returned flag is ignored here. attemptLogin repeats the same check and stops the
        // attempt when it returns false.
        checkPermission(Manifest.permission.READ_PHONE_STATE, 1);

        mSignInButton.setOnClickListener(this);
        mForgotPasswordText.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in onCreate. A click from any other id does nothing.
        switch (v.getId()) {
            case R.id.sign_in_button:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.LOGIN_CLICKED);
                AppUtil.hideSoftKeyboard(this);
                attemptLogin();
                break;
            case R.id.register_button:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.LOGIN_REGISTER_CLICKED);
                // Registration and forgot password share request code 5. For either one,
                // onActivityResult reads a "userName" extra and refills the email field.
                startActivityForResult(new Intent(this, RegistrationActivity.class), 5);
                break;
            case R.id.forgetpasswordtext:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.LOGIN_FORGOT_PASSWORD_CLICKED);
                startActivityForResult(new Intent(this, ForgotPasswordActivity.class), 5);
                break;
        }
    }

    @Override
    public void onResume() {
        // The screen name is set before the hit is built, so the screen view is recorded under
        // TAG.
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * Reads the form, validates it and, when every check passes and the device is online, shows
     * the progress dialog and queues the login request. onActivityResult also calls it again after
     * a successful password update. It returns early, before touching the fields, when the
     * permission check returns false.
     */
    public void attemptLogin() {

        boolean isPermissionAllowed = checkPermission(Manifest.permission.READ_PHONE_STATE, 1);

        if (!isPermissionAllowed) {
            return;
        }

        // Fetched on each attempt, so the queue is in place before any callback below needs to add
        // a follow-up request.
        mRequestQueue = AppVolley.getRequestQueue();

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        mEmail = mEmailView.getText().toString().trim();
        mPassword = mPasswordView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // The length test uses the raw field text before trimming, so surrounding spaces count: "
        // ab  " has length 6 and passes here. It then fails the format check below because "ab"
        // has no "@" and is not ten digits. The password checks sit in the same else-if chain, so
        // they only run when this length test passes.
        if (mEmailView.length() < 6) {
            mEmailView.setError(getString(R.string.error_email_length));
            focusView = mEmailView;
            cancel = true;
        } else if (TextUtils.isEmpty(mPassword)) { //Empty
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) { //Short
            mPasswordView.setError("This field is to short");
            focusView = mPasswordView;
            cancel = true;
        }
        // Runs after the checks above and can overwrite focusView and the email error. If the
        // email has a bad format and the password is too short, both fields show errors but the
        // email field gets focus. For "12345", the format message replaces the length message.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!TextUtils.isEmpty(mEmail)) {
            // Any entry that contains "@" is accepted as an email. An entry without "@" must be
            // exactly ten digits: "9876543210" is accepted, "98765-43210" is not.
            if (!mEmail.contains("@") && !isValidMobileNumber(mEmail)) {
                mEmailView.setError(getString(R.string.error_invalid_email));
                focusView = mEmailView;
                cancel = true;
            } else {
                userName = mEmail;
            }
        }


        // Each branch that sets cancel also sets focusView, so focusView is non-null whenever this
        // branch runs.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The dialog stays up through the login call. Whichever callback ends the chain
            // dismisses it.
            if (AppUtil.isOnline(LoginActivity.this)) {
                showProgress(true);
                mRequestQueue.add(createLoginRequest(userName, mPassword));
            } else {
                AppUtil.showDialog(LoginActivity.this, getString(R.string.noInternet));
            }

        }
    }

    /**
     * Returns true only for exactly ten ASCII digits. The length test rejects other lengths first,
     * and the regex then rejects ten-character strings with any non-digit, such as "98765 4321".
     */
    public boolean isValidMobileNumber(String s) {
        String reg = "^[0-9]{10}$";

        if (s.length() != 10) {
            return false;
        } else if (s.matches(reg)) {
            return true;
        }
        return false;
    }

    /**
     * Webservice for getting record type Vitals schema
     *
     * @return the schema request
     */
    private StringRequest callNutritionVitalSchemaWebservice() {
        // getSchemaForVitals builds this POST request when the schema version changed or was
        // missing. Its outcome only updates local schema storage and the progress dialog.
        Log.d(TAG, "In callSchemaWebservice()");

        //parse this string and make it URI
        String endPoint = "https://www.service.example/webservices/getSchemaKeys?";

        String recordType = Constants.RECORD_TYPE_FITNESS_VITALS;
        String recordVersion = "";

        // The version parameter is sent empty, so the query ends in "&version=" with no value
        // after it.
        endPoint = endPoint + "recordType=" + recordType + "&version=" + recordVersion;
        Log.d(TAG, "In callSchemaWebservice()>>url=" + endPoint);
        StringRequest mVitalSchemaStringRequest = new StringRequest(Request.Method.POST, endPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse");
                if (response != null) {
                    Log.d(TAG, "fitness vital Schema response=" + response);
                    ResponseVO responseVO = parseResponse(response);
                    if (responseVO != null) {
                        long code = responseVO.getCode();
                        // A zero code stores the schema in three steps: the attribute rows go into
                        // the schema database, the key-to-label map into the
                        // "vitalsSchemaKeysPrefFileName" preferences, and then the version
                        // timestamp that getSchemaForVitals compares on the next login. A nonzero
                        // code stores nothing and shows no message.
                        if (code == 0L) {
                            handleSchemaResponse(responseVO, Constants.RECORD_TYPE_FITNESS_VITALS);
                            storeSchemaKeysLocallyInSharedPreference(responseVO.getLabelDictionary());
                            saveVersionInSharedPreference(responseVO.getVersion());
                        }
                    } else {
                        AppUtil.showToast(LoginActivity.this, getString(R.string.networkError));
                    }
                    // Dismisses the shared progress dialog whether or not the code was zero.
                    showProgress(false);
                } else {
                    //Api call failed
                    showProgress(false);
                    AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Json response : " + error.getMessage());
                AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                showProgress(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil.addHeadersForApp add the
                // app headers. Every StringRequest in this class has this override, while the JSON
                // login request keeps Volley's defaults.
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };
        return mVitalSchemaStringRequest;
    }

    /**
     * Showing replaces progress_dialog with a new dialog. Hiding does nothing while no dialog has
     * been shown yet.
     */
    private void showProgress(boolean flag) {
        //display Progress dialog
        if (flag) {
            progress_dialog = AppUtil.showProgressDialog(this);
        } else {
            if (progress_dialog != null) {
                AppUtil.dismissProgressDialog(progress_dialog);
            }
        }
    }

    /**
     * Function to parse server response into ResponseVO
     *
     * @param response is the webservice response.
     * @return ResponseVO containing data from server response.
     */
    private ResponseVO parseResponse(String response) {
        // Any exception thrown by Gson, such as one for malformed JSON, is printed and becomes a
        // null return. Callers treat that null as a network error.
        Gson gson = new Gson();
        Type mResponseType = new TypeToken<ResponseVO>() {
        }.getType();
        ResponseVO responseVO = null;
        try {
            responseVO = gson.fromJson(response, mResponseType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseVO;
    }

    /**
     * Sends a JSON body with "username" and "password" keys. If building the body throws, the
     * exception is printed and the request is still created with whatever keys were already set.
     */
    private JsonObjectRequest createLoginRequest(final String username, final String password) {
        Log.d(TAG, "createLoginRequest1");
        Log.e(TAG, "https://www.service.example/api/login");
        JSONObject jsonloginObject = new JSONObject();
        try {
            jsonloginObject.put("username", username);
            jsonloginObject.put("password", password);
            Log.e("json--->", "username=" + username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequestLogin = new JsonObjectRequest
                (Request.Method.POST, "https://www.service.example/api/login", jsonloginObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("Response: - ", response != null ? "received" : "null");
                        if (response != null) {
                            try {
                                // Reparses the response from its string form. Whether an
                                // "access_token" key is present decides success. On success the
                                // progress dialog stays up because the verification request is
                                // queued next.
                                JSONObject jsonObj = new JSONObject(String.valueOf(response));
                                if (jsonObj.has("access_token")) {
                                    Log.d("Response key access_token : ", "received");
                                    // The token type and access token are put into preferences
                                    // before the verification request is queued.
                                    storeCredentialsInSP(jsonObj);
                                    mRequestQueue.add(createverifyLoginRequest());
                                } else {
                                    showProgress(false);
                                    AppUtil.showToast(LoginActivity.this, getString(R.string.networkError));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showProgress(false);
                                AppUtil.showToast(LoginActivity.this, getString(R.string.networkError));
                            }
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("volleyError: - ", "" + error.getMessage());
                                Log.e("networkResponse: - ", "" + error.networkResponse);

                                // -2 marks an error that carries no HTTP response. It never equals
                                // 461, so such errors fall through to the error-type checks.
                                int statusCode = -2;

                                if (error.networkResponse != null) {
                                    try {
                                        statusCode = error.networkResponse.statusCode;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.e("statuscode: - ", "" + statusCode);

                                // A 461 status saves the typed user name and opens the
                                // change-password screen, with the typed password as the old one.
                                // It uses plain startActivity, so no result comes back to
                                // onActivityResult.
                                if (statusCode == 461) {
                                    showProgress(false);
                                    //update saved username in preference
                                    SharedPreferences sharedPreferences = getSharedPreferences("Nutrition", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("USERNAME", mEmailView.getText().toString().trim());
                                    editor.apply();

                                    BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.LOGIN_CHANGE_PASSWORD_CLICKED);

                                    startActivity(new Intent(LoginActivity.this, ChangePassWordActivity.class)
                                            .putExtra("old_password", mPasswordView.getText().toString().trim())
                                            .putExtra("username", mEmailView.getText().toString().trim()));
                                } else {
                                    Log.i("error3", "error3");
                                    // In Volley, NoConnectionError is a subclass of NetworkError,
                                    // so it is matched in the first branch and gets the connection
                                    // message. Error types not listed here produce no toast.
                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                        AppUtil.showToast(getApplicationContext(), getString(R.string.connection_error));
                                    } else if (error instanceof AuthFailureError) {
                                        AppUtil.showToast(getApplicationContext(), getString(R.string.auth_error));
                                    } else if (error instanceof ServerError) {
                                        AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                                    } else if (error instanceof NetworkError) {
                                        AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                                    } else if (error instanceof ParseError) {
                                        AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                                    }
                                }
                                // Runs for every error, so in the 461 branch the dialog is
                                // dismissed a second time.
                                showProgress(false);
                            }
                        });
        return jsonObjectRequestLogin;
    }

    /**
     * Writes "token_type" and "access_token" into the "Nutrition" preferences. If either key is
     * missing, get throws before apply runs, so neither value is written and the exception is
     * printed.
     */
    private void storeCredentialsInSP(JSONObject jsonObj) {
        SharedPreferences sharedPreferences = getSharedPreferences("Nutrition", MODE_PRIVATE);

        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("token_type", String.valueOf(jsonObj.get("token_type")));
            editor.putString("access_token", String.valueOf(jsonObj.get("access_token")));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued only after a login response that carried an access token. A parsed result goes to
     * responseHandler, and errors end in toasts and a "close" broadcast.
     */
    private StringRequest createverifyLoginRequest() {
        Log.d(TAG, "createverifyLoginRequest");

        //parse this string and make it URI
        String url = "https://www.service.example/patientNutritionWebservices/verifyLogin";
        Log.d(TAG, url);
        //POST call - call API to verify login on server
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "login response : " + response);

                if (response != null) {
                    Log.d(TAG, "Got webservice response");
                    Gson gson = new Gson();
                    Type mResponseType = new TypeToken<ResponseVO>() {
                    }.getType();
                    // Cleared before each parse, so a failed parse cannot leave the previous
                    // verification result in place.
                    logginResponseVO = null;
                    try {
                        Log.d(TAG, "Parsing Response VO");
                        logginResponseVO = gson.fromJson(response, mResponseType);
                        if (logginResponseVO != null) {
                            Log.d(TAG, "--->" + logginResponseVO.getCode() + logginResponseVO.getResponse());
                        }
                    } catch (JsonParseException e) {
                        Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                    }
                    if (logginResponseVO != null) {
                        Log.d(TAG, "ResponseVO not null");
                        responseHandler(logginResponseVO);
                    } else {
                        AppUtil.showToast(LoginActivity.this, getString(R.string.networkError));
                    }
                    // Runs after responseHandler returns, even when a zero code has just queued
                    // the access check, so that check runs with the dialog already dismissed.
                    showProgress(false);
                } else {
                    //Api call failed
                    showProgress(false);
                    AppUtil.showToast(LoginActivity.this, getString(R.string.networkError));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Json response : " + error.getMessage());
                showProgress(false);
                // Only a timeout gets the literal "TimeoutError" toast. A server or auth error
                // matches none of these branches and is only logged.
                if (error instanceof TimeoutError) {
                    AppUtil.showToast(getApplicationContext(), "TimeoutError");
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    Log.d(TAG + "_OnErrorResponse", "NoConnectionError");
                    AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof ParseError) {
                    sendBroadcast(new Intent("close"));
                    Log.d(TAG + "_OnErrorResponse", "ParseError");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };

        // Each attempt times out after 10 s, with Volley's default retry count and backoff
        // multiplier.
        loginRequest.setRetryPolicy(
                new DefaultRetryPolicy(10 * 1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return loginRequest;
    }

    /**
     * Holds the response most recently parsed by the verify-login callback. It is overwritten on
     * every verification.
     */
    private ResponseVO logginResponseVO = null;

    /**
     * Function to handle response from server after successful login
     *
     * @param responseVO is the response recieved from server.
     */
    private void responseHandler(ResponseVO responseVO) {
        Log.d(TAG, "Inside responseHandler");
        // Maps the verify-login code to the next step. 0 passes this same response to the access
        // check. 206 and 207 open the update-password and profile screens for a result. 202, 400
        // and 501 show fixed messages, and any other code shows the server's own response text.
        int code = (int) responseVO.getCode();
        switch (code) {
            case 0:
                //Go to orgAccess service
                mRequestQueue.add(createVerifyAccessRequest(responseVO));
                break;
            case 202:
                AppUtil.showToast(getApplicationContext(), getString(R.string.wrongEmailIDPwd));
                break;

            case 206:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.UPDATE_PASSWORD_CLICKED);
                Intent intent = new Intent(LoginActivity.this, UpdatePasswordActivity.class);
                intent.putExtra("email", userName);
                intent.putExtra("oldPass", mPassword);
                // The request code is the response code, 206, which is the value onActivityResult
                // checks before retrying the login with the updated password.
                startActivityForResult(intent, (int) responseVO.getCode());
                break;
            case 400:
                AppUtil.showToast(getApplicationContext(), getString(R.string.accessDenied));
                break;
            case 501:
                AppUtil.showToast(getApplicationContext(), getString(R.string.internalServerErrorMsg));
                break;
            case 207:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BASIC_PROFILE_CLICKED);
                Intent incompleteIntent = new Intent(LoginActivity.this, ProfileRegistrationActivity.class);
                incompleteIntent.putExtra("old_password", mPasswordView.getText().toString().trim());
                incompleteIntent.putExtra("username", mEmailView.getText().toString().trim());
                // onActivityResult only passes request code 207 on to the superclass.
                startActivityForResult(incompleteIntent, 207);
                break;
            default:
                AppUtil.showToast(getApplicationContext(), responseVO.getResponse());
                break;
        }
    }

    /**
     * Called from accessResponseHandler's zero case with the verify-login response. It runs the
     * schema version check and then saves the patient rows and session preferences.
     */
    private void saveUserDetails(ResponseVO responseVO) {
        SharedPreferences sharedPreferences = getSharedPreferences("Nutrition", MODE_PRIVATE);
        ComplexPreferences mPreferences = getReferenceToSharedPreference();
        Log.d(TAG, "responseHandler>>mPreferences=" + mPreferences);
        Date prefVersion = null;
        if (mPreferences != null) {
            Log.d(TAG, "responseHandler>>mPreferences not null");
            // Turns the stored millisecond value back into a Date so getSchemaForVitals can
            // compare it with the server's version.
            long prefLongVersion = mPreferences.getLongValue(Constants.KEY_VERSION);
            prefVersion = new Date(prefLongVersion);
        }
        Date incomingVersion = responseVO.getVersion();
        getSchemaForVitals(incomingVersion, prefVersion);

        //Save users in database
        DatabaseHandler mDb = DatabaseHandler.dbInit(this);
        // The patient users are inserted before the logged-in patient id is read back and stored
        // as "K_CURRENT_PATIENT_ID".
        mDb.insertUsers(responseVO.getPatientUserVO());
        try {
            long id = mDb.getLoggedInPatientId();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("K_CURRENT_PATIENT_ID", id);
            //Save registrationId received from server
            editor.putString("registrationID", responseVO.getDefaultRegId());
            editor.putString("USERNAME", mEmailView.getText().toString().trim());
            // Keeps the trimmed user name under "USERNAME" and removes any "PASSWORD" entry from
            // the same preferences.
            editor.remove("PASSWORD");
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used to get the preference file reference
     *
     * @return referece of ComplexPreferences
     */
    private ComplexPreferences getReferenceToSharedPreference() {
        // Creates a new wrapper on each call over the same "vitalsSchemaKeysPrefFileName" file
        // that the schema callbacks write, so saveUserDetails never receives null from it.
        ComplexPreferences mComplexPreferences = new ComplexPreferences(LoginActivity.this, "vitalsSchemaKeysPrefFileName", Context.MODE_PRIVATE);
        return mComplexPreferences;

    }

    /**
     * Checks for the version of schema and if its not matching calls getSchema webservice
     *
     * @param incomingVerion
     * @param prefVerion
     */
    private void getSchemaForVitals(Date incomingVerion, Date prefVerion) {
        Log.d(TAG, "In getSchemaForVitals()>>incomingVerion=" + incomingVerion);
        Log.d(TAG, "In getSchemaForVitals()>>incomingVerion=" + prefVerion);
        // A missing server version always queues a schema download. Otherwise the download is
        // queued only when the two dates differ to the millisecond: a stored 1000 ms against an
        // incoming 1000 ms gives 0 and skips it, while an incoming 2000 ms gives a positive result
        // and queues it.
        if (incomingVerion == null) {
            //Call getSchema Vitals webservice and return
            mRequestQueue.add(callNutritionVitalSchemaWebservice());
            return;
        }
        int result = incomingVerion.compareTo(prefVerion);
        if (result != 0) {
            mRequestQueue.add(callNutritionVitalSchemaWebservice());
        }
    }

    /**
     * Handles response for getSchema webservice api
     */
    private void handleSchemaResponse(ResponseVO responseVO, String recordType) {
        // The code is checked again here, so this handler stores nothing for a nonzero response
        // even when called directly.
        int code = (int) responseVO.getCode();

        if (code == 0) {
            //store schema in database
            SchemaDatabaseHandler mSchemaDb = SchemaDatabaseHandler.dbInit(this);
            ArrayList<RecordSchemaAttributes> recordSchema = responseVO.getSchemaAttributeList();
            // A null or empty attribute list skips the database write. An insert failure is
            // printed, so the caller's label and version saves still run.
            if (recordSchema != null && recordSchema.size() != 0) {
                try {
                    mSchemaDb.insertSchemaDataInDB(recordSchema, recordType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves labels corresponding to schema keys is shared prefernce
     */
    public void storeSchemaKeysLocallyInSharedPreference(HashMap<String, String> mapKeyLabel) {
        // Writes the key-to-label map into the same preference file that
        // getReferenceToSharedPreference opens.
        ComplexPreferences mComplexPreferences = new ComplexPreferences(this, "vitalsSchemaKeysPrefFileName", Context.MODE_PRIVATE);
        mComplexPreferences.putKey(mapKeyLabel);
    }

    /**
     * Saves the version of schmea in shared preference
     *
     * @param schemaVersion
     */
    private void saveVersionInSharedPreference(Date schemaVersion) {
        // A null version writes nothing, so the previously stored value stays and the next login
        // compares against it.
        if (schemaVersion != null) {
            ComplexPreferences mComplexPreferences = new ComplexPreferences(this, "vitalsSchemaKeysPrefFileName", Context.MODE_PRIVATE);
            mComplexPreferences.putLongValue(Constants.KEY_VERSION, schemaVersion.getTime());
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 206 is the request code used when the update-password screen was opened. A successful
        // result fills in the new password and reruns the full validation and login chain, while
        // any other result shows a retry message.
        if (requestCode == 206) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                mPasswordView.setText(data.getStringExtra("updated_password"));
                attemptLogin();
            } else {
                AppUtil.showDialog(LoginActivity.this, "Update password failed, please try login again.");
            }
        } else if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                //show a success dialog
                AppUtil.showDialog(LoginActivity.this, getString(R.string.registration_success));
            }
        } else if (requestCode == 5) {
            // Code 5 covers both the registration and the forgot-password screens. When data is
            // returned, the email field gets the "userName" extra and the password is cleared,
            // whatever the result code.
            if (data != null) {
                String userName = data.getStringExtra("userName");
                Log.d(TAG, "userNameis = " + userName);
                mEmailView.setText(userName);
                mPasswordView.setText("");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the first patient's id and the organisation id from resources. When the access
     * response has code 0, the original verify-login response is forwarded instead. Its code is
     * also 0, since only responseHandler's zero case builds this request, so accessResponseHandler
     * takes its success branch. Any other code is handled from the access response itself.
     */
    private StringRequest createVerifyAccessRequest(final ResponseVO mResponseVO) {
        Log.d(TAG, "createverifyLoginRequest");

        //parse this string and make it URI
        String url = "https://www.service.example/patientAccess/checkOrgAccess";
        Log.d(TAG, url);
        //POST call - call API to verify org access on server
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "access response : " + response);

                ResponseVO accessVO = parseResponse(response);
                if (accessVO != null) {
                    Log.d(TAG, "Got webservice response");
                    accessResponseHandler(accessVO.getCode() == 0 ? mResponseVO : accessVO);
                    showProgress(false);
                } else {
                    showProgress(false);
                    AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Json response : " + error.getMessage());
                showProgress(false);
                if (error instanceof TimeoutError) {
                    AppUtil.showToast(getApplicationContext(), "TimeoutError");
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    Log.d(TAG + "_OnErrorResponse", "NoConnectionError");
                    AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof ParseError) {
                    sendBroadcast(new Intent("close"));
                    Log.d(TAG + "_OnErrorResponse", "ParseError");
                } else if (error.getMessage() == null) {
                    // asked doctor not available;
                    askToAddOrg(mResponseVO).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the first entry of the patient user list is sent. Volley form-encodes these
                // params into the POST body when the request is sent.
                params.put("patientId", String.valueOf(mResponseVO.getPatientUserVO()
                        .get(0).getPatientId()));
                params.put("orgId", getString(R.string.doc_org_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };

        loginRequest.setRetryPolicy(
                new DefaultRetryPolicy(10 * 1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return loginRequest;
    }

    /**
     * Function to handle response from server after the org access check
     *
     * @param responseVO is the response recieved from server.
     */
    private void accessResponseHandler(final ResponseVO responseVO) {
        Log.d(TAG, "Inside responseHandler");
        // Reached from both the access check and the add-access request. Codes other than 0 mirror
        // responseHandler's messages and screens, but here the toasts use this activity as their
        // context.
        int code = (int) responseVO.getCode();
        switch (code) {
            case 0:
                // User details are saved, and the schema check runs, before the profile details
                // request is queued and before this activity finishes.
                saveUserDetails(responseVO);
                //CALL PROFILE WEBSERVICE
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.HELP_CLICKED);
                mRequestQueue.add(AppUtil.createProfileDetailsRequest(this));
                sendFcmTokenServer();
                // The R.bool.is_medicine_visisble resource chooses between HelpPager and
                // MainActivity. Either way, finish removes the login screen from the back stack.
                if (getResources().getBoolean(R.bool.is_medicine_visisble)) {
                    startActivity(new Intent(LoginActivity.this, HelpPager.class));
                    finish();
                } else {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
                break;
            case 202:
                AppUtil.showToast(LoginActivity.this, getString(R.string.wrongEmailIDPwd));
                break;
            case 206:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.UPDATE_PASSWORD_CLICKED);
                Intent intent = new Intent(LoginActivity.this, UpdatePasswordActivity.class);
                intent.putExtra("email", userName);
                intent.putExtra("oldPass", mPassword);
                startActivityForResult(intent, (int) responseVO.getCode());
                break;
            case 400:
                AppUtil.showToast(LoginActivity.this, getString(R.string.accessDenied));
                break;
            case 501:
                AppUtil.showToast(LoginActivity.this, getString(R.string.internalServerErrorMsg));
                break;
            case 207:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BASIC_PROFILE_CLICKED);
                Intent incompleteIntent = new Intent(LoginActivity.this, ProfileRegistrationActivity.class);
                incompleteIntent.putExtra("old_password", mPasswordView.getText().toString().trim());
                incompleteIntent.putExtra("username", mEmailView.getText().toString().trim());
                startActivityForResult(incompleteIntent, 207);
                break;
            default:
                AppUtil.showToast(LoginActivity.this, responseVO.getResponse());
                break;
        }
    }

    private void sendFcmTokenServer() {
        // The FCM registration service starts only when AppUtil.checkPlayServices returns true.
        // Otherwise nothing is started.
        if (AppUtil.checkPlayServices(this)) {
            // Start service to register this application with FCM.
            Intent intent = new Intent(this, FCMRegisterService.class);
            startService(intent);
        }
    }

    /**
     * The dialog has only an OK button. Confirming queues the add-access request for the same
     * verify-login response, and cancelling the dialog another way sends nothing.
     */
    private AlertDialog askToAddOrg(final ResponseVO mResponseVO) {
        return new AlertDialog.Builder(this).setIcon(R.mipmap.launcher_icon).setTitle(getString(R.string.app_name))
                .setMessage("Add " + getString(R.string.app_name) + " to your Doctor List")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do the acknowledged action, beware, this is run on
                        // UI thread
                        mRequestQueue.add(createAddOrgAccessRequest(mResponseVO));

                        dialog.cancel();
                    }
                }).create();
    }

    /**
     * Follows the same flow as the access check and adds a profile id param. A zero code again
     * forwards the verify-login response, so the sign-in finishes through accessResponseHandler.
     */
    private StringRequest createAddOrgAccessRequest(final ResponseVO mResponseVO) {
        Log.d(TAG, "createverifyLoginRequest");

        //parse this string and make it URI
        String url = "https://www.service.example/patientAccess/addOrgAccess";
        Log.d(TAG, url);
        //POST call - call API to add org access on server
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "access response : " + response);

                ResponseVO accessVO = parseResponse(response);
                if (accessVO != null) {
                    Log.d(TAG, "Got webservice response");
                    accessResponseHandler(accessVO.getCode() == 0 ? mResponseVO : accessVO);
                    showProgress(false);
                } else {
                    showProgress(false);
                    AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Json response : " + error.getMessage());
                showProgress(false);
                if (error instanceof TimeoutError) {
                    AppUtil.showToast(getApplicationContext(), "TimeoutError");
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    Log.d(TAG + "_OnErrorResponse", "NoConnectionError");
                    AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof ParseError) {
                    sendBroadcast(new Intent("close"));
                    Log.d(TAG + "_OnErrorResponse", "ParseError");
                } else if (error.getMessage() == null) {
                    // asked doctor not available;
                    AppUtil.showDialog(LoginActivity.this, "There is an issue with accesing the doctor profile. Please mail us to help@service.example");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // As in the access check, only the first patient in the list is used, together
                // with organisation and profile ids from resources.
                params.put("patientId", String.valueOf(mResponseVO.getPatientUserVO()
                        .get(0).getPatientId()));
                params.put("orgId", getString(R.string.doc_org_id));
                params.put("profileId", getString(R.string.doc_profile_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                headers = AppUtil.addHeadersForApp(getApplicationContext(), headers);
                return headers;
            }
        };

        // Uses the same 10 s timeout and Volley default retry settings as the other two
        // verification requests.
        loginRequest.setRetryPolicy(
                new DefaultRetryPolicy(10 * 1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return loginRequest;
    }
}
