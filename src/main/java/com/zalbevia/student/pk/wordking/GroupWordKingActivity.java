/*
 * Runs one timed group word quiz match against another group, from matchmaking to the result
 * screen, using the shared GroupWordKingManager singleton as the source of battle, questions,
 * members, scores and the round timer. onCreate launches PKMatchActivity, and the match success
 * event builds the views from the manager's battle; a game countdown event then starts the first
 * round. Each round's countdown ends in finishTopic, and a FinishQuestionEvent then refreshes the
 * header, the scores and the member badges. After two seconds it either advances curPageIndex and
 * starts the next countdown, or submits this player's actions. Submit outcomes are kept in fields
 * and shown at once if the activity is running, or else when the window next regains focus.
 */
package com.zalbevia.student.pk.wordking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.NetworkError;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.pk.PKGroupWordKingResultActivity;
import com.zalbevia.student.pk.PKMatchActivity;
import com.zalbevia.student.pk.StackedItemsManager;
import com.zalbevia.student.response.BattleFinishedResponse;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.WordKingAction;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.view.PKPromptCardView;
import com.zalbevia.student.view.RopeCircleImageView;
import com.zalbevia.student.view.SimpleAudioView;
import com.zalbevia.student.view.SimpleRLDecoration;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class GroupWordKingActivity extends BaseActivity {

    /**
     * Group totals as of the previous round; updateScoreViews animates from these to the current
     * totals, so they must only be refreshed after that animation has been built.
     */
    int lastMeGroupPoint = 0;
    int lastOppGroupPoint = 0;
    /**
     * Index of the question on screen; it indexes getTopics(), getAllQuestions(), the header
     * adapter and the manager's round timer, and is reloaded from getCurRoundIndex after each
     * round.
     */
    int curPageIndex = 0;

    /**
     * Set once the first countdown has been scheduled, so a repeated PKGameCountDownEvent cannot
     * start a second timer for the first round.
     */
    boolean hasInit;

//    main body header

    TextView selfGroupScoreTV;
    TextView opponentGroupScoreTV;
    RecyclerView headerIndexRV;
    PKPromptCardView pkPromptCardView;
    RelativeLayout time_remind_rl;
    View comboLayout;
    TextView comboTV;
    GroupWordKingSelectView wordKingSelectView;

    HeaderIndexAdapter headerIndexAdapter;

    CircleProgressBar countTimeProgressBar;
    TextView countTimeTV;

    LinearLayout selfGroupLL;
    LinearLayout opponentGroupLL;

//  center question views
    TextView topicTitleTV;

    FrameLayout questionImgLayout;
    ImageView questionImg;

    SimpleAudioView questionAudioView;

    /**
     * Made visible only when the match succeeds with a battle available.
     */
    View root;

    SoundManager soundManager;

    /**
     * Process-wide singleton shared with the match flow; the activity reads all game state from it
     * and keeps none of its own apart from the page index and score snapshots.
     */
    GroupWordKingManager groupWordKingManager;

    /**
     * Stays null until the match succeeds, and handleBackEvent uses that to decide whether leaving
     * needs a give-up request.
     */
    Battle battle;


    /**
     * Holds a successful submit response until the activity can open the result screen;
     * submitSuccessJump clears it after use.
     */
    BattleFinishedResponse battleFinishedResponse;

    /**
     * Holds a failed submit error until the activity can show the retry dialog; failSubmitJump
     * clears it after use.
     */
    BaseException submitFailException;

    public static void Start(Context context) {
        Intent intent = new Intent(context, GroupWordKingActivity.class);
        context.startActivity(intent);
    }


    /**
     * Called for each finished round: it stops the last-seconds warning, marks the header cell,
     * and animates group and member scores from the previous snapshots.
     */
    @Subscribe
    public void onQuestionFinish(FinishQuestionEvent finishQuestionEvent) {
        stopWarnView();
        updateHeaderView();
        updateScoreViews();
        // Combo feedback and sounds are skipped when the activity isn't in the RUN state; the
        // delayed step below still runs either way.
        if(activityState == ActivityState.RUN) {
            // A combo of 2 or more shows the sliding combo banner with one sound, while a combo of
            // exactly 1 and a combo of 0 each get a different sound and no banner.
            if(groupWordKingManager.getMe().getCurCombo() >= 2) {
                showComboAnim();
                soundManager.playSound(3);
            } else {
                if(groupWordKingManager.getMe().getCurCombo() == 1)
                    soundManager.playSound(12);
                else
                    soundManager.playSound(15);
            }
        }
        // The 2000 ms delay leaves the round's results on screen before the next question replaces
        // them. The point snapshots are taken here, after updateScoreViews has already read the
        // old values, so the next round animates from these totals.
        countTimeTV.postDelayed(() -> {
            lastMeGroupPoint = groupWordKingManager.getMeGroupTotalPoint();
            lastOppGroupPoint = groupWordKingManager.getOppGroupTotalPoint();
            curPageIndex = groupWordKingManager.getCurRoundIndex();
            // hasAllFinished picks between loading the next question with a fresh countdown and
            // submitting this player's actions for the whole battle.
            if(!finishQuestionEvent.hasAllFinished) {
                updateView();
                startCountDown();
            } else {
                submitResult();
            }
        },2000);
    }

    /**
     * A failed match closes the game screen straight away with no exit transition.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PKMatchErrorEvent event) {
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * initView needs the battle's questions and members, so it only runs if the manager already
     * holds a battle; otherwise the screen stays as it was.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PKMatchSuccessEvent event) {
        if(groupWordKingManager.getBattle() != null) {
            root.setVisibility(View.VISIBLE);
            battle = groupWordKingManager.getBattle();
            initView();
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PKGameCountDownEvent pkGameCountDownEvent) {
        // The timer for the first round starts after 300 ms, and only once a battle exists.
        if(!hasInit) {
            if(groupWordKingManager.getBattle() != null) {
                hasInit = true;
                new Handler().postDelayed(this::startCountDown,300);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added. The game then runs fullscreen and keeps the screen
        // on.
        super.onCreate(savedInstanceState);
        groupWordKingManager = GroupWordKingManager.getInstance();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pk_goup_wordking);
        root = findViewById(R.id.root);
        soundManager = SoundManager.getInstance(this);
        setViews();
        // The match screen is launched on top at once; this activity waits for the PKMatch events
        // to learn whether a battle was formed.
        PKMatchActivity.start(mActivity,3,2);
    }


    /**
     * Back never closes the screen directly; handleBackEvent decides whether a give-up
     * confirmation is needed.
     */
    @Override
    public void onBackPressed() {
        handleBackEvent();
    }

    /**
     * Only looks up views; listeners, adapters and portraits wait for initView because they depend
     * on battle data.
     */
    private void setViews() {
        headerIndexRV = (RecyclerView) findViewById(R.id.pk_wordKing_index_rl);
        pkPromptCardView = (PKPromptCardView) findViewById(R.id.promptCardView);
        time_remind_rl = (RelativeLayout) findViewById(R.id.time_remind_rl);
        comboLayout = findViewById(R.id.comboLayout);
        comboTV = (TextView) findViewById(R.id.comboText);
        countTimeTV = (TextView) findViewById(R.id.wordKing_countDown_tv);
        countTimeProgressBar = (CircleProgressBar) findViewById(R.id.wordKing_countDown_circleProgressBar);
        selfGroupScoreTV = (TextView) findViewById(R.id.wordKing_meGroup_score);
        opponentGroupScoreTV = (TextView) findViewById(R.id.wordKing_oppGroup_score);
        selfGroupLL = (LinearLayout) findViewById(R.id.wordKing_left_ll);
        opponentGroupLL = (LinearLayout) findViewById(R.id.wordKing_right_ll);
        topicTitleTV = (TextView) findViewById(R.id.wordKing_topicText);
        questionImgLayout = (FrameLayout) findViewById(R.id.wordKing_questionImgLayout);
        questionImg = (ImageView) findViewById(R.id.wordKing_questionImg);
        questionAudioView = (SimpleAudioView) findViewById(R.id.wordKing_questionAudio);
        wordKingSelectView = (GroupWordKingSelectView) findViewById(R.id.wordKing_questionSelectView);
    }

    /**
     * Wires the back button, the header question strip, the member portraits and the hint card,
     * then shows the first question through updateView.
     */
    private void initView() {
        findViewById(R.id.pk_wordKing_backBtn).setOnClickListener(v -> {
            soundManager.playSound(2);
            handleBackEvent();
        });

        headerIndexRV.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        headerIndexRV.addItemDecoration(new SimpleRLDecoration(this,8,0,0,0,false));
        headerIndexAdapter = new HeaderIndexAdapter(groupWordKingManager.getAllQuestions());
        headerIndexRV.setAdapter(headerIndexAdapter);
        initGroupPortraits();

        // A hint card is applied only while a round is counting down and only if getSelectAction
        // has no action yet for the current question; a use lowers the displayed count and records
        // the use as a timed action.
        pkPromptCardView.setOnPromptCardClickListener(() -> {
            if(groupWordKingManager.isCountingDown()) {
                Question question = groupWordKingManager.getAllQuestions().get(curPageIndex);

                if(groupWordKingManager.getMe().getSelectAction(question.id) == null) {
                    pkPromptCardView.setCardCount(pkPromptCardView.getCardCount() - 1);
                    WordKingAction action = new WordKingAction();
                    action.type = 2;
                    action.questionId = question.id;
                    // The action time is measured from the manager's round start. A value of 10000
                    // ms or more is replaced by 9950 minus up to 200, so it falls in (9750, 9950];
                    // for example, Math.random() = 0.5 gives 9850.
                    action.actionTime = System.currentTimeMillis() - groupWordKingManager.getCurRoundStartCountDownTime();
                    if(action.actionTime >= 10000) {
                        action.actionTime = (long) (9950 - Math.random() * 200);
                    }
                    action.useItemData = new WordKingAction.UseItemData();
                    action.useItemData.identity = "game_hint_card";
                    groupWordKingManager.getMe().addAction(action);
                    wordKingSelectView.invokePrompt();
                }
            }
        });
        // The starting card count comes from the stacked items inventory under the same identity
        // string that is used in the action.
        pkPromptCardView.setCardCount(StackedItemsManager.getInstance().getItemCount("game_hint_card"));
        // The manager toggles the card through this listener, but a count of zero keeps it
        // disabled whatever the manager asks.
        groupWordKingManager.setEnablePropCardListener(isEnable -> {
            if(pkPromptCardView.getCardCount()  > 0) {
                pkPromptCardView.setEnable(isEnable);
            } else {
                pkPromptCardView.setEnable(false);
            }
        });

        updateView();
    }

    /**
     * Inflates one portrait per member and places it in the left or right column by getGroupIndex,
     * so the child order in each column follows the member order.
     */
    private void initGroupPortraits() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for(int i = 0; i< groupWordKingManager.getAllMembers().size(); i++) {
            WordKingRole role = groupWordKingManager.getAllMembers().get(i);

            View root = inflater.inflate(R.layout.inflate_group_wordking_portrait,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ConvertUtils.dp2px(50),ConvertUtils.dp2px(50));

            // The top margin is dropped at index 0 and at index teamMates.size(), the first
            // entries of each column when getAllMembers lists teammates before opponents.
            // updateScoreViews also matches selfGroupLL child i to getTeamMates().get(i), so both
            // lists must share one order.
            if(i != 0 &&  i != groupWordKingManager.getTeamMates().size())
                params.topMargin = ConvertUtils.dp2px(14);
            // A member with role type 1 shows the leader badge on the portrait.
            if(role.getRoleType() == 1)
                ((View) root.findViewById(R.id.igwp_leader_iv)).setVisibility(View.VISIBLE);
            RopeCircleImageView imageView = (RopeCircleImageView) root.findViewById(R.id.igwp_rciv);
            ImageManager.GetInstance().displayPKPortrait(role.getBattleCompetitor().competitor.portraitUrl,imageView.getImageView());
            if(role.getGroupIndex() == 0) {
                imageView.setOuterColor(Color.parseColor("#FF5F1A"));
                selfGroupLL.addView(root,params);
            } else {
                imageView.setOuterColor(Color.parseColor("#1F6CE5"));
                opponentGroupLL.addView(root,params);
            }
        }

    }

    /**
     * Picks up a submit outcome that arrived while the activity wasn't running; a stored success
     * takes priority over a stored failure.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            if(battleFinishedResponse != null) {
                submitSuccessJump();
            } else if(submitFailException != null) {
                failSubmitJump();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Refreshes the header strip for the new round. Normally it rebinds only the previous and
     * current cells; if the activity is stopped, every earlier cell is rebound too. For example,
     * with curPageIndex 3 it notifies cells 2 and 3 when running, and cells 0 to 3 when stopped.
     */
    private void updateView() {
        if(curPageIndex > 0) {
            for(int i = 0; i <= curPageIndex - 1; i++ ) {
                if(i == curPageIndex - 1 || activityState == ActivityState.STOP)
                    headerIndexAdapter.notifyItemChanged(i);
            }
        }
        headerIndexAdapter.notifyItemChanged(curPageIndex);
        clearGroupAnswerState();
        // The timer display is reset to 10 seconds and a full ring, matching the 10000 ms scale
        // used in onTick.
        countTimeTV.setText("10");
        countTimeProgressBar.setProgress(100);
        updateQuestionViews();
        updateWordKingSelectView();
    }

    /**
     * Hides every member's right/wrong badge from the previous round in both columns.
     */
    private void clearGroupAnswerState() {
        for(int i = 0; i< selfGroupLL.getChildCount(); i++) {
            ((View)selfGroupLL.getChildAt(i).findViewById(R.id.igwp_result_layout)).setVisibility(View.GONE);
        }
        for(int i = 0; i< opponentGroupLL.getChildCount(); i++) {
            ((View) opponentGroupLL.getChildAt(i).findViewById(R.id.igwp_result_layout)).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the title from the topic's foreign title and the question's foreign text, with a
     * blank line between them only when both exist; if both are empty the title is hidden.
     */
    private void updateQuestionViews() {
        Topic topic = groupWordKingManager.getTopics().get(curPageIndex);
        Question question = groupWordKingManager.getAllQuestions().get(curPageIndex);

        StringBuilder titleBuilder = new StringBuilder();
        if(StringUtils.isNotEmpty(topic.foreignTitle)) {
            titleBuilder.append(topic.foreignTitle);
            if(StringUtils.isNotEmpty(question.foreignText))
                titleBuilder.append("\n\n");
        }
        if(StringUtils.isNotEmpty(question.foreignText)) {
            titleBuilder.append(question.foreignText);
        }

        if(StringUtils.isNotEmpty(titleBuilder.toString())) {
            topicTitleTV.setVisibility(View.VISIBLE);
            topicTitleTV.setText(titleBuilder.toString());
        } else {
            topicTitleTV.setVisibility(View.GONE);
        }

        // Image and audio are read from the local download path for their URL, and each view is
        // hidden when its URL is empty. Audio is only loaded here; startCountDown plays it.
        if(StringUtils.isNotEmpty(question.imageUrl)) {
            questionImgLayout.setVisibility(View.VISIBLE);
            ImageManager.GetInstance().displayLocalImage(mActivity, GlobalSettingManager.GetDownloadSavePath(question.imageUrl), questionImg);
        } else {
            questionImgLayout.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(question.audioUrl)) {
            questionAudioView.setVisibility(View.VISIBLE);
            questionAudioView.setAudioPath(GlobalSettingManager.GetDownloadSavePath(question.audioUrl));
        } else {
            questionAudioView.setVisibility(View.GONE);
        }
    }

    private void updateWordKingSelectView() {
        wordKingSelectView.updateByQuestion(groupWordKingManager.getAllQuestions().get(curPageIndex),curPageIndex);
    }

    /**
     * Starts the manager's timer for curPageIndex with a new listener each round, so the warning
     * flag resets every round.
     */
    private void startCountDown() {
        groupWordKingManager.startCountDown(new GroupWordKingManager.CountDownListener() {

            boolean hasShowWartView = false;

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2500 ms shows 3, and 3000 ms also shows 3. The
                // blinking warning starts on the first tick that shows 3.
                int second = (int) Math.ceil((float)millisUntilFinished / 1000);
                countTimeTV.setText(String.valueOf(second));
                if(second == 3) {
                    if(!hasShowWartView) {
                        hasShowWartView = true;
                        startWarnView();
                    }
                }
                // The progress scale assumes a 10000 ms round: 7500 ms left gives 0.75, so the
                // ring is drawn at 75.
                float progress = millisUntilFinished * 1f / 10000f;
                countTimeProgressBar.setProgress((int) (progress * 100));
            }


            @Override
            public void onFinish() {
                countTimeTV.setText("0");
                countTimeProgressBar.setProgress(0);
                // When time runs out the finished round is handed back to the manager with its
                // index.
                groupWordKingManager.finishTopic(curPageIndex);
            }
        }, curPageIndex);

        // Question audio plays automatically only when the question has audio and the activity is
        // running.
        if(StringUtils.isNotEmpty(groupWordKingManager.getAllQuestions().get(curPageIndex).audioUrl)) {
            if(questionAudioView != null) {
                if(activityState == ActivityState.RUN)
                    questionAudioView.playAudio();
            }
        }
    }

    private void updateHeaderView() {
        headerIndexAdapter.notifyItemChanged(curPageIndex);
    }

    /**
     * Combines the group score count-ups and every member's badge and +points pop into one
     * AnimatorSet. The set's 500 ms duration applies to every child animation.
     */
    private void updateScoreViews() {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        List<Animator> animators = new ArrayList<>();

        int myGroupTotalPoint = groupWordKingManager.getMeGroupTotalPoint();
        int oppGroupTotalPoint = groupWordKingManager.getOppGroupTotalPoint();

        ValueAnimator meGroupPointAnimator = ValueAnimator.ofFloat(lastMeGroupPoint,myGroupTotalPoint);
        // Shows the animated value truncated to an int; the end listener then writes the exact
        // total, so a count from 20 to 30 always finishes on "30".
        meGroupPointAnimator.addUpdateListener(animation -> selfGroupScoreTV.setText(""+Float.valueOf((Float) animation.getAnimatedValue()).intValue()));
        meGroupPointAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                selfGroupScoreTV.setText(String.valueOf(myGroupTotalPoint));
            }
        });

        ValueAnimator oppGroupPointAnimator = ValueAnimator.ofFloat(lastOppGroupPoint,oppGroupTotalPoint);
        oppGroupPointAnimator.addUpdateListener(animation -> opponentGroupScoreTV.setText(""+Float.valueOf((Float) animation.getAnimatedValue()).intValue()));
        oppGroupPointAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                opponentGroupScoreTV.setText(String.valueOf(oppGroupTotalPoint));
            }
        });

        animators.add(meGroupPointAnimator);
        animators.add(oppGroupPointAnimator);

        for(int i = 0; i< groupWordKingManager.getTeamMates().size(); i++) {
            WordKingRole role = groupWordKingManager.getTeamMates().get(i);
            View childView = selfGroupLL.getChildAt(i);
            ((View)childView.findViewById(R.id.igwp_result_layout)).setVisibility(View.VISIBLE);
            // A member's gain this round is getTotalPoint minus getLastRoundPoint; for example, 30
            // - 20 shows a right badge with "+10", while 0 or less shows a wrong badge and no
            // score text.
            int pointAdd = role.getTotalPoint() - role.getLastRoundPoint();
            if(pointAdd > 0) {
                ((ImageView) childView.findViewById(R.id.igwp_result_iv)).setImageResource(R.drawable.img_pkchoseright_c);
                TextView scoreTV = (TextView) childView.findViewById(R.id.igwp_score_tv);
                scoreTV.setText("+"+pointAdd);
                // The "+n" text grows from scale 0 to 1 and is hidden 1500 ms after the pop
                // finishes.
                AnimatorSet set = getScaleViewSet(scoreTV,0,1,500);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        scoreTV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scoreTV.postDelayed(() -> scoreTV.setVisibility(View.GONE),1500);
                    }
                });
                animators.add(set);
            } else
                ((ImageView) childView.findViewById(R.id.igwp_result_iv)).setImageResource(R.drawable.img_pkchosewrong_c);
        }

        // Same badge and pop logic for the opponent column, with opponent i matched to child i of
        // opponentGroupLL.
        for(int i = 0; i< groupWordKingManager.getOpponents().size(); i++) {
            WordKingRole role = groupWordKingManager.getOpponents().get(i);
            int pointAdd = role.getTotalPoint() - role.getLastRoundPoint();
            View childView = opponentGroupLL.getChildAt(i);
            ((View)childView.findViewById(R.id.igwp_result_layout)).setVisibility(View.VISIBLE);
            if(pointAdd > 0) {
                ((ImageView) childView.findViewById(R.id.igwp_result_iv)).setImageResource(R.drawable.img_pkchoseright_c);
                TextView scoreTV = (TextView) childView.findViewById(R.id.igwp_score_tv);
                scoreTV.setText("+"+pointAdd);
                AnimatorSet set = getScaleViewSet(scoreTV,0,1,500);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        scoreTV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scoreTV.postDelayed(() -> scoreTV.setVisibility(View.GONE),1500);
                    }
                });
                animators.add(set);
            } else
                ((ImageView) childView.findViewById(R.id.igwp_result_iv)).setImageResource(R.drawable.img_pkchosewrong_c);
        }


        animatorSet.playTogether(
                animators
        );

        animatorSet.start();
    }

    /**
     * Shows the current combo count on a banner that slides in from the right screen edge,
     * overshoots to -40 and settles at 0 over 800 ms, then hides 2000 ms later.
     */
    private void showComboAnim() {
        comboTV.setText(""+groupWordKingManager.getMe().getCurCombo());
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(comboLayout,"translationX",
                ScreenUtils.getScreenWidth(),
                -40,
                0);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                comboLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                comboLayout.postDelayed(() -> comboLayout.setVisibility(View.GONE),2000);
            }
        });

        objectAnimator.setDuration(800);
        objectAnimator.start();
    }

    /**
     * Blinks the time warning by fading between 0 and 1 every 500 ms with no end; clearing any
     * earlier animation first prevents stacked animations, and stopWarnView is the only thing that
     * stops it.
     */
    private void startWarnView() {
        time_remind_rl.setVisibility(View.VISIBLE);
        time_remind_rl.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        time_remind_rl.startAnimation(alphaAnimation);
    }

    private void stopWarnView() {
        time_remind_rl.setVisibility(View.GONE);
        time_remind_rl.clearAnimation();
    }

    /**
     * Builds a paired scaleX/scaleY animation with ease-in-out; callers must start it themselves
     * or add it to another set.
     */
    private AnimatorSet getScaleViewSet(View view, float start, float end, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view,"scaleX",start,end),
                ObjectAnimator.ofFloat(view,"scaleY",start,end)
        );
        set.setDuration(duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }


    /**
     * Before a battle exists, leaving just closes the screen. After that, leaving needs
     * confirmation, and confirming runs giveUp; the dialog's other button has no action.
     */
    private void handleBackEvent() {
        if(battle == null) {
            finish();
            return;
        }
        DialogUtils.showPKConfirmCancelDialog(mActivity,
                "",
                Utils.getApp().getString(R.string.st_string_id1246),
                Utils.getApp().getString(R.string.st_string_id156),
                Utils.getApp().getString(R.string.st_string_id64),
                v -> {
                    giveUp();
                },null);
    }


    /**
     * Sends every action this player recorded (answers and hint card uses) for the battle. The
     * outcome is stored first and handled at once only when running; otherwise
     * onWindowFocusChanged handles it later.
     */
    synchronized private void submitResult() {
        showPKLoading(Utils.getApp().getString(R.string.st_string_id1293),false);
        List<WordKingAction> wordKingActionList = groupWordKingManager.getMe().getWordKingActionList();
        networkManager.submitPKWordKingResult(battle.id, wordKingActionList, new RequestListener<BattleFinishedResponse>() {
            @Override
            public void onSuccess(BattleFinishedResponse response) {
                hidePKLoading();
                battleFinishedResponse = response;
                if(GroupWordKingActivity.this.activityState == ActivityState.RUN)
                    submitSuccessJump();
            }


            @Override
            public void onFailure(BaseException e, Throwable cause) {
                hidePKLoading();
                submitFailException = e;
                if(GroupWordKingActivity.this.activityState == ActivityState.RUN)
                    failSubmitJump();
            }
        });
    }

    /**
     * Passes the battle and level-up notice to the result screen as JSON strings, and clears the
     * stored response before finishing so a later focus change cannot open the result screen
     * twice.
     */
    private void submitSuccessJump() {
        PKGroupWordKingResultActivity.Start(mActivity, DataUtils.Obj2JsonStr(battleFinishedResponse.battle), DataUtils.Obj2JsonStr(battleFinishedResponse.levelUpNotice));
        battleFinishedResponse = null;
        finish();
    }

    /**
     * Retry resubmits the same action list and cancel gives up the battle; the stored error is
     * cleared as soon as the dialog is shown, so a focus change won't show it again.
     */
    private void failSubmitJump() {
        showErrorMessageDialog(submitFailException, v -> submitResult(), v -> giveUp());
        submitFailException = null;
    }


    /**
     * Chooses the message from the error code. Codes below NETWORK_STATUS_EEROR's code, and codes
     * up to 1000 above it, all get the generic message. Higher codes use the server message,
     * except 100105 and 100103, which show a toast and leave through
     * SelectRoleActivity.QuitFromStudent without any dialog.
     */
    private void showErrorMessageDialog(BaseException e, View.OnClickListener retryEvent, View.OnClickListener canelEvent) {
        String msg;
        if (e.code < NetworkError.NETWORK_STATUS_EEROR.code) {
            if (e.code == NetworkError.NETWORK_NO_CONNECTION.code) {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            } else if (e.code == NetworkError.NETWORK_DOWNLOAD_ERROR.code) {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            } else {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            }
        } else if (e.code < NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
            msg = Utils.getApp().getString(R.string.st_string_id1210);
        } else {
            if (e != null && e.message != null) {
                msg = e.message;
                if(e.code == 100105 || e.code == 100103) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1191));
                    SelectRoleActivity.QuitFromStudent(mActivity);
                    return;
                }
            } else {
                msg = Utils.getApp().getString(R.string.st_string_id1210);
            }
        }
        // The generic message gets a two-button dialog whose first listener runs the cancel action
        // and second runs retry; any other message gets a single-button prompt that only cancels.
        if (TextUtils.equals(msg, Utils.getApp().getString(R.string.st_string_id1210))) {
            DialogUtils.showPKConfirmCancelDialog(mActivity,
                    "",
                    msg,
                    Utils.getApp().getString(R.string.st_string_id1211),
                    Utils.getApp().getString(R.string.st_string_id1212),
                    v -> {
                        if (canelEvent != null) {
                            canelEvent.onClick(v);
                        }
                    },
                    v -> {
                        if (retryEvent != null) {
                            retryEvent.onClick(v);
                        }
                    });
        } else {
            DialogUtils.showPKPromptDialog(mActivity, "", msg, "", v -> {
                if (canelEvent != null) {
                    canelEvent.onClick(v);
                }
            });
        }
    }

    /**
     * The screen closes whether or not the give-up request succeeds; the callbacks differ only in
     * what they receive.
     */
    private void giveUp() {
        showPKLoading(Utils.getApp().getString(R.string.st_string_id1294),false);
        networkManager.giveUpGame(battle.id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hidePKLoading();
                GroupWordKingActivity.this.finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {
                hidePKLoading();
                GroupWordKingActivity.this.finish();
            }
        });
    }


    /**
     * The manager is a singleton that outlives this activity, so the countdown started through
     * startCountDown, whose listener writes to this activity's views, is cancelled when the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handleFinish();
    }

    synchronized private void handleFinish() {
        if(groupWordKingManager != null) {
            groupWordKingManager.cancelCountDown();
        }
    }

    /**
     * Draws one header cell per question, chosen by the cell's position relative to curPageIndex:
     * the current cell, the one just before it, older cells, and later cells that only show their
     * number.
     */
    class HeaderIndexAdapter extends RecyclerView.Adapter<HeaderIndexAdapter.IndexViewHolder> {

        Context context;
        LayoutInflater layoutInflater;
        List<Question> questionList;

        public HeaderIndexAdapter(List<Question> questionList) {
            this.questionList = questionList;
            context = GroupWordKingActivity.this;
            layoutInflater = LayoutInflater.from(GroupWordKingActivity.this);
        }

        class IndexViewHolder  extends RecyclerView.ViewHolder{

            View root;
            TextView indexTV;

            public IndexViewHolder(View itemView) {
                super(itemView);
                root = itemView.findViewById(R.id.root);
                indexTV = (TextView) itemView.findViewById(R.id.iwi_index);
            }
        }

        @Override
        public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IndexViewHolder(layoutInflater.inflate(R.layout.item_wordking_index, parent,false));
        }

        @Override
        public void onBindViewHolder(IndexViewHolder holder, int position) {
            // Cells show 1-based numbers, so position 0 reads "1".
            holder.indexTV.setText(""+(position+1));
            // For the current cell: if its round is finished, the cell shrinks from 1.2 to 0.3,
            // swaps its number for a right or wrong icon, and grows back to 1.2. Otherwise its
            // number turns yellow and the cell grows from 1 to 1.2.
            if(position == curPageIndex) {
                if(groupWordKingManager.isTopicFinished(position)) {
                    View child = holder.root;
                    AnimatorSet firstAnimatorSet = getScaleViewSet(child,1.2f,0.3f,300);
                    firstAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            child.findViewById(R.id.iwi_index).setVisibility(View.GONE);
                            ImageView gradeIV = (ImageView) child.findViewById(R.id.iwi_statusImg);
                            Question question = groupWordKingManager.getAllQuestions().get(curPageIndex);
                            if(groupWordKingManager.getMe().checkRight(question,
                                    groupWordKingManager.getMe().getSelectAction(question.id))) {
                                gradeIV.setImageResource(R.drawable.ic_right);
                            } else {
                                gradeIV.setImageResource(R.drawable.ic_error1);
                            }
                            AnimatorSet secondAnimatorSet = getScaleViewSet(child,0.3f,1.2f,300);
                            secondAnimatorSet.start();
                        }
                    });
                    firstAnimatorSet.start();
                } else {
                    holder.indexTV.setTextColor(ContextCompat.getColor(context,R.color.yellow_d));
                    AnimatorSet animatorSet = getScaleViewSet(holder.root,1f,1.2f,300);
                    animatorSet.start();
                }
            }

            // The cell just before the current one shows its result icon and shrinks from the 1.2
            // highlight back to normal size, so with curPageIndex 2 this branch handles position
            // 1.
            if(position == curPageIndex - 1 ) {
                holder.indexTV.setVisibility(View.GONE);
                ImageView gradeIV = (ImageView) holder.root.findViewById(R.id.iwi_statusImg);
                Question question = groupWordKingManager.getAllQuestions().get(position);

                if(groupWordKingManager.getMe().checkRight(question,
                        groupWordKingManager.getMe().getSelectAction(question.id))) {
                    gradeIV.setImageResource(R.drawable.ic_right);
                } else {
                    gradeIV.setImageResource(R.drawable.ic_error1);
                }
                AnimatorSet animatorSet = getScaleViewSet(holder.root,1.2f,1f,300);
                animatorSet.start();
            }

            // Older cells show their icon, and the 1-to-1 scale animation keeps a rebound cell at
            // normal size; for example, with curPageIndex 2 this branch handles position 0.
            if(position <= curPageIndex -2) {
                holder.indexTV.setVisibility(View.GONE);
                ImageView gradeIV = (ImageView) holder.root.findViewById(R.id.iwi_statusImg);
                Question question = groupWordKingManager.getAllQuestions().get(position);
                if(groupWordKingManager.getMe().checkRight(question,
                        groupWordKingManager.getMe().getSelectAction(question.id))) {
                    gradeIV.setImageResource(R.drawable.ic_right);
                } else {
                    gradeIV.setImageResource(R.drawable.ic_error1);
                }
                AnimatorSet animatorSet = getScaleViewSet(holder.root,1f,1f,300);
                animatorSet.start();
            }
        }

        @Override
        public int getItemCount() {
            return questionList.size();
        }
    }

    /**
     * Carries the finished question's id and whether all rounds are over; the one-argument
     * constructor leaves hasAllFinished false, so onQuestionFinish moves to the next round.
     */
    public static class FinishQuestionEvent extends EventConsts.BaseEvent {
        public long questionId;
        public boolean hasAllFinished;

        public FinishQuestionEvent(int questionId) {
            this.questionId = questionId;
        }

        public FinishQuestionEvent(boolean isAllFinished, int questionId) {
            this.hasAllFinished = isAllFinished;
            this.questionId = questionId;
        }
    }

}
