/*
 * Runs a timed card-pairing race between the signed-in student and a matched opponent: each side
 * has a 4-column grid of word cards, and matching pairs scores points. The match screen is opened
 * from onCreate, and EventBus events drive the rest: match success builds both grids, the
 * countdown event plays 3-2-1 and flips the cards, and the end of the flip calls setGameCountDown,
 * which starts a 45-second bar, a per-second CountDownTimer and a 50 ms Timer. Player taps and
 * hint-card uses go into CardPairingManager through recordGameData. On each Timer tick,
 * processGameData runs for both sides with their listeners, and those listeners animate the grids.
 * The race ends when time runs out and both replays are fully processed, or when both sides clear
 * all 8 pairs; submitPKResult then sends the player's actions as JSON, and the response or error
 * is stored so onResume can act on it. The flags hasBack, hasSubmit and isCountDownEnd are shared
 * by the event handlers, timers and network callbacks.
 */
package com.zalbevia.student.pk.speedclear;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import com.zalbevia.student.pk.PKMatchActivity;
import com.zalbevia.student.pk.PKResultActivity;
import com.zalbevia.student.pk.StackedItemsManager;
import com.zalbevia.student.response.BattleFinishedResponse;
import com.zalbevia.student.response.vo.Card;
import com.zalbevia.student.response.vo.CardPairingGameData;
import com.zalbevia.student.response.vo.CardPairingReplayAction;
import com.zalbevia.student.response.vo.CardPairingReplayData;
import com.zalbevia.student.response.vo.CardPairingUseItemData;
import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.utils.CountDownUtil;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.OverlayImageView;
import com.zalbevia.student.view.PKPromptCardView;
import com.zalbevia.student.view.PKSpeedClearProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PKSpeedClearActivity extends BaseActivity {

    /**
     * Passes no extras: battle, cards and opponent all come from the CardPairingManager singleton
     * and the stored student preference.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, PKSpeedClearActivity.class);
        context.startActivity(intent);
    }


    /**
     * Non-null only while the 3-2-1 countdown object is live; gameOver stops it and sets it to
     * null. onBackPressed treats this field or countDownValueAnimator being non-null as "a race is
     * in progress".
     */
    private CountDownUtil startCountDownUtil;

    private OverlayImageView player_head_iv,enemy_head_iv;
    private ImageView player_score_iv,start_countdown_iv,back_iv,battletimebar_bg_iv,timestar_iv;
    private TextView player_name_tv,player_score_tv,countdown_tv,
            player_city_tv,player_age_tv,
            enemy_name_tv,enemy_score_tv,
            enemy_city_tv,enemy_age_tv;

    private GridLayout player_card_gl,enemy_card_gl;
    private RelativeLayout time_remind_rl,stopwatch_rl,root_view;
    private GifImageView stopwatch_giv;
    private PKPromptCardView pk_prompt_cv;
    private View forbit_click_view;
    private RelativeLayout back_rl;
    private RelativeLayout title_rl;

    private ValueAnimator countDownValueAnimator;
    private ValueAnimator addScoreValueAnimator;
    private PKSpeedClearProgressBar battletimebar_fg_pb;
    /**
     * The Timer runs on its own thread, so its task never touches views. It only posts
     * runnableOfUIRefresh, or gameOver, to handlerOfRefresh, which onCreate creates on the main
     * thread.
     */
    private Timer timerOfUIRefresh;
    private TimerTask timerTaskOfUIRefresh;
    private Runnable runnableOfUIRefresh;
    private android.os.Handler handlerOfRefresh;
    private CountDownTimer inGameDownTimer;
    private SoundManager soundManager ;
    /**
     * Set once the player quits or the match fails. After that the refresh task only calls
     * gameOver, startFlopAnimation's end does not start the race, and submitPKResult and both
     * network callbacks do nothing.
     */
    private boolean hasBack = false;

    /**
     * onTick picks the image at index count-1, so the counts it receives must be 1 to 3, matching
     * the 3 given to CountDownUtil; a count of 3 shows img_pk_3.
     */
    private int[] startCountDownRes = new int[]{R.drawable.img_pk_1,R.drawable.img_pk_2,R.drawable.img_pk_3};
    /**
     * Eight small-card faces, one for each distinct pairId in the opponent's cards.
     * startFlopAnimation hands them out in order of first appearance, so the ninth distinct pairId
     * would index past the end.
     */
    private int[] enemyItemImgRes = new int[]{R.drawable.img_smallcard_1,R.drawable.img_smallcard_2,R.drawable.img_smallcard_3
                                                                    ,R.drawable.img_smallcard_4,R.drawable.img_smallcard_5,
                                                                    R.drawable.img_smallcard_6,R.drawable.img_smallcard_7,R.drawable.img_smallcard_8};

    /**
     * Maps an opponent card's pairId to the face image from enemyItemImgRes; rebuilt on every flop
     * so the two cards of a pair always share one image.
     */
    private HashMap<String,Integer> enemyItemImgResMap;

    private CardPairingManager cardPairingManager;
    private ArenaStudent student;
    private CardPairingManager.OnSpeedClearResultListener selfOnSpeedClearResultListener;
    private CardPairingManager.OnSpeedClearResultListener enemyOnSpeedClearResultListener;

    /**
     * Set by the submit callbacks when the activity is not in the RUN state; onResume checks it,
     * shows the error dialog, and failSubmitJump sets it back to null.
     */
    private BaseException submitFailException;
    /**
     * Holds a successful submit response until onResume can open the result screen;
     * submitSuccessJump clears it so the jump happens once.
     */
    private BattleFinishedResponse battleFinishedResponse;
    /**
     * Zero until setGameCountDown sets it. Every recordTime is measured from it, so a tap before
     * the race starts gives a huge value and setGameClick drops it through the 45,000 ms check.
     */
    private long gameStartTime;
    /**
     * Time of the last accepted tap, used for the 200 ms tap debounce in setGameClick.
     */
    private long clickTime;

    /**
     * Stops a second submission from the refresh loop or the delayed runnables; only the retry
     * button in failSubmitJump resets it.
     */
    private boolean hasSubmit = false;
    /**
     * Set when the 45 s CountDownTimer finishes. The refresh loop then submits only after both
     * replay cursors have reached their action counts, so the last actions are still animated
     * first.
     */
    private boolean isCountDownEnd = false;


    /**
     * A failed match stops every timer and animation, then sets hasBack so any callback that
     * arrives late does nothing, and closes with no exit transition.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PKMatchErrorEvent event){
        gameOver();
        hasBack = true;
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs only when the manager holds a battle. It shows the board, fills both profiles, builds
     * both grids and the hint-card count, and creates the two listeners that the refresh loop will
     * pass to processGameData.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PKMatchSuccessEvent event) {
        if(null != cardPairingManager.getBattle()) {
            root_view.setVisibility(View.VISIBLE);
            setStudentInfo();
            setEnemyInfo();
            setData();
            setPromptData();
            initOnSpeedClearResultListener();
        }
    }


    /**
     * Builds a fresh 3-step countdown. When it finishes, the cards are flipped and tap listeners
     * are attached; the race clock itself starts only after the flip animation ends.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PKGameCountDownEvent event) {
        if(null != cardPairingManager.getBattle()) {
            startCountDownUtil = new CountDownUtil(3,Looper.getMainLooper());
            startCountDownUtil.startCountDown(500, new CountDownUtil.OnCountDownListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onTick(int count) {
                    start_countdown_iv.setVisibility(View.VISIBLE);
                    start_countdown_iv.setImageResource(startCountDownRes[count-1]);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(300)
                            .playOn(start_countdown_iv);
                    // The countdown sound plays only while the activity is in the RUN state, so a
                    // countdown ticking in the background stays silent.
                    if(activityState== ActivityState.RUN) {
                        soundManager.playSound(5);
                    }
                }

                @Override
                public void onFinished() {
                    start_countdown_iv.setVisibility(View.GONE);
                    startFlopAnimation();
                    setGameClick();
                }
            });
        }
    }

    /**
     * The no-title request comes before setContentView, which Android requires. The student
     * profile read from preferences may be null, and setStudentInfo checks for that.
     * PKMatchActivity is then opened on top with 2, and this screen waits for its match events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pk_speed_clear);
        cardPairingManager = CardPairingManager.getInstance();
        handlerOfRefresh = new Handler();
        student= (ArenaStudent) DataUtils.GetPreferenceObject(mActivity,
                "com_tiantian_student","PK_STUDENT_INFO",ArenaStudent.class);
        soundManager = SoundManager.getInstance(mActivity);
        initView();
        PKMatchActivity.start(mActivity, 2);
    }

    /**
     * A submit result that arrived while the activity was paused is only stored, so it is acted on
     * here once the activity is in front again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (battleFinishedResponse != null){
            submitSuccessJump();
        }

        if (submitFailException != null){
            failSubmitJump();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh Timer runs on its own thread, so it is stopped here as well; otherwise a game
        // left without Back keeps replaying and submits after the screen is gone.
        gameOver();
    }

    /**
     * Does not call super, so Back does nothing unless a countdown or the 45 s bar is live; after
     * gameOver, for example while the result is being submitted, Back is ignored. In the confirm
     * dialog, the first listener marks the game abandoned, stops everything and reports the
     * give-up; the second does nothing.
     */
    @Override
    public void onBackPressed(){
        if(startCountDownUtil != null || countDownValueAnimator != null){
            DialogUtils.showPKConfirmCancelDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1246), Utils.getApp().getString(R.string.st_string_id156), Utils.getApp().getString(R.string.st_string_id64), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasBack = true;
                    EventManager.GetInstance().getEventBus().unregister(this);
                    gameOver();
                    giveUpGame();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private void initView(){
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_rl = (RelativeLayout) findViewById(R.id.back_rl);
        battletimebar_bg_iv = (ImageView) findViewById(R.id.battletimebar_bg_iv);
        battletimebar_fg_pb = (PKSpeedClearProgressBar) findViewById(R.id.battletimebar_fg_pb);
        timestar_iv = (ImageView) findViewById(R.id.timestar_iv);
        countdown_tv = (TextView) findViewById(R.id.countdown_tv);
        title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        player_head_iv = (OverlayImageView) findViewById(R.id.player_head_iv);
        player_name_tv = (TextView) findViewById(R.id.player_name_tv);
        player_age_tv = (TextView) findViewById(R.id.player_age_tv);
        player_city_tv = (TextView) findViewById(R.id.player_city_tv);
        player_score_tv = (TextView) findViewById(R.id.player_score_tv);
        player_card_gl = (GridLayout) findViewById(R.id.player_card_gl);

        enemy_head_iv = (OverlayImageView) findViewById(R.id.enemy_head_iv);
        enemy_name_tv = (TextView) findViewById(R.id.enemy_name_tv);
        enemy_city_tv = (TextView) findViewById(R.id.enemy_city_tv);
        enemy_age_tv = (TextView) findViewById(R.id.enemy_age_tv);
        enemy_score_tv = (TextView) findViewById(R.id.enemy_score_tv);
        enemy_card_gl = (GridLayout) findViewById(R.id.enemy_card_gl);

        time_remind_rl = (RelativeLayout) findViewById(R.id.time_remind_rl);
        start_countdown_iv = (ImageView) findViewById(R.id.start_countdown_iv);
        forbit_click_view = findViewById(R.id.forbit_click_view);
        root_view = (RelativeLayout) findViewById(R.id.root);
        player_score_iv = (ImageView) findViewById(R.id.player_score_iv);
        stopwatch_rl = (RelativeLayout) findViewById(R.id.stopwatch_rl);
        stopwatch_giv = (GifImageView) findViewById(R.id.stopwatch_giv);


        pk_prompt_cv = (PKPromptCardView) findViewById(R.id.pk_prompt_cv);
            // Using a hint lowers the shown count at once and records an action of type 2 with
            // index 0 at the elapsed time; submitPKResult sends type-2 actions with their
            // useItemData rather than a cardId.
            pk_prompt_cv.setOnPromptCardClickListener(new PKPromptCardView.OnPromptCardClickListener() {
                @Override
                public void onClick() {
                    pk_prompt_cv.setCardCount(pk_prompt_cv.getCardCount() - 1);
                    long recordTime = System.currentTimeMillis() - gameStartTime;
                    cardPairingManager.recordGameData(cardPairingManager.getSelfGameData(), 0, recordTime, (byte) 2);
                }
            });


        // Goes through onBackPressed so the header button shows the same confirmation and obeys
        // the same in-progress check.
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                onBackPressed();
            }
        });
    }

    /**
     * Two listeners with one interface: the player's listener runs the full animations on the
     * large grid, while the opponent's only changes markers and the score on the small grid. The
     * refresh runnable passes each one to processGameData together with that side's game and
     * replay data.
     */
    private void initOnSpeedClearResultListener(){
        selfOnSpeedClearResultListener = new CardPairingManager.OnSpeedClearResultListener() {
            @Override
            public void onCardMatchSuccess(final int currentCardIndex, final int lastCardIndex, int useTime,int comboCount,int addTotalPoint,boolean isHint) {
                final ArrayList<Animator> lightingAnimator = getLightingAnimator(currentCardIndex);
                AnimatorSet lightSet = new AnimatorSet();
                lightSet.playTogether(lightingAnimator);
                final ArrayList<Animator> animatorList = getClearSuccessAnimator(lastCardIndex, currentCardIndex);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                // The count-up starts from the number currently shown, which must parse as a plain
                // integer. A running count-up is cancelled and restarted from that value, so fast
                // matches never count backwards.
                int prePoints = Integer.parseInt(player_score_tv.getText().toString());
                if (addScoreValueAnimator == null) {
                    addScoreValueAnimator = ObjectAnimator.ofInt(prePoints, cardPairingManager.getSelfGameData().totalPoint);
                } else {
                    addScoreValueAnimator.cancel();
                    addScoreValueAnimator.setIntValues(prePoints, cardPairingManager.getSelfGameData().totalPoint);
                }
                // The count-up lasts useTime × 32 ms; for example, useTime 20 gives 640 ms, the
                // same length as the lightning flight.
                addScoreValueAnimator.setDuration(useTime * 32);
                addScoreValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animationValue = (int) animation.getAnimatedValue();
                        player_score_tv.setText(animationValue + "");
                        if (animationValue == 1) {
                            player_score_tv.setText(cardPairingManager.getSelfGameData().totalPoint + "");
                        }
                    }
                });
                final AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorSet,lightSet,addScoreValueAnimator);
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The clear animators also target the card background layouts, which are
                        // RelativeLayouts, so only ImageView targets (the sparkles) are removed
                        // and the card cells stay in the grid.
                        for (int i = 0; i < animatorList.size(); i++) {
                            ObjectAnimator objectAnimator = (ObjectAnimator) animatorList.get(i);
                            View object = (View) objectAnimator.getTarget();
                            if (object instanceof ImageView) {
                                root_view.removeView(object);
                            }
                        }

                        for (int i = 0; i < lightingAnimator.size(); i++) {
                            ObjectAnimator objectAnimator = (ObjectAnimator) lightingAnimator.get(i);
                            View object = (View) objectAnimator.getTarget();
                            if(null != object &&object.getParent()!=null) {
                                root_view.removeView(object);
                            }
                        }
                    }
                });
                // For combos above 1 a banner slides in from the right screen edge to a centre
                // worked out from a 268 dp width. After a 300 ms pause the same animator slides it
                // from the centre, now based on its measured width, to off the left edge, and then
                // removes it.
                if (comboCount > 1) {
                    soundManager.playSound(3);
                    final View comboItemView = LayoutInflater.from(mActivity).inflate(R.layout.combo_item_layout, null);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    comboItemView.setLayoutParams(layoutParams);
                    TextView combotv = (TextView) comboItemView.findViewById(R.id.combo_count_tv);
                    combotv.setText(comboCount + "");
                    root_view.addView(comboItemView);
                    final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(comboItemView, "x", ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenWidth() - ViewUtils.dp2px(mActivity, 268)) / 2);
                    objectAnimator.setDuration(300);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Each stage removes its own listener before adding the next, so one
                            // ObjectAnimator serves both the slide-in and the slide-out, and each
                            // stage's end runs only once.
                            objectAnimator.removeListener(this);
                            objectAnimator.setFloatValues((ScreenUtils.getScreenWidth() - comboItemView.getWidth()) / 2, -comboItemView.getWidth());
                            objectAnimator.setStartDelay(300);
                            objectAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    objectAnimator.removeListener(this);
                                    root_view.removeView(comboItemView);
                                }
                            });
                            objectAnimator.start();
                        }
                    });
                    objectAnimator.start();
                } else {
                    soundManager.playSound(6);
                }
            }

            @Override
            public void onCardMatchError(int currentCardIndex, int lastCardIndex) {
                soundManager.playSound(7);
                // The full-screen overlay blocks taps until the shake ends. Both cards show the
                // wrong-card background for the shake and then go back to the face background.
                forbit_click_view.setVisibility(View.VISIBLE);
                final View lastCard = player_card_gl.getChildAt(lastCardIndex);
                final RelativeLayout last_card_bg_rl = (RelativeLayout) lastCard.findViewById(R.id.card_bg_rl);
                last_card_bg_rl.setBackgroundResource(R.drawable.img_card_wrong);
                View currentCard = player_card_gl.getChildAt(currentCardIndex);
                final RelativeLayout current_card_bg_rl = (RelativeLayout) currentCard.findViewById(R.id.card_bg_rl);
                current_card_bg_rl.setBackgroundResource(R.drawable.img_card_wrong);
                // The keyframes are a damped horizontal shake in pixels: 10 left, 8 right, and so
                // on down to rest.
                final ObjectAnimator lastCardAnimator = ObjectAnimator.ofFloat(lastCard, "translationX",0,-10,8,-6,4,-2,0);
                final ObjectAnimator currentCardAnimator = ObjectAnimator.ofFloat(currentCard, "translationX",0,-10,8,-6,4,-2,0);
                AnimatorSet currentCardAnimatorSet = new AnimatorSet();
                lastCardAnimator.setDuration(300);
                currentCardAnimatorSet.playTogether(lastCardAnimator,currentCardAnimator);
                currentCardAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        last_card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                        current_card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                        forbit_click_view.setVisibility(View.GONE);
                    }
                });
                currentCardAnimatorSet.start();
            }

            @Override
            public void onCardChoose(int cardIndex) {
                View card = player_card_gl.getChildAt(cardIndex);
                final RelativeLayout card_bg_rl = (RelativeLayout) card.findViewById(R.id.card_bg_rl);
                card_bg_rl.setBackgroundResource(R.drawable.img_card_s);
                soundManager.playSound(13);
            }

            @Override
            public void onCancelChoose(int cardIndex) {
                View card = player_card_gl.getChildAt(cardIndex);
                RelativeLayout card_bg_rl = (RelativeLayout) card.findViewById(R.id.card_bg_rl);
                card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                soundManager.playSound(13);
            }

            @Override
            public void onCardPrompt(int lastCardIndex, int currentCardIndex) {
                    View lastCard = player_card_gl.getChildAt(lastCardIndex);
                    final RelativeLayout card_bg_rl = (RelativeLayout) lastCard.findViewById(R.id.card_bg_rl);
                    card_bg_rl.setBackgroundResource(R.drawable.img_cardprompt);
                    final LottieAnimationView lottie_iv = (LottieAnimationView) lastCard.findViewById(R.id.card_prompt_lav);
                    lottie_iv.setVisibility(View.VISIBLE);
                    if(lottie_iv.isAnimating()){
                        lottie_iv.setRepeatCount(3);
                    }else {
                        lottie_iv.setRepeatCount(1);
                        lottie_iv.playAnimation();
                    }
                   lottie_iv.addAnimatorListener(new AnimatorListenerAdapter() {
                       @Override
                       public void onAnimationCancel(Animator animation) {
                           super.onAnimationCancel(animation);
                           lottie_iv.removeAnimatorListener(this);
                           lottie_iv.setVisibility(View.GONE);
                           card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                       }

                       @Override
                       public void onAnimationEnd(Animator animation) {
                           super.onAnimationEnd(animation);
                           lottie_iv.removeAnimatorListener(this);
                           lottie_iv.setVisibility(View.GONE);
                           card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                       }
                   });

                View currentCard = player_card_gl.getChildAt(currentCardIndex);
                final RelativeLayout current_card_bg_rl = (RelativeLayout) currentCard.findViewById(R.id.card_bg_rl);
                current_card_bg_rl.setBackgroundResource(R.drawable.img_cardprompt);
                final LottieAnimationView well_sauce_animation_view = (LottieAnimationView) currentCard.findViewById(R.id.card_prompt_lav);
                well_sauce_animation_view.setVisibility(View.VISIBLE);
                if(well_sauce_animation_view.isAnimating()){
                    well_sauce_animation_view.setRepeatCount(3);
                }else {
                    well_sauce_animation_view.setRepeatCount(1);
                    well_sauce_animation_view.playAnimation();
                }
                well_sauce_animation_view.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        well_sauce_animation_view.removeAnimatorListener(this);
                        well_sauce_animation_view.setVisibility(View.GONE);
                        current_card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        well_sauce_animation_view.removeAnimatorListener(this);
                        well_sauce_animation_view.setVisibility(View.GONE);
                        current_card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                    }
                });

            }

            @Override
            public void onCardPrompt(int cardIndex) {
                View lastCard = player_card_gl.getChildAt(cardIndex);
                final RelativeLayout card_bg_rl = (RelativeLayout) lastCard.findViewById(R.id.card_bg_rl);
                card_bg_rl.setBackgroundResource(R.drawable.img_cardprompt);
                final LottieAnimationView lottie_iv = (LottieAnimationView) lastCard.findViewById(R.id.card_prompt_lav);
                lottie_iv.setVisibility(View.VISIBLE);
                if (lottie_iv.isAnimating()) {
                    lottie_iv.setRepeatCount(3);
                } else {
                    lottie_iv.setRepeatCount(1);
                    lottie_iv.playAnimation();
                }
                lottie_iv.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        lottie_iv.removeAnimatorListener(this);
                        lottie_iv.setVisibility(View.GONE);
                        card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        lottie_iv.removeAnimatorListener(this);
                        lottie_iv.setVisibility(View.GONE);
                        card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                    }
                });
            }

            @Override
            public void onCardPromptCancel(int firstIndex, int secondIndex) {
                LottieAnimationView well_sauce_animation_view = (LottieAnimationView) player_card_gl.getChildAt(firstIndex).findViewById(R.id.card_prompt_lav);
                well_sauce_animation_view.cancelAnimation();
                LottieAnimationView  near_well_sauce_animation_view = (LottieAnimationView) player_card_gl.getChildAt(secondIndex).findViewById(R.id.card_prompt_lav);
                near_well_sauce_animation_view.cancelAnimation();
            }

            @Override
            public void onCardPromptCancel(int cardIndex) {
                LottieAnimationView well_sauce_animation_view = (LottieAnimationView) player_card_gl.getChildAt(cardIndex).findViewById(R.id.card_prompt_lav);
                well_sauce_animation_view.cancelAnimation();
            }
        };

        // The opponent's grid shows no hints and plays no sound. A match hides the two cards'
        // backgrounds, and the opponent's score is set directly from the game data without a
        // count-up.
        enemyOnSpeedClearResultListener = new CardPairingManager.OnSpeedClearResultListener() {
            @Override
            public void onCardMatchSuccess(int currentCardIndex, int lastCardIndex, int useTime,int comboCount,int addTotalPoint,boolean isHint) {
                RelativeLayout last_bg_rl = (RelativeLayout) enemy_card_gl.getChildAt(lastCardIndex).findViewById(R.id.card_bg_rl);
                last_bg_rl.setVisibility(View.GONE);
                RelativeLayout current_bg_rl = (RelativeLayout) enemy_card_gl.getChildAt(currentCardIndex).findViewById(R.id.card_bg_rl);
                current_bg_rl.setVisibility(View.GONE);
                enemy_score_tv.setText(cardPairingManager.getOpponentGameData().totalPoint + "");
            }

            @Override
            public void onCardMatchError(int currentCardIndex, int lastCardIndex) {
                // The small grid is disabled for the length of the shake and enabled again when it
                // ends. The choose markers on both cards are hidden first.
                enemy_card_gl.setEnabled(false);
                View lastCard = enemy_card_gl.getChildAt(lastCardIndex);
                ImageView enemy_choose_iv = (ImageView) lastCard.findViewById(R.id.enemy_choose_iv);
                enemy_choose_iv.setVisibility(View.GONE);
                View currentCard = enemy_card_gl.getChildAt(currentCardIndex);
                ImageView enemy_choose_iv1 = (ImageView) currentCard.findViewById(R.id.enemy_choose_iv);
                enemy_choose_iv1.setVisibility(View.GONE);
                ObjectAnimator lastCardAnimator = ObjectAnimator.ofFloat(lastCard, "translationX",0,-10,8,-6,4,-2,0);
                ObjectAnimator currentCardAnimator = ObjectAnimator.ofFloat(currentCard, "translationX",0,-10,8,-6,4,-2,0);
                AnimatorSet currentCardAnimatorSet = new AnimatorSet();
                lastCardAnimator.setDuration(300);
                currentCardAnimatorSet.playTogether(lastCardAnimator,currentCardAnimator);
                currentCardAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        enemy_card_gl.setEnabled(true);
                    }
                });
                currentCardAnimatorSet.start();
            }

            @Override
            public void onCardChoose(int cardIndex) {
                ImageView current_choose_iv = (ImageView) enemy_card_gl.getChildAt(cardIndex).findViewById(R.id.enemy_choose_iv);
                current_choose_iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelChoose(int cardIndex) {
                ImageView current_choose_iv = (ImageView) enemy_card_gl.getChildAt(cardIndex).findViewById(R.id.enemy_choose_iv);
                current_choose_iv.setVisibility(View.GONE);
            }

            @Override
            public void onCardPrompt(int lastCardIndex, int currentCardIndex) {

            }

            @Override
            public void onCardPrompt(int cardIndex) {

            }

            @Override
            public void onCardPromptCancel(int firstIndex, int secondIndex) {

            }

            @Override
            public void onCardPromptCancel(int cardIndex) {

            }
        };
    }

    /**
     * If the manager has no opponent profile, the opponent views keep their layout defaults. The
     * portrait goes into the inner view, and the level frame, level plate and equip frame each go
     * into their own layer of the overlay view.
     */
    private void setEnemyInfo(){
        ArenaStudent enemyStudent = cardPairingManager.getEnemyStudentInfo();
        if (enemyStudent != null){
            enemy_age_tv.setText(enemyStudent.resolveAgeStr());
            enemy_city_tv.setText(enemyStudent.resolveCity());
            enemy_name_tv.setText(enemyStudent.name + "");
            ImageManager.GetInstance().displayPKPortrait(enemyStudent.portraitUrl, enemy_head_iv.getInnerView());
            ImageManager.GetInstance().displayGlideImage(mActivity, enemyStudent.resolvePortraitFrame().levelFrameImageUrl, enemy_head_iv.getOuterView());
            ImageManager.GetInstance().displayGlideImage(mActivity, enemyStudent.resolvePortraitFrame().levelPlateImageUrl, enemy_head_iv.getLevelView());
            ImageManager.GetInstance().displayGlideImage(mActivity, enemyStudent.resolvePortraitFrame().equipFrameImageUrl, enemy_head_iv.getEquipView());
        }
    }

    /**
     * Fills the player's side from the profile read in onCreate, layer by layer as for the
     * opponent; a missing profile leaves the views unchanged.
     */
    private void setStudentInfo(){
        if (student != null){
            player_age_tv.setText(student.resolveAgeStr());
            player_city_tv.setText(student.resolveCity());
            player_name_tv.setText(student.name + "");
            ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, player_head_iv.getInnerView());
            ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelFrameImageUrl, player_head_iv.getOuterView());
            ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelPlateImageUrl, player_head_iv.getLevelView());
            ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().equipFrameImageUrl, player_head_iv.getEquipView());
        }
    }


    /**
     * Each side's card list order decides the grid positions. Index i here is the same index that
     * taps, listeners and the flop animation use.
     */
    private void setData(){
        List<Card> selfCards = cardPairingManager.getSelfGameData().cards;
        addGridLayoutItemView(player_card_gl,false,selfCards);
        List<Card> enemyCards = cardPairingManager.getOpponentGameData().cards;
        addGridLayoutItemView(enemy_card_gl, true, enemyCards);
    }

    /**
     * The hint count comes from the stacked item "game_hint_card". The button stays disabled until
     * setGameCountDown enables it, and then only when the count is above zero.
     */
    private void setPromptData(){
        pk_prompt_cv.setCardCount(StackedItemsManager.getInstance().getItemCount("game_hint_card"));
        pk_prompt_cv.setEnable(false);
    }

    /**
     * Player cells are (screen width − 22 dp) / 4 square; for example, 1080 px at density 3 gives
     * (1080 − 66) / 4 = 253 px. Opponent cells are a fixed 26 dp. One font size, fitted to the
     * longest single word, is used for every player card.
     */
    private void addGridLayoutItemView(GridLayout gridLayout,boolean isEnemy,List<Card> cardList){
        //先clear上次的数据
        gridLayout.removeAllViews();
        int margin = ViewUtils.dp2px(mActivity, 2);
        int size = 0;
        if(isEnemy){
            size = ViewUtils.dp2px(mActivity, 26);
        }else{
            size = (ScreenUtils.getScreenWidth() - ViewUtils.dp2px(mActivity, 22)) / 4;
        }
        int maxLength = 0;
        String longItem ="";
        for (int i = 0; i < cardList.size(); i++) {
            String wordItem = cardList.get(i).word;
            // Spaces are removed before the letters-only test, so "ice cream" qualifies and is
            // then split into "ice" and "cream", and "cream" (5) becomes the longest. Words with
            // any other character are skipped; if none qualify, longItem stays empty and
            // getWrapTextSize returns 14 sp.
            if(isEnglish(wordItem.replace(" ",""))){
                String[] splitWords = wordItem.split(" ");
                for (int i1 = 0; i1 < splitWords.length; i1++) {
                    if(maxLength<splitWords[i1].length()){
                        maxLength = splitWords[i1].length();
                        longItem = splitWords[i1];
                    }
                }
            }
        }

        float textSize = getWrapTextSize(longItem);
        for (int i = 0; i < cardList.size(); i++) {
                View item = LayoutInflater.from(mActivity).inflate(R.layout.speedclear_card_item_layout, null);
                TextView card_content_tv = (TextView) item.findViewById(R.id.card_content_tv);
                RelativeLayout card_bg_rl = (RelativeLayout) item.findViewById(R.id.card_bg_rl);
                ImageView enemy_bg_iv = (ImageView) item.findViewById(R.id.enemy_bg_iv1);
                ImageView enemy_bg_iv1 = (ImageView) item.findViewById(R.id.enemy_bg_iv2);
                if(isEnemy){
                    enemy_bg_iv.setVisibility(View.VISIBLE);
                    enemy_bg_iv1.setVisibility(View.VISIBLE);
                }else {
                    enemy_bg_iv.setVisibility(View.GONE);
                    enemy_bg_iv1.setVisibility(View.GONE);
                    card_content_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    String content = cardList.get(i).word;
                    if (StringUtils.isNotEmpty(content)) {
                        // Each space becomes a line break so every word sits on its own line. This
                        // is why the size is fitted to the longest single word and not to the
                        // whole phrase.
                        content = content.replace(" ", "\n");
                        card_content_tv.setText(content);
                    }
                }
                // The grid is filled row by row, 4 per row; for example, index 6 goes to row 1,
                // column 2.
                int rowValue = i/4;
                int colValue = i%4;
                GridLayout.Spec row = GridLayout.spec(rowValue);
                GridLayout.Spec col = GridLayout.spec(colValue);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(row, col);
                layoutParams.width = size;
                layoutParams.height = size;
                if(isEnemy){
                    // Only rows and columns 0–2 get a right and bottom gap, so in a 4×4 grid the
                    // last column and row sit flush; index 15 (row 3, column 3) has no margins.
                    if (rowValue < 3 && colValue < 3){
                        layoutParams.bottomMargin = margin;
                        layoutParams.rightMargin = margin;
                    }
                    item.setBackgroundResource(R.drawable.img_smallcardpit);
                }else {
                    item.setBackgroundResource(R.drawable.img_cardpit);
                }
                item.setLayoutParams(layoutParams);
                gridLayout.addView(item);
        }
    }

    /**
     * Each cell's tag holds its index for the shared click logic. Taps within 200 ms of the last
     * accepted tap are dropped, and so is any tap more than 45,000 ms after gameStartTime. This
     * includes taps made before gameStartTime is set, because the elapsed time is then measured
     * from zero.
     */
    private void setGameClick(){
        for (int i = 0; i < player_card_gl.getChildCount(); i++) {
             View view = player_card_gl.getChildAt(i);
            view.setTag(i);
             view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if(System.currentTimeMillis() - clickTime< 200){
                         return;
                     }
                     clickTime = System.currentTimeMillis();
                     int index = (int) v.getTag();
                     long recordTime = System.currentTimeMillis() - gameStartTime;
                     if(recordTime<=45000) {
                         // Card taps are recorded as type 1 with the cell index; the refresh loop
                         // later replays them through the player's listener.
                         cardPairingManager.recordGameData(cardPairingManager.getSelfGameData(), index, recordTime, (byte) 1);
                     }
                 }
             });
        }
    }

    /**
     * Gives each opponent pairId its own small-card face, and pulses and crossfades each opponent
     * cell with a stagger. When everything ends, the 45 s race starts.
     */
    private void startFlopAnimation(){
        enemyItemImgResMap = new HashMap<>();
        List<Card> opponentCards = cardPairingManager.getOpponentGameData().cards;
                for (int i = 0; i < opponentCards.size(); i++) {
                    Card card = opponentCards.get(i);
                   // For example, pairIds A, B, A map A to the first image and B to the second;
                   // the second A keeps its existing image.
                   if(enemyItemImgResMap.containsKey(card.pairId)){
                       //有配对数据了
                   }else {
                       int imgRes = enemyItemImgRes[enemyItemImgResMap.size()];
                       enemyItemImgResMap.put(card.pairId,imgRes);
                   }
               }


        int leftChildCount = player_card_gl.getChildCount();
        AnimatorSet leftPlayAnimatorSet = new AnimatorSet();

        List<Animator> animatorList = new ArrayList<>();
        // The loop runs over the player's child count but also reads enemy child i, so both grids
        // must have the same number of cards.
        for (int i = 0; i < leftChildCount; i++) {
            List<Animator> tempAnimatorList = new ArrayList<>();
            int delayTime = i * 50;
            View view = player_card_gl.getChildAt(i);
            final TextView card_content_tv = (TextView) view.findViewById(R.id.card_content_tv);
            final RelativeLayout card_bg_rl = (RelativeLayout) view.findViewById(R.id.card_bg_rl);

            AnimatorSet flopAnimatorSet = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view,"rotationY",0,-180);
            animator1.setInterpolator(new OvershootInterpolator());
            animator1.setDuration(300);
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (float) animation.getAnimatedValue();
                    if(ratio < -90){
                        card_content_tv.setVisibility(View.VISIBLE);
                        card_bg_rl.setBackgroundResource(R.drawable.img_card_f);
                    }
                }
            });
            // Player card text and face backgrounds are shown straight away, before any animation
            // runs.
            card_content_tv.setVisibility(View.VISIBLE);
            card_bg_rl.setBackgroundResource(R.drawable.img_card_f);

            View enemyCardView = enemy_card_gl.getChildAt(i);
            final ImageView enemy_bg_iv1 = (ImageView) enemyCardView.findViewById(R.id.enemy_bg_iv1);
            final ImageView enemy_bg_iv2 = (ImageView) enemyCardView.findViewById(R.id.enemy_bg_iv2);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(enemyCardView,"scaleX",1f,1.2f,1f);
            animator2.setDuration(300);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(enemyCardView,"scaleY",1f,1.2f,1f);
            animator3.setDuration(300);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(enemy_bg_iv1,"alpha",1f,0f);
            animator4.setDuration(150);
            ObjectAnimator animator5 = ObjectAnimator.ofFloat(enemy_bg_iv2,"alpha",0f,1f);
            animator5.setDuration(150);
            tempAnimatorList.add(animator2);
            tempAnimatorList.add(animator3);
            tempAnimatorList.add(animator4);
            tempAnimatorList.add(animator5);

            AnimatorSet alphaAnimatorSet = new AnimatorSet();
            alphaAnimatorSet.playTogether(tempAnimatorList);
            int imgRes = enemyItemImgResMap.get(opponentCards.get(i).pairId);
            enemy_bg_iv2.setImageResource(imgRes);
            // The stagger is 50 ms per cell; cell 15 starts at 750 ms and ends at 1050 ms, so the
            // whole set takes 1050 ms.
            alphaAnimatorSet.setStartDelay(delayTime);
            alphaAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    enemy_bg_iv2.setVisibility(View.VISIBLE);
                }
            });
            animatorList.add(alphaAnimatorSet);

        }
        leftPlayAnimatorSet.playTogether(animatorList);
        // Starts the race clock only if the player has not backed out during the flip.
        leftPlayAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!hasBack) {
                    setGameCountDown();
                }
            }
        });
        leftPlayAnimatorSet.start();
    }

    /**
     * Can be called more than once: each timer is cancelled and then set to null or checked, so
     * repeated calls from Back, the refresh task or onDestroy do no harm. The overlay is left
     * visible so no taps get through after the game stops.
     */
    private void gameOver(){
        if (inGameDownTimer != null){
            inGameDownTimer.cancel();
        }

        if (startCountDownUtil!=null){
            startCountDownUtil.stopCountDown();
            start_countdown_iv.setVisibility(View.GONE);
            startCountDownUtil =null;
        }

        if (countDownValueAnimator != null){
            countDownValueAnimator.cancel();
            countDownValueAnimator = null;
        }

        if (timerOfUIRefresh != null){
            timerOfUIRefresh.cancel();
            // Cancelling the Timer does not remove a refresh already posted to the handler, so
            // that pending runnable is removed as well.
            handlerOfRefresh.removeCallbacks(runnableOfUIRefresh);
            timerOfUIRefresh = null;
        }

        if (time_remind_rl.getVisibility() == View.VISIBLE){
            time_remind_rl.setVisibility(View.GONE);
            time_remind_rl.clearAnimation();
        }

        forbit_click_view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts all three race clocks together: the bar animator, the per-second text timer and the
     * 50 ms replay Timer, all 45,000 ms long. It then removes the tap-blocking overlay.
     */
    private void setGameCountDown(){
        countDownValueAnimator = ObjectAnimator.ofFloat(1,0);
        countDownValueAnimator.setDuration(45000);
        countDownValueAnimator.setInterpolator(new LinearInterpolator());
        final int totalMargin = ScreenUtils.getScreenWidth() - ViewUtils.dp2px(mActivity,142);
        countDownValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timestar_iv.getLayoutParams();
                // The star moves with the bar: rightMargin = −11 dp + totalMargin × (1 − value).
                // At the start value is 1 and the margin is −11 dp; at half time it has moved half
                // of (screen width − 142 dp).
                layoutParams.rightMargin = (int) (ViewUtils.dp2px(mActivity,-11) + (totalMargin * (1-value)));
                timestar_iv.setLayoutParams(layoutParams);
                battletimebar_fg_pb.setProgress(value);
            }
        });
        countDownValueAnimator.start();

        inGameDownTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds are truncated, so with 3,999 ms left the text shows 3s and the
                // blinking reminder starts. It starts again on any later tick that also gives 3.
                int count = (int) (millisUntilFinished / 1000);
                countdown_tv.setText(count + "s");
                if (count== 3) {
                    time_remind_rl.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setRepeatCount(Animation.INFINITE);
                    alphaAnimation.setRepeatMode(Animation.REVERSE);
                    time_remind_rl.startAnimation(alphaAnimation);
                }
            }

            @Override
            public void onFinish() {
                // Does not submit here. It only sets the flag, so the refresh loop can wait until
                // both replays are fully processed.
                countdown_tv.setText("0s");
                isCountDownEnd = true;
            }
        };

        // Runs on the main thread every 50 ms. It processes both sides at the same elapsed time
        // with their own listeners, and then checks the end conditions.
        runnableOfUIRefresh = new Runnable() {
            @Override
            public void run() {
                long recordTime = System.currentTimeMillis() - gameStartTime;
                CardPairingManager manager = CardPairingManager.getInstance();
                CardPairingReplayData selfReplayData = manager.getSelfReplayData();
                CardPairingGameData selfGameData = manager.getSelfGameData();
                manager.processGameData(recordTime,selfGameData, selfReplayData, selfOnSpeedClearResultListener);
                CardPairingGameData opponentGameData = manager.getOpponentGameData();
                CardPairingReplayData opponentReplayData = manager.getOpponentReplayData();
                manager.processGameData(recordTime, opponentGameData, opponentReplayData,enemyOnSpeedClearResultListener);
                // The stopwatch is shown when the player has cleared all 8 pairs, the opponent has
                // not, and more than 1.1 s remain; for example, at 43,800 ms it shows (44,900 <
                // 45,000), at 44,000 ms it does not. The check runs every tick, so the visibility
                // test keeps it to one display.
                if(selfGameData.clearCount==8&&opponentGameData.clearCount!=8&&recordTime + 1100 < 45000){
                    //说明自己已经消灭所有卡牌,卡牌相当于配对的卡牌了
                    handlerOfRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(stopwatch_rl.getVisibility()==View.GONE) {
                                try {
                                    GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.gif_stopwatch);
                                    stopwatch_giv.setImageDrawable(gifDrawable);
                                }catch (Exception e){
                                    stopwatch_giv.setImageResource(R.drawable.img_stopwatch);
                                }
                                stopwatch_rl.setVisibility(View.VISIBLE);
                                AlphaAnimation animation = new AlphaAnimation(0, 1);
                                animation.setDuration(200);
                                stopwatch_rl.startAnimation(animation);
                            }
                        }
                    },900);
                }


                // A side with no replay data counts as 0 actions. A refreshCursor equal to the
                // action count means every recorded action has been processed.
                int selfCount = selfReplayData == null? 0:selfReplayData.actions.size();
                int opponentCount = opponentReplayData == null?0:opponentReplayData.actions.size();
                if(isCountDownEnd||selfGameData.clearCount==8){
                    pk_prompt_cv.setEnable(false);
                }
                if(isCountDownEnd) {
                    // When time is up, the result is sent only after both sides' cursors have
                    // caught up, so the last matches are shown before the board is frozen.
                    if (selfGameData.refreshCursor == selfCount && opponentGameData.refreshCursor == opponentCount) {
                        gameOver();
                        submitPKResult();
                    }
                }

                // Both sides cleared before time ran out, so the game stops at once. If the player
                // finished at the same time or later, the submit is delayed 900 ms. If the
                // opponent finished later by under 900 ms, it is also delayed; for example, 30,000
                // vs 30,500 waits, while 30,000 vs 31,500 submits immediately.
                if(selfGameData.clearCount==8&&opponentGameData.clearCount==8&&!isCountDownEnd){
                    gameOver();
                    CardPairingReplayAction selfReplayAction = selfReplayData.actions.get(selfReplayData.actions.size() - 1);
                    CardPairingReplayAction opponentReplayAction = opponentReplayData.actions.get(opponentReplayData.actions.size() - 1);
                    long intervalTime = selfReplayAction.actionTime - opponentReplayAction.actionTime;
                    if(intervalTime>=0){
                        handlerOfRefresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                submitPKResult();
                            }
                        },900);
                    }else {
                                if(opponentReplayAction.actionTime - selfReplayAction.actionTime<900){
                                    handlerOfRefresh.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitPKResult();
                                        }
                                    },900);
                                }else {
                                    submitPKResult();
                                }
                            }
                }
            }
        };
        // Runs on the Timer thread, so it only posts work to the main handler. Once hasBack is set
        // it posts gameOver, which cancels this Timer.
        timerTaskOfUIRefresh = new TimerTask() {
            @Override
            public void run() {
                if (hasBack){
                    handlerOfRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            gameOver();
                        }
                    });
                }else {
                    handlerOfRefresh.post(runnableOfUIRefresh);
                }
            }
        };
        timerOfUIRefresh = new Timer();
        // gameStartTime is set before the Timer is scheduled with no delay, so the first tick
        // measures about 0 ms.
        gameStartTime = System.currentTimeMillis();
        inGameDownTimer.start();
        timerOfUIRefresh.schedule(timerTaskOfUIRefresh, 0, 50);
        forbit_click_view.setVisibility(View.GONE);
        if (pk_prompt_cv.getCardCount() > 0){
            pk_prompt_cv.setEnable(true);
        }
    }




    /**
     * Runs once per game. hasSubmit blocks repeat calls, and hasBack or a missing battle blocks it
     * too. The player's replay actions become {"actions":[...]}: type 1 carries cardId, any other
     * type carries useItemData with its identity and its first two hint card ids.
     */
    private synchronized void submitPKResult(){
        if (hasBack || cardPairingManager.getBattle() == null || hasSubmit){
            return;
        }
        hasSubmit = true;
        DialogUtils.hidePKDialog(mActivity);
        CardPairingReplayData replayData = cardPairingManager.getBattle().cardPairingRaceData.selfReplayData;
        JSONArray actionArray = new JSONArray();
        JSONObject replayDataJson = new JSONObject();
        if (replayData != null && replayData.actions != null){
            List<CardPairingReplayAction> actions = replayData.actions;
            for (int i = 0; i < actions.size(); i++) {
                CardPairingReplayAction cardPairingReplayAction = actions.get(i);
                JSONObject actionJson = new JSONObject();
                try {
                    actionJson.put("actionTime",cardPairingReplayAction.actionTime);
                    actionJson.put("type",cardPairingReplayAction.type);
                    if(cardPairingReplayAction.type==1){
                        actionJson.put("cardId",cardPairingReplayAction.cardId);
                    }else {
                        CardPairingUseItemData useItemData = cardPairingReplayAction.useItemData;
                        JSONObject jsonObjectOfItemData = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(useItemData.hintCardIds.get(0));
                        jsonArray.put(useItemData.hintCardIds.get(1));
                        jsonObjectOfItemData.put("identity",useItemData.identity);
                        jsonObjectOfItemData.put("hintCardIds",jsonArray);
                        actionJson.put("useItemData",jsonObjectOfItemData);
                    }
                    actionArray.put(actionJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            replayDataJson.put("actions", actionArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(activityState== ActivityState.RUN) {
            showPKLoading(Utils.getApp().getString(R.string.st_string_id1293),false);
        }
        // The response is stored first. The jump happens now only if the activity is in the RUN
        // state; otherwise onResume does it. After a give-up, both outcomes are ignored.
        networkManager.submitPkSpeedClearResult(cardPairingManager.getBattle().id, replayDataJson, new RequestListener<BattleFinishedResponse>() {
            @Override
            public void onSuccess(BattleFinishedResponse response) {
                if (!hasBack){
                    battleFinishedResponse = response;
                    if(activityState== ActivityState.RUN) {
                        hidePKLoading();
                        submitSuccessJump();
                    }
                }
            }

            @Override
            public void onFailure(BaseException ex, Throwable e) {
                if (!hasBack) {
                    submitFailException = ex;
                    if(activityState== ActivityState.RUN) {
                        hidePKLoading();
                        failSubmitJump();
                    }
                }
            }
        });
    }

    /**
     * Reports the give-up and closes the screen whether the request succeeds or fails.
     */
    private void giveUpGame(){
        showPKLoading(Utils.getApp().getString(R.string.st_string_id1294),false);
        networkManager.giveUpGame(cardPairingManager.getBattle().id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hidePKLoading();
                finish();
            }

            @Override
            public void onFailure(BaseException ex, Throwable e) {
                hidePKLoading();
                finish();
            }
        });
    }

    private void submitSuccessJump(){
        // The battle and the level-up notice go to the result screen as JSON strings. The field is
        // cleared so onResume does not open the result screen twice.
        PKResultActivity.Start(mActivity, DataUtils.Obj2JsonStr(battleFinishedResponse.battle), DataUtils.Obj2JsonStr(battleFinishedResponse.levelUpNotice));
        battleFinishedResponse = null;
        finish();
    }

    private void failSubmitJump(){
        DialogUtils.hidePKDialog(mActivity);
        // Retry clears hasSubmit so submitPKResult will run again; the other choice just closes
        // the screen. The stored error is cleared afterwards, so onResume shows the dialog only
        // once.
        showErrorMessageDialog(submitFailException, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasSubmit = false;
                submitPKResult();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitFailException = null;
    }

    private void showErrorMessageDialog(BaseException e,final View.OnClickListener confirmClickListener, final View.OnClickListener cancelClickListener){
        String message = "";
        // Codes below NETWORK_STATUS_EEROR, and up to 1000 above it, all get the same generic
        // network message. Higher codes use the server's message, except the two codes checked
        // below.
        if (e.code < NetworkError.NETWORK_STATUS_EEROR.code) {
            if (e.code == NetworkError.NETWORK_NO_CONNECTION.code) {
                message = Utils.getApp().getString(R.string.st_string_id1210);
            } else if (e.code == NetworkError.NETWORK_DOWNLOAD_ERROR.code) {
                message = Utils.getApp().getString(R.string.st_string_id1210);
            } else {
                message = Utils.getApp().getString(R.string.st_string_id1210);
            }
        } else if (e.code < NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
            message = Utils.getApp().getString(R.string.st_string_id1210);
        } else if (e != null && e.message != null) {
            //登录过期
            if(e.code==100105||e.code==100103){
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1191));
                SelectRoleActivity.QuitFromStudent(mActivity);
                return;
            }
            message = e.message;
        } else {
            message = Utils.getApp().getString(R.string.st_string_id1210);
        }
        // The generic message gets a two-button dialog, whose first button runs the cancel
        // listener and second runs the confirm listener. A server message gets a single-button
        // prompt that runs only the cancel listener.
        if(TextUtils.equals(message,Utils.getApp().getString(R.string.st_string_id1210))) {
            DialogUtils.showPKConfirmCancelDialog(mActivity, "", message, Utils.getApp().getString(R.string.st_string_id1211), Utils.getApp().getString(R.string.st_string_id1212), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cancelClickListener!=null) {
                        cancelClickListener.onClick(v);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(confirmClickListener!=null) {
                        confirmClickListener.onClick(v);
                    }
                }
            });
        }else {
            DialogUtils.showPKPromptDialog(mActivity, "",message, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cancelClickListener!=null) {
                        cancelClickListener.onClick(v);
                    }
                }
            });
        }
    }


    /**
     * 点击卡牌的消失动画
     */
    public ArrayList<Animator> getClearSuccessAnimator(final int lastCardIndex, final int currentCardIndex) {
        // Marks the current card as selected, then joins the current card's animators to the last
        // card's, each list holding six sparkles plus a background fade. The caller later removes
        // only the sparkle ImageViews.
        View lastChild = player_card_gl.getChildAt(lastCardIndex);
        RelativeLayout bg_rl = (RelativeLayout) lastChild.findViewById(R.id.card_bg_rl);
        View currentChild = player_card_gl.getChildAt(currentCardIndex);
        RelativeLayout current_bg_rl = (RelativeLayout) currentChild.findViewById(R.id.card_bg_rl);
        current_bg_rl.setBackgroundResource(R.drawable.img_card_s);
        final ArrayList<Animator> currentAnimatorList = getAnimatorList(currentCardIndex, currentChild, current_bg_rl);
        ArrayList<Animator> lastAnimatorList = getAnimatorList(lastCardIndex, lastChild, bg_rl);
        currentAnimatorList.addAll(lastAnimatorList);
        return currentAnimatorList;
    }

    /**
     * Works out the card centre from the grid's window position and index × cell width, assuming
     * square cells with no gaps. For example, index 6 with width 250 gives column 2, row 1, so x =
     * left + 500, y = top + 250, centre +125. These window coordinates are used directly as
     * positions inside root_view.
     */
    public ArrayList<Animator> getAnimatorList(int currentCardIndex, final View currentChild, final View current_bg_rl) {
        int width = currentChild.getWidth();
        int[] location = new int[2];
        player_card_gl.getLocationInWindow(location);
        int currentIndexCol = currentCardIndex % 4;
        int currentIndexRow = currentCardIndex / 4;
        float x = location[0] + currentIndexCol * width;
        float y = location[1] + currentIndexRow * width;
        float centerX = x + width / 2;
        float centerY = y + width / 2;
            ArrayList<View> emitterViews = new ArrayList<>();
            ArrayList<Animator> animators = new ArrayList<>();
            int starImgWidth = ViewUtils.dp2px(mActivity,25);
            int starImgHeight = ViewUtils.dp2px(mActivity,25);
            // Six stars fly from the centre outward at 30°, 90°, … 330°. Each moves (width − 25
            // dp) / 2, so it ends at the card edge.
            float radius = (width - starImgWidth)  / 2;
            for (int i1 = 0; i1 < 6; i1++) {
                int itemCurrentIndex = i1;
                ImageView imageView = new ImageView(mActivity);
                imageView.setImageResource(R.drawable.pk_star_pk);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(starImgWidth,starImgHeight);
                imageView.setLayoutParams(layoutParams);
                imageView.setX(centerX - starImgWidth/2);
                imageView.setY(centerY - starImgHeight/2);
                root_view.addView(imageView);
                emitterViews.add(imageView);

                // The timing per star is: fade in 0–16 ms, move and spin 16–176 ms, fade out
                // 112–176 ms. The card background fades over 0–160 ms.
                ObjectAnimator showAnimatorSet = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
                showAnimatorSet.setDuration(16);

                ObjectAnimator translateXAnimatorSet = ObjectAnimator.ofFloat(imageView, "x",centerX - starImgWidth/2,(float) (centerX - starImgWidth/2 + radius * Math.cos(((itemCurrentIndex*60)+30)/180.0*Math.PI)));
                translateXAnimatorSet.setStartDelay(16);
                translateXAnimatorSet.setDuration(160);

                ObjectAnimator translateYAnimatorSet = ObjectAnimator.ofFloat(imageView, "y",centerY - starImgHeight/2,(float) (centerY - starImgHeight/2 + radius * Math.sin(((itemCurrentIndex*60)+30)/180.0*Math.PI)));
                translateYAnimatorSet.setDuration(160);
                translateYAnimatorSet.setStartDelay(16);

                ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation",0,120);
                rotateAnimator.setDuration(160);
                rotateAnimator.setStartDelay(16);

                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0);
                hideAnimator.setDuration(64);
                hideAnimator.setStartDelay(112);

                animators.add(translateXAnimatorSet);
                animators.add(translateYAnimatorSet);
                animators.add(rotateAnimator);
                animators.add(showAnimatorSet);
                animators.add(hideAnimator);
            }

        ObjectAnimator hideBackgroundAnimator = ObjectAnimator.ofFloat(current_bg_rl, "alpha", 1, 0);
        hideBackgroundAnimator.setDuration(160);
        animators.add(hideBackgroundAnimator);

        return animators;
    }

        /**
         * 闪电飞向分数图标的动画
         */
        public ArrayList<Animator> getLightingAnimator(int currentIndex) {
            View view = player_card_gl.getChildAt(currentIndex);
            int width = view.getWidth();
            int[] location = new int[2];
            player_card_gl.getLocationInWindow(location);
            int currentIndexCol = currentIndex % 4;
            int currentIndexRow = currentIndex / 4;
            float x = location[0] + currentIndexCol * width;
            float y = location[1] + currentIndexRow * width;
            float animX = x + width / 2;
            int starImgWidth = ViewUtils.dp2px(mActivity,23);
            int starImgHeight = ViewUtils.dp2px(mActivity,29);
            // This reuses the location array: the card position was already taken from the grid's
            // location, so the array now holds the score icon's position, which is the flight
            // target.
            player_score_iv.getLocationInWindow(location);

                    final ImageView imageView = new ImageView(mActivity);
                    imageView.setImageResource(R.drawable.ic_lightning);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(starImgWidth, starImgHeight);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setX(animX - starImgWidth / 2);
                    imageView.setY(y + width / 2 - starImgHeight / 2);
                    root_view.addView(imageView);

                    ArrayList<Animator> animators = new ArrayList<>();
                    ObjectAnimator translateXAnimatorSet = ObjectAnimator.ofFloat(imageView, "x", imageView.getX(), location[0]);
                    translateXAnimatorSet.setDuration(640);
                    animators.add(translateXAnimatorSet);

                    ObjectAnimator translateYAnimatorSet = ObjectAnimator.ofFloat(imageView, "y", imageView.getY(), location[1]);
                    translateYAnimatorSet.setDuration(640);
                    animators.add(translateYAnimatorSet);

                    ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 1080);
                    rotateAnimator.setDuration(640);
                    animators.add(rotateAnimator);

                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX",1f,0.7f);
                    scaleXAnimator.setDuration(640);
                    animators.add(scaleXAnimator);

                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY",1f,0.7f);
                    scaleYAnimator.setDuration(640);
                    animators.add(scaleYAnimator);

                    ObjectAnimator showAnimatorSet = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
                    showAnimatorSet.setDuration(16);
                    animators.add(showAnimatorSet);

            return animators;
        }

    public boolean isEnglish(String charaString){
        // Accepts only the ASCII letters a–z and A–Z, and the empty string, since * allows zero
        // letters; "café" or any CJK text fails.
        return charaString.matches("^[a-zA-Z]*");
    }

    /**
     * Tries bold text from 14 sp down to 1 sp. It returns, in pixels, the first size whose bounds
     * for longItem are narrower than (screen width − 102 dp) / 4 − 4 dp. If none fits, it falls
     * back to 14 sp. The caller applies the result with COMPLEX_UNIT_PX.
     */
    private float getWrapTextSize(String longItem){
        int maxWidth = (ScreenUtils.getScreenWidth()-ViewUtils.dp2px(mActivity,102))/4-ViewUtils.dp2px(mActivity,4);
        float maxTextSize = 0;
        for (int i = 14; i >0; i--) {
            Rect r = new Rect();
            Paint paint = new Paint();
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, i, getResources().getDisplayMetrics()));
            paint.getTextBounds(longItem, 0, longItem.length(), r);
            if(r.width()<maxWidth){
                maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, i, getResources().getDisplayMetrics());
                break;
            }
        }

        if(maxTextSize<=0){
            maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        }

        return maxTextSize;
    }
}
