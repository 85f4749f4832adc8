/*
 * A read-only form row showing a title, a value text, a required marker and an optional divider.
 * It has no click handling of its own. Callers reach the value TextView through getInfoValueTv, or
 * attach listeners to the row itself.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;

/**
 * 信息选择显示组件
 */
public class InfoOptionView extends RelativeLayout {

    private TextView infoTitleTv;

    private TextView infoValueTv;
    private TextView infoRequestTv;
    private View infoDividerView;

    public InfoOptionView(Context context) {
        this(context, null);
    }

    public InfoOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_info_option, this);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoValueTv = findViewById(R.id.info_value_tv);
        infoRequestTv = findViewById(R.id.info_request_tv);
        infoDividerView = findViewById(R.id.info_divider_view);
    }

    public void setValue(String value) {
        infoValueTv.setText(value);
    }


    /**
     * The hint shows only while the value text is empty, so it acts as the prompt until setValue
     * supplies a value.
     */
    public void setViewStyle(String title, String hint, boolean isRequest, boolean isShowDivider) {
        infoTitleTv.setText(title);
        infoValueTv.setHint(hint);
        infoRequestTv.setVisibility(isRequest ? View.VISIBLE : View.GONE);
        infoDividerView.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
    }

    public TextView getInfoValueTv() {
        return infoValueTv;
    }

}
