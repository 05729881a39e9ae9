/*
 * Backs a ViewPager with one MonthsEventsFragment per tab title in monthList and passes the shared
 * event list to every page. getItem creates new pages with the title as the filter key.
 * instantiateItem and getItemPosition pass the newest events to pages that already exist. After
 * setMonthList or setEvents, the owner must call notifyDataSetChanged for the pages to update.
 */
package com.belneno.gov.ae.events;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class MonthsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    ArrayList<String> monthList = new ArrayList<>();
    List<Events> mEvents;

    public MonthsPagerAdapter(Context context, FragmentManager fm,
                              ArrayList<String> morePages, List<Events> events) {
        super(fm);
        mContext = context;
        // The list is kept by reference, so later changes to the caller's list change the tab
        // count and titles.
        monthList = morePages;
        mEvents = events;
    }

    public void setMonthList(ArrayList<String> monthList) {
        this.monthList = monthList;
    }

    public void setEvents(List<Events> mEvents) {
        this.mEvents = mEvents;
    }

    /**
     * Every existing page is handed the current events and then reported as POSITION_NONE, so
     * notifyDataSetChanged makes the pager treat all pages as changed.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof MonthsEventsFragment) {
            ((MonthsEventsFragment) object).setEvents(mEvents);
        }
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // A page's tab title is both its label and its filter key; for position 2 the fragment
        // filters by monthList.get(2).
        MonthsEventsFragment fragment = new MonthsEventsFragment(mEvents);
        args.putInt("position", position);
        args.putString("tabString", monthList.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    // A page restored by the FragmentManager skips getItem, so it gets the events here
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthsEventsFragment fragment = (MonthsEventsFragment) super.instantiateItem(container, position);
        // A page with a live view refilters at once. Otherwise only the field is set, and
        // onViewCreated filters it later.
        if (fragment.getView() != null)
            fragment.setEvents(mEvents);
        else
            fragment.mEvents = mEvents;
        return fragment;
    }

    @Override
    public int getCount() {
        return monthList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return monthList.get(position);
    }
}
