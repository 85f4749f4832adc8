/*
 * Shows the outcome of one PK battle and plays it back as a chain of staged animations. Start
 * packs the battle and an optional level-up notice as JSON extras. onCreate parses them, binds the
 * views, then fetches the student's PK home data. A successful fetch fills the screen through
 * updateView and starts startWinIcAlphaAnimation. From there, each step's end callback starts the
 * next: result icon, user info, win marks, score, credit, bottom buttons, the level-up dialog when
 * the rank changed, and finally the endless light rotation and ribbon. A share click sets
 * isRefresh, so onResume re-fetches the share and battle counts and rewrites only the bottom
 * buttons.
 */
package com.zalbevia.student.pk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.CreditConfigManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.PKHomeResponse;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.LevelUpNotice;
import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.OverlayImageView;
import com.zalbevia.student.view.PkResultLevelUpDialog;

public class PKResultActivity extends BaseActivity {

    /**
     * Intent extra key for the battle as a JSON string, read back and parsed in onCreate.
     */
    public static final String BATTLE = "battle";

    /**
     * Intent extra key for the level-up notice JSON; initData treats a null parsed notice as no
     * level-up.
     */
    public static final String LEVEL_UP_NOTICE = "levelUpNotice";

    /**
     * Start delay in milliseconds for each step after the user info appears: win marks, score,
     * credit and bottom layout each wait 133 ms after the previous step ends.
     */
    public static final int DELAY_TIME = 133;

    private ImageView resultIc;
    private ArenaStudent student;
    private Battle battle;

    private View lightView;
    private View scoreLightView;
    /**
     * The three rotation animators are created together in startRotateLight and stay null until
     * then, which is why onDestroy checks only valueAnimator before cancelling all three.
     */
    private ValueAnimator valueAnimator;
    private ValueAnimator scoreLightValueAnimator;
    private ValueAnimator resultValueAnimator;
    private View creditLightView;

    private View backBtn;

    private View resultIcLight;
    private View userInfoLayout;

    private OverlayImageView leftImg;
    private OverlayImageView rightImg;

    private LottieAnimationView ribbonAnimation;

    private View winLeftIc;

    private View winRightIc;
    private TextView continueTextLeft;
    private TextView continueTextRight;

    private View scoreLayout;
    private LinearLayout scoreInfoText;

    private View creditLayout;

    private View bottomLayout;
    private TextView hintText;
    private TextView shareBtn;
    private TextView continuePKBtn;

    /**
     * Vertical offset in pixels that pulls the result icon and its light toward the screen middle;
     * computed in startWinIcAlphaAnimation and reused by startWinIcTranslateAnimation as the start
     * value it animates back to 0.
     */
    private int distance;

    private float px_70dp, px_60dp;
    private float dpTransLvText;
    private float dpTransLvIc;
    private View lvLayout;
    private View lvBackground;
    private View lvCreditLayout;
    private TextView lvCreditText;
    private TextView lvCreditNameText;

    private View lvText;
    private View lvTextHint;
    private View lvConfirmButton;

    private ImageView lvIc;
    private View lvLight;
    private View lvUserImgLayout;
    private View lvUserImgBeforeLayout;
    private OverlayImageView lvUserImg, lvUserImgBefore;
    private TextView lvUpName, lvUpNameBefore;

    private float px_20dp;
    private float px_200dp;

    /**
     * Result code from the battle, with 1 win, 2 loss and 3 draw as handled in updateIc. It stays
     * 0 if updateView returns early; then no icon is set, no ribbon shows and playResultSound
     * takes the non-loss branch.
     */
    private byte resultType;
    /**
     * Filled from the PK home response and rechecked by refreshLayout; together with isShared it
     * picks the bottom button texts in updateBottomView.
     */
    private int todayBattleTimesRemaining;
    private boolean isShared;
    private SoundManager soundManager;

