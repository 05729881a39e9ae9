/*
 * Supplies the three fixed tabs of the report screen: the create form at position 0 and two
 * OpenSaveReportFragment instances. The reportMode argument tells them to show open reports at
 * position 1 or saved ones at position 2. Titles come from string resources through the stored
 * context.
 */
package com.belneno.gov.ae.report.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.report.createReport.ChangePositionListener;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.report.ui.fragments.CreateNewReportFragment;
import com.belneno.gov.ae.report.ui.fragments.OpenSaveReportFragment;

public class ReportFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    ChangePositionListener listener;

    public ReportFragmentPagerAdapter(Context context, FragmentManager fm, ChangePositionListener listener) {
        super(fm);
        mContext = context;
        this.listener = listener;
    }

    public Fragment getItem(int position) {
        // Each call builds a new fragment with its own arguments bundle. The create form gets an
        // empty one.
        Bundle b = new Bundle();
        if(position == 0){
            CreateNewReportFragment cnrf = new CreateNewReportFragment();
            cnrf.setArguments(b);
            return cnrf;
        }
        else if(position == 1){
            OpenSaveReportFragment ocrf = new OpenSaveReportFragment();
            b.putInt("reportMode", Reports.OPEN_MODE);
            ocrf.setArguments(b);
            return ocrf;
        }
        else
        {
            // Any position other than 0 or 1 lands here and gets SAVE_MODE, so getCount and these
            // branches must stay in step.
            OpenSaveReportFragment ocrf = new OpenSaveReportFragment();
            b.putInt("reportMode", Reports.SAVE_MODE);
            ocrf.setArguments(b);
            return ocrf;
        }

    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        switch (position) {
            case 0:
                return mContext.getString(R.string.title_create_new_report);
            case 1:
                return mContext.getString(R.string.title_submit_open_reports);
            case 2:
                return mContext.getString(R.string.title_saved_reports);
        }
        // Positions outside 0 to 2 have no title.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
