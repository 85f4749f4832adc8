/*
 * A tag TextView that toggles: each finger lift flips its checked state, and the state chooses
 * between two pairs of background and text color. setChecked is the one place that changes the
 * state and re-applies the look, and it does so only when the value actually changes. init creates
 * paddingRect before each constructor applies the unchecked look. labelId and labelContent hold
 * data for the caller, and setLabelContent also shows the text.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.zalbevia.student.R;

public class Label extends AppCompatTextView{

    private String labelId;
    private String labelContent;
    private boolean isChecked;

    /**
     * Raw pixel values, passed to setPadding without density conversion.
     */
    private static final int DEFAULT_LABEL_HOR_PADDING=40;
    private static final int DEFAULT_LABEL_VER_PADDING=16;

    private Rect paddingRect;

    /**
     * Field initializers run before each constructor body, so these defaults are loaded by the
     * time the constructor calls setNoCheckedUI.
     */
    private Drawable originalBackground= ResourceUtils.getDrawable(R.drawable.bg_event_template_tag);
    private Drawable checkedBackground= ResourceUtils.getDrawable(R.drawable.bg_event_template_tag_checked);

    private int originalColor= ColorUtils.getColor(R.color.gray_z);
    private int checkedColor=ColorUtils.getColor(R.color.blue_a);


    public Label(Context context) {
        super(context);
        init();
        setNoCheckedUI();
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setNoCheckedUI();
    }

    public Label(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setNoCheckedUI();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                changeCheck();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void changeCheck(){
        this.setChecked(!isChecked);
    }

    public void reset(){
        this.setChecked(false);
    }

    /**
     * Setting the current value again does nothing. A look changed through setUI or setPaddingRect
     * therefore stays hidden until the state next flips.
     */
    public void setChecked(boolean checked){
        if(this.isChecked!=checked){
            this.isChecked =checked;
            onCheckChange();
        }
    }


    private void onCheckChange(){
        if(isChecked){
            setCheckedUI();
        }else{
            setNoCheckedUI();
        }
    }

    private void setNoCheckedUI(){
        setPadding(paddingRect.left,paddingRect.top,paddingRect.right,paddingRect.bottom);
        setBackground(originalBackground);
        setTextColor(originalColor);
    }

    private void setCheckedUI(){
        // Padding is re-applied on every switch; this is the only place where a rect from
        // setPaddingRect takes effect.
        setPadding(paddingRect.left,paddingRect.top,paddingRect.right,paddingRect.bottom);
        setBackground(checkedBackground);
        setTextColor(checkedColor);
    }

    private void init(){
        paddingRect=new Rect(DEFAULT_LABEL_HOR_PADDING,DEFAULT_LABEL_VER_PADDING,DEFAULT_LABEL_HOR_PADDING,DEFAULT_LABEL_VER_PADDING);
    }

    public boolean isChecked(){
        return this.isChecked;
    }

    public void setPaddingRect(Rect paddingRect) {
        this.paddingRect = paddingRect;
    }

    /**
     * Only stores the four values; nothing is redrawn until setChecked changes the state.
     */
    public void setUI(Drawable originalBackground,Drawable checkedBackground,int originalColor,int checkedColor){
        setOriginalBackground(originalBackground);
        setCheckedBackground(checkedBackground);
        setOriginalColor(originalColor);
        setCheckedColor(checkedColor);
    }

    public void setCheckedBackground(Drawable checkedBackground) {
        this.checkedBackground = checkedBackground;
    }

    public void setOriginalBackground(Drawable originalBackground) {
        this.originalBackground = originalBackground;
    }

    public void setOriginalColor(int originalColor) {
        this.originalColor = originalColor;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelContent() {
        return labelContent;
    }

    /**
     * Also sets the shown text, so labelContent and the display match unless setText is called
     * directly.
     */
    public void setLabelContent(String labelContent) {
        this.labelContent = labelContent;
        this.setText(labelContent);
    }
}
