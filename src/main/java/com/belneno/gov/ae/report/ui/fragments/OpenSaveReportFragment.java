/*
 * Lists the locally stored reports of one mode, open or saved, and opens a chosen report in
 * OpenSaveReportsActivity. The mode comes from the arguments; without one the host activity is
 * finished. Each time the page becomes visible the list is reloaded from the local database. In
 * open mode a server fetch is also started, and its success reloads the list again. Returning from
 * a report can switch the tab page through the static change-position listener.
 */
package com.belneno.gov.ae.report.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;
import com.belneno.gov.ae.interactor.ReportPresenter;
import com.belneno.gov.ae.interactor.ReportsInteractor;
import com.belneno.gov.ae.report.createReport.ChangePositionListener;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.activity.OpenSaveReportsActivity;
import com.belneno.gov.ae.report.ui.activity.ReportHomeActivity;
import com.belneno.gov.ae.report.ui.adapters.OpenSaveReportsAdapter;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.views.DisplayInfo;

import java.util.ArrayList;

public class OpenSaveReportFragment extends Fragment implements ReportPresenter.View,OnItemClickListener {


    OpenSaveReportsAdapter mAdapter;
    /**
     * Replaced by each local database load; the adapter receives that same list.
     */
    ArrayList<Reports> openReports = new ArrayList<>();
    ReportsInteractor interactor;
    RecyclerView rv_openReports;
    /**
     * -1 means no mode was given. onActivityResult can overwrite it with the mode the report
     * screen returned, and later local loads then query that mode.
     */
    int reportMode = -1;
    final String TAG = getClass().getSimpleName();
    /**
     * Read once when the fragment is constructed, so later changes to the static field are not
     * seen.
     */
    ChangePositionListener listener = ReportHomeActivity.sChangePositionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_open_reports,container,false);
        if(getArguments() != null){
            reportMode = getArguments().getInt("reportMode",-1);
        }
        // Without a mode the activity is finished, but the view is still built and returned.
        if(reportMode == -1){
            getActivity().finish();

        }
        TextView info = view.findViewById(R.id.tv_info);
        if(reportMode == Reports.OPEN_MODE){
            info.setText(getString(R.string.info_submittedReports));
        }else{
            info.setText(getString(R.string.info_savedReports));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialization(view);
        // Loading happens here only for the page that is visible now. setUserVisibleHint covers
        // pages that become visible later.
        if(getUserVisibleHint()){
            setOpenOrSaveReports(true);
            getOpenReportsFromServer();

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setOpenOrSaveReports(true);
            getOpenReportsFromServer();
        }
    }

    private void initialization(View view) {

        interactor = new ReportsInteractor(getActivity(),this);
        mAdapter = new OpenSaveReportsAdapter();
        mAdapter.setReportMode(reportMode);

        rv_openReports = view.findViewById(R.id.rv_openReport);
        rv_openReports.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_openReports.setAdapter(mAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume the list is reloaded without the loader, and the click listener is attached
        // again.
        setOpenOrSaveReports(false);
        mAdapter.setOnItemClickListener(this);

    }

    private void getOpenReportsFromServer(){
        // Only open reports are fetched from the server; saved-mode pages rely on the local
        // database alone.
        if(reportMode == Reports.OPEN_MODE){
            interactor.getOpenReports();
        }

    }
    private void setOpenOrSaveReports(boolean isFetching) {
        if(getActivity() == null){
            return;
        }
        // This can run before initialization has created the interactor, so it is created on
        // demand.
        if(interactor == null && getActivity() != null){
            interactor = new ReportsInteractor(getActivity(),this);
        }
        openReports = interactor.getReportsFromLocalDb(reportMode);
        // In mode 2 during a fetch, an empty result keeps the earlier items and the loader stays
        // up until success or failure dismisses it. Otherwise an empty result clears the list.
        if(openReports != null && openReports.size()>0){
            mAdapter.setItems(openReports);
        }else if(reportMode == Reports.OPEN_MODE && isFetching){
            DisplayInfo.showLoader(getActivity(), getActivity().getString(R.string.msg_fetchingReports));
        }else if(openReports != null){
            mAdapter.setItems(openReports);
        }

    }

    @Override
    public void onSuccessGetOpenReports() {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayInfo.dismissLoader(getActivity());
                    setOpenOrSaveReports(false);
                }
            });

        }
    }

    @Override
    public void onReportSaved(Reports report) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null){
                        listener.changePage(2);
                    }

                }
            });
        }
    }

    @Override
    public void onSuccessSubmitOpenReport(String message) {

    }

    @Override
    public void onSuccessSubmitClosedReport(String message) {

    }

    @Override
    public void onFailure(final int errorCode, final String message) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayInfo.dismissLoader(getActivity());
                    if(errorCode == 404){
                        DisplayInfo.showAlert(getActivity(),message);
                    }else {
                        DisplayInfo.showToast(getActivity(),message);
                    }
                }
            });
        }
    }

    @Override
    public void showProgress(String msg, boolean isCancel) {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void onNetWorkFailure(String errMsg) {
        if(getActivity()!=null){
            DisplayInfo.showAlert(getActivity(),errMsg);
            DisplayInfo.dismissLoader(getActivity());
        }

    }

    @Override
    public void onSuccessGetPlots() {

    }

    @Override
    public void onSuccessGetType(String type) {

    }


    @Override
    public void onItemClick(Object item, View view, int pos) {
        Logger.d(TAG,"onItemClick()..."+System.currentTimeMillis());
        final Reports report = (Reports)item;


        new Thread(new Runnable() {
            @Override
            public void run() {
                if(report!=null){
                    Intent intent = new Intent(getActivity(), OpenSaveReportsActivity.class);
                    intent.putExtra("openOrSaveReportId", report.getReportId());
                    intent.putExtra("reportMode", report.getReportMode());
                    Logger.i(TAG,"onItemClick()..."+System.currentTimeMillis());
                    startActivityForResult(intent, 2);
                    Logger.v(TAG, "onItemClick of list item ==>"+report.getReportMode());
                }
            }
        }).start();


    }

    @Override
    public void onItemLongClick(Object item, View view, int pos) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 2 with a result intent is handled. A missing "mode" extra becomes -1
        // and changes no page. Open and saved modes both ask the listener for page -10.
        if(requestCode==2 && data!=null){
            reportMode  = data.getIntExtra("mode",-1);

            if(reportMode == Reports.OPEN_MODE){
                listener.changePage(-10);

            }else if(reportMode == Reports.SAVE_MODE){
                listener.changePage(-10);
            }

        }

    }
}
