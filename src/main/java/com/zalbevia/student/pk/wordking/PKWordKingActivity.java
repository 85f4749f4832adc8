/*
 * Runs one timed two-player word quiz round, in PK or tutorial mode. On creation it opens the
 * matching screen on top and waits. A match-success event builds the views from the battle held by
 * the shared WordKingManager, and a countdown event starts the first question's timer. Each
 * finish-question event stops the timer, animates scores, the combo badge and the header strip,
 * then pages forward after two seconds. After the last page it submits the recorded actions: a PK
 * battle goes to the server and then to the result screen, and a tutorial goes to the tutorial
 * endpoint. The ViewPager's current item doubles as the question index everywhere, so header,
 * timer, hint card and audio all read the same position.
 */
package com.zalbevia.student.pk.wordking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.NetworkError;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.pk.FinishGuideActivity;
import com.zalbevia.student.pk.PKMatchActivity;
import com.zalbevia.student.pk.PKResultActivity;
import com.zalbevia.student.pk.StackedItemsManager;
import com.zalbevia.student.response.BattleFinishedResponse;
import com.zalbevia.student.response.PKTutorialFinishResponse;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.WordKingAction;
import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.OverlayImageView;
import com.zalbevia.student.view.PKPromptCardView;
import com.zalbevia.view.ScrollableViewPager;
import com.zalbevia.student.view.SimpleAudioView;
import com.zalbevia.student.view.SimpleRLDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PKWordKingActivity extends BaseActivity {
    /**
     * Intent extra key for the mode; onCreate reads it and falls back to MODE_PK when the extra is
     * absent.
     */
    final static String INTENT_MODE = "INTENT_MODE";
    public static final int MODE_TUTORIAL = 1;
    public static final int MODE_PK = 2;

    /**
     * Shortcut that opens the screen in PK mode.
     */
    public static void Start(Context context) {
        Start(context, MODE_PK);
    }

    public static void Start(Context context, int mode) {
        Intent intent = new Intent(context, PKWordKingActivity.class);
        intent.putExtra(INTENT_MODE, mode);
        context.startActivity(intent);
    }

    View root;
    RecyclerView headerIndexRV;
    TextView countTimeTV;
    ScrollableViewPager viewPager;
    PKWordPagerAdapter pkWordPagerAdapter;
    HeaderIndexAdapter headerIndexAdapter;

    ImageView meLightningIV;
    TextView meAddScoreTV;
    TextView mePointTV;
    View meProgressView;

    ImageView enemyLightningIV;
    TextView enemyPointTV;


    /**
     * Set by the first accepted countdown event so that later countdown events do not start the
     * first question's timer again.
     */
    boolean hasInit; // 是否初始化完成

    WordKingManager wordKingManager;
    SoundManager soundManager;

    /**
     * Stays null until a match succeeds; handleBackEvent and onPause treat null as no match found
     * yet.
     */
    Battle battle;
    /**
     * A finished submission's response is kept here and cleared by submitSuccessJump, so the jump
     * can wait for onWindowFocusChanged if the response arrives while the activity is not running.
     */
    BattleFinishedResponse battleFinishedResponse;
    /**
     * A failed submission's error is held the same way until failSubmitJump shows it, and
     * failSubmitJump clears it afterwards.
     */
    BaseException submitFailException;

    PKPromptCardView pkPromptCardView;

    RelativeLayout time_remind_rl;

    View comboLayout;
    TextView comboTV;
    /**
     * Scores as they stood before the current question. updateScoreViews animates from these
     * values, and they are moved to the new totals only two seconds after the question finishes.
     */
    int lastMeScore = 0;
    int lastEnemyScore = 0;

    int mode;

    /**
     * Each step depends on the one before. The timer is cancelled first so it cannot fire onFinish
     * again, then the warning is hidden, the current header item is rebound, and scores animate
     * from the last values. Sounds play only while the activity is running. The chosen sound
     * depends on the current combo: two or more also shows the combo badge, exactly one, or none.
     */
    @Subscribe
    public void onQuestionFinish(FinishQuestionEvent event) {
        wordKingManager.cancelCountDown();
        stopWarnView();
        updateHeaderView();
        updateScoreViews();
        if (activityState == ActivityState.RUN) {
            if (wordKingManager.getMe().getCurCombo() >= 2) {
                showComboAnim();
                soundManager.playSound(3);
            } else if (wordKingManager.getMe().getCurCombo() == 1) {
                soundManager.playSound(12);
            } else {
                soundManager.playSound(15);
            }
        }
        // The two-second delay lets the 500 ms score, 800 ms combo and 1200 ms gain animations
        // play before the page changes. Example with 10 pages: at item 8 it moves to 9, and at
        // item 9 (count minus one) it submits. In PK mode it calls submitResult, and in tutorial
        // mode it calls finishTutorial.
        countTimeTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastMeScore = wordKingManager.getMe().getTotalPoint();
                lastEnemyScore = wordKingManager.getEnemy().getTotalPoint();
                if (viewPager.getCurrentItem() < (pkWordPagerAdapter.getCount() - 1)) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else { // last
                    if (mode == MODE_PK) {
                        submitResult();
                    } else if (mode == MODE_TUTORIAL) {
                        finishTutorial();
                    }
                }
            }
        }, 2000);
    }

    /**
     * A failed match closes this screen with no transition animation.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PKMatchErrorEvent event) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the screen only when the manager actually holds a battle; otherwise the event is
     * ignored and the screen stays as it is.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PKMatchSuccessEvent event) {
        if (wordKingManager.getBattle() != null) {
            root.setVisibility(View.VISIBLE);
            battle = wordKingManager.getBattle();
            initView();
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PKGameCountDownEvent event) {
        // Ignores the event if the views are not built yet, because pkWordPagerAdapter is only
        // created in initView, or if there is no battle, or if the timer has already started once.
        if (!hasInit && wordKingManager.getBattle() != null && pkWordPagerAdapter != null) {
            hasInit = true;
            startCountDown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wordKingManager = WordKingManager.getInstance();
        mode = getIntent().getIntExtra(INTENT_MODE, MODE_PK);
        // requestWindowFeature must run before setContentView, so these window flags come ahead of
        // inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pk_wordking);
        root = findViewById(R.id.root);
        soundManager = SoundManager.getInstance(this);
        setViews();
        // The matching screen opens above this one, which stays behind and waits for the match
        // events handled above.
        PKMatchActivity.start(mActivity, 1, mode);

    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same confirmation logic as the on-screen back button, in
        // every mode.
        handleBackEvent();
    }

    /**
     * Only looks up views. Adapters and listeners need the battle, so they are attached later in
     * initView.
     */
    private void setViews() {
        headerIndexRV = (RecyclerView) findViewById(R.id.pk_wordKing_index_rl);
        pkPromptCardView = (PKPromptCardView) findViewById(R.id.promptCardView);

        time_remind_rl = (RelativeLayout) findViewById(R.id.time_remind_rl);

        comboLayout = findViewById(R.id.comboLayout);
        comboTV = (TextView) findViewById(R.id.comboText);
        countTimeTV = (TextView) findViewById(R.id.pk_wordKing_time);

        meAddScoreTV = (TextView) findViewById(R.id.me_addScore_text);
        meLightningIV = (ImageView) findViewById(R.id.me_lighting_img);
        mePointTV = (TextView) findViewById(R.id.me_point_text);
        meProgressView = findViewById(R.id.me_progress);


        enemyLightningIV = (ImageView) findViewById(R.id.enemy_lighting_img);
        enemyPointTV = (TextView) findViewById(R.id.enemy_point_text);

        viewPager = (ScrollableViewPager) findViewById(R.id.pk_wordKing_viewPager);
    }

    /**
     * Runs once the battle is known. It fills both player cards, the header strip and the question
     * pager, and wires up the hint card. The first timer is not started here; the countdown event
     * starts it.
     */
    private void initView() {

        View backBtn = findViewById(R.id.pk_wordKing_backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                handleBackEvent();
            }
        });
        // The on-screen back button is hidden in tutorial mode, but hardware back still reaches
        // handleBackEvent.
        backBtn.setVisibility(mode == MODE_PK ? View.VISIBLE : View.GONE);

        headerIndexRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        headerIndexRV.addItemDecoration(new SimpleRLDecoration(this, 8, 0, 0, 0, false));
        // One header item per question, in the same order as the pages, so item position equals
        // page index.
        headerIndexAdapter = new HeaderIndexAdapter(wordKingManager.getAllQuestions());
        headerIndexRV.setAdapter(headerIndexAdapter);

        // 我
        ArenaStudent meArenaStudent = (ArenaStudent) DataUtils.GetPreferenceObject(mActivity, "com_tiantian_student", "PK_STUDENT_INFO", ArenaStudent.class);
        OverlayImageView mePortraitIV = (OverlayImageView) findViewById(R.id.pk_wordKing_mePortrait);
        ImageManager.GetInstance().displayPKPortrait(meArenaStudent.portraitUrl, mePortraitIV.getInnerView());
        ImageManager.GetInstance().displayGlideImage(mActivity, meArenaStudent.resolvePortraitFrame().levelFrameImageUrl, mePortraitIV.getOuterView());
        ImageManager.GetInstance().displayGlideImage(mActivity, meArenaStudent.resolvePortraitFrame().levelPlateImageUrl, mePortraitIV.getLevelView());
        ImageManager.GetInstance().displayGlideImage(mActivity, meArenaStudent.resolvePortraitFrame().equipFrameImageUrl, mePortraitIV.getEquipView());
        ((TextView) findViewById(R.id.pk_wordKing_meName)).setText(meArenaStudent.name);
        ((TextView) findViewById(R.id.pk_wordKing_meAddress)).setText(meArenaStudent.resolveCity());
        ((TextView) findViewById(R.id.pk_wordKing_meAge)).setText(meArenaStudent.resolveAgeStr());
        // 对方
        OverlayImageView hePortraitIV = (OverlayImageView) findViewById(R.id.pk_wordKing_hePortrait);
        ImageManager.GetInstance().displayPKPortrait(battle.opponent.portraitUrl, hePortraitIV.getInnerView());
        ImageManager.GetInstance().displayGlideImage(mActivity, battle.opponent.resolvePortraitFrame().levelFrameImageUrl, hePortraitIV.getOuterView());
        ImageManager.GetInstance().displayGlideImage(mActivity, battle.opponent.resolvePortraitFrame().levelPlateImageUrl, hePortraitIV.getLevelView());
        ImageManager.GetInstance().displayGlideImage(mActivity, battle.opponent.resolvePortraitFrame().equipFrameImageUrl, hePortraitIV.getEquipView());
        ((TextView) findViewById(R.id.pk_wordKing_heName)).setText(battle.opponent.name);
        ((TextView) findViewById(R.id.pk_wordKing_heAddress)).setText(battle.opponent.resolveCity());
        ((TextView) findViewById(R.id.pk_wordKing_heAge)).setText(battle.opponent.resolveAgeStr());

        // Swiping is disabled, so pages change only through setCurrentItem in onQuestionFinish.
        viewPager.setScrollable(false);
        pkWordPagerAdapter = new PKWordPagerAdapter(this, wordKingManager.getTopics());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Sets the combo badge's horizontal offset to the scroll's pixel offset while a
                // page slides.
                comboLayout.setTranslationX(positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int i) {
                // Hides the badge on the new page, then updateView rebinds the header and restarts
                // the timer for this question.
                comboLayout.setVisibility(View.GONE);
                updateView();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(pkWordPagerAdapter);
        // Rebinds the previous and current header items so they match the starting page.
        if (viewPager.getCurrentItem() > 0) {
            headerIndexAdapter.notifyItemChanged(viewPager.getCurrentItem() - 1);
        }
        headerIndexAdapter.notifyItemChanged(viewPager.getCurrentItem());
        pkPromptCardView.setOnPromptCardClickListener(new PKPromptCardView.OnPromptCardClickListener() {
            @Override
            public void onClick() {
                // The hint card works only while a question timer runs and only if the player has
                // no selected action for this question yet. Each use takes one card from the
                // displayed count.
                if (wordKingManager.isCountingDown()) {
                    Question question = wordKingManager.getAllQuestions().get(viewPager.getCurrentItem());
                    if (wordKingManager.getMe().getSelectAction(question.id) == null) {
                        pkPromptCardView.setCardCount(pkPromptCardView.getCardCount() - 1);
                        WordKingAction action = new WordKingAction();
                        action.type = 2;
                        action.questionId = question.id;
                        // Action time is measured in milliseconds from the start of the round's
                        // countdown.
                        action.actionTime = System.currentTimeMillis() - wordKingManager.getCurRoundStartCountDownTime();
                        // Times of 10 s or more are replaced by 9950 minus a random value in [0,
                        // 200), which falls in (9750, 9950]. For example, an elapsed 10030 ms
                        // might be recorded as 9870 ms.
                        if (action.actionTime >= 10000L) {
                            action.actionTime = (long) (9950.0 - Math.random() * 200);
                        }
                        action.useItemData = new WordKingAction.UseItemData();
                        action.useItemData.identity = "game_hint_card";
                        wordKingManager.getMe().addAction(action);
                        // Tells subscribers that a hint was used on this question, identified by
                        // its id.
                        EventManager.GetInstance().post(new QuestionPromptEvent(question.id));
                    }
                }
            }
        });
        // The starting card count comes from the player's stacked items under the hint card
        // identity.
        pkPromptCardView.setCardCount(StackedItemsManager.getInstance().getItemCount("game_hint_card"));

        if (mode == MODE_TUTORIAL) {
            pkPromptCardView.setVisibility(View.GONE);
        } else {
            // In PK mode the manager decides when a hint may be used. The card is enabled only if
            // that is allowed and at least one card is left; with zero cards it stays disabled
            // whatever the manager says.
            wordKingManager.setEnablePropCardListener(new WordKingManager.EnablePropCardListener() {
                @Override
                public void onEnable(boolean canUseHintCard) {
                    if (pkPromptCardView.getCardCount() > 0) {
                        pkPromptCardView.setEnable(canUseHintCard);
                    } else {
                        pkPromptCardView.setEnable(false);
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A submission outcome that arrived while the activity was not running is handled once
        // focus returns. A stored success is checked before a stored failure.
        if (hasFocus) {
            if (battleFinishedResponse != null) {
                submitSuccessJump();
            } else if (submitFailException != null) {
                failSubmitJump();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The matching screen covers this activity right after creation, which pauses it while
        // battle is still null. That check keeps a tutorial alive until it really starts; after
        // that, pausing a tutorial ends it.
        if (mode == MODE_TUTORIAL && battle != null) {// 非引导时保持存活
            finish();
        }
    }

    private void updateView() {
        // Rebinds the item just before the current page so it shows its result icon. When the
        // activity is stopped, it rebinds every earlier item instead. Example at page 3: items 0
        // to 2 are visited, but normally only item 2 is rebound.
        if (viewPager.getCurrentItem() > 0) {
            for (int i = 0; i <= viewPager.getCurrentItem() - 1; i++) {
                if (i == viewPager.getCurrentItem() - 1 || activityState == ActivityState.STOP) {
                    headerIndexAdapter.notifyItemChanged(i);
                }
            }
        }
        // 当前
        headerIndexAdapter.notifyItemChanged(viewPager.getCurrentItem());

        // Each newly selected page restarts the timer, but only while the manager still holds a
        // battle.
        if (wordKingManager.getBattle() != null) {
            startCountDown();
        }
    }

    private void startCountDown() {
        // The timer is keyed to the current page index. Ticks show whole seconds by integer
        // division, so 3999 ms shows "3s", and that second switches on the blinking warning.
        wordKingManager.startCountDown(new WordKingManager.CountDownListener() {
            @Override
            public void onTick(long millis) {
                countTimeTV.setText((millis / 1000) + "s");
                if ((millis / 1000) == 3) {
                    startWarnView();
                }
            }

            @Override
            public void onFinish() {
                countTimeTV.setText("0s");
                // When time runs out, the display is set to zero and the manager is told that the
                // question at the current index is finished.
                wordKingManager.finishTopic(viewPager.getCurrentItem());
            }
        }, viewPager.getCurrentItem());
        // Audio for the new question starts 300 ms later. It is looked up by question id in the
        // adapter's map and skipped if no audio view exists or the activity is not running.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                Question question = wordKingManager.getAllQuestions().get(viewPager.getCurrentItem());
                SimpleAudioView audioView = pkWordPagerAdapter.questionIdAudioMap.get(question.id);
                if (audioView != null && activityState == ActivityState.RUN) {
                    audioView.playAudio();
                }
            }
        }, 300);
    }

    private void updateHeaderView() {
        headerIndexAdapter.notifyItemChanged(viewPager.getCurrentItem());
    }

    private void updateScoreViews() {
        // Three animations share one 500 ms decelerating set: each score counts up from its last
        // value, and the local player's bar width moves between the old and new score shares.
        final int meTotalPt = wordKingManager.getMe().getTotalPoint();
        final int enemyTotalPt = wordKingManager.getEnemy().getTotalPoint();

        ValueAnimator meScoreAnimator = ValueAnimator.ofFloat(lastMeScore, meTotalPt);
        meScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated float is truncated to an int, so the text shows whole numbers only.
                mePointTV.setText(Float.valueOf((float) valueAnimator.getAnimatedValue()).intValue() + "");
            }
        });
        ValueAnimator enemyScoreAnimator = ValueAnimator.ofFloat(lastEnemyScore, enemyTotalPt);
        enemyScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                enemyPointTV.setText(Float.valueOf((float) valueAnimator.getAnimatedValue()).intValue() + "");
            }
        });
        // 下面是设置Me PK进度条
        float startPercent = getMeProgress(lastMeScore, lastEnemyScore);
        float endPercent = getMeProgress(meTotalPt, enemyTotalPt);
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(startPercent, endPercent);

        View parentView = (View) meProgressView.getParent();
        int maxWidth = parentView.getWidth();
        // The bar is clamped so that at least 16 dp stays at each end. For example, with a 32 px
        // minimum in an 800 px parent, it stays within 0.04 to 0.96. A 0–20 score share of 0 is
        // therefore drawn at 0.04.
        final float minPercent = ViewUtils.dp2px(PKWordKingActivity.this, 16) * 1.0f / maxWidth;
        final float maxPercent = 1 - minPercent;

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = Math.min(maxPercent, Math.max(minPercent, (float) animation.getAnimatedValue()));
                setMeScoreViewProgress(percent);
            }
        });
        AnimatorSet scoreSet = new AnimatorSet();
        scoreSet.playTogether(meScoreAnimator, enemyScoreAnimator, progressAnimator);
        scoreSet.setInterpolator(new DecelerateInterpolator());
        scoreSet.setDuration(500);
        scoreSet.start();
        // 加分动画
        List<Animator> animatorList = new ArrayList<>();
        if (meTotalPt > lastMeScore) {
            AnimatorSet addScoreAnim = new AnimatorSet();
            addScoreAnim.playTogether(
                    ObjectAnimator.ofFloat(meAddScoreTV, "translationY", 30, 0, 0, -30),
                    ObjectAnimator.ofFloat(meAddScoreTV, "alpha", 0, 1, 1, 0)
            );
            addScoreAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // The gain text is set when the animation starts, while lastMeScore still
                    // holds the old total. For example, going from 40 to 60 shows "+20".
                    meAddScoreTV.setText("+" + (meTotalPt - lastMeScore));
                }
            });
            animatorList.add(addScoreAnim);
            AnimatorSet lightingAnim = new AnimatorSet();
            lightingAnim.playTogether(
                    ObjectAnimator.ofFloat(meLightningIV, "scaleX", 1, 1.4f, 1.4f, 1),
                    ObjectAnimator.ofFloat(meLightningIV, "scaleY", 1, 1.4f, 1.4f, 1),
                    ObjectAnimator.ofFloat(meLightningIV, "rotation", 0, 20, 20, 0)
            );
            animatorList.add(lightingAnim);
        }
        if (enemyTotalPt > lastEnemyScore) {
            AnimatorSet lightingAnim = new AnimatorSet();
            lightingAnim.playTogether(
                    ObjectAnimator.ofFloat(enemyLightningIV, "scaleX", 1, 1.4f, 1.4f, 1),
                    ObjectAnimator.ofFloat(enemyLightningIV, "scaleY", 1, 1.4f, 1.4f, 1),
                    ObjectAnimator.ofFloat(enemyLightningIV, "rotation", 0, 20, 20, 0)
            );
            animatorList.add(lightingAnim);
        }
        if (animatorList.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.setDuration(1200);
            animatorSet.start();
        }
    }

    private void setMeScoreViewProgress(float percent) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) meProgressView.getLayoutParams();
        // The width is changed through the percent layout info, and setLayoutParams makes the view
        // lay out again with the new percent.
        layoutParams.getPercentLayoutInfo().widthPercent = percent;
        meProgressView.setLayoutParams(layoutParams);
    }

    private void showComboAnim() {
        comboTV.setText(wordKingManager.getMe().getCurCombo() + "");
        // The badge slides in from the screen's right edge, overshoots to -40 and settles at 0
        // over 800 ms. It becomes visible when the slide starts and hides two seconds after it
        // ends.
        ObjectAnimator comboAnim = ObjectAnimator.ofFloat(comboLayout, "translationX", ScreenUtils.getScreenWidth(), -40, 0);
        comboAnim.setInterpolator(new DecelerateInterpolator());
        comboAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                comboLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                comboLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        comboLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });
        comboAnim.setDuration(800);
        comboAnim.start();
    }

    private void startWarnView() {
        time_remind_rl.setVisibility(View.VISIBLE);
        // Any running blink is cleared first, so repeated calls restart one endless fade in and
        // out of 500 ms per half cycle instead of stacking. stopWarnView removes it.
        time_remind_rl.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        time_remind_rl.startAnimation(animation);
    }

    private void stopWarnView() {
        time_remind_rl.setVisibility(View.GONE);
        time_remind_rl.clearAnimation();
    }

    /**
     * Binds the numbered strip above the pager. The look of each item depends on its position
     * relative to the current page: the current item, the one just before it, and the older ones.
     */
    class HeaderIndexAdapter extends RecyclerView.Adapter<HeaderIndexAdapter.IndexViewHolder> {

        Context context;
        LayoutInflater layoutInflater;
        List<Question> questionList;

        public HeaderIndexAdapter(List<Question> questionList) {
            this.questionList = questionList;
            context = PKWordKingActivity.this;
            layoutInflater = LayoutInflater.from(PKWordKingActivity.this);
        }

        @Override
        public IndexViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new IndexViewHolder(layoutInflater.inflate(R.layout.item_wordking_index, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(IndexViewHolder indexViewHolder, int i) {
            final IndexViewHolder holder = indexViewHolder;
            holder.indexTV.setText(i + 1 + "");

            final int position = i;
            // For the current item: if its question is finished, the item shrinks from 1.2 to 0.3,
            // switches to a right or wrong icon, and grows back to 1.2. Otherwise the number turns
            // yellow and the item grows from 1.0 to 1.2.
            if (position == viewPager.getCurrentItem()) {
                if (wordKingManager.isTopicFinished(position)) {
                    final View itemRoot = holder.root;
                    AnimatorSet scaleViewSet = getScaleViewSet(itemRoot, 1.2f, 0.3f, 300);
                    scaleViewSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            itemRoot.findViewById(R.id.iwi_index).setVisibility(View.GONE);
                            ImageView statusImgIV = (ImageView) itemRoot.findViewById(R.id.iwi_statusImg);
                            // The question is read from the current page when the shrink ends, not
                            // from the bound position.
                            Question question = wordKingManager.getAllQuestions().get(viewPager.getCurrentItem());
                            if (wordKingManager.getMe().checkRight(question, wordKingManager.getMe().getSelectAction(question.id))) {
                                statusImgIV.setImageResource(R.drawable.ic_right);
                            } else {
                                statusImgIV.setImageResource(R.drawable.ic_error1);
                            }
                            getScaleViewSet(itemRoot, 0.3f, 1.2f, 300).start();
                        }
                    });
                    scaleViewSet.start();
                } else {
                    holder.indexTV.setTextColor(ContextCompat.getColor(context, R.color.yellow_d));
                    getScaleViewSet(holder.root, 1.0f, 1.2f, 300).start();
                }
            }
            // The item just before the current page hides its number, shows the result icon and
            // shrinks from 1.2 back to normal size, undoing the enlargement it had as the current
            // item.
            if (position == viewPager.getCurrentItem() - 1) {
                holder.indexTV.setVisibility(View.GONE);
                ImageView statusImgIV = (ImageView) holder.root.findViewById(R.id.iwi_statusImg);
                Question question = wordKingManager.getAllQuestions().get(position);
                if (wordKingManager.getMe().checkRight(question, wordKingManager.getMe().getSelectAction(question.id))) {
                    statusImgIV.setImageResource(R.drawable.ic_right);
                } else {
                    statusImgIV.setImageResource(R.drawable.ic_error1);
                }
                getScaleViewSet(holder.root, 1.2f, 1.0f, 300).start();
            }
            // Older items show their result icon and are held at normal scale.
            if (position <= viewPager.getCurrentItem() - 2) {
                holder.indexTV.setVisibility(View.GONE);
                ImageView statusImgIV = (ImageView) holder.root.findViewById(R.id.iwi_statusImg);
                Question question = wordKingManager.getAllQuestions().get(position);
                if (wordKingManager.getMe().checkRight(question, wordKingManager.getMe().getSelectAction(question.id))) {
                    statusImgIV.setImageResource(R.drawable.ic_right);
                } else {
                    statusImgIV.setImageResource(R.drawable.ic_error1);
                }
                getScaleViewSet(holder.root, 1.0f, 1.0f, 300).start();
            }
        }

        @Override
        public int getItemCount() {
            return questionList.size();
        }

        class IndexViewHolder extends RecyclerView.ViewHolder {
            View root;
            TextView indexTV;

            public IndexViewHolder(View itemView) {
                super(itemView);
                this.root = itemView.findViewById(R.id.root);
                indexTV = (TextView) itemView.findViewById(R.id.iwi_index);
            }
        }

    }

    /**
     * Returns an unstarted set that scales both axes together, so callers can add listeners before
     * starting it.
     */
    private AnimatorSet getScaleViewSet(View view, float startScale, float endScale, long duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale),
                ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale)
        );
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    private void handleBackEvent() {
        // Before a match there is nothing to abandon, so the screen closes without asking.
        if (battle == null) { //没有battle的时候直接退出
            finish();
            return;
        }
        if (mode == MODE_PK) {
            // In PK mode, confirming gives up the battle on the server before closing. In tutorial
            // mode, confirming just closes. Any other mode closes at once.
            DialogUtils.showPKConfirmCancelDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1246), Utils.getApp().getString(R.string.st_string_id156), Utils.getApp().getString(R.string.st_string_id64), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giveUp();
                }
            }, null);
        } else if (mode == MODE_TUTORIAL) {
            DialogUtils.showPKConfirmCancelDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1327), Utils.getApp().getString(R.string.st_string_id156), Utils.getApp().getString(R.string.st_string_id64), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else
            finish();
    }

    private synchronized void finishTutorial() {
        showPKLoading(Utils.getApp().getString(R.string.st_string_id1293), false);
        List<WordKingAction> actionList = wordKingManager.getMe().getWordKingActionList();
        // Sends every action the local player recorded for this battle. A nonzero credit in the
        // reply opens the guide-finish screen, and the activity closes after any success. On
        // failure the dialog offers to retry this same call or to close.
        networkManager.submitPKTutorialResult(battle.id, actionList, new RequestListener<PKTutorialFinishResponse>() {
            @Override
            public void onSuccess(PKTutorialFinishResponse pkTutorialFinishResponse) {
                hidePKLoading();
                if (pkTutorialFinishResponse.credit != 0) {
                    FinishGuideActivity.start(PKWordKingActivity.this, pkTutorialFinishResponse.credit);
                }
                finish();
            }

            @Override
            public void onFailure(BaseException networkError, Throwable errorResponse) {
                hidePKLoading();
                showErrorMessageDialog(networkError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishTutorial();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    private synchronized void submitResult() {
        showPKLoading(Utils.getApp().getString(R.string.st_string_id1293), false);
        List<WordKingAction> actionList = wordKingManager.getMe().getWordKingActionList();
        // Inside these callbacks the parameter named battle is the server's response, not the
        // battle field. On success or failure the outcome is stored, and it is acted on at once
        // only while the activity is running.
        networkManager.submitPKWordKingResult(battle.id, actionList, new RequestListener<BattleFinishedResponse>() {
            @Override
            public void onSuccess(BattleFinishedResponse battle) {
                hidePKLoading();
                battleFinishedResponse = battle;
                if (activityState == ActivityState.RUN) {
                    submitSuccessJump();
                }
            }

            @Override
            public void onFailure(BaseException networkError, Throwable errorResponse) {
                hidePKLoading();
                submitFailException = networkError;
                if (activityState == ActivityState.RUN) {
                    failSubmitJump();
                }
            }
        });
    }

    private void submitSuccessJump() {
        // The result screen receives the finished battle and the level-up notice as JSON strings.
        // The field is cleared before finishing, so a later focus change cannot jump a second
        // time.
        PKResultActivity.Start(mActivity, DataUtils.Obj2JsonStr(battleFinishedResponse.battle), DataUtils.Obj2JsonStr(battleFinishedResponse.levelUpNotice));
        battleFinishedResponse = null;
        finish();
    }

    private void failSubmitJump() {
        // Retry submits the same action list again, and giving up abandons the battle on the
        // server. The stored error is cleared once the dialog is shown.
        showErrorMessageDialog(submitFailException, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResult();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUp();
            }
        });
        submitFailException = null;
    }

    private void showErrorMessageDialog(BaseException networkError, final View.OnClickListener retryListener, final View.OnClickListener giveUpListener) {
        String msg;
        // Error codes are sorted relative to the network status error code. Codes below it, and
        // codes up to 999 above it, get the connectivity message; higher codes get the server's
        // own message. Example: status code plus 500 falls in the second band.
        if (networkError.code < NetworkError.NETWORK_STATUS_EEROR.code) {
            if (networkError.code == NetworkError.NETWORK_NO_CONNECTION.code) {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            } else if (networkError.code == NetworkError.NETWORK_DOWNLOAD_ERROR.code) {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            } else {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            }
        } else if (networkError.code < NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
            msg = Utils.getApp().getString(R.string.st_string_id1210);
        } else {
            if (networkError != null && networkError.message != null) {
                // These two server codes show a short toast and leave through role selection; no
                // dialog is shown and neither listener runs.
                if (networkError.code == 100105 || networkError.code == 100103) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1191));
                    SelectRoleActivity.QuitFromStudent(mActivity);
                    return;
                }
                msg = networkError.message;
            } else {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            }
        }
        // 没网络、服务器挂了的情况提供重试
        if (TextUtils.equals(msg, Utils.getApp().getString(R.string.st_string_id1210))) {
            DialogUtils.showPKConfirmCancelDialog(mActivity, "", msg, Utils.getApp().getString(R.string.st_string_id1211), Utils.getApp().getString(R.string.st_string_id1212), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giveUpListener != null) {
                        giveUpListener.onClick(v);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });
        } else {
            DialogUtils.showPKPromptDialog(mActivity, "", msg, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giveUpListener != null) {
                        giveUpListener.onClick(v);
                    }
                }
            });
        }
    }

    private void giveUp() {
        showPKLoading(Utils.getApp().getString(R.string.st_string_id1294), false);
        // The activity closes whether or not the server accepts the give-up.
        networkManager.giveUpGame(battle.id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hidePKLoading();
                finish();
            }

            @Override
            public void onFailure(BaseException networkError, Throwable errorResponse) {
                hidePKLoading();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the shared manager's timer, so its callbacks stop reaching this destroyed
        // activity's views.
        handleFinish();
    }

    private synchronized void handleFinish() {
        if (wordKingManager != null) {
            wordKingManager.cancelCountDown();
        }
    }

    /**
     * Returns the local player's share of the combined score. Equal scores, including 0 to 0
     * (which would otherwise divide zero by zero), give 0.5; for example, 30 to 10 gives 0.75.
     */
    private float getMeProgress(int meScore, int enemyScore) {
        if (meScore == enemyScore) {
            return 0.5f;
        }
        return meScore * 1.0f / (meScore + enemyScore);
    }

    /**
     * Posted when the hint card is used; it carries the id of the question the hint applies to.
     */
    public static class QuestionPromptEvent extends EventConsts.BaseEvent {
        public long questionId;

        public QuestionPromptEvent(int questionId) {
            this.questionId = questionId;
        }
    }

    public static class PlayQuestionEvent extends EventConsts.BaseEvent {
        public long questionId;

        public PlayQuestionEvent(int questionId) {
            this.questionId = questionId;
        }
    }

    /**
     * Handled by onQuestionFinish, which ignores both fields. The one-argument constructor leaves
     * hasAllFinished false.
     */
    public static class FinishQuestionEvent extends EventConsts.BaseEvent {
        public long questionId;
        public boolean hasAllFinished;

        public FinishQuestionEvent(int questionId) {
            this.questionId = questionId;
        }

        public FinishQuestionEvent(boolean hasAllFinished, int questionId) {
            this.hasAllFinished = hasAllFinished;
            this.questionId = questionId;
        }

    }
}
