/*
 * Shows the result of a finished group battle that arrives as JSON intent extras, then reveals it
 * step by step. onCreate parses the battle and the level-up notice, works out whether the rank
 * level changed, binds the views and fetches the student's PK home data. Only after that fetch
 * succeeds does it fill in the result image, both teams' rows, the score breakdown and the bottom
 * buttons, and start the animation chain. Each step of the chain starts from the previous step's
 * end callback: image hold, image slide, user info, score and credit, bottom bar, then an optional
 * level-up dialog and endless light rotation. Tapping a share target sets isRefresh, so onResume
 * refetches the share and battle-count state and redraws only the bottom bar.
 */
package com.zalbevia.student.pk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ConvertUtils;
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
import com.zalbevia.student.response.vo.arena.BattleCompetitor;
import com.zalbevia.student.response.vo.arena.BattleGroup;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.PkResultLevelUpDialog;
import com.zalbevia.student.view.RopeCircleImageView;

/**
 * Expects to be launched through Start so that both extras carry JSON; all result and animation
 * state sits in fields shared by the callbacks below.
 */
public class PKGroupWordKingResultActivity extends BaseActivity {

    /**
     * Intent extra keys; both values are JSON strings that onCreate parses back into objects.
     */
    public static final String BATTLE = "battle";
    public static final String LEVEL_UP_NOTICE = "levelUpNotice";

    /**
     * Parsed from the BATTLE extra; the view updates read battleResult, battleGroupList, credit
     * and id from it.
     */
    private Battle battle;
    /**
     * Set in updateDetailView: the group flagged isSelfGroup goes left and every other group goes
     * right, the last one winning if there are several.
     */
    private BattleGroup leftGroup;
    private BattleGroup rightGroup;
    // result 2=已输，1=已赢，3=平局
    private ImageView winIcLeft;
    private ImageView winIcRight;

    // 得分详情
    private ViewGroup detailLeft;
    private ViewGroup detailRight;

    /**
     * Copied from battle.battleResult in updateView; it picks the result image, win icons,
     * champion badges, ribbon, sound and bottom-bar texts.
     */
    private byte resultType;
    private ImageView resultImg;

    private View bottomLayout;
    private TextView continuePKBtn;
    private TextView shareBtn;
    private TextView hintText;

    /**
     * Student from the home-data response, passed to the level-up dialog.
     */
    private ArenaStudent student;
    /**
     * Comes from the home-data response and, together with isShared, picks the bottom-bar texts.
     */
    private int todayBattleTimesRemaining;

    /**
     * Set just before sharing so the next onResume refetches. It is cleared only after a
     * successful refetch, so a failed refetch is tried again on the next resume.
     */
    private boolean isRefresh = false;

    private boolean isShared;


    private SoundManager soundManager;
    private TextView totalResultLeft;
    private TextView totalResultRight;

    private LevelUpNotice levelUpNotice;
    /**
     * True only when initData finds two rank levels that differ; it decides whether the level-up
     * dialog appears before the lights start.
     */
    private boolean isLvUp = false;

    /**
     * Running sums of competitor points; they start at zero and updateDetailView adds to them.
     */
    private int totalResultLeftNum = 0;
    private int totalResultRightNum = 0;

    /**
     * Panels kept hidden from initView until their own animation step makes them visible.
     */
    private View userInfoLayout;
    private TextView userInfoBack;
    private View scoreAndCreditInfoLayout;
    private TextView scoreAndCreditInfoBack;
    private View totalResultLayout;

    private LinearLayout scoreInfoText;

    private View backBtn;

    private LottieAnimationView ribbonAnimation;
    private View creditLightView;
    private View scoreLightView;
    /**
     * Endless rotation animators for the two light views, kept in fields so onDestroy can cancel
     * them.
     */
    private ValueAnimator creditAnim;
    private ValueAnimator socreAnime;


    /**
     * Pixel values computed in startImgStillAnimation and reused by the later steps; distance is
     * the offset at which the result image is held.
     */
    private int distance;
    private float px_20dp;
    private float px_200dp;

