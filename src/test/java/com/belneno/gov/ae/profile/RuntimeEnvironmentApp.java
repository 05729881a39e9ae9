/*
 * Returns Robolectric's application so that tests can grant permissions through its shadow.
 */
package com.belneno.gov.ae.profile;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

class RuntimeEnvironmentApp {
    static Application get() {
        return RuntimeEnvironment.getApplication();
    }
}
