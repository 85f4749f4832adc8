/*
 * Verification-code entry made of MAX (six) slots, built from one EditText plus per-slot text
 * views, underlines, cursor bars and spacer views inflated from a layout. The EditText receives
 * the typing. Its TextWatcher copies each character into the matching slot, recolors the
 * underlines and restarts the blinking cursor, and the focus listener repeats those last two
 * steps. Style values come from XML attributes or built-in defaults, and the setters push them
 * onto the child views, so they need initView to have filled the arrays first. The listener gets
 * the whole text once it reaches MAX characters, on each text change and on the keyboard's Done
 * action.
 */
package com.zalbevia.student.view.verifycodeview;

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

    private EditText editText;
    /**
     * Last text copied from the EditText in afterTextChanged; it stays null until the first edit,
     * and that is also what getEditContent returns before then.
     */
    private String inputContent;
    /*  输入框  */
    private TextView[] textViews;
    /*  底部横线  */
    private View[] bottomLines;
    /*  光标  */
    private View[] cursorLines;
    /*  占位布局  */
    private View[] blankViews;

    private Paint cursorPaint;
    /**
     * Colors are packed ARGB ints. Line widths, heights and margins are dp values that their
     * setters convert to pixels. textSize goes to TextView.setTextSize, which reads it as sp.
     * blankPercent is a LinearLayout weight for the spacer views.
     */
    private int cursorLineColor;
    private int bottomLineFocusColor;
    private int bottomLineNormalColor;
    private int textColor;
    private float cursorLineWidth;
    private float cursorLineVerticalMargin;
    private float textSize;
    private float blankPercent;
    private float bottomLineHeight;

    /**
     * The current blink task is kept so it can be removed from the EditText's queue before a new
     * one is posted and again when the view is detached.
     */
    private Runnable runnable;

    private InputCompleteListener inputCompleteListener;

    // 输入法最大输入次数
    private static int MAX = 6;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by index into the VerifyCodeViewStyle styleable array, so the indices
     * depend on that array's attribute order. Each attribute that is missing falls back to the
     * same default used when attrs is null.
     */
    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeViewStyle);
            cursorLineColor = typedArray.getColor(4, getResources().getColor(R.color.blue_c));
            bottomLineFocusColor = typedArray.getColor(1, getResources().getColor(R.color.black_b));
            bottomLineNormalColor = typedArray.getColor(3, getResources().getColor(R.color.gray_b));
            textColor = typedArray.getColor(7, getResources().getColor(R.color.black_d));
            cursorLineWidth = typedArray.getFloat(6, 1);
            blankPercent = typedArray.getFloat(0, 0.475f);
            bottomLineHeight = typedArray.getFloat(2, 1);
            cursorLineVerticalMargin = typedArray.getFloat(5, 6);
            textSize = typedArray.getFloat(8, 18);
            // Recycling returns the TypedArray to the system pool, so it must not be read after
            // this.
            typedArray.recycle();
        } else {
            cursorLineColor = getResources().getColor(R.color.blue_c);
            bottomLineFocusColor = getResources().getColor(R.color.black_b);
            bottomLineNormalColor = getResources().getColor(R.color.gray_b);
            textColor = getResources().getColor(R.color.black_d);
            cursorLineWidth = 1;
            blankPercent = 0.475f;
            bottomLineHeight = 1;
            cursorLineVerticalMargin = 6;
            textSize = 18;
        }

        // initView must run first because every setter below loops over the arrays it fills. The
        // focus color has no setter call here, since its setter only stores the value and
        // setBottomLineStyle applies it later.
        initView(context);
        setBlankPercent(blankPercent);
        setTextColor(textColor);
        setTextSize(textSize);
        setBottomLineHeight(bottomLineHeight);
        setBottomLineNormalColor(bottomLineNormalColor);
        setCursorLineColor(cursorLineColor);
        setCursorLineVerticalMargin(cursorLineVerticalMargin);
        setCursorLineWidth(cursorLineWidth);
        // Returning false from onCreateActionMode cancels the selection action mode, so no copy or
        // paste toolbar appears for the EditText.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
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
     * The hard-coded findViewById calls fill six entries per array, so they must agree with MAX
     * and with the ids in the layout. There are MAX - 1 spacer views, one fewer than the slots.
     */
    private void initView(Context context){
        inflate(context, R.layout.view_verify_code, this);

        textViews = new TextView[MAX];
        bottomLines = new View[MAX];
        cursorLines = new View[MAX];
        blankViews = new View[MAX - 1];

        textViews[0] = findViewById(R.id.item_code_tv0);
        textViews[1] = findViewById(R.id.item_code_tv1);
        textViews[2] = findViewById(R.id.item_code_tv2);
        textViews[3] = findViewById(R.id.item_code_tv3);
        textViews[4] = findViewById(R.id.item_code_tv4);
        textViews[5] = findViewById(R.id.item_code_tv5);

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

        editText = findViewById(R.id.item_edittext);
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.BLUE);
        cursorPaint.setAntiAlias(true);
        // Listeners are attached last, once every array is filled, because their callbacks index
        // into those arrays.
        setEditTextListener();
    }

    public void setCursorLineColor(int cursorLineColor) {
        this.cursorLineColor = cursorLineColor;
        for(int i = 0; i < cursorLines.length; i++) {
            cursorLines[i].setBackgroundColor(cursorLineColor);
        }
    }

    /**
     * Only stores the color; the underlines pick it up on the next setBottomLineStyle call, which
     * happens on the next text or focus change.
     */
    public void setBottomLineFocusColor(int bottomLineFocusColor) {
        this.bottomLineFocusColor = bottomLineFocusColor;
    }

    public void setBottomLineNormalColor(int bottomLineNormalColor) {
        this.bottomLineNormalColor = bottomLineNormalColor;
        for(int i = 0; i < bottomLines.length; i++ ) {
            bottomLines[i].setBackgroundColor(bottomLineNormalColor);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for(int i = 0; i < textViews.length; i++ ) {
            textViews[i].setTextColor(textColor);
        }
    }

    public void setCursorLineWidth(float cursorLineWidth) {
        this.cursorLineWidth = cursorLineWidth;
        for(int i = 0; i < cursorLines.length; i++) {
            View view= cursorLines[i];
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Converts dp to pixels and adds one pixel, which keeps small widths at least 1 px.
            // For example, 1 dp at density 1.5 gives (int)1.5 + 1 = 2 px.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cursorLineWidth, getResources().getDisplayMetrics()) + 1;
            cursorLines[i].setLayoutParams(params);
        }
    }

    public void setBottomLineHeight(float bottomLineHeight) {
        this.bottomLineHeight = bottomLineHeight;
        for(int i = 0; i < bottomLines.length; i++) {
            View borrom_line = bottomLines[i];
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) borrom_line.getLayoutParams();
            // Uses the same dp-to-pixel conversion plus one pixel as the cursor width; at density
            // 3.0, 1 dp becomes 3 + 1 = 4 px.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomLineHeight, getResources().getDisplayMetrics()) + 1;
            borrom_line.setLayoutParams(params);
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        for(int i = 0; i < textViews.length; i++) {
            textViews[i].setTextSize(textSize);
        }
    }

    /**
     * The cast needs each spacer's parent to be a LinearLayout. Because the value is a weight, the
     * gap width depends on the weights of the other children in that LinearLayout.
     */
    public void setBlankPercent(float blankPercent) {
        this.blankPercent = blankPercent;
        for(int i = 0; i < blankViews.length; i++) {
            View view = blankViews[i];
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = blankPercent;
            view.setLayoutParams(params);
        }
    }

    public void setCursorLineVerticalMargin(float cursorLineVerticalMargin) {
        this.cursorLineVerticalMargin = cursorLineVerticalMargin;
        for(int i = 0; i < cursorLines.length; i++) {
            View vertical_line = cursorLines[i];
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vertical_line.getLayoutParams();
            // Sets equal top and bottom margins, without the extra pixel added to widths and
            // heights, so the bar is inset evenly from its parent's edges. For example, 6 dp at
            // density 2 gives 12 px on each side.
            params.bottomMargin =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cursorLineVerticalMargin, getResources().getDisplayMetrics());
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cursorLineVerticalMargin, getResources().getDisplayMetrics());
            vertical_line.setLayoutParams(params);
        }

    }

    private void setEditTextListener(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputContent = editText.getText().toString();
                // This fires on every change while the text is at least MAX long, so an edit
                // within a full code reports it again. The Done action below can report the same
                // code a second time.
                if(inputCompleteListener != null && inputContent.length() >= MAX) {
                    inputCompleteListener.inputComplete(inputContent);
                }

                // Every slot is rewritten, and slots past the text length are cleared, which
                // covers deletion. For example, "123" fills slots 0 to 2 and blanks slots 3 to 5.
                for(int i = 0; i < MAX; i++) {
                    if(i < inputContent.length()) {
                        textViews[i].setText(String.valueOf(inputContent.charAt(i)));
                    } else {
                        textViews[i].setText("");
                    }
                }
                setBottomLineStyle();
                setCursorStyle();
            }
        });
        // Focus decides which underline is highlighted and whether the cursor blinks, so both
        // styles are recomputed.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                setBottomLineStyle();
                setCursorStyle();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE) {
                    if(editText.getText().toString().length() >= MAX) {
                        if(inputCompleteListener != null) {
                            inputCompleteListener.inputComplete(editText.getText().toString());
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText's default Done
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Hides all cursor bars, cancels the previous blink task, then posts a new one that toggles
     * the bar at index equal to the text length every 500 ms. The task stops rescheduling itself
     * once the EditText loses focus or the text reaches MAX. Because every bar was hidden first, a
     * stopped task leaves no bar visible.
     */
    private void setCursorStyle() {
        for(int i = 0; i < MAX; i++) {
            cursorLines[i].setVisibility(GONE);
        }
        // Removing the old task first keeps only one blink loop alive; otherwise each edit would
        // add another loop toggling the same bar.
        editText.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                if(editText.hasFocus()) {
                    if(editText.getText().toString().length() < MAX) {
                        View view = cursorLines[editText.getText().toString().length()];
                        if(view.getVisibility() == GONE) {
                            view.setVisibility(VISIBLE);
                        } else {
                            view.setVisibility(GONE);
                        }
                        editText.postDelayed(this, 500);
                    }
                }
            }
        };
        editText.post(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending blink so the self-reposting task does not keep running after the
        // view leaves the window.
        editText.removeCallbacks(runnable);
    }

    private void setBottomLineStyle() {
        for(int i = 0; i < MAX; i++) {
            bottomLines[i].setBackgroundColor(bottomLineNormalColor);
        }
        for(int i = 0; i < editText.getText().toString().length(); i++) {
            bottomLines[i].setBackgroundColor(bottomLineFocusColor);
        }
        if(editText.hasFocus() && editText.getText().toString().length() < MAX) {
            bottomLines[editText.getText().toString().length()].setBackgroundColor(bottomLineFocusColor);
        }
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return inputContent;
    }

    public interface InputCompleteListener {
        void inputComplete(String code);
    }

}
