/*
 * Type strings that Reminder.type is compared against for routing, collapsing and whole-type read
 * marking; only fetchReminder ignores case.
 */
package com.belneno.gov.ae.reminder;

public interface ReminderTypes {
    String TIPS = "Tips";
    String ANNOUNCEMENTS = "Announcements";
    String EVENTS = "Events";
    String PROFILE = "Profile";
    String PERFORMANCE = "Performance";
    String OPEN_REPORTS = "Open Reports";
    String SUBMITTED_REPORTS = "Submitted Reports";
}
