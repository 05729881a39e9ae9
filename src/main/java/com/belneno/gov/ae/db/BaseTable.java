/*
 * Column-type SQL fragments for building CREATE TABLE text, which each table returns from
 * createTable; booleans are stored as integers defaulting to 0.
 */
package com.belneno.gov.ae.db;

public interface BaseTable {

    String DEFAULT = " DEFAULT ";
    String DEFAULT_TEXT = "";
    String PRIMARY_KEY = " PRIMARY KEY AUTOINCREMENT ";

    String INTEGER_TYPE = " INTEGER DEFAULT 0";
    String BOOLEAN_TYPE = INTEGER_TYPE;
    String TEXT_TYPE = " TEXT DEFAULT ''";

    String COMMA_SEPARATOR = ",";

    String createTable();
}
