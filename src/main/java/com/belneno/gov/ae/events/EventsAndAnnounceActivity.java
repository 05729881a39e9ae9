/*
 * Shows a two-tab screen inside the navigation drawer activity, with events on the first tab and
 * announcements on the second. onCreate sets the layout and toolbar and finds the tab layout and
 * pager. Each onResume then builds a fresh pager adapter and fresh tab views, so initialization
 * must already have run. The intent extra "notificationType" picks the tab shown first. Each tab
 * gets a custom view whose bottom divider marks the selected tab, and a listener moves that
 * divider when the selection changes.
 */
package com.belneno.gov.ae.events;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belneno.gov.ae.HomeNavigationDrawerActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.announcements.AnnouncementFragment;

import java.util.ArrayList;

public class EventsAndAnnounceActivity extends HomeNavigationDrawerActivity {
    private final String TAG = this.getClass().getSimpleName();

    Toolbar toolbar;
    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_home);
        setUpToolBar("Events");
        getNavigationView();
        // mContext is set before onResume runs, because setTabLayout passes it to the adapter and
        // uses it to inflate the tab views.
        mContext = this;
        toolbar = getToolBar();
        initialization();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTabLayout();
    }

    /**
     * Assigned in initialization during onCreate; onResume always follows onCreate, so both fields
     * are set by the time setTabLayout uses them.
     */
    TabLayout tabLayout;
    ViewPager viewPager;

    private void initialization() {
        tabLayout = findViewById(R.id.tablayout);

        viewPager = findViewById(R.id.viewpager);
    }

    private void setTabLayout() {

        // The adapter is rebuilt on every resume, so the tabs and their custom views are recreated
        // each time the screen returns to the foreground.
        MainPagerAdapter mVpAdapter = new MainPagerAdapter(mContext, getSupportFragmentManager());
        viewPager.setAdapter(mVpAdapter);
        // The limit of 12 is larger than the two pages here, so both fragments stay alive while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(12);
        tabLayout.setupWithViewPager(viewPager);
        int selectedIndex = 0;

        // If the extra is missing (null), selectedIndex stays 0 and the events tab is shown.
        String notificationType = getIntent().getStringExtra("notificationType");

        if (notificationType != null) {
            // "Announcements" selects index 1. "Events" or any other value selects index 0.
            switch (notificationType) {
                case "Announcements": {
                    selectedIndex = 1;
                }
                break;
                case "Events": {
                    selectedIndex = 0;
                }
                break;
                default: {
                    selectedIndex = 0;
                }
            }
        }

        // Replaces each tab's default look with the tab_layout view, copying the tab's title into
        // it in white text.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);


            View view = LayoutInflater.from(mContext).inflate(R.layout.tab_layout, tabLayout, false);
            TextView tv_title = view.findViewById(R.id.tab_title);
            View seperator = view.findViewById(R.id.tab_seperator);
            View llBottomDivider = view.findViewById(R.id.ll_bottomDivider);
            tv_title.setText(tab.getText());
            tv_title.setTextColor(Color.WHITE);
            seperator.bringToFront();
            // Each tab is selected in turn before the custom listener below is attached, so the
            // divider state is set by hand from selectedIndex rather than through that listener.
            tab.select();
            tab.setCustomView(view);
            if (i == selectedIndex) {
                llBottomDivider.setVisibility(View.VISIBLE);
            } else {
                llBottomDivider.setVisibility(View.GONE);
            }
            // Index 1 is the last of the two tabs, so its separator is hidden.
            if (i == 1) {
                seperator.setVisibility(View.GONE);
            }

        }
        // The divider is shown on the newly selected tab, which also moves the pager to that
        // position, and is hidden on the tab that loses selection. Tabs without a custom view are
        // ignored.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View view = tab.getCustomView();
                if (view != null) {
                    View llBottomDivider = view.findViewById(R.id.ll_bottomDivider);
                    llBottomDivider.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(tab.getPosition());

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View view = tab.getCustomView();
                if (view != null) {
                    View llBottomDivider = view.findViewById(R.id.ll_bottomDivider);
                    llBottomDivider.setVisibility(View.GONE);


                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The chosen page is set last, after the tabs and listener are in place.
        viewPager.setCurrentItem(selectedIndex);

    }

    /**
     * Supplies the two pages and their titles. Titles come from string resources in the same order
     * as the positions in getItem.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;
        ArrayList<String> tabsList = new ArrayList<>();

        public MainPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
            tabsList = new ArrayList<>();
            tabsList.add(getString(R.string.title_events));
            tabsList.add(getString(R.string.title_announcements));

        }


        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    Fragment tabFragment = new EventsFragments();

                    Bundle bundle = new Bundle();
                    // Each fragment receives its page position under the key "position".
                    bundle.putInt("position", position);
                    tabFragment.setArguments(bundle);

                    return tabFragment;
                case 1:
                    Fragment tabFragment2 = new AnnouncementFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("position", position);
                    tabFragment2.setArguments(bundle2);
                    return tabFragment2;


                // getCount is 2, so the pager only asks for positions 0 and 1 and this branch is
                // not reached.
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            return tabsList != null ? tabsList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is read from tabsList by position, so the list order must match the order
            // in getItem.
            return tabsList.get(position);
        }
    }
}
