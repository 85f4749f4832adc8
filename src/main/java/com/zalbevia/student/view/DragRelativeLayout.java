/*
 * Lets a layout be dragged vertically between translationY 0 and dragDistance, then on release
 * animates it to one end, reporting progress to an OnDragListener. All handling happens in
 * dispatchTouchEvent, which tracks raw screen Y. Upward moves are taken while the layout is
 * lowered, and downward moves only while the optional ListView is scrolled to its top. Moves used
 * for dragging return false without reaching children. dragDistance must be set by the caller,
 * since clamping and the reported fraction are measured against it.
 */
package com.zalbevia.student.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class DragRelativeLayout extends RelativeLayout {


    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ListView listView;

    private float dragDistance;
    private float dragThreshold;

    private OnDragListener onDragListener;

    private float downY;
    private float originY;
    private float deltaY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a snap animation runs the view is disabled, so every touch is refused until it
        // finishes.
        if(!isEnabled()) return false;
        int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downY stays fixed for the whole gesture, while originY is moved on each event so
                // deltaY holds only the latest step.
                downY = ev.getRawY();
                originY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                deltaY = ev.getRawY() - originY;
                originY = ev.getRawY();
                // Dragging starts only once the finger has moved beyond the system touch slop from
                // where it went down.
                if (Math.abs(ev.getRawY() - downY) > mTouchSlop) {
                    // An upward step moves the layout only while it is lowered and is clamped at
                    // 0; for example, translation 30 with a step of -50 gives 0.
                    if (deltaY < 0 && getTranslationY() > 0) {
                        if(getTranslationY()+deltaY<0){
                            setTranslationY(0f);
                        }else{
                            setTranslationY(getTranslationY() + deltaY);
                        }
                        if (onDragListener != null) {
                            onDragListener.onDrag(getTranslationY() / dragDistance, getTranslationY());
                        }
                        // Returning false without calling super keeps this move from the children,
                        // so the list does not scroll while the layout moves.
                        return false;
                    }
                    // A downward step is taken only while the list shows its first item at the
                    // top, and is clamped at dragDistance.
                    if (deltaY > 0 && isChildListViewDragTop()){
                        if(getTranslationY()+deltaY>dragDistance){
                            setTranslationY(dragDistance);
                        }else{
                            setTranslationY(getTranslationY() + deltaY);
                        }
                        if (onDragListener != null) {
                            onDragListener.onDrag(getTranslationY() / dragDistance, getTranslationY());
                        }
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // deltaY now holds the displacement of the whole gesture, so its sign gives the
                // overall direction.
                deltaY = ev.getRawY() - downY;
                if (Math.abs(deltaY) > mTouchSlop && getTranslationY() > 0) {
                    // snap back to the top or down to the full drag distance depending on how far it was dragged
                    if (deltaY < 0 && getTranslationY() / dragDistance <= 0.75f
                            || deltaY > 0 && getTranslationY() / dragDistance <= 0.25f) {
                        // With dragDistance 400, an upward release at 250 (0.625) or a downward
                        // release at 80 (0.2) returns to 0, while a downward release at 150
                        // (0.375) goes to 400; touches stay disabled until the animation reaches
                        // its end value.
                        setEnabled(false);
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.setDuration(150);
                        animator.start();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float animatedValue = (float) animation.getAnimatedValue();
                                if (onDragListener != null) {
                                    onDragListener.onDrag(animatedValue / dragDistance, animatedValue);
                                }
                                if (animatedValue == 0) {
                                    setEnabled(true);
                                }
                            }
                        });
                    } else if (deltaY < 0 && getTranslationY() / dragDistance > 0.75f
                            || deltaY > 0 && getTranslationY() / dragDistance > 0.25f) {
                        setEnabled(false);
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), dragDistance);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.setDuration(150);
                        animator.start();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float animatedValue = (float) animation.getAnimatedValue();
                                if (onDragListener != null) {
                                    onDragListener.onDrag(animatedValue / dragDistance, animatedValue);
                                }
                                if (animatedValue == dragDistance) {
                                    setEnabled(true);
                                }
                            }
                        });
                        // This branch also re-enables the view when the animation ends.
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setEnabled(true);
                            }
                        });
                    }
                    // A release that moved the layout is not passed to the children either.
                    return false;
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when no list is set or it has no children; otherwise only when the first adapter item
     * is the first child and sits flush with the list's top.
     */
    public boolean isChildListViewDragTop() {
        if (listView == null || listView.getChildCount() <= 0) {
            return true;
        }
        View view = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && view.getTop() == 0;
    }

    public void setDragDistance(float dragDistance) {
        this.dragDistance = dragDistance;
    }

    public void setDragThreshold(float dragThreshold) {
        this.dragThreshold = dragThreshold;
    }


    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    /**
     * fration is translationY divided by dragDistance, from 0 at the top to 1 when fully lowered.
     */
    public interface OnDragListener {
        void onDrag(float fration, float translationY);
    }
}
