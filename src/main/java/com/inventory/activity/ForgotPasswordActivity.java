/*
 * Reads an email, checks it with the base class's checkEmail, and sends a reset request through
 * GlobalApiTask while a progress dialog shows. The callback closes the dialog and toasts the
 * server's message on status 1, or passes the server or request error to
 * autoHideErrorProgressDialog. The back link only finishes, which returns to the previous screen.
 */
package com.inventory.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.PasswordResetControllerTask;
import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

/**
 * Asks the server to reset the password of an email address.
 */
public class ForgotPasswordActivity extends AbsBaseActivity {

    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        etEmail = (EditText) findViewById(R.id.forgot_email);
        findViewById(R.id.forgot_submit).setOnClickListener(mClickListener);
        findViewById(R.id.forgot_forward_login).setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.forgot_submit:
                resetPassword();
                break;
            case R.id.forgot_forward_login:
                finish();
                break;
            }
        }
    };

    private void resetPassword() {
        // Trimmed so stray spaces from the keyboard don't fail the email check; an address that
        // fails the check sends no request.
        String email = etEmail.getText().toString().trim();
        if (checkEmail(email)) {
            showProgressDialog();
            GlobalApiTask.i().resetPassword(email, mResetTaskCallBack);
        }
    }

    private PasswordResetControllerTask.CallBack mResetTaskCallBack = new PasswordResetControllerTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<String> info) {
            // Status 1 is the server's success flag; any other value carries the reason in
            // errorMsg.
            if (info.getStatus() == 1) {
                hideProgressDialog();
                // Falls back to the stock success text when the server sends no message, e.g. a
                // null or empty data string.
                UITools.showToast(ForgotPasswordActivity.this, TextUtils.isEmpty(info.getData())
                        ? getString(R.string.passworresettrue) : info.getData());
            } else {
                autoHideErrorProgressDialog(info.getErrorMsg());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            // Network or HTTP failures all get one generic message; the error details are not
            // shown.
            autoHideErrorProgressDialog(getString(R.string.requesterror));
        }
    };
}
