/*
 * Shows one month tab of the events list. Each fragment receives the full event list, keeps only
 * the events whose month and year match its tab title, and sorts them by start time into a
 * RecyclerView. The list arrives through the constructor or later through setEvents from the pager
 * adapter. Filtering needs the view to exist, so it first runs from onViewCreated and only reruns
 * through setEvents while the view is alive.
 */
package com.belneno.gov.ae.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The annotation silences the lint check that objects to a fragment constructor that takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class MonthsEventsFragment extends Fragment implements OnItemClickListener {

    /**
     * -1 means no "position" argument was given, and onCreateView then finishes the host activity.
     */
    int monthPosition = -1;
    String year, month, tabString;

    List<Events> mEvents;

    RecyclerView rv_events;
    EventsListAdapter mAdapter;

    public MonthsEventsFragment() {
    }

    /**
     * Events passed here live only in the field and are not saved in the arguments bundle.
     */
    public MonthsEventsFragment(List<Events> events) {
        mEvents = events;
    }

    /**
     * setEventsItems calls getView(), so this must only run once the fragment's view exists, which
     * is why the pager adapter checks getView() first.
     */
    public void setEvents(List<Events> mEvents) {
        this.mEvents = mEvents;
        setEventsItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_events_home, container, false);
        if (getArguments() != null) {
            monthPosition = getArguments().getInt("position", -1);
            year = getArguments().getString("year", null);
            month = getArguments().getString("month", null);
            tabString = getArguments().getString("tabString", null);
        }
        // Without a valid position the activity is finished, but the inflated view is still
        // returned to the framework.
        if (monthPosition == -1)
            getActivity().finish();
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialization(view);
    }

    @Override
    public void onItemClick(Object mObject, View view, int viewType) {

    }

    @Override
    public void onItemLongClick(Object mObject, View view, int viewType) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The tab is matched by building month, a space and year from each event and comparing that
     * with tabString exactly, so case and spacing must agree. With a null mEvents or no matches,
     * the "no events" text is shown and the adapter's items are left as they were.
     */
    private void setEventsItems() {
        TextView tv_NoEvents = getView().findViewById(R.id.tv_noEvents);

        // Keep only the events belonging to this tab's "month year"
        List<Events> eventsList = new ArrayList<>();
        if (mEvents != null) {
            for (Events events : mEvents) {
                if (
                        (events.month + " " + events.year)
                                .equals(tabString)
                        ) {
                    eventsList.add(events);
                }
            }
        }
        if (eventsList.size() <= 0) {
            tv_NoEvents.setText(getString(R.string.noEvents));
            tv_NoEvents.setVisibility(View.VISIBLE);
        } else {
            tv_NoEvents.setVisibility(View.GONE);

            // startDate must follow "yyyy-MM-dd HH:mm:ss". A value that does not parse throws
            // IllegalArgumentException out of the sort and stops the update.
            final DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Collections.sort(eventsList, new Comparator<Events>() {
                @Override
                public int compare(Events o1, Events o2) {
                    try {
                        return f.parse(o1.startDate).compareTo(f.parse(o2.startDate));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });

            // The filtered, sorted list replaces the adapter's items, and the adapter is attached
            // again to the RecyclerView.
            mAdapter.setItems(eventsList);
            rv_events.setAdapter(mAdapter);
        }
    }

    private void initialization(View view) {
        // The adapter is created before setEventsItems runs, because that method writes its items
        // into mAdapter.
        mAdapter = new EventsListAdapter();
        rv_events = view.findViewById(R.id.rv_events);
        rv_events.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_events.setAdapter(mAdapter);

        setEventsItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listener is set on each resume, and both click callbacks in this class do
        // nothing.
        mAdapter.setOnItemClickListener(this);


    }

    private List<Events> sort(List<Events> list) {
        return list;
    }
}
