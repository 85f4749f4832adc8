/*
 * Wraps a labelled single-line text field. The layout is inflated once at construction. The caller
 * sets the title, hint and required marker with setViewStyle, and can prefill the text with
 * setValue. Edits and the keyboard's done action go to one optional InputListener registered with
 * setInputListener. Each edit reports the full current text, and the done action hides the
 * keyboard before reporting.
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

public class StudentInfoInputView extends RelativeLayout {

    private TextView infoTitleTv;

    private EditText infoValueEt;

    private TextView infoRequestTv;

    private InputListener inputListener;

    public StudentInfoInputView(Context context) {
        this(context, null);
    }

    public StudentInfoInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_student_info_input, this);
        infoTitleTv = findViewById(R.id.info_title_tv);

        infoValueEt = findViewById(R.id.info_value_et);
        infoRequestTv = findViewById(R.id.info_request_tv);

        // Only the done action is consumed by returning true; any other action returns false so
        // the editor's default handling still runs.
        infoValueEt.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(textView);
                if (inputListener != null) {
                    inputListener.onComplete(infoValueEt.getText().toString());
                }
                return true;
            }
            return false;
        });

        infoValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    inputListener.onInput(s.toString());
                }
            }
        });
    }

    public void setValue(String value) {
        // Because setText fires the text watcher, this also calls onInput when a listener is
        // already registered.
        infoValueEt.setText(value);
    }

    public void setViewStyle(String title, String hint, boolean required) {
        infoTitleTv.setText(title);
        infoValueEt.setHint(hint);
        // GONE rather than INVISIBLE, so an optional field leaves no empty space where the marker
        // would be.
        infoRequestTv.setVisibility(required ? View.VISIBLE : View.GONE);
    }

    public EditText getInfoValueEt() {
        return infoValueEt;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * onInput fires after each change to the text, and onComplete fires when the user presses the
     * done key.
     */
    public interface InputListener {
        void onInput(String value);
        void onComplete(String value);
    }
}
