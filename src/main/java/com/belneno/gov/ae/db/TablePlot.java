/*
 * Plot table definition whose create statement yields PLOTS(_id text, title text), with no key on
 * _id, so keeping one row per id is left to the code that writes rows.
 */
package com.belneno.gov.ae.db;

import android.net.Uri;

public class TablePlot {

    public static final String TABLE_NAME = "PLOTS";

    public static final int TABLE_INDEX = 101;

    public static final String PLOT_ID = "_id";

    public static final String PLOT_NAME = "title";

    public static final Uri CONTENT_URI = Uri.parse("content://" + DBConstants.AUTHORITY + "/" + TABLE_NAME);

    public static final String SQL_CREATE_TABLE = String.format("create table %s(%s" +
            " text ,%s text)", TABLE_NAME, PLOT_ID, PLOT_NAME);
}
