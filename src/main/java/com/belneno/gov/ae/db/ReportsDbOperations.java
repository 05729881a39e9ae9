/*
 * Keeps local copies of reports, plots and report types by going through the content resolver to
 * each table's URI, converting between Reports objects and rows. A report is replaced by deleting
 * the row with the same reportId and inserting a new one, so the row always comes from the latest
 * object passed to addReports. The list readers return an empty list, never null, when nothing
 * matches. getReportsValues is the shared row-to-object conversion, and whether it reads image
 * paths depends on how many columns the cursor has.
 */
package com.belneno.gov.ae.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportsDbOperations {

    Context mContext;
    ContentResolver mContentResolver;

    public ReportsDbOperations(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
    }

    public void addPlots(ArrayList<Reports> reportsList) {

        ContentValues values = new ContentValues();
        String where;
        for (Reports reports : reportsList) {

            where = TablePlot.PLOT_ID + "=?";
            // Deleting before inserting keeps one row per plot id, since the plot table's id
            // column has no key constraint. The same ContentValues is reused, with both keys
            // overwritten on each pass.
            mContentResolver.delete(TablePlot.CONTENT_URI, where, new String[]{String.valueOf(reports.getPlotId())});
            values.put(TablePlot.PLOT_ID, reports.getPlotId());
            values.put(TablePlot.PLOT_NAME, reports.getPlotName());
            mContentResolver.insert(TablePlot.CONTENT_URI, values);
        }
    }

    public void addType(ArrayList<Reports> reportsList) {

        ContentValues values = new ContentValues();

        // Clears every type row first, so the table ends up holding only the types in this list.
        mContentResolver.delete(TableType.CONTENT_URI, null, null);
        for (Reports reports : reportsList) {

            values.put("type_name", reports.getReportType());

            mContentResolver.insert(TableType.CONTENT_URI, values);
        }
    }

    public void addPlotReport(ArrayList<Reports> reportsList) {

        ContentValues values = new ContentValues();
        // Adds rows to the types table without clearing it; each row carries only plot_report,
        // because values never receives type_name here.
        for (Reports reports : reportsList) {

            values.put("plot_report", reports.getPlotReport());
            mContentResolver.insert(TableType.CONTENT_URI, values);
        }
    }

    public void updateReport(Reports reports) {

        String where = "reportId=?";
        // Removes the old row before copyImagesToFolder and the re-insert, so the report is
        // replaced rather than duplicated.
        mContentResolver.delete(TableReports.CONTENT_URI, where, new String[]{String.valueOf(reports.getReportId())});
        reports = reports.copyImagesToFolder(reports);
        addReports(reports);
    }

    public void updateLocalDbForFetchOpenReports(Reports server) {

        /**
         * To keep the stored image paths
         */
        Reports mReports = getReport(server.getReportId());
        // Local image paths win whenever the stored copy has at least one. For example, stored
        // paths [a, b] replace whatever the server object held, while an empty stored list leaves
        // the server's paths in place.
        if (mReports != null && mReports.getAttachedImagesPath() != null && mReports.getAttachedImagesPath().size() > 0) {
            server.setAttachedImagesPath(mReports.getAttachedImagesPath());
        }

        String where = "reportId=?";
        mContentResolver.delete(TableReports.CONTENT_URI, where, new String[]{String.valueOf(server.getReportId())});
        addReports(server);
    }

    public void delete(String id) {

        String where = "reportId=?";
        mContentResolver.delete(TableReports.CONTENT_URI, where, new String[]{String.valueOf(id)});
    }

    public ArrayList<Reports> fetchPlotsFromLocalDB() {

        ArrayList<Reports> reportsArrayList = new ArrayList<Reports>();
        Reports reports;
        Cursor cursor = mContentResolver.query(TablePlot.CONTENT_URI, null, null, null, null);
        // moveToFirst followed by the do-while reads each row once; the count check keeps an empty
        // cursor out of the loop, whose body would otherwise read from no row.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                String plotId = cursor.getString(cursor.getColumnIndex(TablePlot.PLOT_ID));
                String plotName = cursor.getString(cursor.getColumnIndex(TablePlot.PLOT_NAME));
                reports = new Reports();
                reports.setPlotId(plotId);
                reports.setPlotName(plotName);
                reportsArrayList.add(reports);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return reportsArrayList;
    }

    public ArrayList<Reports> fetchTypesFromLocalDB() {

        Reports reports;
        ArrayList<Reports> reportsArrayList = new ArrayList<Reports>();
        Cursor cursor = mContentResolver.query(TableType.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                // Each row from addType fills only type_name and each row from addPlotReport fills
                // only plot_report, so the other value comes from whatever that column holds by
                // default.
                String plotReport = cursor.getString(cursor.getColumnIndex("plot_report"));
                String typeName = cursor.getString(cursor.getColumnIndex("type_name"));
                reports = new Reports();
                reports.setPlotReport(plotReport);
                reports.setReportType(typeName);
                reportsArrayList.add(reports);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return reportsArrayList;
    }

    public String getPlotId(String plotName) {

        String plotId = "";
        String where;
        where = TablePlot.PLOT_NAME + "=?";
        Cursor cursor = mContentResolver.query(TablePlot.CONTENT_URI, null, where, new String[]{String.valueOf(plotName)}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Loops through all matches, so when several plots share a name the last row's id is
            // returned; with no match the initial empty value is returned.
            do {
                plotId = cursor.getString(cursor.getColumnIndex(TablePlot.PLOT_ID));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return plotId;
    }

    /**
     * Check if the reportId is existing in DB
     */
    public int isReportIdExist(int reportId) {

        Cursor cur = null;
        int id = 0;
        // The int is quoted into the SQL text instead of being bound as an argument, so 42 yields
        // reportId='42'.
        String where;
        where = "reportId" + "=" + "'" + reportId + "'";

        cur = mContentResolver.query(TableReports.CONTENT_URI, null, where, null, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            // Returns the first column of the first matching row as an int, or 0 when no row
            // matches.
            id = cur.getInt(0);
        }
        if (cur != null) {
            cur.close();
        }
        return id;
    }

    public ArrayList<Reports> getReports(int mode) {

        ArrayList<Reports> reports = new ArrayList<Reports>();
        String where;
        where = "mode" + "=" + "'" + mode + "'";
        // Exactly ten columns are selected, which keeps getReportsValues from reading the image
        // columns. mode is not selected, so it is set from the argument.
        String[] projection = new String[]{"title", "type", "plotName",
                "plotId", "cat", "building", "textReport",
                "reportId", "reportDate", "timeStamp"};
        // The newest server timestamp comes first.
        Cursor cursor = mContentResolver.query(TableReports.CONTENT_URI, projection, where, null, "timeStamp" + " DESC");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Reports r = getReportsValues(cursor);
                r.setReportMode(mode);
                reports.add(r);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return reports;
    }

    public Reports getReport(String reportId) {

        String where;
        where = "reportId=?";
        Reports r;

        // A null projection returns every column, so getReportsValues reads image paths here if
        // the table has more than ten columns; only the first matching row is used.
        Cursor cursor = mContentResolver.query(TableReports.CONTENT_URI, null, where, new String[]{String.valueOf(reportId)}, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            r = getReportsValues(cursor);
            cursor.close();
            return r;
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    private Reports getReportsValues(Cursor cursor) {

        Reports reports;
        ArrayList<String> attachedImages = new ArrayList<>();
        ArrayList<String> attachedImagesPath = new ArrayList<>();
        reports = new Reports();
        reports.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        reports.setReportType(cursor.getString(cursor.getColumnIndex("type")));
        reports.setPlotName(cursor.getString(cursor.getColumnIndex("plotName")));
        reports.setPlotId(cursor.getString(cursor.getColumnIndex("plotId")));
        reports.setPlotReport(cursor.getString(cursor.getColumnIndex("cat")));
        reports.setBuilding(cursor.getString(cursor.getColumnIndex("building")));
        reports.setReportNote(cursor.getString(cursor.getColumnIndex("textReport")));
        reports.setReportId(cursor.getString(cursor.getColumnIndex("reportId")));
        reports.setDate(cursor.getString(cursor.getColumnIndex("reportDate")));
        reports.setTimeStampFromServer(cursor.getLong(cursor.getColumnIndex("timeStamp")));

        // More than ten columns means a full row rather than the ten-column projection from
        // getReports. All three path slots are added, nulls included, and the attached images list
        // is left empty.
        if (cursor.getColumnCount() > 10) {
            attachedImagesPath.add(cursor.getString(cursor.getColumnIndex("imgP1")));
            attachedImagesPath.add(cursor.getString(cursor.getColumnIndex("imgP2")));
            attachedImagesPath.add(cursor.getString(cursor.getColumnIndex("imgP3")));
            reports.setAttachedImages(attachedImages);
            reports.setAttachedImagesPath(attachedImagesPath);
        }
        return reports;
    }

    /**
     * Delete old saved reports
     *
     * @return number of deleted rows
     */
    public int deleteOldSavedReports() {

        int rows = 0;

        // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which is ten days and still within int range;
        // rows in mode 1 whose local insert time is older than that are removed.
        String where = "reportTime" + "<" + (System.currentTimeMillis() - (10 * 24 * 60 * 60 * 1000)) + " " + "AND" + " " + "mode" + "=" + 1;
        rows = mContentResolver.delete(TableReports.CONTENT_URI, where, null);

        return rows;
    }

    public void addReports(Reports reports) {

        ContentValues values = new ContentValues();
        values.put("building", reports.getBuilding());
        values.put("plotName", reports.getPlotName());
        values.put("type", reports.getReportType());
        values.put("plotId", reports.getPlotId());
        values.put("textReport", reports.getReportNote());
        values.put("title", reports.getTitle());
        values.put("reportId", reports.getReportId());
        values.put("cat", reports.getPlotReport());
        // timeStamp holds the server time used for sorting, while reportTime below holds the local
        // insert time that deleteOldSavedReports compares against.
        values.put("timeStamp", reports.getTimeStampFromServer());
        String date = "";
        // Reformats a yyyy-MM-dd HH:mm:ss date into dd,MMM yyyy hh:mm:ss a; any exception while
        // parsing falls back to the current time formatted by Utils.convertTime.
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd,MMM yyyy hh:mm:ss a");
            date = outputFormat.format(inputFormat.parse(reports.getDate()));
        } catch (Exception e) {
            date = Utils.convertTime(System.currentTimeMillis());
        }
        values.put("reportDate", date);
        values.put("reportTime", System.currentTimeMillis());
        values.put("mode", reports.getReportMode());
        List<String> imagesPathList = reports.getAttachedImagesPath();

        if (imagesPathList != null) {
            // Only the first three paths are stored, in imgP1 to imgP3. A fourth or later index
            // matches no case and is dropped, and fewer paths leave the remaining columns unset.
            for (int i = 0; i < imagesPathList.size(); i++) {
                switch (i) {
                    case 0:
                        values.put("imgP1", imagesPathList.get(i));
                        break;
                    case 1:
                        values.put("imgP2", imagesPathList.get(i));
                        break;
                    case 2:
                        values.put("imgP3", imagesPathList.get(i));
                        break;
                }
            }

        }
        mContext.getContentResolver().insert(TableReports.CONTENT_URI, values);
    }


    public void deleteAllPlots() {
        // A null selection deletes every plot row.
        mContext.getContentResolver().delete(TablePlot.CONTENT_URI, null, null);
    }

}
