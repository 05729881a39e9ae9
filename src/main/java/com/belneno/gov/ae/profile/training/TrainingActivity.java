/*
 * Collects one training record (title, provider, duration, start and end dates) from a form and
 * submits it through TrainingPresenterImpl, which reports back through the TrainingPresenter.View
 * callbacks implemented here. getDataFromUI copies the fields into a TrainingDto, and the status
 * from its validate method decides both submission and back behaviour: an all-empty form leaves
 * straight to ProfileActivity, while anything else asks for confirmation. Date fields open a
 * DatePickerDialog; the chosen day is stored both as dd/MM/yyyy text and as epoch milliseconds in
 * the field's tag, and getDataFromUI reads both. Presenter callbacks are posted to the UI thread
 * before they touch views.
 */
package com.belneno.gov.ae.profile.training;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.profile.ProfileActivity;
import com.belneno.gov.ae.utility.Logger;
import com.belneno.gov.ae.views.DisplayInfo;
import com.belneno.gov.ae.views.WiSeAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TrainingActivity extends HomeNavigationDrawerActivity implements
        TrainingPresenter.View, View.OnClickListener {

    Button btn_cancel, btn_submit;
    /**
     * The two date fields hold their picked day twice: as formatted text and, in the view tag, as
     * epoch milliseconds written by onDateSet.
     */
    EditText et_title, et_trainingProvider, et_courseDuration, et_startDate,
                    et_endDate;

    TrainingPresenter mTrainingPresenter;
    /**
     * Kept so that a second tap on a date field while the dialog is up is ignored instead of
     * stacking dialogs.
     */
    DatePickerDialog mDatePicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);

        initUI();

        setUpToolBar(getString(R.string.profile));

        getNavigationView();
    }

    private void initUI() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_submit = findViewById(R.id.btn_submit);
        et_title = findViewById(R.id.et_title);
        et_startDate = findViewById(R.id.et_startDate);
        et_endDate = findViewById(R.id.et_endDate);
        et_trainingProvider = findViewById(R.id.et_trainingProvider);
        et_courseDuration = findViewById(R.id.et_courseDuration);

        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        et_endDate.setOnClickListener(this);
        et_startDate.setOnClickListener(this);

        // Tags start as 0 and are replaced with a long by onDateSet; getDataFromUI reads a tag
        // only when its field has text, so it expects the text and the long tag to have been set
        // together.
        et_endDate.setTag(0);
        et_startDate.setTag(0);

        // The activity is both the Context for the presenter and, in onClick, the listener for its
        // results.
        mTrainingPresenter = new TrainingPresenterImpl(this);
    }

    @Override
    public void onBackPressed() {
        // Status 0 means every field is empty, so nothing would be lost and the activity returns
        // straight to ProfileActivity; any other status, including a valid form (1), asks before
        // discarding input.
        TrainingDto trainingDto = getDataFromUI();
        int status = trainingDto.validate();
        if (status == 0) {
            finish();
            startActivity(new Intent(this, ProfileActivity.class));
        } else {
            showAlertForCancel();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_submit:
                TrainingDto dto = getDataFromUI();
                // validateData shows the matching error alert itself and returns true only for a
                // positive status.
                if(validateData(dto)){
                    mTrainingPresenter.updateTraining(dto, this);
                }
            break;


            case R.id.btn_cancel:
                // Cancel shares the back-button logic, including the confirmation dialog.
                onBackPressed();
                break;

            case R.id.et_endDate:
            case R.id.et_startDate:

                // Only the end-date branch below replaces this with the start date and passes it
                // to setMinDate; the start date gets no minimum.
                long minDate = System.currentTimeMillis() - 1000;
                if (v.getId() == R.id.et_startDate) {

                } else {
                    // The end date can't be picked before a start date exists, because its minimum
                    // is that start date parsed back from its text, e.g. "05/03/2021" gives local
                    // midnight on 5 March 2021.
                    String startDate = et_startDate.getText().toString();
                    if(TextUtils.isEmpty(startDate)){
                        DisplayInfo.showAlert(this, getString(R.string.err_selectStartDate));
                        return;
                    }else {
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        Date mDate = null;
                        try {
                            mDate = format.parse(startDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        minDate = mDate.getTime();
                    }
                }


                Calendar c = Calendar.getInstance();

                // Ignore repeat taps while a picker is already on screen.
                if (mDatePicker != null) {
                    if (mDatePicker.isShowing()) {
                        return;
                    }
                }

                    // The picker opens on today's date; Calendar months are zero-based, matching
                    // what DatePickerDialog expects.
                    mDatePicker = new DatePickerDialog(this, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

                    if (v.getId() == R.id.et_startDate) {

                    } else {
                        mDatePicker.getDatePicker().setMinDate(minDate);
                    }
                    // Both pickers stop one second before now, so no future day can be chosen.
                    mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

                    // The picker's tag records which field opened it, so the shared
                    // dateSetListener knows which field to write.
                    mDatePicker.getDatePicker().setTag(v.getId());
                    mDatePicker.show();
        }
    }

    /**
     * Shared by both date pickers; routes each result by the picker tag set in onClick.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Starts from the current time and replaces only year, month and day, so the stored
            // milliseconds carry the current time of day. monthOfYear is zero-based: picking 5
            // March 2021 gives 2, formatted as 05/03/2021.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);

            SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            int id = (int) view.getTag();
            switch (id) {
                case R.id.et_startDate:
                    et_startDate.setTag(cal.getTimeInMillis());
                    et_startDate.setText(format1.format(cal.getTime()));
                    break;

                case R.id.et_endDate:
                    et_endDate.setTag(cal.getTimeInMillis());
                    et_endDate.setText(format1.format(cal.getTime()));
                    break;
            }

        }
    };

    /**
     * Maps each TrainingDto.validate code to one alert; returns true only for a positive (valid)
     * status.
     */
    private boolean validateData(TrainingDto trainingDto) {
        int status = trainingDto.validate();
        if(status>0){
            return true;
        }else{
            switch (status){
                case -6:
                    DisplayInfo.showAlert(this, getString(R.string.err_invalidEndDateLesThanStartDate));
                    break;

                case -5:
                    DisplayInfo.showAlert(this, getString(R.string.err_invalidEndDate));
                    break;

                case -4:
                    DisplayInfo.showAlert(this, getString(R.string.err_invalidStartDate));
                    break;

                case -3:
                    DisplayInfo.showAlert(this, getString(R.string.err_invalidCourseDuration));
                    break;

                case -2:
                    DisplayInfo.showAlert(this, getString(R.string.err_invalidTrainingProvider));
                    break;

                // 0 means all fields are empty; on submit it is reported as a missing title, the
                // first required field.
                case -1:
                case 0:
                    DisplayInfo.showAlert(this, getString(R.string.err_invalidTitle));
                    break;
            }

        }
        return false;
    }

    /**
     * Asks whether to discard the entered data; setCancelable(false) forces a choice. The positive
     * button is labelled no and only closes the dialog, while the negative button is labelled yes
     * and leaves.
     */
    private void showAlertForCancel() {
        try {
            String msg = getString(R.string.msg_cancelConfirmation);
            android.support.v7.app.AlertDialog.Builder builder = WiSeAlertDialog.getAlertDialog(this);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Calls the inherited back handling directly, skipping this class's
                            // override so that validation and this dialog don't run again.
                            TrainingActivity.super.onBackPressed();
                            dialog.dismiss();
                        }
                    });
            //Creating dialog box
            android.support.v7.app.AlertDialog alert = builder.setIcon(android.R.drawable.ic_dialog_alert).create();
            alert.show();
        } catch (Exception e) {
            // Failures building or showing the dialog are only logged, and the user stays on the
            // form.
            Logger.e(TAG, "Exception occurred " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onTrainingDataUpdated(final TrainingDto trainingDto) {
        // Results come from network callbacks, so all view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.showToast(TrainingActivity.this, getString(R.string.msg_trainingInfoUpdated));
                // Leaves through the inherited back handling, because this class's onBackPressed
                // would prompt for a form that isn't empty.
                TrainingActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onTrainingDataUpdateStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.showLoader(TrainingActivity.this, getString(R.string.msg_pleaseWait));
            }
        });
    }

    @Override
    public void onTrainingDataUpdateCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.dismissLoader(TrainingActivity.this);
            }
        });
    }

    @Override
    public void onTrainingUpdateFailed(final TrainingDto trainingDto, final int errorCode, final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 102: no internet connection
                if(errorCode == 102){
                    DisplayInfo.showAlert(TrainingActivity.this, errorMessage);
                }else{
                    // Other codes (-1 for an error or invalid response, 101 for a transport
                    // failure, or a token-fetch code) are shown as a toast.
                    DisplayInfo.showToast(TrainingActivity.this, errorMessage);
                }
            }
        });
    }

    /**
     * Copies each form field into a new, trimmed TrainingDto; empty fields stay null.
     * Whitespace-only input passes the isEmpty check but trims to "", which validate still treats
     * as empty.
     */
    public TrainingDto getDataFromUI(){
        TrainingDto trainingDto = new TrainingDto();
        String temp = et_title.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            trainingDto.mTitle = temp.trim();
        }
        temp = et_trainingProvider.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            trainingDto.mTrainingProvider = temp.trim();
        }

        temp = et_courseDuration.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            trainingDto.mCourseDuration = temp.trim();
        }

        temp = et_startDate.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            trainingDto.mStartDate = temp.trim();
            // The tag holds the epoch milliseconds that onDateSet stored together with this text.
            trainingDto.mStartDateInMs = (long) et_startDate.getTag();
        }

        temp = et_endDate.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            trainingDto.mEndDate = temp.trim();
            trainingDto.mEndDateInMs = (long) et_endDate.getTag();
        }

        return trainingDto;
    }

}
