/*
 * Loads the events list from the backend for an EventsPresenter.View and reports each stage back
 * to it. fetchEvents checks connectivity, builds a JSON request, sends it through a Retrofit
 * client built with the stored token, and maps the "data" array of a code-200 reply to a list of
 * Events. If the reply says the token expired, fetchSalceForceToken clears the stored token, gets
 * a new one through LoginController and calls fetchEvents again. The view hears
 * onEventFetchStarted once the call is queued, then either onEventsFetched or onEventsFetchFailed.
 * After a server reply or a transport failure it also hears onEventFetchCompleted.
 */
package com.belneno.gov.ae.events;

import android.content.Context;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.userManagement.LoginController;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsPresenterImpl extends BasePresenter implements EventsPresenter {

    /**
     * The context is handed to BasePresenter, which supplies the mContext, mPref and TAG fields
     * used below.
     */
    public EventsPresenterImpl(Context mContext) {
        super(mContext);
    }

    @Override
    public void fetchEvents(final EventsPresenter.View mListener) {
        // With no connection nothing is sent and the view gets code 102 with the no-connectivity
        // text.
        if (checkInternet()) {

            // The request body has the shape {"params": {...user params..., "data": {}}}, and the
            // data object is left empty for this call.
            JsonObject jsonObject = new JsonObject();
            JsonObject dataObject = new JsonObject();
            // The base presenter builds this params object from the user's credentials and the
            // given method name.
            JsonObject paramsObject = getUserNameAndPasswordAsJsonObject("fetchEvents");
            try {
                paramsObject.add("data", dataObject);
                jsonObject.add("params", paramsObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The client is built on every call from the token LoginController holds at that
            // moment, so a retry after a token refresh uses the new token.
            RetrofitClient
                    .getClient(
                            new LoginController(mContext).getSalceforceToken()
                    )
                    .create(RetrofitManger.class)
                    .callPostApi(
                            jsonObject
                    )
                    .enqueue(
                            new Callback<JsonObject>() {


                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    // getJsonObject comes from the base presenter and turns the
                                    // Retrofit response into a JSON object, or null when it
                                    // cannot.
                                    JsonObject responseObj = getJsonObject(response);

                                    if (responseObj == null) {
                                        if (mListener != null)
                                            mListener.onEventsFetchFailed(-1, "Invalid Response");
                                        return;
                                    }

                                    // Token expired: clear it, fetch a new one and retry
                                    if (hasTokeExpired(responseObj)) {
                                        // The stored token is cleared before a new one is
                                        // requested, so the retried fetchEvents cannot reuse the
                                        // expired value.
                                        mPref.setStringPrefValue("token", null);
                                        fetchSalceForceToken(mListener);
                                        return;
                                    }
                                    if (responseObj == null) {
                                        if (mListener != null)
                                            mListener.onEventsFetchFailed(-1, "Invalid Response");
                                    }
                                    // Success is judged by the "code" field inside the body being
                                    // 200, not by the HTTP status.
                                    if (responseObj.has("code") && responseObj.get("code").getAsInt() == 200) {
                                        JsonParser parser = new JsonParser();
                                        // The reply is parsed again from its string form into a
                                        // separate tree, and only that tree is read below.
                                        JsonObject result = (JsonObject) parser.parse(responseObj.toString());

                                        if (result != null && result.has("data")) {
                                            JsonArray eventsArray = result.getAsJsonArray("data");
                                            // A TypeToken keeps the List<Events> element type at
                                            // runtime, which Gson needs to build typed Events
                                            // objects from the array.
                                            Type listType = new TypeToken<List<Events>>() {
                                            }.getType();
                                            List<Events> events = new Gson().fromJson(eventsArray.toString(), listType);
                                            if (mListener != null)
                                                mListener.onEventsFetched(events);
                                        } else {
                                            if (mListener != null)
                                                mListener.onEventsFetchFailed(-1, "Invalid Response");
                                        }

                                    } else {
                                        // On a non-200 body the server's "message" is shown when
                                        // present, otherwise a fixed retry text, always with code
                                        // -1.
                                        if (responseObj.has("message")) {
                                            if (mListener != null)
                                                mListener.onEventsFetchFailed(-1, responseObj.get("message").getAsString());
                                        } else {
                                            if (mListener != null)
                                                mListener.onEventsFetchFailed(-1, "Events cannot be fetched now, please try again");
                                        }
                                    }
                                    // Reached after success and after a server-side rejection. It
                                    // is not reached for an unreadable response or a token
                                    // refresh.
                                    if (mListener != null)
                                        mListener.onEventFetchCompleted();
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    // No response arrived: code 101 with the throwable's message,
                                    // then onEventFetchCompleted.
                                    Logger.e(TAG, t.toString());
                                    if (mListener != null) {
                                        mListener.onEventsFetchFailed(101, t.getLocalizedMessage());
                                        mListener.onEventFetchCompleted();
                                    }
                                }
                            }
                    );
            // This is called right after the request is queued, so the view is told the fetch
            // started while the response is still pending.
            if (mListener != null)
                mListener.onEventFetchStarted();

        } else {
            if (mListener != null)
                mListener.onEventsFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
        }
    }

    /**
     * Network state is checked again here because the token request needs a connection of its own,
     * and code 102 is used as in fetchEvents. When a new token arrives, fetchEvents runs from the
     * start and may call onEventFetchStarted a second time. A token failure passes
     * LoginController's own code and message to the view, and onEventFetchCompleted is not called
     * on that path.
     */
    private void fetchSalceForceToken(final EventsPresenter.View mListener) {
        if (!MyNetworkUtility.isConnected(mContext)) {
            if (mListener != null)
            mListener.onEventsFetchFailed(
                    102,
                    mContext.getString(R.string.error_noConnectivity));
            return;
        }

        new LoginController(mContext).getSaleceforceToken(
                new LoginController.SaleceforceTokenListener() {
                    @Override
                    public void onTokenFetched(String token) {
                        fetchEvents(mListener);
                    }

                    @Override
                    public void onTokenFetchFailed(int errorCode, String errorMsg) {
                        if (mListener != null)
                        mListener.onEventsFetchFailed(errorCode, errorMsg);
                    }
                }
        );
    }
}
