/*
 * Sends the performance requests to one POST endpoint and turns the JSON replies into callbacks on
 * a PerformancePresenter.View. Each command builds {"params": {...}} from
 * getUserNameAndPasswordAsJsonObject with a request name and a "data" object, creates a Retrofit
 * client from LoginController's stored token, queues the call and then signals onDataFetchStarted.
 * When a reply reports an expired token, the stored token is cleared, a new one is fetched through
 * fetchSalceForceToken, and the same command runs again with the same arguments. Otherwise a
 * "code" of 200 leads to parsing "data", and any other code leads to a failure callback.
 */
package com.belneno.gov.ae.performance;

import android.content.Context;
import android.text.TextUtils;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.userManagement.LoginController;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerformancePresenterImpl extends BasePresenter implements PerformancePresenter {

    //--Constructor-----------------------------------------------------------------------------------------------------
    public PerformancePresenterImpl(Context context) {
        super(context);

    }

    //--PerformancePresenter methods implementation---------------------------------------------------------------------
    @Override
    public void fetchPerformanceMeasureData(final View mListener) {
        // Offline, no request is sent: the view gets failure code 102 and never receives
        // onDataFetchStarted.
        if (checkInternet()) {

            //------- JSON Structure ---------
            JsonObject jsonObject = new JsonObject();
            JsonObject dataObject = new JsonObject();
            // Pending months need no inputs, so "data" stays empty and the body is {"params":
            // {..., "data": {}}}.
            JsonObject paramsObject = getUserNameAndPasswordAsJsonObject("fetchPendingMonths");
            try {
                paramsObject.add("data", dataObject);
                jsonObject.add("params", paramsObject);

                //----------------------------------
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoginController lc = new LoginController(mContext);
            // The client is built on each call from the token stored at that moment, so a rerun
            // after a token refresh picks up the new token here.
            RetrofitManger apiService = RetrofitClient.getClient(lc.getSalceforceToken()).create(RetrofitManger.class);
            Call<JsonObject> call = apiService.callPostApi(jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject jsonObject = getJsonObject(response);
                    // A reply that getJsonObject cannot give as an object ends here with code 101,
                    // and this path returns before onDataFetchCompleted.
                    if (jsonObject == null) {
                        if (mListener != null)
                            mListener.onDataFetchFailed(101, "No pending months available");

                        return;
                    }

                    // An expired token ends this reply without onDataFetchCompleted; the rerun is
                    // a full new call that sends its own started and completed signals.
                    if (hasTokeExpired(jsonObject)) {

                        // The stored "token" preference is cleared before a new token is
                        // requested.
                        mPref.setStringPrefValue("token",null);
                        fetchSalceForceToken(mListener, new Runnable() {
                            @Override
                            public void run() {
                                fetchPerformanceMeasureData(mListener);
                            }
                        });
                        return ;
                    }
                    if (jsonObject == null && mListener != null)
                        mListener.onDataFetchFailed(-1, "No pending months available");


                    // Success needs a "code" field equal to 200: {"code":200,"data":[...]} is
                    // parsed, while {"code":500} or a reply with no "code" goes to checkError with
                    // the default message.
                    if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 200) {

                        JsonParser parser = new JsonParser();
                        // Parsing the string form again yields a separate JsonObject with the same
                        // content, which is then read for "data".
                        JsonElement element = parser.parse(jsonObject.toString());
                        JsonObject postJsonObj = null;
                        if (element instanceof JsonObject)
                            postJsonObj = (JsonObject) element;

                        if (postJsonObj != null && postJsonObj.has("data")) {
                            // Here "data" must be an array; Gson's getAsJsonArray throws a
                            // ClassCastException if it is an object or a primitive.
                            JsonArray dataArr = postJsonObj.getAsJsonArray("data");
                            // The anonymous TypeToken subclass keeps the generic type, so Gson
                            // builds PerformanceMeasureData objects, each with its nested
                            // pendingMonths list, rather than plain maps.
                            Type listType = new TypeToken<List<PerformanceMeasureData>>() {
                            }.getType();
                            List<PerformanceMeasureData> pendingMonthsDataList = new Gson().fromJson(dataArr.toString(), listType);
                            if (mListener != null)
                                mListener.onPerformanceMeasureDataFetched(pendingMonthsDataList);
                        } else if (mListener != null) {
                            mListener.onDataFetchFailed(-1, "No pending months available");
                        }
                    } else {
                        checkError(jsonObject, mListener, "No pending months available");
                    }

                    // Reached after every success or failure branch of a parsed reply, so each
                    // parsed reply ends with a completion signal after its result or failure.
                    if (mListener != null)
                        mListener.onDataFetchCompleted();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A failure to get or convert a response is logged and reported as 101, and no
                    // completion signal follows.
                    Logger.e(TAG, t.toString());
                    if (mListener != null)
                        mListener.onDataFetchFailed(101, "Something went wrong, please try again.");
                }
            });

            // Sent after the call is queued; the reply callbacks run later, asynchronously.
            if (mListener != null)
                mListener.onDataFetchStarted();


        } else {
            if (mListener != null)
                mListener.onDataFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
        }
    }

    @Override
    public void fetchPerformanceMeasureQuestions(final View mListener) {
        // Same flow as fetchPerformanceMeasureData with the request name fetchQuestions, except
        // that the reply's "data" is an object and non-200 replies are handled here rather than by
        // checkError.
        if (checkInternet()) {

            //------- JSON Structure ---------
            JsonObject jsonObject = new JsonObject();
            JsonObject dataObject = new JsonObject();
            JsonObject paramsObject = getUserNameAndPasswordAsJsonObject("fetchQuestions");
            try {
                paramsObject.add("data", dataObject);
                jsonObject.add("params", paramsObject);

                //----------------------------------
            } catch (Exception e) {
                e.printStackTrace();
            }


            LoginController lc = new LoginController(mContext);
            RetrofitManger apiService = RetrofitClient.getClient(lc.getSalceforceToken()).create(RetrofitManger.class);
            Call<JsonObject> call = apiService.callPostApi(jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                    JsonObject jsonObject = getJsonObject(response);
                    // Here a missing reply object is reported with code -1 rather than 101.
                    if (jsonObject == null) {
                        if (mListener != null)
                            mListener.onDataFetchFailed(-1, "Invalid Response");

                        return;
                    }

                    if (hasTokeExpired(jsonObject)) {

                        mPref.setStringPrefValue("token",null);
                        // The rerun repeats this whole method, including a fresh
                        // onDataFetchStarted.
                        fetchSalceForceToken(mListener, new Runnable() {
                            @Override
                            public void run() {
                                fetchPerformanceMeasureQuestions(mListener);
                            }
                        });
                        return ;
                    }

                    if (jsonObject == null && mListener != null)
                        mListener.onDataFetchFailed(-1, "No data to display");


                    if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 200) {

                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(jsonObject.toString());
                        JsonObject postJsonObj = null;
                        if (element instanceof JsonObject)
                            postJsonObj = (JsonObject) element;

                        if (postJsonObj != null && postJsonObj.has("data")) {
                            // getAsJsonObject throws if "data" is an array or a primitive, so only
                            // an object reaches Gson.
                            JsonObject dataObj = postJsonObj.getAsJsonObject("data");
                            JsonParser indicatorParser = new JsonParser();
                            JsonElement indicatorElement = indicatorParser.parse(dataObj.toString());

                            // Gson fills the three lists from the keys General, Lag Indicator and
                            // Lead Indicator, and a missing key leaves that list null.
                            PerformanceQuestions performanceQuestions = new Gson().fromJson(indicatorElement, PerformanceQuestions.class);

                            if (mListener != null)
                                mListener.onPerformanceMeasureQstnsFetched(performanceQuestions);

                        } else if (mListener != null) {
                            mListener.onDataFetchFailed(-1, "No data to display");
                        }


                    } else if (mListener != null) {
                        // The server's "status" text becomes the message when present:
                        // {"code":401,"status":"Unauthorized"} gives onDataFetchFailed(-1,
                        // "Unauthorized").
                        if (jsonObject.has("status"))
                            mListener.onDataFetchFailed(-1, jsonObject.get("status").getAsString());
                        else
                            mListener.onDataFetchFailed(-1, "No data to display");
                    }

                    if (mListener != null)
                        mListener.onDataFetchCompleted();

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // As with pending months, a transport failure gets code 101 and no completion
                    // signal.
                    Logger.e(TAG, t.toString());
                    if (mListener != null)
                        mListener.onDataFetchFailed(101, "Something went wrong, please try again.");
                }
            });

            if (mListener != null)
                mListener.onDataFetchStarted();

        } else {
            if (mListener != null)
                mListener.onDataFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
        }
    }

    @Override
    public void submitPerformanceRepport(PerformanceReport performanceReport, final View mListener) {
        // Offline, the failure goes to onPerformanceReportSubmitionFailed with code 102 together
        // with the report, instead of onDataFetchFailed.
        if (checkInternet()) {

            //------- JSON Structure ---------
            JsonObject jsonObject = new JsonObject();
            JsonObject dataObject = new JsonObject();
            JsonObject paramsObject = getUserNameAndPasswordAsJsonObject("createMPR");
            try {

                // The report's plot goes out under the key SafetyOfficerPlot, and month and year
                // are sent as the strings held in the report.
                dataObject.addProperty("month", performanceReport.month);
                dataObject.addProperty("year", performanceReport.year);
                dataObject.addProperty("SafetyOfficerPlot", performanceReport.plot);

                // All three groups are flattened into one "ques" array in the order General, Lag,
                // Lead, each entry {"question": id, "score1", "score2"}. With 2 general, 1 lag and
                // no lead questions it holds 3 entries. A null group is skipped, and a null
                // performanceQuestions leaves the array empty.
                JsonArray jsonArray = new JsonArray();
                JsonObject qstnObj;
                PerformanceQuestions performanceQuestions = performanceReport.performanceQuestions;
                if (performanceQuestions != null) {


                    if (performanceQuestions.generalQuestions != null) {
                        for (PerformanceQuestions.Questions qstn : performanceQuestions.generalQuestions) {
                            qstnObj = new JsonObject();
                            qstnObj.addProperty("question", qstn.id);
                            qstnObj.addProperty("score1", qstn.score1);
                            qstnObj.addProperty("score2", qstn.score2);
                            jsonArray.add(qstnObj);
                        }
                    }

                    if (performanceQuestions.lagIndicatorQuestions != null) {
                        for (PerformanceQuestions.Questions qstn : performanceQuestions.lagIndicatorQuestions) {
                            qstnObj = new JsonObject();
                            qstnObj.addProperty("question", qstn.id);
                            qstnObj.addProperty("score1", qstn.score1);
                            qstnObj.addProperty("score2", qstn.score2);
                            jsonArray.add(qstnObj);
                        }
                    }

                    if (performanceQuestions.leadIndicatorQuestions != null) {
                        for (PerformanceQuestions.Questions qstn : performanceQuestions.leadIndicatorQuestions) {
                            qstnObj = new JsonObject();
                            qstnObj.addProperty("question", qstn.id);
                            qstnObj.addProperty("score1", qstn.score1);
                            qstnObj.addProperty("score2", qstn.score2);
                            jsonArray.add(qstnObj);
                        }
                    }
                }

                // "ques" is added even when it is empty.
                dataObject.add("ques", jsonArray);

                paramsObject.add("data", dataObject);
                jsonObject.add("params", paramsObject);

                //----------------------------------
            } catch (Exception e) {
                e.printStackTrace();
            }

            LoginController loginController = new LoginController(mContext);
            RetrofitManger apiService = RetrofitClient.getClient(loginController.getSalceforceToken()).create(RetrofitManger.class);
            Call<JsonObject> call = apiService.callPostApi(jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject jsonObject = getJsonObject(response);
                    if (jsonObject == null) {
                        if (mListener != null)
                            mListener.onPerformanceReportSubmitionFailed(performanceReport, -1, "Invalid Response");

                        return;
                    }

                    // On an expired token the same report and listener are sent again once a new
                    // token is fetched; a failed token fetch reaches the view through
                    // onDataFetchFailed, not the submission callback.
                    if (hasTokeExpired(jsonObject)) {

                        mPref.setStringPrefValue("token",null);
                        fetchSalceForceToken(mListener, new Runnable() {
                            @Override
                            public void run() {
                                submitPerformanceRepport(performanceReport, mListener);
                            }
                        });
                        return ;
                    }

                    if (jsonObject == null && mListener != null)
                        mListener.onDataFetchFailed(-1, "Invalid Response");


                    // With code 200, success still needs a non-empty "data.sfid":
                    // {"code":200,"data":{"sfid":"a1"}} calls onPerformanceReportSubmitted, an
                    // empty sfid gives msg_couldNotSubmitReport, and a missing data or sfid gives
                    // "Invalid Response".
                    if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 200) {

                        if (jsonObject != null && jsonObject.has("data")) {
                            JsonObject dataObject = jsonObject.getAsJsonObject("data");
                            if (dataObject != null && dataObject.has("sfid")) {
                                String sfId = dataObject.get("sfid").getAsString();
                                if (!TextUtils.isEmpty(sfId)) {
                                    if (mListener != null)
                                        mListener.onPerformanceReportSubmitted(performanceReport);

                                } else if (mListener != null)
                                    mListener.onPerformanceReportSubmitionFailed(performanceReport, -1, mContext.getString(R.string.msg_couldNotSubmitReport));

                            } else if (mListener != null)
                                mListener.onPerformanceReportSubmitionFailed(performanceReport, -1, "Invalid Response");

                        } else if (mListener != null)
                            mListener.onPerformanceReportSubmitionFailed(performanceReport, -1, "Invalid Response");


                    } else if (mListener != null) {

                        // Other codes use the reply's "status" text as the message when it is
                        // present.
                        if (jsonObject.has("status"))
                            mListener.onPerformanceReportSubmitionFailed(performanceReport, -1, jsonObject.get("status").getAsString());
                        else
                            mListener.onPerformanceReportSubmitionFailed(performanceReport, -1, "Invalid Response");

                    }

                    // The completion signal follows every parsed reply, whether the report was
                    // accepted or not.
                    if (mListener != null)
                        mListener.onDataFetchCompleted();

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A transport failure is reported through onDataFetchFailed with 101, so this
                    // path does not hand the report back.
                    Logger.e(TAG, t.toString());
                    if (mListener != null)
                        mListener.onDataFetchFailed(101, "Something went wrong, please try again.");
                }
            });

            // Sent after queuing, as in the other commands.
            if (mListener != null)
                mListener.onDataFetchStarted();


        } else {
            if (mListener != null)
                mListener.onPerformanceReportSubmitionFailed(performanceReport, 102, mContext.getString(R.string.error_noConnectivity));

        }
    }

    /**
     * Both query methods return null; results reach callers only through the View callbacks of the
     * command methods.
     */
    @Override
    public List<PerformanceMeasureData> fetchPerformanceMeasureData() {
        return null;
    }

    @Override
    public PerformanceQuestions fetchPerformanceMeasureQuestions() {
        return null;
    }

    /**
     * Called only after a reply said the token expired. Offline, it reports 102 and drops the
     * retry. Otherwise LoginController fetches a new token, and on success the retry runs and
     * reads the token again through getSalceforceToken. A failed fetch passes LoginController's
     * code and message to onDataFetchFailed for every caller, submissions included.
     */
    private void fetchSalceForceToken(final View mListener, final Runnable retry) {

        if (!MyNetworkUtility.isConnected(mContext)) {

            // This check uses MyNetworkUtility directly rather than checkInternet; the view sees
            // code 102 and the original call is not retried.
            if (mListener != null)
                mListener.onDataFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
            return;
        } else {
            LoginController loginController = new LoginController(mContext);
            loginController.getSaleceforceToken(new LoginController.SaleceforceTokenListener() {
                @Override
                public void onTokenFetched(String tokenString) {
                    // Once a new token arrives, the call that found the old one expired is sent
                    // again with the same listener.
                    retry.run();

                }

                @Override
                public void onTokenFetchFailed(int errorCode, String msg) {

                    if (mListener != null)
                        mListener.onDataFetchFailed(errorCode, msg);

                }
            });
        }
    }
}
