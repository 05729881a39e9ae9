/*
 * Lists reports as cards showing the title, a trimmed submission date, a one-line note and a
 * single action button whose label depends on reportMode. setItems swaps in the list and redraws
 * it. A button tap hands the report and its position to the registered OnItemClickListener and
 * does nothing if none is set.
 */
package com.belneno.gov.ae.report.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;
import com.belneno.gov.ae.report.models.Reports;
import com.belneno.gov.ae.utility.Logger;

import java.util.ArrayList;

public class OpenSaveReportsAdapter extends RecyclerView.Adapter<OpenSaveReportsAdapter.ItemViewHolder> {
    ArrayList<Reports> openReports = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;
    final String TAG = getClass().getSimpleName();
    /**
     * Any mode other than Reports.OPEN_MODE labels the button SUBMIT. setReportMode does not
     * refresh rows that are already bound.
     */
    int reportMode = Reports.OPEN_MODE;

    public void setReportMode(int mode) {
        reportMode = mode;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_time, tv_reportNote;
        Button btn_close;

        ItemViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            tv_reportNote = view.findViewById(R.id.tv_reportNote);
            btn_close = view.findViewById(R.id.btn_close);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_report_tem, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        final Reports report = openReports.get(position);

        holder.tv_title.setText("Title: " + report.getTitle());

        // Keeps at most the first 17 characters, and Math.min lets a shorter date through whole
        // instead of throwing. The date and the note must be non-null.
        String dateSubmitted = report.getDate().substring(0, Math.min(report.getDate().length(), 17));
        holder.tv_time.setText("Report submitted on: " + dateSubmitted);

        // Order matters: <br> first becomes a newline, then every newline becomes a space. For
        // example, "a<br>b\nc" shows as "a b c" on one line.
        String viewableReportNote = report.getReportNote().replace("<br>", "\n").replace("\n", " ");
        holder.tv_reportNote.setText("Report: " + viewableReportNote);

        if (reportMode != Reports.OPEN_MODE)
            holder.btn_close.setText("SUBMIT");
        else
            holder.btn_close.setText("CLOSE");

        holder.btn_close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            Logger.d(TAG, "setOnClickListener()..." + System.currentTimeMillis());
                            // Logs a timestamp for each tap. The position passed on is the one
                            // captured at bind time.
                            onItemClickListener.onItemClick(report, v, position);
                        }
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return openReports.size();
    }

    /**
     * Keeps the caller's list by reference, so later edits to it show only after another notify.
     */
    public void setItems(ArrayList<Reports> reports) {
        openReports = reports;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
