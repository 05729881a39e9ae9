/*
 * Runs Robolectric tests of the reminder list, the notifications it stores locally, and the alarm
 * and boot receivers. The seeded backend gives seven rows; `addServerNotification` appends raw
 * server notifications. `list` waits for an exact row count and lays the list out, and `item`
 * finds the single row of a type through the adapter's `reminders`. Read state is checked through
 * the title typeface, the card background colour and ReminderPresenterImpl's notification count.
 * The receiver tests run each receiver once signed out and once signed in.
 */
package com.belneno.gov.ae.reminder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.alarm.AlarmReceiver;
import com.belneno.gov.ae.alarm.BootReceiver;
import com.belneno.gov.ae.db.TableNotifications;
import com.belneno.gov.ae.knowledge.KnowledgeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RemindersTest extends AppTest {

    /**
     * The expected size is part of the wait label, so a timeout names the count that never
     * arrived. The layout is 6000 pixels tall so that every row gets a holder.
     */
    private static RecyclerView list(ReminderListActivity screen, int size) {
        RecyclerView list = screen.findViewById(R.id.rv_notification);
        waitFor(size + " notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        return list;
    }

    /**
     * The one row of the type; fails when the type is listed more or less than once.
     */
    private static View item(RecyclerView list, String type) {
        View found = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The adapter's `reminders` list is read by position. A match at index i is therefore
            // the row at adapter position i.
            if (type.equals(((ReminderListAdapter) list.getAdapter()).reminders.get(i).type)) {
                assertNull("two " + type, found);
                found = list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        assertNotNull("no " + type, found);
        return found;
    }

    private void addServerNotification(String id, String type) {
        // The keys are capitalised ("Name", "Type", "Content") as the server sends them, unlike
        // the lower-case keys of the local notifications table.
        JsonObject tip = new JsonObject();
        tip.addProperty("id", id);
        tip.addProperty("Name", "Notification " + id);
        tip.addProperty("Type", type);
        tip.addProperty("Content", "More");
        backend.state.getAsJsonArray("notifications").add(tip);
    }

    @Test
    public void notificationsAreStoredReadOnTapAndOpenTheirScreen() {
        signIn();
        addServerNotification("N8", "Tips");
        ReminderListActivity screen = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        RecyclerView list = list(screen, 7);
        View tips = item(list, ReminderTypes.TIPS);
        assertEquals(Typeface.BOLD, ((TextView) tips.findViewById(R.id.tv_title)).getTypeface().getStyle());

        tips.findViewById(R.id.cv_main).performClick();
        Intent opened = nextStarted(screen);
        assertEquals(KnowledgeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        ReminderListActivity again = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        View read = item(list(again, 7), ReminderTypes.TIPS);
        assertEquals(Typeface.NORMAL, ((TextView) read.findViewById(R.id.tv_title)).getTypeface().getStyle());
        assertEquals(ContextCompat.getColor(context, R.color.notificationRead),
                ((ColorDrawable) read.findViewById(R.id.cv_main).getBackground()).getColor());
        assertEquals(6, new ReminderPresenterImpl(context).getNotificationCount());
    }

    @Test
    public void readRowsTurnPlainWhenRowsAreReusedAndAnUnknownTypeStaysOnTheList() {
        signIn();
        addServerNotification("N8", "Inspections");
        ReminderListActivity screen = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        RecyclerView list = list(screen, 8);
        ReminderListAdapter adapter = (ReminderListAdapter) list.getAdapter();
        // Marks every reminder read and rebinds. Each reused row must then lose any bold title it
        // had, so binding has to set the typeface in both states.
        for (Reminder reminder : adapter.reminders)
            reminder.readStatus = Reminder.STATUS_READ;
        adapter.notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title);
            assertEquals(Typeface.NORMAL, title.getTypeface().getStyle());
        }

        // "Inspections" adds an eighth row of a type that opens nothing. Tapping it starts no
        // activity and leaves the list open.
        item(list, "Inspections").findViewById(R.id.cv_main).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pullToRefreshFetchesNewNotifications() {
        signIn();
        ReminderListActivity screen = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        list(screen, 7);
        addServerNotification("N9", "Performance");
        // The refresh must fetch N9, which the backend gained after the first load, and grow the
        // list from 7 to 8 rows.
        screen.onRefresh();
        list(screen, 8);
    }

    @Test
    public void withNoNotificationsTheMessageShowsAndOldOnesAreDropped() {
        signIn();
        backend.state.add("notifications", new JsonArray());
        ContentValues old = new ContentValues();
        old.put("title", "Old");
        old.put("type", "Events");
        old.put("idString", "OLD");
        // Dates the local row 17 days back, that is 17 × 86,400,000 = 1,468,800,000 ms.
        old.put("timeStamp", System.currentTimeMillis() - 17L * 24 * 60 * 60 * 1000);
        context.getContentResolver().insert(TableNotifications.CONTENT_URI, old);

        ReminderListActivity screen = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.tv_errorMessage);
        waitFor("empty message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.msg_noNotifications), message.getText().toString());
        // Along with the empty message, the local fetch returns null. Neither the old row nor any
        // new one is left.
        assertNull(new ReminderPresenterImpl(context).fetchRemindersFromLocalDb());
    }

    @Test
    public void dailyAlarmPostsANotificationOnlyForASignedInUser() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Signed out, the daily alarm posts nothing. Signed in, it posts one notification whose
        // text carries the count of seven seeded notifications.
        new AlarmReceiver().onReceive(context, new Intent());
        idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        signIn();
        new AlarmReceiver().onReceive(context, new Intent());
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You have 7 new notifications from HSE", shadowOf(posted).getContentText().toString());
        assertEquals(7, new ReminderPresenterImpl(context).getNotificationCount());
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyForASignedInUser() {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Signed out, boot schedules no alarm. After sign-in exactly one alarm is scheduled.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        signIn();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
