/*
 * A titled row with two radio choices. init collects the two buttons in a fixed order, and that
 * order is the index used by setStyle, check and getSelectIndex. setStyle labels and sizes the
 * buttons from the options list, while the RadioGroup holds the selection.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选信息组件
 */
public class InfoSelectView extends RelativeLayout {

    RadioGroup radioGroup;
    List<RadioButton> radioButtonList;
    TextView titleTV;
    View requestView;

    public InfoSelectView(Context context) {
        this(context, null);
    }

    public InfoSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_info_select, this);
        titleTV = findViewById(R.id.info_title_tv);
        requestView = findViewById(R.id.info_request_tv);
        radioGroup = findViewById(R.id.info_radio_group);
        // Index 0 is the first button and index 1 the second. This order must match the ids tested
        // in getSelectIndex.
        radioButtonList = new ArrayList<>();
        radioButtonList.add((RadioButton) findViewById(R.id.info_radio_btn1));
        radioButtonList.add((RadioButton) findViewById(R.id.info_radio_btn2));

    }

    /**
     * 初始化视图
     *
     * @param isShowRequest 是否显示必填标记
     * @param options  每项 名字，宽度（dp），类似于 <<sunny,200>,<cloudy,200>>
     */
    public void setStyle(String title, boolean isShowRequest, List<Pair<String, Integer>> options) {
        titleTV.setText(title);
        requestView.setVisibility(isShowRequest ? View.VISIBLE : View.GONE);
        // The loop runs over the buttons, not the options. options therefore needs at least two
        // entries, or get throws, and any entries after the second are ignored.
        for (int i = 0; i < radioButtonList.size(); i++) {
            Pair<String, Integer> pair = options.get(i);
            RadioButton rb = radioButtonList.get(i);
            rb.setText(pair.first);
            ViewGroup.LayoutParams params = rb.getLayoutParams();
            //设置宽度
            params.width = ConvertUtils.dp2px(pair.second);
            rb.setLayoutParams(params);
        }
    }

    /**
     * 获取选中的index 默认是-1
     */
    public int getSelectIndex() {
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == R.id.info_radio_btn1) {
            return 0;
        } else if (id == R.id.info_radio_btn2) {
            return 1;
        } else {
            // Also returned when nothing is checked, because the group then reports -1, which
            // matches neither button id.
            return -1;
        }
    }

    /**
     * 选择第几个，例如为1,选择第二个rb
     */
    public void check(int index) {
        // index must be 0 or 1; any other value throws from the list lookup.
        radioGroup.check(radioButtonList.get(index).getId());
    }

    /**
     * 清除选中
     */
    public void clearCheck() {
        radioGroup.clearCheck();
    }
}
