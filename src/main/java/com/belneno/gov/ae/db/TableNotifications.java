/*
 * Holds the notifications table's name, column names, content URI and create statement. The URI's
 * single path segment is the table name, which DataBaseProvider uses as the table to act on.
 */
package com.belneno.gov.ae.db;

import android.net.Uri;

public class TableNotifications {

    public static final String TABLE_NAME = "NOTIFICATIONS";
    public static final int TABLE_INDEX = 101;

    public static final String NOTIFICATION_ID = "_id";
    public static final String NOTIFICATION_START_DATE = "start_adte";
    public static final String NOTIFICATION_END_DATE = "end_date";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_CONTENT = "content";
    public static final String NOTIFICATION_TYPE = "type";
    public static final String NOTIFICATION_READ_STATUS = "status";
    public static final String NOTIFICATION_TIME_STAMP = "timeStamp";
    public static final String NOTIFICATION_ID_STRING = "idString";

    public static final Uri CONTENT_URI = Uri.parse("content://" + DBConstants.AUTHORITY + "/" + TABLE_NAME);


    /**
     * Placeholders fill in argument order, giving _id as an autoincrementing integer key followed
     * by eight text columns: title, start_adte, end_date, content, type, status, timeStamp and
     * idString.
     */
    public static final String SQL_CREATE_TABLE = String.format("create table %s(%s integer PRIMARY KEY AUTOINCREMENT ," +
                    "%s text,%s text," + "%s text,%s text,%s text,%s text,%s text,%s text)",
            TABLE_NAME, NOTIFICATION_ID, NOTIFICATION_TITLE, NOTIFICATION_START_DATE, NOTIFICATION_END_DATE
            , NOTIFICATION_CONTENT, NOTIFICATION_TYPE, NOTIFICATION_READ_STATUS, NOTIFICATION_TIME_STAMP, NOTIFICATION_ID_STRING);

}
