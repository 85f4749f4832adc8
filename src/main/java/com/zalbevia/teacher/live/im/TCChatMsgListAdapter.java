/*
 * Shows live-room chat lines in a ListView and keeps it scrolled to the newest line while the
 * viewer is already at the bottom. When silencing is enabled, it also lets the user mute or unmute
 * an audience member from one of their messages. The adapter registers itself as the list's scroll
 * listener, so onScroll keeps isListViewBottom current, and notifyDataSetChanged uses that flag to
 * decide whether to jump to the last row. Mute requests go through TCChatRoomMgr, and silenceIMIds
 * records the ids muted here; it drives both the request and the icon drawn on each line.
 */
package com.zalbevia.teacher.live.im;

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

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMCallBack;
import com.zalbevia.student.R;
import com.zalbevia.teacher.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Module: 聊天消息列表
 *
 */
public class TCChatMsgListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * 3600 * 24 * 30 = 2,592,000, the number of seconds in 30 days. It is sent as the mute
     * duration, while 0 is sent to lift a mute.
     */
    private final static long SILENCE_TIME = 3600 * 24 * 30;
    private static String TAG = "TCChatMsgListAdapter";
    private Context context;
    private List<LiveChatEntity> listMessage = null;
    private ListView mListView;
    private boolean isListViewBottom;
    private boolean enableSilence;
    /**
     * Holds the IM ids muted through this adapter, changed only after the chat room call succeeds.
     * Because it is keyed by id, one mute shows on every line from that user.
     */
    private List<String> silenceIMIds = new ArrayList<>();

    public boolean isEnableSilence() {
        return enableSilence;
    }

    public void setEnableSilence(boolean enableSilence) {
        this.enableSilence = enableSilence;
    }

    public TCChatMsgListAdapter(Context context, ListView listView, List<LiveChatEntity> objects) {
        this(context, listView, objects, false);
    }
    public TCChatMsgListAdapter(Context context, ListView listView, List<LiveChatEntity> objects, boolean enableSilence) {
        this.context = context;
        this.mListView = listView;
        this.listMessage = objects;
        this.enableSilence = enableSilence;
        // Starts true so the first messages scroll into view before any scroll event arrives.
        // Registering this adapter replaces any scroll listener the ListView already had.
        this.isListViewBottom = true;
        listView.setOnScrollListener(this);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final LiveChatEntity item = listMessage.get(position);
        ViewHolder holder;
        View v;
        if (convertView == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.te_listview_live_msg_item, null);
            holder.sendContext = (TextView) v.findViewById(R.id.sendcontext);
            holder.silenceImg = (ImageView) v.findViewById(R.id.silence_img);
            v.setTag(R.id.te_tag_first, holder);
        } else {
            v = convertView;
            holder = (ViewHolder)v.getTag(R.id.te_tag_first);
        }
        final ViewHolder finalHolder = holder;
        // Tapping a line only toggles its mute icon, and only for text from non-pushers while
        // silencing is enabled. Enter, exit and mute notice lines are ignored.
        holder.sendContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enableSilence) return;
                if (item.getUserAction() != LiveChatEntity.ACTION_TEXT) return;
                if(item.getRoleType() == LiveChatEntity.ROLE_PUSHER) return;
                item.setSilenceImgShow(!item.isSilenceImgShow());
                updateSilenceViews(item, finalHolder);
            }
        });
        holder.silenceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enableSilence) return;
                // The local state decides the request. An id not yet in silenceIMIds is muted for
                // SILENCE_TIME, and an id already there is sent 0 to unmute it.
                long silenceTime = 0;
                if (!silenceIMIds.contains(item.getIMId())) {
                    silenceTime = SILENCE_TIME;
                }
                TCChatRoomMgr.getInstance().modifyMemberSilence(item.getIMId(), silenceTime, new TIMCallBack() {
                    @Override
                    public void onError(int errorCode, String str) {
                        ToastUtils.showShort("errorCode:" + errorCode + "\n" + "str:" + str);
                    }

                    @Override
                    public void onSuccess() {
                        // The set changes only after success, so a failed request leaves the set
                        // and icon as they were and just shows the error code in a toast.
                        if (silenceIMIds.contains(item.getIMId())) {
                            silenceIMIds.remove(item.getIMId());
                        } else {
                            silenceIMIds.add(item.getIMId());
                        }
                        LiveChatEntity msg;
                        if (silenceIMIds.contains(item.getIMId())) {
                            // Announces the change to the room and appends a matching system line
                            // to this list; notifyDataSetChanged then scrolls to that line if the
                            // viewer is at the bottom.
                            TCChatRoomMgr.getInstance().sendSystemMessage(Utils.getApp().getString(R.string.te_string_id1202) + item.getIMId(), LiveChatEntity.ACTION_SILENCE, item.getName() + Utils.getApp().getString(R.string.te_string_id1203));
                            msg = new LiveChatEntity(Utils.getApp().getString(R.string.te_string_id1202), item.getName() + Utils.getApp().getString(R.string.te_string_id1203), LiveChatEntity.ACTION_SILENCE, LiveChatEntity.ROLE_SYSTEM, "");
                        }
                        else {
                            TCChatRoomMgr.getInstance().sendSystemMessage(Utils.getApp().getString(R.string.te_string_id1202), LiveChatEntity.ACTION_UN_SILENCE, item.getName() + Utils.getApp().getString(R.string.te_string_id1207));
                            msg = new LiveChatEntity(Utils.getApp().getString(R.string.te_string_id1202), item.getName() + Utils.getApp().getString(R.string.te_string_id1207), LiveChatEntity.ACTION_UN_SILENCE, LiveChatEntity.ROLE_SYSTEM, "");
                        }
                        listMessage.add(msg);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        // Non-text actions such as enter, exit and mute notices are cyan. Text is yellow from the
        // pusher and white from anyone else.
        if (item.getUserAction() != LiveChatEntity.ACTION_TEXT) {
            holder.sendContext.setTextColor(ContextCompat.getColor(context,R.color.te_cyan_a));
        } else {
            if (LiveChatEntity.ROLE_PUSHER == item.getRoleType()) {
                holder.sendContext.setTextColor(ContextCompat.getColor(context,R.color.te_yellow_a));
            } else {
                holder.sendContext.setTextColor(ContextCompat.getColor(context,R.color.te_white));
            }
        }
        holder.sendContext.setText(item.getName() + "：" + item.getMsg());
        // Reapplied on every bind so that a recycled row shows the icon state of its current
        // entry.
        updateSilenceViews(item, holder);
        return v;
    }

    /**
     * Hides the icon unless the entry's flag is set. When the icon is shown, the _s image marks a
     * muted id and the _n image an unmuted one.
     */
    private void updateSilenceViews(LiveChatEntity item, ViewHolder holder) {
        if (item.isSilenceImgShow()) {
            holder.silenceImg.setVisibility(View.VISIBLE);
            if (silenceIMIds.contains(item.getIMId())) {
                holder.silenceImg.setImageResource(R.drawable.ic_prohibitspeak_s);
            }
            else {
                holder.silenceImg.setImageResource(R.drawable.ic_prohibitspeak_n);
            }
        }
        else {
            holder.silenceImg.setVisibility(View.GONE);
        }
    }

    // 保持ListView在底部
    @Override
    public void notifyDataSetChanged() {
        // The selection is posted so that it runs after the list has taken in the new count. It
        // happens only if the viewer was at the bottom at the last scroll event, so reading older
        // lines is not interrupted.
        super.notifyDataSetChanged();
        if (isListViewBottom) {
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
        isListViewBottom = isListViewReachBottomEdge(view);
    }


    /**
     * Reports the bottom only when the last row is visible and lies fully inside the list. With 10
     * rows, first visible 6 and last visible 9, child 3 is checked; a list height of 800 against a
     * row bottom of 820 gives false. A missing child view counts as being at the bottom.
     */
    public boolean isListViewReachBottomEdge(final AbsListView absListView) {
        boolean result = false;
        if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
            final View bottomChildView = absListView.getChildAt(absListView.getLastVisiblePosition() - absListView.getFirstVisiblePosition());
            if( bottomChildView == null ) return true;
            Log.d(TAG, "listHeight:" + absListView.getHeight() + " last childTop:"+ bottomChildView.getTop()+" last chileBottom:"+bottomChildView.getBottom()+"\n\n");
            result = (absListView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }

    static class ViewHolder {
        public TextView sendContext;
        public ImageView silenceImg;
    }
}
