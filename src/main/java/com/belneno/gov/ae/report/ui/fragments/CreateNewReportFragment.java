/*
 * Drives the new-report form. It can save a draft, submit the report, or, once the submit button's
 * tag holds the close label, submit it as a closed report with a description. Form fields,
 * mSubmitReport and the validation and reset helpers are inherited. Each click fills mSubmitReport
 * through getReportSubmitData, validates it, then hands the work to ReportsInteractor on
 * background threads. Results return through the ReportPresenter.View callbacks, which post to the
 * UI thread and move the pager through the shared ChangePositionListener. While its view exists,
 * the fragment is the activity's static back-press listener, so back asks before discarding
 * entered data.
 */
package com.belneno.gov.ae.report.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.interactor.ReportPresenter;
import com.belneno.gov.ae.interactor.ReportsInteractor;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.activity.ReportHomeActivity;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.utility.MyNetworkUtility;
import com.belneno.gov.ae.views.DisplayInfo;
import com.belneno.gov.ae.views.WiSeAlertDialog;

public class CreateNewReportFragment extends ReportBaseFragment implements View.OnClickListener, ReportPresenter.View, ReportHomeActivity.ReportActivityBackPressListener {
    int mCurrentReportMode = 0;

    public CreateNewReportFragment() {
        // Read once at construction, so the activity's static listener must be set before the
        // pager creates this fragment.
        listener = ReportHomeActivity.sChangePositionListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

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
        // Registered again on every view creation. It is cleared before leaving the screen.
        ReportHomeActivity.mReportActivityBackPressListener = this;
        iniatializeObjects();
        registerClickListener(view);
        setSpinnerForPlot();
    }

