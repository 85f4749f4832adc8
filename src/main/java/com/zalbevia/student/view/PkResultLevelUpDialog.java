/*
 * Shows a full-screen, non-cancelable level-up screen after a match. It fills in the old and new
 * rank names, the credit gained, the student's portrait in the old and new rank frames, and a
 * level badge, then plays a chain of animations. The static start method creates the fragment,
 * stores the notice and student as JSON arguments, and shows it. onCreateDialog builds the window,
 * parses those arguments and starts the first animation stage. Each stage starts the next from its
 * onAnimationEnd, and the last stage fades in the confirm button, which is the only way to dismiss
 * the dialog and notify the listener.
 */
package com.zalbevia.student.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.daimajia.easing.Skill;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.CreditConfigManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.response.vo.LevelUpNotice;
import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;

public class PkResultLevelUpDialog extends DialogFragment {
    /**
     * Set in onAttach. Used as the Dialog's context, for dp-to-pixel conversion and for the
     * running-state check before a sound is played.
     */
    private BaseActivity activity;
    /**
     * Created in onCreateDialog. Every findViewById in initView goes through it, so initView must
     * run after setContentView.
     */
    private Dialog dialog;
    private LevelUpNotice levelUpNotice;
    private ArenaStudent student;
    private View lvLayout;
    private View lvBackground;
    private ImageView lvIc;
    private View lvLight;
    private View lvText;
    private View lvTextHint;
    private View lvUserImgBeforeLayout;
    private View lvUserImgLayout;
    /**
     * Each OverlayImageView shows the student portrait in its inner view and a rank frame in its
     * outer view.
     */
    private OverlayImageView lvUserImgBefore;
    private OverlayImageView lvUserImg;
    private View lvCreditLayout;
    private TextView lvCreditText;
    private TextView lvCreditNameText;
    private TextView lvUpName;
    private TextView lvUpNameBefore;
    private View lvConfirmButton;

    /**
     * Pixel values of 60dp and 70dp, computed in initView and used only for the horizontal slides
     * of the two portrait layouts.
     */
    private float px_60dp;
    private float px_70dp;

    /**
     * Downward start offsets already converted to pixels: 140dp for the text and credit layout,
     * 150dp for the icon and light. Constant-valued animators hold the views there until
     * startLvIcTranslateAnimation moves them to 0.
     */
    private float dpTransLvText;
    private float dpTransLvIc;

    /**
     * Bundle keys for the two JSON-encoded arguments that start writes and initData reads.
     */
    private final static String PARAMS_LEVELUPNOTICE = "LEVELUPNOTICE";
    private final static String PARAMS_ARENASTUDENT = "ARENASTUDENT";