    /**
     * Packs the two JSON strings under BATTLE and LEVEL_UP_NOTICE and opens this screen from the
     * given context.
     */
    public static void Start(Context context, String battle, String levelUpNotice) {
        Intent intent = new Intent(context, PKGroupWordKingResultActivity.class);
        intent.putExtra(BATTLE, battle);
        intent.putExtra(LEVEL_UP_NOTICE, levelUpNotice);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_k_group_word_king_result);
        // Parsing must come before initData, which reads levelUpNotice, and before any view update
        // that reads battle.
        battle = DataUtils.JsonStr2Obj(getIntent().getStringExtra(BATTLE), Battle.class);
        levelUpNotice = DataUtils.JsonStr2Obj(getIntent().getStringExtra(LEVEL_UP_NOTICE), LevelUpNotice.class);

        soundManager = SoundManager.getInstance(this);

        // initView binds and hides the views that the fetch callback later fills, so it must run
        // before the fetch is started.
        initData();
        initView();
        getTimesAndSharedData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing on the first resume because isRefresh starts false; the first load comes
        // from getTimesAndSharedData.
        refreshLayout();
    }

    /**
     * Refetches home data after a share. Only isShared and todayBattleTimesRemaining are taken
     * from the response, and only the bottom bar is redrawn, so the rest of the screen and its
     * animations are left alone.
     */
    private void refreshLayout() {
        if (isRefresh) {
            showPKLoading(false);
            networkManager.getPKHomeData(new RequestListener<PKHomeResponse>() {
                @Override
                public void onSuccess(PKHomeResponse response) {
                    hidePKLoading();
                    isRefresh = false;
                    // A null response or student keeps the current bottom bar; isRefresh is
                    // already cleared at this point.
                    if (response == null || response.student == null) {
                        return;
                    }

                    isShared = response.student.todayGotShareBonus;
                    todayBattleTimesRemaining = response.student.todayBattleTimesRemaining;
                    updateBottomView();

                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hidePKLoading();
                    // On failure the dialog offers two actions: one listener closes the screen,
                    // the other runs refreshLayout again.
                    DialogUtils.showPKConfirmCancelDialog(
                            mActivity,
                            "",
                            Utils.getApp().getString(R.string.st_string_id1210),
                            Utils.getApp().getString(R.string.st_string_id1211),
                            Utils.getApp().getString(R.string.st_string_id1212),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshLayout();
                                }
                            }
                    );
                    networkManager.handleNetworkFailure(e, t);
                }
            });
        }

    }

    /**
     * isLvUp is true only when both rank levels are present and their level numbers differ; a
     * missing notice or level leaves it false. Example: previous level 3 and current level 4 give
     * true, 4 and 4 give false.
     */
    private void initData() {
        if (levelUpNotice != null && levelUpNotice.currentRankLevel != null && levelUpNotice.previousRankLevel != null) {
            isLvUp = levelUpNotice.previousRankLevel.level != levelUpNotice.currentRankLevel.level;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses every sound from the shared SoundManager while the screen is not in front.
        soundManager.pauseAllSound();
    }

    @Override
    protected void onDestroy() {
        // The light rotations repeat forever, so they are cancelled here; the null checks cover a
        // screen closed before startRotateLight ran.
        if (creditAnim != null) {
            creditAnim.cancel();
        }
        if (socreAnime != null) {
            socreAnime.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds the header, team, score and result views, wires the back button to play sound 2 and
     * close, then sets up the bottom bar.
     */
    private void initView() {
        backBtn = findViewById(R.id.pk_groupwordking_result_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playSound(2);
                finish();
            }
        });

        winIcLeft = findViewById(R.id.pk_groupwordking_win_left);

        winIcRight = findViewById(R.id.pk_groupwordking_win_right);

        userInfoLayout = findViewById(R.id.pk_groupwordking_userInfo_layout);

        userInfoBack = findViewById(R.id.pk_groupwordking__result_userInfo_back);

        detailLeft = findViewById(R.id.pk_groupworkking_result_detail_left);
        detailRight = findViewById(R.id.pk_groupworkking_result_detail_right);

        scoreAndCreditInfoLayout = findViewById(R.id.pk_groupwordking_result_score_credit_layout);

        scoreAndCreditInfoBack = findViewById(R.id.pk_groupwordking_result_score_credit_back);

        scoreInfoText = findViewById(R.id.pk_groupwordking_result_score_layout);

        scoreLightView = findViewById(R.id.pk_groupwordking_result_score_light);
        creditLightView = findViewById(R.id.pk_groupwordking_result_credit_light);

        totalResultLayout = findViewById(R.id.pk_groupwordking_result_total_score_layout);
        totalResultLeft = findViewById(R.id.pk_groupwordking_total_result_orange);
        totalResultRight = findViewById(R.id.pk_groupwordking_total_result_blue);

        resultImg = findViewById(R.id.pk_groupwordking_result_img);

        ribbonAnimation = findViewById(R.id.pk_groupwordking_result_ribbon);

        // These panels use INVISIBLE rather than GONE, so they keep their layout space and the
        // later fade-ins do not move other views.
        userInfoBack.setVisibility(View.INVISIBLE);
        userInfoLayout.setVisibility(View.INVISIBLE);
        scoreAndCreditInfoBack.setVisibility(View.INVISIBLE);
        scoreAndCreditInfoLayout.setVisibility(View.INVISIBLE);

        initBottomView();
    }

    /**
     * Binds the bottom bar and wires its buttons; the texts are chosen later by updateBottomView.
     */
    private void initBottomView() {

        bottomLayout = findViewById(R.id.pk_groupwordking_result_bottom);

        continuePKBtn = findViewById(R.id.pk_groupwordking_result_btn_continuePK);
        shareBtn = findViewById(R.id.pk_groupwordking_result_btn_share);
        hintText = findViewById(R.id.pk_groupwordking_result_hint_text);
        // Stays GONE until the start callback in startBottomAnimation makes it visible.
        bottomLayout.setVisibility(View.GONE);

        continuePKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playSound(2);
                // The continue button plays the same click sound as the back button and then
                // closes this screen.
                finish();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playSound(2);

                // Each share target sets isRefresh before calling shareBattleTo with battle.id, so
                // the share-bonus state is fetched again when the screen resumes. The -1 and the
                // yellow color are passed on to showPKShareDialog.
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

    /**
     * First load. It shows the loading view, fetches home data, and on success stores the student,
     * remaining battles and share flag, then fills the screen and starts the animation chain.
     */
    private void getTimesAndSharedData() {
        showPKLoading(null);
        networkManager.getPKHomeData(new RequestListener<PKHomeResponse>() {
            @Override
            public void onSuccess(PKHomeResponse response) {
                hidePKLoading();
                // A null response or student hides the loading view but fills nothing and starts
                // no animation, so the hidden panels stay hidden.
                if (response == null || response.student == null) {
                    return;
                }

                student = response.student;

                todayBattleTimesRemaining = response.student.todayBattleTimesRemaining;
                isShared = response.student.todayGotShareBonus;

                // updateView must run first, because it sets resultType, which playResultSound
                // reads at the start of the chain.
                updateView();
                startImgStillAnimation();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hidePKLoading();
                DialogUtils.showPKConfirmCancelDialog(
                        mActivity,
                        "",
                        Utils.getApp().getString(R.string.st_string_id1210),
                        Utils.getApp().getString(R.string.st_string_id1211),
                        Utils.getApp().getString(R.string.st_string_id1212),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retrying calls this method again, so the loading view and the
                                // failure dialog repeat on each failed attempt.
                                getTimesAndSharedData();
                            }
                        }
                );
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }


    /**
     * Copies the battle result into resultType before the update helpers run, because each of them
     * branches on it.
     */
    private void updateView() {
        resultType = battle.battleResult;

        updateImgView();
        updateDetailView();
        updateScoreView();
        updateBottomView();

        startRibbonAnimation();
    }


    /**
     * Any value other than 1, 2 or 3 leaves the image as it was laid out.
     */
    private void updateImgView() {
        switch (resultType) {
            case 1:
                resultImg.setImageResource(R.drawable.img_win);
                break;
            case 2:
                resultImg.setImageResource(R.drawable.img_lose);
                break;
            case 3:
                resultImg.setImageResource(R.drawable.img_draw);
                break;
        }
    }

    private void updateDetailView() {
        // 更新总积分

        switch (resultType) {
            case 1:
                winIcLeft.setVisibility(View.VISIBLE);
                break;
            case 2:
                winIcRight.setVisibility(View.VISIBLE);
                break;
        }

        // Splits the battle's groups by isSelfGroup; the code expects one self group, because
        // leftGroup is dereferenced right below.
        for (int i = 0; i < battle.battleGroupList.size(); i++) {
            if (battle.battleGroupList.get(i).isSelfGroup) {
                leftGroup = battle.battleGroupList.get(i);
            } else {
                rightGroup = battle.battleGroupList.get(i);
            }

        }

        // Competitor i is drawn into child row i of detailLeft, so the layout needs at least as
        // many rows as competitors. Example: points 30, 20 and 10 give a left total of 60.
        for (int i = 0; i < leftGroup.competitorList.size(); i++) {
            updateLeftDetailView(leftGroup.competitorList.get(i), detailLeft.getChildAt(i));
            totalResultLeftNum += leftGroup.competitorList.get(i).resultDetail.point;
        }

        totalResultLeft.setText(String.valueOf(totalResultLeftNum));

        for (int i = 0; i < rightGroup.competitorList.size(); i++) {
            updateRightDetailView(rightGroup.competitorList.get(i), detailRight.getChildAt(i));
            totalResultRightNum += rightGroup.competitorList.get(i).resultDetail.point;

        }

        totalResultRight.setText(String.valueOf(totalResultRightNum));

    }

    /**
     * Fills one left row with portrait, name, point and combo text, and shows its champion badge
     * when the left side won.
     */
    private void updateLeftDetailView(BattleCompetitor data, View view) {
        ImageManager.GetInstance().displayPKPortrait(data.competitor.portraitUrl, ((RopeCircleImageView) view.findViewById(R.id.item_pk_groupwordking_left_img)).getImageView());
        ((TextView) view.findViewById(R.id.item_pk_groupwordking_left_name)).setText(data.competitor.name);
        ((TextView) view.findViewById(R.id.item_pk_groupwordking_left_score)).setText(String.valueOf(data.resultDetail.point));
        // A combo above 1 is formatted into the string resource, so 4 is passed as 4; a combo of 0
        // or 1 shows a single space instead.
        if (data.resultDetail.combo > 1) {
            ((TextView) view.findViewById(R.id.item_pk_groupwordking_left_combo)).setText(String.format(Utils.getApp().getString(R.string.st_string_id1252), data.resultDetail.combo));
        } else {
            ((TextView) view.findViewById(R.id.item_pk_groupwordking_left_combo)).setText(" ");
        }
        if (resultType == 1) {
            view.findViewById(R.id.item_pk_groupwordking_left_champion).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as updateLeftDetailView with the right-side ids; the badge shows when resultType is 2,
     * the case in which the right win icon is also shown.
     */
    private void updateRightDetailView(BattleCompetitor data, View view) {
        ImageManager.GetInstance().displayPKPortrait(data.competitor.portraitUrl, ((RopeCircleImageView) view.findViewById(R.id.item_pk_groupwordking_right_img)).getImageView());
        ((TextView) view.findViewById(R.id.item_pk_groupwordking_right_name)).setText(data.competitor.name);
        ((TextView) view.findViewById(R.id.item_pk_groupwordking_right_score)).setText(String.valueOf(data.resultDetail.point));
        if (data.resultDetail.combo > 1) {
            ((TextView) view.findViewById(R.id.item_pk_groupwordking_right_combo)).setText(String.format(Utils.getApp().getString(R.string.st_string_id1252), data.resultDetail.combo));
        } else {
            ((TextView) view.findViewById(R.id.item_pk_groupwordking_right_combo)).setText(" ");
        }
        if (resultType == 2) {
            view.findViewById(R.id.item_pk_groupwordking_right_champion).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the point breakdown of the player's own competitor, found in leftGroup at
     * getSelfIndex. Each entry adds a 12sp white TextView with reason, four spaces and '+point'
     * (point 5 ends in '    +5') and 3.5dp margins above and below; a null list adds no rows. The
     * credit line shows battle.credit with a leading '+'.
     */
    private void updateScoreView() {

        if (leftGroup.competitorList.get(leftGroup.getSelfIndex()).resultDetail.pointDetails != null) {
            for (int i = 0; i < leftGroup.competitorList.get(leftGroup.getSelfIndex()).resultDetail.pointDetails.size(); i++) {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView textView = new TextView(this);
                textView.setText(leftGroup.competitorList.get(leftGroup.getSelfIndex()).resultDetail.pointDetails.get(i).reason + "    +" + leftGroup.competitorList.get(leftGroup.getSelfIndex()).resultDetail.pointDetails.get(i).point);
                lp.setMargins(0, ConvertUtils.dp2px(3.5f), 0, ConvertUtils.dp2px(3.5f));
                textView.setLayoutParams(lp);
                textView.setTextSize(12);
                textView.setTextColor(getResources().getColor(R.color.white));
                scoreInfoText.addView(textView);
            }
        }

        ((TextView) findViewById(R.id.pk_groupwordking_integral_score)).setText("+" + battle.credit);
    }

    /**
     * Picks button and hint texts from three inputs: win or draw versus loss, whether battles
     * remain today, and whether the share bonus was taken. The share layout is then hidden in
     * every case.
     */
    private void updateBottomView() {

        // When battles remain, the hint is first hidden and shown again only if the bonus is
        // unclaimed. When none remain, isShared picks the share text, and the unclaimed case
        // always shows the hint.
        if (resultType == 1 || resultType == 3) {
            if (todayBattleTimesRemaining > 0) {
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1258));
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1259));
                hintText.setVisibility(View.GONE);
                if (!isShared) {
                    // The hint string is formatted with the credit name from CreditConfigManager.
                    hintText.setText(String.format(Utils.getApp().getString(R.string.st_string_id1260), CreditConfigManager.getTTLXCreditName()));
                    hintText.setVisibility(View.VISIBLE);
                }
            } else {
                if (isShared) {
                    shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1259));
                    continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1262));
                    hintText.setVisibility(View.GONE);
                } else {
                    shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1263));
                    continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1262));
                    hintText.setText(Utils.getApp().getString(R.string.st_string_id1265));
                    hintText.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // The loss branch follows the win/draw branch, but with its own share text and, when
            // battles remain, a hint that does not use the credit name.
            if (todayBattleTimesRemaining > 0) {
                continuePKBtn.setText(Utils.getApp().getString(R.string.st_string_id1258));
                shareBtn.setText(Utils.getApp().getString(R.string.st_string_id1267));
                hintText.setVisibility(View.GONE);
                if (!isShared) {
                    hintText.setText(Utils.getApp().getString(R.string.st_string_id1265));
                    hintText.setVisibility(View.VISIBLE);
                }
            } else {
                if (isShared) {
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

        //分享隐藏
        findViewById(R.id.pk_groupwordking_result_share_layout).setVisibility(View.GONE);
    }

    /**
     * First step of the reveal. distance is half the screen height minus the image's current y
     * minus 120dp, cut to an int. Example: a 1920px screen, y of 300 and 120dp at 3x density
     * (360px) give 960 - 300 - 360 = 300.
     */
    private void startImgStillAnimation() {
        distance = (int) (ScreenUtils.getScreenHeight() / 2 - resultImg.getY() - ViewUtils.dp2px(mActivity, 120));

        px_20dp = ViewUtils.dp2px(this, 20);
        px_200dp = ViewUtils.dp2px(this, 200);

        // Animating from distance to distance holds the image still at that offset for one second;
        // the start callback plays the result sound and the end callback starts the slide back.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(resultImg, "translationY", distance, distance);
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                playResultSound();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startImgAlphaAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator1.setDuration(1000);
        animator1.start();
    }

    /**
     * Only translationY is animated here: the image slides from distance back to its laid-out
     * place over 1000ms after a 100ms delay, and the user-info step starts when it ends.
     */
    private void startImgAlphaAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(resultImg, "translationY", distance, 0);
        animatorSet.playTogether(animatorY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startUserInfoAlphaAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(1000).setStartDelay(100);
        animatorSet.start();
    }

    /**
     * Fades in both user-info views and slides them up from 200dp below. Visibility is turned on
     * in the start callback, which runs after the set's 100ms delay, so the views appear just as
     * the fade starts from 0.
     */
    private void startUserInfoAlphaAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(userInfoLayout, "alpha", 0.0f, 1.0f);
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                userInfoLayout.setVisibility(View.VISIBLE);
                userInfoBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startScoreAndCreditAlphaAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(userInfoLayout, "translationY", px_200dp, 0);
        ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(userInfoBack, "translationY", px_200dp, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(userInfoBack, "alpha", 0.0f, 1.0f);
        animatorSet.playTogether(animator1, animatorY1, animatorY2, animator2);
        animatorSet.setDuration(1000).setStartDelay(100);
        animatorSet.start();
    }

    /**
     * Same pattern as the user-info step, applied to the score and credit panel; when it ends, the
     * bottom-bar step starts.
     */
    private void startScoreAndCreditAlphaAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(scoreAndCreditInfoLayout, "alpha", 0.0f, 1.0f);
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scoreAndCreditInfoLayout.setVisibility(View.VISIBLE);
                scoreAndCreditInfoBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startBottomAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(scoreAndCreditInfoLayout, "translationY", px_200dp, 0);
        ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(scoreAndCreditInfoBack, "translationY", px_200dp, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(scoreAndCreditInfoBack, "alpha", 0.0f, 1.0f);
        animatorSet.playTogether(animator1, animatorY1, animatorY2, animator2);
        animatorSet.setDuration(1000).setStartDelay(100);
        animatorSet.start();
    }

    /**
     * Brings the bottom bar out of GONE with a fade and a 20dp slide. When a level-up happened,
     * the lights start only after the dialog's dismiss callback runs; otherwise they start as soon
     * as this step ends.
     */
    private void startBottomAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0.0f, 1.0f);
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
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
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(bottomLayout, "translationY", px_20dp, 0);
        animatorSet.playTogether(animator1, animatorY1);
        animatorSet.setDuration(1000).setStartDelay(100);
        animatorSet.start();
    }

    /**
     * Spins both light views one full turn every 10 seconds at constant speed, repeating until
     * onDestroy cancels them.
     */
    private void startRotateLight() {

        creditAnim = ObjectAnimator.ofFloat(creditLightView, "rotation", 0.0f, 360.0f);

        creditAnim.setRepeatCount(ValueAnimator.INFINITE);

        creditAnim.setDuration(10 * 1000);

        creditAnim.setInterpolator(new LinearInterpolator());

        creditAnim.start();

        socreAnime = ObjectAnimator.ofFloat(scoreLightView, "rotation", 0.0f, 360.0f);

        socreAnime.setRepeatCount(ValueAnimator.INFINITE);

        socreAnime.setDuration(10 * 1000);

        socreAnime.setInterpolator(new LinearInterpolator());

        socreAnime.start();

    }

    /**
     * The Lottie ribbon is shown and looped only for a win or a draw; for a loss it keeps its
     * layout visibility.
     */
    private void startRibbonAnimation() {
        if (resultType == 1 || resultType == 3) {
            ribbonAnimation.setVisibility(View.VISIBLE);
            ribbonAnimation.setRepeatCount(ValueAnimator.INFINITE);
            ribbonAnimation.playAnimation();
        }
    }

    /**
     * A loss plays sound id 8 and any other result plays 14; this runs in the start callback of
     * the still animation.
     */
    private void playResultSound() {
        if (resultType == 2) {
            soundManager.playSound(8);
        } else {
            soundManager.playSound(14);
        }
    }
}
