/*
 * Makes a view's outline follow its rectangular bounds by setting the platform's bounds outline
 * provider.
 */
package com.belneno.gov.ae.report.CustomTabLayout;

import android.view.View;
import android.view.ViewOutlineProvider;

class ViewUtilsLollipop {

    static void setBoundsViewOutlineProvider(View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

}
