package com.belneno.gov.ae;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belneno.gov.ae.alarm.AlarmUtility;
import com.belneno.gov.ae.db.ReportsDbOperations;
import com.belneno.gov.ae.events.EventsAndAnnounceActivity;
import com.belneno.gov.ae.interactor.ReportPresenter;
import com.belneno.gov.ae.interactor.ReportsInteractor;
import com.belneno.gov.ae.knowledge.KnowledgeActivity;
import com.belneno.gov.ae.performance.MonthlyPerformanceActivity;
import com.belneno.gov.ae.profile.ProfileActivity;
import com.belneno.gov.ae.reminder.ReminderListActivity;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.activity.ReportHomeActivity;
import com.belneno.gov.ae.views.DisplayInfo;

/**
 * The dashboard after sign-in. Starting it refreshes the plots, report types and categories, drops
 * old drafts, sets the daily reminder and refreshes the notifications.
 */
public class HomeActivity extends HomeNavigationDrawerActivity implements ReportPresenter.View {

    private static final int[] ENTRIES = {R.id.btn_reportIncident, R.id.btn_knowledge, R.id.btn_eventsAndAnnouncements,
            R.id.btn_profile, R.id.btn_monthlyPerformance, R.id.btn_notifications};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        super.onClick(v);
        Class<?> screen = null;
        switch (v.getId()) {
            case R.id.btn_reportIncident:
                screen = ReportHomeActivity.class;
                break;
            case R.id.btn_knowledge:
                screen = KnowledgeActivity.class;
                break;
            case R.id.btn_eventsAndAnnouncements:
                screen = EventsAndAnnounceActivity.class;
                break;
            case R.id.btn_profile:
                screen = ProfileActivity.class;
                break;
            case R.id.btn_monthlyPerformance:
                screen = MonthlyPerformanceActivity.class;
                break;
            case R.id.btn_notifications:
                screen = ReminderListActivity.class;
                break;
        }
        if (screen != null)
            startActivity(new Intent(this, screen));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (!checkConnectivityError(errorCode, errorMsg))
            DisplayInfo.showToast(this, errorMsg);
    }

    @Override
    public void onNetWorkFailure(String msg) {
        checkConnectivityError(102, msg);
    }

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
