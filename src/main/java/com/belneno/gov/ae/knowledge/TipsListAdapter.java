/*
 * Shows tips in a RecyclerView, each row with a title, start and end dates and a description cut
 * to its first 120 characters while collapsed. The collapsed flag is kept on each Tips object, so
 * a row keeps its state when its holder is recycled. setItems swaps in a new list and redraws
 * every row, while an icon click flips one tip's flag and redraws only that row's text.
 */
package com.belneno.gov.ae.knowledge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TipsListAdapter extends RecyclerView.Adapter<TipsListAdapter.ItemViewHolder> {

    private OnItemClickListener onItemClickListener = null;

    //--Fields----------------------------------------------------------------------------------------------------------
    List<Tips> tips = new ArrayList<>();


    //--RecyclerView.Adapter<ItemViewHolder> methods implementation-----------------------------------------------------
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tips, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Binding reads the tip's own flag again, so a reused holder shows the state of the tip it
        // now holds.
        holder.bind(tips.get(position));
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes later appear at the next bind;
     * notifyDataSetChanged rebinds all visible rows.
     */
    public void setItems(List<Tips> tips) {
        this.tips = tips;
        notifyDataSetChanged();
    }

    //--Inner classes---------------------------------------------------------------------------------------------------
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_desc;
        TextView tv_startDate,tv_endDate;
        ImageView iv_expandOrCollapse;

        ItemViewHolder(View view) {
            super(view);

            tv_title = view.findViewById(R.id.tv_title);
            tv_desc = view.findViewById(R.id.tv_desc);
            tv_startDate = view.findViewById(R.id.tv_startDate);
            tv_endDate = view.findViewById(R.id.tv_endDate);
            iv_expandOrCollapse = view.findViewById(R.id.iv_expandOrCollapse);

        }

        public void bind(final Tips tip) {

            // This copy of the flag sets only the first icon and text; the click handler reads
            // tip.isCollapsed again on each click.
            boolean isCollapsed = tip.isCollapsed;
            String mDescription = tip.mDescription;
            tv_title.setText(tip.mTitle);
            tv_startDate.setText("Start Date : " + tip.mStartDate);
            tv_endDate.setText("End Date : " + tip.mEndDate);
            iv_expandOrCollapse.setTag(isCollapsed);

            // A new listener is set on every bind because the holder may now show a different tip;
            // the handler writes the flag onto the model, so the state survives scrolling.
            iv_expandOrCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Example: clicking a collapsed 300-character tip shows the collapse icon and
                    // all 300 characters; a second click cuts it back to 120.
                    if (tip.isCollapsed) {
                        tip.isCollapsed = false;
                        iv_expandOrCollapse.setImageResource(R.mipmap.ic_collapse);
                    } else {
                        tip.isCollapsed = true;
                        iv_expandOrCollapse.setImageResource(R.mipmap.ic_expand);
                    }
                    setDescText(tip, tip.isCollapsed);
                }
            });

            // Visibility is reset first, since a recycled holder may still be hidden from a short
            // tip it showed before.
            iv_expandOrCollapse.setVisibility(View.VISIBLE);

            if (isCollapsed)
                iv_expandOrCollapse.setImageResource(R.mipmap.ic_expand);
            else {
                iv_expandOrCollapse.setImageResource(R.mipmap.ic_collapse);
            }

            // Short descriptions are shown in full, so no toggle is needed
            if (mDescription.length() < 120)
                iv_expandOrCollapse.setVisibility(View.GONE);

            setDescText(tip, isCollapsed);
        }

        /**
         * Cuts only when collapsed and at least 120 characters long: 200 characters show as 120
         * while collapsed, 90 always show whole, and exactly 120 look the same either way.
         */
        private void setDescText(Tips tip, boolean isCollapsed) {
            String mDescription = tip.mDescription;
            String smallDesc = mDescription;

            if (isCollapsed && mDescription.length() >= 120) {
                smallDesc = mDescription.substring(0, 120);
            }


            tv_desc.setText(smallDesc);
        }
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener ) {
        this.onItemClickListener = onItemClickListener;
    }

}
