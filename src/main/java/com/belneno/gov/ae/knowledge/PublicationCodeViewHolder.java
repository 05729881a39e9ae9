/*
 * Binds one PdfLinks entry to a title row and, when the title is tapped, asks the system to open
 * that link's URL with an ACTION_VIEW intent. The link travels from bind to onClick as the title
 * view's tag.
 */
package com.belneno.gov.ae.knowledge;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.report.models.PdfLinks;

public class PublicationCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    TextView tv_title;

    public PublicationCodeViewHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
    }

    public void bind (PdfLinks pdfLink){
        // A null link leaves the title and tag from the row's earlier use, since holders are
        // recycled.
        if (tv_title != null && pdfLink != null) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(pdfLink.title);
            tv_title.setTag(pdfLink);
        }
    }

    @Override
    public void onClick(View view) {
        Object object = view.getTag();
        if (object instanceof PdfLinks){
            PdfLinks pdfLink = (PdfLinks) object;
            String url = null;
            if (pdfLink != null){
                url = pdfLink.url;
            }
            Intent openFile = new Intent(Intent.ACTION_VIEW);
            // The url string is parsed as is; startActivity throws ActivityNotFoundException when
            // no app handles the intent.
            openFile.setData(Uri.parse(url));
            view.getContext().startActivity(openFile);
        }
    }

}
