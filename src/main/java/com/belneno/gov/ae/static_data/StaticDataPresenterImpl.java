/*
 * Loads tips, announcements and PDF links from the backend through one JSON POST endpoint, with
 * the operation name telling requests apart. Each fetch checks connectivity, takes the operation's
 * params object from the base presenter, adds an empty "data" object, wraps it under "params" and
 * posts it with a client built from the current token. The "code" field in the reply decides
 * success. An expired-token reply clears the "token" preference, requests a new token through
 * LoginController and, if that succeeds, reruns the same fetch. Listeners get Started after the
 * request is queued, then a result or a failure, then Completed; single PDF URLs are also cached
 * in shared preferences per type.
 */
package com.belneno.gov.ae.static_data;

import android.content.Context;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.knowledge.Tips;
import com.belneno.gov.ae.report.models.PdfLinks;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.userManagement.LoginController;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.belneno.gov.ae.utility.MySharedPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StaticDataPresenterImpl extends BasePresenter implements StaticDataPresenter {

    public StaticDataPresenterImpl(Context context) {
        super(context);
    }

    @Override
    public void fetchTips(View mListener) {
        fetchStaticData(TYPE_TIPS, mListener);
    }

    @Override
    public void fetchAnnouncements(View mListener) {
        fetchStaticData(TYPE_ANNOUNCEMNETS, mListener);
    }

    @Override
    public void fetchStaticData(final int type, final View mListener) {

        // Error codes given to the listener are 102 when offline, 101 when the request itself
        // fails, -1 for an empty, rejected or incomplete reply, or the token service's own code
        // during a refresh.
        if (checkInternet()) {

            JsonObject requestBody = new JsonObject();
            JsonObject emptyObject = new JsonObject();

            // The operation fetchStaticContent serves both types; the type only decides which
            // array is read from the reply.
            JsonObject paramsAsJsonObject = getUserNameAndPasswordAsJsonObject("fetchStaticContent");

            // A failure here is only printed, and the request is still sent with whatever body was
            // built.
            try {
                paramsAsJsonObject.add("data", emptyObject);
                requestBody.add("params", paramsAsJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new Retrofit client is built for every request, reading the token from
            // LoginController each time, including on the rerun after a refresh.
            Retrofit client = RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken());
            RetrofitManger service = client.create(RetrofitManger.class);
            Call<JsonObject> call = service.callPostApi(requestBody);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    // A null result from the base presenter's getJsonObject is treated as no
                    // usable reply.
                    JsonObject rootData = getJsonObject(response);

                    // Any type other than announcements gets the tips message.
                    String errorMessage = "Tips not available";
                    if (type == TYPE_ANNOUNCEMNETS) {
                        errorMessage = "Announcements not available";
                    }

                    if (rootData == null) {
                        if (mListener != null)
                            mListener.onStaticDataFetchFailed(-1, errorMessage);
                        return;
                    }

                    // Token expired: clear it, fetch a new one and retry
                    if (hasTokeExpired(rootData)) {
                        // The return below skips Completed; the rerun fetch sends its own Started
                        // and Completed, or only a failure if the token request fails.
                        mPref.setStringPrefValue("token", null);
                        fetchSalceForceToken(type, mListener);
                        return;
                    }

                    if (rootData == null) {
                        if (mListener != null) {
                            mListener.onStaticDataFetchFailed(-1, errorMessage);
                        }
                    }

                    // Success is the "code" field inside the JSON body, not the HTTP status; for
                    // example {"code":200,"data":{"Tips":[...]}} is read, while
                    // {"code":500,"message":"x"} reports "x" with code -1.
                    if (rootData.has("code") && rootData.get("code").getAsInt() == 200) {

                        // Works on a copy of rootData made by serialising and re-parsing it.
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(rootData.toString());
                        if (jsonObject == null || !jsonObject.has("data")) {
                            if (mListener != null) {
                                mListener.onStaticDataFetchFailed(-1, errorMessage);
                            }
                        } else {

                            // success
                            JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                            if (mListener != null) {

                                if (type == TYPE_ANNOUNCEMNETS) {

                                    // A missing Announcements or Tips array yields an empty list,
                                    // passed to the success callback rather than reported as a
                                    // failure.
                                    List<Tips> notificationList = new ArrayList<>();
                                    if (dataObj.has("Announcements")) {
                                        JsonArray data = dataObj.getAsJsonArray("Announcements");
                                        Type listType = new TypeToken<List<Tips>>() {
                                        }.getType();
                                        notificationList = new Gson().fromJson(data.toString(), listType);
                                    }

                                    mListener.onAnnouncementsFetched(notificationList);
                                } else {

                                    List<Tips> notificationList = new ArrayList<>();
                                    if (dataObj.has("Tips")) {
                                        JsonArray data = dataObj.getAsJsonArray("Tips");
                                        Type listType = new TypeToken<List<Tips>>() {}.getType();
                                        notificationList = new Gson().fromJson(data.toString(), listType);
                                    }

                                    mListener.onTipsFetched(notificationList);
                                }
                            }
                        }
                    } else {
                        // Request has some error
                        if (rootData.has("message")) {
                            String message = rootData.get("message").getAsString();
                            if (mListener != null) {
                                mListener.onStaticDataFetchFailed(-1, message);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onStaticDataFetchFailed(-1, errorMessage);
                            }
                        }
                    }

                    // Completed follows both the success and the error branches of a parsed reply,
                    // but not the early returns or onFailure.
                    if (mListener != null) {
                        mListener.onStaticDataFetchCompleted();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A network or conversion failure is reported with code 101 and no Completed
                    // callback.
                    Logger.e(TAG, t.toString());
                    if (mListener != null) {
                        String errorMessage = "Tips not available";
                        if (type == TYPE_ANNOUNCEMNETS) {
                            errorMessage = "Announcements not available";
                        }
                        mListener.onStaticDataFetchFailed(101, errorMessage);
                    }
                }
            });

            // Started is reported after enqueue; Retrofit on Android delivers callbacks through
            // the main thread, so when this runs there Started still comes before the result.
            if (mListener != null)
                mListener.onStaticDataFetchStarted();
        } else {

            if (mListener != null)
                mListener.onStaticDataFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
        }
    }

    @Override
    public void fetchAckPdf(PdfView mListener) {
        fetchPdf(TYPE_ACK_PDF, mListener);
    }

    @Override
    public void fetchPublicationCodePdf(PdfView mListener) {
        fetchPdf(TYPE_PUBLICATION_CODE_PDF, mListener);
    }

    @Override
    public void fetchPdf(final int type, final PdfView mListener) {
        // When offline, no cached URL is offered; the listener only gets failure 102.
        if (checkInternet()) {

            // Hand out the cached URL first, if one is stored, then refresh it from the server
            if (mListener != null) {
                String url = getStoredUrl(type);
                if (url != null)
                    mListener.onPdfFetched(url);
            }

            JsonObject requestBody = new JsonObject();
            JsonObject emptyObject = new JsonObject();

            // Every type except TYPE_PUBLICATION_CODE_PDF uses the acknowledgment operation.
            String endPoint = "fetchAcknowledgmentPDF";
            if (type == TYPE_PUBLICATION_CODE_PDF) {
                endPoint = "fetchRegulationsPDF";
            }

            JsonObject paramsAsJsonObject = getUserNameAndPasswordAsJsonObject(endPoint);

            try {
                paramsAsJsonObject.add("data", emptyObject);
                requestBody.add("params", paramsAsJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Retrofit client = RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken());
            RetrofitManger service = client.create(RetrofitManger.class);
            Call<JsonObject> call = service.callPostApi(requestBody);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject rootData = getJsonObject(response);

                    String errorMessage = "No Acknowledgment PDF available";
                    if (type == TYPE_PUBLICATION_CODE_PDF) {
                        errorMessage = "No Publication code PDF available";
                    }

                    if (rootData == null) {
                        if (mListener != null)
                            mListener.onPdfFetchFailed(-1, errorMessage);
                        return;
                    }

                    // Token expired: clear it, fetch a new one and retry
                    if (hasTokeExpired(rootData)) {
                        mPref.setStringPrefValue("token", null);
                        fetchSalceForceToken(type, mListener);
                        return;
                    }

                    if (rootData == null) {
                        if (mListener != null) {
                            mListener.onPdfFetchFailed(-1, errorMessage);
                        }
                    }

                    if (rootData.has("code") && rootData.get("code").getAsInt() == 200) {

                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(rootData.toString());
                        if (jsonObject == null || !jsonObject.has("data")) {
                            if (mListener != null) {
                                mListener.onPdfFetchFailed(-1, errorMessage);
                            }

                        } else {

                            // success
                            if (jsonObject.get("data").isJsonArray()) {
                                // "data" may be an array of link records or an object holding one
                                // URL; anything else, such as JSON null, ends with Completed and
                                // neither a result nor a failure.
                                JsonArray acknowledgmentsPdfs = jsonObject.getAsJsonArray("data");

                                // An empty array counts as a failure.
                                if (acknowledgmentsPdfs != null && acknowledgmentsPdfs.size() > 0) {
                                    if (mListener != null) {
                                        List<PdfLinks> links = new ArrayList<>();
                                        Type listType = new TypeToken<List<PdfLinks>>() {
                                        }.getType();
                                        links = new Gson().fromJson(acknowledgmentsPdfs.toString(), listType);
                                        mListener.onPdfFetched(links);
                                    }
                                } else {
                                    if (mListener != null) {
                                        mListener.onPdfFetchFailed(-1, errorMessage);
                                    }
                                }

                            } else if (jsonObject.get("data").isJsonObject()) {

                                JsonObject acknowledgmentsPdf = jsonObject.getAsJsonObject("data");

                                // The URL is cached only when a listener is present, and it is the
                                // value offered first on the next fetch of this type.
                                if (acknowledgmentsPdf != null) {
                                    if (mListener != null) {
                                        String url = acknowledgmentsPdf.get("URL").getAsString();
                                        storeUrl(type, url);
                                        mListener.onPdfFetched(url);
                                    }
                                } else {
                                    if (mListener != null) {
                                        mListener.onPdfFetchFailed(-1, errorMessage);
                                    }
                                }
                            }
                        }
                    } else {
                        // Request has some error
                        if (rootData.has("message")) {
                            String message = rootData.get("message").getAsString();
                            if (mListener != null) {
                                mListener.onPdfFetchFailed(-1, message);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onPdfFetchFailed(-1, errorMessage);
                            }
                        }
                    }

                    if (mListener != null) {
                        mListener.onPdfFetchCompleted();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Logger.e(TAG, t.toString());
                    if (mListener != null) {
                        String errorMessage = "No Acknowledgment PDF available";
                        if (type == TYPE_PUBLICATION_CODE_PDF) {
                            errorMessage = "No Publication code PDF available";
                        }
                        mListener.onPdfFetchFailed(101, errorMessage);
                    }
                }
            });

            if (mListener != null)
                mListener.onPdfFetchStarted();
        } else {

            if (mListener != null)
                mListener.onPdfFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
        }
    }

    /**
     * The type-to-key mapping must match getStoredUrl: the publication code uses pub_code_pdf, and
     * every other type uses ack_pdf.
     */
    private void storeUrl(int type, String url) {

        String key = (type == TYPE_PUBLICATION_CODE_PDF) ? "pub_code_pdf" : "ack_pdf";
        new MySharedPreferences(mContext).setStringPrefValue(key, url);
    }

    private String getStoredUrl(int type) {

        String key = (type == TYPE_PUBLICATION_CODE_PDF) ? "pub_code_pdf" : "ack_pdf";
        return new MySharedPreferences(mContext).getStringPrefValue(key);
    }

    /**
     * Refreshes the token and reruns fetchStaticData; the PdfView overload below does the same for
     * fetchPdf, and Java picks between them by the listener's declared type.
     */
    private void fetchSalceForceToken(final int type, final View mListener) {

        // If offline at refresh time, this reports 102 and stops without making a new request.
        if (!MyNetworkUtility.isConnected(mContext)) {

            if (mListener != null) {
                mListener.onStaticDataFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
            }
            return;
        }

        // The token argument is unused; the rerun gets its token from LoginController when it
        // builds its client.
        new LoginController(mContext).getSaleceforceToken(new LoginController.SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String token) {
                fetchStaticData(type, mListener);
            }

            // A token failure ends the flow with the token service's code and message, and no
            // Completed callback.
            @Override
            public void onTokenFetchFailed(int errorCode, String error) {
                if (mListener != null) {
                    mListener.onStaticDataFetchFailed(errorCode, error);
                }
            }
        });
    }

    /**
     * The rerun through fetchPdf offers the cached URL again before sending its own request.
     */
    private void fetchSalceForceToken(final int type, final PdfView mListener) {

        if (!MyNetworkUtility.isConnected(mContext)) {

            if (mListener != null) {
                mListener.onPdfFetchFailed(102, mContext.getString(R.string.error_noConnectivity));
            }
            return;
        }

        new LoginController(mContext).getSaleceforceToken(new LoginController.SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String token) {
                fetchPdf(type, mListener);
            }

            @Override
            public void onTokenFetchFailed(int errorCode, String error) {
                if (mListener != null) {
                    mListener.onPdfFetchFailed(errorCode, error);
                }
            }
        });
    }
}
