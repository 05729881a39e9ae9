/*
 * Adapts a list of PdfLinks to rows inflated from R.layout.rv_list, each filled by
 * PublicationCodeViewHolder. A null list counts as zero items; setPdfLinks swaps the list and
 * redraws every row.
 */
package com.belneno.gov.ae.knowledge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.report.models.PdfLinks;

import java.util.List;

public class PublicationCodeListAdapter extends RecyclerView.Adapter<PublicationCodeViewHolder> {

    List<PdfLinks> pdfLinks;

    public PublicationCodeListAdapter(List<PdfLinks> pdfLinks) {
        this.pdfLinks = pdfLinks;
    }

    public void setPdfLinks(List<PdfLinks> pdfLinks) {
        this.pdfLinks = pdfLinks;
        notifyDataSetChanged();
    }

    @Override
    public PublicationCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_list, parent, false);
        return new PublicationCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PublicationCodeViewHolder holder, int position) {
        PdfLinks pdfLink = null;
        // bind(null) leaves the row as it was, so this guard never clears a recycled row.
        if (pdfLinks != null && pdfLinks.size() > 0){
            pdfLink = pdfLinks.get(position);
        }
        holder.bind(pdfLink);
    }

    @Override
    public int getItemCount() {
        return pdfLinks != null ? pdfLinks.size() : 0;
    }
}
