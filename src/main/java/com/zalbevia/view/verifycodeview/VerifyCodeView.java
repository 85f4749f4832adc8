/*
 * A six-cell verification-code input: the characters typed into one EditText are copied, one per
 * cell, into six TextViews, with a bottom line under each cell and a blinking cursor line on the
 * next empty cell. The constructor reads colours and sizes from styled attributes or from
 * defaults, inflates the layout, and pushes each value to the child views through the public
 * setters. A text watcher, a focus listener and an editor-action listener then keep the cells,
 * line colours and cursor in step with the EditText and report a full code to an
 * InputCompleteListener. Selection menus on the EditText are suppressed.
 */
package com.zalbevia.view.verifycodeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;

public class VerifyCodeView extends RelativeLayout {

    /**
     * Number of cells; the arrays are sized by it, while initViews fills indexes 0 to 5 plus five
     * blank views, which matches a value of 6.
     */
    private static int CODE_LENGTH = 6;

    private EditText editText;
    private TextView[] codeTextViews;
    private View[] bottomLines;
    private View[] cursorLines;
    private View[] blankViews;
    /**
     * Latest EditText text, set on each change; it is null before the first change, so
     * getEditContent returns null until then.
     */
    private String content;

    private Paint paint;

    /**
     * Pending blink task, kept so startCursorBlink and onDetachedFromWindow can remove it before
     * it runs again.
     */
    private Runnable cursorBlinkRunnable;

    private InputCompleteListener inputCompleteListener;

