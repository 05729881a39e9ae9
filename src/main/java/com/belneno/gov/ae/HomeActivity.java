/*
 * Builds the dashboard inside the drawer frame of the base class and starts its background
 * refreshes from onCreate. Dashboard tiles and drawer entries share ids, so a tile click runs the
 * same openScreen mapping as the drawer. Results come back through the ReportPresenter.View
 * callbacks, and only the two failure callbacks act: they route through checkConnectivityError, so
 * code 102 becomes an alert and any other code a toast.
 */
package com.belneno.gov.ae;

import android.os.Bundle;
import android.view.View;

import com.belneno.gov.ae.alarm.AlarmUtility;
import com.belneno.gov.ae.db.ReportsDbOperations;
import com.belneno.gov.ae.interactor.ReportPresenter;
import com.belneno.gov.ae.interactor.ReportsInteractor;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.views.DisplayInfo;

/**
 * The dashboard after sign-in. Starting it refreshes the plots, report types and categories, drops
 * old drafts, sets the daily reminder and refreshes the notifications.
 */
public class HomeActivity extends HomeNavigationDrawerActivity implements ReportPresenter.View {

    /**
     * Each id must exist in content_dashboard, because a null from findViewById would throw when
     * the listener is set. An id with no case in openScreen opens nothing.
     */
    private static final int[] ENTRIES = {R.id.nav_report, R.id.nav_knowledge, R.id.nav_events,
            R.id.nav_profile, R.id.nav_performance, R.id.nav_notifications};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, which wraps this layout in the drawer and
        // sets mToolbar, so setUpToolBar must come after it.
        setContentView(R.layout.content_dashboard);
        setUpToolBar(getString(R.string.app_name));
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }

        ReportsInteractor interactor = new ReportsInteractor(this, this);
        interactor.getPlots();
        interactor.getTypesAndCategory();
        new ReportsDbOperations(this).deleteOldSavedReports();
        new AlarmUtility(this).schedule();
        fetchNotifications();
    }

    @Override
    public void onClick(View v) {
        // super hides the keyboard and handles the badge id; openScreen then ignores any id it
        // does not map, such as the badge's.
        super.onClick(v);
        openScreen(v.getId());
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (!checkConnectivityError(errorCode, errorMsg))
            DisplayInfo.showToast(this, errorMsg);
    }

    @Override
    public void onNetWorkFailure(String msg) {
        // A network failure carries no code, so it is treated as no connectivity (102) and always
        // shown as an alert.
        checkConnectivityError(102, msg);
    }

    /**
     * The dashboard shows no report data and no progress, so the remaining callbacks are left
     * empty.
     */
    @Override
    public void onSuccessGetOpenReports() {
    }

    @Override
    public void onReportSaved(Reports reportsModel) {
    }

    @Override
    public void onSuccessGetPlots() {
    }

    @Override
    public void onSuccessGetType(String ageGroup) {
    }

    @Override
    public void onSuccessSubmitOpenReport(String message) {
    }

    @Override
    public void onSuccessSubmitClosedReport(String message) {
    }

    @Override
    public void showProgress(String msg, boolean cancelable) {
    }

    @Override
    public void dismissProgress() {
    }
}