    private LevelUpNotice levelUpNotice;
    /**
     * True only when the notice has both rank levels and their level values differ; decides
     * whether the level-up dialog runs before the light rotation.
     */
    private boolean isLvUp = false;
    /**
     * Set by either share choice so that the next onResume re-fetches share status and remaining
     * battles; cleared only after a refresh request succeeds.
     */
    private boolean isRefresh = false;

    /**
     * Callers pass both objects already serialized to JSON, so the strings must be parseable by
     * DataUtils.JsonStr2Obj into Battle and LevelUpNotice.
     */
    public static void Start(Context context, String battleJson, String levelUpNoticeJson) {
        Intent intent = new Intent(context, PKResultActivity.class);
        intent.putExtra(BATTLE, battleJson);
        intent.putExtra(LEVEL_UP_NOTICE, levelUpNoticeJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pkresult);

        // Parsing comes before initView and initData because initData reads levelUpNotice and the
        // share handlers read battle.id.
        battle = DataUtils.JsonStr2Obj(getIntent().getStringExtra(BATTLE), Battle.class);
        levelUpNotice = DataUtils.JsonStr2Obj(getIntent().getStringExtra(LEVEL_UP_NOTICE), LevelUpNotice.class);

        initView();
        // soundManager must be set before any click handler or animation listener can fire;
        // initData below starts the request whose success begins the sound-playing animations.
        soundManager = SoundManager.getInstance(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume too, but does nothing there because isRefresh starts false.
        refreshLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundManager.pauseAllSound();
    }

    @Override
    protected void onDestroy() {
        // The check covers leaving before the animation chain reached startRotateLight; cancelling
        // matters because the rotations repeat forever.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            scoreLightValueAnimator.cancel();
            resultValueAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the level-up layer is visible, so the user has to close it with
        // its confirm button, which also starts the light rotation.
        if (lvLayout != null && lvLayout.getVisibility() == View.VISIBLE) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        backBtn = findViewById(R.id.pk_result_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                finish();
            }
        });
        resultIc = findViewById(R.id.pk_result_ic);

        // lightView and resultIcLight are looked up by the same id, so the endless rotation in
        // startRotateLight and the fade, scale and move in the icon animations all act on one
        // view.
        lightView = findViewById(R.id.pk_result_ic_light);
        scoreLightView = findViewById(R.id.pk_result_score_light);
        creditLightView = findViewById(R.id.pk_result_credit_light);
        resultIcLight = findViewById(R.id.pk_result_ic_light);
        resultIc = findViewById(R.id.pk_result_ic);

        userInfoLayout = findViewById(R.id.pk_result_user_info_layout);
        // User info, score and credit start invisible rather than gone, so they keep their layout
        // space; each is made visible in the onAnimationStart of its own fade-in.
        userInfoLayout.setVisibility(View.INVISIBLE);

        leftImg = findViewById(R.id.pk_result_img_left);
        rightImg = findViewById(R.id.pk_result_img_right);

        winLeftIc = findViewById(R.id.pk_result_win_left);
        winRightIc = findViewById(R.id.pk_result_win_right);

        continueTextLeft = findViewById(R.id.pk_result_continuous_left);
        continueTextRight = findViewById(R.id.pk_result_continuous_right);

        scoreLayout = findViewById(R.id.pk_result_score_info_layout);
        creditLayout = findViewById(R.id.pk_result_credit_info_layout);

        scoreInfoText = findViewById(R.id.pk_result_score_text_layout);

        ribbonAnimation = findViewById(R.id.pk_result_ribbon);

        scoreLayout.setVisibility(View.INVISIBLE);
        creditLayout.setVisibility(View.INVISIBLE);

