/*
 * Shows a three-tab screen whose pages come from KnowledgeFragmentPagerAdapter and whose tabs use
 * a custom view with a title, a separator and a bottom divider. onCreate inflates the layout,
 * finds the TabLayout and ViewPager in initObject, then wires them in setTabLayout. The selection
 * listener keeps one bottom divider visible and moves the pager, while mCurrentTabPosition
 * remembers the chosen tab so a delayed select can apply it once the tabs are built.
 */
package com.belneno.gov.ae.knowledge;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;

public class KnowledgeActivity extends HomeNavigationDrawerActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        setUpToolBar("Report an Incident");
        getNavigationView();
        initObject();
        setTabLayout();

    }

    /**
     * Starts at 0, so on first launch the delayed select below picks the first tab.
     */
    int mCurrentTabPosition = 0;

    private void setTabLayout() {
        KnowledgeFragmentPagerAdapter fragmentPagerAdapter = new KnowledgeFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(fragmentPagerAdapter);
        // A limit of 3 exceeds the two neighbours any of the three pages can have, so every page
        // stays created while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(this).inflate(R.layout.tab_layout, tabLayout, false);

            TextView tv_tabTitle = view.findViewById(R.id.tab_title);
            View tv_tabSeperator = view.findViewById(R.id.tab_seperator);
            View ll_bottomDivider = view.findViewById(R.id.ll_bottomDivider);

            tv_tabTitle.setText(tab.getText());
            tv_tabTitle.setTextColor(Color.WHITE);

            tv_tabSeperator.bringToFront();
            // The listener is attached only after this loop, so these selections toggle no
            // dividers, and the loop ends with the last tab selected.
            tab.select();
            tab.setCustomView(view);

            // Only the first tab starts with its divider shown, matching the tab the delayed
            // select will choose.
            if (i == 0) {
                ll_bottomDivider.setVisibility(View.VISIBLE);
            } else {
                ll_bottomDivider.setVisibility(View.GONE);
            }

            // With three tabs, index 2 is the rightmost, so it gets no separator.
            if (i == 2) {
                tv_tabSeperator.setVisibility(View.GONE);
            }
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentTabPosition = tab.getPosition();


                View view = tab.getCustomView();
                if (view != null){
                    View ll_bottomDivider = view.findViewById(R.id.ll_bottomDivider);
                    ll_bottomDivider.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null){
                    View ll_bottomDivider = view.findViewById(R.id.ll_bottomDivider);
                    ll_bottomDivider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // After 50 ms the tab at mCurrentTabPosition is selected; with the last tab still selected
        // from the loop, this runs onTabUnselected on it and onTabSelected on tab 0, which swaps
        // the dividers and sets the pager to page 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(mCurrentTabPosition).select();
            }
        }, 50);
    }

    private void initObject() {
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
