/*
 * Lets a logged-out user request a password-reset link by email. onCreate sends a logged-in user
 * straight to HomeActivity. Otherwise the button runs forgotPwd, which validates the trimmed
 * address, shows a loader and passes the request to LoginController with this activity as
 * listener. The forgot-password callbacks return early once onDestroy has set isActivityDestroyed;
 * otherwise they dismiss the loader on the UI thread, then either toast and finish or report the
 * error.
 */
package com.belneno.gov.ae.userManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.belneno.gov.ae.BaseActivity;
import com.belneno.gov.ae.HomeActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.utility.Base64Utility;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MySharedPreferences;
import com.belneno.gov.ae.views.DisplayInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPwdActivity extends BaseActivity implements OnClickListener,LoginListener{
	
	
	Button btn_signIn;
	private final String TAG = "ForgotPwdActivity";
	private EditText et_userName;
	LoginController mLoginController;
	Context mContext;
	private MySharedPreferences mPref;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Late controller callbacks check this flag so they skip the views of a finished activity.
		isActivityDestroyed = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPref = new MySharedPreferences(this);
		
		isActivityDestroyed = false;
		// A result of 1 means Home was started and this screen finished, so no layout or
		// controller is set up.
		if(navigateToHome() == 1)
			return;
		setContentView(R.layout.activity_forgotpwd);
		initialiseView();
		
		mLoginController = new LoginController(this);
		
		Logger.d(TAG, "Alex >> "+Base64Utility.decodeFromBase64("C8qnqVkk4cHh0qLeITOoFg==").length);
		
		
		hasSpace("  alex@mail.example ");
		hasSpace("  alex @ mail.example ");
		hasSpace("  alex@ mail. example ");
		
		hasSpace("alex@mail. example");
		hasSpace("alex@mail.example ");
		hasSpace("alex@mail.example");
		
	}
	
	private void initialiseView(){
		btn_signIn = findViewById(R.id.signin);
		
		et_userName = findViewById(R.id.et_userName);
		
		btn_signIn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forgotPwd(et_userName.getText().toString());
			}
		});
	}
	
	private void forgotPwd(String user_id) {
		
		if(TextUtils.isEmpty(user_id) || !isValidEmail(user_id.trim()) || hasSpace(user_id.trim())){
			et_userName.setError(getString(R.string.error_invalidEmail));
			et_userName.requestFocus();
			return;
		}
		
		DisplayInfo.showLoader(ForgotPwdActivity.this, getString(R.string.msg_pleaseWait));
		mLoginController.forgotPassword(user_id.trim(), this);
	}
	
	private boolean isValidEmail(String email)
	{
		if(email == null)
			return false;
	    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Finds any whitespace character, tabs and newlines included, anywhere in the string.
	 */
	private boolean hasSpace(String email){
		Pattern pattern = Pattern.compile("\\s");
		Matcher matcher = pattern.matcher(email);
		boolean found = matcher.find();
		Logger.d(TAG,"Space check :"+email+":"+found);
		return found;
	}
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns 0 when the saved isLoggedIn flag is false. When it is true, starts HomeActivity in a
	 * fresh task that clears the back stack, finishes this screen and returns 1.
	 */
	private int navigateToHome() {
		boolean isLogin = mPref.getBooleanPrefValue("isLoggedIn");
		Logger.i(TAG, "User logged in>>>"+isLogin);
		if(isLogin){
			Intent intent = new Intent(ForgotPwdActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			startActivity(intent);
			finish();
			return 1;
		}

		return 0;
	}

	@Override
	public void onLoginSuccess(String userName) {

	}

	@Override
	public void onLoginFailed(int errorCode, final String msg) {
	
	}

	@Override
	public void onForgotPasswordSuccess() {
		if(isActivityDestroyed)
			return;
		// runOnUiThread keeps the loader, toast and finish on the main thread whatever thread the
		// controller calls back on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DisplayInfo.dismissLoader(ForgotPwdActivity.this);
				DisplayInfo.showToast(ForgotPwdActivity.this, getString(R.string.msg_pwdLinkSentToMail));
				finish();
			}
		});
	}

	@Override
	public void onForgotPasswordFailed(final int errorCode, final String msg) {
		if(isActivityDestroyed)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisplayInfo.dismissLoader(ForgotPwdActivity.this);
				// The raw message is toasted only when checkConnectivityError did not handle the
				// error.
				if(!checkConnectivityError(errorCode, msg))
					DisplayInfo.showToast(ForgotPwdActivity.this, msg);
			}
		});
	}

	@Override
	public void onResetPasswordSuccess() {
		
	}

	@Override
	public void onResetPasswordFailed(int errorCode, String errorMsg) {
		
	}
}
