/*
 * Lists byte topic-type codes as text labels for the BookDetailActivity that hosts it,
 * highlighting at most one position, chosen through setCheckedPosition. Each bind applies the
 * highlight first. It then greys out and unselects any type that differs from the activity's
 * hwType when that field is non-zero, so that rule overrides the highlight.
 */
package com.zalbevia.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.publishhw.BookDetailActivity;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    /**
     * Codes are shown in list order; getRemindByHwType turns each one into its label.
     */
    private List<Byte> topicTypes;
    /**
     * -1 means no item is highlighted, since no position matches it.
     */
    private int checkedPosition = -1;
    private BookDetailActivity activity;

    public TopicAdapter(List<Byte> topicTypes, Context context) {
        this.topicTypes = topicTypes;
        // The context must be a BookDetailActivity; getView reads its hwType on each bind.
        this.activity = (BookDetailActivity) context;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        // Redraws so the old highlight clears and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topicTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return topicTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView topic;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.te_item_topicselect, parent, false);
            topic = (TextView) convertView.findViewById(R.id.item_topic_text);
            // The tag holds the label TextView itself, the only view rebound on reuse.
            convertView.setTag(topic);
        } else {
            topic = (TextView) convertView.getTag();
        }

        byte topicType = topicTypes.get(position);
        topic.setText(getRemindByHwType(topicType));
        if (checkedPosition == position) {
            topic.setTextColor(ContextCompat.getColor(activity, R.color.te_white));
            topic.setSelected(true);
        } else {
            topic.setTextColor(ContextCompat.getColor(activity, R.color.te_black_d));
            topic.setSelected(false);
        }
        // 0 means no homework type has been fixed yet
        if (activity.hwType != 0
                && activity.hwType != topicType) {
            // Applied after the highlight so it overrides it: with hwType 4, a checked type 6
            // still shows grey and unselected.
            topic.setTextColor(ContextCompat.getColor(activity, R.color.te_gray_b));
            topic.setSelected(false);
        }

        return convertView;
    }

    public String getRemindByHwType(byte hwType) {
        // Codes outside the listed cases keep this empty string, so the row shows no text.
        String remind = "";
        switch (hwType) {
            case 1:
                remind = Utils.getApp().getString(R.string.te_string_id776);
                break;
            case 4:
                remind = Utils.getApp().getString(R.string.te_string_id555);
                break;
            case 6:
                remind = Utils.getApp().getString(R.string.te_string_id593);
                break;
            case 10:
                remind = Utils.getApp().getString(R.string.te_string_id775);
                break;
            case 11:
                remind = Utils.getApp().getString(R.string.te_string_id595);
                break;
            case 8:
                remind = Utils.getApp().getString(R.string.te_string_id772);
                break;
            case 7:
                remind = Utils.getApp().getString(R.string.te_string_id773);
                break;
            case 9:
                remind = Utils.getApp().getString(R.string.te_string_id774);
                break;


        }
        return remind;
    }
}
