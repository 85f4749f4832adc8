/*
 * Runs the matchmaking screen for a PK game: it animates the two player panels in, asks the server
 * to create a battle or tutorial, downloads any question audio and images, and then hands the
 * battle to the game manager that matches gameType. The panels enter and the spinner starts once
 * the window first gains focus. The server calls, the download worker and the delayed animation
 * runnables report back on the main thread, where they share match_state, pkMatchResponse,
 * hasClickBack and hasEndAimation. match_state chooses which step a retry repeats and how onResume
 * and onPause treat sounds 10 and 11. hasClickBack makes late callbacks return early once the user
 * has backed out. Every exit, whether success or back, goes through endAnimation, which runs once
 * and then finishes the activity.
 */
package com.zalbevia.student.pk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.NetworkError;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.pk.speedclear.CardPairingManager;
import com.zalbevia.student.pk.wordking.GroupWordKingManager;
import com.zalbevia.student.pk.wordking.WordKingManager;
import com.zalbevia.student.response.PKMatchResponse;
import com.zalbevia.student.response.PKStartResponse;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.arena.ArenaStudent;
import com.zalbevia.student.response.vo.arena.BattleCompetitor;
import com.zalbevia.student.response.vo.arena.BattleGroup;
import com.zalbevia.student.response.vo.arena.Competitor;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.view.OverlayImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Group layouts and group data are used when gameType is 3; any other type uses the one-on-one
 * layout and battle.opponent.
 */
public class PKMatchActivity extends BaseActivity {


    /**
     * Values 0 to 3 mark the step that failed; handleMatchException's retry button switches on
     * them to repeat that step.
     */
    public final static int CREATE_BATTLE_FAIL = 0;
    public final static int CREATE_TUTORIAL_FAIL = 1;
    public final static int DOWNLOAD_RESOURSE_FAIL = 2;
    public final static int START_BATTLE_FAIL = 3;

    /**
     * Values 4 to 7 mark the step that last succeeded; only START_BATTLE_SUCCESS is read
     * elsewhere, by onResume, onPause and onBackPressed.
     */
    public final static int CREATE_BATTLE_SUCCESS = 4;
    public final static int CREATE_TUTORIAL_SUCCESS = 5;
    public final static int DOWNLOAD_RESOURSE_FSUCCESS = 6;
    public final static int START_BATTLE_SUCCESS = 7;

    /**
     * Read from the "gameMode" extra; MODE_TUTORIAL skips the startBattle request and goes
     * straight to startGame.
     */
    public final static int MODE_TUTORIAL = 1;
    public final static int MODE_PK = 2;

    private View center_view;

    private ImageView vs_iv;
    private RelativeLayout multi_player_info_rl;
    private RelativeLayout multi_enemy_info_rl;
    private RelativeLayout player_info_rl;
    private RelativeLayout enemy_info_rl;
    private LinearLayout player_info_ll;
    private LinearLayout enemy_info_container_ll;
    private ImageView player_info_bg_iv;
    private ImageView enemy_info_bg_iv;

    private OverlayImageView player_head_iv;
    private TextView player_name_tv;
    private TextView player_city_tv;
    private TextView player_age_tv;
    private ImageView search_iv;
    private TextView search_tv;
    private OverlayImageView enemy_head_iv;
    private TextView enemy_name_tv;
    private TextView enemy_city_tv;
    private TextView enemy_age_tv;

    private ImageView lighting_down_iv;
    private ImageView lighting_up_iv;

    private ImageView loading_iv;
    private TextView loding_tv;

    private LinearLayout enemy_detail_info_tv;
    private SoundManager soundManager;

    /**
     * Read from the "gameType" extra, with 1 as the default. It selects the layout, which race
     * data holds the topics, whether resources are downloaded and which game manager gets the
     * battle.
     */
    private int gameType;
    private int gameMode;

    /**
     * Starts at -1, a value that matches none of the constants, so the retry switch does nothing
     * and onResume still resumes sound 10.
     */
    private int match_state = -1;
    private PKMatchResponse pkMatchResponse;
    private ArenaStudent student;


    /**
     * Set only by finishPage; pending network, download and delayed callbacks check it and return
     * so they do not act on a page that is closing.
     */
    private boolean hasClickBack;
    /**
     * Set by endAnimation so the exit animation and finish() run only once; while set,
     * onBackPressed ignores presses.
     */
    private boolean hasEndAimation;
    /**
     * Keeps onWindowFocusChanged from replaying the entry animation and starting a second match
     * request on later focus changes.
     */
    private boolean hasInit = false;
    /**
     * Set when the spinner appears and the request is sent; startGameOntime measures the 3000 ms
     * minimum from this moment.
     */
    private long startMatchTime;
    /**
     * Counts successful downloads in one downloadPKResources run; it is compared with the number
     * of unique URLs to decide success.
     */
    private int hasDownloadCount;

