/*
 * Runs Robolectric tests of the training entry screen. Each test signs in and builds a fresh
 * TrainingActivity into `screen`, then types into fields, picks dates through the DatePickerDialog
 * and submits. It checks which alert the validation shows and what training is stored under the
 * backend user. `submitExpecting` reads the message of the latest dialog and dismisses it, so each
 * check sees the dialog from its own click.
 */
package com.belneno.gov.ae.profile.training;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.profile.ProfileActivity;
import com.belneno.gov.ae.utility.CalanderUtility;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

public class TrainingTest extends AppTest {

    TrainingActivity screen;

    @Before
    public void openTraining() {
        signIn();
        screen = Robolectric.buildActivity(TrainingActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * `month` is zero-based, as DatePickerDialog.updateDate expects. For example, (2026, 10, 3)
     * shows as "03/11/2026", in day/month/year order.
     */
    private void pickDate(int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void submitExpecting(int message) {
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        TextView shown = latestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(message), shown.getText().toString());
        latestDialog().dismiss();
    }

    /**
     * The alerts follow the validation order: title, provider, duration, then start date. Both an
     * empty duration and "0" are refused with the same message.
     */
    @Test
    public void eachMissingFieldGetsItsAlertThenTheEntryIsCreated() {
        submitExpecting(R.string.err_invalidTitle);
        type(R.id.et_title, "Scaffold inspection");
        submitExpecting(R.string.err_invalidTrainingProvider);
        type(R.id.et_trainingProvider, "Safety Institute");
        submitExpecting(R.string.err_invalidCourseDuration);
        type(R.id.et_courseDuration, "0");
        submitExpecting(R.string.err_invalidCourseDuration);
        type(R.id.et_courseDuration, "3");
        submitExpecting(R.string.err_invalidStartDate);

        // Opening the end date before any start date is chosen shows err_selectStartDate, not a
        // picker.
        screen.findViewById(R.id.et_endDate).performClick();
        idle();
        TextView first = latestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.err_selectStartDate), first.getText().toString());
        latestDialog().dismiss();

        pickDate(R.id.et_startDate, 2026, 10, 3);
        assertEquals("03/11/2026", ((EditText) screen.findViewById(R.id.et_startDate)).getText().toString());
        submitExpecting(R.string.err_invalidEndDate);
        pickDate(R.id.et_endDate, 2026, 10, 5);

        screen.findViewById(R.id.btn_submit).performClick();
        waitFor("created", screen::isFinishing);
        JsonObject created = backend.user(USER).getAsJsonArray("trainings").get(0).getAsJsonObject();
        assertEquals("Scaffold inspection", created.get("title").getAsString());
        assertEquals("Safety Institute", created.get("trainingProvider").getAsString());
        assertEquals("3", created.get("courseDuration").getAsString());
        // The dates are checked with startsWith because the stored string can carry a time after
        // the date. getUtcDate, for example, gives "01/01/1970 00:00".
        assertTrue(created.get("startDate").getAsString().startsWith("03/11/2026"));
        assertTrue(created.get("endDate").getAsString().startsWith("05/11/2026"));
    }

    @Test
    public void datesAreSentInUtc() {
        // Moves the default zone away from UTC. Epoch 0 must still format as midnight on 1 January
        // 1970, and the finally block restores the old zone so other tests are unaffected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai"));
        try {
            assertEquals("01/01/1970 00:00", CalanderUtility.getUtcDate(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void endDateBeforeStartDateIsRefused() {
        type(R.id.et_title, "Fire warden");
        type(R.id.et_trainingProvider, "Civil Defence");
        type(R.id.et_courseDuration, "1");
        // The dates are typed and the tags set directly, bypassing the picker. The end text is two
        // days before the start, and no training may reach the backend.
        type(R.id.et_startDate, "05/11/2026");
        screen.findViewById(R.id.et_startDate).setTag(0L);
        type(R.id.et_endDate, "03/11/2026");
        screen.findViewById(R.id.et_endDate).setTag(0L);
        submitExpecting(R.string.err_invalidEndDateLesThanStartDate);
        assertEquals(0, backend.user(USER).getAsJsonArray("trainings").size());
    }

    @Test
    public void backAsksToConfirmOnlyWhenDataWasEntered() {
        type(R.id.et_title, "First aid");
        screen.onBackPressed();
        TextView question = latestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.msg_cancelConfirmation), question.getText().toString());
        assertFalse(screen.isFinishing());

        type(R.id.et_title, "");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(ProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
