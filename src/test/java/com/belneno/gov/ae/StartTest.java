/*
 * Smoke tests for startup and the home dashboard. They cover the login form, skipping login when
 * already signed in, each dashboard entry opening its screen, the first data fetch with the daily
 * reminder, and log-out. Each test that needs a session calls signIn first, so the saved
 * preferences decide where LoginActivity goes.
 */
package com.belneno.gov.ae;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.EditText;

import com.belneno.gov.ae.db.ReportsDbOperations;
import com.belneno.gov.ae.events.EventsAndAnnounceActivity;
import com.belneno.gov.ae.knowledge.KnowledgeActivity;
import com.belneno.gov.ae.performance.MonthlyPerformanceActivity;
import com.belneno.gov.ae.profile.ProfileActivity;
import com.belneno.gov.ae.reminder.ReminderListActivity;
import com.belneno.gov.ae.report.ui.activity.ReportHomeActivity;
import com.belneno.gov.ae.userManagement.LoginActivity;
import com.belneno.gov.ae.utility.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void loginActivityShowsItsForm() {
        // setup drives the activity through create, start and resume, so the views are inflated
        // before they are looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_userName) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_password) instanceof EditText);
        assertNotNull(login.findViewById(R.id.signin));
    }

    @Test
    public void signedInUserGoesStraightHome() {
        // With a saved sign-in, LoginActivity is expected to finish at once and start HomeActivity
        // instead of showing the form.
        signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void eachDashboardEntryOpensItsScreen() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // entries and screens are parallel arrays. Index i of one pairs with index i of the other,
        // so both must change together.
        int[] entries = {R.id.nav_report, R.id.nav_knowledge, R.id.nav_events,
                R.id.nav_profile, R.id.nav_performance, R.id.nav_notifications};
        Class<?>[] screens = {ReportHomeActivity.class, KnowledgeActivity.class, EventsAndAnnounceActivity.class,
                ProfileActivity.class, MonthlyPerformanceActivity.class, ReminderListActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            Intent intent = nextStarted(home);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass throws ClassCastException if a dashboard screen does not extend
            // HomeNavigationDrawerActivity.
            HomeNavigationDrawerActivity screen = (HomeNavigationDrawerActivity)
                    Robolectric.buildActivity(screens[i].asSubclass(HomeNavigationDrawerActivity.class), intent).setup().get();
            assertNotNull(screen.getToolBar());
            // Drains the work each screen posted before the next entry is clicked.
            idle();
        }
    }

    @Test
    public void homeFetchesPlotsAndTypesAndSetsTheDailyReminder() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ReportsDbOperations db = new ReportsDbOperations(home);
        // Two plots and six types are the counts the backend seed returns, so both fetches have
        // landed in the local database.
        waitFor("plots and types", () -> db.fetchPlotsFromLocalDB().size() == 2 && db.fetchTypesFromLocalDB().size() == 6);
        assertEquals("Marina Tower Site", db.fetchPlotsFromLocalDB().get(0).getPlotName());
        AlarmManager alarms = (AlarmManager) home.getSystemService(AlarmManager.class);
        // Exactly one alarm, repeating every day, is expected. A second scheduling call would make
        // the count 2.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void logOutClearsTheSignInAndTheReminder() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Calls the drawer listener directly with the log-out item, without opening the drawer.
        home.onNavigationItemSelected(home.getNavigationView().getMenu().findItem(R.id.nav_logout));
        MySharedPreferences pref = new MySharedPreferences(home);
        assertFalse(pref.getBooleanPrefValue("isLoggedIn"));
        // A removed or never-written key reads as "", so this shows the token and password are
        // gone.
        assertEquals("", pref.getStringPrefValue("token"));
        assertEquals("", pref.getStringPrefValue("password"));
        AlarmManager alarms = (AlarmManager) home.getSystemService(AlarmManager.class);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
