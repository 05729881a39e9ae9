/*
 * Hosts one OpenCloseFragment for submitting a saved or open report. It picks the header text from
 * the reportMode extra and passes that mode to the fragment as an argument.
 */
package com.belneno.gov.ae.report.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.fragments.OpenCloseFragment;

public class OpenSaveReportsActivity extends HomeNavigationDrawerActivity {

    Context mContext;
    /**
     * Keeps this single-space default when the intent has no extras; when extras exist but lack
     * the key, it becomes empty.
     */
    public String openOrSaveReportId = " ";
    public int reportMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_save_reports);
        setUpToolBar("Report an Incident");
        mContext = this;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            openOrSaveReportId = bundle.getString("openOrSaveReportId", "");
            reportMode = bundle.getInt("reportMode", -1);
        }
        TextView tv_header = findViewById(R.id.tv_header);
        // Only OPEN_MODE gets the open-report header; every other value, including the -1 default,
        // gets the saved-report header.
        if (reportMode != Reports.OPEN_MODE) {
            tv_header.setText(getString(R.string.submitSavedReport));
        } else {
            tv_header.setText(getString(R.string.submitOpenReport));
        }


        // Must run after reportMode is read, because the fragment's arguments are built from it.
        loadFragment();

    }

    /**
     * method to pass data from activity to fragment
     */
    private void loadFragment() {
        Fragment fragment = new OpenCloseFragment();
        Bundle arguments = new Bundle();

        arguments.putInt("reportMode", reportMode);//Normal/Open/Edit mode
        //pass data to fragment
        fragment.setArguments(arguments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace() drops a fragment restored into the container, so only one form shows.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
