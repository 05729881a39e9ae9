/*
 * Tests for the events and announcements screen against the backend's seed data. They check month
 * tabs and their ordering, alerts for stored reminders, survival across recreation, the loader
 * after a failed connection, the empty-list message, and opening on the announcements tab. Lists
 * are measured and laid out by hand before rows are read, because the test does not lay them out
 * on its own.
 */
package com.belneno.gov.ae.events;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belneno.gov.ae.AppTest;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.announcements.AnnouncementFragment;
import com.belneno.gov.ae.db.TableNotifications;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

public class EventsTest extends AppTest {

    @Before
    public void signedIn() {
        signIn();
    }

    /**
     * Reads the text of the given TextView inside one list row.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the seed's three months have arrived as tabs, which also means the events fetch
     * has finished.
     */
    private static TabLayout monthTabs(EventsAndAnnounceActivity screen) {
        TabLayout months = page(screen, EventsFragments.class).getView().findViewById(R.id.tablayout);
        waitFor("month tabs", () -> months.getTabCount() == 3);
        return months;
    }

    /**
     * Finds the December page by its "tabString" argument. If no child fragment has that argument,
     * december stays null and the method throws.
     */
    private static RecyclerView december(EventsAndAnnounceActivity screen) {
        MonthsEventsFragment december = null;
        for (Fragment f : page(screen, EventsFragments.class).getChildFragmentManager().getFragments()) {
            if ("December 2026".equals(f.getArguments().getString("tabString")))
                december = (MonthsEventsFragment) f;
        }
        RecyclerView list = december.getView().findViewById(R.id.rv_events);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void eventsHaveOneTabPerMonthListedByStartTime() {
        // A stored reminder of type Events is expected to appear as an alert when the screen
        // opens. The assertion below reads it from the latest dialog.
        ContentValues reminder = new ContentValues();
        reminder.put("title", "HSE week");
        reminder.put("content", "HSE week starts on 1 February.");
        reminder.put("type", "Events");
        reminder.put("idString", "N3");
        context.getContentResolver().insert(TableNotifications.CONTENT_URI, reminder);

        EventsAndAnnounceActivity screen = Robolectric.buildActivity(EventsAndAnnounceActivity.class).setup().get();
        TabLayout months = monthTabs(screen);
        // Tab 0 is December 2026 and tab 2 is February 2027, so the tabs run oldest month first.
        assertEquals("December 2026", months.getTabAt(0).getText().toString());
        assertEquals("February 2027", months.getTabAt(2).getText().toString());
        TextView alert = latestDialog().findViewById(android.R.id.message);
        assertEquals("HSE week starts on 1 February.", alert.getText().toString());

        RecyclerView list = december(screen);
        // December holds two events. Fire drill comes first, on Friday the 18th, ahead of the
        // workshop, which shows the list is ordered by start time.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fire drill", text(first, R.id.tv_eventName));
        assertEquals("Friday", text(first, R.id.tv_day));
        assertEquals("18", text(first, R.id.tv_date));
        assertEquals("Scaffolding inspection workshop",
                text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_eventName));
    }

    @Test
    public void monthPagesKeepTheirEventsWhenTheScreenIsRecreated() {
        ActivityController<EventsAndAnnounceActivity> controller = Robolectric.buildActivity(EventsAndAnnounceActivity.class).setup();
        monthTabs(controller.get());
        // Recreation rebuilds the activity and its fragments. The waits below must therefore read
        // the new instance through controller.get().
        controller.recreate();
        monthTabs(controller.get());
        // Right after recreation the adapter can still be null, so the condition checks that first
        // to avoid a NullPointerException.
        waitFor("December events", () -> december(controller.get()).getAdapter() != null
                && december(controller.get()).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFailedConnectionClosesTheLoader() throws IOException {
        // With no backend running, the first fetch fails on the connection and shows tv_error.
        withBackendDown(() -> {
            EventsAndAnnounceActivity screen = Robolectric.buildActivity(EventsAndAnnounceActivity.class).setup().get();
            EventsFragments events = page(screen, EventsFragments.class);
            TextView error = events.getView().findViewById(R.id.tv_error);
            waitFor("failure", () -> error.getVisibility() == View.VISIBLE);
            // A second fetch started by hand must also close its loader when it fails.
            new EventsPresenterImpl(screen).fetchEvents(events);
            waitFor("loader closed", () -> !loaderShowing());
        });
    }

    @Test
    public void withNoEventsTheMessageShows() {
        // Replaces the seed's events with an empty array, so the fetch succeeds but returns
        // nothing.
        backend.state.add("events", new JsonArray());
        EventsAndAnnounceActivity screen = Robolectric.buildActivity(EventsAndAnnounceActivity.class).setup().get();
        TextView error = page(screen, EventsFragments.class).getView().findViewById(R.id.tv_error);
        waitFor("no events", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.noEvents), error.getText().toString());
    }

    @Test
    public void announcementsTabOpensFromAnAnnouncementsNotification() {
        // The Announcements extra should select page 1 of the ViewPager, the announcements tab.
        Intent intent = new Intent(context, EventsAndAnnounceActivity.class).putExtra("notificationType", "Announcements");
        EventsAndAnnounceActivity screen = Robolectric.buildActivity(EventsAndAnnounceActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView list = page(screen, AnnouncementFragment.class).getView().findViewById(R.id.rv_list);
        waitFor("announcements", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals("New permit-to-work forms", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
    }
}
