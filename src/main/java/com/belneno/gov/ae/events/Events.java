/*
 * Holds one event as Gson maps it from JSON, with each field bound to the capitalized key in its
 * annotation; every value, including dates, year and month, stays a string.
 */
package com.belneno.gov.ae.events;

import com.google.gson.annotations.SerializedName;

public class Events {
    @SerializedName("StartDate")
    public String startDate;

    @SerializedName("EndDate")
    public String endDate;

    @SerializedName("Year")
    public String year;

    @SerializedName("Type")
    public String type;

    @SerializedName("Month")
    public String month;

    @SerializedName("Venue")
    public String venue;

    @SerializedName("Title")
    public String title;

    @SerializedName("Status")
    public String status;

}
