/*
 * Runs Robolectric tests of the monthly performance screen against the test backend's JSON state.
 * Each test signs in, may first edit `backend.state` (plots, pending months per plot, question
 * sections), and then builds the activity. It then drives the plot and month spinners, the score
 * fields and the submit button. It checks the rendered rows, the report that lands in the
 * backend's "monthlyReports" array, and the pending months left for the plot. Most tests go
 * through `open`, which waits for the full question list and lays it out so that row view holders
 * exist.
 */
package com.belneno.gov.ae.performance;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MonthlyPerformanceTest extends AppTest {

    @Before
    public void signedIn() {
        signIn();
    }

    /**
     * Builds the screen and waits for exactly ten adapter rows, the count the seeded sections and
     * questions give. A test that changes the sections must build and wait on its own, as the
     * lag-less test does with seven.
     */
    private MonthlyPerformanceActivity open() {
        MonthlyPerformanceActivity screen = Robolectric.buildActivity(MonthlyPerformanceActivity.class).setup().get();
        RecyclerView questions = screen.findViewById(R.id.rv_questions);
        waitFor("questions", () -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 10);
        // A RecyclerView only creates view holders for rows it has laid out. Measuring and then
        // laying out at 1000 by 8000 gives every row room, so findViewHolderForAdapterPosition
        // returns a holder instead of null for each position the tests read.
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 8000);
        return screen;
    }

    private static Spinner spinner(MonthlyPerformanceActivity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Gson returns the array held inside the state object itself. Adding or removing elements here
     * therefore changes what the backend reports as pending for that plot id.
     */
    private static JsonArray pending(String plot) {
        return backend.state.getAsJsonObject("pendingMonths").getAsJsonArray(plot);
    }

    /**
     * With the seed, the plot spinner holds two plots and the first one is selected. The months
     * for that plot come in order, Oct then Nov. The question rows interleave section headers with
     * their questions; positions 0 to 8 are compared in order.
     */
    @Test
    public void pendingMonthsFillTheSpinnersAndQuestionsAreGrouped() {
        MonthlyPerformanceActivity screen = open();
        assertEquals(2, spinner(screen, R.id.sp_plot).getCount());
        assertEquals("Marina Tower Site", spinner(screen, R.id.sp_plot).getSelectedItem());
        assertEquals("2026", spinner(screen, R.id.sp_year).getSelectedItem());
        assertEquals(2, spinner(screen, R.id.sp_month).getCount());
        assertEquals("Oct", spinner(screen, R.id.sp_month).getItemAtPosition(0));
        assertEquals("Nov", spinner(screen, R.id.sp_month).getItemAtPosition(1));

        RecyclerView questions = screen.findViewById(R.id.rv_questions);
        String[] expected = {"General Information", "Toolbox talks held", "Site inspections done", "Lead Indicator",
                "Hazards reported", "Workers trained", "Lag Indicator", "Lost-time injuries", "First-aid cases"};
        for (int i = 0; i < expected.length; i++) {
            View row = questions.findViewHolderForAdapterPosition(i).itemView;
            // Header rows and question rows use different layouts. A row that has a tv_header view
            // is read as a header, and any other row is read through tv_question.
            TextView text = row.findViewById(row.findViewById(R.id.tv_header) != null ? R.id.tv_header : R.id.tv_question);
            assertEquals(expected[i], text.getText().toString());
        }
    }

    @Test
    public void aPlotNameListedOnceStillSelectsItsOwnMonths() {
        // These three steps make two backend plots share one name and give the user PL-103 with a
        // single pending December 2026. The spinner is still expected to hold two entries, and
        // choosing the second must show only PL-103's month.
        backend.state.getAsJsonArray("plots").get(1).getAsJsonObject().addProperty("name", "Marina Tower Site");
        backend.user(USER).getAsJsonArray("plots").add("PL-103");
        JsonObject december = new JsonObject();
        december.addProperty("month", "Dec");
        december.addProperty("year", "2026");
        pending("PL-103").add(december);
        MonthlyPerformanceActivity screen = open();
        assertEquals(2, spinner(screen, R.id.sp_plot).getCount());
        spinner(screen, R.id.sp_plot).setSelection(1);
        // The spinner delivers its selection through the main looper, so the month spinner is
        // refilled only after the queue runs.
        idle();
        assertEquals("Desert Road Depot", spinner(screen, R.id.sp_plot).getSelectedItem());
        assertEquals(1, spinner(screen, R.id.sp_month).getCount());
        assertEquals("Dec", spinner(screen, R.id.sp_month).getItemAtPosition(0));
    }

    @Test
    public void withoutALagSectionTheOtherSectionsShow() {
        // Dropping the lag section leaves seven rows, so this test cannot use `open`, which waits
        // for ten. The lead header is still at position 3, and "Workers trained" is at position 5.
        backend.state.getAsJsonObject("questions").remove("Lag Indicator");
        MonthlyPerformanceActivity screen = Robolectric.buildActivity(MonthlyPerformanceActivity.class).setup().get();
        RecyclerView questions = screen.findViewById(R.id.rv_questions);
        waitFor("questions", () -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 7);
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 8000);
        View lead = questions.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Lead Indicator", ((TextView) lead.findViewById(R.id.tv_header)).getText().toString());
        View last = questions.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Workers trained", ((TextView) last.findViewById(R.id.tv_question)).getText().toString());
    }

    @Test
    public void scoredReportIsSentAndItsMonthLeavesThePendingList() {
        MonthlyPerformanceActivity screen = open();
        RecyclerView questions = screen.findViewById(R.id.rv_questions);
        // Position 4 is the "Hazards reported" question in the seeded order. The row total is the
        // sum of its two scores, so 4 + 2 shows "Total : 6" before anything is submitted.
        View hazards = questions.findViewHolderForAdapterPosition(4).itemView;
        ((EditText) hazards.findViewById(R.id.et_score1)).setText("4");
        ((EditText) hazards.findViewById(R.id.et_score2)).setText("2");
        assertEquals("Total : 6", ((TextView) hazards.findViewById(R.id.tv_total)).getText().toString());

        screen.findViewById(R.id.btn_submit).performClick();
        waitForToast(screen.getString(R.string.reportSubmitted));
        // The first report sent is for the first plot's earliest pending month, Oct. The plot id
        // is sent under "SafetyOfficerPlot".
        JsonObject sent = backend.state.getAsJsonArray("monthlyReports").get(0).getAsJsonObject();
        assertEquals("Oct", sent.get("month").getAsString());
        assertEquals("PL-101", sent.get("SafetyOfficerPlot").getAsString());
        JsonObject q3 = null;
        // The answers arrive as an array keyed by question id. The hazards row is expected under
        // "Q3", so the loop finds it by id rather than by index.
        for (int i = 0; i < sent.getAsJsonArray("ques").size(); i++) {
            JsonObject q = sent.getAsJsonArray("ques").get(i).getAsJsonObject();
            if (q.get("question").getAsString().equals("Q3"))
                q3 = q;
        }
        assertEquals(4, q3.get("score1").getAsInt());
        assertEquals(2, q3.get("score2").getAsInt());
        // PL-101 started with two pending months. Sending Oct leaves one, and the screen must
        // refetch so that the month spinner shows only Nov.
        assertEquals(1, pending("PL-101").size());
        waitFor("month list refetched", () -> spinner(screen, R.id.sp_month).getCount() == 1);
        assertEquals("Nov", spinner(screen, R.id.sp_month).getItemAtPosition(0));
    }

    /**
     * A submit with no scores entered first shows msg_mprNoDataChangeAlert. The negative button
     * sends nothing, while a second submit confirmed with the positive button sends exactly one
     * report.
     */
    @Test
    public void reportWithoutScoresIsSentOnlyAfterConfirmation() {
        MonthlyPerformanceActivity screen = open();
        screen.findViewById(R.id.btn_submit).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals(screen.getString(R.string.msg_mprNoDataChangeAlert),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, backend.state.getAsJsonArray("monthlyReports").size());

        screen.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("sent", () -> backend.state.getAsJsonArray("monthlyReports").size() == 1);
    }

    @Test
    public void withNoPendingMonthsAnAlertClosesTheScreen() {
        // The higher index is removed first. Removing index 0 first would shift the remaining
        // month to index 0, and remove(1) would then fail. After these three removals neither plot
        // has a pending month.
        pending("PL-101").remove(1);
        pending("PL-101").remove(0);
        pending("PL-102").remove(0);
        MonthlyPerformanceActivity screen = Robolectric.buildActivity(MonthlyPerformanceActivity.class).setup().get();
        waitFor("alert", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog alert = (AlertDialog) latestDialog();
        assertEquals("No pending months available", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
