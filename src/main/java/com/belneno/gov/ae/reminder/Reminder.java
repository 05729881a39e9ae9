/*
 * One reminder, either parsed by Gson from the server's JSON keys or rebuilt from the local
 * notifications table. timeStamp and readStatus have no serialized name, and the presenter fills
 * them from stored rows.
 */
package com.belneno.gov.ae.reminder;

import com.google.gson.annotations.SerializedName;

public class Reminder {

    public static final int STATUS_READ = 1;
    public static final int STATUS_UNREAD = 0;
    @SerializedName("Name")
    public String title;
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("Type")
    public String type;
    @SerializedName("Content")
    public String content;
    @SerializedName("id")
    public String id;
    public long timeStamp;

    public int readStatus = STATUS_UNREAD;
}
