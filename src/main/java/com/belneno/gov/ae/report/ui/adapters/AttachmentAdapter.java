/*
 * Shows a row of attachment thumbnails from a list of image file paths, plus a trailing
 * add-picture slot while fewer than maxSize paths are held. getItemCount and onBindViewHolder
 * follow the same rule. Once the list reaches maxSize, every position is an attachment. Otherwise
 * the position equal to the list size is the add slot. Each bound view is tagged so a click
 * handler can tell slots and forms apart, and a tap passes its position to the one registered
 * OnItemClickListener.
 */
package com.belneno.gov.ae.report.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belneno.gov.ae.R;
import com.belneno.gov.ae.base.presenter.OnItemClickListener;
import com.belneno.gov.ae.utility.ImageUtility;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ItemViewHolder> {

    Context mContext;
    List<String> attachments = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;
    /**
     * Copied onto each bound image view under R.id.attachmentType. Neither setter refreshes the
     * list, so a change reaches only views bound afterwards.
     */
    boolean isClosureAttachement = false;
    int maxSize = 3;

    public AttachmentAdapter(Context context) {
        mContext = context;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setClosureAttachement(boolean isClosureAttachement) {
        this.isClosureAttachement = isClosureAttachement;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_attachment;

        ItemViewHolder(View view) {
            super(view);
            iv_attachment = view.findViewById(R.id.iv_attachment);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_attachment, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {

        // Views are recycled, so every bind first resets the view to a visible slot with tag 100
        // and the add-picture image.
        holder.iv_attachment.setTag(100);
        holder.iv_attachment.setTag(R.id.attachmentType, isClosureAttachement);
        holder.iv_attachment.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_pic_86);
        holder.iv_attachment.setImageBitmap(bitmap);
        // Full list: there is no add slot, so the position always indexes an attachment. An empty
        // path hides that view.
        if ((attachments != null) && (attachments.size() >= maxSize)) {
            String fileName = attachments.get(position);
            if (TextUtils.isEmpty(fileName)) {
                holder.iv_attachment.setVisibility(View.GONE);
            } else {
                Bitmap bitMap = BitmapFactory.decodeFile(fileName, new BitmapFactory.Options());
                Bitmap bm = ImageUtility.getResizedBitmap(bitMap, fileName);
                holder.iv_attachment.setImageBitmap(bm);
            }
        } else if ((attachments != null) && (position != attachments.size())) {
            String fileName = attachments.get(position);
            if (TextUtils.isEmpty(fileName)) {
                holder.iv_attachment.setVisibility(View.GONE);
            } else {
                holder.iv_attachment.setImageResource(android.R.color.transparent);
                Bitmap bitMap = BitmapFactory.decodeFile(fileName, new BitmapFactory.Options());
                Bitmap bm = ImageUtility.getResizedBitmap(bitMap, fileName);
                holder.iv_attachment.setImageBitmap(bm);
            }
        } else {
            // The trailing add slot, or the only slot when attachments is null, keeps the
            // add-picture image and is marked with tag -100.
            holder.iv_attachment.setTag(-100);
        }

        holder.iv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick("", v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With maxSize 3, 3 or more paths give that many items and 2 paths give 3 (two pictures
        // plus the add slot). A null list gives the single add slot.
        return (attachments != null && (attachments.size() >= maxSize)) ? attachments.size() :
                (attachments != null ? (attachments.size() + 1) : 1);
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
