package com.belneno.gov.ae;

import android.content.Context;

import com.belneno.gov.ae.performance.PerformancePresenter;
import com.belneno.gov.ae.report.cloudManager.CreateNewReportsCloudManager;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.belneno.gov.ae.utility.MySharedPreferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;

/**
 * Shared parts of the presenters: the request's params object, reading a reply and telling an
 * expired token or a rejection apart.
 */
public class BasePresenter {

    /**
     * The errorCode the backend replies with when the bearer token is unknown or past its lifetime.
     */
    public static final String INVALID_SESSION = "INVALID_SESSION_ID";

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected MySharedPreferences mPref;

    public BasePresenter(Context context) {
        mContext = context;
        mPref = new MySharedPreferences(context);
    }

    public boolean checkInternet() {
        return MyNetworkUtility.isConnected(mContext);
    }

    /**
     * The "params" object of every call: the method and the signed-in user's credentials.
     */
    public JsonObject getUserNameAndPasswordAsJsonObject(String method) {
        JsonObject params = new JsonObject();
        params.addProperty("methodName", method);
        params.addProperty("userName", mPref.getStringPrefValue("userName"));
        params.addProperty("password", mPref.getStringPrefValue("password"));
        return params;
    }

    /**
     * The reply's JSON object, from the body or, for an error status, from the error body. Null
     * when there is neither.
     */
    public JsonObject getJsonObject(Response<JsonObject> response) {
        if (response == null)
            return null;
        if (response.isSuccessful())
            return response.body();
        try {
            JsonElement element = JsonParser.parseString(response.errorBody().string());
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            Logger.e(TAG, "Unreadable reply " + response.code() + ": " + e);
            return null;
        }
    }

    public boolean hasTokeExpired(JsonObject jsonObject) {
        return jsonObject != null && jsonObject.has("errorCode")
                && INVALID_SESSION.equals(jsonObject.get("errorCode").getAsString());
    }

    protected void checkError(JsonObject jsonObject, CreateNewReportsCloudManager.ReportsFetchListener listener, String fallback) {
        if (listener != null)
            listener.onReportsFailure(getErrorCode(jsonObject), getErrorMessage(jsonObject, fallback));
    }

    protected void checkError(JsonObject jsonObject, PerformancePresenter.View listener, String fallback) {
        if (listener != null)
            listener.onDataFetchFailed(getErrorCode(jsonObject), getErrorMessage(jsonObject, fallback));
    }

    /**
     * The reply's "code", or -1 when it has none.
     */
    protected int getErrorCode(JsonObject jsonObject) {
        try {
            return jsonObject.get("code").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    protected String getErrorMessage(JsonObject jsonObject, String fallback) {
        try {
            return jsonObject.get("message").getAsString();
        } catch (Exception e) {
            return fallback;
        }
    }
}
