/*
 * Shows the screen that follows the PK guide quiz: it displays the credit passed to start, fetches
 * PK home data, then plays two GIFs in a row and fades in the text, the leave message and the
 * confirm button. onCreate calls initView before initData, so the views and GIF drawables exist
 * before the network callback calls updateView. updateView sets the leave message and starts
 * startAnimation only when both GIFs loaded. If either GIF fails to load, a static image and all
 * controls are shown at once instead. The back key is ignored, so the screen closes only through
 * the confirm button or the failure dialog.
 */
package com.zalbevia.student.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.PKHomeResponse;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.utils.DialogUtils;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 *
 *PK引导答题完成页面
 */
public class FinishGuideActivity extends BaseActivity{

    /**
     * gifFirst plays first; when its animation completes, it is hidden and gifSecond is shown.
     */
    private GifImageView gifFirst;
    private GifImageView gifSecond;
    private View sureBtn;
    private View guideText;
    private TextView guideLeave;
    private View lightView;
    private ImageView staticImage;
    private TextView creditTextView;

    /**
     * Filled only by onSuccess just before updateView reads them. If the response or its student
     * is null, they keep their defaults and updateView never runs.
     */
    private Season currentSeason;
    private Season upcomingSeason;
    private int todayBattleTimesRemaining;
    private boolean isShared;
    private int credit;

    private GifDrawable gifDrawable1;
    private GifDrawable gifDrawable2;

    private SoundManager soundManager;

    /**
     * Cleared when creating either GIF drawable throws. It stops startAnimation from running on
     * controls that are already visible.
     */
    private boolean isCanAnimate = true;

    /**
     * Intent extra key shared by start and onCreate.
     */
    public static final String FINISH_DUIDE_CREDIT = "credit";

    public static void start(Context context, int credit) {
        Intent i = new Intent(context, FinishGuideActivity.class);
        i.putExtra(FINISH_DUIDE_CREDIT, credit);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_guide);

