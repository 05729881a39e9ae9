/*
 * Shows one stored report so the user can view it, close it or keep editing it, and runs its
 * submit, local-save and cancel paths. After the view is created it takes the report id and mode
 * from the hosting OpenSaveReportsActivity, fills the text fields, spinners and images from the
 * local database, and wires the submit, save and cancel buttons. Submit checks the form and a GPS
 * fix, then on a worker thread checks connectivity and passes the report to ReportsInteractor,
 * which answers through the ReportPresenter.View callbacks below. The activity finishes only
 * through backtoTabLayout, which returns result code 2 with a "mode" extra.
 */
package com.belneno.gov.ae.report.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.db.ReportsDbOperations;
import com.belneno.gov.ae.interactor.ReportPresenter;
import com.belneno.gov.ae.interactor.ReportsInteractor;
import com.belneno.gov.ae.report.location.GPSTracker;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.activity.OpenSaveReportsActivity;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.belneno.gov.ae.utility.Utils;
import com.belneno.gov.ae.views.DisplayInfo;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class OpenCloseFragment extends ReportBaseFragment implements View.OnClickListener, ReportPresenter.View {

    /**
     * Host activity, cast in registerClickListener. Its reportMode and openOrSaveReportId decide
     * how the report is loaded and submitted, apart from the reportMode field below.
     */
    OpenSaveReportsActivity mActivity;
    /**
     * Mode read from the fragment arguments. Only onClick reads it, to pick the validation mode
     * and the cancel behaviour. Loading and submitting go by mActivity.reportMode instead.
     */
    int reportMode=0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerClickListener(view);
        setOpenReports(mActivity.openOrSaveReportId);
    }

    /**
     * Requires a fragment arguments bundle, since getArguments() is dereferenced directly.
     */
    private void registerClickListener(View view) {
        reportMode = getArguments().getInt("reportMode", 0);
        btn_submit = view.findViewById(R.id.btn_submit);
        // The tag keeps the button's first text. Later setText calls, such as "Close" below or the
        // one in alertCloseReport, leave the tag unchanged, so each close check in this class
        // compares against that first text.
        if(btn_submit.getTag()==null)btn_submit.setTag(btn_submit.getText().toString());
        btn_submit.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // The fragment must be hosted by OpenSaveReportsActivity, or this cast throws
        // ClassCastException.
        mActivity = (OpenSaveReportsActivity) getActivity();
        if(mActivity.reportMode==Reports.OPEN_MODE)btn_submit.setText("Close");
        setClickListener();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int mode=0;
        switch (v.getId()){
            case R.id.btn_submit:
                getReportSubmitData();
                // mode stays 0 unless the tag matches the close string. It then becomes
                // CLOSE_MODE, or OPEN_MODE when the arguments said open mode. It only feeds
                // validateUiData; the server path below chooses by mActivity.reportMode.
                if(btn_submit.getTag().equals(getActivity().getString(R.string.close))){
                    mode = reportMode!=Reports.OPEN_MODE?Reports.CLOSE_MODE:reportMode;
                }
                // validation() runs first because it writes the coordinates and status into
                // mSubmitReport. It returns false, with a location settings prompt, when no
                // location can be obtained.
                if(validation()){
                    if(validateUiData(mode)){
                        // The connectivity check and the submission run off the main thread, so
                        // anything they reach must post its UI work through runOnUiThread, as
                        // showProgress and onNetWorkFailure do.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(MyNetworkUtility.isConnected(getActivity())){
                                    showAlertforCloseReports();
                                }else{
                                    onNetWorkFailure(getString(R.string.error_noConnectivity));
                                }
                            }
                        }).start();

                    }
                }
                break;

            case R.id.btn_save:
                getReportSubmitData();
                // A title is the minimum for a local save. Without one the field shows an error
                // and nothing is stored.
                if(TextUtils.isEmpty(mSubmitReport.getTitle())){
                    et_title.setError(getString(R.string.error_titleSaving));
                    et_title.requestFocus();
                }else{
                    // The result of validation() is ignored here. It is called only to stamp
                    // location and status, so a missing GPS fix still shows the settings prompt
                    // but does not stop the save.
                    validation();
                    if(validationForSaveReport()){

                        // The save overwrites the local row for this report id, marks it as saved,
                        // and then leaves the screen.
                        mSubmitReport.setReportId(mActivity.openOrSaveReportId);
                        mSubmitReport.setReportMode(Reports.SAVE_MODE);
                        new ReportsDbOperations(getActivity()).updateReport(mSubmitReport);
                        backtoTabLayout(Reports.SAVE_MODE);
                    }
                }
                break;



            case R.id.btn_cancel:
                // Cancel resets the closure UI and stays on screen only when the argument mode is
                // not open and the tag matches the close string. Every other case returns to the
                // list with the activity's mode.
                if(btn_submit.getTag().equals(getActivity().getString(R.string.close))){
                    mode = Reports.CLOSE_MODE;
                }
                if(reportMode!=Reports.OPEN_MODE){
                    if(mode==Reports.CLOSE_MODE){
                        resetClosureUI();
                    }else{
                        backtoTabLayout(mActivity.reportMode);
                    }
                }else{
                    backtoTabLayout(mActivity.reportMode);
                }

                break;
        }
    }

    /**
     * Reached from the onClick worker thread through showAlertforCloseReports. In open mode the
     * report goes out as a closed report. In save mode it is either sent as closed, with status
     * "Closed" and the typed closure description, or the user is first asked whether to close it.
     * Any other activity mode sends nothing.
     */
    private void submitReportToServer(int mode) {
        ReportsInteractor interactor = new ReportsInteractor(getActivity(),this);
        if(mode==Reports.OPEN_MODE) {
            showProgress(getActivity().getString(R.string.msg_pleaseWait), false);

            interactor.submitClosedReports(mSubmitReport);
        } else if(mActivity.reportMode==Reports.SAVE_MODE) {
            mSubmitReport.setReportId(mActivity.openOrSaveReportId);
            mSubmitReport.setReportMode(Reports.SAVE_MODE);

            if (btn_submit.getTag().equals(getActivity().getString(R.string.close))) {
                showProgress(getActivity().getString(R.string.msg_pleaseWait),false);
                mSubmitReport.setReportStatus("Closed");
                String desc = et_description.getText().toString().trim();
                mSubmitReport.setDescription(desc);
                processSubmitOpenReports();

            } else {
                // The dialog must be built on the main thread, hence the post. Any loader still
                // showing is dismissed before the question appears.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        DisplayInfo.dismissLoader(getActivity());
                        alertCloseReport();

                    }
                });

            }
        }
    }

    /**
     * The list fragment started this activity with request code 2. It reads the "mode" extra from
     * the returned intent to decide whether to switch page.
     */
    private void backtoTabLayout( int mode) {

        Intent intent = new Intent();
        intent.putExtra("mode",mode);
        getActivity().setResult(2,intent);
        getActivity().finish();
    }

    @Override
    public void setUiForCloseReport() {
        super.setUiForCloseReport();
    }

    /**
     * Returns true only when a location is available and mSubmitReport exists; a null report gives
     * false with no prompt. In open mode the report is stamped "Closed", with the activity's id
     * and mode and the current time as its date. Otherwise its status becomes "Submitted".
     */
    private boolean validation() {
        boolean flag = false;
        gpsTracker = new GPSTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            if (mSubmitReport != null) {

                double lat = gpsTracker.getLatitude();
                double lon = gpsTracker.getLongitude();
                mSubmitReport.setLatitude(lat);
                mSubmitReport.setLongitude(lon);


                if (mActivity.reportMode == Reports.OPEN_MODE) {
                    mSubmitReport.setReportStatus("Closed");
                    mSubmitReport.setReportId(mActivity.openOrSaveReportId);
                    mSubmitReport.setReportMode(mActivity.reportMode);
                    mSubmitReport.setDate(Utils.convertTime(System.currentTimeMillis()));
                } else {

                    mSubmitReport.setReportStatus("Submitted");
                }

                flag = true;
            }
        } else {
            gpsTracker.showSettingsAlert();
            flag = false;
        }


        return flag;
    }

    @Override
    public void onReportSaved(final Reports report) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(listener!=null){
                        listener.changePage(2);
                        DisplayInfo.showToast(getActivity(),getString(R.string.msg_reportSaved));
                    }

                }
            });
        }
    }


    @Override
    public void onSuccessSubmitOpenReport(final String message) {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSuccessSubmitClosedReport(message);

                }
            });
        }
    }
    @Override
    public void onSuccessSubmitClosedReport(final String message) {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayInfo.showToast(getActivity(), message);
                    backtoTabLayout(Reports.OPEN_MODE);
                }
            });
        }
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
    public void showProgress(final String msg, final boolean isCancel) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayInfo.showLoader(getActivity(),msg,isCancel);
                }
            });
        }


    }

    @Override
    public void dismissProgress() {
        if(getActivity()!=null){
            DisplayInfo.dismissLoader(getActivity());
        }
    }

    @Override
    public void onNetWorkFailure(final String errMsg) {
        if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayInfo.dismissLoader(getActivity());
                        DisplayInfo.showAlert(getActivity(),errMsg);

                    }
                });
        }

    }


    /**
     * This screen does not use the plot, type or open-report fetches, so these callbacks do
     * nothing.
     */
    @Override
    public void onSuccessGetPlots() {

    }

    @Override
    public void onSuccessGetType(String type) {

    }

    @Override
    public void onSuccessGetOpenReports() {


    }

    /**
     * Fills the plot, category and type spinners from the local database and selects the entries
     * that match the given report, copying each matched value into mSubmitReport. Matching ignores
     * case and the loops run to the end, so with duplicate names the last match is selected. It
     * also clears title, building and note.
     */
    private void setSpinnerForPlot(Reports report) {

            if (mReportsDbOperations != null) {
                ArrayList<Reports> plots_list = mReportsDbOperations.fetchPlotsFromLocalDB();
                if (plots_list != null && plots_list.size() > 0 && sp_plot!=null) {
                    et_title.setEnabled(true);
                    et_building.setEnabled(true);
                    et_title.setText("");
                    et_building.setText("");
                    et_reportNote.setText("");

                    // Index 0 is the "Select Plot" header. Null or empty plot names are skipped,
                    // so spinner positions need not line up with plots_list.
                    mPlotName.add("Select Plot");
                    int plot_index = -1;
                    for(int i=0; i<plots_list.size(); i++){
                        if(plots_list.get(i).getPlotName() != null
                                && !TextUtils.isEmpty(plots_list.get(i).getPlotName())){

                                mPlotName.add( plots_list.get(i).getPlotName());
                        }
                    }

                    if (mPlotName != null && mPlotName.size()>0) {
                        if(!TextUtils.isEmpty(report.getPlotName())){
                            for(int j =0; j<mPlotName.size();j++){

                                if(report.getPlotName().equalsIgnoreCase(mPlotName.get(j))){
                                    setSpinner(sp_plot,mPlotName,j);
                                    mSubmitReport.setPlotName(report.getPlotName());
                                    ReportsDbOperations db = new ReportsDbOperations(getActivity());
                                    // The plot id is looked up by the matched name and is set only
                                    // when the lookup returns a non-empty value.
                                    String plotId = db.getPlotId(mPlotName.get(j));
                                    if(!TextUtils.isEmpty(plotId)){
                                        mSubmitReport.setPlotId(plotId);
                                    }


                                    plot_index =j;
                                }
                            }

                        }

                        // With no match the plot spinner gets index -1. Category and type below
                        // fall back to 0, their header entry.
                        if(plot_index<0){
                            setSpinner(sp_plot,mPlotName,plot_index);

                        }
                    }
                }

                ArrayList<Reports> type_list = mReportsDbOperations.fetchTypesFromLocalDB();
                if (type_list != null && type_list.size() > 0 && sp_plotReport!=null) {

                    // Categories and types come from the same rows, each with its own header and
                    // its own skipping of empty values. A row may therefore add to one list and
                    // not the other.
                    mReportType.add("Select Type");
                    mPlotReports.add("Select Category");
                    for(int i=0; i<type_list.size(); i++){

                        if(type_list.get(i).getPlotReport() != null && !TextUtils.isEmpty(type_list.get(i).getPlotReport())){
                            mPlotReports.add(type_list.get(i).getPlotReport());
                        }
                        if(type_list.get(i).getReportType() != null && !TextUtils.isEmpty(type_list.get(i).getReportType())){
                            mReportType.add(type_list.get(i).getReportType());
                        }

                    }

                    if (mPlotReports != null && mPlotReports.size()>0) {
                        int plotReport_position = -1;
                        if(!TextUtils.isEmpty(report.getPlotReport())){
                            for(int j =0; j<mPlotReports.size();j++){

                                if(report.getPlotReport().equalsIgnoreCase(mPlotReports.get(j))){
                                    setSpinner(sp_plotReport,mPlotReports,j);
                                    mSubmitReport.setPlotReport(report.getPlotReport());
                                    plotReport_position =j;
                                }
                            }
                        }

                        if(plotReport_position<0){
                            setSpinner(sp_plotReport,mPlotReports,0);

                        }
                    }

                    if (mReportType != null && mReportType.size()>0) {
                        int type_postion =-1;
                        if(!TextUtils.isEmpty(report.getReportType())){
                            for(int j =0; j<mReportType.size();j++){
                                if(report.getReportType().equalsIgnoreCase(mReportType.get(j))){
                                    setSpinner(sp_type,mReportType,j);
                                    mSubmitReport.setReportType(report.getReportType());
                                    type_postion = j;
                                }
                            }

                        }

                        if(type_postion<0){
                            setSpinner(sp_type,mReportType,0);
                        }


                    }
                }

                if(sp_type!=null){
                    setClickListener();
                }
            }


    }


    /**
     * The spinners are set first because setSpinnerForPlot blanks the text fields, and the stored
     * values are written after it. When the report is null or the title field is unbound, the text
     * fields, mode-specific UI and images are left untouched.
     */
    private void setOpenReports(final String openOrSaveReportId) {
            Reports report = mReportsDbOperations.getReport(openOrSaveReportId);
            setSpinnerForPlot(report);


            if(report!=null && et_title!=null){

                et_title.setText(report.getTitle());
                et_building.setText(report.getBuilding());
                // Line breaks stored as <br> are shown as newlines, so "a<br>b" appears on two
                // lines.
                String description = report.getReportNote().replace("<br>", "\n");
                et_reportNote.setText(description);
              setSpinnerForSaveReports(report);

                // Open reports get the close layout. Other reports stay editable, with save
                // visible and title and building enabled.
                if (mActivity.reportMode == Reports.OPEN_MODE) {
                    setUiForCloseReport();
                }else {
                    btn_save.setVisibility(View.VISIBLE);
                    et_title.setEnabled(true);
                    et_building.setEnabled(true);
                }

                // Images are converted only when the first stored path is non-empty; the later
                // paths are not checked here.
                if(report.getAttachedImagesPath()!=null &&report.getAttachedImagesPath().size()>0
                        && !TextUtils.isEmpty(report.getAttachedImagesPath().get(0))){
                    convertFilePathToBitmap(report);
                }


            }

    }

    /**
     * Both branches make the same call, so the activity's mode is passed through unchanged. This
     * runs on the onClick worker thread.
     */
    private void showAlertforCloseReports() {


        if(mActivity.reportMode == Reports.SAVE_MODE){
            submitReportToServer(mActivity.reportMode);

        }else {
            submitReportToServer(mActivity.reportMode);
        }
    }

    /**
     * In open mode each spinner is replaced by a one-item list holding only the report's own
     * value. The plot spinner shows the plot id, not the name. Other modes keep the lists built by
     * setSpinnerForPlot.
     */
    private void setSpinnerForSaveReports(Reports report) {
        if(mActivity.reportMode == Reports.OPEN_MODE) {
            ArrayList<String> plotName = new ArrayList<>();
            plotName.add(report.getPlotId());

            ArrayList<String> type = new ArrayList<>();
            type.add(report.getReportType());

            ArrayList<String> plotReport = new ArrayList<>();
            plotReport.add(report.getPlotReport());

            setSpinner(sp_plot, plotName, 0);
            setSpinner(sp_plotReport, plotReport,0);
            setSpinner(sp_type,type, 0);
        }

    }

    /**
     * Yes shows the closure description field, relabels submit as Close and hides save, so the
     * next submit sends the report as closed. No sends the report as it stands through the
     * open-report submission.
     */
    private void alertCloseReport(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.aler_for_close_report)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        et_description.requestFocus();
                        rl_closeDescrption.setVisibility(View.VISIBLE);
                        btn_submit.setText(getActivity().getString(R.string.close));
                        btn_save.setVisibility(View.GONE);
                        setUiForCloseReport(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showProgress(getActivity().getString(R.string.msg_pleaseWait),false);
                        processSubmitOpenReports();
                    }
                });
        builder.show();
    }

    /**
     * ReportsInteractor is created and called on a new thread. Its results come back through this
     * fragment's ReportPresenter.View callbacks.
     */
    private void processSubmitOpenReports()  {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReportsInteractor interactor = new ReportsInteractor(getActivity(), OpenCloseFragment.this);
                interactor.submitOpenReport(mSubmitReport);
            }
        }).start();

    }

}
