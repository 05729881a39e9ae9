/*
 * Callbacks through which the login, forgot-password and reset-password requests report success,
 * or failure with an error code and message.
 */
package com.belneno.gov.ae.userManagement;

public interface LoginListener {
	
	void onLoginSuccess(String userName);
	
	void onLoginFailed(int errorCode, String errorMsg);

	void onForgotPasswordSuccess();
	
	void onForgotPasswordFailed(int errorCode,String errorMsg);
	
	void onResetPasswordSuccess();
	
	void onResetPasswordFailed(int errorCode,String errorMsg);
}
