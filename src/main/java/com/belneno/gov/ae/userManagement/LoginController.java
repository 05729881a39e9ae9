/*
 * Every backend call first fetches a fresh OAuth token with the stored credentials, then sends its
 * request through a client built on that token. doLogin sends a GET with the trimmed name and the
 * URL-encoded encrypted password; forgotPassword and resetPassword go through post, which wraps
 * their data in the shared params object. send turns any reply, successful or not, into a code and
 * a message via BasePresenter, so callers test only for code 200.
 */
package com.belneno.gov.ae.userManagement;

import android.content.Context;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.belneno.gov.ae.utility.Utils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in, forgotten and reset password, and the API token that every call carries. Codes: 101
 * transport failure, 102 no connectivity, 105 invalid credentials, -1 rejected or malformed reply.
 */
public class LoginController extends BasePresenter {

    /**
     * The OAuth token endpoint's base; the system property "hse.tokenUrl" replaces it.
     */
    static final String TOKEN_URL = System.getProperty("hse.tokenUrl", "https://crm-instance.example/services/oauth2/");
    static final String CLIENT_ID = "hse_officer_app";
    static final String CLIENT_SECRET = "";

    /**
     * Callback of getSaleceforceToken; a failure comes with 101, 102 or -1.
     */
    public interface SaleceforceTokenListener {
        void onTokenFetched(String token);

        void onTokenFetchFailed(int errorCode, String msg);
    }

    public LoginController(Context context) {
        super(context);
    }

    /**
     * The stored token, "" when there is none.
     */
    public String getSalceforceToken() {
        return mPref.getStringPrefValue("token");
    }

    /**
     * Fetches a new token for the signed-in user and stores it as pref "token".
     */
    public void getSaleceforceToken(final SaleceforceTokenListener listener) {
        // Without connectivity the listener is called at once, synchronously, with 102, and no
        // request is made.
        if (!checkInternet()) {
            listener.onTokenFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }
        // The token request carries the client id and secret with the stored userName and password
        // prefs, not the arguments passed to doLogin.
        RetrofitClient.getClient(TOKEN_URL, null).create(RetrofitManger.class)
                .callPostApi(CLIENT_ID, CLIENT_SECRET, mPref.getStringPrefValue("userName"), mPref.getStringPrefValue("password"))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject reply = getJsonObject(response);
                        // A reply without access_token, including an error body or an unreadable
                        // one, becomes -1.
                        if (reply != null && reply.has("access_token")) {
                            String token = reply.get("access_token").getAsString();
                            // Stored before the listener runs, so getSalceforceToken already
                            // returns the new token inside onTokenFetched.
                            mPref.setStringPrefValue("token", token);
                            listener.onTokenFetched(token);
                        } else {
                            listener.onTokenFetchFailed(-1, "Could not sign in to the server");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Logger.e(TAG, t.toString());
                        listener.onTokenFetchFailed(101, "Something went wrong, please try again");
                    }
                });
    }

    /**
     * Fetches a token, then verifies the user with the encrypted password. Success reports the
     * user's full name.
     */
    public void doLogin(final String userName, final String pwd, final LoginListener listener) {
        getSaleceforceToken(new SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String token) {
                String password;
                try {
                    // Encrypted, then URL-encoded for the query. UTF-8 is always available on the
                    // JVM, so the empty-password fallback is not expected to run.
                    password = URLEncoder.encode(Utils.getEncryptedPwd(pwd, mContext), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    password = "";
                }
                // The name is trimmed; the password is not.
                send(RetrofitClient.getClient(token).create(RetrofitManger.class).callGetApi(userName.trim(), password),
                        new ReplyListener() {
                            @Override
                            public void onReply(int code, String message, JsonObject reply) {
                                // The code comes from the reply's own code field, so a reply
                                // lacking it gives -1 and a failure; on 200 the name is read from
                                // data.Name.
                                if (code == 200)
                                    listener.onLoginSuccess(reply.getAsJsonObject("data").get("Name").getAsString());
                                else
                                    listener.onLoginFailed(code, message);
                            }
                        });
            }

            @Override
            public void onTokenFetchFailed(int errorCode, String msg) {
                // Token failures pass their code straight through, so 102 reaches the screen as a
                // connectivity error.
                listener.onLoginFailed(errorCode, msg);
            }
        });
    }

    /**
     * Asks the backend to mail a password reset link to the user.
     */
    public void forgotPassword(final String userName, final LoginListener listener) {
        JsonObject data = new JsonObject();
        data.addProperty("userName", userName.trim());
        post("forgotPassword", data, new ReplyListener() {
            @Override
            public void onReply(int code, String message, JsonObject reply) {
                if (code == 200)
                    listener.onForgotPasswordSuccess();
                else
                    listener.onForgotPasswordFailed(code, message);
            }
        });
    }

    /**
     * Replaces the user's password; the current one must match.
     */
    public void resetPassword(String userName, String oldPwd, String newPwd, final LoginListener listener) {
        JsonObject data = new JsonObject();
        data.addProperty("userName", userName.trim());
        // Both passwords are encrypted; unlike in doLogin they go in the JSON body and are not
        // URL-encoded.
        data.addProperty("oldPassword", Utils.getEncryptedPwd(oldPwd, mContext));
        data.addProperty("newPassword", Utils.getEncryptedPwd(newPwd, mContext));
        post("resetPassword", data, new ReplyListener() {
            @Override
            public void onReply(int code, String message, JsonObject reply) {
                if (code == 200)
                    listener.onResetPasswordSuccess();
                else
                    listener.onResetPasswordFailed(code, message);
            }
        });
    }

    interface ReplyListener {
        /**
         * code is the reply's, 101 when none arrived, or -1 when it carries none.
         */
        void onReply(int code, String message, JsonObject reply);
    }

    /**
     * Fetches a token, then posts {"params": {..., "data": data}} for the method.
     */
    private void post(final String method, final JsonObject data, final ReplyListener listener) {
        getSaleceforceToken(new SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String token) {
                // Example body: {"params": {"methodName": "resetPassword", "userName": <pref>,
                // "password": <pref>, "data": {...}}}. The stored credentials ride along with the
                // caller's data.
                JsonObject params = getUserNameAndPasswordAsJsonObject(method);
                params.add("data", data);
                JsonObject body = new JsonObject();
                body.add("params", params);
                send(RetrofitClient.getClient(token).create(RetrofitManger.class).callPostApi(body), listener);
            }

            @Override
            public void onTokenFetchFailed(int errorCode, String msg) {
                // reply is null on a token failure, so a listener should read it only when code is
                // 200.
                listener.onReply(errorCode, msg, null);
            }
        });
    }

    private void send(Call<JsonObject> call, final ReplyListener listener) {
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // getJsonObject reads the error body for a non-2xx status, so the backend's own
                // code and message reach the listener. Without a code field, code is -1 and the
                // message falls back to "Request failed".
                JsonObject reply = getJsonObject(response);
                listener.onReply(getErrorCode(reply), getErrorMessage(reply, "Request failed"), reply);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());
                // No reply arrived, so reply is null and the code is 101.
                listener.onReply(101, "Something went wrong, please try again", null);
            }
        });
    }
}
