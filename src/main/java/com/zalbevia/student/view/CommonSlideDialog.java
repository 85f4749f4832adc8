/*
 * Hosts a caller-supplied view in a full-screen dialog and animates it in. After a short delay the
 * background fades in while the container slides up from one screen height below to its resting
 * place. setContentView must be called before the dialog is created, because the view is added to
 * the container only in onCreateDialog. dissmissDialog closes the dialog once it has been built.
 */
package com.zalbevia.student.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;
import com.zalbevia.student.R;

import java.util.Arrays;

public class CommonSlideDialog extends DialogFragment {
    /**
     * Id of the FrameLayout that receives the content view.
     */
    public static final int CONTAINER_ID= R.id.icsd_container;
    public Context context;
    public Dialog dialog;
    private View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.inflate_common_slide_dialog);
        final Window widow = dialog.getWindow();
        WindowManager.LayoutParams wp = widow.getAttributes();
        wp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        wp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        widow.setAttributes(wp);
        View bg =dialog.findViewById(R.id.icsd_bg);
        FrameLayout container =(FrameLayout) dialog.findViewById(R.id.icsd_container);
        // With no content view set, the container is shown empty.
        if(null!=contentView){
            container.addView(contentView,FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // Waits 200 ms and then runs both animations together for 300 ms; on a 2000-pixel-tall
        // screen, for example, the container starts at translationY 2000 and ends at 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animSet = new AnimatorSet();
                ObjectAnimator a_alpha = ObjectAnimator.ofFloat(bg, "alpha", 0.0f, 1f);
                ObjectAnimator a_tranY = ObjectAnimator.ofFloat(container, "translationY", ScreenUtils.getScreenHeight() * 1.0f, 0f);
                animSet.setDuration(300);
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Background and container are made visible as the animation begins, with
                        // the background at alpha 0 and the container below the screen.
                        bg.setVisibility(View.VISIBLE);
                        container.setVisibility(View.VISIBLE);
                    }
                });

                animSet.playTogether(Arrays.<Animator>asList(a_alpha, a_tranY));
                animSet.start();
            }
        },200);

        return dialog;
    }


    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void dissmissDialog() {
        // Before onCreateDialog has run, dialog is null and nothing happens.
        if(null!=dialog){
            dialog.dismiss();
        }
    }
}
