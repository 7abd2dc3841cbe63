/*
 * Collects a new user's first and last name, gender, date of birth and mobile number, then runs a
 * chain of three POST calls on the shared Volley queue: a profile registration, a login with the
 * credentials passed in the launching intent, and a login verification. Each call is queued only
 * from the success callback of the one before it, so they run strictly in that order, and a failed
 * or unparsable step stops the chain. The login step stores the returned token in the "Nutrition"
 * preferences before verification is queued. A successful verification saves the patient to the
 * local database and opens the help pager. Gender and birth date are picked through dialogs that
 * fill the genderType and dob fields, which the submit check then reads.
 */
package com.fentadex.nutrifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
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
import com.fentadex.nutrifi.fcm.FCMRegisterService;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    private RequestQueue mRequestQueue;
    private View mStatusView;
    /**
     * Holds the result of the most recent verifyLogin parse; it is reset to null before each
     * parse, so a failed parse never leaves an older result in place.
     */
    private ResponseVO logginResponseVO = null;
    private Button submitButton;
    /**
     * Login credentials come only from the launching intent extras, not from the form, and stay
     * null when those extras are absent or empty.
     */
    String userName, userPass;
    private EditText firstNameEditText, lastNameEditText, mobileNumberEditText;
    private Button genderButton, DOBButton;
    /**
     * Gender code: 0 while nothing is picked, 1 for the first dialog item, 2 for the second; it is
     * sent to the server as text, e.g. "2".
     */
    private int genderType;
    /**
     * Selected birth date at midnight, or null until a date is set; opening the date dialog clears
     * it again.
     */
    private Calendar dob;
    private Tracker tracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the form views and prefills the mobile field from the intent. It also stores the
        // password extra for the later login step, wires this activity as click handler for the
        // three buttons and picks the screen title from a resource.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_registration);
        com.fentadex.nutrifi.util.Log.e("userName1",""+userName);
        com.fentadex.nutrifi.util.Log.e("userPass2",""+userPass);
        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setTitle("Profile Registration");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRequestQueue = AppVolley.getRequestQueue();
        mStatusView = findViewById(R.id.progress_view);
        firstNameEditText = (EditText) findViewById(R.id.first_name);
        lastNameEditText = (EditText) findViewById(R.id.last_name);
        mobileNumberEditText = (EditText) findViewById(R.id.mobile_number);
        genderButton = (Button) findViewById(R.id.gender_button);
        DOBButton = (Button) findViewById(R.id.dob_button);
        submitButton = (Button) findViewById(R.id.update_button);

        // The username is assigned inside the condition, so it is only set when the extra is
        // non-empty. Email-style usernames (containing "@") leave the mobile field blank.
        if(getIntent().getStringExtra("username")!=null && !TextUtils.isEmpty(userName = getIntent().getStringExtra("username"))){
            if (!userName.contains("@")){
                if (userName.contains("+91-")){
                    // Splitting on "-" keeps only the second piece, e.g. "+91-12345" gives ["+91",
                    // "12345"] and "12345" is shown; the prefix is added back on submit.
                    String [] userSplit = userName.split("-");
                    mobileNumberEditText.setText(userSplit[1]);
                }else {
                    mobileNumberEditText.setText(userName);
                }
            }
        }

        // Without this extra userPass stays null, and the login after registration sends that null
        // value.
        if (getIntent().getStringExtra("old_password") != null && getIntent().getStringExtra("old_password").length() > 0){
            userPass = getIntent().getStringExtra("old_password");
        }

        genderButton.setOnClickListener(this);
        DOBButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        tracker = ((NutritionApplication) this.getApplication()).getTracker(NutritionApplication.TrackerName.APP_TRACKER);
        TextView profileRegTitle = (TextView) findViewById(R.id.title);
        // A configured value of 2 shows the child-details title; any other value shows the normal
        // profile registration title.
        if (this.getResources().getInteger(R.integer.registration_profile_title_type) == 2) {
            profileRegTitle.setText(this.getString(R.string.title_child_details));
        } else {
            profileRegTitle.setText(this.getString(R.string.title_profile_registration));
        }
    }

    @Override
    public void onResume() {
        // Reports a screen view to the analytics tracker each time the activity comes to the
        // foreground.
        tracker.setScreenName("ProfileRegistrationActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }


    /**
     * Builds the form-encoded registration POST. Its success callback passes a parsed ResponseVO
     * to responseHandler, while null bodies, unparsable bodies and Volley errors all show the
     * generic network error and hide the progress view.
     */
    private StringRequest createUpdateRequest(final String fName, final String lName,
                                              final String gender, final String dob, final String mobileNumer) {
        String updateServerURL = "https://www.service.example/webservices/resumeSaveSimplePatientRegistration";
        final StringRequest createRequest = new StringRequest(Request.Method.POST, updateServerURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Gson gson = AppUtil.getGson();
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            ResponseVO responseVO = null;
                            try {
                                // A body that is not valid JSON for ResponseVO is logged and
                                // leaves responseVO null, which takes the same error path as an
                                // empty response.
                                responseVO = gson.fromJson(response, type);
                            } catch (JsonParseException jsonParseException) {
                                Log.e("ProfileRegistrationActivity", "Exception Parsing Response VO : " + jsonParseException.getMessage());
                            }
                            if (responseVO != null) {
                                responseHandler(responseVO);
                            } else {
                                AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                                showProgress(false);
                            }
                        } else {
                            AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                            showProgress(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as the form body. The phone number already carries its
                // "+91-" prefix, and the date is the formatted text built in
                // validateFieldAndLaunchUpdate.
                Map<String, String> params = new HashMap<>();
                params.put("firstName", fName);
                params.put("lastName", lName);
                params.put("gender", gender);
                params.put("dateOfBirth", dob);
                params.put("phoneNumber", mobileNumer);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Lets AppUtil add the app's own headers on top of the ones Volley would send by
                // default.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // Sets a 10 second (10 * 1000 ms) initial timeout, keeping Volley's default retry count
        // and backoff multiplier.
        createRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return createRequest;
    }

    /**
     * Code 0 means the registration was accepted, and the flow continues by logging in with the
     * username and password taken from the launching intent. Any other code shows the server's
     * message text and hides the progress view, so the form can be corrected.
     */
    private void responseHandler(ResponseVO updateResponseVO) {
        // The server code is narrowed to int before the comparison.
        int code = (int) updateResponseVO.getCode();
        if (code != 0) {
            AppUtil.showToast(getApplicationContext(), updateResponseVO.getResponse());
            showProgress(false);
        } else {
            // Logs in with the intent-supplied userName and userPass fields rather than the mobile
            // number typed into the form.
            mRequestQueue.add(createLoginRequest(userName, userPass));
        }
    }


    /**
     * Builds the JSON login call. Only a success body that contains "access_token" continues the
     * chain: the token is stored, then the verifyLogin request is queued. Any other body shows the
     * network error.
     */
    private JsonObjectRequest createLoginRequest(String userName, String userPass) {
        String serverURL = "https://www.service.example/api/login";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", userPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                serverURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    JSONObject jsonObject;
                    try {
                        // The response is turned into text and parsed again, so the has/get checks
                        // below run on a separate JSONObject.
                        jsonObject = new JSONObject(String.valueOf(response));
                        if (jsonObject.has("access_token")) {
                            storeCredentialsInSP(jsonObject);
                            mRequestQueue.add(createverifyLoginRequest());
                        } else {
                            AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                            showProgress(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                        showProgress(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays -2 when the error has no network response; reading statusCode then throws,
                // the exception is caught here, and the checks below fall through to the
                // error-type branches.
                int status = -2;
                NetworkResponse networkResponse = error.networkResponse;
                try {
                    status = networkResponse.statusCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status 461 sends the user to ChangePassWordActivity with the same username and
                // password, and no toast is shown.
                if (status == 461) {
                    showProgress(false);
                    startActivity(new Intent(ProfileRegistrationActivity.this, ChangePassWordActivity.class).putExtra("old_password", userPass).putExtra("username", userName));
                } else if (error instanceof TimeoutError ||
                        error instanceof NoConnectionError) {
                    AppUtil.showToast(ProfileRegistrationActivity.this, getString(R.string.connection_error));
                } else if (error instanceof AuthFailureError) {
                    AppUtil.showToast(ProfileRegistrationActivity.this, getString(R.string.auth_error));
                } else if (error instanceof ServerError) {
                    AppUtil.showToast(ProfileRegistrationActivity.this, getString(R.string.server_error));
                } else if (error instanceof NetworkError ||
                        error instanceof ParseError) {
                    AppUtil.showToast(ProfileRegistrationActivity.this,
                            getString(R.string.network_error));
                }
                showProgress(false);
            }
        }
        );
        return jsonObjectRequest;
    }

    private void storeCredentialsInSP(JSONObject jsonObject) {
        // Writes into the private "Nutrition" preferences that saveUserDetails also uses. commit()
        // writes synchronously, so the token is on disk before verifyLogin is queued.
        SharedPreferences sharedPreferences = getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        try {
            editor = sharedPreferences.edit();
            // If "token_type" is missing, get throws before anything is put. The catch then
            // swallows the exception, so neither value is committed.
            editor.putString("token_type", String.valueOf(jsonObject.get("token_type")));
            editor.putString("access_token", String.valueOf(jsonObject.get("access_token")));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step after login. It posts no body, only the app headers. The parsed result is kept
     * in logginResponseVO and routed through verifyLoginResponseHandler.
     */
    private StringRequest createverifyLoginRequest() {
        Log.d("ProfileRegistrationActivity", "createLoginRequest");
        String updateServerURL = "https://www.service.example/patientNutritionWebservices/verifyLogin";
        StringRequest createRequest = new StringRequest(Request.Method.POST, updateServerURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ProfileRegistrationActivity", "login response : " + response);
                        if (response != null) {
                            Log.d("ProfileRegistrationActivity", "Got webservice response");
                            // Uses a plain Gson instance here, while the registration response is
                            // parsed with AppUtil.getGson().
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            logginResponseVO = null;
                            try {
                                Log.d("ProfileRegistrationActivity", "Parsing Response VO");
                                logginResponseVO = gson.fromJson(response, type);
                                if (logginResponseVO != null) {
                                    Log.d("ProfileRegistrationActivity", "--->" + logginResponseVO.getCode() + logginResponseVO.getResponse());
                                }
                            } catch (JsonParseException jsonParseException) {
                                Log.e("ProfileRegistrationActivity", "Exception Parsing Response VO : " + jsonParseException.getMessage());
                            }
                            if (logginResponseVO != null) {
                                Log.d("ProfileRegistrationActivity", "ResponseVO not null");
                                // The handler can start other activities or show toasts. The
                                // progress view is hidden just after it returns, whatever code it
                                // handled.
                                verifyLoginResponseHandler(logginResponseVO);
                            } else {
                                AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                            }
                            showProgress(false);
                        } else {
                            showProgress(false);
                            AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ProfileRegistrationActivity", "Json response : " + error.getMessage());
                showProgress(false);
                // Timeout and connection failures send a "close" broadcast as well as a toast.
                // NoConnectionError is a Volley NetworkError, so both are caught by the second
                // branch. ParseError only sends the broadcast, and other errors such as
                // ServerError only hide the progress view.
                if (error instanceof TimeoutError) {
                    AppUtil.showToast(getApplicationContext(), "TimeoutError");
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    Log.d("ProfileRegistrationActivity_OnErrorResponse", "NoConnectionError");
                    AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
                    sendBroadcast(new Intent("close"));
                } else if (error instanceof ParseError) {
                    sendBroadcast(new Intent("close"));
                    Log.d("ProfileRegistrationActivity_OnErrorResponse", "ParseError");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        createRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return createRequest;
    }

    /**
     * Maps the verifyLogin code to the next step. Code 0 finishes registration, 206 and 207 open
     * follow-up screens with the same credentials, several known codes show fixed messages, and
     * any other code shows the server's own text.
     */
    private void verifyLoginResponseHandler(ResponseVO responseVO) {
        Log.d("ProfileRegistrationActivity", "Inside responseHandler");
        int code = (int) responseVO.getCode();
        switch (code) {
            case 0:
                showProgress(false);
                // The user is saved before HelpPager opens, so the patient id is already in
                // preferences for whatever that screen reads.
                saveUserDetails(responseVO);
                startActivity(new Intent(ProfileRegistrationActivity.this, HelpPager.class));
                // The FCM registration service is started only when Play Services are available
                // and this activity is not already finishing.
                if (AppUtil.checkPlayServices(this) && !isFinishing()) {
                    startService(new Intent(this, FCMRegisterService.class));
                }
                break;
            case 202:
                AppUtil.showToast(getApplicationContext(), getString(R.string.wrongEmailIDPwd));
                break;
            case 501:
                AppUtil.showToast(getApplicationContext(), getString(R.string.internalServerErrorMsg));
                break;
            case 400:
                AppUtil.showToast(getApplicationContext(), getString(R.string.accessDenied));
                break;
            case 206:
                try {
                    Intent updatePassWord = new Intent(this, UpdatePasswordActivity.class);
                    updatePassWord.putExtra("email", userName);
                    updatePassWord.putExtra("oldPass", userPass);
                    // Request code 206 matches the server code, so a result from
                    // UpdatePasswordActivity can be told apart from the 207 case below.
                    startActivityForResult(updatePassWord, 206);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 207:
                // Code 207 opens another instance of this same activity with the credentials
                // passed as extras, so the form is prefilled and the whole chain can run again.
                Intent updateProfileIntent = new Intent(this, ProfileRegistrationActivity.class);
                updateProfileIntent.putExtra("old_password", userPass);
                updateProfileIntent.putExtra("username", userName);
                startActivityForResult(updateProfileIntent, 207);
                break;
            default:
                AppUtil.showToast(getApplicationContext(), responseVO.getResponse());
        }
    }

    /**
     * Stores the returned patient in the local database, then reads back the logged-in patient id
     * from it. That id and the default registration id go into preferences, and any exception
     * while reading or writing is only printed.
     */
    private void saveUserDetails(ResponseVO responseVO) {
        SharedPreferences sharedPreferences = getSharedPreferences("Nutrition", Context.MODE_PRIVATE);
        DatabaseHandler databaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        databaseHandler.insertUsers(responseVO.getPatientUserVO());
        SharedPreferences.Editor editor;
        try {
            long loggedInUserId = databaseHandler.getLoggedInPatientId();
            editor = sharedPreferences.edit();
            editor.putLong("K_CURRENT_PATIENT_ID", loggedInUserId);
            editor.putString("registrationID", responseVO.getDefaultRegId());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 13 and above the view is made visible before the fade, so a fade-in can be seen. The
     * end listener then sets the final visibility, which is GONE only after a fade-out. Older
     * versions switch visibility at once.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1f : 0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_button:
                // Reset before the dialog opens, so closing it without choosing leaves the gender
                // unselected and blocks submit.
                genderType = 0;
                AlertDialog.Builder selectGenderType = new AlertDialog.Builder(this);
                selectGenderType.setTitle("Select Gender:");

                final String[] genderTypes = new String[]{this.getString(R.string.text_male), this.getString(R.string.text_female)};
                selectGenderType.setItems(genderTypes, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The item index maps to the stored code: index 0 gives 1 and
                                // index 1 gives 2.
                                switch (which) {
                                    case 0:
                                        genderButton.setText(getString(R.string.text_male));
                                        genderType = 1;
                                        break;
                                    case 1:
                                        genderButton.setText(getString(R.string.text_female));
                                        genderType = 2;
                                        break;
                                }
                            }
                        });
                selectGenderType.show();
                break;
            case R.id.dob_button:
                // Cleared for the same reason as genderType: cancelling the picker leaves no date,
                // and validation fails.
                dob = null;
                Calendar dobCal = java.util.Calendar.getInstance();
                DatePickerDialog dateDialog = new DatePickerDialog(this,
                        android.R.style.Theme_Holo_Light_Dialog, startDateSetListener,
                        dobCal.get(Calendar.YEAR),
                        dobCal.get(Calendar.MONTH),
                        dobCal.get(Calendar.DATE));
                // The picker opens on today and cannot go past the current moment, so no future
                // birth date can be chosen.
                dateDialog.getDatePicker().setMaxDate(dobCal.getTimeInMillis());
                dateDialog.setTitle("Date of birth");
                dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dateDialog.show();
                break;
            case R.id.update_button:
                validateFieldAndLaunchUpdate();
                break;
        }
    }

    private void validateFieldAndLaunchUpdate() {
        // Errors from the previous attempt are cleared first. Every check below runs, so all
        // failing fields are marked at once.
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        mobileNumberEditText.setError(null);

        View focusView = null;
        boolean cancel = false;

        String firstName = firstNameEditText.getText().toString();
        if (TextUtils.isEmpty(firstName)) {
            firstNameEditText.setError(getString(R.string.error_field_required));
            // Each failing check overwrites focusView, so focus goes to the last failing field in
            // the order first name, last name, gender, birth date, mobile.
            focusView = firstNameEditText;
            cancel = true;
        }else if(firstName.length()<3 || firstName.length()>25){
            firstNameEditText.setError("Select length between 3-25 words");
            focusView = firstNameEditText;
            cancel = true;
        }
        String lastName = lastNameEditText.getText().toString();
        if (TextUtils.isEmpty(lastName)) {
            lastNameEditText.setError(getString(R.string.error_field_required));
            focusView = lastNameEditText;
            cancel = true;
        }else if(lastName.length()<1 || lastName.length()>25){
            lastNameEditText.setError("Select length between 1-25 words");
            focusView = lastNameEditText;
            cancel = true;
        }

        // 0 means no gender selected yet
        if (genderType == 0) {
            focusView = genderButton;
            cancel = true;
            AppUtil.showToast(getApplicationContext(), "Please select a gender type.");
        }

        if (dob == null) {
            focusView = DOBButton;
            cancel = true;
            AppUtil.showToast(getApplicationContext(), "Please select you date of birth");
        }

        String mobileNumber = mobileNumberEditText.getText().toString();
        if (TextUtils.isEmpty(mobileNumber)) {
            mobileNumberEditText.setError(getString(R.string.error_field_required));
            focusView = mobileNumberEditText;
            cancel = true;
        }else if(mobileNumber.length()<10){
            mobileNumberEditText.setError("Mobile number should 10 digit");
            focusView = mobileNumberEditText;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // With no connection a dialog is shown and nothing is queued, so the progress view
            // stays hidden.
            if (AppUtil.isOnline(getApplicationContext())) {
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BASIC_PROFILE_SUBMIT_CLICKED);
                showProgress(true);
                Log.d("ProfileRegistrationActivity", "first name : " + firstName + ", last name : " + lastName);
                Log.d("ProfileRegistrationActivity", "Gender type : " + genderType + ", Dob : " + dob.getTime() + "\n mobile : " + mobileNumberEditText.getText());
                // The birth date is sent as text built from the "EEE, MMM dd, yyyy" pattern, not
                // as a timestamp.
                String dobText = AppUtil.getDate(dob.getTimeInMillis(), "EEE, MMM dd, yyyy");
                // The prefix is added here, matching the format split off in onCreate.
                String prefixedMobileNumber = "+91-"+mobileNumberEditText.getText();
                mRequestQueue.add(
                        createUpdateRequest(firstName, lastName, "" + genderType, dobText, prefixedMobileNumber));
            } else {
                AppUtil.showDialog(this, getString(R.string.noInternet));
            }
        }
    }

    /**
     * Created when the activity object is constructed; DOBButton is only read when a date is
     * actually set, after onCreate has assigned it.
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker's month is zero-based, so picking 5 March 2000 gives monthOfYear 2 and
            // the label "5/3/2000".
            DOBButton.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            dob = java.util.Calendar.getInstance();
            dob.set(Calendar.YEAR, year);
            dob.set(Calendar.MONTH, monthOfYear);
            dob.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Hour, minute and second are zeroed so the stored date does not depend on the time of
            // day it was picked.
            dob.set(Calendar.HOUR_OF_DAY, 0);
            dob.set(Calendar.MINUTE, 0);
            dob.set(Calendar.SECOND, 0);
        }
    };
}
