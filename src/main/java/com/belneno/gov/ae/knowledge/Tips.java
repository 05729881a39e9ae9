/*
 * Gson model for one tip or announcement; each SerializedName maps a JSON key to a field, and the
 * fragments parse mStartDate as "yyyy-MM-dd" when sorting.
 */
package com.belneno.gov.ae.knowledge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tips {
    @Expose
    public boolean isCollapsed = true;


    @SerializedName("Id")
    public String mId;
    @SerializedName("Name")
    public String mTitle;
    @SerializedName("Content")
    public String mDescription;
    @SerializedName("StartDate")
    public String mStartDate;
    @SerializedName("EndDate")
    public String mEndDate;
}
