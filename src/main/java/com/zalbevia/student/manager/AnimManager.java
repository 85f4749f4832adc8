/*
 * Plays frame animations on ImageViews and remembers each animated view with its resting image, so
 * that all of them can be stopped and reset together. It also runs one-shot view effects: a slide
 * toward another view, spring-driven scale bounces and an alpha fade. startAnim adds entries to
 * animSet, and stopAnim stops their drawables, restores the resting images and empties the set.
 * stopAnim also runs when a MediaStopEvent arrives, because the constructor registers the object
 * on the shared event bus. The slide, spring and fade methods keep no state between calls.
 */
package com.zalbevia.student.manager;

import com.zalbevia.teacher.manager.EventManager;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.vo.Anim;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动画设置管理类
 */
public class AnimManager {

    private static AnimManager instance = null;

    /**
     * Entries come only from startAnim, which checks isAnimIng first. They leave all at once
     * through stopAnim or clean. Because isAnimIng compares views by reference, one entry is kept
     * per ImageView object.
     */
    public Set<Anim> animSet = new HashSet<Anim>();

    /**
     * Registering here is what lets onEventMainThread receive MediaStopEvent; the constructor is
     * public, so every instance made directly registers too.
     */
    public AnimManager() {
        EventManager.GetInstance().getEventBus().register(this);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static AnimManager GetInstance() {
        if (instance == null) {
            synchronized (AnimManager.class) {
                if (instance == null)
                    instance = new AnimManager();
            }
        }

        return instance;
    }

    /**
     * Delivered on the main thread because stopAnim changes ImageView contents, which Android
     * allows only on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.MediaStopEvent e) {
        stopAnim();
    }


    /**
     * 开启Anim
     *
     * @param imageView      imageview
     * @param originResource 动画开始时的背景
     * @param animResource   动画帧背景
     */
    public void startAnim(ImageView imageView, int originResource, int animResource) {
        // The image is swapped first so that getDrawable returns the new drawable. The cast
        // requires animResource to be a frame animation; otherwise it throws ClassCastException.
        imageView.setImageResource(animResource);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();

        if (animationDrawable != null) {
            animationDrawable.start();
        }

        // Only the first startAnim for a view creates an entry. A repeated call restarts the
        // frames but keeps the originResource recorded first, and that is the image stopAnim
        // restores.
        if (!isAnimIng(imageView)) {
            Anim anim = new Anim();
            anim.imageView = imageView;
            anim.originResource = originResource;
            anim.animResource = animResource;
            animSet.add(anim);
            anim.animationDrawable = animationDrawable;
        }
    }

    /**
     * Stops every tracked drawable, puts each view back on its recorded originResource, then
     * forgets all entries; with nothing tracked it just clears an empty set.
     */
    public void stopAnim() {
        if (animSet.size() > 0) {
            for (Anim anim : animSet) {
                if (anim.animationDrawable != null)
                    anim.animationDrawable.stop();

                if (anim.imageView != null) {
                    anim.imageView.setImageResource(anim.originResource);
                }
            }
        }
        animSet.clear();
    }

    /**
     * Returns true only if this exact ImageView object is in animSet; the cost grows linearly with
     * the number of tracked views.
     */
    public boolean isAnimIng(ImageView imageView) {
        if (animSet.size() > 0) {
            Iterator<Anim> iterator = animSet.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().imageView == imageView)
                    return true;
            }
        }
        return false;
    }

    /**
     * Forgets the tracked views without stopping their drawables or restoring images, unlike
     * stopAnim, so animations already running keep playing.
     */
    public void clean() {
        this.animSet.clear();
    }



    public interface SimpleAnimListener {
        public void onEnd();

        public void onStart();
    }

    /**
     * transformTextViewSmooth
     *
     * @param textView
     * @param moveToView
     */
    public void transformTextViewSmooth(final View textView, final View moveToView, final SimpleAnimListener listener) {

        /** 记录该TextView的在屏幕中的坐标 **/
        int[] textViewLocation = new int[2];
        /** 记录需要移动到指定位置的坐标 **/
        int[] moveToViewLocation = new int[2];

        /** 得到该TextView在屏幕中的x,y坐标 **/
        textView.getLocationInWindow(textViewLocation);
        // Both points are window coordinates, so their difference is the slide distance: a view at
        // (100, 400) moving to a target at (300, 50) gets deltas of 200 and -350. A
        // TranslateAnimation moves only the drawing, and without setFillAfter the view appears
        // back in its own place once the 200 ms run ends.
        moveToView.getLocationInWindow(moveToViewLocation);

        /** 使用动画进行移动,当处于执行动画时间时，该TextView会移动到指定的控件位置 **/
        TranslateAnimation translateAnimation = new TranslateAnimation(0, moveToViewLocation[0] - textViewLocation[0], 0, moveToViewLocation[1] - textViewLocation[1]);

        /** 设置该动画移动执行的时间 **/
        translateAnimation.setDuration(200);

        /** 设置一些监听器 **/
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                listener.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onEnd();

            }
        });

        /** 开始执行该动画 **/
        textView.startAnimation(translateAnimation);
    }


    /**
     * Each spring update maps the current value from the 0..value range into 0.8..0.8, so the view
     * is set to 80% scale on every frame rather than following the spring's motion.
     */
    public void rebound(final View ivPress, int value) {

        // mapFrom equals mapTo, so the target range has zero width; the source range follows the
        // spring from 0 to value.
        final double mapFrom = 0.8;
        final double mapTo = 0.8;
        final double startValue = 0;
        final double endvalue = value;
        final double tension = 100;
        final double friction = 1;

        Spring spring = SpringSystem.create().createSpring();


        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), startValue, endvalue, mapFrom, mapTo);
                ivPress.setScaleX(mappedValue);
                ivPress.setScaleY(mappedValue);

            }
        });
        spring.setEndValue(value);
    }


    public void rebound(final View view) {
        reboundAnim(view, 0.25, 50, 5);
    }

    /**
     * initialVelocity is used as the spring's starting value, not as a velocity, and the spring
     * then moves toward 0.
     */
    public void reboundAnim(final View view, double initialVelocity, int animationTension, int animationFriction) {
        Spring springScale = SpringSystem.create().createSpring();
        springScale.setCurrentValue(initialVelocity);
        springScale.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(animationTension, animationFriction));
        springScale.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float currentValue = (float) spring.getCurrentValue();
                Log.d("VALUECHANGE", Float.toString(currentValue));
                // Scale is 1 - value/2. The default start of 0.25 gives 0.875 and the end value 0
                // gives 1.0, so the view starts shrunk and springs back to full size. Any swing of
                // the value below 0 makes the scale briefly exceed 1.
                float scale = 1 - currentValue * 0.5f;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        springScale.setEndValue(0);
    }


    /**
     * 透明动画设置
     * @param v
     * @param duration
     * @param from 起始透明度
     * @param to 结束透明度
     */
    public void alphaAnim(View v, int duration, float from, float to) {
        // Animates the view's alpha property from from to to over duration milliseconds.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", new float[]{from, to});
        alpha.setDuration(duration);
        alpha.start();
    }

}
