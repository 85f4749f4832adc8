/*
 * Inflates a two-text row and offers setters for the title, the hint and the displayed value. It
 * holds no selection state of its own; the value shown is whatever the caller last set.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;

/**
 * Event form option row: a title on the left and the chosen value (or the hint while none is
 * chosen) on the right; the caller opens its picker on a click of the row.
 */
public class EventInfoOptionView extends RelativeLayout {

    private TextView infoTitleTv;
    private TextView infoValueTv;

    public EventInfoOptionView(Context context) {
        this(context, null);
    }

    public EventInfoOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_event_info_option, this);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoValueTv = findViewById(R.id.info_value_tv);
    }

    /**
     * An empty or null value makes the hint visible again.
     */
    public void setValue(String value) {
        infoValueTv.setText(value);
    }

    public void setViewStyle(String title, String hint) {
        infoTitleTv.setText(title);
        // The hint shows only while the value text is empty.
        infoValueTv.setHint(hint);
    }

    public TextView getInfoValueTv() {
        return infoValueTv;
    }
}