    /**
     * context must be an Activity, since the cast for overridePendingTransition would otherwise
     * throw ClassCastException; passing 0, 0 suppresses the transition animation.
     */
    public static void start(Context context, int type, int mode) {
        Intent intent = new Intent(context, PKMatchActivity.class);
        intent.putExtra("gameMode", mode);
        intent.putExtra("gameType", type);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Uses MODE_PK, so the match goes through createBattle and startBattle.
     */
    public static void start(Context context, int type) {
        start(context, type, MODE_PK);
    }


    /**
     * The window feature is requested before setContentView, as Android requires. The stored
     * ArenaStudent may come back null, in which case setStudentInfo leaves the player views as
     * laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pkmatch);
        Intent intent = getIntent();
        gameMode = intent.getIntExtra("gameMode", MODE_PK);
        gameType = intent.getIntExtra("gameType", 1);
        student = (ArenaStudent) DataUtils.GetPreferenceObject(mActivity, "com_tiantian_student", "PK_STUDENT_INFO", ArenaStudent.class);
        soundManager = SoundManager.getInstance(mActivity);
        // Only binds views and fills in static info here; animations and network work wait for the
        // first window focus.
        initView();


    }

    /**
     * 开始封装好activity的开场动画
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starting in the first focus change, not in onCreate, runs the entry animation once the
        // window is shown; every later focus change (for example a dialog closing) is ignored
        // through hasInit.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasInit) {
            hasInit = true;
            setStartAnimation();
        }
    }

    /**
     * Binds every view, switches between the team and one-on-one layouts, and then fills in the
     * local student and sizes the lighting images.
     */
    private void initView() {

//加载 view
        player_head_iv = (OverlayImageView) findViewById(R.id.player_head_iv);
        player_name_tv = (TextView) findViewById(R.id.player_name_tv);
        player_city_tv = (TextView) findViewById(R.id.player_city_tv);
        player_age_tv = (TextView) findViewById(R.id.player_age_tv);
        player_info_rl = (RelativeLayout) findViewById(R.id.player_info_rl);
        search_iv = (ImageView) findViewById(R.id.search_iv);
        search_tv = (TextView) findViewById(R.id.search_tv);
        enemy_head_iv = (OverlayImageView) findViewById(R.id.enemy_head_iv);
        enemy_name_tv = (TextView) findViewById(R.id.enemy_name_tv);
        enemy_city_tv = (TextView) findViewById(R.id.enemy_city_tv);
        enemy_age_tv = (TextView) findViewById(R.id.enemy_age_tv);


        enemy_detail_info_tv = (LinearLayout) findViewById(R.id.enemy_detail_info_tv);
        enemy_info_container_ll = (LinearLayout) findViewById(R.id.enemy_info_container_ll);

        loding_tv = (TextView) findViewById(R.id.loding_tv);

        enemy_info_rl = (RelativeLayout) findViewById(R.id.enemy_info_rl);
        vs_iv = (ImageView) findViewById(R.id.vs_iv);
        center_view = findViewById(R.id.center_view);
        lighting_up_iv = (ImageView) findViewById(R.id.lighting_up_iv);
        lighting_down_iv = (ImageView) findViewById(R.id.lighting_down_iv);

        loading_iv = (ImageView) findViewById(R.id.loading_iv);
        player_info_bg_iv = (ImageView) findViewById(R.id.player_info_bg_iv);
        enemy_info_bg_iv = (ImageView) findViewById(R.id.enemy_info_bg_iv);
        enemy_info_bg_iv = (ImageView) findViewById(R.id.enemy_info_bg_iv);
        player_info_ll = (LinearLayout) findViewById(R.id.player_info_ll);
        multi_player_info_rl = (RelativeLayout) findViewById(R.id.multi_player_info_rl);
        multi_enemy_info_rl = (RelativeLayout) findViewById(R.id.multi_enemy_info_rl);

        // The team layout hides the single info block and the search indicator. In the one-on-one
        // layout the enemy container stays as laid out until showEnemyInfo makes it visible.
        if (gameType == 3) {
            //组队界面的初始化
            multi_player_info_rl.setVisibility(View.VISIBLE);
            multi_enemy_info_rl.setVisibility(View.VISIBLE);
            player_info_ll.setVisibility(View.GONE);
            enemy_info_container_ll.setVisibility(View.GONE);
            search_iv.setVisibility(View.GONE);
            search_tv.setVisibility(View.GONE);
            player_info_bg_iv.setImageResource(R.drawable.img_peoplepk_bg1);
            enemy_info_bg_iv.setImageResource(R.drawable.img_peoplepk_bg2);
        } else {
            //单人对战的初始化
            multi_player_info_rl.setVisibility(View.GONE);
            multi_enemy_info_rl.setVisibility(View.GONE);
            player_info_ll.setVisibility(View.VISIBLE);
            search_iv.setVisibility(View.VISIBLE);
            search_tv.setVisibility(View.VISIBLE);
            player_info_bg_iv.setImageResource(R.drawable.bg_match_red);
            enemy_info_bg_iv.setImageResource(R.drawable.bg_match_blue);
        }
        //加载学生信息
        setStudentInfo();
        //设置Lighting的初始化信息
        setLightingViewInfo();

    }

    /**
     * Nothing is shown when no student was stored in preferences.
     */
    private void setStudentInfo() {
        if (student != null) {
            // In team mode the local student fills the player2 slot; setSameTeamInfo later puts
            // teammates into player1 and player3.
            if (gameType == 3) {
                OverlayImageView player2_head_iv = (OverlayImageView) findViewById(R.id.player2_head_iv);
                TextView player2_name_tv = (TextView) findViewById(R.id.player2_name_tv);
                TextView player2_age_tv = (TextView) findViewById(R.id.player2_age_tv);
                TextView player2_city_tv = (TextView) findViewById(R.id.player2_city_tv);


                player2_name_tv.setText("" + student.name);
                player2_age_tv.setText("" + student.resolveAgeStr());
                player2_city_tv.setText("" + student.resolveCity());
                ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, player2_head_iv.getInnerView());
                ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelFrameImageUrl, player2_head_iv.getOuterView());
                ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelPlateImageUrl, player2_head_iv.getLevelView());
                ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().equipFrameImageUrl, player2_head_iv.getEquipView());


            } else {
                //单人状态，显示个人信息
                player_age_tv.setText(student.resolveAgeStr());
                player_city_tv.setText(student.resolveCity());
                player_name_tv.setText("" + student.name);
                ImageManager.GetInstance().displayPKPortrait(student.portraitUrl, player_head_iv.getInnerView());
                ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelFrameImageUrl, player_head_iv.getOuterView());
                ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().levelPlateImageUrl, player_head_iv.getLevelView());
                ImageManager.GetInstance().displayGlideImage(mActivity, student.resolvePortraitFrame().equipFrameImageUrl, player_head_iv.getEquipView());

            }
        }
    }

    /**
     * 创建游戏对战
     */
    private void createBattle() {
        // On success the response is stored, the opponent is shown, and the flow moves to the 3000
        // ms gate (type 2, which needs no download) or to downloadPKResources. A failure records
        // CREATE_BATTLE_FAIL so a retry calls createBattle again.
        networkManager.createBattle(gameType, new RequestListener<PKMatchResponse>() {
            @Override
            public void onSuccess(PKMatchResponse response) {
                // The state is recorded before the hasClickBack check, so it reflects the server
                // result even when the page is closing.
                match_state = CREATE_BATTLE_SUCCESS;
                if (hasClickBack) return;

                pkMatchResponse = response;
                setEnemyInfo();
                if (gameType == 2) {
                    startGameOntime();
                } else {
                    downloadPKResources();
                }


            }

            @Override
            public void onFailure(BaseException ex, Throwable t) {
                // handleMatchException reads this value when the retry button is pressed.
                match_state = CREATE_BATTLE_FAIL;
                handleMatchException(ex);
            }
        });

    }


    /**
     * 设置参战学生信息
     */
    private void setPlayersInfo() {

        // Does nothing outside team mode; each group goes to the own-team or other-team filler
        // according to isSelfGroup.
        if (gameType == 3) {
            List<BattleGroup> battleGroupList = pkMatchResponse.battle.battleGroupList;
            for (int i = 0; i < battleGroupList.size(); i++) {
                BattleGroup battleGroup = battleGroupList.get(i);
                if (battleGroup.isSelfGroup) {
                    setSameTeamInfo(battleGroup);
                } else {
                    setAnotherTeamInfo(battleGroup);
                }
            }
        }
    }

    /**
     * Fills the own-team slots in list order with the first two competitors that are not the local
     * student, the first into player1 and the second into player3; the student already sits in
     * player2. Any further competitors are not shown.
     */
    private void setSameTeamInfo(BattleGroup battleGroup) {
        OverlayImageView player1_head_iv = (OverlayImageView) findViewById(R.id.player1_head_iv);
        TextView player1_name_tv = (TextView) findViewById(R.id.player1_name_tv);
        TextView player1_age_tv = (TextView) findViewById(R.id.player1_age_tv);
        TextView player1_city_tv = (TextView) findViewById(R.id.player1_city_tv);

        OverlayImageView player3_head_iv = (OverlayImageView) findViewById(R.id.player3_head_iv);
        TextView player3_name_tv = (TextView) findViewById(R.id.player3_name_tv);
        TextView player3_age_tv = (TextView) findViewById(R.id.player3_age_tv);
        TextView player3_city_tv = (TextView) findViewById(R.id.player3_city_tv);

        List<BattleCompetitor> battleCompetitorList = battleGroup.competitorList;
        int sameCount = 0;
        for (int i = 0; i < battleCompetitorList.size(); i++) {
            BattleCompetitor battleCompetitor = battleCompetitorList.get(i);
            // sameCount tracks how many teammate slots are filled: at 0 the competitor goes to
            // player1, and at 1 to player3, after which the loop breaks. Entries marked isSelf are
            // skipped.
            if (!battleCompetitor.isSelf && sameCount == 1) {
                setPlayerInfo(player3_head_iv, player3_name_tv, player3_city_tv, player3_age_tv, battleCompetitor.competitor);
                break;
            } else if (!battleCompetitor.isSelf && sameCount == 0) {
                setPlayerInfo(player1_head_iv, player1_name_tv, player1_city_tv, player1_age_tv, battleCompetitor.competitor);
                sameCount += 1;
            }
        }

    }

    /**
     * Fills one slot; portrait, level frame, level plate and equip frame are loaded into the four
     * layers of the OverlayImageView.
     */
    private void setPlayerInfo(OverlayImageView player1_head_iv, TextView player1_name_tv, TextView player1_city_tv, TextView player1_age_tv, Competitor competitor) {
        player1_name_tv.setText("" + competitor.name);
        player1_city_tv.setText(competitor.resolveCity());
        player1_age_tv.setText(competitor.resolveAgeStr());
        player1_name_tv.setVisibility(View.VISIBLE);

        ImageManager.GetInstance().displayPKPortrait(competitor.portraitUrl, player1_head_iv.getInnerView());
        ImageManager.GetInstance().displayGlideImage(mActivity, competitor.resolvePortraitFrame().levelFrameImageUrl, player1_head_iv.getOuterView());
        ImageManager.GetInstance().displayGlideImage(mActivity, competitor.resolvePortraitFrame().levelPlateImageUrl, player1_head_iv.getLevelView());
        ImageManager.GetInstance().displayGlideImage(mActivity, competitor.resolvePortraitFrame().equipFrameImageUrl, player1_head_iv.getEquipView());
    }


    /**
     * Fills up to three enemy slots in list order with competitors whose isSelf is false; later
     * entries are ignored.
     */
    private void setAnotherTeamInfo(BattleGroup battleGroup) {
        OverlayImageView enemy1_head_iv = (OverlayImageView) findViewById(R.id.enemy1_head_iv);
        TextView enemy1_name_tv = (TextView) findViewById(R.id.enemy1_name_tv);
        TextView enemy1_age_tv = (TextView) findViewById(R.id.enemy1_age_tv);
        TextView enemy1_city_tv = (TextView) findViewById(R.id.enemy1_city_tv);

        OverlayImageView enemy2_head_iv = (OverlayImageView) findViewById(R.id.enemy2_head_iv);
        TextView enemy2_name_tv = (TextView) findViewById(R.id.enemy2_name_tv);
        TextView enemy2_age_tv = (TextView) findViewById(R.id.enemy2_age_tv);
        TextView enemy2_city_tv = (TextView) findViewById(R.id.enemy2_city_tv);

        OverlayImageView enemy3_head_iv = (OverlayImageView) findViewById(R.id.enemy3_head_iv);
        TextView enemy3_name_tv = (TextView) findViewById(R.id.enemy3_name_tv);
        TextView enemy3_age_tv = (TextView) findViewById(R.id.enemy3_age_tv);
        TextView enemy3_city_tv = (TextView) findViewById(R.id.enemy3_city_tv);

        // Trace for three non-self competitors: the first reaches only the count-0 check and fills
        // enemy1 (count 1); the second matches count 1 and fills enemy2 (count 2); the third
        // matches count 2, fills enemy3 and breaks.
        List<BattleCompetitor> battleCompetitorList = battleGroup.competitorList;
        int anotherCount = 0;
        for (int i = 0; i < battleCompetitorList.size(); i++) {
            BattleCompetitor competitor = battleCompetitorList.get(i);
            if (!competitor.isSelf && anotherCount == 2) {
                setPlayerInfo(enemy3_head_iv, enemy3_name_tv, enemy3_city_tv, enemy3_age_tv, competitor.competitor);
                break;
            } else if (!competitor.isSelf && anotherCount == 1) {
                setPlayerInfo(enemy2_head_iv, enemy2_name_tv, enemy2_city_tv, enemy2_age_tv, competitor.competitor);
                anotherCount += 1;
            }
            // This check comes after the else-if, so a competitor placed in enemy2 in the same
            // pass has already raised the count to 2 and is not placed again.
            if (!competitor.isSelf && anotherCount == 0) {
                setPlayerInfo(enemy1_head_iv, enemy1_name_tv, enemy1_city_tv, enemy1_age_tv, competitor.competitor);
                anotherCount += 1;
            }
        }

    }


    /**
     * 创建新手教程对战
     */
    public void createTutorial() {
        // A tutorial always goes through downloadPKResources, whatever gameType is; a failure
        // records CREATE_TUTORIAL_FAIL so a retry calls createTutorial.
        networkManager.createTutorial(new RequestListener<PKMatchResponse>() {
            @Override
            public void onSuccess(PKMatchResponse response) {
                match_state = CREATE_TUTORIAL_SUCCESS;
                if (hasClickBack) return;
                pkMatchResponse = response;
                setEnemyInfo();
                downloadPKResources();
            }

            @Override
            public void onFailure(BaseException ex, Throwable t) {
                match_state = CREATE_TUTORIAL_FAIL;
                handleMatchException(ex);
            }
        });

    }

    /**
     * 设置对手信息
     */
    public void setEnemyInfo() {
        // Team mode shows opponents through setAnotherTeamInfo instead. The values are set right
        // after creation, but the container is only revealed by showEnemyInfo in startGame.
        if (gameType != 3) {
            ArenaStudent opponent = pkMatchResponse.battle.opponent;
            // With no opponent in the response, the enemy views keep their layout contents.
            if (opponent != null) {
                enemy_name_tv.setText(opponent.name);
                enemy_city_tv.setText(opponent.resolveCity());
                enemy_age_tv.setText(opponent.resolveAgeStr());
                ImageManager.GetInstance().displayPKPortrait(opponent.portraitUrl, enemy_head_iv.getInnerView());
                ImageManager.GetInstance().displayGlideImage(mActivity, opponent.resolvePortraitFrame().levelFrameImageUrl, enemy_head_iv.getOuterView());
                ImageManager.GetInstance().displayGlideImage(mActivity, opponent.resolvePortraitFrame().levelPlateImageUrl, enemy_head_iv.getLevelView());
                ImageManager.GetInstance().displayGlideImage(mActivity, opponent.resolvePortraitFrame().equipFrameImageUrl, enemy_head_iv.getEquipView());

            }
        }
    }

    /**
     * 异常处理
     *
     * @param ex
     */
    private void handleMatchException(BaseException ex) {
//停止背景音乐，点击后重新播放
        soundManager.pauseSound(10);
        // Sound 10 is paused before this check, so it stays paused even when the page is already
        // closing.
        if (hasClickBack) return;
        Log.e("tagggg", "handleMatchException: " + ex.code + "****" + ex.message);
        // Only the three network error codes offer a retry dialog. Any other code shows a toast,
        // posts PKMatchErrorEvent and finishes at once.
        if (ex.code == NetworkError.NETWORK_NO_CONNECTION.code || ex.code == NetworkError.NETWORK_EEROR.code || ex.code == NetworkError.NETWORK_DOWNLOAD_ERROR.code) {
            DialogUtils.showPKConfirmCancelDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1210), Utils.getApp().getString(R.string.st_string_id1211), Utils.getApp().getString(R.string.st_string_id1212), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                    点击取消
                    EventManager.GetInstance().post(new EventConsts.PKMatchErrorEvent());
                    PKMatchActivity.this.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                    点击重试
                    soundManager.resumeSound(10);
                    // Repeats only the step that failed according to match_state; any other value
                    // matches no case, so nothing is called.
                    switch (match_state) {
                        case CREATE_TUTORIAL_FAIL:
                            createTutorial();
                            break;
                        case CREATE_BATTLE_FAIL:
                            createBattle();
                            break;
                        case DOWNLOAD_RESOURSE_FAIL:
                            downloadPKResources();
                            break;
                        case START_BATTLE_FAIL:
                            startBattle();
                            break;
                    }
                }
            });
        } else {
            // The error event is posted before finish, as in the dialog's cancel button.
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1245));
            EventManager.GetInstance().post(new EventConsts.PKMatchErrorEvent());
            finish();
        }
    }

    /**
     * 下载游戏资源
     */
    private void downloadPKResources() {
        // Team battles read the topics from groupVocabularyAnswerRaceData, and all others from
        // vocabularyAnswerRaceData.
        List<Topic> topics = null;
        if (gameType == 3) {
            topics = pkMatchResponse.battle.groupVocabularyAnswerRaceData.gameData.topics;
        } else {
            topics = pkMatchResponse.battle.vocabularyAnswerRaceData.gameData.topics;
        }

        // A Set removes duplicate URLs. Example: four questions, each with an audio and an image
        // URL, where two share one audio file, give 7 URLs to fetch; null or empty URLs are
        // skipped.
        final Set<String> downloadUrlSet = new HashSet<String>();
        if (topics != null) {
            for (Topic topic : topics) {
                ArrayList<Question> questions = topic.questions;
                if (questions != null) {
                    for (Question question : questions) {
                        if (StringUtils.isNotEmpty(question.audioUrl)) {
                            downloadUrlSet.add(question.audioUrl);
                        }
                        if (StringUtils.isNotEmpty(question.imageUrl)) {
                            downloadUrlSet.add(question.imageUrl);
                        }
                    }
                }
            }

        }

        // 重试时重新计数
        hasDownloadCount = 0;
        // The result is checked on the main looper, because match_state, the UI and
        // handleMatchException are all touched there.
        final Handler handler = new Handler(Looper.getMainLooper());
        // With no URLs at all, the flow goes straight to the 3000 ms gate.
        if (downloadUrlSet.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<BaseException> exceptionList = new ArrayList<>();
                    for (String url : downloadUrlSet) {
                        // Files are fetched one after another on this worker thread; each success
                        // adds 1 to hasDownloadCount, and each failure records its exception.
                        networkManager.downloadFileSync(url, GlobalSettingManager.GetDownloadSavePath(url), false, new DownloadListener() {
                            @Override
                            public void onSuccess(File file) {
                                hasDownloadCount++;
                            }

                            @Override
                            public void onFailure(BaseException ex, Throwable t) {
                                exceptionList.add(ex);
                            }

                            @Override
                            public void onProgress(float percentage) {
                            }
                        });
                    }
                    // Runs once, after every URL has been passed to downloadFileSync.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hasClickBack) return;
                            // Success requires every unique URL to have succeeded. In the example
                            // above, 6 of 7 gives DOWNLOAD_RESOURSE_FAIL and the retry dialog, and
                            // a retry downloads all 7 again.
                            if (hasDownloadCount == downloadUrlSet.size()) {
                                match_state = DOWNLOAD_RESOURSE_FSUCCESS;
                                //下载成功直接开始游戏
                                startGameOntime();
                            } else {
                                match_state = DOWNLOAD_RESOURSE_FAIL;
                                // If downloads fell short without reporting any exception, a
                                // NETWORK_EEROR exception is created so that the retry dialog is
                                // offered; only the first exception is handled.
                                if (exceptionList.size() == 0) {
                                    exceptionList.add(new BaseException(NetworkError.NETWORK_EEROR));
                                }
                                handleMatchException(exceptionList.get(0));
                            }
                        }
                    });

                }
            }).start();

        } else {
            //资源文件不存在用不到下载，直接开始
            startGameOntime();
        }
    }

    /**
     * 开始开始游戏
     */
    private void startBattle() {
        // Requires pkMatchResponse from a successful create call. A failure records
        // START_BATTLE_FAIL, so a retry repeats only this request.
        networkManager.startBattle(pkMatchResponse.battle.id, new RequestListener<PKStartResponse>() {

            @Override
            public void onSuccess(PKStartResponse response) {
//                在这里存储Item卡片
                StackedItemsManager.getInstance().setStackedItemList(response.usableItems);
                // The usable items are stored before the hasClickBack check, so they are saved
                // even when the user has already backed out.
                if (hasClickBack) return;
                startGame();
            }

            @Override
            public void onFailure(BaseException ex, Throwable t) {
                match_state = START_BATTLE_FAIL;
                handleMatchException(ex);
            }
        });

    }

    /**
     * 限制匹配时间至少三秒钟
     */
    public void startGameOntime() {

//        如果加载时间大于三秒，直接开始
//      如果小于三秒，延期。确保至少三秒后开始
        long currentTime = System.currentTimeMillis();
        // Example: a response that arrives 1200 ms after the spinner started waits a further 3000
        // - 1200 = 1800 ms; at 3400 ms it proceeds at once. Tutorials skip startBattle.
        if (currentTime - startMatchTime >= 3000) {
            if (gameMode == MODE_TUTORIAL) {
                startGame();
            } else {
                startBattle();
            }
        } else {
            // The runnable is posted on loading_iv, and it checks hasClickBack because the user
            // may back out during the wait.
            loading_iv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasClickBack) return;
                    if (gameMode == MODE_TUTORIAL) {
                        startGame();
                    } else {
                        startBattle();
                    }
                }
            }, 3000 - (currentTime - startMatchTime));
        }
    }

    /**
     * 暂停匹配音乐，显示游戏参赛人信息
     */
    public void startGame() {

        // The spinner fades out over 300 ms, and its repeating rotation is cleared only once the
        // fade has ended and the view is gone.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loading_iv.setVisibility(View.GONE);
                loading_iv.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loading_iv.startAnimation(alphaAnimation);
        // From here on, onResume leaves sound 10 alone, onPause pauses sound 11, and a back press
        // asks for confirmation.
        match_state = START_BATTLE_SUCCESS;
        soundManager.stopSound(10);
        // Sound 11 starts only while the activity is in the RUN state, so nothing plays if the
        // screen is not in front.
        if (activityState == ActivityState.RUN) {
            soundManager.playSound(11);
        }

        // Team mode fills in both rosters now; one-on-one mode reveals the opponent that
        // setEnemyInfo already filled in.
        if (gameType != 3) {
            //只有P2P才能显示信息，组队在入场时显示信息
            showEnemyInfo();
        } else {
            setPlayersInfo();
        }
        showLighting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the game has started, coming back to the foreground resumes sound 10, which
        // onPause paused.
        if (match_state != START_BATTLE_SUCCESS) {
//            开始游戏，不能打扰背景音乐播放
            soundManager.resumeSound(10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a back press sound 10 is stopped instead of paused, so onResume cannot bring it
        // back while the page closes.
        if (match_state == START_BATTLE_SUCCESS) {
            //成功之后播放的顺序音效，暂停
            soundManager.pauseSound(11);
        } else if (hasClickBack) {
            //当用户点击返回后，主动暂停掉背景音乐
            soundManager.stopSound(10);
        } else {
            soundManager.pauseSound(10);
        }
    }


    /**======================================动效===========*/

    /**
     * 设置初始状态
     */
    private void setStartAnimation() {
        // The player panel drops in from one of its own heights above, and the enemy panel rises
        // from one height below, both over 415 ms.
        player_info_rl.setVisibility(View.VISIBLE);
        enemy_info_rl.setVisibility(View.VISIBLE);
        vs_iv.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(415);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        player_info_rl.startAnimation(translateAnimation);

        TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation1.setDuration(415);
        translateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        enemy_info_rl.startAnimation(translateAnimation1);

//        vs动效
        AnimationSet animationSet1 = new AnimationSet(false);
        // The set's 448 ms duration applies to its children: the VS image shrinks from 3x to
        // normal size around its centre while fading in.
        animationSet1.setDuration(448);
        ScaleAnimation scaleAnimation = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet1.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The fade waits 199 ms, so the VS appears partway through the scale; setFillAfter keeps
        // it visible and at normal size afterwards.
        alphaAnimation.setStartOffset(198 + 1);
        animationSet1.addAnimation(alphaAnimation);


        animationSet1.setFillAfter(true);
        vs_iv.startAnimation(animationSet1);

        // 350 ms after the entry animation begins, the spinner appears and the match request is
        // sent.
        loading_iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationSet animationSet = new AnimationSet(false);


                AlphaAnimation loadingAlev = new AlphaAnimation(0f, 1f);
                loadingAlev.setDuration(100);
                loadingAlev.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSet.addAnimation(loadingAlev);

                // -360 degrees turns the spinner counterclockwise once per second, repeating until
                // startGame or finishPage clears it.
                RotateAnimation rotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                animationSet.addAnimation(rotateAnimation);


                loading_iv.setVisibility(View.VISIBLE);
                loading_iv.startAnimation(animationSet);

                // The timestamp is taken as the request is sent, so the 3000 ms minimum counts
                // from the moment the spinner becomes visible.
                startMatchTime = System.currentTimeMillis();
                soundManager.playSound(10, true);
                // Exactly one of the two create requests is sent, chosen by gameMode; its
                // callbacks drive the rest of the flow.
                if (gameMode == MODE_TUTORIAL) {
                    createTutorial();
                } else {
                    createBattle();
                }
            }
        }, 350);
    }


    /**
     * Makes both lighting images square, each side half the screen width; on a 1080-pixel-wide
     * screen that is 540 x 540. The layout params must be RelativeLayout params for the casts to
     * work.
     */
    private void setLightingViewInfo() {
        int windowHeight = this.getResources().getDisplayMetrics().heightPixels;
        int windowWidth = this.getResources().getDisplayMetrics().widthPixels;
//            根据屏幕宽高，初始化两边宽度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lighting_up_iv.getLayoutParams();
        layoutParams.height = windowWidth / 2;
        layoutParams.width = windowWidth / 2;
        lighting_up_iv.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) lighting_down_iv.getLayoutParams();
        layoutParams1.height = windowWidth / 2;
        layoutParams1.width = windowWidth / 2;
        lighting_down_iv.setLayoutParams(layoutParams1);

    }

    /**
     * 显示对手信息
     */
    private void showEnemyInfo() {
        // The enemy block scales from 3x to normal size while fading in over 265 ms; the pivot
        // sits about a third of the way down the block.
        enemy_info_container_ll.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(265);
        ScaleAnimation scaleAnimation = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.32051283f);
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The search indicator is removed only after the opponent has fully appeared, so
                // the area is never left empty.
                search_tv.setVisibility(View.GONE);
                search_iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        enemy_info_container_ll.startAnimation(animationSet);

    }

    /**
     * Slides the two lighting images in from opposite corners over 300 ms, then after 1300 ms
     * hands the battle to a game manager and starts the exit.
     */
    private void showLighting() {
        lighting_up_iv.setVisibility(View.VISIBLE);
        // The upper image moves in from one width to the right and one height above; the lower
        // image mirrors this from the left and below.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        lighting_up_iv.startAnimation(translateAnimation);

        TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation1.setDuration(300);
        lighting_down_iv.setVisibility(View.VISIBLE);
        lighting_down_iv.startAnimation(translateAnimation1);
        // The 1300 ms delay also lets the opponent reveal and the lighting finish before the
        // screen hands over.
        lighting_down_iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasClickBack) return;
                // Type 1 initialises WordKingManager, type 2 gives the battle to
                // CardPairingManager, and type 3 initialises GroupWordKingManager; any other type
                // reaches none of them, but the success event is still posted.
                if (gameType == 1) {
                    WordKingManager.getInstance().init(pkMatchResponse.battle);
                } else if (gameType == 2) {
                    CardPairingManager.getInstance().setBattle(pkMatchResponse.battle);
                } else if (gameType == 3) {
                    GroupWordKingManager.getInstance().init(pkMatchResponse.battle);
                }
                // The success event is posted after the manager has the battle, so anything
                // reacting to it can read the battle from the manager.
                EventManager.GetInstance().post(new EventConsts.PKMatchSuccessEvent());
                // Posting again moves the dialog hiding and exit animation to a later pass of the
                // main queue, after the event post has returned.
                lighting_down_iv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasClickBack) return;
                        DialogUtils.hidePKDialog(mActivity);
                        endAnimation(false);
                    }
                });
            }
        }, 1300);
    }


    @Override
    public void onBackPressed() {
        // Once the exit animation is running, back presses are ignored until the activity
        // finishes.
        if (hasEndAimation) {
            return;
        }
        // After the game has started, leaving needs confirmation; the second button's handler does
        // nothing.
        if (match_state == START_BATTLE_SUCCESS) {
            DialogUtils.showPKConfirmCancelDialog(mActivity, "", Utils.getApp().getString(R.string.st_string_id1246), Utils.getApp().getString(R.string.st_string_id156), Utils.getApp().getString(R.string.st_string_id64), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishPage();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        } else if (!hasClickBack) {
            // Before the game starts, the first press leaves at once, and later presses are
            // ignored through hasClickBack.
            finishPage();
        }

    }

    /**
     * Cancels everything in progress and plays the exit animation with isBack true, so no
     * countdown event is posted.
     */
    private void finishPage() {
        // Set first, so that callbacks arriving from the cancelled requests, the download worker
        // or delayed runnables all return early.
        hasClickBack = true;
        networkManager.cancelAllRequest();
        lighting_down_iv.setVisibility(View.GONE);
        lighting_up_iv.setVisibility(View.GONE);
        loading_iv.setVisibility(View.GONE);
        loading_iv.clearAnimation();
        EventManager.GetInstance().post(new EventConsts.PKMatchErrorEvent());
        DialogUtils.hidePKDialog(mActivity);
        // endAnimation ignores this call if the success path has already started the exit.
        endAnimation(true);
    }


    /**
     * Plays the exit animation once and finishes the activity after 448 ms. isBack is true for a
     * user exit, which skips the countdown event that the success path posts.
     */
    private void endAnimation(final boolean isBack) {
        if (hasEndAimation) return;
        hasEndAimation = true;
        // The lighting images are visible only if showLighting has run; on an earlier back press
        // finishPage has already hidden them, so this part is skipped.
        if (lighting_up_iv.getVisibility() == View.VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
            translateAnimation.setDuration(300);
            lighting_up_iv.startAnimation(translateAnimation);
            TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
            translateAnimation1.setDuration(300);
            lighting_down_iv.startAnimation(translateAnimation1);
            // Both lighting images are set to GONE as soon as the lower slide-out begins.
            translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    lighting_up_iv.setVisibility(View.GONE);
                    lighting_down_iv.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

//        双方信息消失动效
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
        // The panels leave the way they came: the player panel rises out by one height and the
        // enemy panel drops out, both over 415 ms, and both are hidden when the enemy animation
        // ends.
        translateAnimation.setDuration(415);
        player_info_rl.startAnimation(translateAnimation);

        TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
        translateAnimation1.setDuration(415);
        enemy_info_rl.startAnimation(translateAnimation1);
        translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                player_info_rl.setVisibility(View.GONE);
                enemy_info_rl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


//        vs消失动效
        AnimationSet animationSet1 = new AnimationSet(false);
        // The reverse of the entry: the VS image grows to 3x while fading out over 448 ms, and
        // setFillAfter keeps it invisible until the activity closes.
        animationSet1.setDuration(448);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 3f, 1f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet1.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet1.addAnimation(alphaAnimation);

        animationSet1.setFillAfter(true);
        vs_iv.startAnimation(animationSet1);


        // The 448 ms delay matches the VS animation, so the activity closes after the longest exit
        // animation; finish with 0, 0 avoids a system transition.
        loading_iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the success path posts PKGameCountDownEvent, so a user who backed out does
                // not trigger the game countdown.
                if (!isBack) {
                    EventManager.GetInstance().post(new EventConsts.PKGameCountDownEvent());
                }
                finish();
                overridePendingTransition(0, 0);
            }
        }, 448);

    }
}
