/*
 * Lays out live rooms two to a list row: the adapter's items are rows, each a List of at most
 * itemPerColumn Liveroom objects, built by the packing addAll. getView fills each row's sub-views
 * from per-slot ViewHolders kept as view tags, and hides the slots a short last row does not use.
 * Cover taps go to the optional OnCoverClickListener with the Liveroom that updateView stored on
 * the cover's tag. getTotalCount turns the row count back into a room count.
 */
package com.zalbevia.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.student.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LiveListAdapter extends ArrayAdapter<List<Liveroom>> {

    public interface OnCoverClickListener{
        void onCoverClick(Liveroom liveroom);
    }

    private OnCoverClickListener onCoverClickListener;

    public OnCoverClickListener getOnCoverClickListener() {
        return onCoverClickListener;
    }

    public void setOnCoverClickListener(OnCoverClickListener onCoverClickListener) {
        this.onCoverClickListener = onCoverClickListener;
    }

    private LayoutInflater inflater;
    /**
     * One sub-view id per slot; itemPerColumn must not exceed this array's length, or the lookups
     * in getView go out of bounds.
     */
    private static int[] liveViewIds = new int[]{R.id.item_live1, R.id.item_live2};
    private int itemPerColumn = 2;

    private final class ViewHolder {
        public ImageView coverImageView;
        public TextView titleTextView;
        public ImageView teacherPortraitImgView;
        public ImageView typeImageView;
        public TextView teacherNameTextView;
        public TextView timeTextView;
    }

    public LiveListAdapter(Context context, int textViewResourceId, List<Liveroom> objects) {
        // Starts from an empty backing list and routes the rooms through the packing addAll, so
        // the first rows are built the same way as later additions.
        super(context, textViewResourceId, new ArrayList<>());
        this.addAll(objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        List<Liveroom> livelist = getItem(position);
        View itemview = convertView;
        // Holders are created only when a row view is inflated; recycled rows reuse the holders
        // already stored as tags on their sub-views.
        if (itemview == null) {
            itemview = inflater.inflate(R.layout.te_item_frag_livelist, null);
            for(int i=0; i<itemPerColumn; i++){
                View subItemView = itemview.findViewById(liveViewIds[i]);
                ViewHolder holder = new ViewHolder();
                holder.coverImageView = (ImageView) subItemView.findViewById(R.id.item_live_cover);
                holder.titleTextView = (TextView) subItemView.findViewById(R.id.item_live_title);
                // The listener reads the room from the view tag at click time, so a recycled row
                // reports whichever room updateView bound to it last.
                holder.coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onCoverClickListener != null){
                            onCoverClickListener.onCoverClick((Liveroom)view.getTag());
                        }
                    }
                });
                holder.teacherPortraitImgView = (ImageView) subItemView.findViewById(R.id.item_live_teacher_owl);
                holder.typeImageView = (ImageView) subItemView.findViewById(R.id.item_live_type);
                holder.teacherNameTextView = (TextView) subItemView.findViewById(R.id.item_live_teacher_name);
                holder.timeTextView = (TextView) subItemView.findViewById(R.id.item_live_time);
                subItemView.setTag(holder);
            }
        }
        for(int i=0; i<livelist.size(); i++){
            View subItemView = itemview.findViewById(liveViewIds[i]);
            ViewHolder viewHolder = (ViewHolder) subItemView.getTag();
            subItemView.setVisibility(View.VISIBLE);
            updateView(viewHolder, livelist.get(i));
        }
        // Unused slots are made INVISIBLE rather than GONE, so they still take up their space in
        // the row.
        for(int i=livelist.size(); i<itemPerColumn; i++){
            View subItemView = itemview.findViewById(liveViewIds[i]);
            subItemView.setVisibility(View.INVISIBLE);
        }
        return itemview;
    }

    public int getTotalCount(){
        // Counts full rows and then corrects for the last one: 3 rows whose last holds 1 room give
        // 3*2 - 2 + 1 = 5; no rows give 0.
        int count = getCount()*itemPerColumn;
        if(getCount()>0){
            List<Liveroom> lastList = getItem(getCount()-1);
            count = count - itemPerColumn + lastList.size();
        }
        return count;
    }

    /**
     * Fills the last row before opening new ones: rows [a,b],[c] plus d,e,f become
     * [a,b],[c,d],[e,f]. An empty input adds nothing but still notifies.
     */
    public void addAll(List<Liveroom> collection) {
        List<Liveroom> lastList =  null;
        if(getCount()>0){
            lastList = getItem(getCount()-1);
        }
        for(Liveroom one : collection){
            if(lastList==null || lastList.size()>=itemPerColumn){
                lastList = new ArrayList<>();
                add(lastList);
            }
            lastList.add(one);
        }
        notifyDataSetChanged();
    }

    private void updateView(ViewHolder viewHolder, Liveroom liveroom){
        // The room is stored on the cover view so the click listener created in getView can hand
        // it to OnCoverClickListener.
        viewHolder.coverImageView.setTag(liveroom);
        ImageManager.GetInstance().displayLiveCoverLandscapeImage(liveroom.coverUrl, viewHolder.coverImageView);
        viewHolder.titleTextView.setText(liveroom.title);
        if(StringUtils.isNotEmpty(liveroom.teacher.portraitUrl)) {
            ImageManager.GetInstance().displayPortrait(liveroom.teacher.portraitUrl, viewHolder.teacherPortraitImgView);
        }
        else {
            viewHolder.teacherPortraitImgView.setImageResource(R.drawable.img_teacher);
        }
        viewHolder.teacherNameTextView.setText(liveroom.teacher.name);
        // Any other status shows the live icon and hides the duration.
        if(liveroom.status == 3){//有录音
            viewHolder.typeImageView.setImageResource(R.drawable.ic_recordlive);
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
            viewHolder.timeTextView.setText(CommonUtils.GetFormatVideoLengthStr(liveroom.recordVideoLength));
        }
        else{
            viewHolder.typeImageView.setImageResource(R.drawable.ic_live);
            viewHolder.timeTextView.setVisibility(View.GONE);
        }
    }
}
