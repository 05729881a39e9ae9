/*
 * Shows a monthly performance form: the user picks a plot, year and month from spinners filled
 * from fetched measure data, enters two scores per question, and submits them as a report. Control
 * runs through presenter callbacks in a fixed order. initUi requests measure data,
 * onPerformanceMeasureDataFetched fills the plot spinner and then requests the questions, and
 * onPerformanceMeasureQstnsFetched attaches the question list. Spinner choices cascade from plot
 * to year to month and are held in mSelectedPlot, mSelectedYear and mSelectedMonth, which
 * submitData copies into the report. Score edits write straight into the shared
 * PerformanceQuestions object and into two lists that decide whether submit asks for confirmation.
 * After a successful submit, the submitted month is removed from the plot's pending months and the
 * data is fetched again.
 */
package com.belneno.gov.ae.performance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.reminder.Reminder;
import com.belneno.gov.ae.views.DisplayInfo;
import com.belneno.gov.ae.views.WiSeAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's view, the listener for all three spinners and the click listener for
 * both buttons, so the callbacks below dispatch on the view id.
 */
public class MonthlyPerformanceActivity extends HomeNavigationDrawerActivity implements PerformancePresenter.View, AdapterView.OnItemSelectedListener, View.OnClickListener {

    RecyclerView rv_qstns;
    PerformanceQuestions mPerformanceQuestions;
    Button btn_cancel, btn_submit;
    Spinner sp_month, sp_plot, sp_year;
    /**
     * Backing lists for the year and month spinner adapters. onItemSelected indexes them by
     * spinner position, so their sorted order is the order the spinners show.
     */
    List<String> year = new ArrayList<>();
    List<String> months = new ArrayList<>();

    /**
     * Set by the first presenter callback and null until then, which setupDataToSpinner and
     * setMonthData check for.
     */
    List<PerformanceMeasureData> mPerformanceMeasureData;
    /**
     * mSelectedPlot holds the record's plot field, not the plotName shown in the spinner;
     * removePendingMonth and setMonthData match records on it.
     */
    String mSelectedPlot, mSelectedYear, mSelectedMonth;
    PerformancePresenter mPresenter;

