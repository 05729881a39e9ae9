/*
 * Sends report requests to a remote JSON endpoint and passes the results to a single listener. It
 * lists plots, lists open reports, fetches report types and categories, and submits new or closing
 * reports; it also reads plots from a local content provider. Each network method first checks
 * connectivity and, when offline, reports code 102 without making a call. Otherwise it wraps a
 * params object from the base presenter, built with an action name, and enqueues an asynchronous
 * POST. Every response handler runs in the same order: a null parsed body is a failure; an expired
 * token clears the stored token, fetches a new one and reruns the same method with the same
 * arguments; only after that is the payload read.
 */
package com.belneno.gov.ae.report.cloudManager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belneno.gov.ae.BasePresenter;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.TablePlot;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.retrofit.RetrofitClient;
import com.belneno.gov.ae.retrofit.RetrofitManger;
import com.belneno.gov.ae.userManagement.LoginController;
import com.belneno.gov.ae.utility.CalanderUtility;
import com.belneno.gov.ae.utility.ImageUtility;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateNewReportsCloudManager extends BasePresenter {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    final String TAG = getClass().getSimpleName();

    public CreateNewReportsCloudManager(Context mContext) {
        super(mContext);
    }

    /**
     * Callback shared by every request here. Failure codes are 102 for no connectivity and 101 for
     * a transport failure. A null reply gives 101 for submissions and open reports and -1 for
     * plots and types. Other failures use -1, or the code passed on from a failed token refresh.
     */
    public interface ReportsFetchListener {
        void onSuccessReports(ArrayList<Reports> list);

        void onReportsFailure(int errorCode, String message);

        void onReportSubmitted(Reports report, String message);
    }

    /**
     * Lists the user's plots. Each entry becomes a Reports with only a plot id (from wsSOPName)
     * and a plot name (from wsplotname) set.
     */
    public void fetchPlots(final ReportsFetchListener mListener) {
        if (!(MyNetworkUtility.isConnected(mContext))) {
            if (mListener != null)
                mListener.onReportsFailure(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }


        JsonObject gsonObject = new JsonObject();

        // If building params throws, the exception is only printed and the request is still sent
        // without params.
        try {
            gsonObject.add("params", getUserNameAndPasswordAsJsonObject("fetchPlots"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The token is read through a new LoginController on every call, so a rerun after a
        // refresh reads it again rather than reusing an earlier value.
        RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken())
                .create(RetrofitManger.class).callPostApi(gsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject jsonObject = getJsonObject(response);

                // A null reply is reported with -1 here, unlike the submission calls, which use
                // 101.
                if (jsonObject == null) {
                    if (mListener != null)
                        mListener.onReportsFailure(-1, "No plots available.");
                    return;
                }

                // The stored token is cleared before the refresh. The Runnable reruns this whole
                // method, so the connectivity check and request body are built again.
                if (hasTokeExpired(jsonObject)) {
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(mListener, new Runnable() {
                        @Override
                        public void run() {
                            fetchPlots(mListener);
                        }
                    });
                    return;
                }

                // Plots sit under data.wsmultiplePlotDetailslist. A reply without data goes to
                // checkError with this method's default message.
                JsonObject data = jsonObject.getAsJsonObject("data");
                if (data != null) {
                    JsonArray plotDetails = data.getAsJsonArray("wsmultiplePlotDetailslist");
                    ArrayList<Reports> list = new ArrayList<>();
                    if (plotDetails != null && plotDetails.size() > 0) {
                        JsonObject info;

                        for (int i = 0; i < plotDetails.size(); i++) {
                            // A missing element ends the loop instead of skipping to the next
                            // index, so entries after it are not read.
                            if (plotDetails.get(i) == null)
                                break;
                            info = plotDetails.get(i).getAsJsonObject();
                            // Entries lacking either key are dropped silently. Example: three
                            // entries where the second has no wsplotname yield a two-item list.
                            if (info != null && info.has("wsSOPName") && info.has("wsplotname")) {
                                Reports reports = new Reports();
                                reports.setPlotId(info.get("wsSOPName").getAsString());
                                reports.setPlotName(info.get("wsplotname").getAsString());
                                list.add(reports);
                            }

                        }
                        // Both branches deliver the list, so an empty or absent plot array reaches
                        // the listener as a success with zero items, not as a failure.
                        if (mListener != null)
                            mListener.onSuccessReports(list);
                    } else {
                        if (mListener != null)
                            mListener.onSuccessReports(list);
                    }
                } else
                    checkError(jsonObject, mListener, "No plots available");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());
                if (mListener != null)
                    mListener.onReportsFailure(101,
                            "Something went wrong, please try again");
            }
        });

    }

    /**
     * Only narrows the base presenter's checkError to this listener type and delegates to it.
     */
    protected void checkError(JsonObject jsonObject, ReportsFetchListener mListener, String message) {
        super.checkError(jsonObject, mListener, message);
    }


    /**
     * Creates a report on the server from the model's fields, attaching opening images. When
     * closing paths are present, it also attaches closing images and a closure date, so the report
     * can be created already closed. On success, the reply's uniqueId becomes the model's report
     * id.
     */
    public void submitOpenReport(final ReportsFetchListener mListener, final Reports reportsModel) {
        if (!(MyNetworkUtility.isConnected(mContext))) {
            if (mListener != null)
                mListener.onReportsFailure(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }

        JsonObject jsonObject = new JsonObject();

        JsonObject data = new JsonObject();

        // Created before the try, so only the field and image work below is covered by its catch
        // and the -1 failure.
        JsonObject params = getUserNameAndPasswordAsJsonObject("createplotreport");
        try {

            data.addProperty("Title", reportsModel.getTitle());
            data.addProperty("SafetyOfficerPlot", reportsModel.getPlotId());
            data.addProperty("Building", reportsModel.getBuilding());
            data.addProperty("TextReport", reportsModel.getReportNote());
            data.addProperty("Category", reportsModel.getPlotReport());
            data.addProperty("Type", reportsModel.getReportType());
            data.addProperty("Status", reportsModel.getReportStatus());
            data.addProperty("description", reportsModel.getDescription());

            // One timestamp serves as the submission date and, when closing images exist, as the
            // closure date, so the two always match.
            String submissionDate = CalanderUtility.getDate(System.currentTimeMillis());
            data.addProperty("SubmissionDate", submissionDate);

            // Coordinates are sent as text cut to at most six characters
            String latitude = reportsModel.getLatitude() + "";
            // Example: latitude 25.204849 becomes "25.204", and -0.127758 becomes "-0.127" because
            // the sign and the point count toward the six characters.
            if (latitude.length() > 6)
                latitude = latitude.substring(0, 6);

            String longitude = reportsModel.getLongitude() + "";
            if (longitude.length() > 6)
                longitude = longitude.substring(0, 6);

            data.addProperty("LocationLatitude", latitude);
            data.addProperty("LocationLongitude", longitude);


            JsonArray imageArray = new JsonArray();
            JsonArray imageArrayCloseReport = new JsonArray();

            String imageName;

            // Blank paths are skipped. Each remaining path goes to
            // ImageUtility.getBase64DataFromPath on the calling thread, so all images are
            // processed before the request is queued.
            if (reportsModel.getAttachedImagesPath() != null
                    ) {

                for (String imgUrl : reportsModel.getAttachedImagesPath()) {

                    if (TextUtils.isEmpty(imgUrl))
                        continue;

                    JsonObject object = new JsonObject();

                    // Names come from the millisecond clock, so two images processed within the
                    // same millisecond get the same name. The open_ and close_ prefixes keep the
                    // two sets apart.
                    imageName = "open_" + System.currentTimeMillis();

                    Logger.d(TAG, "Image Name : " + imageName);

                    object.addProperty("image", ImageUtility.getBase64DataFromPath(imgUrl));
                    object.addProperty("name", imageName);

                    imageArray.add(object);
                }
            }
            // ClosureDate is added as soon as the closing list has any entry, even if every entry
            // is blank and no closing image is sent.
            if (reportsModel.getAttachedImagesPathForClose() != null && reportsModel.getAttachedImagesPathForClose().size() > 0) {

                data.addProperty("ClosureDate", submissionDate);

                for (String imgUrl : reportsModel.getAttachedImagesPathForClose()) {

                    if (TextUtils.isEmpty(imgUrl))
                        continue;

                    JsonObject object = new JsonObject();

                    imageName = "close_" + System.currentTimeMillis();

                    Logger.v(TAG, "Image Name : " + imageName);

                    object.addProperty("image", ImageUtility.getBase64DataFromPath(imgUrl));
                    object.addProperty("name", imageName);

                    imageArrayCloseReport.add(object);
                }
            }

            // Both arrays are always sent and are empty when there are no images.
            data.add("ClosureEncodedImages", imageArrayCloseReport);
            data.add("EncodedImages", imageArray);

            params.add("data", data);

            jsonObject.add("params", params);

        } catch (Exception e) {
            // Any exception while building the body is reported as -1, and no request is sent.
            e.printStackTrace();
            if (mListener != null)
                mListener.onReportsFailure(-1, "Report submission failed");
            return;
        }


        RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken()).create(RetrofitManger.class)
                .callPostApi(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // A null reply is reported as 101 before the token check runs.
                final JsonObject jsonObject = getJsonObject(response);

                if (jsonObject == null) {
                    if (mListener != null)
                        mListener.onReportsFailure(101, "Report submission failed");
                    return;
                }

                if (hasTokeExpired(jsonObject)) {
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(mListener, new Runnable() {
                        @Override
                        public void run() {
                            submitOpenReport(mListener, reportsModel);
                        }
                    });
                    return;
                }

                // Success needs a top-level uniqueId that is non-empty and is not "unknown" in any
                // letter case. Otherwise the reply goes to checkError. Example: a uniqueId of
                // "Unknown" counts as a failure.
                String uniqueId = null, message = null;

                if (jsonObject.has("uniqueId"))
                    uniqueId = jsonObject.get("uniqueId").getAsString();
                if (jsonObject.has("message"))
                    message = jsonObject.get("message").getAsString();
                if (!TextUtils.isEmpty(uniqueId) && !uniqueId.equalsIgnoreCase("unknown")) {
                    reportsModel.setReportId(uniqueId);
                    // Called without a null check, so this success path needs a non-null listener.
                    mListener.onReportSubmitted(reportsModel, message);
                } else
                    checkError(jsonObject, mListener, "Report submission failed");

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());
                if (mListener != null)
                    mListener.onReportsFailure(101,
                            "Something went wrong, please try again");
            }
        });

    }

    /**
     * Closes an existing report identified by the model's report id. It sends closing images, the
     * description, the model's date as lastModified and the current date as ClosureDate. Success
     * is read from an sfid inside the reply's data object.
     */
    public void submitClosedReport(final ReportsFetchListener mListener, final Reports reportsModel) {

        if (!(MyNetworkUtility.isConnected(mContext))) {
            if (mListener != null)
                mListener.onReportsFailure(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }

        JsonObject jsonObject = new JsonObject();

        JsonObject data = new JsonObject();

        JsonObject params = getUserNameAndPasswordAsJsonObject("closePlotReport");
        try {

            JsonArray imageArray = new JsonArray();

            String imageName;

            // Unlike submitOpenReport, blank paths are not skipped here, so every entry in the
            // closing list is passed to ImageUtility and produces an image entry.
            if (reportsModel.getAttachedImagesPathForClose() != null) {

                for (String imgUrl : reportsModel.getAttachedImagesPathForClose()) {

                    JsonObject object = new JsonObject();

                    imageName = "close_" + System.currentTimeMillis();

                    Logger.v(TAG, "Image Name : " + imageName);

                    object.addProperty("image", ImageUtility.getBase64DataFromPath(imgUrl));
                    object.addProperty("name", imageName);

                    imageArray.add(object);
                }
            }
            Logger.d(TAG, imageArray.toString());

            // The server identifies the report by sfid, so the model must already carry the id set
            // by submitOpenReport or getOpenReport.
            data.addProperty("sfid", reportsModel.getReportId());

            data.addProperty("description", reportsModel.getDescription());
            // lastModified is the model's stored date, for example the submissionDate that
            // getOpenReport copied in.
            data.addProperty("lastModified", reportsModel.getDate());

            data.add("EncodedImages", imageArray);

            data.addProperty("ClosureDate", CalanderUtility.getDate(System.currentTimeMillis()));


            params.add("data", data);

            jsonObject.add("params", params);

        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null)
                mListener.onReportsFailure(-1, "Report submission failed");
            return;
        }


        RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken()).create(RetrofitManger.class)
                .callPostApi(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                final JsonObject jsonObject = getJsonObject(response);

                if (jsonObject == null) {
                    if (mListener != null)
                        mListener.onReportsFailure(101,
                                "Report submission failed");
                    return;
                }

                if (hasTokeExpired(jsonObject)) {
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(mListener, new Runnable() {
                        @Override
                        public void run() {
                            submitClosedReport(mListener, reportsModel);
                        }
                    });
                    return;
                }

                // Here the id and message are read from data, not from the top level as in
                // submitOpenReport.
                JsonObject data = null;

                if (jsonObject.has("data"))
                    data = jsonObject.get("data").getAsJsonObject();

                if (data != null) {

                    String sfid = null, message = null;

                    if (data.has("sfid"))
                        sfid = data.get("sfid").getAsString();

                    if (data.has("message"))
                        message = data.get("message").getAsString();


                    // If data exists but has no sfid, the result is -1 rather than checkError.
                    // Like the open submission, the success call does not check the listener for
                    // null.
                    if (!TextUtils.isEmpty(sfid)) {
                        reportsModel.setReportId(sfid);
                        mListener.onReportSubmitted(reportsModel, message);
                    } else {
                        if (mListener != null)
                            mListener.onReportsFailure(-1,
                                    "Report submission failed");
                    }
                } else
                    checkError(jsonObject, mListener, "Report submission failed");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());
                if (mListener != null)
                    mListener.onReportsFailure(101,
                            "Something went wrong, please try again.");
            }
        });

    }

    /**
     * Lists the user's open reports from a top-level data array. Each entry becomes a Reports in
     * OPEN_MODE with its fields, coordinates, image strings and a timestamp parsed from
     * submissionDate.
     */
    public void getOpenReport(final ReportsFetchListener mListener) {
        if (!(MyNetworkUtility.isConnected(mContext))) {
            if (mListener != null)
                mListener.onReportsFailure(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }

        JsonObject jsonObject = new JsonObject();

        try {
            jsonObject.add("params", getUserNameAndPasswordAsJsonObject("fetchOpenReports"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken()).create(RetrofitManger.class)
                .callPostApi(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject jsonObject = getJsonObject(response);

                if (jsonObject == null) {
                    if (mListener != null)
                        mListener.onReportsFailure(101, "No open reports available");
                    return;
                }

                if (hasTokeExpired(jsonObject)) {
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(mListener, new Runnable() {
                        @Override
                        public void run() {
                            getOpenReport(mListener);
                        }
                    });
                    return;
                }


                // An empty or missing data array goes to checkError instead of succeeding with an
                // empty list, which differs from fetchPlots.
                JsonArray openReports = jsonObject.getAsJsonArray("data");
                ArrayList<Reports> list = new ArrayList<>();
                if (openReports != null && openReports.size() > 0) {

                    for (int i = 0; i < openReports.size(); i++) {
                        if (openReports.get(i) == null)
                            break;

                        JsonObject info = openReports.get(i).getAsJsonObject();
                        // Each entry is parsed inside its own try. If an entry has a required key
                        // missing or unreadable, the get or getAs call throws and only that entry
                        // is dropped; the rest are kept.
                        if (info != null)
                            try {
                                Reports reports = new Reports();
                                reports.setReportType(info.get("type").getAsString());
                                reports.setTitle(info.get("Title").getAsString());
                                reports.setReportNote(info.get("textreport").getAsString());
                                reports.setReportStatus(info.get("status").getAsString());
                                reports.setReportMode(Reports.OPEN_MODE);
                                reports.setDate(info.get("submissionDate").getAsString());
                                // The date string is kept as is, and a millisecond value is
                                // derived from it through CalanderUtility.
                                reports.setTimeStampFromServer(CalanderUtility.getTimeMilliseconds(reports.getDate()));

                                reports.setPlotName(info.get("safetyofficerplot").getAsString());
                                reports.setPlotId(info.get("plot").getAsString());
                                reports.setLongitude(info.get("locationlongitude").getAsDouble());
                                reports.setLatitude(info.get("locationlatitude").getAsDouble());

                                // The images key is optional. Only elements that have an image key
                                // add a string to the list.
                                if (info.has("images")) {
                                    JsonArray array = info.get("images").getAsJsonArray();
                                    ArrayList<String> imgList = new ArrayList<>();
                                    if (array != null)
                                        for (int j = 0; j < array.size(); j++) {
                                            if (array.get(j) == null)
                                                break;
                                            JsonObject image = array.get(j).getAsJsonObject();
                                            if (image != null && image.has("image"))
                                                imgList.add(image.get("image").getAsString());
                                        }
                                    reports.setAttachedImages(imgList);
                                }
                                // These reads come after the image list, so a missing Id, building
                                // or category still drops the whole entry, even when its images
                                // have been read.
                                reports.setReportId(info.get("Id").getAsString());
                                reports.setBuilding(info.get("building").getAsString());
                                reports.setPlotReport(info.get("category").getAsString());
                                list.add(reports);
                            } catch (Exception ignore) {
                            }
                    }
                    if (mListener != null)
                        mListener.onSuccessReports(list);
                } else
                    checkError(jsonObject, mListener, "No open reports available");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());
                if (mListener != null)
                    mListener.onReportsFailure(101,
                            "Something went wrong, please try again.");
            }
        });
    }

    /**
     * Fetches report types and categories and delivers them as two separate onSuccessReports
     * calls, types first. Each list holds Reports with only the type or only the category set, so
     * the listener must tell the lists apart by call order.
     */
    public void fetchTypes(final ReportsFetchListener mListener) {

        if (!(MyNetworkUtility.isConnected(mContext))) {
            if (mListener != null)
                mListener.onReportsFailure(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }
        JsonObject gsonObject = new JsonObject();

        try {
            gsonObject.add("params", getUserNameAndPasswordAsJsonObject("fetchFieldValues"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RetrofitClient.getClient(new LoginController(mContext).getSalceforceToken())
                .create(RetrofitManger.class).callPostApi(gsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject jsonObject = getJsonObject(response);

                if (jsonObject == null) {
                    if (mListener != null)
                        mListener.onReportsFailure(-1, "Report type not available.");
                    return;
                }

                if (hasTokeExpired(jsonObject)) {
                    mPref.setStringPrefValue("token", null);
                    fetchSalceForceToken(mListener, new Runnable() {
                        @Override
                        public void run() {
                            fetchTypes(mListener);
                        }
                    });
                    return;
                }

                JsonObject data = null;

                // data is read only when the key exists. A reply without it goes to checkError.
                if (jsonObject.has("data"))
                    data = jsonObject.get("data").getAsJsonObject();


                if (data != null) {

                    JsonArray types = data.getAsJsonArray("Types");
                    JsonArray plotCatagories = data.getAsJsonArray("Categories");

                    ArrayList<Reports> typeList = new ArrayList<>();
                    ArrayList<Reports> plotList = new ArrayList<>();

                    Reports reports;
                    // Categories are delivered only when Types has items. With no types, the
                    // listener gets -1 even if categories exist.
                    if (types != null && types.size() > 0) {


                        for (int i = 0; i < types.size(); i++) {
                            if (types.get(i) == null)
                                break;

                            reports = new Reports();
                            reports.setReportType(types.get(i).getAsString());
                            typeList.add(reports);
                        }

                        // A null Categories array is checked in the loop condition and yields an
                        // empty second list.
                        for (int i = 0; plotCatagories != null && i < plotCatagories.size(); i++) {
                            if (plotCatagories.get(i) == null)
                                break;

                            reports = new Reports();
                            reports.setPlotReport(plotCatagories.get(i).getAsString());
                            plotList.add(reports);
                        }


                        // Example: Types ["A","B"] and Categories ["X"] give a first call with two
                        // items whose report type is set, then a second call with one item whose
                        // plot report is set.
                        if (mListener != null) {
                            mListener.onSuccessReports(typeList);
                            mListener.onSuccessReports(plotList);
                        }
                    } else {
                        if (mListener != null)
                            mListener.onReportsFailure(-1,
                                    "Report type not available.");
                    }
                } else
                    checkError(jsonObject, mListener, "Report type not available.");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.e(TAG, t.toString());
                if (mListener != null)
                    mListener.onReportsFailure(101,
                            "Something went wrong, please try again.");
            }
        });
    }

    /**
     * Reads every row of the local plot table synchronously. It maps _id to plot id and title to
     * plot name, and returns an empty list when the query gives null or no rows.
     */
    public ArrayList<Reports> fetchPlotsFromLocalDB() {
        ArrayList<Reports> plotsList = new ArrayList<>();
        final Cursor cursor = mContext.getContentResolver().query(TablePlot.CONTENT_URI,
                null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            String id, plotName;
            // moveToFirst is needed because the do-while reads the current row before it advances.
            cursor.moveToFirst();
            Reports reports;
            do {
                id = cursor.getString(cursor.getColumnIndex("_id"));
                plotName = cursor.getString(cursor.getColumnIndex("title"));

                reports = new Reports();

                reports.setPlotId(id);
                reports.setPlotName(plotName);

                plotsList.add(reports);
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it has rows.
        if (cursor != null)
            cursor.close();
        return plotsList;
    }

    /**
     * Fetches a new token and, once it arrives, reruns the call that found the old one expired. A
     * failure passes the login controller's code and message straight through.
     */
    private void fetchSalceForceToken(final ReportsFetchListener mListener, final Runnable retry) {
        // If the device is offline at refresh time, the chain ends with 102 and the original
        // request is not rerun.
        if (!(MyNetworkUtility.isConnected(mContext))) {
            if (mListener != null)
                mListener.onReportsFailure(102, mContext.getString(R.string.error_noConnectivity));
            return;
        }
        LoginController loginController = new LoginController(mContext);

        loginController.getSaleceforceToken(new LoginController.SaleceforceTokenListener() {
            @Override
            public void onTokenFetched(String token) {
                // The fetched token is not passed on. The rerun reads the token again through its
                // own LoginController.
                retry.run();
            }

            @Override
            public void onTokenFetchFailed(int errorCode, String errorMessage) {
                if (mListener != null)
                    mListener.onReportsFailure(errorCode, errorMessage);
            }
        });

    }
}