    /**
     * Returns null without creating anything if the activity is already destroyed. Otherwise it
     * returns the new instance.
     */
    public static PkResultLevelUpDialog start(BaseActivity activity, LevelUpNotice levelUpNotice, ArenaStudent student, SoundManager soundManager, DialogDismissListener dialogDismissListener){
        if(activity.isDestroyedCompatible()){
            return null;
        }
        PkResultLevelUpDialog resultLevelUpDialog = new PkResultLevelUpDialog();
        // The listener and sound manager live only in instance fields, not in the bundle. A
        // fragment recreated by the system has them null, which is why the click handler checks
        // the listener and ensureSoundManager fetches a shared instance.
        resultLevelUpDialog.setDialogDismissListener(dialogDismissListener);
        resultLevelUpDialog.setSoundManager(soundManager);
        Bundle bundle = new Bundle();
        // The objects are stored as JSON strings so they travel inside the arguments bundle and
        // can be rebuilt in initData.
        bundle.putString(PARAMS_LEVELUPNOTICE, DataUtils.Obj2JsonStr(levelUpNotice));
        bundle.putString(PARAMS_ARENASTUDENT,DataUtils.Obj2JsonStr(student));
        resultLevelUpDialog.setArguments(bundle);
        // Any exception from show is swallowed, so the caller still receives the instance even if
        // the dialog never appeared.
        try{
            resultLevelUpDialog.show(activity.getSupportFragmentManager(),"");
        }catch (Exception e){
        }
        return resultLevelUpDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws a ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_pk_result_levelup);
        Window window = dialog.getWindow();
        // The window is anchored to the bottom, stretched to match the parent both ways, and
        // flagged full-screen, so the layout covers the whole display.
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Together with the key listener below, this means neither an outside touch nor the back
        // key closes the dialog. Only the confirm button does.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key. Every other key falls through to the
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }else {
                    return false;
                }
            }
        });
        // initData must come first, because initView fills the views from levelUpNotice and
        // student and then starts the animations.
        initData();
        initView();
        return dialog;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // If parsing yields null for either object, updateLvLayout skips all filling and the
        // layout keeps its static content.
        levelUpNotice= DataUtils.JsonStr2Obj(bundle.getString(PARAMS_LEVELUPNOTICE),LevelUpNotice.class);
        student = DataUtils.JsonStr2Obj(bundle.getString(PARAMS_ARENASTUDENT),ArenaStudent.class);
    }

    private void initView() {
        lvLayout = dialog.findViewById(R.id.lv_up_content);

        lvBackground = dialog.findViewById(R.id.lv_up_bg);
        lvIc = dialog.findViewById(R.id.lv_up_ic);
        lvLight = dialog.findViewById(R.id.lv_up_light);
        lvCreditLayout = dialog.findViewById(R.id.lv_up_credit_layout);
        lvCreditText = dialog.findViewById(R.id.lv_up_credit_text);
        lvCreditNameText = dialog.findViewById(R.id.lv_up_credit_name_text);
        lvText = dialog.findViewById(R.id.lv_up_text);
        lvTextHint = dialog.findViewById(R.id.lv_up_text_hint);
        lvUserImgLayout = dialog.findViewById(R.id.lv_up_usr_img_layout);
        lvUserImgBeforeLayout = dialog.findViewById(R.id.lv_up_usr_img_before_layout);
        lvUserImg = dialog.findViewById(R.id.lv_up_usr_img);
        lvUserImgBefore = dialog.findViewById(R.id.lv_up_usr_img_before);
        lvUpName = dialog.findViewById(R.id.lv_up_lv_name);
        lvUpNameBefore = dialog.findViewById(R.id.lv_up_lv_name_before);
        lvConfirmButton = dialog.findViewById(R.id.lv_up_confirm);

        // For example, on a density of 2.0, 70dp becomes 140 px and 150dp becomes 300 px.
        px_70dp = ViewUtils.dp2px(activity, 70);
        px_60dp = ViewUtils.dp2px(activity,60);

        dpTransLvText = ViewUtils.dp2px(activity, 140);
        dpTransLvIc = ViewUtils.dp2px(activity, 150);

        lvConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays first, then the dialog closes, then the caller's listener runs
                // (if one is set).
                ensureSoundManager();
                soundManager.playSound(2);
                dismiss();
                if (dialogDismissListener != null){
                    dialogDismissListener.dismiss();
                }
            }
        });
        updateLvLayout();
        startLvUpAnimation();
    }

    private void updateLvLayout() {
        lvLayout.setVisibility(View.VISIBLE);
        // The views are filled only when the notice, both rank levels and the student are all
        // present. The layout is made visible either way.
        if (levelUpNotice != null && levelUpNotice.previousRankLevel != null && levelUpNotice.currentRankLevel != null && student != null) {
            // The credit name with a trailing "+" and the amount go into separate text views. For
            // example, a credit of 5 shows "+" after the name and "5" beside it.
            lvCreditNameText.setText(CreditConfigManager.getTTLXCreditName()+"+");
            lvCreditText.setText(levelUpNotice.credit+"");
            lvUpNameBefore.setText(levelUpNotice.previousRankLevel.name);
            lvUpName.setText(levelUpNotice.currentRankLevel.name);
            // Both portraits use the same student photo. Only the frames differ: the previous
            // rank's frame on the "before" image and the current rank's frame on the new one.
            ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, lvUserImg.getInnerView());
            ImageManager.GetInstance().displayDefaultImage(levelUpNotice.currentRankLevel.unlockedPortraitFrameUrl, lvUserImg.getOuterView());
            ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, lvUserImgBefore.getInnerView());
            ImageManager.GetInstance().displayDefaultImage(levelUpNotice.previousRankLevel.unlockedPortraitFrameUrl, lvUserImgBefore.getOuterView());
            updateLvIc(levelUpNotice.currentRankLevel.level);
        }
    }

    /**
     * Maps rank levels 1 to 10 to their badge drawables.
     */
    private void updateLvIc(int level) {
        switch (level) {
            case 1:
                lvIc.setImageResource(R.drawable.ic_lv1);
                break;
            case 2:
                lvIc.setImageResource(R.drawable.ic_lv2);
                break;
            case 3:
                lvIc.setImageResource(R.drawable.ic_lv3);
                break;
            case 4:
                lvIc.setImageResource(R.drawable.ic_lv4);
                break;
            case 5:
                lvIc.setImageResource(R.drawable.ic_lv5);
                break;
            case 6:
                lvIc.setImageResource(R.drawable.ic_lv6);
                break;
            case 7:
                lvIc.setImageResource(R.drawable.ic_lv7);
                break;
            case 8:
                lvIc.setImageResource(R.drawable.ic_lv8);
                break;
            case 9:
                lvIc.setImageResource(R.drawable.ic_lv9);
                break;
            case 10:
                lvIc.setImageResource(R.drawable.ic_lv10);
                break;
            // A level outside 1 to 10 leaves whatever image the layout already gave the icon.
            default:
                break;
        }
    }

    private void startLvUpAnimation() {
        AnimatorSet levelUpAnimatorSet = new AnimatorSet();
        // Stage 1, 300 ms: background and icon fade in fully, the text fades to half.
        // Constant-valued animators keep the icon at 1.5x scale, pushed down by dpTransLvIc, and
        // the text pushed down by dpTransLvText.
        levelUpAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(lvBackground, "alpha", 0, 1),
                ObjectAnimator.ofFloat(lvIc, "alpha", 0, 1),
                ObjectAnimator.ofFloat(lvText, "alpha", 0, 0.5f),
                ObjectAnimator.ofFloat(lvIc, "scaleX", 1.5f, 1.5f),
                ObjectAnimator.ofFloat(lvIc, "scaleY", 1.5f, 1.5f),
                ObjectAnimator.ofFloat(lvIc, "translationY", dpTransLvIc, dpTransLvIc),
                ObjectAnimator.ofFloat(lvText, "translationY", dpTransLvText, dpTransLvText));


        levelUpAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The start sound plays only while the activity is in its RUN state.
                if (activity.activityState == BaseActivity.ActivityState.RUN) {
                    ensureSoundManager();
                    soundManager.playSound(4);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands off to stage 2, the light burst.
                startLvLightAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        levelUpAnimatorSet.setInterpolator(new DecelerateInterpolator());

        // The views are made visible just before starting. Their alpha is 0 at that moment, so
        // nothing flashes.
        lvBackground.setVisibility(View.VISIBLE);
        lvIc.setVisibility(View.VISIBLE);
        lvText.setVisibility(View.VISIBLE);
        levelUpAnimatorSet.setDuration(300).start();
    }

    private void startLvLightAnimation() {
        AnimatorSet levelLightAnimatorSet = new AnimatorSet();
        // Stage 2: the light fades in at the same scale and offset as the icon, and the text goes
        // from half to full alpha. Calling setDuration(1000) on the set overrides each child's own
        // duration, so every child runs for 1000 ms.
        levelLightAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(lvIc, "scaleX", 1.5f, 1.5f).setDuration(900),
                ObjectAnimator.ofFloat(lvIc, "scaleY", 1.5f, 1.5f).setDuration(900),
                ObjectAnimator.ofFloat(lvIc, "translationY", dpTransLvIc, dpTransLvIc).setDuration(900),
                ObjectAnimator.ofFloat(lvText, "translationY", dpTransLvText, dpTransLvText).setDuration(900),
                ObjectAnimator.ofFloat(lvText, "alpha", 0.5f, 1).setDuration(300),
                ObjectAnimator.ofFloat(lvLight, "alpha", 0, 1).setDuration(900),
                ObjectAnimator.ofFloat(lvLight, "scaleX", 1.5f, 1.5f).setDuration(900),
                ObjectAnimator.ofFloat(lvLight, "scaleY", 1.5f, 1.5f).setDuration(900),
                ObjectAnimator.ofFloat(lvLight, "translationY", dpTransLvIc, dpTransLvIc).setDuration(900));


        levelLightAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startLvIcTranslateAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        levelLightAnimatorSet.setInterpolator(new DecelerateInterpolator());
        levelLightAnimatorSet.setDuration(1000).start();
        lvLight.setVisibility(View.VISIBLE);
    }

    private void startLvIcTranslateAnimation() {
        AnimatorSet levelLightAnimatorSet = new AnimatorSet();
        // Stage 3, 800 ms: the icon and light shrink from 1.5x to 1x and rise to their layout
        // positions, and the text and credit layout slide up from dpTransLvText to 0.
        levelLightAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(lvLight, "scaleX", 1.5f, 1),
                ObjectAnimator.ofFloat(lvLight, "scaleY", 1.5f, 1),
                ObjectAnimator.ofFloat(lvLight, "translationY", dpTransLvIc, 0),
                ObjectAnimator.ofFloat(lvIc, "scaleX", 1.5f, 1),
                ObjectAnimator.ofFloat(lvIc, "scaleY", 1.5f, 1),
                ObjectAnimator.ofFloat(lvIc, "translationY", dpTransLvIc, 0),
                ObjectAnimator.ofFloat(lvText, "translationY", dpTransLvText, 0),
                ObjectAnimator.ofFloat(lvCreditLayout, "translationY", dpTransLvText, 0)
        );

        // The credit fade runs as its own 400 ms animator alongside the set, so the credit is
        // fully visible halfway through the slide.
        ValueAnimator creditTextAlphaAnimator = ObjectAnimator.ofFloat(lvCreditLayout, "alpha", 0, 1);

        levelLightAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands off to stage 4, the portrait entrance.
                startLvUserInAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        levelLightAnimatorSet.setDuration(800).start();
        creditTextAlphaAnimator.setDuration(400).start();
        levelLightAnimatorSet.setInterpolator(new DecelerateInterpolator());
        creditTextAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        lvCreditLayout.setVisibility(View.VISIBLE);
    }

    private void startLvUserInAnimation() {
        AnimatorSet levelUserInAnimatorSet = new AnimatorSet();
        // Stage 4, 800 ms: the hint and the "before" portrait fade in. The new portrait is held
        // 70dp to the right and grows from two thirds of its size to full.
        levelUserInAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(lvTextHint, "alpha", 0, 1),
                ObjectAnimator.ofFloat(lvUserImgBeforeLayout, "alpha", 0, 1),
                ObjectAnimator.ofFloat(lvUserImgBeforeLayout, "alpha", 0, 1),
                ObjectAnimator.ofFloat(lvUserImgLayout, "TranslationX", px_70dp, px_70dp),
                ObjectAnimator.ofFloat(lvUserImgLayout, "scaleX", 0.6666667f, 1f),
                ObjectAnimator.ofFloat(lvUserImgLayout, "scaleY", 0.6666667f, 1f)
        );
        levelUserInAnimatorSet.setDuration(800).start();
        levelUserInAnimatorSet.setInterpolator(new DecelerateInterpolator());
        levelUserInAnimatorSet.start();

        // The listener is added after start but while the 800 ms run is still going, so
        // onAnimationEnd still fires and starts the final stage.
        levelUserInAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                startLvUserOutAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // These visibility changes take effect on the next frame, and by then the fade and scale
        // animators have already applied their starting values.
        lvTextHint.setVisibility(View.VISIBLE);
        lvUserImgBeforeLayout.setVisibility(View.VISIBLE);
        lvUserImgLayout.setVisibility(View.VISIBLE);
    }

    private void startLvUserOutAnimation() {
        // The confirm button fades in over the default animator duration, shaped by a
        // BackEaseInOut evaluator from the easing library.
        ValueAnimator confirmAlphaAnimator = ObjectAnimator.ofFloat(lvConfirmButton, "alpha", 0, 1);
        confirmAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        confirmAlphaAnimator.setEvaluator(Skill.BackEaseInOut.getMethod(200));
        confirmAlphaAnimator.start();
        lvConfirmButton.setVisibility(View.VISIBLE);

        AnimatorSet levelUserOutAnimatorSet = new AnimatorSet();


        // Final stage: the new portrait slides back from 70dp to its place over 800 ms. Meanwhile
        // the "before" portrait slides left by half of 60dp (for example, -60 px at density 2.0)
        // and fades out over 400 ms.
        levelUserOutAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(lvUserImgLayout, "TranslationX", px_70dp, 0).setDuration(800),
                ObjectAnimator.ofFloat(lvUserImgBeforeLayout, "TranslationX", 0, -px_60dp/2).setDuration(400),
                ObjectAnimator.ofFloat(lvUserImgBeforeLayout, "alpha", 1, 0).setDuration(400));

        levelUserOutAnimatorSet.setInterpolator(new DecelerateInterpolator());
        levelUserOutAnimatorSet.start();
    }


    /**
     * Called after the confirm button dismisses the dialog. It may be null, and the click handler
     * checks for that.
     */
    private PkResultLevelUpDialog.DialogDismissListener dialogDismissListener;

    public void setDialogDismissListener(PkResultLevelUpDialog.DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Callback the caller uses to learn that the user closed the level-up dialog.
     */
    public interface DialogDismissListener{
        void dismiss();
    }

    /**
     * Falls back to the shared SoundManager when none was injected, for example after the fragment
     * is recreated.
     */
    private void ensureSoundManager() {
        if(soundManager==null){
            soundManager = SoundManager.getInstance(getContext());
        }
    }
    private SoundManager soundManager;
    /**
     * Must be called before the dialog is shown to take effect for the start sound. start does
     * this.
     */
    public void setSoundManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }
}
