/*
 * Gives tests in this package the Robolectric application through one static call.
 */
package com.belneno.gov.ae.report.ui.fragments;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

class RuntimeEnvironmentApp {
    static Application get() {
        return RuntimeEnvironment.getApplication();
    }
}
