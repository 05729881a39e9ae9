/*
 * Mutable report record that Android can pass between components as a Parcelable, with lists of
 * image references for the report and for its closing. Getters and setters hold the state.
 * writeToParcel and the Parcel constructor move a fixed set of scalar fields in one agreed order,
 * and CREATOR is the entry point Android uses to rebuild an instance. copyImagesToFolder works on
 * the report passed to it: it copies each attached image file and swaps the stored paths for the
 * copies.
 */
package com.belneno.gov.ae.report.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.belneno.gov.ae.utility.ImageUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Reports implements Parcelable {
    /**
     * Values for reportMode. REPORT_MODE_FRESH is 0, which is also what a new Reports holds until
     * setReportMode is called, because int fields start at zero.
     */
    public static final int REPORT_MODE_FRESH = 0, REPORT_MODE_SAVED = 1, REPORT_MODE_OPENED = 2,REPORT_MODE_CLOSED=3,REPORT_MODE_FRESH_TO_CLOSE=4;
    /**
     * These action codes share numbers with the modes above: SAVE_MODE equals REPORT_MODE_SAVED,
     * OPEN_MODE equals REPORT_MODE_OPENED and CLOSE_MODE equals REPORT_MODE_CLOSED, so a stored 2
     * matches both.
     */
    public static final int SAVE_MODE = 1, OPEN_MODE = 2, CLOSE_MODE = 3;

    int id;


    String ReportId; //report server id
    int reportMode;//report state
    String title;
    String reportNote;
    String reportType;
    String reportStatus;
    String plotId;
    String date;
    String plotReport;
    double latitude;
    double longitude;

    String building;
    String plotName;

    int reportCategory;
    int isSubmitted;
    String imageString;

    String selectedImagePath;
    long timeStampFromServer;



    /**
     * The four image lists start empty rather than null, but their setters store whatever list
     * they are given, null included. Their getters and setters hand over the list object itself,
     * so edits made through a returned list show up in this report.
     */
    List<String> mSelectedImages = new ArrayList<>();
    String description;
    List<String> mSelectedImagesForClose = new ArrayList<>();
    List<String> mSelectedImagesPath = new ArrayList<>();
    List<String> mSelectedImagesPathForClose = new ArrayList<>();



    public List<String> getAttachedImagesPath() {
        return mSelectedImagesPath;
    }

    public void setAttachedImagesPath(List<String> mSelectedImagesPath) {
        this.mSelectedImagesPath = mSelectedImagesPath;
    }

    public List<String> getAttachedImagesPathForClose() {
        return mSelectedImagesPathForClose;
    }

    public void setAttachedImagesPathForClose(List<String> mSelectedImagesPathForClose) {
        this.mSelectedImagesPathForClose = mSelectedImagesPathForClose;
    }

    public Reports() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one without the other shifts every later read. Fields not read here, such as
     * ReportId, reportMode and the image lists, keep their defaults in the rebuilt object.
     */
    protected Reports(Parcel in) {
        id = in.readInt();
        title = in.readString();
        reportNote = in.readString();
        plotId = in.readString();
        date = in.readString();
        building = in.readString();
        plotName = in.readString();
        reportCategory = in.readInt();
        isSubmitted = in.readInt();
        imageString = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        selectedImagePath = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReportId() {
        return ReportId;
    }

    public void setReportId(String reportId) {
        ReportId = reportId;
    }

    public int getReportMode() {
        return reportMode;
    }

    public void setReportMode(int reportMode) {
        this.reportMode = reportMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReportNote() {
        return reportNote;
    }

    public void setReportNote(String reportNote) {
        this.reportNote = reportNote;
    }



    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    public String getPlotId() {
        return plotId;
    }

    public void setPlotId(String plotId) {
        this.plotId = plotId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPlotReport() {
        return plotReport;
    }

    public void setPlotReport(String plotReport) {
        this.plotReport = plotReport;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getPlotName() {
        return plotName;
    }

    public void setPlotName(String plotName) {
        this.plotName = plotName;
    }

    public int getReportCategory() {
        return reportCategory;
    }

    public void setReportCategory(int reportCategory) {
        this.reportCategory = reportCategory;
    }

    public int getIsSubmitted() {
        return isSubmitted;
    }

    public void setIsSubmitted(int isSubmitted) {
        this.isSubmitted = isSubmitted;
    }

    public String getImageString() {
        return imageString;
    }


    public void setImageString(String imageString) {
        this.imageString = imageString;
    }


    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public void setSelectedImagePath(String selectedImagePath) {
        this.selectedImagePath = selectedImagePath;
    }

    public long getTimeStampFromServer() {
        return timeStampFromServer;
    }

    public void setTimeStampFromServer(long timeStampFromServer) {
        this.timeStampFromServer = timeStampFromServer;
    }

    public List<String> getAttachedImages() {
        return mSelectedImages;
    }

    public void setAttachedImages(List<String> mSelectedImages) {
        this.mSelectedImages = mSelectedImages;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getAttachedImagesForClose() {
        return mSelectedImagesForClose;
    }

    public void setAttachedImagesForClose(List<String> mSelectedImagesForClose) {
        this.mSelectedImagesForClose = mSelectedImagesForClose;
    }

    /**
     * Android calls CREATOR to rebuild Reports instances from a Parcel and to allocate arrays of
     * them.
     */
    public static final Creator<Reports> CREATOR = new Creator<Reports>() {
        @Override
        public Reports createFromParcel(Parcel in) {
            return new Reports(in);
        }

        @Override
        public Reports[] newArray(int size) {
            return new Reports[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen values: id, the six strings title through plotName, reportCategory,
     * isSubmitted, imageString, latitude, longitude and selectedImagePath. The Parcel constructor
     * must read them back in this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(reportNote);
        dest.writeString(plotId);
        dest.writeString(date);
        dest.writeString(building);
        dest.writeString(plotName);
        dest.writeInt(reportCategory);
        dest.writeInt(isSubmitted);
        dest.writeString(imageString);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(selectedImagePath);
    }

    /**
     * Copies every file in rpt's attached image paths and rewrites each list entry to point at its
     * copy. Only rpt is read and changed, never this instance, and a null rpt comes back as null.
     */
    public  Reports copyImagesToFolder(Reports rpt){

        if(rpt != null){
            List<String>  imgList  =rpt.getAttachedImagesPath();
            // The null check sits in the loop condition, so a null list skips the loop; entries
            // are only replaced, never added or removed, so the size stays fixed.
            for(int index =0; imgList != null && index < imgList.size(); index ++){
                String imgPath = imgList.get(index);
                File sourceFile = new File(imgPath);
                try {
                    // The copy is named from the report id, the current time and the index; for
                    // example, report id R7 at index 2 gives R7_<millis>_2, and a null id turns
                    // the prefix into the text null.
                    File newFile = ImageUtility.getNewFile(rpt.getReportId()+"_"+System.currentTimeMillis()+"_"+index);
                    ImageUtility.copyFile(sourceFile, newFile);
                    // Replaces the entry in place, so rpt's stored list, which is this same
                    // object, sees the new path at once.
                    imgList.set(index, newFile.getAbsolutePath());

                } catch (IOException e) {
                    // A failure only prints the stack trace; that entry keeps its original path
                    // and the loop goes on to the next image.
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stores back the same list object that was read at the start.
            rpt.setAttachedImagesPath(imgList);

        }
        return rpt;
    }
}
