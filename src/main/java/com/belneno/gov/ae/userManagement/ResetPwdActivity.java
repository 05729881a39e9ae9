/*
 * Checks the three fields in order, then connectivity, then shows a loader and calls
 * LoginController.resetPassword with this activity as its listener. Only the two reset callbacks
 * act, and each dismisses the loader first: success shows a toast and closes the screen, while
 * failure shows an alert for 102 and a toast for any other code. The other LoginListener callbacks
 * stay empty because this screen never starts those calls.
 */
package com.belneno.gov.ae.userManagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belneno.gov.ae.BaseActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.belneno.gov.ae.views.DisplayInfo;

/**
 * Replaces a user's password, given the user name and the current password.
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener, LoginListener {

    EditText et_userName, et_password, et_newPassword;
    LoginController mLoginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        et_userName = findViewById(R.id.et_userName);
        et_password = findViewById(R.id.et_password);
        et_newPassword = findViewById(R.id.et_newPassword);
        findViewById(R.id.signin).setOnClickListener(this);
        mLoginController = new LoginController(this);
    }

    @Override
    public void onClick(View v) {
        String userName = et_userName.getText().toString();
        // Only the user name is trimmed for this check, so a password made of spaces passes.
        if (TextUtils.isEmpty(userName.trim())) {
            et_userName.setError(getString(R.string.error_userName));
            return;
        }
        // Stops at the first empty field, so only one error shows at a time.
        for (EditText field : new EditText[]{et_password, et_newPassword}) {
            if (TextUtils.isEmpty(field.getText().toString())) {
                field.setError(getString(R.string.error_userPwd));
                return;
            }
        }
        // Checked before the loader appears; the controller checks again and would report 102
        // through onResetPasswordFailed.
        if (!MyNetworkUtility.isConnected(this)) {
            checkConnectivityError(102, getString(R.string.error_noConnectivity));
            return;
        }
        DisplayInfo.showLoader(this, getString(R.string.msg_pleaseWait));
        // Raw values are passed; the controller trims the name and encrypts both passwords.
        mLoginController.resetPassword(userName, et_password.getText().toString(), et_newPassword.getText().toString(), this);
    }

    @Override
    public void onResetPasswordSuccess() {
        DisplayInfo.dismissLoader(this);
        DisplayInfo.showToast(this, getString(R.string.msg_passwordReset));
        finish();
    }

    @Override
    public void onResetPasswordFailed(int errorCode, String errorMsg) {
        DisplayInfo.dismissLoader(this);
        // A 102 still arrives here when connectivity drops between the check above and the token
        // request.
        if (!checkConnectivityError(errorCode, errorMsg))
            DisplayInfo.showToast(this, errorMsg);
    }

    @Override
    public void onLoginSuccess(String userName) {
    }

    @Override
    public void onLoginFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onForgotPasswordSuccess() {
    }

    @Override
    public void onForgotPasswordFailed(int errorCode, String errorMsg) {
    }
}
