/*
 * Adapts a flat list of Liveroom objects to list rows that each show up to two rooms side by side.
 * Each adapter item is a row list. addAll fills the last partial row before it starts new ones,
 * and getTotalCount turns row counts back into a room count. getView binds each row's rooms to the
 * two slot views and forwards cover taps to an optional OnCoverClickListener.
 */
package com.zalbevia.student.live.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Liveroom;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class LiveListAdapter extends ArrayAdapter<List<Liveroom>> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Each entry is one slot view in a row layout, and the array needs at least itemPerColumn
     * entries.
     */
    private static int[] liveViewIds = new int[]{R.id.item_live1, R.id.item_live2};

    public interface OnCoverClickListener{
        void onCoverClick(Liveroom liveroom);
    }

    private OnCoverClickListener onCoverClickListener;

    public LiveListAdapter(Context context, int resource, List<Liveroom> objects) {
        // An empty list goes to the superclass so that the rooms can be grouped into rows by this
        // class's addAll.
        super(context, resource,new ArrayList<List<Liveroom>>());
        this.addAll(objects);

        this.inflater = LayoutInflater.from(context);
        this.context = context;

    }

    public OnCoverClickListener getOnCoverClickListener(){
        return onCoverClickListener;
    }
    public void setOnCoverClickListener(OnCoverClickListener onCoverClickListener){
        this.onCoverClickListener = onCoverClickListener;
    }

    /**
     * Field initializers run before the constructor body, so the addAll call in the constructor
     * already sees 2.
     */
    private int itemPerColumn = 2;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<Liveroom> liverooms = getItem(position);

        // Slot holders are made only when a row view is inflated; recycled views reuse the holders
        // stored in each slot's tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_frag_livelist, null);
            //initial view container
            for (int i = 0; i < itemPerColumn; i++) {
                View item = convertView.findViewById(liveViewIds[i]);
                ViewHolder holder = new ViewHolder();
                holder.coverImageView = (ImageView) item.findViewById(R.id.item_live_cover);
                holder.lockImageView = (ImageView) item.findViewById(R.id.item_live_lockImg);
                holder.titleTextView = (TextView) item.findViewById(R.id.item_live_title);
                holder.coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onCoverClickListener != null){
                            // The room is read from the cover's tag when the cover is tapped, so a
                            // recycled view reports the room it currently shows.
                            onCoverClickListener.onCoverClick((Liveroom) v.getTag());
                        }
                    }
                });

                holder.teacherPortraitImgView = (ImageView) item.findViewById(R.id.item_live_teacher_owl);
                holder.typeImageView = (ImageView) item.findViewById(R.id.item_live_type);

                holder.teacherNameTextView = (TextView) item.findViewById(R.id.item_live_teacher_name);
                holder.timeTextView = (TextView) item.findViewById(R.id.item_live_time);

                item.setTag(holder);
            }
        }

        // update item view data
        for (int i = 0; i < liverooms.size(); i++) {
            View item = convertView.findViewById(liveViewIds[i]);
            ViewHolder holder = (ViewHolder) item.getTag();

            item.setVisibility(View.VISIBLE);
            updateView(holder, liverooms.get(i));
        }

        // right hide except item
        for (int i = liverooms.size(); i < itemPerColumn; i++) {
            // Unused slots become INVISIBLE rather than GONE, so they keep their space and a
            // single room on the last row keeps its place.
            convertView.findViewById(liveViewIds[i]).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public int getTotalCount(){
        int Total = this.getCount() * itemPerColumn;

        // Counts the rows as full, then corrects the last row; for example, three rows with one
        // room in the last give 3*2 - 2 + 1 = 5. No rows give 0.
        if(this.getCount() > 0) Total = Total - itemPerColumn + this.getItem(this.getCount() - 1).size();

        return Total;
    }

    public void addAll(List<Liveroom> liverooms){
        List<Liveroom> groupList= null;
        if(this.getCount() > 0)
            groupList = this.getItem(this.getCount() - 1);
        for (Liveroom liveroom : liverooms) {
            // The last row is continued in place until it holds two rooms; for example, adding d,
            // e and f to [[a,b],[c]] gives [c,d] and [e,f].
            if (groupList == null || groupList.size() >= itemPerColumn) {
                groupList = new ArrayList<>();
                this.add(groupList);
            }
            groupList.add(liveroom);
        }
        this.notifyDataSetChanged();
    }

    private void updateView(ViewHolder holder, Liveroom data){
        holder.coverImageView.setTag(data);
        ImageManager.GetInstance().displayBookCoverLandscapeImage(data.coverUrl, holder.coverImageView);
        holder.titleTextView.setText(data.title);

        // Uses a default teacher image when the portrait URL is empty.
        if(StringUtils.isNotEmpty(data.teacher.portraitUrl)){
            ImageManager.GetInstance().displayPortrait(data.teacher.portraitUrl,holder.teacherPortraitImgView);
        }else{
            holder.teacherPortraitImgView.setImageResource(R.drawable.img_teacher);
        }

        holder.teacherNameTextView.setText(data.teacher.name);

        if(data.isLocked) holder.lockImageView.setVisibility(View.VISIBLE);
        else holder.lockImageView.setVisibility(View.GONE);

        // For status 3, the record icon is shown with a duration, and recordVideoLength is divided
        // by 1000 to get seconds; any other status shows the live icon and hides the time.
        if(data.status == 3){
            holder.typeImageView.setImageResource(R.drawable.ic_recordlive);
            holder.timeTextView.setVisibility(View.VISIBLE);
            holder.timeTextView.setText(getFormatTime(data.recordVideoLength/1000));
        }else{
            holder.typeImageView.setImageResource(R.drawable.ic_live);
            holder.timeTextView.setVisibility(View.GONE);
        }
    }

    private String getFormatTime(int second){
        // Under 6000 seconds the result is mm:ss, for example 125 gives 02:05. From 6000 seconds
        // up the minutes have no padding, for example 6005 gives 100:05.
        if (second>= 100*60){
            return second/60 + ":" + String.format(Locale.CHINA,"%02d",second%60);
        }else{
            return String.format(Locale.CHINA,"%02d:%02d",second/60,second%60);
        }
    }
    /**
     * There is one holder per slot, not per row, so each row view carries two holders.
     */
    private final class ViewHolder {
        public ImageView coverImageView;
        public TextView titleTextView;
        public TextView teacherNameTextView;
        public TextView timeTextView;
        public ImageView typeImageView;
        public ImageView lockImageView;
        public ImageView teacherPortraitImgView;
    }
}
