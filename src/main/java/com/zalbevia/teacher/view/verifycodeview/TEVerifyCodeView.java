/*
 * Shows a six-character verification code as separate slots, each with its own text, underline and
 * cursor line, while the typing itself happens in one EditText. After each text change,
 * afterTextChanged copies one character into each slot's TextView and then restyles the underlines
 * and restarts the blinking cursor. Focus changes trigger the same restyling. The constructor
 * reads the styling values from XML attributes or from defaults, inflates the layout and pushes
 * each value onto the child views through the public setters. The listener receives the code once
 * the text reaches six characters, or when the keyboard's Done action fires with at least six.
 */
package com.zalbevia.teacher.view.verifycodeview;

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

public class TEVerifyCodeView extends RelativeLayout {

    /**
     * The slot count. initView fills indices 0 to 5 by hand, so this must stay 6 unless those
     * lookups change too. A larger value leaves null entries that the setters dereference, and a
     * smaller one overflows the arrays.
     */
    private static int MAX = 6;
    private int cursorLineColor; //default R.color.te_blue_c
    private int bottomLineFocusColor; //default R.color.te_black_b
    private int bottomLineNormalColor; //default R.color.te_gray_b
    private int textColor; //default R.color.te_black_d

    /**
     * Width, height and margin are in dp and are converted to pixels by their setters; textSize
     * goes to TextView.setTextSize, which treats it as sp.
     */
    private float cursorLineWidth; //default 1
    /**
     * Used as the layout weight of each gap view, so it is relative to the weights the inflated
     * layout gives the slots.
     */
    private float blankPercent; //default 0.475 (19/40)
    private float bottomLineHeight;  //default 1
    private float cursorLineVerticalMargin;   //default 6
    private float textSize;  //default 18

    private TextView[] textViews;
    private View[] bottomLines, cursorLines, blankViews;
    private EditText editText;
    private Paint paint;
    /**
     * The current blink task, kept so it can be removed before a new one is posted.
     */
    private Runnable runnable;
    private InputCompleteListener inputCompleteListener;
    /**
     * Null until the first text change, so getEditContent returns null before any typing.
     */
    private String inputContent;

    public TEVerifyCodeView(Context context) {
        this(context,null);
    }

    public TEVerifyCodeView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TEVerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Every attribute falls back to the same value used in the else branch, so a partial
            // XML declaration behaves like the defaults for the attributes it leaves out.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TEVerifyCodeView);
            cursorLineColor = a.getColor(R.styleable.TEVerifyCodeView_cursor_line_color,getResources().getColor(R.color.te_blue_c));
            bottomLineFocusColor = a.getColor(R.styleable.TEVerifyCodeView_bottom_line_focus_color,getResources().getColor(R.color.te_black_b));
            bottomLineNormalColor = a.getColor(R.styleable.TEVerifyCodeView_bottom_line_normal_color,getResources().getColor(R.color.te_gray_b));
            textColor = a.getColor(R.styleable.TEVerifyCodeView_text_color,getResources().getColor(R.color.te_black_d));

