/*
 * Coordinates report data between the backend, through CreateNewReportsCloudManager, and the local
 * database, through ReportsDbOperations, and reports results to a ReportPresenter.View. Every
 * network action first runs checkInternet, which tells the view about missing connectivity and
 * stops the action. Fetched plots, types and open reports are written to the database. Submitting
 * reports updates or removes the local rows to match what the server returns. Reports saved
 * offline are stored on a background thread under a random negative id.
 */
package com.belneno.gov.ae.interactor;

import android.content.Context;
import android.text.TextUtils;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.ReportsDbOperations;
import com.belneno.gov.ae.report.cloudManager.CreateNewReportsCloudManager;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.utility.MyNetworkUtility;

import java.util.ArrayList;
import java.util.Random;

public class ReportsInteractor implements ReportPresenter.Presenter {

    Context mContext;
    ReportPresenter.View mListener;
    CreateNewReportsCloudManager mCloudManager;
    ReportsDbOperations mDbOperation;

    /**
     * The listener given here is the one every network callback and checkInternet report to.
     */
    public ReportsInteractor(Context mContext, ReportPresenter.View listener) {
        this.mContext = mContext;
        mListener = listener;
        mCloudManager = new CreateNewReportsCloudManager(mContext);
        mDbOperation = new ReportsDbOperations(mContext);
    }

