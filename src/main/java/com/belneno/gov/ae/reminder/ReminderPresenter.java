/*
 * Contract between the reminder screen and its data source. fetchReminders reports progress
 * through the View callbacks, and the local-table methods return or report stored reminders and
 * update their read status and age.
 */
package com.belneno.gov.ae.reminder;

import java.util.List;

public interface ReminderPresenter {

    void fetchReminders(View view);

    interface View {
        void onRemindersFetchStarted();

        void onRemindersFetched(List<Reminder> reminders);

        void onRemindersFetchFailed(int errorCode, String reason);

        void onRemindersFetchCompleted();
    }

    void fetchRemindersFromLocalDb(View view);
    List<Reminder> fetchRemindersFromLocalDb();
    Reminder fetchReminder(String type);
    int getNotificationCount();
    int updateNotificationReadStatus(Reminder reminder);
    int deleteOldNotifications();

}
