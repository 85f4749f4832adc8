/*
 * Shows a labelled read-only value row with a separate hint view that is visible while the value
 * is empty. The caller sets the title, hint and required marker through setViewStyle, and the
 * value through setValue, which also toggles the hint view.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;

import org.apache.commons.lang.StringUtils;

public class StudentInfoOptionView extends RelativeLayout {

    private TextView infoTitleTv;

    private TextView infoValueTv;

    private TextView infoRequestTv;

    private TextView infoHintTv;


    public StudentInfoOptionView(Context context) {
        this(context, null);
    }

    public StudentInfoOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_student_info_option, this);

        infoTitleTv = findViewById(R.id.info_title_tv);
        infoValueTv = findViewById(R.id.info_value_tv);
        infoRequestTv = findViewById(R.id.info_request_tv);
        infoHintTv = findViewById(R.id.info_hint_tv);

    }

    public void setValue(String value) {
        infoValueTv.setText(value);
        // StringUtils.isNotEmpty treats both null and "" as empty, so either one brings the
        // separate hint back; for example, setValue(null) shows the hint.
        if (StringUtils.isNotEmpty(value)) {
            infoHintTv.setVisibility(View.GONE);
        } else {
            infoHintTv.setVisibility(View.VISIBLE);
        }
        // Clears any hint on the value view itself, leaving placeholder text to the separate hint
        // view.
        infoValueTv.setHint("");
    }

    /**
     * The two-argument form leaves the field unmarked as required.
     */
    public void setViewStyle(String title, String hint) {
        setViewStyle(title, hint, false);
    }

    public void setViewStyle(String title, String hint, boolean required) {
        infoTitleTv.setText(title);
        // The hint text goes to the separate hint view, not to the value view.
        infoHintTv.setHint(hint);
        infoRequestTv.setVisibility(required ? View.VISIBLE : View.GONE);
    }

    public TextView getInfoValueTv() {
        return infoValueTv;
    }
}
