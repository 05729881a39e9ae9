/*
 * Maps table indices 0 to 4 to create statements and table names for the helper's create and
 * upgrade code. It also holds the database file name, the version and the provider authority.
 */
package com.belneno.gov.ae.db;

public class DBConstants {

    /**
     * Upper bound of the onCreate loop, so each index from 0 to TABLE_COUNT-1 must have a create
     * statement.
     */
    public static final int TABLE_COUNT = 5;

    /**
     * The switches below key on 0 to 4, not on these 100-series values.
     */
    public static final int TABLE_REPORTS = 100;

    public static final int TABLE_PLOTS = 101;

    public static final int TABLE_TYPES = 102;

    public static final int TABLE_USER_PROFILE = 103;

    public static final int TABLE_NOTIFICATIOS = 104;

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    public static final int DB_VERSION = 51;

    public static final String DB_NAME = "dcca.db";

    public static String getTableCreateStatement(int tableId) {

        String sql = null;

        switch (tableId) {
            case 0:
                sql = new TableReports().createTable();
                break;
            case 1:
                sql = TablePlot.SQL_CREATE_TABLE;
                break;
            case 2:
                sql = TableType.SQL_CREATE_TABLE;
                break;
            case 3:
                sql = TableUserProfile.SQL_CREATE_TABLE;
                break;
            case 4:
                sql = TableNotifications.SQL_CREATE_TABLE;
                break;

            default:
        }
        // Any index outside 0 to 4 falls through to the default and returns null.
        return sql;
    }

    public static String getTableName(int tableId) {

        String tableName = null;

        switch (tableId) {
            case 0:
                tableName = "REPORTS";
                break;
            case 1:
                tableName = TablePlot.TABLE_NAME;
                break;
            case 2:
                tableName = "TYPES";
                break;
            case 3:
                tableName = "USER_PROFILE";
                break;
            case 4:
                tableName = TableNotifications.TABLE_NAME;
                break;

            default:
        }
        return tableName;
    }

    public static final String AUTHORITY = "com.belneno.gov.ae.DataBaseProvider";
}
