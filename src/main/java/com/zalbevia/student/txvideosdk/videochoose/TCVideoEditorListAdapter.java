/*
 * Backs the chooser's RecyclerView with its own list of TCVideoFileInfo, which only grows through
 * addAll. Each cell shows a Glide thumbnail loaded from the file path, the duration text from
 * TCUtils and a selection mark driven by the item's isSelected flag. A tap looks up the cell's
 * current position. In multiple-pick mode it flips isSelected and redraws that cell, and
 * getSelected later collects the flagged items. In single-pick mode it starts
 * TCVideoEditorActivity with the current homework from HomeworkManager and the chooser's output
 * settings.
 */
package com.zalbevia.student.txvideosdk.videochoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.txvideosdk.utils.TCUtils;
import com.zalbevia.student.txvideosdk.utils.TCVideoFileInfo;
import com.zalbevia.student.txvideosdk.videoeditor.TCVideoEditorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of local videos in TCVideoChooseActivity. In single-pick mode a tap opens the editor with
 * that video; in multiple-pick mode a tap toggles the cell's selection.
 */
public class TCVideoEditorListAdapter extends RecyclerView.Adapter<TCVideoEditorListAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Owned list: addAll copies the references in, so later changes to the caller's list do not
     * show here, but changes to the items themselves do.
     */
    private final ArrayList<TCVideoFileInfo> mData = new ArrayList<>();
    /**
     * Read on every tap, so switching modes takes effect without rebinding; selections made
     * earlier stay set.
     */
    private boolean mMultiplePick;

    public TCVideoEditorListAdapter(Context context) {
        mContext = context;
    }

    public void setMultiplePick(boolean multiplePick) {
        mMultiplePick = multiplePick;
    }

    public void addAll(List<TCVideoFileInfo> fileInfos) {
        mData.addAll(fileInfos);
        notifyDataSetChanged();
    }

    public ArrayList<TCVideoFileInfo> getSelected() {
        // Returns a new list of the flagged items in display order on every call; it is empty when
        // nothing is flagged.
        ArrayList<TCVideoFileInfo> selected = new ArrayList<>();
        for (TCVideoFileInfo info : mData) {
            if (info.isSelected) {
                selected.add(info);
            }
        }
        return selected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ugc_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TCVideoFileInfo info = mData.get(position);
        holder.durationTextView.setText(TCUtils.duration(info.duration));
        holder.selectedView.setVisibility(info.isSelected ? View.VISIBLE : View.GONE);
        Glide.with(mContext).load(info.filePath).into(holder.thumbImageView);
        // The listener asks for the holder's position at tap time rather than capturing position,
        // which can be stale after the list changes. onItemClick's range check then drops
        // NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    private void onItemClick(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        TCVideoFileInfo info = mData.get(position);
        if (mMultiplePick) {
            info.isSelected = !info.isSelected;
            notifyItemChanged(position);
            return;
        }
        // Single pick: the chooser's output path and submit flag go on to the editor.
        String dstPath = null;
        boolean needSubmit = true;
        // Outside TCVideoChooseActivity the defaults apply: no output path, and submitting on.
        if (mContext instanceof TCVideoChooseActivity) {
            dstPath = ((TCVideoChooseActivity) mContext).dstPath;
            needSubmit = ((TCVideoChooseActivity) mContext).needSubmit;
        }
        HomeworkManager homeworkManager = HomeworkManager.GetInstance(mContext);
        TCVideoEditorActivity.Start(mContext, homeworkManager.getHomework(), homeworkManager.getStudentHomework(),
                info.filePath, dstPath, needSubmit);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImageView;
        TextView durationTextView;
        View selectedView;

        ViewHolder(View itemView) {
            super(itemView);
            thumbImageView = itemView.findViewById(R.id.iv_video_thumb);
            durationTextView = itemView.findViewById(R.id.tv_video_duration);
            selectedView = itemView.findViewById(R.id.iv_video_selected);
        }
    }
}
