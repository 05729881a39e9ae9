/*
 * Input to submitPerformanceRepport: month, year, plot and the scored question groups.
 */
package com.belneno.gov.ae.performance;

public class PerformanceReport {

    public  String month;
    public String year;
    public String plot;
    public PerformanceQuestions performanceQuestions;
}
