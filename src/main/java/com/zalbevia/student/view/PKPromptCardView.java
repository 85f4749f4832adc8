/*
 * A draggable side widget holding a hint-card button with a count badge, plus an arrow that slides
 * the card panel in and out. The panel starts shifted 63dp to the left (closed). Clicking the
 * arrow toggles isOpen, swaps the arrow icon and animates translationX over 300ms.
 * dispatchTouchEvent moves the whole view vertically and swallows the release at the end of a
 * drag. Card taps play a sound and notify the listener only while isEnable is true, and
 * setCardCount(0) turns that off.
 */
package com.zalbevia.student.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.teacher.utils.ViewUtils;

public class PKPromptCardView extends RelativeLayout {

    private RelativeLayout prompt_card_rl;

    private RelativeLayout prompt_card_container_rl;

    private RelativeLayout arrow_rl;

    private ImageView arrow_iv;

    private TextView prompt_card_count_tv;

    private ImageView prompt_card_iv;

    /**
     * Mirrors the panel's position; only the arrow click listener changes it.
     */
    private boolean isOpen=false;

    private int cardCount=0;

    /**
     * false: 点击提示卡无法使用  true: 可以使用
     */
    private boolean isEnable=true;

    /**
     * downY is the raw screen Y at touch-down and originY is the view's Y at that moment; each
     * move places the view at originY plus the finger's travel.
     */
    private float downY,originY;

    private OnPromptCardClickListener onPromptCardClickListener;

    public PKPromptCardView(Context context) {
        this(context,null);
    }

    public PKPromptCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKPromptCardView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_pk_prompt_card,this);

        prompt_card_rl=findViewById(R.id.prompt_card_rl);
        prompt_card_container_rl=findViewById(R.id.prompt_card_container_rl);
        arrow_rl =findViewById(R.id.arrow_rl);
        arrow_iv=findViewById(R.id.arrow_iv);
        prompt_card_count_tv=findViewById(R.id.prompt_card_count_tv);
        prompt_card_iv=findViewById(R.id.prompt_card_iv);

        // The panel starts closed, matching isOpen false and the btn_prompt_2 icon.
        prompt_card_container_rl.setTranslationX(-ViewUtils.dp2px(context,63));
        arrow_iv.setImageResource(R.drawable.btn_prompt_2);

        arrow_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the arrow blocks a second toggle while the panel is still moving;
                // onAnimationEnd enables it again.
                arrow_rl.setEnabled(false);
                if (isOpen){
                    isOpen=false;
                    arrow_iv.setImageResource(R.drawable.btn_prompt_2);

                    ObjectAnimator animator=ObjectAnimator.ofFloat(prompt_card_container_rl,"translationX",0,-ViewUtils.dp2px(context,63));
                    animator.setDuration(300);
                    // The listener is attached right after start, before the 300ms run finishes,
                    // so its end callback still fires.
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            arrow_rl.setEnabled(true);
                        }
                    });
                }else {
                    isOpen=true;
                    arrow_iv.setImageResource(R.drawable.btn_prompt_1);

                    ObjectAnimator animator=ObjectAnimator.ofFloat(prompt_card_container_rl,"translationX",-ViewUtils.dp2px(context,63),0);
                    animator.setDuration(300);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            arrow_rl.setEnabled(true);
                        }
                    });
                }
            }
        });

        prompt_card_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While disabled, taps are ignored silently, with no sound.
                if (!isEnable)
                    return;
                if (onPromptCardClickListener!=null) {
                    SoundManager.getInstance(context).playSound(2);
                    onPromptCardClickListener.onClick();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches super except an ACTION_UP that ends a drag.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY=ev.getRawY();
                // getY includes the current translation, so repeated drags continue from where the
                // view was left.
                originY=getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy=ev.getRawY()-downY;
                // The context must be an Activity, because the height of its content view bounds
                // the drag.
                View parent=((Activity)getContext()).findViewById(android.R.id.content);
                // The drag is clamped to the content area. With a 1000px content view and 70dp
                // equal to 210px at density 3, Y stays between 0 and 790.
                if (originY+dy<0){
                    setY(0);
                }else if (originY+dy>parent.getHeight()-ViewUtils.dp2px(getContext(),70)){
                    setY(parent.getHeight()-ViewUtils.dp2px(getContext(),70));
                } else {
                    setY(originY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // With a touch slop of 24px, a 30px drag returns false, so children never get the
                // release and prompt_card_rl does not register a click. A release within the slop
                // passes through as a normal tap.
                if (Math.abs(ev.getRawY()-downY)>ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return false;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setCardCount(int count){
        this.cardCount=count;
        // The int is turned into text because setText(int) would treat it as a string resource id.
        prompt_card_count_tv.setText(count+"");
        // Only zero changes the state; a positive count leaves isEnable as it was, so re-enabling
        // needs setEnable(true).
        if (cardCount==0){
            setEnable(false);
        }
    }

    public int getCardCount(){
        return cardCount;
    }

    /**
     * The icon shows the state, which gates card taps only; the arrow and dragging still work.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
        if (enable){
            prompt_card_iv.setImageResource(R.drawable.img_prompt);
        }else {
            prompt_card_iv.setImageResource(R.drawable.img_prompt_n);
        }
    }

    /**
     * 点击提示卡监听器 提示卡处于可用的状态 才会触发点击事件
     */
    public void setOnPromptCardClickListener(OnPromptCardClickListener onPromptCardClickListener) {
        this.onPromptCardClickListener = onPromptCardClickListener;
    }

    public interface OnPromptCardClickListener{
        void onClick();
    }
}
