/*
 * A form row with a title, an editable value, a required marker and a divider, which reports edits
 * to one optional InputListener. onInput fires after every text change, including changes made
 * through setValue. onComplete fires only when the keyboard's Done action is pressed, after the
 * soft keyboard is hidden. init runs in the constructor, so setViewStyle and setValue can be
 * called right after creation.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;

/**
 * 信息录入组件
 */
public class InfoInputView extends RelativeLayout {

    private TextView infoTitleTv;

    private EditText infoValueEt;
    private TextView infoRequestTv;
    private View infoDividerView;

    public InfoInputView(Context context) {
        this(context, null);
    }

    public InfoInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_info_input, this);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoValueEt = findViewById(R.id.info_value_et);
        infoRequestTv = findViewById(R.id.info_request_tv);
        infoDividerView = findViewById(R.id.info_divider_view);

        // Returning true consumes the Done action. Other actions return false and keep the
        // editor's default handling.
        infoValueEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(v);
                if (inputListener != null)
                    inputListener.onComplete(infoValueEt.getText().toString());
                return true;
            }
            return false;
        });

        infoValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This also fires for text set in code, so a listener attached before setValue
                // receives that value through onInput.
                if (inputListener != null)
                    inputListener.onInput(editable.toString());
            }
        });
    }

    public void setValue(String value) {
        infoValueEt.setText(value);
    }


    public void setViewStyle(String title, String hint, boolean isRequest, boolean isShowDivider) {
        infoTitleTv.setText(title);
        infoValueEt.setHint(hint);
        infoRequestTv.setVisibility(isRequest ? View.VISIBLE : View.GONE);
        infoDividerView.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * Exposes the inner EditText so callers can change its input type, filters or focus directly.
     */
    public EditText getInfoValueEt() {
        return infoValueEt;
    }

    private InputListener inputListener;

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {
        void onComplete(String value);

        void onInput(String value);
    }

}
