/*
 * Registers an account from a user name and password and returns the name to the caller on
 * success. onClick validates the fields in order and sends the request only when all pass and the
 * device is online. onTaskFinished closes the progress dialog and either shows the failure or
 * finishes with the result.
 */
package com.fentadex.nutrifi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.TaskListner;
import com.fentadex.nutrifi.util.VolleyRequester;
import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a new account (an e-mail or a 10 digit mobile number and a password) and gives its
 * user name back to the sign-in screen as "userName". The basic profile follows at the first
 * sign-in (verifyLogin code 207).
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener, TaskListner {

    /**
     * The three fields are checked in this order, and only the first failing one is flagged.
     */
    private EditText userNameView, passwordView, confirmView;
    /**
     * Kept in a field so onTaskFinished can return the name that was actually sent.
     */
    private String userName;
    private Dialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        userNameView = findViewById(R.id.email);
        passwordView = findViewById(R.id.password);
        confirmView = findViewById(R.id.re_enter_password);
        findViewById(R.id.register_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clears errors left by an earlier attempt before this round of checks.
        userNameView.setError(null);
        passwordView.setError(null);
        confirmView.setError(null);
        userName = userNameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        EditText wrong = null;
        // The name passes if it is either a valid e-mail or a valid mobile number; an empty name
        // gets the required message, any other bad one the invalid message.
        if (!AppUtil.isValidEmail(userName) && !AppUtil.isValidMobileNumber(userName)) {
            wrong = userNameView;
            wrong.setError(getString(TextUtils.isEmpty(userName) ? R.string.error_field_required : R.string.error_invalid_email));
        } else if (password.length() < 4) {
            wrong = passwordView;
            wrong.setError(getString(R.string.error_invalid_password));
        } else if (!password.equals(confirmView.getText().toString())) {
            wrong = confirmView;
            wrong.setError(getString(R.string.error_mismatch_password));
        }
        // Only a failed check stops here; the connection is checked after validation, so an
        // offline user still sees field errors first.
        if (wrong != null) {
            wrong.requestFocus();
        } else if (!AppUtil.isOnline(this)) {
            AppUtil.showDialog(this, getString(R.string.noInternet));
        } else {
            progress = AppUtil.showProgressDialog(this);
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("password", password);
            new VolleyRequester(this).StringRequester("/webservices/saveSimplePatientRegistration",
                    Request.Method.POST, params, 0);
        }
    }

    @Override
    public void onTaskFinished(String path, String response, int code) {
        AppUtil.dismissProgressDialog(progress);
        // A missing or unparsable reply counts as a network error; a nonzero code shows the
        // server's message and keeps the screen open.
        ResponseVO responseVO = response == null ? null : AppUtil.parseResponseVO(response, this);
        if (responseVO == null) {
            AppUtil.showToast(this, getString(R.string.networkError));
        } else if (responseVO.getCode() != 0) {
            AppUtil.showToast(this, responseVO.getResponse());
        } else {
            AppUtil.showToast(getApplicationContext(), responseVO.getResponse());
            setResult(RESULT_OK, new Intent().putExtra("userName", userName));
            finish();
        }
    }
}
