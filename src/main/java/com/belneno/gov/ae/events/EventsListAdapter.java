/*
 * A RecyclerView adapter that shows a list of Events as rows. setItems replaces the backing list
 * and refreshes every row. Each row holder finds its views once, when it is created. bind then
 * writes the title, venue and start and end dates, plus a day and a date that CalanderUtility
 * derives from the start date.
 */
package com.belneno.gov.ae.events;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;
import com.belneno.gov.ae.utility.CalanderUtility;

import java.util.ArrayList;
import java.util.List;

public class EventsListAdapter extends RecyclerView.Adapter<EventsListAdapter.ItemViewHolder> {


    /**
     * Starts as an empty list, so getItemCount is 0 until setItems is called.
     */
    List<Events> events = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so it is not attached until the RecyclerView adds
        // it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.events_tem, null);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // position comes from the RecyclerView and stays below getItemCount, which is the current
        // list's size.
        Events event = events.get(position);
        holder.bind(event);
    }


    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row. events must
     * not be null, since getItemCount calls size on it.
     */
    public void setItems(List<Events> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_eventName;
        TextView tv_startTime;
        TextView tv_endTime;
        TextView tv_reportNote;
        Button btn_close;
        TextView tv_venueName;
        TextView tv_day;
        TextView tv_date;


        /**
         * Each view is looked up once here, so bind does no searching when a holder is reused for
         * another row.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            tv_eventName = itemView.findViewById(R.id.tv_eventName);
            tv_startTime = itemView.findViewById(R.id.tv_startTime);
            tv_endTime = itemView.findViewById(R.id.tv_endTime);
            tv_reportNote = itemView.findViewById(R.id.tv_reportNote);
            btn_close = itemView.findViewById(R.id.btn_close);
            tv_venueName = itemView.findViewById(R.id.tv_venueName);
            tv_day = itemView.findViewById(R.id.tv_day);
            tv_date = itemView.findViewById(R.id.tv_date);


        }

        /**
         * Every call rewrites all the fields shown, so a reused holder keeps nothing from its
         * earlier row.
         */
        public void bind(final Events event) {
            tv_eventName.setText(event.title);
            tv_venueName.setText("Venue: " + event.venue);
            tv_endTime.setText("End Date: " + event.endDate);
            tv_startTime.setText("Start Date: " + event.startDate);
            // Concatenating with "" turns the value returned for the start date into text for the
            // view.
            tv_day.setText("" + CalanderUtility.getDay(event.startDate));
            tv_date.setText("" + CalanderUtility.getDate(event.startDate));


        }

    }
}
