/*
 * Swaps ImageViews to frame-by-frame animation drawables and later restores their original images.
 * It also offers two one-shot view effects: a slide measured in window coordinates and a
 * spring-driven scale bounce. startAnim records each ImageView in animSet with its original
 * resource, and stopAnim walks that set to stop the drawables and put the originals back. Each
 * instance registers with the shared event bus when constructed, so a MediaStopEvent stops every
 * tracked animation on the main thread. clean and removeAnim only drop tracking entries; they
 * neither stop a drawable nor restore an image.
 */
package com.zalbevia.teacher.manager;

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
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.vo.Anim;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnimManager {

    private static AnimManager instance;

    /**
     * One entry per tracked ImageView; entries stay after stopAnim, so a later stopAnim restores
     * the same views again.
     */
    private Set<Anim> animSet = new HashSet<>();

    public AnimManager(){
        // Registration happens here, and the constructor is public, so any instance made directly
        // also receives MediaStopEvent.
        EventManager.GetInstance().getEventBus().register(this);
    }

    public static AnimManager GetInstance(){
        if(instance==null){
            synchronized (AnimManager.class){
                if(instance==null){
                    instance = new AnimManager();
                }
            }
        }
        return instance;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.MediaStopEvent mediaStopEvent) {
        this.stopAnim();
    }

    public void startAnim(ImageView imageView,int originResId,int animResId){
        // Views are matched by reference, not by comparing the Anim entries.
        boolean isExist = false;
        if(animSet.size()>0){
            for(Anim anim : animSet){
                if(anim.imageView == imageView){
                    isExist = true;
                }
            }
        }
        imageView.setImageResource(animResId);
        // The drawable comes from the resource just set, so the cast relies on animResId pointing
        // to an animation drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
        if(animationDrawable!=null) {
            animationDrawable.start();
        }

        // only track each ImageView once so stopAnim can restore its original image
        if( !isExist ){
            Anim anim = new Anim();
            anim.imageView = imageView;
            anim.originResource = originResId;
            anim.animResource = animResId;
            animSet.add(anim);
            anim.animationDrawable = animationDrawable;
        }

        return;
    }

    public void stopAnim(){
        if(animSet.size()>0){
            for(Anim anim : animSet){
                if(anim.animationDrawable!=null){
                    anim.animationDrawable.stop();
                }
                if(anim.imageView != null){
                    // Resets each view to the resource captured on its first startAnim call.
                    anim.imageView.setImageResource(anim.originResource);
                }
            }
        }
    }

    public void removeAnim(ImageView imgView){
        for(Anim anim : animSet){
            if(anim.imageView == imgView){
                // Removing from the set inside the for-each is followed at once by break, so the
                // iterator is never advanced after the change.
                animSet.remove(anim);
                break;
            }
        }
    }

    public void clean(){
        animSet.clear();
    }

    public static interface SimpleAnimListener {
        public void onStart();
        public void onEnd();
    }

    public void transformTextViewSmooth(View view,View toView,final SimpleAnimListener listener) {
        int [] fromLocation = new int[2];
        int [] toLocation = new int[2];
        view.getLocationInWindow(fromLocation);
        toView.getLocationInWindow(toLocation);
        // The deltas are the distance between the two views' top-left corners in window
        // coordinates; e.g. from (100, 200) to (300, 250) gives a move of 200 right and 50 down.
        TranslateAnimation animation = new TranslateAnimation(0,toLocation[0]-fromLocation[0], 0, toLocation[1]-fromLocation[1]);
        animation.setDuration(200);
        // listener is called without a null check, so callers must pass one.
        animation.setAnimationListener(new Animation.AnimationListener() {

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
        // Without setFillAfter the view is drawn at its own position again once the 200 ms run
        // ends; the animation moves only the drawing, not the layout.
        view.startAnimation(animation);
    }

    public void rebound(final View view){
        // Each call creates its own SpringSystem and spring, so overlapping calls on one view each
        // drive its scale independently.
        Spring spring = SpringSystem.create().createSpring();
        spring.setCurrentValue(0.25);
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 5));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // You can observe the updates in the spring
                // state by asking its current value in onSpringUpdate.
                float value = (float) spring.getCurrentValue();
                Log.d("VALUECHANGE", Float.toString(value));
                // The spring runs from 0.25 toward 0, so the scale starts at 1 - 0.25 * 0.5 =
                // 0.875 and settles at 1.
                float scale = 1f - (value * 0.5f);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        // Setting the end value starts the motion; onSpringUpdate fires on each step until the
        // spring rests.
        spring.setEndValue(0.0);
    }


}
