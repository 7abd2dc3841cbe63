/*
 * Asks the backend to reset the password of the entered user name and, on success, returns that
 * name to the caller and closes. onClick checks for an empty name and for a connection, then posts
 * the request with a progress dialog. onTaskFinished closes the dialog and either shows the
 * failure or ends the screen with the result.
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

import java.util.Collections;

/**
 * Has the backend reset the password of a user name (it sends a temporary password, to be
 * changed at the next sign-in) and gives the user name back to the sign-in screen as "userName".
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, TaskListner {

    private EditText userNameView;
    /**
     * Kept in a field because the reply arrives later in onTaskFinished, which returns this exact
     * value.
     */
    private String userName;
    private Dialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        userNameView = findViewById(R.id.email);
        findViewById(R.id.update_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        userName = userNameView.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            userNameView.setError(getString(R.string.error_field_required));
            userNameView.requestFocus();
        } else if (!AppUtil.isOnline(this)) {
            AppUtil.showDialog(this, getString(R.string.noInternet));
        } else {
            // Held so onTaskFinished can dismiss it whatever the outcome.
            progress = AppUtil.showProgressDialog(this);
            new VolleyRequester(this).StringRequester("/webservices/forgotPassword", Request.Method.POST,
                    Collections.singletonMap("username", userName), 0);
        }
    }

    @Override
    public void onTaskFinished(String path, String response, int code) {
        AppUtil.dismissProgressDialog(progress);
        // A missing body and an unparsable one are both treated as a network error.
        ResponseVO responseVO = response == null ? null : AppUtil.parseResponseVO(response, this);
        if (responseVO == null) {
            AppUtil.showToast(this, getString(R.string.networkError));
        } else if (responseVO.getCode() != 0) {
            AppUtil.showToast(this, responseVO.getResponse());
        } else {
            // Shown through the application context because this activity finishes right after.
            AppUtil.showToast(getApplicationContext(), responseVO.getResponse());
            setResult(RESULT_OK, new Intent().putExtra("userName", userName));
            finish();
        }
    }
}
