/*
 * Inflates a title and value EditText into this horizontal row and passes value changes out
 * through InputListener. onInput fires on every text change, and onComplete sends the whole text
 * when the keyboard's done action is pressed. setViewStyle decides whether the value is typed
 * into. If it is not, the EditText gives up focus and clicks, and setOnClickListener passes the
 * row's listener on to it.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;

/**
 * Organisation form row: a title and a value. An editable row takes typed input and reports it
 * to the InputListener; a row that is not editable only shows the value and leaves clicks to the
 * row's own click listener (e.g. to open a picker).
 */
public class OrgInfoView extends LinearLayout {

    private TextView infoTitleTv;
    private EditText infoValueEt;
    private InputListener inputListener;

    public OrgInfoView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in init, so the child views exist before any setter is called.
     */
    public OrgInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Inflated with this row as parent, so the layout's views become its children.
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_org_info, this);
        infoTitleTv = findViewById(R.id.info_title_tv);
        infoValueEt = findViewById(R.id.info_value_et);

        // Only the done action is handled and consumed; other actions return false and keep their
        // default behaviour. The keyboard is hidden before onComplete is called.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires for text set from code, so setValue reaches onInput too.
                if (inputListener != null)
                    inputListener.onInput(editable.toString());
            }
        });
    }

    public void setViewStyle(String title, String hint, boolean editable) {
        infoTitleTv.setText(title);
        infoValueEt.setHint(hint);
        // Turning focus off stops a tap from opening the keyboard, and setOnClickListener reads it
        // to tell that the row is read-only.
        infoValueEt.setFocusable(editable);
        infoValueEt.setFocusableInTouchMode(editable);
        infoValueEt.setCursorVisible(editable);
        // a row that is not editable hands its clicks to the row itself
        infoValueEt.setClickable(editable);
        infoValueEt.setLongClickable(editable);
    }

    public void setValue(String value) {
        infoValueEt.setText(value);
    }

    public String getValue() {
        return infoValueEt.getText().toString();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        infoValueEt.setEllipsize(where);
    }

    public void setSingleLine(boolean singleLine) {
        infoValueEt.setSingleLine(singleLine);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The null check covers a call made from the base constructor before init has set
        // infoValueEt. Focusability is checked at call time, so setViewStyle must run before this;
        // otherwise the listener stays on the row only.
        if (infoValueEt != null && !infoValueEt.isFocusable()) {
            infoValueEt.setOnClickListener(l);
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {
        void onInput(String text);

        void onComplete(String text);
    }
}
