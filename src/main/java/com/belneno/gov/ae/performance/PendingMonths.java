/*
 * Plain holder for one month and year, both kept as strings.
 */
package com.belneno.gov.ae.performance;

public class PendingMonths {

    public String month;
    public String year;
}