        initBottomView();
        initLvUpLayout();
    }

    private void initBottomView() {
        bottomLayout = findViewById(R.id.pk_result_bottom);
        continuePKBtn = findViewById(R.id.pk_result_btn_continuePK);
        shareBtn = findViewById(R.id.pk_result_btn_share);
        hintText = findViewById(R.id.pk_result_hint_text);
        // The bottom buttons start gone and appear only when startBottomAnimation begins.
        bottomLayout.setVisibility(View.GONE);

        // Continue closes this screen the same way as the back button, returning to whatever
        // launched it.
        continuePKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                finish();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                // Both share targets set isRefresh before sharing, so the bonus state in the
                // bottom view is reloaded when the user comes back to this screen.
                showPKShareDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh = true;
                        shareBattleTo(battle.id, ShareUtils.ShareType.WxFriends);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh = true;
                        shareBattleTo(battle.id, ShareUtils.ShareType.WxTimeline);
                    }
                }, -1, ContextCompat.getColor(mActivity, R.color.yellow_b));
            }
        });
    }

    private void initLvUpLayout() {
        lvLayout = findViewById(R.id.lv_up_content);
        lvBackground = findViewById(R.id.lv_up_bg);

        lvIc = findViewById(R.id.lv_up_ic);
        lvLight = findViewById(R.id.lv_up_light);
        lvCreditLayout = findViewById(R.id.lv_up_credit_layout);
        lvCreditText = findViewById(R.id.lv_up_credit_text);
        lvCreditNameText = findViewById(R.id.lv_up_credit_name_text);

        lvText = findViewById(R.id.lv_up_text);
        lvTextHint = findViewById(R.id.lv_up_text_hint);
        lvUserImgLayout = findViewById(R.id.lv_up_usr_img_layout);
        lvUserImgBeforeLayout = findViewById(R.id.lv_up_usr_img_before_layout);
        lvUserImg = findViewById(R.id.lv_up_usr_img);
        lvUserImgBefore = findViewById(R.id.lv_up_usr_img_before);
        lvUpName = findViewById(R.id.lv_up_lv_name);
        lvUpNameBefore = findViewById(R.id.lv_up_lv_name_before);

        lvConfirmButton = findViewById(R.id.lv_up_confirm);

        px_70dp = ViewUtils.dp2px(this, 70);
        px_60dp = ViewUtils.dp2px(this, 60);
        dpTransLvText = ViewUtils.dp2px(this, 140);
        dpTransLvIc = ViewUtils.dp2px(this, 150);

        lvConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                // Hiding the level-up layer lets onBackPressed work again and begins the looping
                // light effects.
                lvLayout.setVisibility(View.GONE);
                startRotateLight();
            }
        });
    }

    private void initData() {
        if (levelUpNotice != null && levelUpNotice.currentRankLevel != null && levelUpNotice.previousRankLevel != null) {
            // Both rank levels must be present; otherwise isLvUp stays false and the chain goes
            // straight to the light rotation. Example: previous level 3 and current level 4 give
            // true.
            isLvUp = levelUpNotice.previousRankLevel.level != levelUpNotice.currentRankLevel.level;
        }
        getTimesAndSharedData();
    }

    private void getTimesAndSharedData() {
        // The PK loader covers the screen until the request ends; both callbacks hide it first.
        showPKLoading(null);
        networkManager.getPKHomeData(new RequestListener<PKHomeResponse>() {
            @Override
            public void onSuccess(PKHomeResponse response) {
                hidePKLoading();
                // A missing response or student leaves the screen unfilled and starts no
                // animation.
                if (response == null || response.student == null) {
                    return;
                }
                student = response.student;
                todayBattleTimesRemaining = response.student.todayBattleTimesRemaining;
                isShared = response.student.todayGotShareBonus;
                // The view is filled before the animation chain starts because updateView sets
                // resultType, which the icon, sound and ribbon steps read.
                updateView();
                startWinIcAlphaAnimation();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hidePKLoading();
                // On failure a confirm/cancel dialog offers closing the screen or retrying; retry
                // calls this method again, so the animations start only after a request succeeds.
                DialogUtils.showPKConfirmCancelDialog(mActivity,
                        "", Utils.getApp().getString(R.string.st_string_id1210),
                        Utils.getApp().getString(R.string.st_string_id1211),
                        Utils.getApp().getString(R.string.st_string_id1212),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getTimesAndSharedData();
                            }
                        });
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    private void updateView() {
        // Every nested object used below must be present; if any is null nothing is filled and
        // resultType remains 0, yet the caller still starts the animations.
        if (battle == null || battle.opponent == null || battle.battleResultDetail == null
                || battle.battleResultDetail.selfResultDetail == null || student == null || student.rankLevel == null
                || battle.battleResultDetail.opponentResultDetail == null || battle.opponent.rankLevel == null
        ) {
            return;
        }

        ((TextView) findViewById(R.id.pk_result_name_left)).setText(student.name);
        ((TextView) findViewById(R.id.pk_result_name_right)).setText(battle.opponent.name);

        ((TextView) findViewById(R.id.pk_result_age_left)).setText(student.resolveAgeStr());
        ((TextView) findViewById(R.id.pk_result_age_right)).setText(battle.opponent.resolveAgeStr());


        ((TextView) findViewById(R.id.pk_result_city_left)).setText(student.resolveCity());
        ((TextView) findViewById(R.id.pk_result_city_right)).setText(battle.opponent.resolveCity());

        //分数
        ((TextView) findViewById(R.id.pk_result_score_left)).setText(battle.battleResultDetail.selfResultDetail.point + "");
        ((TextView) findViewById(R.id.pk_result_score_right)).setText(battle.battleResultDetail.opponentResultDetail.point + "");

        //头像
        ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, leftImg.getInnerView());
        Log.d("test", "updateView: " + student.portraitUrl);
        ImageManager.GetInstance().displayPKPortrait(battle.opponent.portraitUrl, rightImg.getInnerView());

        // Each side's OverlayImageView takes four images: the portrait in the inner view, and from
        // resolvePortraitFrame the level frame, level plate and equipped frame in the outer, level
        // and equip views.
        ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelFrameImageUrl, leftImg.getOuterView());
        ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelPlateImageUrl, leftImg.getLevelView());
        ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().equipFrameImageUrl, leftImg.getEquipView());

        ImageManager.GetInstance().displayGlideImage(mActivity, battle.opponent.resolvePortraitFrame().levelFrameImageUrl, rightImg.getOuterView());
        ImageManager.GetInstance().displayGlideImage(mActivity, battle.opponent.resolvePortraitFrame().levelPlateImageUrl, rightImg.getLevelView());
        ImageManager.GetInstance().displayGlideImage(mActivity, battle.opponent.resolvePortraitFrame().equipFrameImageUrl, rightImg.getEquipView());

        // Combo text appears only for streaks above one. Example: combo 3 formats st_string_id1252
        // with 3, while combo 1 or 0 sets empty text.
        if (battle.battleResultDetail.selfResultDetail.combo > 1) {
            continueTextLeft.setText(
                    String.format(Utils.getApp().getString(R.string.st_string_id1252),
                    battle.battleResultDetail.selfResultDetail.combo)
            );
        } else {
            continueTextLeft.setText("");
        }

        if (battle.battleResultDetail.opponentResultDetail.combo > 1) {
            continueTextRight.setText(
                    String.format(Utils.getApp().getString(R.string.st_string_id1252),
                    battle.battleResultDetail.opponentResultDetail.combo)
            );
        } else {
            continueTextRight.setText("");
        }

        // One row is appended per point detail, and rows are added to scoreInfoText rather than
        // replaced. Example: details (r1, 10) and (r2, 5) give two rows, the second with a 7 px
        // top margin. The margin is set after setLayoutParams but still applies, because the view
        // holds the same params object.
        if (battle.battleResultDetail.selfResultDetail.pointDetails != null) {
            for (int i = 0; i < battle.battleResultDetail.selfResultDetail.pointDetails.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(PKResultActivity.this);
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.img_shadows_2);
                textView.setText(battle.battleResultDetail.selfResultDetail.pointDetails.get(i).reason
                        + "       +" + battle.battleResultDetail.selfResultDetail.pointDetails.get(i).point);
                if (i > 0) {
                    params.setMargins(0, 7, 0, 0);
                }
                textView.setTextSize(12);
                textView.setTextColor(getResources().getColor(R.color.white));
                scoreInfoText.addView(textView);
            }
        } else {
            // Without point details, a single row with st_string_id1256 is shown instead.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(PKResultActivity.this);
            textView.setLayoutParams(params);
            textView.setBackgroundResource(R.drawable.img_shadows_2);
            textView.setText(Utils.getApp().getString(R.string.st_string_id1256));
            textView.setTextSize(12);
            textView.setTextColor(getResources().getColor(R.color.white));
            scoreInfoText.addView(textView);
        }

        ((TextView) findViewById(R.id.pk_result_credit_text)).setText(
                String.format(Utils.getApp().getString(R.string.st_string_id1257)
                , CreditConfigManager.getTTLXCreditName())
                + battle.credit);

        // resultType is set only after all the text is filled, and both updateIc and
        // updateBottomView depend on it.
        resultType = battle.battleResultDetail.result;
        updateIc();
        updateBottomView();
    }

    private void updateIc() {
        // A loss hides the light behind the icon, while win and draw show it; any other code
        // leaves the icon and light as laid out.
        switch (resultType) {
            case 1://胜利
                resultIc.setImageResource(R.drawable.ic_win);
                resultIcLight.setVisibility(View.VISIBLE);
                break;
            case 2://失败
                resultIc.setImageResource(R.drawable.ic_lose);
                resultIcLight.setVisibility(View.GONE);
                break;
            case 3://平局
                resultIc.setImageResource(R.drawable.ic_draw);
                resultIcLight.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateBottomView() {
        // The buttons depend on three inputs. Win or draw with battles left: continue gets
        // st_string_id1258 and share st_string_id1259, and the hint shows only if today's share
        // bonus is not yet taken. No battles left: continue switches to st_string_id1262, and
        // share becomes st_string_id1263 with a hint only when not yet shared.
        if (resultType == 1 || resultType == 3) {
            if (todayBattleTimesRemaining > 0) {
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1258));
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1259));
                hintText.setVisibility(View.GONE);
                if (!isShared) {
                    hintText.setText(String.format(Utils.getApp().getString(R.string.st_string_id1260),
                            CreditConfigManager.getTTLXCreditName()));
                    hintText.setVisibility(View.VISIBLE);
                }
            } else if (isShared) {
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1259));
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1262));
                hintText.setVisibility(View.GONE);
            } else {
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1263));
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1262));
                hintText.setText(Utils.getApp().getString(R.string.st_string_id1265));
                hintText.setVisibility(View.VISIBLE);
            }
        } else {
            // The loss branch follows the same structure but uses st_string_id1267 for share and
            // st_string_id1265 for every hint. Example: loss, 0 battles left and not shared gives
            // share st_string_id1263, continue st_string_id1262 and a visible hint.
            if (todayBattleTimesRemaining > 0) {
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1258));
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1267));
                hintText.setVisibility(View.GONE);
                if (!isShared) {
                    hintText.setText(Utils.getApp().getString(R.string.st_string_id1265));
                    hintText.setVisibility(View.VISIBLE);
                }
            } else if (isShared) {
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1267));
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1262));
                hintText.setVisibility(View.GONE);
            } else {
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1263));
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1262));
                hintText.setText(Utils.getApp().getString(R.string.st_string_id1265));
                hintText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshLayout() {
        // Only a share click sets the flag, so ordinary resumes cost no request.
        if (!isRefresh) {
            return;
        }
        showPKLoading(false);
        //重新获取分享数据
        networkManager.getPKHomeData(new RequestListener<PKHomeResponse>() {
            @Override
            public void onSuccess(PKHomeResponse response) {
                hidePKLoading();
                // isRefresh is cleared even when the response has no student, so an empty body
                // does not trigger another request on the next resume.
                isRefresh = false;
                if (response == null || response.student == null) {
                    return;
                }
                isShared = response.student.todayGotShareBonus;
                todayBattleTimesRemaining = response.student.todayBattleTimesRemaining;
                // Only the bottom area is redrawn; the names, scores and finished animations are
                // left as they are.
                updateBottomView();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hidePKLoading();
                DialogUtils.showPKConfirmCancelDialog(mActivity,
                        "", Utils.getApp().getString(R.string.st_string_id1210),
                        Utils.getApp().getString(R.string.st_string_id1211),
                        Utils.getApp().getString(R.string.st_string_id1212),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry calls this method again with isRefresh still true, so the
                                // request repeats until it succeeds or the user closes the screen.
                                refreshLayout();
                            }
                        });
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * 环形Ic放大显示并渐显光晕
     */
    private void startWinIcAlphaAnimation() {
        AnimatorSet animSet = new AnimatorSet();//组合动画
        // distance moves the icon from its laid-out spot to 120 dp above the screen middle.
        // Example: screen height 1920 px, light y 300 px and density 3 give 960 - 300 - 360 = 300
        // px. getY is read here, after the network response, so the value depends on the view
        // having been laid out by then.
        distance = (int) (ScreenUtils.getScreenHeight() / 2 - resultIcLight.getY() - ViewUtils.dp2px(mActivity, 120));

        // These offsets are the slide distances for the later fade-ins and must be set before
        // startUserInfoAnimation and startUserIcAnimation run.
        px_20dp = ViewUtils.dp2px(this, 20);
        px_200dp = ViewUtils.dp2px(this, 200);


        //环形ic放大并下移到屏幕中部
        ObjectAnimator icTransY = ObjectAnimator.ofFloat(resultIc, "translationY", distance, distance);
        // Start and end values are equal, so these animators hold the icon and light at 1.5 times
        // their size, offset by distance, while the light fades in over 167 ms.
        ObjectAnimator icScaleX = ObjectAnimator.ofFloat(resultIc, "scaleX", 1.5f, 1.5f);
        ObjectAnimator icScaleY = ObjectAnimator.ofFloat(resultIc, "scaleY", 1.5f, 1.5f);

        //环形光晕渐显并放大
        ObjectAnimator iclightAlpha = ObjectAnimator.ofFloat(resultIcLight, "alpha", 0f, 1f);
        ObjectAnimator resultIcLightTransY = ObjectAnimator.ofFloat(resultIcLight, "translationY", distance, distance);
        ObjectAnimator resultIcLightScaleX = ObjectAnimator.ofFloat(resultIcLight, "scaleX", 1.5f, 1.5f);
        ObjectAnimator resultIcLightScaleY = ObjectAnimator.ofFloat(resultIcLight, "scaleY", 1.5f, 1.5f);
        animSet.playTogether(icTransY, icScaleX, icScaleY, iclightAlpha, resultIcLightTransY, resultIcLightScaleX, resultIcLightScaleY);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The result sound plays only when activityState equals ActivityState.RUN.
                if (activityState == ActivityState.RUN) {
                    playResultSound();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both next animations start at once, and their delays set the order. The icon
                // shrinks back between 1300 and 1967 ms, and the user info starts rising at 2000
                // ms, after the icon is back in place.
                startWinIcTranslateAnimation();//pk结果缩小上浮的动画
                startUserInfoAnimation();//出现用户信息动画
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.setDuration(167).start();
    }

    /**
     * 环形Ic缩小上浮
     */
    private void startWinIcTranslateAnimation() {
        AnimatorSet animSet = new AnimatorSet();//组合动画
        //缩小环形ic并且上浮
        ObjectAnimator icTransY = ObjectAnimator.ofFloat(resultIc, "translationY", distance, 0);
        // Icon and light animate from the held offset and 1.5 scale back to their layout position
        // and normal size over 667 ms.
        ObjectAnimator icScaleX = ObjectAnimator.ofFloat(resultIc, "scaleX", 1.5f, 1f);
        ObjectAnimator icScaleY = ObjectAnimator.ofFloat(resultIc, "scaleY", 1.5f, 1f);
        //缩小环形光晕并且上浮
        ObjectAnimator resultIcLightTransY = ObjectAnimator.ofFloat(resultIcLight, "translationY", distance, 0);
        ObjectAnimator resultIcLightScaleX = ObjectAnimator.ofFloat(resultIcLight, "scaleX", 1.5f, 1f);
        ObjectAnimator resultIcLightScaleY = ObjectAnimator.ofFloat(resultIcLight, "scaleY", 1.5f, 1f);
        animSet.playTogether(icTransY, icScaleX, icScaleY, resultIcLightTransY, resultIcLightScaleX, resultIcLightScaleY);

        animSet.setDuration(667).setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.setStartDelay(1300);
        animSet.start();
    }

    /**
     * 头像和用户信息动画
     */

    private void startUserInfoAnimation() {
        AnimatorSet animSet = new AnimatorSet();//组合动画
        // Only the alpha animator carries the listener. Its end, about 2500 ms after the call with
        // the 2000 ms delay and 500 ms duration, starts the win marks.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(userInfoLayout, "alpha", 0f, 1f);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                userInfoLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startUserIcAnimation();//用户的胜利/失败 出现动画
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //用户信息从下方上浮
        ObjectAnimator icTransY = ObjectAnimator.ofFloat(userInfoLayout, "translationY", px_200dp, 0);

        // The user info fades in while sliding up 200 dp to its layout position.
        animSet.playTogether(alpha, icTransY);

        animSet.setStartDelay(2000);
        animSet.setDuration(500);
        animSet.start();
    }


    /**
     * 头像和用户信息动画中 - 头像下方的胜利失败
     */

    private void startUserIcAnimation() {
        AnimatorSet animSet = new AnimatorSet();//组合动画

        // The listener sits on the left alpha animator. Its start decides which mark is visible,
        // and its end starts the score step.
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(winLeftIc, "alpha", 0, 1);
        leftAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A win shows the left mark and a loss the right one. A draw or code 0 changes
                // neither, so both keep their layout visibility while fading in.
                if (resultType == 1) {//胜利者
                    winLeftIc.setVisibility(View.VISIBLE);
                    winRightIc.setVisibility(View.INVISIBLE);
                } else if (resultType == 2) {//失败者
                    winLeftIc.setVisibility(View.INVISIBLE);
                    winRightIc.setVisibility(View.VISIBLE);
                }
                continueTextLeft.setVisibility(View.VISIBLE);
                continueTextRight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startScoreAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator leftTransY = ObjectAnimator.ofFloat(winLeftIc, "translationY", px_20dp, 0);
        ObjectAnimator rightAlpha = ObjectAnimator.ofFloat(winRightIc, "alpha", 0, 1);
        ObjectAnimator rightTransY = ObjectAnimator.ofFloat(winRightIc, "translationY", px_20dp, 0);

        ObjectAnimator leftTextAlpha = ObjectAnimator.ofFloat(continueTextLeft, "alpha", 0, 1);
        ObjectAnimator leftTextTransY = ObjectAnimator.ofFloat(continueTextLeft, "translationY", px_20dp, 0);
        ObjectAnimator rightTextAlpha = ObjectAnimator.ofFloat(continueTextRight, "alpha", 0, 1);
        ObjectAnimator rightTextTransY = ObjectAnimator.ofFloat(continueTextRight, "translationY", px_20dp, 0);

        animSet.playTogether(leftAlpha, leftTransY, rightAlpha, rightTransY, leftTextAlpha, leftTextTransY,
                rightTextAlpha, rightTextTransY);

        // No duration is set on this set, so each animator keeps the default Android animator
        // length of 300 ms.
        animSet.setStartDelay(DELAY_TIME);
        animSet.start();
    }

    /**
     * ScoreInfo模块动画
     */

    private void startScoreAnimation() {
        AnimatorSet animSet = new AnimatorSet();//组合动画
        // Score, credit and bottom steps share one pattern: a 133 ms wait, a 300 ms fade with a 20
        // dp rise, visibility set at start and the next step launched at end.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(scoreLayout, "alpha", 0, 1);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scoreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startCreditAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(scoreLayout, "translationY", px_20dp, 0);
        animSet.playTogether(alpha, leftAlpha);
        animSet.setDuration(300).setStartDelay(DELAY_TIME);
        animSet.start();
    }

    /**
     * CreditInfo模块动画
     */
    private void startCreditAnimation() {
        AnimatorSet animSet = new AnimatorSet();//组合动画

        ObjectAnimator alpha = ObjectAnimator.ofFloat(creditLayout, "alpha", 0, 1);
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(creditLayout, "translationY", px_20dp, 0);
        animSet.playTogether(alpha, leftAlpha);
        // Here the listener is on the whole set rather than one animator; its end fires once both
        // animators finish.
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                creditLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startBottomAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSet.setDuration(300).setStartDelay(DELAY_TIME);
        animSet.start();
    }

    /**
     * bottomLayout模块动画
     */
    private void startBottomAnimation() {
        AnimatorSet animSet = new AnimatorSet();//组合动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0, 1);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With a rank change, the level-up dialog is shown first and the light rotation
                // waits for its dismiss callback; otherwise rotation starts right away.
                if (isLvUp) {
                    PkResultLevelUpDialog.start(mActivity, levelUpNotice, student, soundManager, new PkResultLevelUpDialog.DialogDismissListener() {
                        @Override
                        public void dismiss() {
                            startRotateLight();
                        }
                    });
                } else {
                    startRotateLight();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(bottomLayout, "translationY", px_20dp, 0);
        animSet.playTogether(alpha, leftAlpha);
        animSet.setDuration(300).setStartDelay(DELAY_TIME);
        animSet.start();
    }

    /**
     * 光效旋转
     */
    private void startRotateLight() {
        // Each rotation makes one turn every 10 seconds at constant speed and repeats until
        // onDestroy cancels it.
        valueAnimator = ObjectAnimator.ofFloat(lightView, "rotation", 0f, 360f);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(10000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();

        scoreLightValueAnimator = ObjectAnimator.ofFloat(scoreLightView, "rotation", 0f, 360f);
        scoreLightValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scoreLightValueAnimator.setDuration(10000);
        scoreLightValueAnimator.setInterpolator(new LinearInterpolator());
        scoreLightValueAnimator.start();

        resultValueAnimator = ObjectAnimator.ofFloat(creditLightView, "rotation", 0f, 360f);
        resultValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        resultValueAnimator.setDuration(10000);
        resultValueAnimator.setInterpolator(new LinearInterpolator());
        resultValueAnimator.start();

        // The ribbon starts with the rotation, so it also waits for the level-up dialog or the
        // level-up layer's confirm button.
        startRibbonAnimation();
    }

    /**
     * 丝带动画
     */
    private void startRibbonAnimation() {
        // The ribbon plays only for a win or draw and loops without end.
        if (resultType == 1 || resultType == 3) {
            ribbonAnimation.setVisibility(View.VISIBLE);
            ribbonAnimation.setRepeatCount(ValueAnimator.INFINITE);
            ribbonAnimation.playAnimation();
        }
    }

    /**
     * 播放结果音效
     */
    private void playResultSound() {
        // A loss plays one sound; every other resultType, including 0, plays the other.
        if (resultType == 2) {
            soundManager.playSound(8);
        } else {
            soundManager.playSound(14);
        }
    }

}
