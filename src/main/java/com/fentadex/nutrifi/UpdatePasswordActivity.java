package com.fentadex.nutrifi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.fentadex.nutrifi.vo.ResponseVO;
import com.fentadex.pnataraj.R;

/**
 * The password update that verifyLogin code 206 asks for: ChangePassWordActivity's form and
 * saveUpdatePassword, started with "email" and "oldPass"; on success it gives the new password
 * back as "updated_password", with which the caller signs in again.
 */
public class UpdatePasswordActivity extends ChangePassWordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("username", intent.getStringExtra("email"));
        intent.putExtra("old_password", intent.getStringExtra("oldPass"));
        super.onCreate(savedInstanceState);
    }

    @Override
    void responseHandler(ResponseVO responseVO) {
        if (responseVO.getCode() != 207 && responseVO.getCode() != 214) {
            super.responseHandler(responseVO);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        String password = ((EditText) findViewById(R.id.re_enter_password)).getText().toString().trim();
        setResult(RESULT_OK, new Intent().putExtra("updated_password", password));
        finish();
    }
}
