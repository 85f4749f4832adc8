/*
 * Drives the PK home screen: on each resume with no overlay open it fetches home data, keeps the
 * loading view up for at least one second, then fills the player, rank and season views and, on
 * the first load, plays entrance animations. The fetched response is kept in pkHomeResponse, which
 * click handlers, the score dialog, the guide and the repeating shine loop read later. Overlays
 * (rule detail, score, welcome guide, season-end bonus) are plain views shown and hidden by
 * visibility; onResume and the back key check them first, so an open overlay blocks a refresh and
 * takes back presses. Game entry clicks are debounced and gated on remaining battles and season
 * status, falling back to prompt or share dialogs. A back press that reaches the default handling
 * first stops the shine loop and releases the sound, word-king and prompt-dialog managers.
 */
package com.zalbevia.student.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.PkWebViewActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.pk.ranklist.PKRankListActivity;
import com.zalbevia.student.pk.speedclear.PKSpeedClearActivity;
import com.zalbevia.student.pk.treasurebag.TreasureBoxActivity;
import com.zalbevia.student.pk.wordking.GroupWordKingActivity;
import com.zalbevia.student.pk.wordking.PKWordKingActivity;
import com.zalbevia.student.pk.wordking.WordKingManager;
import com.zalbevia.student.response.PKHomeResponse;
import com.zalbevia.student.response.vo.RankLevel;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.response.vo.SeasonEndBonus;
import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.RedDotHelper;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.view.OverlayImageView;
import com.zalbevia.student.view.PkHomeDialogProgressBar;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PKHomeActivity extends BaseActivity {
    private OverlayImageView current_lv_head_iv, next_lv_head_iv, head_iv;
    private RelativeLayout player_info_rl;
    private TextView reward_regular_tv;
    private ImageView reward_regular_iv;
    private RelativeLayout reward_regular_rl;
    private RelativeLayout player_score_rl;
    private RelativeLayout my_record_rl;
    private ImageView group_word_king_iv, word_king_iv, speed_clear_iv, reward_cup_iv;
    private ImageView group_word_king_new_iv;
    private LottieAnimationView group_word_king_shine_lav, word_king_shine_lav, speed_clear_shine_lav;
    private ImageView arena_iv;
    private ImageView back_iv;
    private LinearLayout back_ll;
    private RelativeLayout title_rl, ruledetail_dialog_rl, ruledetail_dialog_inner_rl, player_score_dialog_inner_rl, player_score_dialog_rl, alertarrow_container_rl;
    private RelativeLayout season_bound_dialog_rl, season_bound_dialog_inner_rl;
    private RelativeLayout guider_welcome_inner_rl;
    private RelativeLayout guide_welcome_rl;
    private ImageView ruledetail_iv, my_record_iv;
    private ImageView current_lv_iv, next_lv_iv, trangle_iv;
    private ImageView palyer_score_iv;
    private TextView player_name_tv;
    private TextView player_city_tv;
    private TextView player_age_tv;
    private TextView current_score_tv;
    private TextView current_lv_score_tv;
    private TextView current_lv_tv;
    private TextView next_lv_score_tv;
    private TextView next_lv_tv;
    private TextView my_record_tv;
    private TextView player_chance_tv;
    private TextView season_info_tv;
    private TextView player_score_tv, palyer_score_dialog_title_tv;
    private TextView season_armory_tv;
    private TextView another_score_tv;
    private TextView treasure_box_tv;
    private TextView confirm_tv;

    private TextView regular_instruction_tv;
    private TextView new_guide_tv;
    private GifImageView guideGif1, guideGif2, guideGif3;
    private ImageView guideStaticImage;
    private View guideText;
    private View guideHintText;
    private LinearLayout current_score_ll;
    private LinearLayout player_chance_ll;
    private LinearLayout season_info_ll;
    private LinearLayout ruledetail_ll;
    private RelativeLayout no_net_rl, content_rl;
    private RelativeLayout next_lv_rl;
    private TextView season_end_tip_tv;

    private RelativeLayout treasure_box_rl;
    private GifImageView treasure_box_giv;
    private ImageView treasure_red_dot_iv;

    private View season_armory_ll;

    // 本赛季获得的积分结算
    private TextView settlement_point_tv;
    // 本赛季获得的奖品积分
    private TextView reward_point_tv;

    /**
     * Dialog progress bar whose percent is recomputed from the current and next rank thresholds
     * every time the score dialog opens.
     */
    private PkHomeDialogProgressBar score_progressbar;
    // 用于标记是否进行了初始化
    private boolean hasInit;

    /**
     * Latest successful home-data response; null until the first onSuccess, replaced on every
     * later success. clickJump checks it for null, but the dialogs, the treasure box click and
     * setPageStyle read it directly, so they rely on a load having finished.
     */
    private PKHomeResponse pkHomeResponse;

    /**
     * Self-reposting shine loop; being non-null also marks the loop as started, so setPageStyle
     * posts it at most once however many times data reloads.
     */
    private Runnable rotationScaleRunnable;

    /**
     * Time of the last accepted game-entry click, used by clickJump to drop taps that arrive
     * within 500 ms of it.
     */
    private long laseClicktime = 0L;

    private SoundManager soundManager;

    /**
     * Starts the screen as a new activity from any context; no extras are passed, since all data
     * comes from the network in refreshData.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PKHomeActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_home);
        // Sound manager is fetched before initView because the click listeners installed there
        // call it.
        soundManager = SoundManager.getInstance(this);
        initView();
        // Announces entry to this page on the shared event bus.
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("PKHomeActivity"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Background music is first started in setPageStyle, so resuming it is only attempted once
        // a load has completed.
        if (hasInit) {
            soundManager.resumeBackground();
        }

        // The shared loading view is found by id inside the window content frame; a non-null
        // result means a loading overlay is still attached.
        FrameLayout frameContent = findViewById(android.R.id.content);
        View loading = frameContent.findViewById(R.id.pk_commen_dialog);
        // A reload is skipped while any overlay or the loading view is showing, so coming back to
        // the screen does not cover an open dialog with a new loading view or rebuild the page
        // behind it.
        if (ruledetail_dialog_rl.getVisibility() == View.VISIBLE || player_score_dialog_rl.getVisibility() == View.VISIBLE || guide_welcome_rl.getVisibility() == View.VISIBLE || season_bound_dialog_rl.getVisibility() == View.VISIBLE || loading != null) {
            return;
        }
        // Passes true only before the first successful load (hasInit still false); later resumes
        // pass false.
        showPKLoading(!hasInit);
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing always stops the background track, paired with resumeBackground in onResume.
        soundManager.pauseBackground();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in layers: each visible overlay is closed first and the press is
        // consumed, and only with nothing open does the activity tear down its helpers and fall
        // through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ruledetail_dialog_rl.getVisibility() == View.VISIBLE) {
                closeRuleDetailDialog();
                return true;
            }
            if (player_score_dialog_rl.getVisibility() == View.VISIBLE) {
                closePlayScoreDialog();
                return true;
            }

            if (guide_welcome_rl.getVisibility() == View.VISIBLE) {
                guide_welcome_rl.setVisibility(View.GONE);
                return true;
            }

            // The season-end bonus overlay cannot be dismissed with back; the user has to tap its
            // confirm button, which then opens the prompt dialogs.
            if (season_bound_dialog_rl.getVisibility() == View.VISIBLE) {
                return true;
            }

            FrameLayout frameContent = findViewById(android.R.id.content);
            View loading = frameContent.findViewById(R.id.pk_commen_dialog);
            // While the loading view is attached, back is swallowed so the screen is not left
            // mid-request.
            if (loading != null) {
                return true;
            }

            // Cancels pending posts of the shine loop before leaving, so the six-second repost
            // does not keep running.
            word_king_shine_lav.removeCallbacks(rotationScaleRunnable);
            if (soundManager != null) {
                soundManager.release();
            }
            WordKingManager.getInstance().release();
            PKPromptDialogManager.getInstance().free();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds every view from the layout and installs all click listeners; it runs once from
     * onCreate, before any data exists, so listeners that use pkHomeResponse only act correctly
     * after refreshData has succeeded.
     */
    private void initView() {
        back_iv = findViewById(R.id.back_iv);
        back_ll = findViewById(R.id.back_ll);
        ruledetail_iv = findViewById(R.id.ruledetail_iv);
        ruledetail_ll = findViewById(R.id.ruledetail_ll);
        title_rl = findViewById(R.id.title_rl);
        player_name_tv = findViewById(R.id.player_name_tv);
        player_age_tv = findViewById(R.id.player_age_tv);
        player_city_tv = findViewById(R.id.player_city_tv);
        head_iv = findViewById(R.id.head_iv);
        player_info_rl = findViewById(R.id.player_info_rl);
        reward_regular_tv = findViewById(R.id.reward_regular_tv);
        reward_regular_iv = findViewById(R.id.reward_regular_iv);
        reward_regular_rl = findViewById(R.id.reward_regular_rl);
        player_score_tv = findViewById(R.id.player_score_tv);
        palyer_score_iv = findViewById(R.id.palyer_score_iv);
        player_score_rl = findViewById(R.id.player_score_rl);
        my_record_tv = findViewById(R.id.my_record_tv);
        my_record_iv = findViewById(R.id.my_record_iv);
        my_record_rl = findViewById(R.id.my_record_rl);
        group_word_king_iv = findViewById(R.id.group_word_king_iv);
        word_king_iv = findViewById(R.id.word_king_iv);
        group_word_king_new_iv = findViewById(R.id.group_word_king_new_iv);
        speed_clear_iv = findViewById(R.id.speed_clear_iv);
        reward_cup_iv = findViewById(R.id.reward_cup_iv);
        season_armory_tv = findViewById(R.id.season_armory_tv);
        arena_iv = findViewById(R.id.arena_iv);
        player_chance_tv = findViewById(R.id.player_chance_tv);
        player_chance_ll = findViewById(R.id.player_chance_ll);
        season_info_tv = findViewById(R.id.season_info_tv);
        season_info_ll = findViewById(R.id.season_info_ll);
        trangle_iv = findViewById(R.id.trangle_iv);
        regular_instruction_tv = findViewById(R.id.regular_instruction_tv);
        new_guide_tv = findViewById(R.id.new_guide_tv);
        ruledetail_dialog_inner_rl = findViewById(R.id.ruledetail_dialog_inner_rl);
        ruledetail_dialog_rl = findViewById(R.id.ruledetail_dialog_rl);
        palyer_score_dialog_title_tv = findViewById(R.id.palyer_score_dialog_title_tv);
        current_lv_iv = findViewById(R.id.current_lv_iv);
        current_lv_score_tv = findViewById(R.id.current_lv_score_tv);
        next_lv_iv = findViewById(R.id.next_lv_iv);
        next_lv_score_tv = findViewById(R.id.next_lv_score_tv);
        current_score_tv = findViewById(R.id.current_score_tv);
        current_score_ll = findViewById(R.id.current_score_ll);
        another_score_tv = findViewById(R.id.another_score_tv);
        current_lv_head_iv = findViewById(R.id.current_lv_head_iv);
        next_lv_head_iv = findViewById(R.id.next_lv_head_iv);
        player_score_dialog_inner_rl = findViewById(R.id.player_score_dialog_inner_rl);
        player_score_dialog_rl = findViewById(R.id.player_score_dialog_rl);
        guider_welcome_inner_rl = findViewById(R.id.guider_welcome_inner_rl);
        guide_welcome_rl = findViewById(R.id.guide_welcome_rl);
        guideGif1 = findViewById(R.id.guider_gif_image1);
        guideGif2 = findViewById(R.id.guider_gif_image2);
        guideGif3 = findViewById(R.id.guider_gif_image3);
        guideStaticImage = findViewById(R.id.guider_static_image);
        guideText = findViewById(R.id.guider_text);
        guideHintText = findViewById(R.id.guider_hint_text);
        current_lv_tv = findViewById(R.id.current_lv_tv);
        next_lv_tv = findViewById(R.id.next_lv_tv);
        score_progressbar = findViewById(R.id.score_progressbar);
        season_armory_ll = findViewById(R.id.season_armory_ll);
        no_net_rl = findViewById(R.id.no_net_rl);
        content_rl = findViewById(R.id.content_rl);
        group_word_king_shine_lav = findViewById(R.id.group_word_king_shine_lav);
        word_king_shine_lav = findViewById(R.id.word_king_shine_lav);
        speed_clear_shine_lav = findViewById(R.id.speed_clear_shine_lav);
        season_bound_dialog_rl = findViewById(R.id.season_bound_dialog_rl);
        season_bound_dialog_inner_rl = findViewById(R.id.season_bound_dialog_inner_rl);
        settlement_point_tv = findViewById(R.id.settlement_point_tv);
        reward_point_tv = findViewById(R.id.reward_point_tv);
        confirm_tv = findViewById(R.id.confirm_tv);
        alertarrow_container_rl = findViewById(R.id.alertarrow_container_rl);
        next_lv_rl = findViewById(R.id.next_lv_rl);

        treasure_box_rl = findViewById(R.id.treasure_box_rl);
        treasure_box_giv = findViewById(R.id.treasure_box_giv);
        season_end_tip_tv = findViewById(R.id.season_end_tip_tv);
        treasure_red_dot_iv = findViewById(R.id.treasure_red_dot_iv);
        treasure_box_tv = findViewById(R.id.treasure_box_tv);

        // All three game entrances share clickJump, which tells them apart by the clicked view's
        // id.
        group_word_king_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickJump(v.getId());
            }
        });
        word_king_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickJump(v.getId());
            }
        });
        speed_clear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickJump(v.getId());
            }
        });
        ruledetail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                // The rule button toggles: a GONE dialog is opened with its scale animation, any
                // other state closes it.
                if (ruledetail_dialog_rl.getVisibility() == View.GONE) {
                    showRuleDetailDialog();
                } else {
                    closeRuleDetailDialog();
                }
            }
        });

        // Closes the rule dialog before opening the rules web page so it is not still showing when
        // the user returns, which would also block the refresh in onResume.
        regular_instruction_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                closeRuleDetailDialog();
                PkWebViewActivity.Start(mActivity, "https://www.pkgame.example/web/student/pkrule.html",
                        Utils.getApp().getString(R.string.st_string_id1223));
            }
        });
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                onBackPressed();
            }
        });
        // Tapping the dimmed backdrop of the rule overlay closes it, like the back key does.
        ruledetail_dialog_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                closeRuleDetailDialog();
            }
        });
        player_score_dialog_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                closePlayScoreDialog();
            }
        });
        player_score_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                showPlayScoreDialog();
            }
        });
        reward_regular_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                PkWebViewActivity.Start(mActivity, "http://www.pkgame.example/web/student/rewardrule.html",
                        Utils.getApp().getString(R.string.st_string_id1224));
            }
        });

        // Opens the word-king game with argument 1, the same call the welcome guide makes when its
        // last animation has finished.
        new_guide_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                closeRuleDetailDialog();
                PKWordKingActivity.Start(mActivity, 1);
            }
        });

        my_record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                MyBattlesActivity.Start(mActivity);
            }
        });
        season_armory_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                PKRankListActivity.Start(PKHomeActivity.this);
            }
        });

        // Retry from the no-network view; it passes false so the loading view shown here differs
        // from the first-entry one, then fetches again.
        no_net_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                showPKLoading(false);
                refreshData();
            }
        });

        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                closeSeasonEndBoundDialog();
            }
        });

        // Opening the treasure box clears red dot 1 on screen and in RedDotHelper, so initView
        // hides the dot on later visits.
        treasure_box_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                treasure_red_dot_iv.setVisibility(View.GONE);
                RedDotHelper.consumeRedDot(1);
                TreasureBoxActivity.Start(mActivity, pkHomeResponse.currentSeason, pkHomeResponse.creditmallMerchantId);
            }
        });


        //GifImageView加载GifDrawable
        try {
            // Animated treasure icon; if the GIF resource cannot be decoded the static entrance
            // image is shown instead.
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.gif_treasure);
            treasure_box_giv.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            treasure_box_giv.setImageResource(R.drawable.img_treasureinlet);
        }

        // Red dot visibility is restored from the stored consumed flag, since the layout state is
        // lost each time the activity is created.
        if (RedDotHelper.isRedDotConsumed(1)) {
            treasure_red_dot_iv.setVisibility(View.GONE);
        } else {
            treasure_red_dot_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes a game-entry tap. Example: taps at 1000 ms and 1300 ms; the second is within 500 ms
     * and is ignored before any sound plays. Accepted taps play the click sound, then need a
     * loaded response with both student and season.
     */
    private void clickJump(int resId) {

        if (System.currentTimeMillis() - laseClicktime < 500) {
            return;
        }

        // The timestamp updates before the data checks, so a tap that is rejected for missing data
        // still starts a new 500 ms window.
        laseClicktime = System.currentTimeMillis();
        soundManager.playSound(2);
        if (pkHomeResponse == null) {
            return;
        }
        ArenaStudent student = pkHomeResponse.student;
        Season currentSeason = pkHomeResponse.currentSeason;
        if (currentSeason == null || student == null) {
            return;
        }
        // A game opens only when battles remain today and the season status is 2, the status
        // setPageStyle treats as running by showing chances and the end time.
        if (student.todayBattleTimesRemaining > 0 && currentSeason.status == 2) {
            if (resId == R.id.group_word_king_iv) {
                GroupWordKingActivity.Start(mActivity);
            } else if (resId == R.id.word_king_iv) {
                PKWordKingActivity.Start(mActivity);
            } else if (resId == R.id.speed_clear_iv) {
                PKSpeedClearActivity.start(mActivity);
            }
        } else {
            // Status 1 gets a plain prompt. Any other case (no battles left, or a status other
            // than 1 and 2) goes on to the share checks: a prompt if today's share bonus was
            // already taken, else an offer to share.
            if (currentSeason.status == 1) {
                DialogUtils.showPKPromptDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1225),
                        Utils.getApp().getString(R.string.st_string_id1226), null);
            } else if (student.todayGotShareBonus) {
                DialogUtils.showPKPromptDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1227),
                        Utils.getApp().getString(R.string.st_string_id147), null);
            } else {
                // Confirming opens the share dialog with two targets; each shares the current
                // season by id, read again from pkHomeResponse when tapped. The cancel listener
                // does nothing.
                DialogUtils.showPKConfirmCancelDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1229),
                        Utils.getApp().getString(R.string.st_string_id1230), Utils.getApp().getString(R.string.st_string_id64), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showPKShareDialog(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareSeasonTo(pkHomeResponse.currentSeason.id, ShareUtils.ShareType.WxFriends);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareSeasonTo(pkHomeResponse.currentSeason.id, ShareUtils.ShareType.WxTimeline);
                                    }
                                }, -1, ContextCompat.getColor(mActivity, R.color.yellow_b));
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
            }
        }

    }

    /**
     * 上赛季荣耀结算动画
     */
    private void showSeasonEndBoundDialog() {

        // The backdrop appears at once while only the inner panel grows from zero to full size
        // around its centre, overshooting a little, in 300 ms.
        season_bound_dialog_rl.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setDuration(300);
        season_bound_dialog_inner_rl.startAnimation(scaleAnimation);

    }

    private void closeSeasonEndBoundDialog() {
        // Prompt dialogs are held back while the bonus overlay is up and shown only once it is
        // confirmed, so the two never stack.
        season_bound_dialog_rl.setVisibility(View.GONE);
        PKPromptDialogManager.getInstance().showPromptDialog(mActivity, pkHomeResponse.currentSeason, pkHomeResponse.creditmallMerchantId);
    }

    /**
     * 获取旋转缩放动画
     * @param operate 进行动画的图标
     */

    private AnimatorSet getRotationScaleAnimation(ImageView operate) {
        // Builds a 1200 ms wiggle-and-pulse for an icon, returned unstarted so the caller can
        // chain on its end.
        AnimatorSet animatorSet = new AnimatorSet();
        // Pivot is set from the current size, so the view must already be laid out; rotation and
        // scaling then happen around its centre.
        operate.setPivotX((operate.getWidth()) / 2);
        operate.setPivotY((operate.getHeight()) / 2);

        // With CycleInterpolator(2) the 0 to -30 range acts as an amplitude: the angle swings
        // between -30 and 30 degrees twice over 1200 ms and comes back to 0.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(operate, "rotation", 0, -30);
        // The record icon gets a longer, uneven sequence of angles instead of the plain two-value
        // swing.
        if (operate == my_record_iv) {
            rotationAnimator.setIntValues(0, -30, 60, -40, 10, 0);
        }

        rotationAnimator.setDuration(1200);
        rotationAnimator.setInterpolator(new CycleInterpolator(2f));

        // Scale runs in two halves inside the same 1200 ms: up to 1.2 over 0 to 300 ms, then back
        // to 1 from 900 to 1200 ms, holding enlarged in between.
        ObjectAnimator scaleXUpAnimator = ObjectAnimator.ofFloat(operate, "scaleX", 1, 1.2f);
        scaleXUpAnimator.setDuration(300);

        ObjectAnimator scaleYUpAnimator = ObjectAnimator.ofFloat(operate, "scaleY", 1, 1.2f);
        scaleYUpAnimator.setDuration(300);

        ObjectAnimator scaleXDownAnimator = ObjectAnimator.ofFloat(operate, "scaleX", 1.2f, 1);
        scaleXDownAnimator.setDuration(300);
        scaleXDownAnimator.setStartDelay(900);

        ObjectAnimator scaleYDownAnimator = ObjectAnimator.ofFloat(operate, "scaleY", 1.2f, 1);
        scaleYDownAnimator.setDuration(300);
        scaleYDownAnimator.setStartDelay(900);

        animatorSet.playTogether(rotationAnimator, scaleXUpAnimator, scaleYUpAnimator, scaleXDownAnimator,
                scaleYDownAnimator);

        return animatorSet;

    }


    /**
     * Fetches home data and keeps the loading view visible for at least one second. Example: a
     * reply after 300 ms waits 1000 - 300 = 700 ms; a reply after 1500 ms is handled at once
     * (delay 0).
     */
    private void refreshData() {
        final long start_time = System.currentTimeMillis();
        networkManager.getPKHomeData(new RequestListener<PKHomeResponse>() {
            @Override
            public void onSuccess(final PKHomeResponse response) {
                no_net_rl.setVisibility(View.GONE);
                content_rl.setVisibility(View.VISIBLE);
                final long end_time = System.currentTimeMillis();
                // The response is stored at once, before the delay, so clickJump can use it while
                // the loading view is still up.
                pkHomeResponse = response;
                player_info_rl.postDelayed(new Runnable() {
                    public void run() {
                        // The delayed work is skipped if the activity is no longer running by
                        // then, so views are not filled and dialogs are not opened after leaving
                        // the screen.
                        if (activityState == ActivityState.RUN) {
                            hidePKLoading();
                            // The student record is saved to preferences on each successful load.
                            DataUtils.SetPreferenceObject(mActivity, "com_tiantian_student",
                                    "PK_STUDENT_INFO", response.student);
                            // Entrance animations run only on the first load, and not when the
                            // tutorial will be shown.
                            setPageStyle(!hasInit && !response.enterTutorial);
                        }
                    }
                }, end_time - start_time < 1000 ? 1000 - (end_time - start_time) : 0);
            }

            @Override
            public void onFailure(final BaseException exception, final Throwable throwable) {
                final long end_time = System.currentTimeMillis();
                player_info_rl.postDelayed(new Runnable() {
                    public void run() {
                        if (activityState == ActivityState.RUN) {
                            hidePKLoading();
                            // On failure the content and season info are hidden and the retry view
                            // is shown; the failure is then passed to the network manager's common
                            // handling.
                            content_rl.setVisibility(View.GONE);
                            no_net_rl.setVisibility(View.VISIBLE);
                            season_info_ll.setVisibility(View.GONE);
                            networkManager.handleNetworkFailure(exception, throwable);
                        }
                    }
                }, end_time - start_time < 1000 ? 1000 - (end_time - start_time) : 0);
            }
        });
    }

    /**
     * Fills the score dialog's progress bar before showing it. Example: rank point 150, current
     * level minimum 100, next level minimum 300 gives (150 - 100) / (300 - 100) = 0.25. At the top
     * level (no next level) the bar keeps its earlier percent.
     */
    private void showPlayScoreDialog() {
        RankLevel current = pkHomeResponse.student.rankLevel;
        RankLevel next = pkHomeResponse.nextRankLevel;
        if (pkHomeResponse.nextRankLevel != null) {
            score_progressbar.setPercent((pkHomeResponse.student.rankPoint - current.minRankPoint) * 1.0f / (next.minRankPoint - current.minRankPoint));
        }
        player_score_dialog_rl.setVisibility(View.VISIBLE);
        // Same centred overshoot growth as the bonus overlay; the attached listener leaves every
        // callback empty.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
        player_score_dialog_inner_rl.startAnimation(scaleAnimation);
    }

    private void closePlayScoreDialog() {
        // Closing only hides the overlay, with no exit animation, so a later open starts fresh
        // from scale zero.
        player_score_dialog_rl.setVisibility(View.GONE);
    }

    private void showRuleDetailDialog() {
        ruledetail_dialog_rl.setVisibility(View.VISIBLE);
        // The rule panel grows from its top-right corner (pivot x 1, y 0) rather than from its
        // centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setDuration(300);
        ruledetail_dialog_inner_rl.startAnimation(scaleAnimation);
    }

    private void closeRuleDetailDialog() {
        ruledetail_dialog_rl.setVisibility(View.GONE);
    }

    /**
     * Fills all player, season and rank views from pkHomeResponse and, when shouldAnim is true,
     * slides the sections in. It runs after every successful load; hasInit makes the background
     * music start only the first time and lets onResume resume it later.
     */
    private void setPageStyle(boolean shouldAnim) {
        if (!hasInit) {
            soundManager.playBackground();
        }

        hasInit = true;
        ArenaStudent student = pkHomeResponse.student;
        // The current rank level is read without a null check, so the response must carry it; the
        // next level may be null at the top rank.
        RankLevel current = pkHomeResponse.student.rankLevel;
        RankLevel next = pkHomeResponse.nextRankLevel;

        player_name_tv.setText(student.name);
        player_city_tv.setText(student.resolveCity());
        player_age_tv.setText(student.resolveAgeStr());
        player_score_tv.setText(Utils.getApp().getString(R.string.st_string_id1232) + student.rankPoint);

        // The head view is layered: the portrait goes in the inner view, and the frame, level
        // plate and equipment frame images come from the student's resolved portrait frame.
        ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, head_iv.getInnerView());
        ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelFrameImageUrl, head_iv.getOuterView());
        ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelPlateImageUrl, head_iv.getLevelView());
        ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().equipFrameImageUrl, head_iv.getEquipView());
        current_score_tv.setText("" + student.rankPoint);
        final Season currentSeason = pkHomeResponse.currentSeason;
        // Season info is shown first and then hidden again for a season that is not running; when
        // currentSeason is null it stays visible.
        season_info_ll.setVisibility(View.VISIBLE);
        if (currentSeason != null) {
            // Status 2 shows today's remaining battles and the season end time; any other status
            // hides both and, if an upcoming season exists, shows a tip naming the current and
            // next season, otherwise the tip keeps its earlier state.
            if (currentSeason.status == 2) {
                player_chance_ll.setVisibility(View.VISIBLE);
                season_info_ll.setVisibility(View.VISIBLE);
                season_end_tip_tv.setVisibility(View.GONE);

                player_chance_tv.setText("" + student.todayBattleTimesRemaining);
                season_info_tv.setText(String.format(Utils.getApp().getString(R.string.st_string_id1233),
                        CommonUtils.GetCommonDateAndTimeString(currentSeason.endTime, Utils.getApp().getString(R.string.st_string_id2389))));
                if (shouldAnim) {
                    AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                    animation.setDuration(300);
                    player_chance_ll.startAnimation(animation);
                }
            } else {
                player_chance_ll.setVisibility(View.GONE);
                season_info_ll.setVisibility(View.GONE);
                if (pkHomeResponse.upcomingSeason != null) {
                    season_end_tip_tv.setText(String.format(Utils.getApp().getString(R.string.st_string_id1217), currentSeason.name, pkHomeResponse.upcomingSeason.name));
                    season_end_tip_tv.setVisibility(View.VISIBLE);
                    if (shouldAnim) {
                        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                        animation.setDuration(300);
                        season_end_tip_tv.startAnimation(animation);
                    }
                }
            }
            // The main sections are made visible for any season status, as long as a current
            // season exists.
            player_info_rl.setVisibility(View.VISIBLE);
            reward_regular_rl.setVisibility(View.VISIBLE);
            player_score_rl.setVisibility(View.VISIBLE);
            my_record_rl.setVisibility(View.VISIBLE);
            group_word_king_iv.setVisibility(View.VISIBLE);
            season_armory_ll.setVisibility(View.VISIBLE);
            treasure_box_rl.setVisibility(View.VISIBLE);
            // The tutorial check runs 700 ms later, after the entrance animations have begun.
            guide_welcome_rl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateGuideAnimation();
                }
            }, 700);
            if (shouldAnim) {
                // Springs the group word-king entrance from one screen width right back to its
                // laid-out place, with low stiffness and medium bounce; once it settles the NEW
                // badge fades in and the listener removes itself.
                final SpringAnimation springAnimation = new SpringAnimation(group_word_king_iv, DynamicAnimation.TRANSLATION_X, 0f);
                springAnimation.setStartValue(ScreenUtils.getScreenWidth());
                springAnimation.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
                springAnimation.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
                springAnimation.start();
                springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        springAnimation.removeEndListener(this);
                        group_word_king_new_iv.setVisibility(View.VISIBLE);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(300);
                        group_word_king_new_iv.startAnimation(alphaAnimation);
                    }
                });


                // The other two entrances follow 50 ms and 200 ms later, staggering the arrival;
                // each is made visible just before its spring starts from off-screen.
                word_king_iv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        word_king_iv.setVisibility(View.VISIBLE);
                        final SpringAnimation springAnimation2 = new SpringAnimation(word_king_iv, DynamicAnimation.TRANSLATION_X, 0f);
                        springAnimation2.setStartValue(ScreenUtils.getScreenWidth());
                        springAnimation2.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
                        springAnimation2.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
                        springAnimation2.start();
                    }
                }, 50);


                speed_clear_iv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speed_clear_iv.setVisibility(View.VISIBLE);
                        final SpringAnimation springAnimation3 = new SpringAnimation(speed_clear_iv, DynamicAnimation.TRANSLATION_X, 0f);
                        springAnimation3.setStartValue(ScreenUtils.getScreenWidth());
                        springAnimation3.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
                        springAnimation3.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
                        springAnimation3.start();
                    }
                }, 200);

                // Left-side sections slide in by their own width from the left, right-side ones
                // from the right, all in 300 ms, while the season armory fades in over 500 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation.setDuration(300);
                player_info_rl.startAnimation(translateAnimation);

                TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation1.setDuration(300);
                reward_regular_rl.startAnimation(translateAnimation1);

                TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation2.setDuration(300);
                player_score_rl.startAnimation(translateAnimation2);

                TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation3.setDuration(300);
                my_record_rl.startAnimation(translateAnimation3);

                TranslateAnimation translateAnimation4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation4.setDuration(300);
                treasure_box_rl.startAnimation(translateAnimation4);

                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(500);
                season_armory_ll.startAnimation(animation);

            } else {
                speed_clear_iv.setVisibility(View.VISIBLE);
            }

        }
        // Rank section: current points, the current level and its minimum score; the next level's
        // data follows when one exists.
        current_score_tv.setText("" + pkHomeResponse.student.rankPoint);
        current_lv_score_tv.setText("" + current.minRankPoint);
        current_lv_tv.setText(""+current.level);
        if (next != null) {
            next_lv_score_tv.setText("" + next.minRankPoint);
            next_lv_tv.setText(""+next.level);
            // Points still needed for the next level. Example: next minimum 300 and rank point 150
            // gives 150.
            another_score_tv.setText(String.format(Utils.getApp().getString(R.string.st_string_id1239), next.minRankPoint - pkHomeResponse.student.rankPoint));
            ImageManager.GetInstance().displayDefaultImage(next.lockedPortraitFrameUrl,
                    next_lv_head_iv.getOuterView());
            ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, next_lv_head_iv.getInnerView());
            alertarrow_container_rl.setVisibility(View.VISIBLE);
            next_lv_head_iv.setVisibility(View.VISIBLE);
            next_lv_rl.setVisibility(View.VISIBLE);
        } else {
            another_score_tv.setText(Utils.getApp().getString(R.string.st_string_id1241));
            alertarrow_container_rl.setVisibility(View.GONE);
            next_lv_head_iv.setVisibility(View.GONE);
            next_lv_rl.setVisibility(View.INVISIBLE);
        }
        ImageManager.GetInstance().displayDefaultImage(current.unlockedPortraitFrameUrl,
                current_lv_head_iv.getOuterView());
        ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, current_lv_head_iv.getInnerView());

        //游戏入口 旋转缩放动画
        if (rotationScaleRunnable == null) {
            // First run waits 1700 ms when entrance animations play, so it starts after them,
            // otherwise it runs at once; after that it reposts itself every six seconds.
            group_word_king_shine_lav.postDelayed(rotationScaleRunnable = new Runnable() {
                @Override
                public void run() {
                    // The shine only plays while content is visible, the activity is running and a
                    // full response is loaded; when these fail it skips this round but still
                    // reposts.
                    if (content_rl.getVisibility() == View.VISIBLE
                            && activityState == ActivityState.RUN
                            && pkHomeResponse != null
                            && pkHomeResponse.student != null
                            && pkHomeResponse.currentSeason != null) {
                        // Shines play one after another: each end listener removes itself, then
                        // starts the next entrance's shine, and the last one starts the score and
                        // record icon wiggle, so listeners do not pile up over repeated rounds.
                        group_word_king_shine_lav.playAnimation();
                        group_word_king_shine_lav.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator groupEndAnimation) {
                                group_word_king_shine_lav.removeAnimatorListener(this);
                                word_king_shine_lav.playAnimation();
                                word_king_shine_lav.addAnimatorListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator wordKingEndAnimatin) {
                                        word_king_shine_lav.removeAnimatorListener(this);
                                        speed_clear_shine_lav.playAnimation();
                                        speed_clear_shine_lav.addAnimatorListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator speedClearEndAnimation) {
                                                speed_clear_shine_lav.removeAnimatorListener(this);
                                                iconRotationScaleAnimation();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                    group_word_king_shine_lav.postDelayed(this, 6 * 1000);
                }
            }, shouldAnim ? 1700 : 0);
        }

        // Hands the server's dialog list to the prompt manager before deciding whether it shows
        // now or after the bonus overlay.
        PKPromptDialogManager.getInstance().setShowDialogs(pkHomeResponse.showDialogs);
        final SeasonEndBonus seasonEndBonus = pkHomeResponse.lastSeasonEndBonus;
        // A season-end bonus with positive rank credit shows the settlement overlay first; its
        // confirm button opens the prompt dialogs later. Without one, the prompts open at once.
        if (seasonEndBonus != null && seasonEndBonus.rankPointCredit > 0) {
            settlement_point_tv.setText("+" + seasonEndBonus.rankPointCredit);
            reward_point_tv.setText("+" + seasonEndBonus.studentRankCredit);
            showSeasonEndBoundDialog();
        } else {
            PKPromptDialogManager.getInstance().showPromptDialog(mActivity, pkHomeResponse.currentSeason, pkHomeResponse.creditmallMerchantId);
        }

    }


    /**
     * 图标旋转缩放动画 记录&&排名
     */
    private void iconRotationScaleAnimation() {
        // Wiggles the score icon, and when it ends wiggles the record icon, so the two never move
        // at the same time.
        AnimatorSet animatorSet1 = getRotationScaleAnimation(palyer_score_iv);
        animatorSet1.start();
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // The listener removes itself before starting the second animation, so the chain
                // runs only once per call.
                animatorSet1.removeListener(this);
                getRotationScaleAnimation(my_record_iv).start();
            }
        });
    }

    /**
     * Shows the welcome guide when the response asks for the tutorial, otherwise hides it; it is
     * called 700 ms after the page is filled.
     */
    private void updateGuideAnimation() {
        if (pkHomeResponse.enterTutorial) {
            guide_welcome_rl.setVisibility(View.VISIBLE);
            try {
                // Three GIFs play in turn: when one completes it is hidden, the next is shown and
                // the finished drawable is recycled to free its memory.
                GifDrawable gifDrawable1 = new GifDrawable(getResources(), R.drawable.gif_test1);
                GifDrawable gifDrawable2 = new GifDrawable(getResources(), R.drawable.gif_test2);
                GifDrawable gifDrawable3 = new GifDrawable(getResources(), R.drawable.gif_welcome_guide2);
                guideGif1.setImageDrawable(gifDrawable1);
                guideGif2.setImageDrawable(gifDrawable2);
                guideGif3.setImageDrawable(gifDrawable3);
                gifDrawable1.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        guideGif1.setVisibility(View.GONE);
                        guideGif2.setVisibility(View.VISIBLE);
                        gifDrawable1.recycle();
                    }
                });
                gifDrawable2.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        guideGif2.setVisibility(View.GONE);
                        guideGif3.setVisibility(View.VISIBLE);
                        gifDrawable2.recycle();
                    }
                });
                // Tapping the guide to open the tutorial game becomes possible only after the last
                // GIF completes; before that the back key can still hide the guide.
                gifDrawable3.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        guide_welcome_rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundManager.playSound(2);
                                guide_welcome_rl.setVisibility(View.GONE);
                                PKWordKingActivity.Start(mActivity, 1);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                guideGif1.setVisibility(View.GONE);
                guideGif2.setVisibility(View.GONE);
                guideGif3.setVisibility(View.GONE);
                guideStaticImage.setVisibility(View.VISIBLE);
            }
            startGuideTextAnimation();
        } else {
            guide_welcome_rl.setVisibility(View.GONE);
        }
    }

    private void startGuideTextAnimation() {
        // The guide text fades in over 233 ms after a 300 ms delay; its start listener makes both
        // the text and the hint visible just as the fade begins.
        Animator animator1 = ObjectAnimator.ofFloat(guideText, "alpha", 0, 1);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                guideText.setVisibility(View.VISIBLE);
                guideHintText.setVisibility(View.VISIBLE);
            }
        });
        Animator animator2 = ObjectAnimator.ofFloat(guideHintText, "alpha", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);
        animator1.setDuration(233).setStartDelay(300);
        animator1.start();
    }

}
