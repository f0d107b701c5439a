/*
 * Collects an email and a password typed twice, checks them locally, and sends them through
 * GlobalApiTask.register while a progress dialog shows. On a status 1 reply it toasts the server's
 * success alert, or a stock text when that is empty, and finishes; otherwise the server's message
 * or a stock failure text goes to autoHideErrorProgressDialog. Nothing is stored in GlobalLogic
 * here, so the user still signs in on the login screen afterwards.
 */
package com.inventory.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Register;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.RegisterControllerTask;
import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

/**
 * Creates an account, then returns to the login screen it was opened from.
 */
public class RegisterActivity extends AbsBaseActivity {

    private EditText etEmail;
    private EditText etPassword1;
    private EditText etPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etEmail = (EditText) findViewById(R.id.register_email);
        etPassword1 = (EditText) findViewById(R.id.register_password1);
        etPassword2 = (EditText) findViewById(R.id.register_password2);
        findViewById(R.id.register_submit).setOnClickListener(mClickListener);
        findViewById(R.id.register_forward_login).setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.register_submit:
                register();
                break;
            case R.id.register_forward_login:
                finish();
                break;
            }
        }
    };

    private void register() {
        String email = etEmail.getText().toString().trim();
        // Only the first field is the password sent; the second field serves only to confirm it.
        String password = etPassword1.getText().toString();
        if (!checkEmail(email)) {
            return;
        }
        // Checks run in the order email, empty password, mismatch, and the first failure shows its
        // toast and stops, e.g. an empty first field reports the empty password even when the two
        // fields differ.
        if (TextUtils.isEmpty(password)) {
            UITools.showToast(this, getString(R.string.nullPwd));
        } else if (!password.equals(etPassword2.getText().toString())) {
            UITools.showToast(this, getString(R.string.errorPwd));
        } else {
            showProgressDialog();
            GlobalApiTask.i().register(email, password, mRegisterTaskCallBack);
        }
    }

    private RegisterControllerTask.CallBack mRegisterTaskCallBack = new RegisterControllerTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<Register> info) {
            if (info.getStatus() == 1) {
                String alert = info.getData().getSuccessalert();
                hideProgressDialog();
                UITools.showToast(RegisterActivity.this, TextUtils.isEmpty(alert) ? getString(R.string.registertrue) : alert);
                // finish() returns to LoginActivity, which opened this screen and stayed under it.
                finish();
            } else {
                autoHideErrorProgressDialog(TextUtils.isEmpty(info.getErrorMsg())
                        ? getString(R.string.registerfalse) : info.getErrorMsg());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            autoHideErrorProgressDialog(getString(R.string.requesterror));
        }
    };
}
