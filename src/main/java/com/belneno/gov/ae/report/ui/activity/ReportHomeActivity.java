/*
 * Hosts the report tabs: a ViewPager filled by ReportFragmentPagerAdapter, and a TabLayout with
 * custom tab views. onCreate clears the camera image folder, checks location permission, publishes
 * the activity through a static ChangePositionListener and builds the tabs. onResume rebuilds the
 * tabs and returns to mCurrentTabPosition, or to tab 1 for some notification types. changePage
 * switches tabs for any caller, and a static back-press listener, when set, takes over the back
 * key.
 */
package com.belneno.gov.ae.report.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.report.createReport.ChangePositionListener;
import com.belneno.gov.ae.report.ui.adapters.ReportFragmentPagerAdapter;
import com.belneno.gov.ae.utility.ImageUtility;
import com.belneno.gov.ae.utility.PermissionUtility;
import com.belneno.gov.ae.views.DisplayInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ReportHomeActivity extends HomeNavigationDrawerActivity implements ChangePositionListener {
    private final String TAG = ReportHomeActivity.class.getSimpleName();
    Context mContext;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Set to this activity in onCreate, so code without a direct reference to it can call
     * changePage.
     */
    public static ChangePositionListener sChangePositionListener;
    Toolbar toolbar;
    /**
     * When non-null, onBackPressed forwards to it instead of the default; the tab listener clears
     * it whenever a tab other than index 0 is selected.
     */
    public static ReportActivityBackPressListener mReportActivityBackPressListener;
    /**
     * Index of the tab last chosen; it outlives the adapter rebuild in setTabLayout and is
     * selected again 50 ms after each rebuild.
     */
    int mCurrentTabPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_home);
        setUpToolBar("Report an Incident");
        // Runs on every creation, so camera images left from an earlier visit are removed before
        // the tabs load.
        deleteAllCameraImages();
        // Submitting needs the device's location.
        PermissionUtility.checkLocationPermission(this);

        sChangePositionListener = this;
        mContext = this;
        toolbar = getToolBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getNavigationView();
        initialization();
        setTabLayout();
    }

    /**
     * A failed delete only prints the stack trace, so the activity carries on with whatever files
     * remain.
     */
    private void deleteAllCameraImages() {
        String cameraFolderPath = ImageUtility.getFolderPath("/.HSE_APP/CAMERA/");
        File dir = new File(cameraFolderPath);
        try {
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When viewPager is set, every resume recreates the adapter and the tab views.
        if (viewPager != null) {
            setTabLayout();
            //code to open specific tab
            String notificationType = getIntent().getStringExtra("notificationType");
            if (!TextUtils.isEmpty(notificationType)) {
                // Blanks the extra so a later resume with the same intent does not jump again. For
                // example, "Open Reports" or "Submitted Reports" sets the position to 1, and any
                // other value leaves it unchanged.
                getIntent().putExtra("notificationType", "");
                switch (notificationType) {
                    case "Open Reports":
                    case "Submitted Reports":
                        mCurrentTabPosition = 1;
                        break;
                }
            }
            changePage(mCurrentTabPosition);
        }
    }

    @Override
    public void onBackPressed() {
        if (mReportActivityBackPressListener != null) {
            mReportActivityBackPressListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 100, OK passes the returned data up as this activity's result, and CANCELED
        // returns an intent with cancelled set to true. Both then go through onBackPressed, so a
        // registered back-press listener handles them in place of the default. Other result codes
        // do nothing.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                onBackPressed();
            } else if (resultCode == RESULT_CANCELED) {
                Intent intent = new Intent();
                intent.putExtra("cancelled", true);
                setResult(RESULT_CANCELED, intent);
                onBackPressed();
            }
        }

        // For request 102, OK passes the data up and leaves through onBackPressed; 555 or CANCELED
        // keeps the screen; any other code leaves without setting a result.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                onBackPressed();
            }else if(resultCode==555 || resultCode==RESULT_CANCELED)
            {
                //stay on this screen
            } else {
                onBackPressed();
            }
        }
    }

    private void initialization() {
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Each call builds a new adapter, keeps up to three pages alive on each side of the current
     * one, and links the tabs to the pager. It then replaces each tab's view with one inflated
     * from tab_layout.
     */
    private void setTabLayout() {
        // Drops the listener of an earlier call, so the selections below leave mCurrentTabPosition.
        tabLayout.setOnTabSelectedListener(null);
        ReportFragmentPagerAdapter pagerAdapter = new ReportFragmentPagerAdapter(mContext, getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        //make tabLayout custom using tab_layout.xml
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(mContext).inflate(R.layout.tab_layout, tabLayout, false);

            TextView tabTitle = tabView.findViewById(R.id.tab_title);
            View tab_seperator = tabView.findViewById(R.id.tab_seperator);
            View ll_bottomDivider = tabView.findViewById(R.id.ll_bottomDivider);
            tabTitle.setText(tab.getText());
            tabTitle.setTextColor(Color.WHITE);

            tab_seperator.bringToFront();

            tab.select();
            tab.setCustomView(tabView);

            // Both branches hide the bottom divider; it becomes visible only for the tab chosen in
            // onTabSelected.
            if (i == 0) {
                ll_bottomDivider.setVisibility(View.GONE);
            } else {
                ll_bottomDivider.setVisibility(View.GONE);
            }

            if (i == 2) {
                tab_seperator.setVisibility(View.GONE);
            }
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Records the chosen tab, so the next rebuild or changePage(-10) returns to it.
                mCurrentTabPosition = tab.getPosition();
                // Any tab other than index 0 drops the back-press listener, so back falls through
                // to super.onBackPressed there.
                if (mCurrentTabPosition != 0) {
                    mReportActivityBackPressListener = null;
                }

                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View ll_bottomDivider = tabView.findViewById(R.id.ll_bottomDivider);
                    ll_bottomDivider.setVisibility(View.VISIBLE);

                    // The pager only moves when the tab has its custom view.
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View ll_bottomDivider = tabView.findViewById(R.id.ll_bottomDivider);
                    ll_bottomDivider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After 50 ms, selects mCurrentTabPosition again, so the remembered tab shows rather than
        // the last one selected in the loop above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //select tab which is previously selected (mCurrentTabPosition).
                tabLayout.getTabAt(mCurrentTabPosition).select();
            }
        }, 50);


    }

    /**
     * Can be called from any thread: it moves to the UI thread, waits 10 ms, dismisses the loader
     * and then moves the pager. For example, changePage(2) shows the page at index 2.
     */
    @Override
    public void changePage(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //dismiss loader
                        DisplayInfo.dismissLoader(ReportHomeActivity.this);
                        if (viewPager != null) {
                            //position==-10 keeps the current tab
                            if (position == -10) {
                                viewPager.setCurrentItem(mCurrentTabPosition);
                            } else {
                                viewPager.setCurrentItem(position);
                            }
                        }
                    }
                }, 10);
            }
        });
    }

    /**
     * Contract for the handler that onBackPressed calls while mReportActivityBackPressListener is
     * set.
     */
    public interface ReportActivityBackPressListener {
        void onBackPressed();
    }
}
