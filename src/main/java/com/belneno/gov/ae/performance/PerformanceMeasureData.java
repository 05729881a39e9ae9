/*
 * Gson fills one of these per "data" array element; the key Plot goes to plotName,
 * SafetyPlotOfficer to plot.
 */
package com.belneno.gov.ae.performance;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerformanceMeasureData {

    @SerializedName("Plot")
    public String plotName;
    @SerializedName("SafetyPlotOfficer")
    public String plot;

    public List<PendingMonths> pendingMonths;
}
