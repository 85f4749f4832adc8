/*
 * Shows live room tags as a single-choice list. Each row's text view follows the tag's isSelected
 * flag, with white text when selected and te_black_c text otherwise. Taps and
 * setSelectedLiveroomTag both go through updateSelectedTag, which tracks the selected tag in
 * lastLiveroomTag and redraws the list. Selection state lives on the LiveroomTag objects, and
 * getSelectedTag reads it back from them.
 */
package com.zalbevia.teacher.live.push.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.LiveroomTag;

import java.util.List;

public class LiveTagAdapter extends ArrayAdapter<LiveroomTag> {
    public LiveTagAdapter(Context context, int resource, List<LiveroomTag> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    private Context context;
    /**
     * This callback is handed the tapped view by updateSelectedTag, and it stays null until
     * setOnClickListener is called.
     */
    View.OnClickListener onClickListener;

    @Override
    public View getView(int position,final View convertView, final ViewGroup parent) {
        final LiveroomTag liveroomTag = getItem(position);
        final TextView textView;
        View itemView;
        // The TextView itself is stored as the row's tag, so recycled rows skip the lookup.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.te_item_live_tag, null);
            textView = (TextView) itemView.findViewById(R.id.textView);
            itemView.setTag(textView);
        } else {
            itemView = convertView;
            textView = (TextView) convertView.getTag();
        }
        // The listener is attached again on every bind, so it always refers to the tag now shown
        // in this row.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectedTag(liveroomTag, v);
            }
        });

        textView.setSelected(liveroomTag.isSelected);

        if (liveroomTag.isSelected) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.te_white));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.te_black_c));
        }

        textView.setText(liveroomTag.name);
        return itemView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 设置当前选中的tag
     */
    public void setSelectedLiveroomTag(int liveroomTagId) {
        // Selects the first tag whose id matches, and changes nothing when no id matches. It
        // passes a null view, so the outside callback is never invoked from here.
        for (int i = 0; i < getCount(); i++) {
            LiveroomTag liveroomTag = getItem(i);
            if (liveroomTag.id == liveroomTagId) {
                updateSelectedTag(getItem(i), null);
                break;
            }
        }
    }

    /**
     * 更新当前选择的tag
     */
    private void updateSelectedTag(LiveroomTag liveroomTag, View v) {
        // The old tag is cleared before the new one is marked, so tapping the already-selected tag
        // keeps it selected.
        if (lastLiveroomTag != null) {
            // Clearing the earlier tag's flag keeps at most one tag marked, as long as selection
            // goes through this method.
            lastLiveroomTag.isSelected = false;
            liveroomTag.isSelected = true;
            lastLiveroomTag = liveroomTag;
            notifyDataSetChanged();
        } else {
            liveroomTag.isSelected = true;
            lastLiveroomTag = liveroomTag;
            notifyDataSetChanged();
            // The callback runs only when a view was passed, which means from a tap, and only in
            // this branch, where no tag had been selected before.
            if (onClickListener != null && v != null) {
                onClickListener.onClick(v);
            }
        }
    }

    /**
     * Remembers the tag that updateSelectedTag marked last; flags set on items by other code are
     * not tracked here.
     */
    private LiveroomTag lastLiveroomTag;

    /**
     * 获取当前选中的tag
     */
    public LiveroomTag getSelectedTag() {
        // Returns the first item that has isSelected set, or null when none does.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isSelected) {
                return getItem(i);
            }
        }
        return null;
    }
}
