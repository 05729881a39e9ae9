/*
 * Names the USER_PROFILE table and its six text columns, and prebuilds the SQL that creates the
 * table.
 */
package com.belneno.gov.ae.db;

import android.net.Uri;

/**
 * Database class for User Profile Info.
 * 
 * All table fields.
 * 
 */
public class TableUserProfile {

	public static final String TABLE_NAME = "USER_PROFILE";

	public static final Uri CONTENT_URI = Uri.parse("content://com.belneno.gov.ae.DataBaseProvider/USER_PROFILE");

	public static final int TABLE_INDEX = 101;
	
	public static final String REG_EXP_DATE = "reg_exp_date";
	public static final String LAST_REP_DATE = "last_rep_date";
	public static final String PROFILE_PIC = "profile_pic";
	public static final String HSE_ID = "hse_id";
	public static final String FULL_NAME = "full_name";
	public static final String DYNAMIC_FIELDS = "dynamic_fields";

	/**
	 * The format fills in the table name first and then the six columns in the order given, giving
	 * "create table USER_PROFILE(reg_exp_date text ,last_rep_date text,...,dynamic_fields text)",
	 * with no key or default on any column.
	 */
	public static final String SQL_CREATE_TABLE = String.format(
			"create table %s(%s text ,%s text,%s text ,%s text,%s text ,%s text)", TABLE_NAME,
			REG_EXP_DATE, LAST_REP_DATE, PROFILE_PIC, HSE_ID, FULL_NAME, DYNAMIC_FIELDS);
}
