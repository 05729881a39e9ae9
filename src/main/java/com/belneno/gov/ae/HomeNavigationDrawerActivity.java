/*
 * Wraps each subclass's layout in a shared drawer frame and wires up the toolbar, the drawer menu
 * and the notification badge. A subclass must call setContentView before setUpToolBar, because the
 * override is what finds mToolbar and mDrawerLayout. A drawer selection closes the drawer, then
 * either signs out or goes through openScreen, which subclasses also call for their own tiles. The
 * badge count is read from the stored reminders on each resume, and again after fetchNotifications
 * brings new reminders from the server.
 */
package com.belneno.gov.ae;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneno.gov.ae.alarm.AlarmUtility;
import com.belneno.gov.ae.events.EventsAndAnnounceActivity;
import com.belneno.gov.ae.knowledge.KnowledgeActivity;
import com.belneno.gov.ae.performance.MonthlyPerformanceActivity;
import com.belneno.gov.ae.profile.ProfileActivity;
import com.belneno.gov.ae.reminder.Reminder;
import com.belneno.gov.ae.reminder.ReminderListActivity;
import com.belneno.gov.ae.reminder.ReminderPresenter;
import com.belneno.gov.ae.reminder.ReminderPresenterImpl;
import com.belneno.gov.ae.report.ui.activity.ReportHomeActivity;
import com.belneno.gov.ae.userManagement.LoginActivity;
import com.belneno.gov.ae.utility.MySharedPreferences;

import java.util.List;

/**
 * Base of the screens after sign-in: each screen's layout goes below a toolbar, beside a drawer
 * that opens every screen and signs out. The toolbar shows the unread notification count.
 */
public class HomeNavigationDrawerActivity extends BaseActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * These four views are set only in setContentView and stay null until a subclass calls it.
     */
    DrawerLayout mDrawerLayout;
    Toolbar mToolbar;
    NavigationView mNavigationView;
    TextView tv_notificationCount;

    @Override
    public void setContentView(int layoutResID) {
        // The frame is always activity_drawer; the subclass layout is then inflated into its
        // drawer_content container with attachToRoot true.
        super.setContentView(R.layout.activity_drawer);
        ViewGroup content = findViewById(R.id.drawer_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mToolbar = findViewById(R.id.toolbar);
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // showNotificationCount skips its update while this view is still null.
        tv_notificationCount = findViewById(R.id.tv_notificationCount);
        tv_notificationCount.setOnClickListener(this);
    }

    public void setUpToolBar(String title) {
        // Requires setContentView first, or mToolbar is null. The arrow drawable serves as the
        // navigation icon, and tapping it opens the drawer from the start side.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(title);
        mToolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }

    @Override
    protected void onResume() {
        // The count is re-read each time the screen returns to the foreground, not only after a
        // fetch.
        super.onResume();
        showNotificationCount();
    }

    @Override
    public void onClick(View v) {
        // Subclasses call super first, so any click closes the keyboard; only the badge id is
        // handled here.
        hideSoftKeyboard();
        if (v.getId() == R.id.tv_notificationCount) {
            startActivity(new Intent(this, ReminderListActivity.class));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before either branch, sign-out included.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_logout)
            logout();
        else
            openScreen(item.getItemId());
        return true;
    }

    /**
     * Opens the screen of a drawer entry; the dashboard's entries carry the same ids.
     */
    protected void openScreen(int id) {
        // Stays null for ids without a case, so an unknown id opens nothing.
        Class<?> screen = null;
        switch (id) {
            case R.id.nav_home:
                screen = HomeActivity.class;
                break;
            case R.id.nav_report:
                screen = ReportHomeActivity.class;
                break;
            case R.id.nav_knowledge:
                screen = KnowledgeActivity.class;
                break;
            case R.id.nav_events:
                screen = EventsAndAnnounceActivity.class;
                break;
            case R.id.nav_profile:
                screen = ProfileActivity.class;
                break;
            case R.id.nav_performance:
                screen = MonthlyPerformanceActivity.class;
                break;
            case R.id.nav_notifications:
                screen = ReminderListActivity.class;
                break;
        }
        // Skips the screen already showing, e.g. nav_home picked from HomeActivity, which would
        // otherwise stack a second copy of it.
        if (screen != null && screen != getClass())
            startActivity(new Intent(this, screen));
    }

    /**
     * Refreshes the stored reminders from the server, then the unread count.
     */
    public void fetchNotifications() {
        // Only a successful fetch acts; a failure leaves the old count in place.
        new ReminderPresenterImpl(this).fetchReminders(new ReminderPresenter.View() {
            @Override
            public void onRemindersFetchStarted() {
            }

            @Override
            public void onRemindersFetched(List<Reminder> reminders) {
                showNotificationCount();
            }

            @Override
            public void onRemindersFetchFailed(int errorCode, String reason) {
            }

            @Override
            public void onRemindersFetchCompleted() {
            }
        });
    }

    private void showNotificationCount() {
        if (tv_notificationCount == null)
            return;
        // The count is read on the calling thread; runOnUiThread lets this method be called from
        // the fetch callback, whatever thread that arrives on.
        final int count = new ReminderPresenterImpl(this).getNotificationCount();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_notificationCount.setText(String.valueOf(count));
                // A count of 0 hides the badge, and 3 shows "3"; count is final so the Runnable
                // can capture it.
                tv_notificationCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Clears the sign-in preferences and the token, stops the daily reminder and returns to the
     * sign-in screen.
     */
    private void logout() {
        MySharedPreferences pref = new MySharedPreferences(this);
        // Clears the flag first, then sets each credential key to null.
        pref.setBooleanPrefValue("isLoggedIn", false);
        for (String key : new String[]{"userName", "userName2", "password", "token"}) {
            pref.setStringPrefValue(key, null);
        }
        // Cancels the daily reminder that HomeActivity schedules.
        new AlarmUtility(this).cancel();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the sign-in
        // screen cannot return to a signed-in screen; finish covers this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