        // Falls back to 1000 when the intent carries no credit extra.
        credit = getIntent().getIntExtra(FINISH_DUIDE_CREDIT,1000);
        soundManager = SoundManager.getInstance(this);
        initView();
        initData();

    }


    private void initView(){

        gifFirst = findViewById(R.id.finish_guide_animation1);
        gifSecond = findViewById(R.id.finish_guide_animation2);
        sureBtn = findViewById(R.id.finish_guide_sure);
        guideText = findViewById(R.id.finish_guide_text);
        guideLeave = findViewById(R.id.finish_guide_leave);
        lightView = findViewById(R.id.finish_guide_light);

        staticImage = findViewById(R.id.finish_guide_image);
        creditTextView = findViewById(R.id.finish_guide_credit_text);




        // These stay invisible until startAnimation fades them in, or until the GIF-failure branch
        // shows them directly.
        guideText.setVisibility(View.INVISIBLE);
        guideLeave.setVisibility(View.INVISIBLE);
        sureBtn.setVisibility(View.INVISIBLE);
        gifFirst.setVisibility(View.INVISIBLE);

        // Puts the number before a string resource, so a credit of 1000 shows "1000" followed by
        // that text.
        creditTextView.setText(credit + Utils.getApp().getString(R.string.st_string_id91));

        try {
            gifDrawable1 = new GifDrawable(getResources(),R.drawable.gif_finish_guide1);
            gifDrawable2 = new GifDrawable(getResources(),R.drawable.gif_finish_guide2);
            gifFirst.setImageDrawable(gifDrawable1);
            gifSecond.setImageDrawable(gifDrawable2);

            // On completion the first GIF is swapped for the second, and its drawable is recycled
            // because it is not shown again.
            gifDrawable1.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    gifFirst.setVisibility(View.INVISIBLE);
                    gifSecond.setVisibility(View.VISIBLE);
                    gifDrawable1.recycle();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or attaching the drawables lands here. The screen then
            // switches to the static image with every control visible.
            isCanAnimate = false;
            gifSecond.setVisibility(View.GONE);
            gifFirst.setVisibility(View.GONE);
            staticImage.setVisibility(View.VISIBLE);
            sureBtn.setVisibility(View.VISIBLE);
            guideText.setVisibility(View.VISIBLE);
            guideLeave.setVisibility(View.VISIBLE);

        }

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays sound id 2, then closes the screen.
                soundManager.playSound(2);
                finish();
            }
        });



    }



    private void initData() {
        // The loading indicator stays up until one of the callbacks hides it.
        showPKLoading();
        networkManager.getPKHomeData(new RequestListener<PKHomeResponse>() {
            @Override
            public void onSuccess(PKHomeResponse response) {
                hidePKLoading();
                // If the response or its student is null, the loading indicator is hidden, but
                // neither the leave message nor the animation is set up.
                if (response!=null && response.student!=null) {
                    todayBattleTimesRemaining = response.student.todayBattleTimesRemaining;
                    isShared = response.student.todayGotShareBonus;
                    currentSeason = response.currentSeason;
                    upcomingSeason = response.upcomingSeason;
                    updateView();
                }

            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hidePKLoading();
                // The dialog has an empty title. The first listener closes the screen; the second
                // calls initData again, which shows loading and repeats the request.
                DialogUtils.showPKConfirmCancelDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1210), Utils.getApp().getString(R.string.st_string_id1211),Utils.getApp().getString(R.string.st_string_id1212),new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
                networkManager.handleNetworkFailure(e, throwable);
            }
        });


    }


    private void updateView() {
        // Status 2 means the season is in progress. With 3 battles left, the count 3 is formatted
        // into the message. With 0 or fewer, the message depends on whether today's share bonus
        // was already received. Without an active season, both season names are formatted in, but
        // only when both seasons are known. Otherwise the text keeps whatever the layout holds.
        if (currentSeason != null && currentSeason.status == 2) {
            //赛季进行中

            if (todayBattleTimesRemaining > 0) {
                guideLeave.setText(String.format(Utils.getApp().getString(R.string.st_string_id1213), todayBattleTimesRemaining));
            } else {
                if (!isShared) {
                    guideLeave.setText(Utils.getApp().getString(R.string.st_string_id1215));
                } else {
                    guideLeave.setText(Utils.getApp().getString(R.string.st_string_id1216));
                }
            }
        } else if (currentSeason != null && upcomingSeason != null) {
            guideLeave.setText(String.format(Utils.getApp().getString(R.string.st_string_id1217), currentSeason.name, upcomingSeason.name));

        }

        // This is skipped when the GIFs failed, because the fallback branch has already shown
        // everything.
        if (isCanAnimate) {
            startAnimation();
        }


    }

    /**
     * Timeline: guideText fades in from 1250 to 1500 ms, and the leave message and button fade in
     * together from 2100 to 2600 ms. Each view is made visible in onAnimationStart, so it appears
     * only when its fade begins, after the delay.
     */
    private void startAnimation(){
        gifFirst.setVisibility(View.VISIBLE);
        //文案从0%渐变成100%
        Animator animatorShadow = ObjectAnimator.ofFloat(guideText, "alpha", 0f, 1f);
        animatorShadow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                guideText.setVisibility(View.VISIBLE);

            }
        });
        animatorShadow.setDuration(250).setStartDelay(1250);
        animatorShadow.start();

        //按钮和字符串同时从0%渐变成100%

        Animator sureAlpha = ObjectAnimator.ofFloat(sureBtn,"alpha",0f,1f);
        // Only this listener exists for the pair, so it also makes guideLeave visible. This works
        // because the set starts both fades together.
        sureAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
               sureBtn.setVisibility(View.VISIBLE);
               guideLeave.setVisibility(View.VISIBLE);

            }
        });

        Animator guideAlpha = ObjectAnimator.ofFloat(guideLeave,"alpha",0f,1f);
        AnimatorSet animatorBreath = new AnimatorSet();
        animatorBreath.playTogether(guideAlpha,sureAlpha);
        // The set's duration overrides the duration of both child animators.
        animatorBreath.setDuration(500).setStartDelay(2100);
        animatorBreath.start();


    }



    /**
     * The empty body swallows the back key, so the superclass never finishes the activity from
     * here.
     */
    @Override
    public void onBackPressed() {
    }
}
