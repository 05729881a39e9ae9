/*
 * Binds reminders to cards in a RecyclerView and forwards card taps to a single
 * OnItemClickListener. The owner supplies the list through setReminders, which redraws every row.
 * Each holder styles its card by read status, renders the content as HTML and shows the time the
 * row was stored locally.
 */
package com.belneno.gov.ae.reminder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;
import com.belneno.gov.ae.utility.CalanderUtility;

import java.util.ArrayList;
import java.util.List;

public class ReminderListAdapter extends RecyclerView.Adapter<ReminderListAdapter.ItemViewHolder> {

    /**
     * Starts empty, but setReminders may replace it with null, which getItemCount turns into zero
     * rows.
     */
    List<Reminder> reminders = new ArrayList<>();
    Context mContext;
    private OnItemClickListener onItemClickListener = null;

    public ReminderListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing null as the parent means the row root's layout parameters get no parent to apply
        // them.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_reminders, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReminderListAdapter.ItemViewHolder holder,
                                 int position) {
        holder.bind(reminders.get(position), position);
    }

    @Override
    public int getItemCount() {
        return reminders != null ? reminders.size() : 0;
    }


    public void setReminders(List<Reminder> reminders) {
        // The caller's list is kept by reference, and notifyDataSetChanged redraws every row.
        this.reminders = reminders;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {


        TextView tv_title, tv_content, tv_startTime, tv_endTime;
        CardView cv_main;

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_startTime = itemView.findViewById(R.id.tv_startTime);
            tv_endTime = itemView.findViewById(R.id.tv_endTime);
            tv_title = itemView.findViewById(R.id.tv_title);
            // The end time is hidden once per holder, and bind never shows it again.
            tv_endTime.setVisibility(View.GONE);
            cv_main = itemView.findViewById(R.id.cv_main);

        }

        public void bind(final Reminder reminder, final int position) {
            tv_title.setText(reminder.title);
            // Holders are reused, so both branches set typeface and background to clear the
            // previous row's style.
            if (reminder.readStatus == Reminder.STATUS_UNREAD) {
                tv_title.setTypeface(tv_title.getTypeface(), Typeface.BOLD);
                // The content typeface is based on the title's typeface, which was just made bold.
                tv_content.setTypeface(tv_title.getTypeface(), Typeface.BOLD);
                cv_main.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
            } else {
                tv_title.setTypeface(Typeface.create(tv_title.getTypeface(), Typeface.NORMAL));
                tv_content.setTypeface(tv_title.getTypeface(), Typeface.NORMAL);
                cv_main.setBackgroundColor(ContextCompat.getColor(mContext, R.color.notificationRead));
            }

            String content = reminder.content;
            // The date comes from the timeStamp set when the row was first stored on the device,
            // not from startDate.
            String strDate = CalanderUtility.formatToYesterdayOrToday(reminder.timeStamp);
            tv_content.setText(Html.fromHtml(content));
            tv_startTime.setText(strDate);
            // The reminder and position are captured at bind time, and each bind replaces the
            // card's previous listener.
            cv_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(reminder, view, position);
                    }
                }
            });

        }
    }

}
