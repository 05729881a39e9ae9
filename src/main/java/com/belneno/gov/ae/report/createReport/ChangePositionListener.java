/*
 * Callback for switching a paged screen to the page at a given index.
 */
package com.belneno.gov.ae.report.createReport;

public interface ChangePositionListener {
    public void changePage(int position);
}
