/*
 * Shows events grouped into month tabs. After the view is created, it finds its views and asks an
 * EventsPresenterImpl to fetch events, passing itself as the callback. The presenter reports
 * start, completion, success or failure through the four View methods. On success the list is
 * stored in mEvents, and on the UI thread one tab is built per distinct "month year" pair; then,
 * if the host is a BaseActivity, any pending "Events" reminder is shown as an alert. On failure
 * the tabs are rebuilt from whatever mEvents already holds, so the no-events message appears when
 * nothing was fetched.
 */
package com.belneno.gov.ae.events;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneno.gov.ae.BaseActivity;
import com.belneno.gov.ae.R;
import com.belneno.gov.ae.reminder.Reminder;
import com.belneno.gov.ae.views.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

public class EventsFragments extends Fragment implements View.OnClickListener, EventsPresenter.View {

    private final String TAG = this.getClass().getSimpleName();

    Context mContext;

    Toolbar toolbar;

    TextView tv_error;

    EventsPresenter mEventsPresenter;
    /**
     * Stays null until onEventsFetched runs. A null or empty list makes setErrorVisibility show
     * the no-events text.
     */
    List<Events> mEvents;
    MonthsPagerAdapter mVpAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext must be set before initialization starts the fetch, because setTabLayout later
        // uses it to build the adapter and inflate the tab views.
        mContext = getActivity();
        initialization();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    TabLayout tabLayout;
    ViewPager viewPager;

    private void initialization() {

        tabLayout = getView().findViewById(R.id.tablayout);
        viewPager = getView().findViewById(R.id.viewpager);
        tv_error = getView().findViewById(R.id.tv_error);

        // The fetch starts only after tabLayout, viewPager and tv_error are found, because the
        // callbacks use all three.
        mEventsPresenter = new EventsPresenterImpl(getActivity());
        mEventsPresenter.fetchEvents(this);

        // Keeps each tab title's selected state in step with which tab is current. setTabLayout
        // sets the starting state by hand.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tv_title = view.findViewById(R.id.tab_title);

                    tv_title.setSelected(true);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tv_title = view.findViewById(R.id.tab_title);

                    tv_title.setSelected(false);

                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    private void setTabLayout() {

        // The adapter takes the current mEvents, and the same list is set on it again below along
        // with the month titles.
        mVpAdapter =
                new MonthsPagerAdapter(mContext, getChildFragmentManager(), null, mEvents);

        ArrayList<String> monthsList = getNextMonthDays();
        if (monthsList == null)
            return;
        // The month list sets the pages and their titles. With an empty list the pager has no
        // tabs, and only the error text remains.
        mVpAdapter.setMonthList(monthsList);
        mVpAdapter.setEvents(mEvents);
        viewPager.setAdapter(mVpAdapter);
        mVpAdapter.notifyDataSetChanged();
        // Keeps every month page alive, one per distinct month, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(monthsList.size());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Up to four months fit across the bar and fill it; five or more scroll. For example, 3
        // months give fixed tabs and 6 give scrollable ones.
        if (monthsList.size() < 5)
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.event_tab_layout, tabLayout, false);
            TextView tv_title = view.findViewById(R.id.tab_title);
            View seperator = view.findViewById(R.id.tab_seperator);
            tv_title.setText(tab.getText());
            seperator.bringToFront();
            tab.select();
            tab.setCustomView(view);
            // Only the first title starts out selected, to match setCurrentItem(0) below.
            tv_title.setSelected((i == 0));
            // The separator is hidden on the last tab only. With 3 tabs, index 2 has none.
            seperator.setVisibility((i == tabLayout.getTabCount() - 1) ? View.GONE : View.VISIBLE);
        }

        viewPager.setCurrentItem(0);
        // Runs after the tabs are built, so the message reflects the same mEvents the tabs came
        // from.
        setErrorVisibility();
    }

    private void setErrorVisibility() {
        if (mEvents != null && mEvents.size() > 0) {
            tv_error.setVisibility(View.GONE);
        } else {
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText(getString(R.string.noEvents));
        }

    }

    /**
     * Builds each "month year" string once, in the order it first appears. For example, events
     * with (month, year) pairs (A, 1), (A, 1), (B, 1) give ["A 1", "B 1"]. A null or empty mEvents
     * gives an empty list, never null.
     */
    private ArrayList<String> getNextMonthDays() {
        ArrayList<String> monthsList = new ArrayList<>();

        if (mEvents != null && mEvents.size() > 0) {
            for (Events events : mEvents) {
                String monthYear = events.month + " " + events.year;
                if (!monthsList.contains(monthYear))
                    monthsList.add(monthYear);
            }
        } else {
            return monthsList;
        }

        return monthsList;
    }

    @Override
    public void onEventsFetched(final List<Events> events) {
        // mEvents is set on the calling thread before the Runnable is posted, so the UI-thread
        // work reads the new list.
        mEvents = events;
        // If the fragment is no longer attached to an activity, the result is stored but no tabs
        // or alert are shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTabLayout();
                    if (getActivity() instanceof BaseActivity) {
                        // A reminder for "Events" from the host activity is shown as an alert with
                        // its title and content; null means there is none to show.
                        Reminder reminder = ((BaseActivity) getActivity()).fetchNotification("Events");
                        if (reminder != null)
                            DisplayInfo.showAlert(getActivity(), reminder.title, reminder.content);
                    }
                }
            });

        }
    }

    /**
     * The error code and message are not used. Rebuilding with the current mEvents shows either
     * the earlier tabs or, when nothing was ever fetched, the no-events text.
     */
    @Override
    public void onEventsFetchFailed(int errorCode, String message) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setTabLayout();
                }
            });

        }
    }

    @Override
    public void onEventFetchStarted() {
        // The loader with the please-wait message stays up until onEventFetchCompleted dismisses
        // it.
        DisplayInfo.showLoader(getActivity(), getString(R.string.msg_pleaseWait));
    }

    @Override
    public void onEventFetchCompleted() {
        DisplayInfo.dismissLoader(getActivity());
    }
}