            cursorLineWidth = a.getFloat(R.styleable.TEVerifyCodeView_cursor_line_width,1);
            blankPercent = a.getFloat(R.styleable.TEVerifyCodeView_blank_percent,0.475f);
            bottomLineHeight = a.getFloat(R.styleable.TEVerifyCodeView_bottom_line_height,1);
            cursorLineVerticalMargin = a.getFloat(R.styleable.TEVerifyCodeView_cursor_line_vertical_margin,6);
            textSize = a.getFloat(R.styleable.TEVerifyCodeView_text_size,18);
            // Returns the TypedArray to the framework pool; it must not be read after this call.
            a.recycle();
        } else {
            cursorLineColor = getResources().getColor(R.color.te_blue_c);
            bottomLineFocusColor = getResources().getColor(R.color.te_black_b);
            bottomLineNormalColor = getResources().getColor(R.color.te_gray_b);
            textColor = getResources().getColor(R.color.te_black_d);

            cursorLineWidth = 1;
            blankPercent = 0.475f;
            bottomLineHeight  = 1;
            cursorLineVerticalMargin = 6;
            textSize = 18;
        }
        // initView must run before the setters, because each setter loops over the arrays it
        // fills. The focus colour is only stored, because setBottomLineStyle applies it later.
        initView(context);
        setBlankPercent(blankPercent);
        setTextColor(textColor);
        setTextSize(textSize);
        setBottomLineHeight(bottomLineHeight);
        setBottomLineNormalColor(bottomLineNormalColor);
        setCursorLineColor(cursorLineColor);
        setCursorLineVerticalMargin(cursorLineVerticalMargin);
        setCursorLineWidth(cursorLineWidth);

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy, cut or paste toolbar appears over the slots.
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


    private void initView(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to it,
        // which lets the findViewById calls below reach them.
        View.inflate(context, R.layout.te_view_verify_code,this);

        textViews = new TextView[MAX];
        bottomLines = new View[MAX];
        cursorLines = new View[MAX];
        // Gaps sit only between slots, so six slots need five gap views.
        blankViews  = new View[MAX-1];

        textViews[0] = (TextView) findViewById(R.id.item_code_tv0);
        textViews[1] = (TextView) findViewById(R.id.item_code_tv1);
        textViews[2] = (TextView) findViewById(R.id.item_code_tv2);
        textViews[3] = (TextView) findViewById(R.id.item_code_tv3);
        textViews[4] = (TextView) findViewById(R.id.item_code_tv4);
        textViews[5] = (TextView) findViewById(R.id.item_code_tv5);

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

        // Must come after editText is looked up, since the listeners attach to it.
        setEditTextListener();
    }

    /**
     * 设置光标颜色
     * @param color
     */
    public void setCursorLineColor(int color){
        cursorLineColor = color;
        for (int i = 0; i < cursorLines.length; i++) {
            cursorLines[i].setBackgroundColor(color);
        }
    }

    /**
     * 设置输入时underline颜色
     * @param color
     */
    public void setBottomLineFocusColor(int color){
        // Takes effect only at the next setBottomLineStyle call, that is, on the next text or
        // focus change.
        bottomLineFocusColor = color;
    }

    /**
     * 设置未输入时underline颜色
     * @param color
     */
    public void setBottomLineNormalColor(int color){
        bottomLineNormalColor = color;
        for (int i = 0; i < bottomLines.length; i++) {
            bottomLines[i].setBackgroundColor(color);
        }
    }

    /**
     * 设置字体颜色
     * @param color
     */
    public void setTextColor(int color){
        textColor = color;
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTextColor(color);
        }
    }

    /**
     * 设置光标宽度
     * @param width
     */
    public void setCursorLineWidth(float width){
        cursorLineWidth = width;
        for (int i = 0; i < cursorLines.length; i++) {
            // The cast assumes each cursor view sits in a RelativeLayout; setLayoutParams then
            // requests a new layout.
            RelativeLayout.LayoutParams params = (LayoutParams) cursorLines[i].getLayoutParams();
            // The pixel value is truncated and then one pixel is added, so the line never
            // collapses to zero. For example, 1 dp at density 2.75 gives 2.75, which truncates to
            // 2 and becomes 3 px.
            params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.getResources().getDisplayMetrics()) + 1;
            cursorLines[i].setLayoutParams(params);
        }
    }

    /**
     * 设置underline高度
     * @param height
     */
    public void setBottomLineHeight(float height){
        bottomLineHeight = height;
        for (int i = 0; i < bottomLines.length; i++) {
            RelativeLayout.LayoutParams params = (LayoutParams) bottomLines[i].getLayoutParams();
            // Same truncate-then-add-one rule as the cursor width: 1 dp at density 3 gives 3 px
            // plus one, or 4 px.
            params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, this.getResources().getDisplayMetrics()) + 1;
            bottomLines[i].setLayoutParams(params);
        }
    }

    /**
     * 设置字体大小
     * @param size
     */
    public void setTextSize(float size){
        textSize = size;
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTextSize(size);
        }
    }

    /**
     * 设置输入框间隔
     * @param percent
     */
    public void setBlankPercent(float percent){
        blankPercent = percent;
        for (int i = 0; i < blankViews.length; i++) {
            // The cast assumes the gap views sit in a LinearLayout, since weight exists only
            // there.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blankViews[i].getLayoutParams();
            params.weight = percent;
            blankViews[i].setLayoutParams(params);
        }
    }

    /**
     * 设置光标长度
     * @param margin
     */
    public void setCursorLineVerticalMargin(float margin){
        cursorLineVerticalMargin = margin;
        for (int i = 0; i < cursorLines.length; i++) {
            RelativeLayout.LayoutParams params = (LayoutParams) cursorLines[i].getLayoutParams();
            // Equal top and bottom margins shorten the cursor from both ends. For example, 6 dp at
            // density 3 takes 18 px off each end. There is no extra pixel here, so a margin of 0
            // gives no inset.
            params.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, this.getResources().getDisplayMetrics());
            params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, this.getResources().getDisplayMetrics());
            cursorLines[i].setLayoutParams(params);
        }
    }

    private void setEditTextListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cached for getEditContent.
                inputContent = editText.getText().toString();
                // Fires on every change that leaves the text at six or more characters, not just
                // when it first reaches six.
                if (null != inputCompleteListener && inputContent.length() >= MAX) {
                    inputCompleteListener.inputComplete(inputContent);
                }
                // Slots past the text length are cleared, so deleting a character empties its
                // slot; characters beyond the sixth are not displayed.
                for (int i = 0; i < MAX; i++) {
                    if (i < inputContent.length()) {
                        textViews[i].setText(String.valueOf(inputContent.charAt(i)));
                    } else {
                        textViews[i].setText("");
                    }
                }
                setBottomLineStyle();
                setCursorStyle();
            }
        });

        // Losing focus hides the cursor and the next-slot underline, because both styling methods
        // check hasFocus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setBottomLineStyle();
                setCursorStyle();
            }
        });

        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done re-sends the code only when at least six characters are present. Returning
                // false lets the EditText's default editor-action handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && editText.getText().toString().length() >= MAX
                        && inputCompleteListener != null) {
                    inputCompleteListener.inputComplete(editText.getText().toString());
                }
                return false;
            }
        });
    }

    public interface InputCompleteListener{
        public void inputComplete(String code);
    }

    /**
     * Hides every cursor, then starts a blink loop on the slot at the text length, toggling it
     * every 500 ms while the field is focused and not full. The loop stops itself by not
     * reposting. For example, with text "12" the cursor on slot 2 turns visible on the first run
     * and hidden 500 ms later.
     */
    private void setCursorStyle() {
        for (int i = 0; i < MAX; i++) {
            cursorLines[i].setVisibility(GONE);
        }
        // Cancels the previous loop so that two loops never toggle the same cursor against each
        // other.
        editText.removeCallbacks(runnable);
        runnable = new Runnable() {
            public void run() {
                if (editText.hasFocus() && editText.getText().toString().length() < MAX) {
                    // The guard keeps the length below MAX, so this index is within the array.
                    View cursor = cursorLines[editText.getText().toString().length()];
                    if (cursor.getVisibility() == GONE){
                        cursor.setVisibility(VISIBLE);
                    } else{
                        cursor.setVisibility(GONE);
                    }
                    editText.postDelayed(this, 500);
                }
            }
        };
        // Posting runs the first toggle on the next message-loop pass, so the freshly hidden
        // cursor reappears at once.
        editText.post(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink loop from reposting itself after the view leaves the window.
        editText.removeCallbacks(runnable);
    }

    /**
     * Colours filled slots and, when focused, the next empty slot with the focus colour, and all
     * other slots with the normal colour. For example, with text "123" and focus, slots 0 to 3 are
     * highlighted and slots 4 and 5 stay normal.
     */
    private void setBottomLineStyle() {
        //reset
        for (int i = 0; i < MAX; i++) {
            bottomLines[i].setBackgroundColor(bottomLineNormalColor);
        }
        for (int i = 0; i < editText.getText().toString().length(); i++) {
            bottomLines[i].setBackgroundColor(bottomLineFocusColor);
        }
        if (editText.hasFocus() && editText.getText().toString().length() < MAX) {
            bottomLines[editText.getText().toString().length()].setBackgroundColor(bottomLineFocusColor);
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /**
     * Reflects the text as of the last change, not a live read of the EditText.
     */
    public String getEditContent(){
        return inputContent;
    }


}
