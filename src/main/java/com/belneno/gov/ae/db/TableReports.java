/*
 * Defines the REPORTS table as a static map from column name to SQL type clause and turns that map
 * into a CREATE TABLE statement. The static block fills TABLE_COLUMNS once, when the class loads.
 * createTable later reads the keys and the values of that same unchanged map into two lists, so
 * the name at index i always pairs with the type at index i. CONTENT_URI gives the table's address
 * under the DataBaseProvider authority.
 */
package com.belneno.gov.ae.db;

import android.net.Uri;

import com.belneno.gov.ae.utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database class for Reports.
 * 
 * All table fields.
 * 
 */
public class TableReports implements BaseTable {

	final String TAG = this.getClass().getSimpleName();

	public static final String TABLE_NAME = "REPORTS";

	public static final Uri CONTENT_URI = Uri.parse("content://com.belneno.gov.ae.DataBaseProvider/REPORTS");

	public static final int TABLE_INDEX = 100;

	/**
	 * Being a HashMap, this map iterates in hash order, not put order, so the columns of the
	 * generated CREATE TABLE follow that order. The keySet and values views of one unmodified map
	 * list their entries in the same order, which createTable relies on.
	 */
	public static final Map<String, String> TABLE_COLUMNS = new HashMap<String, String>();
	
	public static final String REPORT_ROW_ID = "rowId";
	public static final String REPORT_ID = "reportId";
	public static final String REPORT_PLOT_NAME = "plotName";
	public static final String REPORT_PLOT_ID = "plotId";
	public static final String REPORT_TITLE = "title";
	public static final String REPORT_TYPE = "type";
	public static final String REPORT_CATEGORY = "cat";
	public static final String REPORT_DATE = "reportDate";
	public static final String REPORT_TIME = "reportTime";
	public static final String REPORT_BUILDING = "building";
	public static final String REPORT_MODE = "mode";
	public static final String REPORT_TEXT_REPORT = "textReport";
	public static final String REPORT_DESCRIPTION = "desc";
	public static final String REPORT_LATITUDE = "latitude";
	public static final String REPORT_LONGITUDE = "longitude";
	public static final String REPORT_IMAGE_1 = "img1";
	public static final String REPORT_IMAGE_2 = "img2";
	public static final String REPORT_IMAGE_3 = "img3";
	public static final String REPORT_IMAGE_PATH_1 = "imgP1";
	public static final String REPORT_IMAGE_PATH_2 = "imgP2";
	public static final String REPORT_IMAGE_PATH_3 = "imgP3";
	public static final String REPORT_IMAGE_NAME_1 = "imgName1";
	public static final String REPORT_IMAGE_NAME_2 = "imgName2";
	public static final String REPORT_IMAGE_NAME_3 = "imgName3";
	public static final String REPORT_TIME_STAMP_FROM_SERVER = "timeStamp";

	static {
		// Every type clause begins with a space because createTable joins name and type with
		// nothing between them. rowId is the only primary key; SQLite accepts AUTOINCREMENT only
		// on an INTEGER PRIMARY KEY column.
		TABLE_COLUMNS.put(REPORT_ROW_ID, " INTEGER DEFAULT 0 PRIMARY KEY AUTOINCREMENT ");
		TABLE_COLUMNS.put(REPORT_ID, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_TITLE, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_PLOT_ID, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_PLOT_NAME, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_TYPE, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_CATEGORY, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_DATE, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_BUILDING, " TEXT DEFAULT ''");
		// Apart from rowId, mode is the only INTEGER column; every other column is TEXT with an
		// empty-string default.
		TABLE_COLUMNS.put(REPORT_MODE, " INTEGER DEFAULT 0");
		TABLE_COLUMNS.put(REPORT_TEXT_REPORT, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_DESCRIPTION, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_LATITUDE, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_LONGITUDE, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_1, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_2, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_3, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_PATH_1, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_PATH_2, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_PATH_3, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_NAME_1, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_NAME_2, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_IMAGE_NAME_3, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_TIME, " TEXT DEFAULT ''");
		TABLE_COLUMNS.put(REPORT_TIME_STAMP_FROM_SERVER, " TEXT DEFAULT ''");
	}

	@Override
	public String createTable() {
		// The statement is built by plain concatenation. For a map of {a: " TEXT", b: " INTEGER"},
		// index 0 appends "a TEXT," and the last index appends "b INTEGER)", giving "CREATE TABLE
		// REPORTS(a TEXT,b INTEGER)".
		String sqlQuery = "CREATE TABLE " + TABLE_NAME + "(";
		List<String> columnFields = new ArrayList<String>(
				TABLE_COLUMNS.keySet());
		List<String> columnDataType = new ArrayList<String>(
				TABLE_COLUMNS.values());
		for (int i = 0; TABLE_COLUMNS != null && i < (TABLE_COLUMNS.size()); i++) {
			// Only the final entry closes the parenthesis; every earlier entry ends in a comma.
			if (i == columnDataType.size() - 1) {
				sqlQuery = sqlQuery + columnFields.get(i) + columnDataType.get(i) + ")";
			} else {
				sqlQuery = sqlQuery + columnFields.get(i) + columnDataType.get(i) + ",";
			}
		}
		// The full statement is logged before it is returned.
		Logger.d(TAG, sqlQuery);
		return sqlQuery;
	}
}
