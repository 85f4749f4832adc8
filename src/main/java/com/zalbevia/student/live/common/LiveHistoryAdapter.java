/*
 * Turns the history rows into a pinned-section list with two view types: normal rows for watched
 * rooms and section rows holding a date header. Every row inflates the same item_live_history
 * layout, and getView switches between the header text and the detail area by visibility, so a
 * recycled view of either type can be reused. getItemViewType returns the row's showType, and
 * isItemViewTypePinned pins type 1, so section rows stick to the top while the list scrolls.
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
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Liveroom;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.PinnedSectionListView;

import java.util.List;

/**
 * 所有的直播录播的历史记录
 *
 */
public class LiveHistoryAdapter extends ArrayAdapter<LiveHistoryAdapter.LiveroomItem>
    implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * One list row. showType must be SHOW_TYPE_NORMAL or SHOW_TYPE_SECTION, because it is returned
     * directly as the view type.
     */
    public static class LiveroomItem {
        public static final int SHOW_TYPE_NORMAL = 0;
        public static final int SHOW_TYPE_SECTION = 1;

        /**
         * Leaves showType at 0, which makes it a normal row, with dateStr and liveroom null.
         */
        public LiveroomItem() {

        }

        public LiveroomItem(int showType, String dateStr, Liveroom liveroom) {
            this.showType = showType;
            this.dateStr = dateStr;
            this.liveroom = liveroom;
        }

        public int showType;// 0默认，1分段标题
        String dateStr;//内容
        public Liveroom liveroom;
    }

    /**
     * Must stay at least one higher than the largest showType, because ListView requires every
     * view type to be lower than getViewTypeCount.
     */
    private static final int NUM_OF_TYPE = 2;
    private LayoutInflater inflater;
    private BaseActivity context;

    public LiveHistoryAdapter(Context context, int resource, List<LiveroomItem> objects) {
        super(context, resource, objects);
        // Because of this cast, the adapter must be built with a BaseActivity, which supplies
        // gotoWatchLive.
        this.context = (BaseActivity) context;
        this.inflater = LayoutInflater.from(context);
    }

    static class ViewHolder {
        TextView dateTextView;//日期
        View detailLayout;//详情
        ImageView liveCoverImg;//直播或者录播列表的封面
        ImageView liveStatusImg;//直播或者录播标签
        View liveLockImg;
        TextView recordLengthTV;//回放视频时长
        TextView liveTitleTV;//直播名称
        TextView liveTagTV;//直播标签
        TextView liveWatchTimeTV;//最后观看时间
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View contentView;
        final LiveroomItem liveroomItem = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_live_history, null);
            contentView.setTag(viewHolder);
            viewHolder.dateTextView = contentView.findViewById(R.id.item_dateText);
            viewHolder.detailLayout = contentView.findViewById(R.id.item_historyDetail);
            viewHolder.liveCoverImg = contentView.findViewById(R.id.item_liveCover);
            viewHolder.liveStatusImg = contentView.findViewById(R.id.item_liveStatus_img);
            viewHolder.recordLengthTV = contentView.findViewById(R.id.item_recordLength);
            viewHolder.liveLockImg = contentView.findViewById(R.id.item_live_lockImg);
            viewHolder.liveTitleTV = contentView.findViewById(R.id.item_live_title);
            viewHolder.liveTagTV = contentView.findViewById(R.id.item_live_tag);
            viewHolder.liveWatchTimeTV = contentView.findViewById(R.id.item_live_time);
        } else {
            contentView = convertView;
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // Any type other than normal is treated as a section. Only the date text is shown, and the
        // detail area, including its click listener, is hidden.
        if (liveroomItem.showType != LiveroomItem.SHOW_TYPE_NORMAL) {
            viewHolder.dateTextView.setVisibility(View.VISIBLE);
            viewHolder.detailLayout.setVisibility(View.GONE);
            viewHolder.dateTextView.setText(liveroomItem.dateStr);
        } else {
            viewHolder.dateTextView.setVisibility(View.GONE);
            viewHolder.detailLayout.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled view opens the room of the row it
            // now shows.
            viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    context.gotoWatchLive(liveroomItem.liveroom.id);
                }
            });

            ImageManager.GetInstance().displayDefaultImage(liveroomItem.liveroom.coverUrl, viewHolder.liveCoverImg);

            // The lock mark is set to visible or hidden on every bind, so a recycled row never
            // keeps the lock of another room.
            if (liveroomItem.liveroom.isLocked) {
                viewHolder.liveLockImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.liveLockImg.setVisibility(View.GONE);
            }

            // Status 1 shows the live badge and no duration. Any other status shows the recorded
            // badge and the formatted recordVideoLength.
            if (liveroomItem.liveroom.status == 1) {
                viewHolder.liveStatusImg.setImageResource(R.drawable.ic_live);
                viewHolder.recordLengthTV.setVisibility(View.GONE);
            } else {
                viewHolder.liveStatusImg.setImageResource(R.drawable.ic_recordlive);
                viewHolder.recordLengthTV.setVisibility(View.VISIBLE);
                viewHolder.recordLengthTV
                    .setText(CommonUtils.GetFormatVideoLengthStr(liveroomItem.liveroom.recordVideoLength));
            }

            viewHolder.liveTitleTV.setText(liveroomItem.liveroom.title);
            // Shows the first tag, or nothing when the tag list is empty.
            viewHolder.liveTagTV.setText(liveroomItem.liveroom.tags.isEmpty() ? "" : liveroomItem.liveroom.tags.get(0).name);
            // Formatted by CommonUtils from lastWatchTime, the same field the activity uses to
            // choose each entry's section.
            viewHolder.liveWatchTimeTV.setText(CommonUtils.GetDateTimeString(liveroomItem.liveroom.lastWatchTime));
        }
        return contentView;
    }

    @Override public int getItemViewType(int position) {
        LiveroomItem item = getItem(position);
        return item.showType;
    }

    @Override public int getViewTypeCount() {
        return NUM_OF_TYPE;
    }

    /**
     * Only section rows, which have view type 1, are pinned.
     */
    @Override public boolean isItemViewTypePinned(int viewType) {
        if (viewType == 1) {
            return true;
        }
        return false;
    }
}