    /**
     * Questions whose first score is above zero (list 1) or whose second score is above zero (list
     * 2). Each question appears at most once in a list, and checkDataChange only reads their
     * sizes.
     */
    ArrayList<PerformanceQuestions.Questions> updatedQuestions1 = new ArrayList<>();
    ArrayList<PerformanceQuestions.Questions> updatedQuestions2 = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The layout must be set before initUi looks up its views.
        setContentView(R.layout.activity_monthly_performance);
        initUi();
        setUpToolBar(getString(R.string.profile));
        getNavigationView();
    }

    private void initUi() {
        rv_qstns = this.findViewById(R.id.rv_questions);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_submit = findViewById(R.id.btn_submit);
        sp_month = findViewById(R.id.sp_month);
        sp_plot = findViewById(R.id.sp_plot);
        sp_year = findViewById(R.id.sp_year);

        sp_year.setOnItemSelectedListener(this);
        sp_plot.setOnItemSelectedListener(this);
        sp_month.setOnItemSelectedListener(this);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // The presenter reports back through the PerformancePresenter.View callbacks below;
        // fetching starts here, before the controls are hidden.
        mPresenter = new PerformancePresenterImpl(this);
        mPresenter.fetchPerformanceMeasureData(this);


        // The controls stay hidden until measure data arrives; setupDataToSpinner shows them and
        // onDataFetchFailed hides them again.
        sp_month.setVisibility(View.INVISIBLE);
        sp_year.setVisibility(View.INVISIBLE);
        sp_plot.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_submit.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onPerformanceMeasureDataFetched(List<PerformanceMeasureData> performanceMeasureData) {
        this.mPerformanceMeasureData = performanceMeasureData;
        setupDataToSpinner();
        // Questions are requested only after the measure data arrives, so the spinners are filled
        // before the question list is built.
        mPresenter.fetchPerformanceMeasureQuestions(this);
    }

    @Override
    public void onPerformanceMeasureQstnsFetched(PerformanceQuestions performanceQuestions) {
        this.mPerformanceQuestions = performanceQuestions;
        setUpQuestions();
        // After the list is set up, a stored reminder under the "Performance" key, if
        // fetchNotification returns one, is shown as an alert.
        Reminder notification = fetchNotification("Performance");
        if (notification != null) {
            DisplayInfo.showAlert(this, notification.title, notification.content);
        }
    }

    @Override
    public void onPerformanceReportSubmitted(PerformanceReport performanceReport) {
        DisplayInfo.showToast(this, getString(R.string.reportSubmitted));
        removePendingMonth();
    }

    private void removePendingMonth() {
        // Runs on the UI thread because it changes spinner adapters and refreshes the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The record is looked up by plot id. If none matches, nothing is changed and no
                // refetch happens.
                int selectedRecordIndex = -1;
                for (int i = 0; i < mPerformanceMeasureData.size(); i++) {
                    if (mPerformanceMeasureData.get(i).plot.equals(mSelectedPlot)) {
                        selectedRecordIndex = i;
                        break;
                    }
                }
                if (selectedRecordIndex < 0) {
                    return;
                }
                List<PendingMonths> pendingMonths = mPerformanceMeasureData.get(selectedRecordIndex).pendingMonths;
                // Only the first pending entry whose month and year both match the submitted
                // selection is removed, and then the month spinner is rebuilt from the shortened
                // list.
                for (int i = 0; i < pendingMonths.size(); i++) {
                    if (pendingMonths.get(i).month.equals(mSelectedMonth) && pendingMonths.get(i).year.equals(mSelectedYear)) {
                        pendingMonths.remove(i);
                        setMonthData(selectedRecordIndex);
                        break;
                    }
                }
                // Only lag indicator scores are set back to zero. The refresh below rebinds the
                // rows so the edit fields show the new values.
                if (mPerformanceQuestions.lagIndicatorQuestions != null) {
                    for (PerformanceQuestions.Questions questions : mPerformanceQuestions.lagIndicatorQuestions) {
                        questions.score1 = questions.score2 = 0;
                    }
                }
                rv_qstns.getAdapter().notifyDataSetChanged();

                // Fetching again reloads pending months from the presenter, which refills the
                // spinners through onPerformanceMeasureDataFetched.
                mPresenter.fetchPerformanceMeasureData(MonthlyPerformanceActivity.this);

            }
        });
    }

    @Override
    public void onPerformanceReportSubmitionFailed(PerformanceReport performanceReport, int errorCode, String errormsg) {
        // The loader is dismissed before the error text is shown. Nothing in the form is reset, so
        // the user can submit again.
        onDataFetchCompleted();
        DisplayInfo.showToast(this, errormsg);
    }

    private void setUpQuestions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built each time questions arrive; it reads its item count and
                // section positions from mPerformanceQuestions whenever the list asks for them.
                if (mPerformanceQuestions != null) {
                    DisplayInfo.dismissLoader(MonthlyPerformanceActivity.this);
                    QuestionsAdapter adapter = new QuestionsAdapter();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    rv_qstns.setLayoutManager(layoutManager);
                    rv_qstns.setItemAnimator(new DefaultItemAnimator());
                    rv_qstns.setAdapter(adapter);
                }
            }
        });
    }

    private void setupDataToSpinner() {
        if (mPerformanceMeasureData == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The controls are shown only once there is data to fill them.
                sp_month.setVisibility(View.VISIBLE);
                sp_year.setVisibility(View.VISIBLE);
                sp_plot.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
                btn_submit.setVisibility(View.VISIBLE);
                List<String> plotList = new ArrayList<>();
                // Several records can share a plot name. Each name is listed once, in first-seen
                // order, and onItemSelected maps a chosen name back to the first record with that
                // name.
                for (PerformanceMeasureData measureData : mPerformanceMeasureData) {
                    String plot = measureData.plotName;
                    if (!plotList.contains(plot)) {
                        plotList.add(plot);
                    }
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(MonthlyPerformanceActivity.this, R.layout.layout_spinner_selected_item, plotList);
                arrayAdapter.setDropDownViewResource(R.layout.layout_spinner_selected_item);
                sp_plot.setAdapter(arrayAdapter);
                // When the first plot becomes the selection, the plot case of onItemSelected fills
                // the year and month spinners for that plot.
                sp_plot.setSelection(0);
            }
        });

    }

    @Override
    public void onDataFetchStarted() {
        DisplayInfo.showLoader(this, getString(R.string.msg_pleaseWait));
    }

    @Override
    public void onDataFetchCompleted() {
        DisplayInfo.dismissLoader(this);
    }

    @Override
    public void onDataFetchFailed(int errorCode, String errorMsg) {
        // A failure hides every control. A 404 shows a plain alert, while any other code shows a
        // dialog whose OK button leaves the screen.
        onDataFetchCompleted();
        sp_month.setVisibility(View.INVISIBLE);
        sp_year.setVisibility(View.INVISIBLE);
        sp_plot.setVisibility(View.INVISIBLE);
        btn_cancel.setVisibility(View.INVISIBLE);
        btn_submit.setVisibility(View.INVISIBLE);
        if (errorCode != 404) {
            showAlertForNoDataAvailable(errorMsg);
        } else {

            DisplayInfo.showAlert(this, errorMsg);

        }
    }

    private void showAlertForNoDataAvailable(String message) {
        // The dialog cannot be cancelled, so the only way out is OK, which dismisses it and goes
        // back.
        WiSeAlertDialog.getAlertDialog(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create()
                .show();
    }

    private void showAlertIfNoDataChange(String message) {
        // Shown when submit is pressed while no positive score is entered. Yes submits anyway, and
        // No only closes the dialog.
        WiSeAlertDialog.getAlertDialog(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitData();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create()
                .show();
    }

    //listener
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choices cascade: a plot refills years and months, a year narrows the months to that
        // year, and a month is only recorded.
        switch (parent.getId()) {
            case R.id.sp_plot:
                // The spinner lists each plot name once, so its record is found by name
                for (int i = 0; i < mPerformanceMeasureData.size(); i++) {
                    if (mPerformanceMeasureData.get(i).plotName.equals(parent.getItemAtPosition(position))) {
                        position = i;
                        break;
                    }
                }
                // Example: records named [A, A, B] show as [A, B]. Choosing B at spinner position
                // 1 maps to record index 2, so mSelectedPlot becomes that record's plot id.
                mSelectedPlot = mPerformanceMeasureData.get(position).plot;
                setMonthAndYearData(position);
                break;
            case R.id.sp_year:
                // year and months are the adapter lists, so the position indexes the same sorted
                // entries the spinner shows.
                mSelectedYear = year.get(position);
                // setMonthData rebuilds months from the record whose plot matches mSelectedPlot,
                // keeping only entries for the newly chosen year.
                setMonthData(position);
                break;
            case R.id.sp_month:
                mSelectedMonth = months.get(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void setMonthAndYearData(int position) {
        // Years and months are collected from every pending entry of this record, each value once,
        // without pairing them; choosing a year then narrows the months through setMonthData.
        List<PendingMonths> data = mPerformanceMeasureData.get(position).pendingMonths;
        sp_month.setVisibility(View.VISIBLE);
        sp_year.setVisibility(View.VISIBLE);
        sp_plot.setVisibility(View.VISIBLE);
        // Both lists are cleared in place rather than replaced, because onItemSelected reads the
        // same year and months fields.
        months.clear();
        year.clear();
        if (data != null) {

            for (PendingMonths monthData : data) {
                if (!months.contains(monthData.month)) {
                    months.add(monthData.month);
                }
                if (!year.contains(monthData.year)) {
                    year.add(monthData.year);
                }
            }
        }
        // Months are sorted by parsing them as "MMM" in English, for example "Jan"
        // before "Mar". Years are parsed as "yyyy".
        sortData(months, "MMM");
        sortData(year, "yyyy");

        // A new adapter is attached for each plot so the spinner shows the freshly cleared and
        // refilled list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_selected_item, months);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_spinner_selected_item);

        // Apply the adapter to the spinner
        sp_month.setAdapter(adapter);

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_selected_item, year);
        yearAdapter.setDropDownViewResource(R.layout.layout_spinner_selected_item);
        sp_year.setAdapter(yearAdapter);

    }

    /**
     * Rebuilds the month spinner for the current plot and year. It needs mSelectedPlot and
     * mSelectedYear to be set, because it matches records by plot and compares each entry's year
     * with mSelectedYear.
     */
    public void setMonthData(int position) {
        if (mPerformanceMeasureData == null) {
            return;
        }
        List<PendingMonths> data = null;
        sp_month.setVisibility(View.VISIBLE);
        sp_year.setVisibility(View.VISIBLE);
        sp_plot.setVisibility(View.VISIBLE);
        // The loop does not stop early, so if several records share the plot id, the last one's
        // pending months are used.
        for (PerformanceMeasureData measureData : mPerformanceMeasureData) {
            if (measureData.plot.equals(mSelectedPlot)) {
                data = measureData.pendingMonths;
            }
        }
        months.clear();
        if (data != null) {

            // Example: entries (Mar, yearA), (Jan, yearA) and (Jan, yearB), with yearA chosen,
            // give [Mar, Jan], which sortData turns into [Jan, Mar].
            for (PendingMonths monthData : data) {
                if (!months.contains(monthData.month)) {
                    if (mSelectedYear.equals(monthData.year)) {
                        months.add(monthData.month);
                    }
                }
            }
        }
        sortData(months, "MMM");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_selected_item, months);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.layout_spinner_selected_item);

        // Apply the adapter to the spinner
        sp_month.setAdapter(adapter);
    }

    /**
     * Sorts the list in place. A new SimpleDateFormat is built inside each comparison, so no
     * formatter is shared between calls.
     */
    private void sortData(List<String> adapterData, final String datePattern) {
        Collections.sort(adapterData, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.ENGLISH);
                    Date lhsDate = null, rhsDate = null;
                    try {
                        // A string that fails to parse leaves its date null; the stack trace is
                        // printed and the comparison falls to the outer catch.
                        lhsDate = format.parse(lhs);
                        rhsDate = format.parse(rhs);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return lhsDate.compareTo(rhsDate);
                } catch (Exception ignore) {
                    return -1;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The drawer base class handles the click first; only the two button ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // If neither score list holds a question, the user is asked to confirm before the
                // report is sent.
                if (!checkDataChange()) {
                    showAlertIfNoDataChange(getString(R.string.msg_mprNoDataChangeAlert));
                } else {
                    submitData();
                }
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    /**
     * The report carries the shared PerformanceQuestions object with the scores as typed, plus the
     * current spinner choices. The presenter answers through onPerformanceReportSubmitted or
     * onPerformanceReportSubmitionFailed.
     */
    private void submitData() {
        PerformanceReport report = new PerformanceReport();
        report.performanceQuestions = mPerformanceQuestions;
        report.month = mSelectedMonth;
        report.year = mSelectedYear;
        report.plot = mSelectedPlot;

        mPresenter.submitPerformanceRepport(report, this);
    }

    /**
     * Returns true when at least one question has a positive first or second score; an untouched
     * form returns false.
     */
    private boolean checkDataChange() {
        if (updatedQuestions1 == null || updatedQuestions2 == null) {
            return false;
        }
        if (updatedQuestions2.size() > 0) {
            return true;
        }

        return updatedQuestions1.size() > 0;
    }

    /**
     * Flattens up to three question sections into one list: a header row before each present
     * section, then its question rows, and one footer at the end.
     */
    public class QuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The TYPE_ values tag each row with its source list and are kept apart from the
         * VIEW_TYPE_ values, even where the numbers coincide.
         */
        final int VIEW_TYPE_ROW = 0, VIEW_TYPE_HEADER = 1, VIEW_TYPE_FOOTER = 2;
        final int TYPE_LEAD = 2, TYPE_LAG = 1, TYPE_GENERAL = 0;
        /**
         * These positions are recomputed on every getItemCount call, and getItemViewType and
         * onBindViewHolder read them. A value of -1 marks a section whose list is null.
         */
        int size = 0, generalHeadPosition = 0, lagHeadPosition = -1, leadHeadPosition = -1;

        @Override
        public int getItemViewType(int position) {

            // Headers are tested before the footer; the footer is always the last position, size -
            // 1.
            if (position == lagHeadPosition || position == leadHeadPosition || position == generalHeadPosition) {
                return VIEW_TYPE_HEADER;
            } else if (position == size - 1) {
                return VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_ROW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than header or footer inflates a question row.
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_header, parent, false);
                    return new HeaderViewHolder(header);
                case VIEW_TYPE_FOOTER:
                    View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rv_empty_footer, parent, false);
                    return new FooterViewHolder(footer);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_questions, parent, false);
            return new QuestionsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof QuestionsViewHolder) {
                // Sections are tested from the last header back to the first, so the first header
                // position that is below the row decides its section. Example: with lag header 7,
                // position 9 maps to 9 - 7 - 1 = 1, which is lag question index 1. An absent
                // section's header is -1 and is skipped.
                if (lagHeadPosition >= 0 && position > lagHeadPosition) {
                    position = position - lagHeadPosition - 1;
                    PerformanceQuestions.Questions questions = mPerformanceQuestions.lagIndicatorQuestions.get(position);
                    ((QuestionsViewHolder) holder).bind(questions, position, TYPE_LAG);
                } else if (leadHeadPosition >= 0 && position > leadHeadPosition) {
                    position = position - leadHeadPosition - 1;
                    PerformanceQuestions.Questions questions = mPerformanceQuestions.leadIndicatorQuestions.get(position);
                    ((QuestionsViewHolder) holder).bind(questions, position, TYPE_LEAD);
                } else if (position > generalHeadPosition) {
                    position = position - generalHeadPosition - 1;
                    PerformanceQuestions.Questions questions = mPerformanceQuestions.generalQuestions.get(position);
                    ((QuestionsViewHolder) holder).bind(questions, position, TYPE_GENERAL);
                }
            } else if (holder instanceof HeaderViewHolder) {
                // The section title is chosen by which stored header position matches this row.
                if (position == generalHeadPosition) {
                    ((HeaderViewHolder) holder).bind("General Information");
                } else if (position == leadHeadPosition) {
                    ((HeaderViewHolder) holder).bind("Lead Indicator");
                } else if (position == lagHeadPosition) {
                    ((HeaderViewHolder) holder).bind("Lag Indicator");
                }
            }
        }

        @Override
        public int getItemCount() {
            // Example: 3 general, 4 lead and 2 lag questions give general header 0 and size 4,
            // lead header 4 and size 9, then lag header 9 and size 12. The footer makes 13 items,
            // with the footer at 12. A null list leaves its section out and sets its header to -1.
            size = 0;
            if (mPerformanceQuestions != null) {
                if (mPerformanceQuestions.generalQuestions != null) {
                    generalHeadPosition = 0;
                    size += mPerformanceQuestions.generalQuestions.size() + 1;
                } else {
                    generalHeadPosition = -1;
                }
                if (mPerformanceQuestions.leadIndicatorQuestions != null) {
                    leadHeadPosition = size;
                    size += mPerformanceQuestions.leadIndicatorQuestions.size() + 1;
                } else {
                    leadHeadPosition = -1;
                }
                if (mPerformanceQuestions.lagIndicatorQuestions != null) {
                    lagHeadPosition = size;
                    size += mPerformanceQuestions.lagIndicatorQuestions.size() + 1;
                } else {
                    lagHeadPosition = -1;
                }
            }
            // With no sections the list is empty and gets no footer either.
            if (size > 0)
                size += 1;  //footer
            return size;
        }

        /****************************************QuestionsViewHolder ViewHolder **********************************/
        public class QuestionsViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
            /**
             * Each row edits the two scores of one question. The watchers below find that
             * question, its list index and its section through tags that bind stores on the edit
             * fields.
             */
            public TextView tv_qustn, tv_total;
            EditText et_score1, et_score2;


            public QuestionsViewHolder(View itemView) {
                super(itemView);
                tv_qustn = itemView.findViewById(R.id.tv_question);
                tv_total = itemView.findViewById(R.id.tv_total);
                et_score1 = itemView.findViewById(R.id.et_score1);
                et_score2 = itemView.findViewById(R.id.et_score2);

                // Runs on every text change, including the setText calls in bind. It reads the
                // question, index and type from the tags, so bind must set them first.
                et_score1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Object tag = et_score1.getTag();
                        int type = (int) et_score1.getTag(R.id.questionType);
                        int position = (int) et_score1.getTag(R.id.listIndex);
                        if (tag instanceof PerformanceQuestions.Questions) {
                            PerformanceQuestions.Questions questions = (PerformanceQuestions.Questions) tag;
                            // Empty or non-numeric text counts as 0 for the first score.
                            int newScore1 = 0;
                            try {
                                String s1 = et_score1.getText().toString();
                                if (!TextUtils.isEmpty(s1)) {
                                    newScore1 = Integer.parseInt(s1);
                                }

                            } catch (Exception e) {
                            }
                            // A positive score adds the question once and anything else removes
                            // it. The list only feeds the size test in checkDataChange.
                            if (newScore1 > 0) {
                                if (!updatedQuestions1.contains(questions))
                                    updatedQuestions1.add(questions);
                            }else{
                                updatedQuestions1.remove(questions);
                            }
                            // The tag holds the question object that bind took from the section
                            // list, so set(position, ...) puts that same object back into the list
                            // named by type.
                            questions.score1 = newScore1;
                            switch (type) {
                                case TYPE_GENERAL:
                                    mPerformanceQuestions.generalQuestions.set(position, questions);
                                    break;
                                case TYPE_LAG:
                                    mPerformanceQuestions.lagIndicatorQuestions.set(position, questions);
                                    break;
                                case TYPE_LEAD:
                                    mPerformanceQuestions.leadIndicatorQuestions.set(position, questions);
                                    break;
                            }
                            // The total is score1 + score2 after this edit; for example, scores 3
                            // and 4 show "Total : 7".
                            tv_total.setText("Total : " + String.valueOf(questions.score1 + questions.score2));

                        }
                    }
                });

                et_score2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Object tag = et_score2.getTag();
                        int type = (int) et_score2.getTag(R.id.questionType);
                        int position = (int) et_score2.getTag(R.id.listIndex);
                        if (tag instanceof PerformanceQuestions.Questions) {
                            PerformanceQuestions.Questions questions = (PerformanceQuestions.Questions) tag;
                            // Unlike the first field, a non-numeric entry keeps the question's
                            // previous second score, while empty text still gives 0.
                            int newScore2 = questions.score2;
                            try {
                                String s1 = et_score2.getText().toString();
                                if (!TextUtils.isEmpty(s1)) {
                                    newScore2 = Integer.parseInt(s1);
                                } else {
                                    newScore2 = 0;
                                }
                            } catch (Exception e) {
                            }
                            // Same rule as the first field: a positive score adds the question to
                            // updatedQuestions2 once, and anything else removes it.
                            if (newScore2 > 0) {
                                if (!updatedQuestions2.contains(questions))
                                    updatedQuestions2.add(questions);
                            }else {
                                updatedQuestions2.remove(questions);

                            }
                            questions.score2 = newScore2;

                            tv_total.setText("Total : " + String.valueOf(questions.score1 + questions.score2));
                            switch (type) {
                                case TYPE_GENERAL:
                                    mPerformanceQuestions.generalQuestions.set(position, questions);
                                    break;
                                case TYPE_LAG:
                                    mPerformanceQuestions.lagIndicatorQuestions.set(position, questions);
                                    break;
                                case TYPE_LEAD:
                                    mPerformanceQuestions.leadIndicatorQuestions.set(position, questions);
                                    break;
                            }
                        }
                    }

                });
            }

            /**
             * position is the index within the section's own list, not the adapter position, and
             * type names that list.
             */
            public void bind(PerformanceQuestions.Questions questions, int position, int type) {
                if (questions != null) {
                    tv_qustn.setText(questions.question);

                    // Tags are set before setText because setText runs the watchers that read
                    // them. Otherwise a recycled row would write into its previous question, and a
                    // fresh row would fail unboxing a missing tag.
                    et_score1.setTag(questions);
                    et_score1.setTag(R.id.listIndex, position);
                    et_score2.setTag(R.id.listIndex, position);
                    et_score1.setTag(R.id.questionType, type);
                    et_score2.setTag(R.id.questionType, type);
                    et_score2.setTag(questions);
                    tv_total.setText("Total : " + String.valueOf(questions.score1 + questions.score2));
                    // Setting the text runs both watchers, so a question bound with a positive
                    // score is added to the matching updated list just as if it had been typed.
                    et_score1.setText(String.valueOf(questions.score1));
                    et_score2.setText(String.valueOf(questions.score2));
                }
            }

            /**
             * The holder's own TextWatcher methods do nothing; the edit fields use the anonymous
             * watchers set up in the constructor.
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }

        /**
         * Header rows only show a section title; their click handler does nothing.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tv_header;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                tv_header = itemView.findViewById(R.id.tv_header);
            }

            public void bind(String headertext) {
                // An empty title leaves whatever text the recycled view already had.
                if (!TextUtils.isEmpty(headertext))
                    tv_header.setText(headertext);
            }

            @Override
            public void onClick(View v) {
            }
        }

        /**
         * The footer holds no data. It is the extra last row that getItemCount adds after the
         * sections.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }

        }
    }
}
