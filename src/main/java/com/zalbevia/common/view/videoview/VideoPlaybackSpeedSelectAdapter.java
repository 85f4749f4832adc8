/*
 * Feeds a ListView from a list of VideoPlaybackSpeedOption. getView draws each option's list text
 * and highlights it when its flag is set, and the constructor wires the ListView's item clicks to
 * the select callback. The adapter never changes a flag itself, so whoever owns the callback
 * updates the options and refreshes the list to move the highlight.
 */
package com.zalbevia.common.view.videoview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevia.student.R;

import java.util.List;

/**
 * The speed choices of a video player's list; the chosen one is highlighted and a tap hands the
 * option to the select callback.
 */
public class VideoPlaybackSpeedSelectAdapter extends BaseAdapter {

    public interface SelectCallback {
        void onSelect(VideoPlaybackSpeedOption option);
    }

    private final LayoutInflater inflater;
    private final List<VideoPlaybackSpeedOption> options;
    /**
     * Not final, because setSelectCallback may swap it. The click listener reads the field at
     * click time, so the latest callback is used, and null ignores clicks.
     */
    private SelectCallback selectCallback;

    public VideoPlaybackSpeedSelectAdapter(Context context, ListView listView, List<VideoPlaybackSpeedOption> options, SelectCallback selectCallback) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
        this.selectCallback = selectCallback;
        // Without a ListView no click listener is set, and taps are never reported.
        if (listView != null) {
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (this.selectCallback != null) {
                    this.selectCallback.onSelect(getItem(position));
                }
            });
        }
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public VideoPlaybackSpeedOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_playback_speed_option, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.playback_speed_option_tv);
        VideoPlaybackSpeedOption option = getItem(position);
        textView.setText(option.getTextInSelectList());
        // The selected state and the colour are both set on every call, because a reused row keeps
        // whatever the previous option left on it.
        textView.setSelected(option.isSelected());
        textView.setTextColor(option.isSelected() ? Color.parseColor("#3CAFFF") : Color.WHITE);
        return convertView;
    }
}
