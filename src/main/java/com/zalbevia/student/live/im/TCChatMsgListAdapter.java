/*
 * Binds a caller-owned list of LiveChatEntity to a ListView, one row per message showing
 * "name：msg" in a color chosen by action and role. The adapter also registers itself as the list's
 * scroll listener and keeps a flag for whether the last row is fully shown. notifyDataSetChanged
 * uses that flag to jump to the newest row only when the user was already at the bottom, so
 * reading older messages is not interrupted. The list is held by reference: callers change it and
 * then call notifyDataSetChanged.
 */
package com.zalbevia.student.live.im;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;

import java.util.List;

/**
 * Module:   TCChatMsgListAdapter 负责接收、展示消息
 *
 */
public class TCChatMsgListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private static String TAG = TCChatMsgListAdapter.class.getSimpleName();
    private static final long SILENCE_TIME = 2592000;

    private Context context;
    private List<LiveChatEntity> listMessage;
    private ListView mListView;
    /**
     * Starts true so the first messages scroll into view; afterwards only onScroll updates it.
     */
    private boolean isListViewBottom;
    private boolean enableSilence;//是否启用禁言

    static class ViewHolder {
        public TextView sendContext;
        public ImageView silenceImg;
    }


    public TCChatMsgListAdapter(Context context, ListView listView, List<LiveChatEntity> list) {
        this(context,listView,list,false);
    }

    /**
     * setOnScrollListener replaces any scroll listener already on this ListView, so bottom
     * tracking depends on no one else setting one later.
     */
    public TCChatMsgListAdapter(Context context, ListView listView, List<LiveChatEntity> list,boolean enableSilence) {
        this.context = context;
        this.mListView = listView;
        this.listMessage = list;
        this.enableSilence=enableSilence;
        isListViewBottom = true;
        listView.setOnScrollListener(this);
    }

   public boolean isEnableSilence() {
        return enableSilence;
    }

    public void setEnableSilence(boolean enableSilence) {
        this.enableSilence = enableSilence;
    }

    @Override
    public int getCount() {
        return listMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        LiveChatEntity entity = listMessage.get(position);
        View view = null;
        ViewHolder holder = null;

        // Recycled rows carry their ViewHolder under the tag_first key, so the same key must be
        // used to read it back.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_live_msg_item, null);
            holder.sendContext = (TextView) view.findViewById(R.id.sendcontext);
            holder.silenceImg = (ImageView) view.findViewById(R.id.silence_img);
            view.setTag(R.id.tag_first,holder);
        }else {
            view = convertView;
            holder = (ViewHolder) view.getTag(R.id.tag_first);
        }

        // Non-text actions such as enter, exit or silence use one color regardless of role; only
        // text messages are colored by role.
        if (entity.getUserAction() != LiveChatEntity.ACTION_TEXT) {
            holder.sendContext.setTextColor(ContextCompat.getColor(context,R.color.cyan_a));//进出/禁言等系统消息的颜色
        }else {
            if (LiveChatEntity.ROLE_PUSHER==entity.getRoleType()) {
                holder.sendContext.setTextColor(ContextCompat.getColor(context,R.color.yellow_a));//主播的颜色
            }else {
                holder.sendContext.setTextColor(ContextCompat.getColor(context,R.color.white));//其他角色的颜色
            }
        }

        // String concatenation turns a null name or msg into the word "null" on screen.
        holder.sendContext.setText(entity.getName() + "：" + entity.getMsg());
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (isListViewBottom) {
            // Posting defers the jump until the ListView has taken in the new count, so getCount
            // then includes the rows just added.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);

                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Also fires after layout changes, not only on user scrolls, so the flag tracks the
        // current position before the next data change.
        isListViewBottom = isListViewReachBottomEdge(view);
    }

    /**
     * The list is at the bottom only if its last visible position is the last index and that row's
     * bottom edge lies within the list height; e.g. height 800 and row bottom 780 gives true, row
     * bottom 820 (row cut off) gives false.
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            // With no child view at that index there is nothing to measure, so the list counts as
            // being at the bottom.
            if(bottomChildView == null) {
                return true;
            }
            Log.d(TAG, "listHeight:" + listView.getHeight() + " last childTop:" + bottomChildView.getTop() + " last chileBottom:" + bottomChildView.getBottom() + "\n" + "\n");
            result = (listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }
}