    @Override
    public void getPlots() {
        if (checkInternet()) {
            CreateNewReportsCloudManager.ReportsFetchListener listener = new CreateNewReportsCloudManager.ReportsFetchListener() {
                @Override
                public void onSuccessReports(ArrayList<Reports> reportsModels) {
                    // The plot table is cleared before insertion, so an empty or null result
                    // leaves it empty. Success is not reported to the view.
                    ReportsDbOperations dbOperation = new ReportsDbOperations(mContext);
                    dbOperation.deleteAllPlots();
                    if (reportsModels != null && reportsModels.size() > 0)
                        dbOperation.addPlots(reportsModels);
                }

                @Override
                public void onReportsFailure(int errorCode, String errorMsg) {
                    mListener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onReportSubmitted(Reports report, String errorMsg) {

                }
            };
            mCloudManager.fetchPlots(listener);
        }
    }

    @Override
    public void getTypesAndCategory() {
        if (checkInternet()) {
            CreateNewReportsCloudManager.ReportsFetchListener listener = new CreateNewReportsCloudManager.ReportsFetchListener() {
                @Override
                public void onSuccessReports(ArrayList<Reports> reportsModels) {
                    if (reportsModels != null && reportsModels.size() > 0) {
                        ReportsDbOperations dbOperation = new ReportsDbOperations(mContext);

                        // Only the first element decides which tables are written: a non-empty
                        // report type writes the type data, and a non-empty plot report writes the
                        // plot reports. Both can be written from the same list.
                        if (reportsModels.get(0) != null && reportsModels.get(0).getReportType() != null
                                && !TextUtils.isEmpty(reportsModels.get(0).getReportType()))
                            dbOperation.addType(reportsModels);

                        if (reportsModels.get(0) != null && reportsModels.get(0).getPlotReport() != null
                                && !TextUtils.isEmpty(reportsModels.get(0).getPlotReport()))
                            dbOperation.addPlotReport(reportsModels);
                    }
                }

                @Override
                public void onReportsFailure(int errorCode, String errorMsg) {
                    mListener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onReportSubmitted(Reports reportsModel, String errorMsg) {

                }
            };
            mCloudManager.fetchTypes(listener);
        }
    }

    @Override
    public void submitOpenReport(final Reports reportsModel) {
        // The local id is read before the request, so the callback deletes the row that existed at
        // submit time.
        final String localReportId = reportsModel.getReportId();
        if (checkInternet()) {
            CreateNewReportsCloudManager.ReportsFetchListener createNewReportsListener = new CreateNewReportsCloudManager.ReportsFetchListener() {
                @Override
                public void onReportSubmitted(Reports report, String message) {

                    if (report != null) {
                        // A report that is not "Closed" is stored again in OPEN_MODE, with its
                        // images copied to the folder and a local timestamp.
                        if (!report.getReportStatus().equals("Closed")) {
                            // A locally saved report is replaced by the one returned from the server
                            if (reportsModel.getReportMode() == Reports.SAVE_MODE)
                                mDbOperation.delete(localReportId);
                            report.setReportMode(Reports.OPEN_MODE);
                            // The returned copy is what gets stored, not the server's report
                            // object itself.
                            Reports mReport = report.copyImagesToFolder(report);
                            mReport.setTimeStampFromServer(System.currentTimeMillis());
                            mDbOperation.updateReport(mReport);
                            mListener.dismissProgress();
                            if (TextUtils.isEmpty(message))
                                mListener.onSuccessSubmitOpenReport(mContext.getString(R.string.reportSubmitted));
                            else
                                mListener.onSuccessSubmitOpenReport(message);
                        } else {
                            // For a closed report, both the captured id and the model's current id
                            // are removed. An empty server message shows the "report closed" text
                            // through onSuccessSubmitOpenReport, and a non-empty message goes to
                            // onSuccessSubmitClosedReport.
                            mDbOperation.delete(localReportId);
                            mDbOperation.delete(reportsModel.getReportId());
                            if (TextUtils.isEmpty(message))
                                mListener.onSuccessSubmitOpenReport(mContext.getString(R.string.reportClosed));
                            else
                                mListener.onSuccessSubmitClosedReport(message);
                        }
                    } else {
                        mListener.dismissProgress();
                    }
                }

                @Override
                public void onReportsFailure(int errorCode, String errorMsg) {
                    mListener.dismissProgress();
                    mListener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccessReports(ArrayList<Reports> reportsModels) {

                }
            };
            new CreateNewReportsCloudManager(mContext).submitOpenReport(createNewReportsListener, reportsModel);
        }
    }

    @Override
    public void submitClosedReports(final Reports reportsModel) {
        if (checkInternet()) {
            CreateNewReportsCloudManager.ReportsFetchListener createNewReportsListener = new CreateNewReportsCloudManager.ReportsFetchListener() {
                @Override
                public void onReportSubmitted(Reports report, String errorMsg) {
                    if (report != null) {
                        // The server's report is stored in CLOSE_MODE, replacing whatever
                        // updateReport keeps for that report.
                        report.setReportMode(Reports.CLOSE_MODE);
                        mDbOperation.updateReport(report);
                        mListener.dismissProgress();
                        if (TextUtils.isEmpty(errorMsg))
                            mListener.onSuccessSubmitClosedReport(mContext.getString(R.string.reportClosed));
                        else
                            mListener.onSuccessSubmitClosedReport(errorMsg);
                    } else {
                        mListener.dismissProgress();
                    }
                }

                @Override
                public void onReportsFailure(int errorCode, String errorMsg) {
                    mListener.dismissProgress();
                    mListener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccessReports(ArrayList<Reports> reportsModels) {

                }
            };
            new CreateNewReportsCloudManager(mContext).submitClosedReport(createNewReportsListener, reportsModel);
            // The progress dialog is shown after the request is queued. Each callback above
            // dismisses it.
            mListener.showProgress(
                    mContext.getString(R.string.msg_pleaseWait), true);
        }
    }

    @Override
    public void getOpenReports() {
        if (checkInternet()) {
            CreateNewReportsCloudManager.ReportsFetchListener mFetchListener = new CreateNewReportsCloudManager.ReportsFetchListener() {

                @Override
                public void onSuccessReports(ArrayList<Reports> reportsModels) {
                    // Each fetched report is merged into the local db one at a time. An empty or
                    // null list is reported as failure -1 with an empty message.
                    if (reportsModels != null && reportsModels.size() > 0) {
                        for (Reports mReport : reportsModels) {
                            mDbOperation.updateLocalDbForFetchOpenReports(mReport);
                        }
                        mListener.onSuccessGetOpenReports();
                    } else {
                        mListener.onFailure(-1, "");
                    }
                }

                @Override
                public void onReportsFailure(int errorCode, String errorMsg) {
                    mListener.dismissProgress();
                    mListener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onReportSubmitted(Reports reportsModel, String errorMsg) {
                }
            };
            new CreateNewReportsCloudManager(mContext).getOpenReport(mFetchListener);
        }
    }

    /**
     * The db write runs on a new thread, and onReportSaved fires on it once the row is stored. The
     * listener parameter here hides the mListener field.
     */
    public void saveReport(final Reports newReports, final ReportPresenter.View mListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The id is set on the caller's object, so the object passed to onReportSaved
                // carries the new negative id.
                newReports.setReportId(String.valueOf(getRandomReportId()));
                Reports mReportsCopy = newReports.copyImagesToFolder(newReports);
                mReportsCopy.setReportMode(Reports.SAVE_MODE);
                mReportsCopy.setTimeStampFromServer(System.currentTimeMillis());
                mDbOperation.updateReport(mReportsCopy);
                if (mListener != null)
                    mListener.onReportSaved(newReports);
            }
        });
        thread.start();
    }

    // Locally saved reports get a negative id that is not yet used in the db
    private int getRandomReportId() {
        // A number from 1 to 1000 is drawn and checked in the db as a positive value. If 37 is
        // free, -37 is returned, and if it is taken the method recurses and draws again.
        Random rand = new Random();
        int randomNum = rand.nextInt(1000) + 1;
        int count = mDbOperation.isReportIdExist(randomNum);
        return count > 0 ? getRandomReportId() : -randomNum;
    }

    /**
     * When offline, the view gets the no-connectivity text and any progress is dismissed before
     * the action is dropped.
     */
    private boolean checkInternet() {
        boolean isAvailble = true;
        if (!MyNetworkUtility.isConnected(mContext)) {
            isAvailble = false;
            if (mListener != null) {
                mListener.onNetWorkFailure(mContext.getString(R.string.error_noConnectivity));
                mListener.dismissProgress();
            }
        }
        return isAvailble;
    }

    /**
     * The int is passed straight to the db query to choose which reports to return.
     */
    public ArrayList<Reports> getReportsFromLocalDb(int openReports) {
        return mDbOperation.getReports(openReports);

    }

}