    private int cursorColor;
    private int bottomLineFocusColor;
    private int bottomLineNormalColor;
    private int textColor;
    /**
     * Widths, heights and margins below are in dp and are converted by the setters; textSize goes
     * to TextView.setTextSize, which takes sp; blankPercent is a layout weight.
     */
    private float cursorLineWidth;
    private float bottomLineHeight;
    private float blankPercent;
    private float cursorLineVerticalMargin;
    private float textSize;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeViewStyle);
            // Styleable indexes are read by position, so they must match the declared attribute
            // order.
            cursorColor = typedArray.getColor(1, getResources().getColor(R.color.blue_c));
            bottomLineFocusColor = typedArray.getColor(6, getResources().getColor(R.color.black_b));
            bottomLineNormalColor = typedArray.getColor(5, getResources().getColor(R.color.gray_b));
            textColor = typedArray.getColor(7, getResources().getColor(R.color.black_d));
            cursorLineWidth = typedArray.getFloat(0, 1);
            blankPercent = typedArray.getFloat(4, 0.475f);
            bottomLineHeight = typedArray.getFloat(3, 1);
            cursorLineVerticalMargin = typedArray.getFloat(2, 6);
            textSize = typedArray.getFloat(8, 18);
            typedArray.recycle();
        } else {
            cursorColor = getResources().getColor(R.color.blue_c);
            bottomLineFocusColor = getResources().getColor(R.color.black_b);
            bottomLineNormalColor = getResources().getColor(R.color.gray_b);
            textColor= getResources().getColor(R.color.black_d);
            cursorLineWidth = 1;
            blankPercent = 0.475f;
            bottomLineHeight = 1;
            cursorLineVerticalMargin = 6f;
            textSize = 18;
        }

        // initViews must run before the setters, since they loop over the arrays it fills.
        // bottomLineFocusColor needs no setter call because only refreshBottomLines reads it.
        initViews(context);
        setBlankPercent(blankPercent);
        setTextColor(textColor);
        setTextSize(textSize);
        setBottomLineHeight(bottomLineHeight);
        setBottomLineNormalColor(bottomLineNormalColor);
        setCursorLineColor(cursorColor);
        setCursorLineVerticalMargin(cursorLineVerticalMargin);
        setCursorLineWidth(cursorLineWidth);


        // 禁止粘贴的功能
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the selection action mode, so no copy or paste menu
                // appears when text is selected.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });


    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {
        // Inflates into this view, so the findViewById calls below search the inflated children.
        View.inflate(context, R.layout.view_verify_code, this);

        codeTextViews = new TextView[CODE_LENGTH];
        bottomLines = new View[CODE_LENGTH];
        cursorLines = new View[CODE_LENGTH];
        blankViews = new View[5];

        codeTextViews[0] = (TextView) findViewById(R.id.item_code_tv0);
        codeTextViews[1] = (TextView) findViewById(R.id.item_code_tv1);
        codeTextViews[2] = (TextView) findViewById(R.id.item_code_tv2);
        codeTextViews[3] = (TextView) findViewById(R.id.item_code_tv3);
        codeTextViews[4] = (TextView) findViewById(R.id.item_code_tv4);
        codeTextViews[5] = (TextView) findViewById(R.id.item_code_tv5);

        bottomLines[0] = findViewById(R.id.item_bottome_line0);
        bottomLines[1] = findViewById(R.id.item_bottome_line1);
        bottomLines[2] = findViewById(R.id.item_bottome_line2);
        bottomLines[3] = findViewById(R.id.item_bottome_line3);
        bottomLines[4] = findViewById(R.id.item_bottome_line4);
        bottomLines[5] = findViewById(R.id.item_bottome_line5);

        cursorLines[0] = findViewById(R.id.cursor_line0);
        cursorLines[1] = findViewById(R.id.cursor_line1);
        cursorLines[2] = findViewById(R.id.cursor_line2);
        cursorLines[3] = findViewById(R.id.cursor_line3);
        cursorLines[4] = findViewById(R.id.cursor_line4);
        cursorLines[5] = findViewById(R.id.cursor_line5);

        blankViews[0] = findViewById(R.id.blank_view0);
        blankViews[1] = findViewById(R.id.blank_view1);
        blankViews[2] = findViewById(R.id.blank_view2);
        blankViews[3] = findViewById(R.id.blank_view3);
        blankViews[4] = findViewById(R.id.blank_view4);

        editText = (EditText) findViewById(R.id.item_edittext);

        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);

        bindListeners();
    }

    public void setCursorLineColor(int cursorColor) {
        this.cursorColor = cursorColor;

        for (int i = 0; i < cursorLines.length; i++) {
            View cursorLine = cursorLines[i];
            cursorLine.setBackgroundColor(cursorColor);
        }
    }

    /**
     * Only stores the colour; it shows on the next refreshBottomLines, after a text or focus
     * change.
     */
    public void setBottomLineFocusColor(int bottomLineFocusColor) {
        this.bottomLineFocusColor = bottomLineFocusColor;
    }

    /**
     * Recolours every line, filled ones included, until the next text or focus change reapplies
     * the focus colour.
     */
    public void setBottomLineNormalColor(int bottomLineNormalColor) {
        this.bottomLineNormalColor = bottomLineNormalColor;

        for (int i = 0; i < bottomLines.length; i++) {
            View bottomLine = bottomLines[i];
            bottomLine.setBackgroundColor(bottomLineNormalColor);
        }

    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < codeTextViews.length; i++) {
            TextView textView = codeTextViews[i];
            textView.setTextColor(textColor);
        }
    }

    public void setCursorLineWidth(float cursorLineWidth) {
        this.cursorLineWidth = cursorLineWidth;
        for (int i = 0; i < cursorLines.length; i++) {
            View cursorLine = cursorLines[i];
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) cursorLine.getLayoutParams();
            // dp converted with the display density, truncated, then plus 1 px; at density 2.0 a 1
            // dp width becomes 3 px.
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cursorLineWidth, getResources().getDisplayMetrics()) + 1;// 抹平误差
            cursorLine.setLayoutParams(layoutParams);
        }

    }

    public void setBottomLineHeight(float bottomLineHeight) {
        this.bottomLineHeight = bottomLineHeight;
        for (int i = 0; i < bottomLines.length; i++) {
            View bottomLine = bottomLines[i];
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) bottomLine.getLayoutParams();
            // Same conversion plus 1 px as the cursor width; 1 dp at density 3.0 gives 4 px.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomLineHeight, getResources().getDisplayMetrics()) + 1;// 抹平误差
            bottomLine.setLayoutParams(layoutParams);
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;

        for (int i = 0; i < codeTextViews.length; i++) {
            TextView textView = codeTextViews[i];
            textView.setTextSize(textSize);
        }

    }

    public void setBlankPercent(float blankPercent) {
        this.blankPercent = blankPercent;

        for (int i = 0; i < blankViews.length; i++) {
            View blankView = blankViews[i];
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) blankView.getLayoutParams();
            // Applied as a LinearLayout weight to each of the five blank views, so the cast needs
            // them inside a LinearLayout.
            layoutParams.weight = blankPercent;
            blankView.setLayoutParams(layoutParams);
        }
    }

    public void setCursorLineVerticalMargin(float verticalMargin) {
        this.cursorLineVerticalMargin = verticalMargin;

        for (int i = 0; i < cursorLines.length; i++) {
            View cursorLine = cursorLines[i];
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) cursorLine.getLayoutParams();
            // Top and bottom margin get the same value, without the extra pixel; 6 dp at density
            // 2.0 gives 12 px each.
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalMargin, getResources().getDisplayMetrics());
            layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalMargin, getResources().getDisplayMetrics());
            cursorLine.setLayoutParams(layoutParams);
        }

    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener is called before the cells update, on every change while the text
                // has at least CODE_LENGTH characters, and gets the whole text; the cells show
                // only the first six characters.
                content = editText.getText().toString();
                if (inputCompleteListener != null && content.length() >= CODE_LENGTH) {
                    inputCompleteListener.onInputComplete(content);
                }
                // Cells at or beyond the text length are cleared, so a deletion empties the freed
                // cell; for example "123" fills cells 0 to 2 and clears 3 to 5.
                for (int i = 0; i < CODE_LENGTH; i++) {
                    if (i < content.length()) {
                        codeTextViews[i].setText(String.valueOf(content.charAt(i)));
                    } else {
                        codeTextViews[i].setText("");
                    }
                }
                refreshBottomLines();
                // Restarting the blink moves the cursor to the new text length.
                startCursorBlink();

            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss the cursor cell returns to the normal colour and the blink loop
                // stops on its next run.
                refreshBottomLines();
                startCursorBlink();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A Done action with a full code reports it again, even if the text watcher
                // already did; returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE && editText.getText().toString().length() >= CODE_LENGTH) {
                    if (inputCompleteListener != null) {
                        inputCompleteListener.onInputComplete(editText.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    private void startCursorBlink() {
        //默认全部TextView的底部的光标不显示
        for (int i = 0; i < CODE_LENGTH; i++) {
            // All cursors start hidden, so only the cell at the current text length can show one.
            cursorLines[i].setVisibility(GONE);
        }

        // Removing the old task first keeps a single blink loop; otherwise each text or focus
        // change would add another 500 ms toggler.
        editText.removeCallbacks(cursorBlinkRunnable);
        cursorBlinkRunnable = new Runnable() {
            @Override
            public void run() {
                // Toggles the cursor at the index equal to the text length every 500 ms, so with
                // "12" typed it is cell 2; it stops rescheduling once focus is lost or all cells
                // are filled.
                if (editText.hasFocus() && editText.getText().toString().length() < CODE_LENGTH) {
                    View cursor = cursorLines[editText.getText().toString().length()];
                    if (cursor.getVisibility() == GONE) {
                        cursor.setVisibility(View.VISIBLE);
                    } else {
                        cursor.setVisibility(View.GONE);
                    }
                    editText.postDelayed(this, 500);
                }
            }
        };
        editText.post(cursorBlinkRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink loop from rescheduling itself after the view leaves the window.
        editText.removeCallbacks(cursorBlinkRunnable);
    }

    //刷新底部线颜色
    private void refreshBottomLines() {
        //默认全部底部线为普通颜色
        for (int i = 0; i < CODE_LENGTH; i++) {
            bottomLines[i].setBackgroundColor(bottomLineNormalColor);
        }
        //文本有内容的部分底部线高亮显示
        for (int i = 0; i < editText.getText().toString().length(); i++) {
            bottomLines[i].setBackgroundColor(bottomLineFocusColor);
        }

        //光标所在的TextView的底部线高亮显示
        if (editText.hasFocus() && editText.getText().toString().length() < CODE_LENGTH) {
            // The index equals the text length, which the check above keeps below CODE_LENGTH.
            bottomLines[editText.getText().toString().length()].setBackgroundColor(bottomLineFocusColor);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return content;
    }

    /**
     * Receives the whole EditText text once it reaches CODE_LENGTH characters, from the text
     * watcher and from a Done action.
     */
    public interface InputCompleteListener {
        void onInputComplete(String content);
    }

}
