/*
 * Plays a room passed in as JSON, either as a live stream when its status is 1 or as a recorded
 * video otherwise, through the Tencent live player. For live rooms it also logs into IM, joins the
 * room's chat group, shows member avatars, the member count and chat messages, and sends a
 * heartbeat every 60 seconds. Start checks the room and launches the activity. onCreate reads the
 * room, builds the live or record UI, then starts playback at once or after a mobile-data dialog.
 * Player events drive the loading view, seek bar and end-of-video reset, and lifecycle methods
 * stop, restart, pause or resume playback through the shared flags isLivePlay, mPlaying, isPausing
 * and isRecordPause.
 */
package com.zalbevia.student.live.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUser;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalbevia.student.BuildConfig;
import com.zalbevia.student.R;
import com.zalbevia.student.live.LiveBaseActivity;
import com.zalbevia.student.live.customview.TCInputTextMsgDialog;
import com.zalbevia.student.live.customview.TCSwipeAnimationController;
import com.zalbevia.student.live.customview.TCUserAvatarListAdapter;
import com.zalbevia.student.live.im.LiveChatEntity;
import com.zalbevia.student.live.im.TCChatMsgListAdapter;
import com.zalbevia.student.live.im.TCChatRoomMgr;
import com.zalbevia.student.live.im.TCSimpleUserInfo;
import com.zalbevia.student.live.utils.TCConstants;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;
import com.zalbevia.student.live_class.ticsdk.core.impl.utils.SdkUtil;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.IMLoginInfoResponse;
import com.zalbevia.student.response.vo.Liveroom;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * The activity is its own player listener, click handler for every button, send listener of the
 * chat input dialog and chat room listener, so all callbacks below land on this one object and
 * share its fields.
 */
public class LivePlayerActivity extends LiveBaseActivity implements ITXLivePlayListener, View.OnClickListener, TCInputTextMsgDialog.OnTextSendListener, TCChatRoomMgr.TCChatRoomListener {

    static final String TAG = LivePlayerActivity.class.getSimpleName();
    /**
     * Intent extra key: Start writes the room as a JSON string under it and initData parses it
     * back.
     */
    public static final String LIVEROOM = "LIVEROOM";

    View rootView;
    RelativeLayout controlLayerView;
    TXLivePlayer txLivePlayer;
    TXCloudVideoView txCloudVideoView;
    TCSwipeAnimationController mTCSwipeAnimationController;


    ImageView pusherPortraitImageView;
    TextView pusherNameTextView;
    TextView liveTitleTextView;

    RecyclerView memberPortraitRecyclerView;
    TextView memberCountTextView;
    TCUserAvatarListAdapter avatarListAdapter;

    ListView messageListView;
    TCInputTextMsgDialog tcInputTextMsgDialog;
    TCChatMsgListAdapter chatMsgListAdapter;
    TCChatRoomMgr mTCChatRoomMgr;
    LiveChatEntity myMsgEntity;

    ArrayList<LiveChatEntity> liveChatEntityList = new ArrayList<>();

    ImageView recordPlayPauseBtn;
    TextView recordCurTimeTextView;
    SeekBar recordSeekBar;
    TextView recordTotalTimeTextView;
    private final int REQUEST_TIME_GAP = 100;

    Liveroom liveroom;
    /**
     * True only when the room status is 1; chooses the live or record UI, the lifecycle behaviour,
     * IM login and the heartbeat.
     */
    boolean isLivePlay;
    /**
     * Set only in onPause for live rooms, so that onResume knows to start the stream again.
     */
    boolean isPausing;
    /**
     * True after startPlay gets 0 from the player and false after stopPlay; the play/pause button
     * pauses or resumes when true and starts afresh when false.
     */
    boolean mPlaying;
    View hintView;
    /**
     * Keeps onCreate and onNetworkStateChange from opening a second mobile-data dialog while one
     * is on screen.
     */
    boolean isShowing4Gdialog;
    View.OnClickListener liveHintListener;
    View rePlayBtn;
    /**
     * One config object, handed to the player on every startPlay.
     */
    TXLivePlayConfig txLivePlayConfig = new TXLivePlayConfig();

