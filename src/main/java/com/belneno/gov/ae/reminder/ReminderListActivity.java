/*
 * Shows stored reminders in a pull-to-refresh list and opens the screen that matches a tapped
 * reminder's type. On creation the presenter deletes aged rows, reports the local rows and starts
 * a server fetch. Each successful fetch callback rereads the local table instead of using the list
 * it was handed, so the screen always shows database rows newest first, with Tips and
 * Announcements collapsed. A failure only stops the spinner and shows a toast. A tap marks the
 * reminder read in the database before this screen is left.
 */
package com.belneno.gov.ae.reminder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;
import com.belneno.gov.ae.events.EventsAndAnnounceActivity;
import com.belneno.gov.ae.knowledge.KnowledgeActivity;
import com.belneno.gov.ae.performance.MonthlyPerformanceActivity;
import com.belneno.gov.ae.profile.ProfileActivity;
import com.belneno.gov.ae.report.ui.activity.ReportHomeActivity;
import com.belneno.gov.ae.views.DisplayInfo;

import java.util.List;

public class ReminderListActivity extends HomeNavigationDrawerActivity implements OnItemClickListener, ReminderPresenter.View
        , SwipeRefreshLayout.OnRefreshListener {


    /**
     * Created in initUi with this activity as its Context, so refreshes and item clicks rely on
     * initUi having run.
     */
    ReminderPresenter reminderPresenter;

    RecyclerView rv_notifications;
    SwipeRefreshLayout srl_main;
    /**
     * Null until a callback fills it; the adapter and checkError both treat null as an empty list.
     */
    List<Reminder> mReminders;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_list);
        // Runs after setContentView because it looks up views from that layout.
        initUi();
        setUpToolBar(getString(R.string.notifications));
    }

    private void initUi() {
        srl_main = findViewById(R.id.srl_main);
        rv_notifications = findViewById(R.id.rv_notification);
        reminderPresenter = new ReminderPresenterImpl(this);
        // Aged rows are deleted first so the local read that follows never shows them.
        reminderPresenter.deleteOldNotifications();
        // Calls onRemindersFetched at once when the table has at least one row, so cached
        // reminders appear before the server answers; an empty table produces no callback.
        reminderPresenter.fetchRemindersFromLocalDb(this);
        reminderPresenter.fetchReminders(this);
        srl_main.setColorSchemeColors(Color.BLUE, Color.BLUE, Color.BLUE);
        srl_main.setOnRefreshListener(this);
        // Binds whatever mReminders holds now, which is still null when the table was empty,
        // giving an empty list.
        setList();
    }

    @Override
    public void onRefresh() {
        try {
            // Runs the same server fetch as on start; the success or failure callback stops the
            // spinner.
            reminderPresenter.fetchReminders(this);
        }catch (Exception e){
            //refresh errors are ignored
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onRemindersFetched(List<Reminder> reminders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the spinner change is posted to the UI thread; the reread and list rebuild
                // below run on the calling thread.
                srl_main.setRefreshing(false);
            }
        });
        // The passed list is ignored. The rows the presenter just saved are reread with Tips and
        // Announcements collapsed to their newest entry, and the result is null when the table is
        // empty.
        mReminders = reminderPresenter.fetchRemindersFromLocalDb();
        checkError();
        sortData();
        setList();

    }

    private void sortData() {
    }

    private void checkError() {
        // The label is hidden first so that a later non-empty result clears an earlier empty
        // message.
        TextView errorLabel = findViewById(R.id.tv_errorMessage);
        errorLabel.setVisibility(View.GONE);
        if (mReminders == null || mReminders.size() <= 0) {
            errorLabel.setVisibility(View.VISIBLE);
            errorLabel.setText(getString(R.string.msg_noNotifications));
        }
    }

    private void setList() {
        // A fresh adapter and layout manager are attached on every call instead of updating the
        // existing adapter.
        ReminderListAdapter adapter = new ReminderListAdapter(this);
        rv_notifications.setLayoutManager(new LinearLayoutManager(this));
        adapter.setReminders(mReminders);
        adapter.setOnItemClickListener(this);
        rv_notifications.setAdapter(adapter);
    }

    @Override
    public void onRemindersFetchFailed(int errorCode, final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayInfo.showToast(ReminderListActivity.this, reason);
                srl_main.setRefreshing(false);
            }
        });

    }

    @Override
    public void onRemindersFetchStarted() {
        //section is blank
    }

    @Override
    public void onItemLongClick(Object item, View view, int position) {
        //section is blank
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        if (item instanceof Reminder) {
            // Read status is written before routing, so it changes even when the type opens no
            // screen.
            reminderPresenter.updateNotificationReadStatus((Reminder) item);
            Reminder reminder = (Reminder) item;
            String notificationType = reminder.type;
            Intent intent = null;
            // A null type is switched as an empty string, which matches no case, instead of
            // throwing.
            switch (notificationType == null ? "" : notificationType) {
                case ReminderTypes.TIPS:
                    intent = new Intent(this, KnowledgeActivity.class);
                    break;
                // ANNOUNCEMENTS has no break and falls through to EVENTS, so both open the same
                // screen, each passing its own type as the extra.
                case ReminderTypes.ANNOUNCEMENTS:

                case ReminderTypes.EVENTS:
                    intent = new Intent(this, EventsAndAnnounceActivity.class);
                    intent.putExtra("notificationType", notificationType);
                    break;
                case ReminderTypes.PROFILE:
                    intent = new Intent(this, ProfileActivity.class);
                    break;
                case ReminderTypes.PERFORMANCE:
                    intent = new Intent(this, MonthlyPerformanceActivity.class);
                    break;
                case ReminderTypes.OPEN_REPORTS:
                case ReminderTypes.SUBMITTED_REPORTS:
                    intent = new Intent(this, ReportHomeActivity.class);
                    // The report screen receives which of the two report types was tapped.
                    intent.putExtra("notificationType", notificationType);

                    break;
            }
            // A type without a screen of its own leaves the list open.
            if (intent == null)
                return;
            startActivity(intent);
            // finishAffinity also closes this activity and the activities below it with the same
            // affinity, so the opened screen is left on its own.
            finishAffinity();
        }
    }

    @Override
    public void onRemindersFetchCompleted() {
        //section is blank
    }


}
