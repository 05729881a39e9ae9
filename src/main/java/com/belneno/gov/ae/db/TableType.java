/*
 * Names the TYPES table and its two text columns, and prebuilds its creation SQL, which expands to
 * "create table TYPES(plot_report text,type_name text)".
 */
package com.belneno.gov.ae.db;

import android.net.Uri;

/**
 * Database class for Types.
 * 
 * All table fields.
 * 
 */
public class TableType {

	public static final String TABLE_NAME = "TYPES";

	public static final Uri CONTENT_URI = Uri.parse("content://com.belneno.gov.ae.DataBaseProvider/TYPES");

	public static final int TABLE_INDEX = 102;
	
	public static final String PLOT_REPORT = "plot_report";
	public static final String TYPE_NAME = "type_name";

	public static final String SQL_CREATE_TABLE = String.format(
			"create table %s(%s text,%s text)", TABLE_NAME,
			PLOT_REPORT, TYPE_NAME);
}