    /**
     * Created during field initialisation on the activity's thread, so work posted to it runs on
     * the UI thread.
     */
    protected Handler mHandler = new Handler();
    Timer heartTimer = new Timer();
    /**
     * Runs on the Timer's own thread and only posts the heartbeat to mHandler. It is scheduled for
     * live rooms only and cancelled in onDestroy.
     */
    TimerTask heartTimerTask = new TimerTask() {
        @Override
        public void run() {
            mHandler.post(() -> LivePlayerActivity.this.networkManager.liveroomHeartBeat(LivePlayerActivity.this.liveroom.id, null));
        }
    };

    /**
     * Launches the player only from the main process and only after the IM SDK accepts
     * initialisation with the app id. Each failed check shows a short toast and returns without
     * starting anything. The SDK is initialised before the room status is checked.
     */
    public static void Start(Context context, Liveroom liveroom) {
        if (SdkUtil.isMainProcess(context)) {
            //注册key
            if (TICManager.getInstance().enableInit(BuildConfig.OLD_IM_APPID)) {
                TICManager.getInstance().init(context, BuildConfig.OLD_IM_APPID);
                // A status-3 room with no recording URL has nothing to play, so it is rejected
                // here rather than inside the activity.
                if (liveroom.status == 3 && StringUtils.isEmpty(liveroom.recordVideoUrl)) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id973));
                    return;
                } else {
                    Intent intent = new Intent(context, LivePlayerActivity.class);
                    intent.putExtra(LIVEROOM, DataUtils.Obj2JsonStr(liveroom));
                    context.startActivity(intent);
                }
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id971));
                return;
            }
        } else {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id972));
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置状态栏隐藏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//保持屏幕唤醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        // Window features must be requested before setContentView adds content, so this line has
        // to stay above the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_player);

        // Must run before initView, which reads liveroom and isLivePlay and attaches
        // liveHintListener to the replay button.
        initData();

        initView();

        // Plays at once on Wi-Fi or when the stored LIVE_ENABLE_4G preference is true. Otherwise
        // the hint view is shown and a dialog lets the user either start anyway or close the
        // activity.
        if (NetworkUtils.isWifiConnected() || DataUtils.GetPreference(this, "com_tiantian_student_config", "LIVE_ENABLE_4G", false)) {
            startPlay();
        } else {
            showLiveHintView();
            isShowing4Gdialog = true;
            show4GDialog(false, (view -> {
                isShowing4Gdialog = false;
                startPlay();
            }), view -> {
                isShowing4Gdialog = false;
                finish();
            });
        }

        // Only live rooms use IM chat and the heartbeat; the first beat fires after 100 ms and
        // then every 60 seconds.
        if (isLivePlay) {
            getIMInfo();
            //创建定时器，60秒执行一次
            heartTimer.schedule(heartTimerTask, 100, 60 * 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        txCloudVideoView.onResume();
        // A live stream is restarted only if onPause stopped it. A recording the user paused, or
        // one that ended, takes the same branch, but isPausing is never set for recordings, so it
        // stays paused. Other recordings resume where they left off.
        if (isLivePlay || isRecordPause) {
            if (isPausing) {
                isPausing = false;
                startPlay();
            }
        } else {
            if (null != txLivePlayer) {
                txLivePlayer.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        txCloudVideoView.onPause();
        // A recording is only paused so its position is kept. A live stream is fully stopped and
        // flagged so onResume restarts it from the current broadcast.
        if (!isLivePlay) {
            if (null != txLivePlayer) {
                txLivePlayer.pause();
            }
        } else {
            isPausing = true;
            stopPlay(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the view and player, leaves the chat group for live rooms, and cancels the
        // heartbeat task and timer so no more heartbeats are posted.
        super.onDestroy();
        if (null != txCloudVideoView) {
            txCloudVideoView.onDestroy();
            txCloudVideoView = null;
        }
        // stopPlay checks the player for null itself, so it is safe to reach here even if playback
        // never started; true clears the last frame.
        stopPlay(true);
        txLivePlayer = null;
        if (isLivePlay) {
            quitRoom();
        }
        if (null != heartTimerTask) {
            heartTimerTask.cancel();
            heartTimerTask = null;
        }
        if (null != heartTimer) {
            heartTimer.cancel();
            heartTimer = null;
        }
    }

    private void initData() {
        // Every later step reads liveroom, so this parse has to succeed for the activity to build
        // its views.
        this.liveroom = DataUtils.JsonStr2Obj(getIntent().getStringExtra(LIVEROOM), Liveroom.class);
        // Only status 1 counts as live; every other status, 3 included, is handled as a recording.
        isLivePlay = this.liveroom.status == 1;
        mTCChatRoomMgr = TCChatRoomMgr.getInstance();
        if (isLivePlay) {
            // Recordings never register for chat callbacks, so onReceiveMsg and the group
            // callbacks only fire for live rooms.
            mTCChatRoomMgr.setMessageListener(this);
        }

        // Used by the replay button on the hint view; it simply calls startPlay again.
        liveHintListener = (view -> {
            startPlay();
        });
    }

    private void initView() {
        rootView = findViewById(R.id.root);
        txCloudVideoView = (TXCloudVideoView) findViewById(R.id.player_video_view);
        controlLayerView = (RelativeLayout) findViewById(R.id.player_controllLayer);
        mTCSwipeAnimationController = new TCSwipeAnimationController(this);
        mTCSwipeAnimationController.setAnimationView(controlLayerView);

        pusherPortraitImageView = (ImageView) findViewById(R.id.pusher_portrait_img);
        // Falls back to a bundled image when the teacher has no portrait URL.
        if (StringUtils.isNotEmpty(liveroom.teacher.portraitUrl)) {
            ImageManager.GetInstance().displayPortrait(liveroom.teacher.portraitUrl, pusherPortraitImageView);
        } else {
            pusherPortraitImageView.setImageResource(R.drawable.img_teacher);
        }
        pusherNameTextView = (TextView) findViewById(R.id.pusher_name);
        pusherNameTextView.setText(liveroom.teacher.name);
        liveTitleTextView = (TextView) findViewById(R.id.pusher_live_title);
        liveTitleTextView.setText(liveroom.title);

        memberPortraitRecyclerView = (RecyclerView) findViewById(R.id.player_member_portraitList);
        memberCountTextView = (TextView) findViewById(R.id.player_member_count);
        messageListView = (ListView) findViewById(R.id.player_message_listView);
        recordPlayPauseBtn = (ImageView) findViewById(R.id.player_playpause_btn);
        recordCurTimeTextView = (TextView) findViewById(R.id.player_record_curTime);
        recordSeekBar = (SeekBar) findViewById(R.id.player_record_seekbar);
        recordTotalTimeTextView = (TextView) findViewById(R.id.player_record_totalTime);
        hintView = findViewById(R.id.hintview);
        rePlayBtn = findViewById(R.id.player_rePlay_btn);
        rePlayBtn.setOnClickListener(liveHintListener);

        // Live and record controls share one layout; each branch makes only its own controls
        // visible and wires them.
        if (isLivePlay) {
            initLiveView();
        } else {
            initRecordView();
        }
    }

    private void initLiveView() {
        // Touches on the root view go to the swipe controller, which slides the control layer.
        rootView.setOnTouchListener((view, event) -> mTCSwipeAnimationController.processEvent(event));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberPortraitRecyclerView.setLayoutManager(linearLayoutManager);

        avatarListAdapter = new TCUserAvatarListAdapter(this);
        memberPortraitRecyclerView.setAdapter(avatarListAdapter);
        memberPortraitRecyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.player_member_count_container).setVisibility(View.VISIBLE);
        findViewById(R.id.player_member_count_container).setOnClickListener(this);

        // The adapter shares liveChatEntityList with notifyMsg, which changes that list and then
        // calls notifyDataSetChanged.
        chatMsgListAdapter = new TCChatMsgListAdapter(this, messageListView, liveChatEntityList);
        messageListView.setAdapter(chatMsgListAdapter);
        messageListView.setVisibility(View.VISIBLE);

        findViewById(R.id.player_live_toolLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.player_messageSend_btn).setOnClickListener(this);
        findViewById(R.id.player_share_btn).setOnClickListener(this);
        findViewById(R.id.player_close).setOnClickListener(this);
        findViewById(R.id.player_close).setVisibility(View.VISIBLE);

        // Text typed in this dialog comes back through onTextSend, and its layout changes reach
        // onLayoutTopChange and onDismiss.
        tcInputTextMsgDialog = new TCInputTextMsgDialog(this, R.style.InputDialog);
        tcInputTextMsgDialog.setmOnTextSendListener(this);
    }

    private void initRecordView() {
        findViewById(R.id.player_record_backBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.player_record_backBtn).setOnClickListener(this);
        findViewById(R.id.player_record_shareBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.player_record_shareBtn).setOnClickListener(this);
        findViewById(R.id.player_record_toolLayout).setVisibility(View.VISIBLE);
        recordPlayPauseBtn.setOnClickListener(this);
        // The bar holds the player's progress value, which getFormatTime formats as seconds.
        // Moving it only updates the time label; the real seek happens when the finger lifts.
        recordSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                recordCurTimeTextView.setText(getFormatTime(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While true, progress events are ignored so they don't move the bar under the
                // user's finger.
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the released position and records the time, so that progress events in
                // the next 1000 ms are skipped and the bar doesn't jump back before the seek takes
                // effect.
                showLoading(Utils.getApp().getString(R.string.st_string_id974), STYLE_TRANSPARENT);
                if (null != txLivePlayer) {
                    txLivePlayer.seek(seekBar.getProgress());
                }
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });
    }

    /**
     * Fetches the IM identifier and signature from the server; success goes on to imLogin and
     * failure to the shared network failure handler.
     */
    private void getIMInfo() {
        networkManager.getIMLoginInfo(new RequestListener<IMLoginInfoResponse>() {
            @Override
            public void onSuccess(IMLoginInfoResponse response) {
                imLogin(response);
            }

            @Override
            public void onFailure(BaseException ex, Throwable error) {
                LivePlayerActivity.this.networkManager.handleNetworkFailure(ex, error);
            }
        });
    }

    /**
     * Logs into IM with the fetched identifier and userSig. On success it joins the room's chat
     * group, whose result arrives in onJoinGroupCallback, and registers this activity as the user
     * status listener. On error the SDK's description is appended to a message shown to the user.
     */
    private void imLogin(IMLoginInfoResponse imLoginInfo) {
        TIMUser user = new TIMUser();
        user.setIdentifier(imLoginInfo.identifier);
        TIMManager.getInstance().login(
                String.valueOf(imLoginInfo.identifier), imLoginInfo.userSig, new TIMCallBack() {//回调接口
                    @Override
                    public void onError(int code, String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        //错误码code含义请参见错误码表
                        LivePlayerActivity.this.showText(Utils.getApp().getString(R.string.st_string_id975) + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "roomId:  " + liveroom.chatroomId);
                        mTCChatRoomMgr.joinGroup(liveroom.chatroomId);
                        TIMManager.getInstance().getUserConfig().setUserStatusListener(LivePlayerActivity.this);
                    }
                });
    }

    /**
     * Skips the call if the last request was under 100 ms ago. On success it adds the returned
     * users to the avatar list and shows the count: below 10000 as a plain number, otherwise in
     * units of ten thousand with one decimal and a W suffix, e.g. 12345 gives 1.2W. Errors are
     * ignored.
     */
    private void updateMembers() {
        if ((System.currentTimeMillis() - lastMemberRequestTime) < 100) { //防止频繁请求成员列表的接口
            return;
        }
        lastMemberRequestTime = System.currentTimeMillis();
        mTCChatRoomMgr.getGroupMemberInfo(new TCChatRoomMgr.GroupMemberInfoListener() {
            @Override
            public void onSuccess(List<TCSimpleUserInfo> list, int total) {
                avatarListAdapter.addUserInfoList(list, null);
                if (total < 10000) {
                    memberCountTextView.setText("" + total);
                } else {
                    memberCountTextView.setText(String.format("%.1f", ((double) total) / 10000.0) + "W");
                }
            }

            @Override
            public void onError(int errCode, String errInfo) {
            }
        });
    }

    private void showInputMsgDialog() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
        // Saved so onDismiss can put the chat list back after onLayoutTopChange moves it.
        messageListViewBottom = lp.bottomMargin;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The dialog fills the screen's width and full height and opens with the keyboard showing.
        WindowManager.LayoutParams params = tcInputTextMsgDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        tcInputTextMsgDialog.getWindow().setAttributes(params);
        tcInputTextMsgDialog.setCancelable(true);
        tcInputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        tcInputTextMsgDialog.show();
    }

    private void notifyMsg(final LiveChatEntity entity) {
        // All list changes run on the UI thread through mHandler. Once the list holds more than
        // 1000 entries, the oldest size-900 are removed from the front before the new one is
        // added: at 1001 entries, 101 go, leaving 900, then 901 after the add.
        mHandler.post(() -> {
            int count = liveChatEntityList.size();
            if (count > 1000) {
                count -= 900;
                int index = 0;
                while (count-- > 0) {
                    liveChatEntityList.remove(index);
                }
            }
            liveChatEntityList.add(entity);
            chatMsgListAdapter.notifyDataSetChanged();
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    //                                  播放相关的接口
    //
    ////////////////////////////////////////////////////////////////////////////////////

    private void startPlay() {
        // Shows loading and hides the hint, creates the player only once, and sets view, rotation,
        // fill mode, listener and config on every call, because stopPlay detaches the listener.
        showLoading(Utils.getApp().getString(R.string.st_string_id974), STYLE_TRANSPARENT);
        hideLiveHintView();
        if (txLivePlayer == null) {
            txLivePlayer = new TXLivePlayer(this);
        }

        txLivePlayer.setPlayerView(txCloudVideoView);
        txLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        txLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        txLivePlayer.setPlayListener(this);
        txLivePlayer.setConfig(txLivePlayConfig);

        int playType;
        String playUrl;
        // Live rooms always play liveFlvUrl. Recordings pick a play type from the URL: .flv gives
        // 2 and .m3u8 gives 3, both case-sensitive, and .mp4 in any case gives 4. Any other URL
        // shows a message and is still tried as type 4.
        if (isLivePlay) {
            playType = 1;
            playUrl = liveroom.liveFlvUrl;
        } else {
            playUrl = liveroom.recordVideoUrl;
            if (playUrl.contains(".flv")) {
                playType = 2;
            } else if (playUrl.contains(".m3u8")) {
                playType = 3;
            } else if (playUrl.toLowerCase().contains(".mp4")) {
                playType = 4;
            } else {
                showText(Utils.getApp().getString(R.string.st_string_id977));
                playType = 4;
            }
        }

        // A non-zero result shows the hint view with its replay button and stops the player, with
        // a toast unless the result is -1. Zero hides the base hint view and marks playback as
        // running.
        int result = txLivePlayer.startPlay(playUrl, playType);
        if (result != 0) {
            if (-1 != result) {
                Log.d(TAG, TCConstants.ERROR_RTMP_PLAY_FAILED);
                Toast.makeText(getApplicationContext(), TCConstants.ERROR_RTMP_PLAY_FAILED, Toast.LENGTH_SHORT).show();
            }
            showLiveHintView();
        } else {
            hideHintView();
            mPlaying = true;
        }
    }

    /**
     * Detaches the listener before stopping so this session's later events no longer reach
     * onPlayEvent; clear is passed through to the player.
     */
    private void stopPlay(boolean clear) {
        if (txLivePlayer != null) {
            txLivePlayer.setPlayListener(null);
            txLivePlayer.stopPlay(clear);
            mPlaying = false;
        }
    }

    /**
     * Shown when playback can't start or the network drops: hides loading, pauses the video view
     * and stops the player with the frame cleared, leaving the replay button as the way back.
     */
    private void showLiveHintView() {
        hideLoading();
        hintView.setVisibility(View.VISIBLE);
        txCloudVideoView.onPause();
        stopPlay(true);
    }

    private void hideLiveHintView() {
        hintView.setVisibility(View.GONE);
    }

    /**
     * Removes the chat listener, then reads this user's role in the group and leaves the group
     * unless the role value is 400. A failed role lookup leaves the group membership as it is.
     */
    private void quitRoom() {
        if (isLivePlay) {
            mTCChatRoomMgr.removeMsgListener();
            TIMGroupManagerExt.getInstance().getSelfInfo(liveroom.chatroomId, new TIMValueCallBack <TIMGroupSelfInfo>() {

                @Override
                public void onError(int code, String desc) {
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    //错误码code列表请参见错误码表
                }

                @Override
                public void onSuccess(TIMGroupSelfInfo selfInfo) {
                    if (selfInfo.getRole() != 400) {
                        mTCChatRoomMgr.quitGroup(liveroom.chatroomId);
                    }
                }
            });
        }
    }

    private static final int FULL_HOUR = 6000;

    /**
     * Formats seconds as minutes:seconds with two-digit seconds, e.g. 75 gives 01:15, 5999 gives
     * 99:59, and 6125 (at or above FULL_HOUR) gives 102:05.
     */
    private String getFormatTime(int time) {
        if (time >= FULL_HOUR) {
            return time / 60 + ":" + String.format(Locale.CHINA, "%02d", time % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", time / 60, time % 60);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    //                                  按钮点击事件
    //
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_messageSend_btn:
                // The IM identity is empty until login has succeeded, so sending chat is refused
                // with a message until then.
                if (StringUtils.isNotEmpty(mTCChatRoomMgr.getIMIdentify())) {
                    showInputMsgDialog();
                } else {
                    showText(Utils.getApp().getString(R.string.st_string_id978));
                }
                break;
            case R.id.player_share_btn:
                shareLive(liveroom, isLivePlay);
                break;
            case R.id.player_close:
                finish();
                break;
            case R.id.player_record_backBtn:
                finish();
                break;
            case R.id.player_record_shareBtn:
                shareLive(liveroom, isLivePlay);
                break;
            case R.id.player_playpause_btn:
                // Rapid repeated taps are dropped before they can toggle the player twice.
                if (ViewUtils.isFastClick()) { //防止频繁点击
                    return;
                }
                // While playing, each tap flips isRecordPause and pauses or resumes the player;
                // the selected state of the button means playing. After the video ended or failed,
                // mPlaying is false, so a tap starts playback from the start.
                if (mPlaying) {
                    isRecordPause = !isRecordPause;
                    if (isRecordPause) {
                        txLivePlayer.pause();
                        recordPlayPauseBtn.setSelected(false);
                    } else {
                        txLivePlayer.resume();
                        recordPlayPauseBtn.setSelected(true);
                    }
                } else {
                    recordPlayPauseBtn.setSelected(false);
                    startPlay();
                }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    //                                  player相关的回调
    //
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // Playback actually started: the paused flag is cleared, the button shows playing, and
        // loading is hidden.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            isRecordPause = false;
            recordPlayPauseBtn.setSelected(true);
            hideLoading();
        }
        if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {   //视频回看的loading显示
            Log.d(TAG, "play loading...");
            // loadingView is the base class's loading view; loading is shown again only if none is
            // already up.
            if (null == loadingView) {
                showLoading(Utils.getApp().getString(R.string.st_string_id974), STYLE_TRANSPARENT);
            }
        }
        // Progress updates are skipped while the user drags and for 1000 ms after a seek.
        // Otherwise the bar and both labels follow the player. When progress equals duration,
        // playback is stopped and the controls reset exactly as on PLAY_EVT_PLAY_END.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            if (mStartSeek) {
                return;
            }
            if (Math.abs(System.currentTimeMillis() - mTrackingTouchTS) < 1000) {
                return;
            }
            if (null != loadingView) {
                Log.d(TAG, "play progress,hide loading");
                hideLoading();
            }
            int progress = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS); //当前进度
            int duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION); //总时长
            recordSeekBar.setProgress(progress);
            recordSeekBar.setMax(duration);
            recordCurTimeTextView.setText(getFormatTime(progress));
            recordTotalTimeTextView.setText(getFormatTime(duration));
            if (progress == duration) {
                stopPlay(false);
                isRecordPause = true;
                recordCurTimeTextView.setText("00:00");
                recordSeekBar.setProgress(0);
                recordPlayPauseBtn.setSelected(false);
            }

        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {  //直播出错的显示
            showLiveHintView();
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {    //视频回看结束时的显示
            stopPlay(false);
            isRecordPause = true;
            recordCurTimeTextView.setText("00:00");
            recordSeekBar.setProgress(0);
            recordPlayPauseBtn.setSelected(false);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        // Picks rotation from the reported video size: wider than tall gives landscape, and equal
        // or taller gives portrait, e.g. 1280x720 turns landscape.
        int videoWidth = bundle.getInt("VIDEO_WIDTH");
        int videoHeight = bundle.getInt("VIDEO_HEIGHT");
        if (videoWidth > videoHeight) { //横向的直播
            if (null != txLivePlayer) {
                txLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_LANDSCAPE);
            }
        } else {
            if (null != txLivePlayer) {
                txLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    //                                  弹幕相关的回调
    //
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss() {
        // Undoes onLayoutTopChange: restores the bottom margin saved in showInputMsgDialog and
        // drops the BELOW rule.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
        lp.bottomMargin = messageListViewBottom;
        lp.removeRule(RelativeLayout.BELOW);
        messageListView.setLayoutParams(lp);
    }

    @Override
    public void onLayoutTopChange(int visibleBottom) {
        // While the input dialog reports a visible bottom, the chat list is held below the top bar
        // and lifted above the keyboard. Example: content height 2000 px, visibleBottom 1200 and
        // 14 dp = 42 px gives a bottom margin of 842 px.
        if (visibleBottom > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.player_top_container);
            View contentView = findViewById(android.R.id.content);
            lp.bottomMargin = contentView.getHeight() - visibleBottom + ViewUtils.dp2px(this, 14);
            messageListView.setLayoutParams(lp);
        }
    }

    @Override
    public void onTextSend(String msg, boolean tanmuOpen) {
        // Empty text is ignored. The entity is held in myMsgEntity and added to the chat list only
        // when onSendMsgCallback reports success.
        if (msg.length() == 0) {
            return;
        }
        myMsgEntity = new LiveChatEntity(Utils.getApp().getString(R.string.st_string_id980), msg, 1, 1, mTCChatRoomMgr.getIMIdentify());
        mTCChatRoomMgr.sendTextMessage(msg, 1);
    }

    @Override
    public void onJoinGroupCallback(int code, String msg) {
        // The member list is fetched only after joining the group succeeds.
        Log.d(TAG, code + "msg:" + msg);
        if (code == 0) {
            updateMembers();
        }
    }

    @Override
    public void onSendMsgCallback(int errCode, TIMMessage timMessage) {
        // On success the pending local entity is appended once and then cleared, so a later
        // callback can't append it twice. The element type is only logged.
        if (errCode == 0) {
            if (null != myMsgEntity) {
                notifyMsg(myMsgEntity);
                myMsgEntity = null;
            }
            if (timMessage.getElement(0).getType() == TIMElemType.Text) {
                Log.d(TAG, "onSendTextMsgsuccess:" + errCode);
            } else if (timMessage.getElement(0).getType() == TIMElemType.Custom) {
                Log.d(TAG, "onSendCustomMsgsuccess:" + errCode);
            }
        } else {
            Log.d(TAG, "onSendMsgfail:" + errCode);
        }
    }

    @Override
    public void onReceiveMsg(LiveChatEntity msg) {
        // Sorts messages by user action. Action 1 is appended. Actions 2 and 3 refresh members
        // first. Action 4 compares the part of the name after its first four characters with this
        // user's IM identity, shows a dialog on a match, and then cuts the name to its first four
        // characters: abcdXYZ with identity XYZ shows the dialog and displays abcd. Action 5 only
        // cuts the name. Any other action is dropped.
        switch (msg.getUserAction()) {
            case 1:
                notifyMsg(msg);
                break;
            case 2:
            case 3:
                updateMembers();
                notifyMsg(msg);
                break;
            case 4:
                String name = msg.getName();
                if (name.length() > 4) {
                    name = name.substring(4);
                    if (name.equals(mTCChatRoomMgr.getIMIdentify())) {
                        DialogUtils.showConfirmDialog(
                                mActivity,
                                Utils.getApp().getString(R.string.st_string_id981),
                                null
                        );
                    }
                    name = msg.getName().substring(0, 4);
                    msg.setName(name);
                }
                notifyMsg(msg);
                break;
            case 5:
                String cmd = msg.getName();
                if (cmd.length() > 4) {
                    name = cmd.substring(0, 4);
                    msg.setName(name);
                }
                notifyMsg(msg);
                break;
        }
    }

    @Override
    public void onGroupDelete(String groupId) {
        DialogUtils.showConfirmDialog(mActivity, Utils.getApp().getString(R.string.st_string_id95), (view) -> LivePlayerActivity.this.finish());
    }

    /**
     * True only between touching and releasing the seek bar.
     */
    boolean mStartSeek = false;
    /**
     * True while the user has paused a recording or after it ended; onPlayEvent clears it when
     * playback begins again.
     */
    boolean isRecordPause = false;
    /**
     * Time of the last seek release, used to hold back progress updates for 1000 ms after it.
     */
    long mTrackingTouchTS = 0;
    /**
     * Time of the last member-list request, used by updateMembers to throttle to one request per
     * 100 ms.
     */
    long lastMemberRequestTime = 0;

    /**
     * Bottom margin of the chat list saved before the input dialog opens.
     */
    int messageListViewBottom = 0;

    @Override
    protected void onNetworkStateChange(boolean available) {
        super.onNetworkStateChange(available);
        if (available) {
            if (mPlaying && !DataUtils.GetPreference(this, "com_tiantian_student_config", "LIVE_ENABLE_4G", false) && !isShowing4Gdialog) {
                isShowing4Gdialog = true;
                show4GDialog(false, (view) -> isShowing4Gdialog = false, view -> {
                    isShowing4Gdialog = false;
                    finish();
                });
            }
        }
    }
}
