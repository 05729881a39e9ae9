/*
 * Shows the sign-in form, or skips it when a saved isLoggedIn flag is true by moving to
 * HomeActivity in a fresh task. The sign-in button runs doLogin, which validates both fields,
 * checks connectivity, shows a loader and calls LoginController with this activity as listener.
 * Two links open the forgot- and reset-password screens. The login callbacks dismiss the loader on
 * the UI thread, then either save the user's details and open Home or show an error.
 */
package com.belneno.gov.ae.userManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belneno.gov.ae.BaseActivity;
import com.belneno.gov.ae.HomeActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.belneno.gov.ae.utility.MySharedPreferences;
import com.belneno.gov.ae.utility.Utils;
import com.belneno.gov.ae.views.DisplayInfo;

public class LoginActivity extends BaseActivity implements OnClickListener,LoginListener{
	
	
	Button btn_signIn;
	private final String TAG = "LoginActivity";
	private EditText et_userName,et_password;
	LoginController mLoginController;
	Context mContext;
	private MySharedPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPref = new MySharedPreferences(this);
		mContext = this;
		// When Home was started this activity is already finishing, so the layout and controller
		// are skipped.
		if(navigateToHome() == 1)
			return;
		setContentView(R.layout.activity_login);
		initialiseView();

		mLoginController = new LoginController(this);
	}
	
	
private void initialiseView(){
		
		btn_signIn = findViewById(R.id.signin);
		et_userName = findViewById(R.id.et_userName);
		et_password = findViewById(R.id.et_password);
		
		btn_signIn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLogin(et_userName.getText().toString(), et_password.getText().toString());
			}
		});
		
		TextView forgotPwd = findViewById(R.id.tv_forgotPwd);
		
		forgotPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
			}
		});
		
		TextView resetPwd = findViewById(R.id.tv_resetPwd);
		resetPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ResetPwdActivity.class));
			}
		});
	}
	
	private void doLogin(String username, String pwd) {
		// The username is trimmed for these checks, so "ab" fails for length and "a b" for its
		// inner space; the trimmed value is what gets sent.
		if(TextUtils.isEmpty(username) || username.trim().length()<3 || username.trim().contains(" ")){
			et_userName.setError(getString(R.string.error_userName));
			et_userName.requestFocus();
			return;
		}
		
		if(TextUtils.isEmpty(pwd)){
			et_password.setError(getString(R.string.error_userPwd));
			et_password.requestFocus();
			return;
		}
		
		if (MyNetworkUtility.isConnected(this)) {
			DisplayInfo.showLoader(LoginActivity.this, getString(R.string.msg_pleaseWait));
			mLoginController.doLogin(username.trim(), pwd, this);
		} else {
			// Without a connection no loader is shown and the request is not sent; code 102 with
			// the no-connectivity text goes to the base class handler instead.
			checkConnectivityError(102, getString(R.string.error_noConnectivity));
		}
		
	}

	private int navigateToHome() {

		boolean isLogin = mPref.getBooleanPrefValue("isLoggedIn");
		Logger.i(TAG, "User logged in>>>"+isLogin);
		if(isLogin){
			Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(intent);
			finish();
			return 1;
		}

		return 0;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLoginSuccess(final String userName) {
		// The UI work is posted with runOnUiThread so it runs on the main thread whatever thread
		// the controller calls back on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DisplayInfo.dismissLoader(LoginActivity.this);
				
				// Two names are kept: userName2 holds the name the controller reported, and
				// userName holds the trimmed text typed into the field.
				mPref.setStringPrefValue("userName2", userName);
				
				// The password is read from the field when this callback runs, and only the result
				// of Utils.getEncryptedPwd is stored.
				mPref.setStringPrefValue("password", Utils.getEncryptedPwd(et_password.getText().toString(), mContext));
				// navigateToHome reads this flag on later launches of this screen and the
				// forgot-password screen.
				mPref.setBooleanPrefValue("isLoggedIn", true);
				mPref.setStringPrefValue("userName", et_userName.getText().toString().trim());
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onLoginFailed(final int errorCode, final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DisplayInfo.dismissLoader(LoginActivity.this);
				if(!checkConnectivityError(errorCode, msg)){
					String displayMsg=msg;
					// Code 105 from the controller is shown as a fixed message instead of the text
					// it sent.
					if(errorCode==105){
						displayMsg="Invalid user credentials";
					}
					DisplayInfo.showToast(LoginActivity.this, displayMsg);
				}
			}
		});
	}

	@Override
	public void onForgotPasswordSuccess() {

	}

	@Override
	public void onForgotPasswordFailed(int errorCode, String errorMsg) {
		
	}


	@Override
	public void onResetPasswordSuccess() {
		
	}


	@Override
	public void onResetPasswordFailed(int errorCode, String errorMsg) {
		
	}


}
