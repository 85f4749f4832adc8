/*
 * Inflates its layout into itself, then wires the edit box to an optional InputListener. The Done
 * key hides the keyboard and reports the full text through onComplete, and every text change
 * reports through onInput. setViewStyle sets the title, the hint and whether the required mark
 * shows. Events that occur before a listener is set are dropped.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;

/**
 * Event form input row: a title (with a required mark) above an edit box. The listener hears
 * every change and the Done action.
 */
public class EventInfoInputView extends LinearLayout {

    private TextView infoTitleTv;
    private EditText infoValueEt;
    private TextView infoRequestTv;

    private InputListener inputListener;

    public EventInfoInputView(Context context) {
        this(context, null);
    }

    public EventInfoInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_event_info_input, this);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoValueEt = findViewById(R.id.info_value_et);
        infoRequestTv = findViewById(R.id.info_request_tv);

        infoValueEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(v);
                if (inputListener != null)
                    inputListener.onComplete(infoValueEt.getText().toString());
                // Returning true consumes Done so it gets no default handling; other actions
                // return false and are handled by the system as usual.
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
            public void afterTextChanged(Editable editable) {
                // setText triggers the watcher too, so setValue also reaches onInput once a
                // listener is set.
                if (inputListener != null)
                    inputListener.onInput(editable.toString());
            }
        });
    }

    public void setValue(String value) {
        infoValueEt.setText(value);
    }

    public void setViewStyle(String title, String hint, boolean isRequest) {
        infoTitleTv.setText(title);
        infoValueEt.setHint(hint);
        // GONE also frees the space the required mark would take.
        infoRequestTv.setVisibility(isRequest ? View.VISIBLE : View.GONE);
    }

    /**
     * Direct access to the edit box; edits made through it still reach the listener via the
     * watcher.
     */
    public EditText getInfoValueEt() {
        return infoValueEt;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {
        void onComplete(String value);

        void onInput(String value);
    }
}