    @Override
    public void onBackPressed() {
        showAlertForCancel();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void registerClickListener(View view) {
        btn_save.setOnClickListener(this);
        btn_submit = view.findViewById(R.id.btn_submit);
        // Records the button's original label as its tag only once. onClick compares this tag, not
        // the visible text, with R.string.close to tell closure mode from a fresh report.
        if (btn_submit.getTag() == null)
            btn_submit.setTag(btn_submit.getText().toString());
        btn_submit.setOnClickListener(this);

        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The inherited handler runs first for every click. The cases below act only on save,
        // cancel and submit.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_save:

                // Saving needs only a title. After that check, validationForSaveReport decides
                // whether to go on.
                getReportSubmitData();

                if (TextUtils.isEmpty(mSubmitReport.getTitle())) {
                    et_title.setError(getString(R.string.error_titleSaving));
                    et_title.requestFocus();
                    return;
                }

                if (validationForSaveReport()) {
                    showProgress(getActivity().getString(R.string.msg_reportSaving), false);
                    // processSaveReport runs off the main thread, and the saved result arrives
                    // later in onReportSaved.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            processSaveReport();
                        }
                    });
                    t.start();
                }
                break;
            case R.id.btn_cancel: {
                // The submit button's tag reads "Close" while the closure form is shown
                boolean isClosureTabSelected = btn_submit.getTag().equals((getActivity().getString(R.string.close)));
                // In closure mode, cancel only resets the closure form. Otherwise it behaves like
                // back.
                int submitReportMode = isClosureTabSelected ? Reports.CLOSE_MODE : Reports.REPORT_MODE_FRESH;
                if (submitReportMode == Reports.CLOSE_MODE) {//Cancel Report
                    resetClosureUI();
                } else {
                    showAlertForCancel();
                }
                break;
            }


            case R.id.btn_submit: {
                getReportSubmitData();

                boolean isClosureTabSelected = btn_submit.getTag().equals((getActivity().getString(R.string.close)));
                int submitReportMode = isClosureTabSelected ? Reports.CLOSE_MODE : Reports.REPORT_MODE_FRESH;

                // Both branches need validation to pass. A fresh report is not sent yet; the user
                // is first asked whether to close it.
                if (validation(view.getId(), submitReportMode)) {

                    if (submitReportMode == Reports.CLOSE_MODE) {

                        showProgress(getActivity().getString(R.string.msg_submittingReports), false);

                        String description = et_description.getText().toString().trim();

                        mSubmitReport.setDescription(description);
                        // Description and status are set on mSubmitReport before the thread
                        // starts, so the interactor sees them.
                        mSubmitReport.setReportStatus("Closed");

                        Thread submitThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Connectivity is checked on the worker thread. Without a
                                // connection, onNetWorkFailure hides the loader and shows the
                                // message.
                                if (MyNetworkUtility.isConnected(getActivity())) {
                                    submitReportToServer();
                                } else {
                                    onNetWorkFailure(getString(R.string.error_noConnectivity));
                                }
                            }
                        });
                        submitThread.start();

                    } else {
                        alertForCloseRepport();
                    }
                }

                break;
            }
        }
    }

    private void showAlertForCancel() {
        // With nothing typed or chosen, it leaves at once without asking. The listener is cleared
        // first so this fragment no longer receives the back press that follows.
        if (!hasAnyDataEntered()) {
            ReportHomeActivity.mReportActivityBackPressListener = null;
            getActivity().onBackPressed();
            return;
        }

        try {
            String message = getString(R.string.msg_cancelConfirmation);
            // The labels are swapped: the positive button reads no and only closes the dialog,
            // while the negative button reads yes and leaves the screen.
            WiSeAlertDialog.getAlertDialog(getActivity()).setMessage(message).setCancelable(false).setPositiveButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setNegativeButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ReportHomeActivity.mReportActivityBackPressListener = null;
                    dialogInterface.dismiss();
                    getActivity().onBackPressed();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).create().show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and not rethrown.
            Logger.e(TAG, "Exception occurred " + e.getLocalizedMessage());
        }
    }

    private boolean hasAnyDataEntered() {
        if (!TextUtils.isEmpty(et_title.getText().toString())) {
            return true;
        }
        if (!TextUtils.isEmpty(et_building.getText().toString())) {
            return true;
        }
        if (!TextUtils.isEmpty(et_reportNote.getText().toString())) {
            return true;
        }
        // Spinner position 0 counts as no choice, and any later position counts as entered data.
        if (sp_plot.getSelectedItemPosition() > 0) {
            return true;
        }
        if (sp_type.getSelectedItemPosition() > 0) {
            return true;
        }
        if (sp_plotReport.getSelectedItemPosition() > 0) {
            return true;
        }
        return false;
    }

    private void submitReportToServer() {
        // Passes this fragment as the interactor's view. The network call itself runs on a further
        // thread.
        final ReportsInteractor interactor = new ReportsInteractor(getActivity(), CreateNewReportFragment.this);
        DisplayInfo.showLoader(getActivity(), getString(R.string.msg_submittingReports));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                interactor.submitOpenReport(mSubmitReport);
            }
        });
        thread.start();
    }

    private void processSaveReport() {
        new ReportsInteractor(getActivity(), this).saveReport(mSubmitReport, this);
        // Runs on the worker thread started by the save click, and the form is reset after
        // saveReport returns.
        resetUI();
    }

    private void alertForCloseRepport() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder
                .setMessage(R.string.aler_for_close_report)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes switches the form to closure mode instead of sending. No
                                // submits the report as it stands.
                                setUiForCloseReport(true);
                            }
                        })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgress(getActivity().getString(R.string.msg_pleaseWait), false);
                        submitReportToServer();
                    }
                });

        alertDialogBuilder.show();
    }

    @Override
    public void onReportSaved(final Reports report) {
        if (getActivity() != null) {
            DisplayInfo.dismissLoader(getActivity());
            DisplayInfo.showToast(getActivity(), getString(R.string.msg_reportSaved));
            // Page 2 is the saved-reports tab in ReportFragmentPagerAdapter.
            listener.changePage(2);
        }
    }

    /**
     * These three callbacks are not used by this screen and exist only to satisfy
     * ReportPresenter.View.
     */
    @Override
    public void onSuccessGetOpenReports() {

    }

    @Override
    public void onSuccessGetPlots() {

    }

    @Override
    public void onSuccessGetType(String type) {

    }

    @Override
    public void onSuccessSubmitOpenReport(final String msg) {
        if (getActivity() != null) {
            // Callbacks may arrive on a worker thread, so UI work is posted to the main thread. It
            // is skipped if the fragment has lost its activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetUI();
                    DisplayInfo.showToast(getActivity(), msg);
                }
            });
        }
    }

    @Override
    public void onSuccessSubmitClosedReport(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetUI();
                    DisplayInfo.showToast(getActivity(), msg);
                    // After a closure, moves to page 1, the open reports tab.
                    listener.changePage(1);
                }
            });
        }
    }

    @Override
    public void onFailure(final int errorCode, final String msg) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A 404 gets an alert and every other code gets a toast. The loader is
                    // dismissed either way.
                    if (errorCode != 404)
                        DisplayInfo.showToast(getActivity(), msg);
                    else
                        DisplayInfo.showAlert(getActivity(), msg);
                    DisplayInfo.dismissLoader(getActivity());
                }
            });
        }
    }

    @Override
    public void showProgress(final String msg, final boolean isCancellable) {

        if (getActivity() != null) {
            // Posts to the UI thread so the loader can be requested from any thread. It is skipped
            // once the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayInfo.showLoader(getActivity(), msg, isCancellable);
                }
            });
        }
    }

    @Override
    public void dismissProgress() {
        if (getActivity() != null) {
            DisplayInfo.dismissLoader(getActivity());
        }
    }

    @Override
    public void onNetWorkFailure(final String msg) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismisses the loader shown before the connectivity check, then alerts.
                    DisplayInfo.dismissLoader(getActivity());
                    DisplayInfo.showAlert(getActivity(), msg);
                }
            });
        }
    }
}
