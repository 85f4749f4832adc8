/*
 * Shows medals passed as a JSON string extra, one at a time, over a fireworks animation. onCreate
 * parses the list and finishes at once if the extra is missing or the list is empty. Otherwise it
 * starts the fireworks, draws the first medal and slides the root container in, then bounces the
 * medal area. The confirm button advances curMedalIndex and redraws through updateView; on the
 * last medal it finishes and stops and clears the animation. Every exit uses a fade transition.
 */
package com.zalbevia.student.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Medal;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;

public class GetMedalListActivity extends BaseActivity {

    public static String INTENT_MEDAL_LIST = "INTENT_MEDAL_LIST";

    private String medalListStr;

    ImageManager imageManager;
    private List<Medal> medalList;
    private View medalRebundContainer;
    private View container;
    private TextView medalNameTextView;
    private ImageView medalImageView, medalGifImageView;
    private TextView medalCountTextView, medalConfirmTextView;

    /**
     * Index into medalList of the medal on screen, from 0 to size - 1.
     */
    int curMedalIndex = 0;


    /**
     * A non-Activity context is swapped for the top activity, so the launch always starts from an
     * Activity context. If there is no top activity, it returns without starting anything.
     */
    public static void Start(Context context, String medalListJson) {
        if (!(context instanceof Activity)) {
            context = ActivityUtils.getTopActivity();
            if (context == null) {
                return;
            }
        }
        Intent intent = new Intent(context, GetMedalListActivity.class);
        intent.putExtra(INTENT_MEDAL_LIST, medalListJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getmedal);
        medalListStr = getIntent().getStringExtra(INTENT_MEDAL_LIST);
        initView();
        imageManager = ImageManager.GetInstance();

        if (medalListStr != null) {
            medalList = DataUtils.Str2ObjList(medalListStr, Medal.class);

            if (medalList.size() > 0) {
                // Clears the shared AnimManager before starting the fireworks on
                // medalGifImageView.
                AnimManager.GetInstance().clean();
                AnimManager.GetInstance().startAnim(medalGifImageView, R.drawable.img_fireworks_1, R.drawable.anim_fierwork);
                updateView();

                medalConfirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example with 3 medals: taps at index 0 and 1 advance to the next medal,
                        // and the tap at index 2 finishes.
                        if (curMedalIndex == medalList.size() - 1) {
                            finishWithAnim();
                            AnimManager.GetInstance().stopAnim();
                            AnimManager.GetInstance().clean();
                        } else {
                            curMedalIndex++;
                            updateView();
                        }
                    }
                });

                // The container becomes visible when the 300 ms slide starts. The medal bounce
                // runs only after the slide ends; updateView skips the bounce for index 0, so this
                // is the first medal's bounce.
                YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        YoYo.with(Techniques.BounceIn).duration(700).playOn(medalRebundContainer);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(300).playOn(container);
            } else {
                finishWithAnim();
            }
        } else {
            finishWithAnim();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the activity closes with the fade transition rather than the default
        // one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnim();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishWithAnim() {
        finish();
        // Called right after finish, so the fade replaces the default exit transition.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    private void initView() {
        container = findViewById(R.id.root);
        medalRebundContainer = findViewById(R.id.medal_anim_container);
        medalNameTextView = findViewById(R.id.medal_name);
        medalImageView = findViewById(R.id.medal_image_view);
        medalGifImageView = findViewById(R.id.medal_gif_image);
        medalCountTextView = findViewById(R.id.medal_count);
        medalConfirmTextView = findViewById(R.id.medal_confirm);
    }

    private void updateView() {
        Medal medal = medalList.get(curMedalIndex);
        medalNameTextView.setText(medal.name);
        imageManager.displayDefaultImage(medal.imageUnlockedUrl, medalImageView);
        // Counter is 1-based, e.g. "2/3" for the second of three medals.
        medalCountTextView.setText((curMedalIndex + 1) + "/" + medalList.size());
        // The last medal gets a different confirm label from the earlier ones.
        if (curMedalIndex == medalList.size() - 1) {
            medalConfirmTextView.setText(Utils.getApp().getString(R.string.st_string_id147));
        } else {
            medalConfirmTextView.setText(Utils.getApp().getString(R.string.st_string_id148));
        }
        // Index 0 is skipped because the entry animation's end listener already bounces the first
        // medal.
        if (curMedalIndex != 0) {
            YoYo.with(Techniques.BounceIn).duration(700).playOn(medalRebundContainer);
        }
    }
}
