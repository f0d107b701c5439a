/*
 * Decides at launch whether to skip sign-in, then validates the email and password and posts them
 * through GlobalApiTask. A status 1 reply stores the returned User in GlobalLogic and moves to
 * ContentActivity, finishing this screen. Register and forgot-password open on top of this screen,
 * which stays underneath and comes back when they finish.
 */
package com.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.LoginTask;
import com.lansanix.logic.GlobalLogic;
import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

/**
 * Launcher screen. A saved login goes straight on to ContentActivity; otherwise the user signs in
 * here or moves on to register or reset the password.
 */
public class LoginActivity extends AbsBaseActivity {

    private EditText etEmail;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves the field views null, which is harmless only
        // because forwardContent finishes the activity at once.
        if (GlobalLogic.getInstance().isLogin()) {
            forwardContent();
            return;
        }
        setContentView(R.layout.activity_login);
        etEmail = (EditText) findViewById(R.id.login_email);
        etPassword = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(mClickListener);
        findViewById(R.id.login_register).setOnClickListener(mClickListener);
        findViewById(R.id.login_forgot_password).setOnClickListener(mClickListener);
    }

    /**
     * finish() drops this screen from the back stack, so pressing back in ContentActivity does not
     * bring the login form back.
     */
    private void forwardContent() {
        startActivity(new Intent(this, ContentActivity.class));
        finish();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.login_submit:
                login();
                break;
            case R.id.login_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.login_forgot_password:
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                break;
            }
        }
    };

    /**
     * Each bad input gives its own message and sends no request.
     */
    private void login() {
        String email = etEmail.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count as part of it.
        String password = etPassword.getText().toString();
        if (!checkEmail(email)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UITools.showToast(this, getString(R.string.nullPwd));
        } else {
            showProgressDialog();
            GlobalApiTask.i().Login(email, password, mLoginTaskCallBack);
        }
    }

    private LoginTask.CallBack mLoginTaskCallBack = new LoginTask.CallBack() {
        @Override
        public void onSuccess(ApiTaskInfo taskInfo, PageBean<User> info) {
            if (info.getStatus() == 1) {
                hideProgressDialog();
                // Saved before navigating, so ContentActivity already sees the signed-in user.
                GlobalLogic.getInstance().login(info.getData());
                forwardContent();
            } else {
                // An empty server message falls back to the generic login failure text.
                autoHideErrorProgressDialog(TextUtils.isEmpty(info.getErrorMsg())
                        ? getString(R.string.loginfalse) : info.getErrorMsg());
            }
        }

        @Override
        public void onError(ApiTaskInfo taskInfo, CommonError error) {
            autoHideErrorProgressDialog(getString(R.string.requesterror));
        }
    };
}
