/*
 * Plays either a live stream or a recorded video of a live room in a full-screen player, and in
 * live mode also joins the room's chat group so the viewer can see members and exchange messages.
 * Start checks the room and passes it as JSON; onCreate decodes it, builds the live or the
 * recorded controls, and calls startPlay unless a mobile-data prompt must be confirmed first.
 * Player events drive the loading view, the seek bar and the end-of-video reset, while lifecycle
 * callbacks stop or pause the player. In live mode getIMInfo, imLogin, onJoinGroupCallback and
 * updateMembers run in that order to fill the member list, and sent or received messages reach the
 * shared chat list through notifyMsg.
 */
package com.zalbevia.teacher.live.play;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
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
import com.zalbevia.teacher.live.LiveBaseActivity;
import com.zalbevia.student.live.customview.TCInputTextMsgDialog;
import com.zalbevia.student.live.customview.TCSwipeAnimationController;
import com.zalbevia.teacher.live.customview.TCUserAvatarListAdapter;
import com.zalbevia.teacher.live.im.LiveChatEntity;
import com.zalbevia.teacher.live.im.TCChatMsgListAdapter;
import com.zalbevia.teacher.live.im.TCChatRoomMgr;
import com.zalbevia.teacher.live.im.TCSimpleUserInfo;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;
import com.zalbevia.student.live_class.ticsdk.core.impl.utils.SdkUtil;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.IMLoginInfoResponse;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.student.live.utils.TCConstants;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * The activity is its own player listener, click listener, text-send listener and chat room
 * listener, so every callback reads and writes the same fields below.
 */
public class LivePlayerActivity extends LiveBaseActivity implements ITXLivePlayListener, View.OnClickListener,
        TCInputTextMsgDialog.OnTextSendListener,
        TCChatRoomMgr.TCChatRoomListener {
    public static final String LIVEROOM = "LIVEROOM";
    static final String TAG = LivePlayerActivity.class.getSimpleName();
    Liveroom liveroom;
    /**
     * isLivePlay is fixed in initData (true when the room status equals 1); isPausing marks a live
     * stream stopped by onPause so onResume restarts it; mPlaying is true only between a
     * successful startPlay and the next stopPlay; isShowing4Gdialog keeps a second mobile-data
     * prompt from opening while one is shown.
     */
    boolean isLivePlay, isPausing, mPlaying, isShowing4Gdialog;
    TCInputTextMsgDialog tcInputTextMsgDialog;
    View rootView;
    TXCloudVideoView txCloudVideoView;
    RelativeLayout controlLayerView;
    TCSwipeAnimationController mTCSwipeAnimationController;

    ImageView pusherPortraitImageView;
    TextView pusherNameTextView;
    TextView liveTitleTextView;
    RecyclerView memberPortraitRecyclerView;
    TextView memberCountTextView;
    ListView messageListView;
    View hintView;
    View rePlayBtn;

    ImageView recordPlayPauseBtn;
    TextView recordCurTimeTextView;
    SeekBar recordSeekBar;
    TextView recordTotalTimeTextView;

    ArrayList<LiveChatEntity> liveChatEntityList = new ArrayList<>();
    TCChatMsgListAdapter chatMsgListAdapter;
    TCUserAvatarListAdapter avatarListAdapter;
    /**
     * Outgoing message held until the send callback reports success, then echoed into the chat
     * list; only one is held, so a newer send replaces an unconfirmed one.
     */
    LiveChatEntity myMsgEntity;
    TXLivePlayer txLivePlayer;
    TCChatRoomMgr mTCChatRoomMgr;
    protected Handler mHandler = new Handler();
    TXLivePlayConfig txLivePlayConfig = new TXLivePlayConfig();
    /**
     * Bottom margin of the chat list saved when the input dialog opens and restored in onDismiss;
     * it is 0 until the dialog first opens.
     */
    int messageListViewBottom = 0;
    View.OnClickListener liveHintListener;
    /**
     * Minimum gap in milliseconds between member-list requests; with lastMemberRequestTime, a call
     * within 100 ms of the previous request is dropped.
     */
    private final int REQUEST_TIME_GAP = 100;
    long lastMemberRequestTime = 0L;
    /**
     * Time the user released the seek bar; progress events within one second of it are ignored so
     * an older position does not pull the thumb back.
     */
    long mTrackingTouchTS = 0L;
    boolean mStartSeek = false;
    /**
     * True while a recorded video is paused by the button or has reached its end; onClick toggles
     * it and PLAY_BEGIN clears it.
     */
    boolean isRecordPause = false;

    /**
     * Opens the player only from the main process and only when the SDK init check passes,
     * otherwise a toast is shown and nothing starts. A room with status 3 and an empty recorded
     * URL is rejected before the intent is built, and the room travels as a JSON string that
     * initData parses back.
     */
    public static void Start(Context context, Liveroom liveroom) {
        if (SdkUtil.isMainProcess(context)) {
            // 先初始化SDK
            if(TICManager.getInstance().enableInit(BuildConfig.OLD_IM_APPID)) {
                TICManager.getInstance().init(context, BuildConfig.OLD_IM_APPID);
            }else{
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1222));
                return;
            }
            if (liveroom.status == 3 && StringUtils.isEmpty(liveroom.recordVideoUrl)) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1224));
                return;
            }
            Intent intent = new Intent(context, LivePlayerActivity.class);
            intent.putExtra(LIVEROOM, DataUtils.Obj2JsonStr(liveroom));
            context.startActivity(intent);
        } else {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1223));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, which is why the title is removed
        // here and not later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.te_activity_live_player);
        initData();
        initView();
        // When Wi-Fi is not connected and the stored setting is false, playback waits for the
        // prompt: the hint view is shown first, which also stops any player, then confirming calls
        // startPlay and declining closes the screen. Otherwise play starts at once.
        boolean wifiLive = DataUtils.GetPreference(LivePlayerActivity.this, "com_tiantian_teacher_setting", "SETTING_WIFI_LIVE", false);
        if (!NetworkUtils.isWifiConnected() && !wifiLive) {
            showLiveHintView();
            isShowing4Gdialog = true;
            show4GDialog(false, t -> {
                startPlay();
                isShowing4Gdialog = false;
            }, t -> {
                finish();
                isShowing4Gdialog = false;
            });
        } else {
            startPlay();
        }
        // Only live rooms fetch chat login info; recorded playback never joins the chat group.
        if (isLivePlay) {
            getIMInfo();
        }
    }

    @Override
    protected void onResume() {
        // Live streams and paused recordings restart through startPlay only when isPausing was
        // set, and onPause sets it only in live mode; any other recording resumes from its paused
        // position.
        super.onResume();
        txCloudVideoView.onResume();
        if (isLivePlay || isRecordPause) {
            if (isPausing) {
                isPausing = false;
                startPlay();
            }
        } else {
            if (txLivePlayer != null) {
                txLivePlayer.resume();
            }
        }
    }


    /**
     * Rebuilds the room from the JSON written by Start; isLivePlay is fixed here and used by every
     * later branch, so initView and startPlay must run after this. The chat message listener is
     * registered only for live rooms, and the replay button reuses the listener built here to call
     * startPlay.
     */
    private void initData() {
        liveroom = DataUtils.JsonStr2Obj(getIntent().getStringExtra(LIVEROOM), Liveroom.class);
        isLivePlay = liveroom.status == 1;
        mTCChatRoomMgr = TCChatRoomMgr.getInstance();
        if (isLivePlay) {
            mTCChatRoomMgr.setMessageListener(this);
        }
        liveHintListener = t -> {
            startPlay();
        };
    }

    /**
     * Binds the views shared by both modes, shows the teacher portrait or a bundled image when its
     * URL is empty, then adds either the live or the recorded controls.
     */
    private void initView() {
        rootView = findViewById(R.id.root);
        txCloudVideoView = (TXCloudVideoView) findViewById(R.id.player_video_view);
        controlLayerView = (RelativeLayout) findViewById(R.id.player_controllLayer);
        mTCSwipeAnimationController = new TCSwipeAnimationController(LivePlayerActivity.this);
        mTCSwipeAnimationController.setAnimationView(controlLayerView);

        pusherPortraitImageView = (ImageView) findViewById(R.id.pusher_portrait_img);
        if (StringUtils.isNotEmpty(liveroom.teacher.portraitUrl)) {
            ImageManager.GetInstance(LivePlayerActivity.this).displayPortrait(liveroom.teacher.portraitUrl, pusherPortraitImageView);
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
        rePlayBtn = (View) findViewById(R.id.player_rePlay_btn);
        rePlayBtn.setOnClickListener(liveHintListener);

        if (isLivePlay) {
            initLiveView();
        } else {
            initRecordView();
        }
    }

    /**
     * Touches on the root go to the swipe controller that moves the control layer. The member
     * avatars scroll horizontally, and the chat adapter shares liveChatEntityList, so notifyMsg
     * updates the screen by changing that list and notifying the adapter.
     */
    private void initLiveView() {
        rootView.setOnTouchListener((view, motionEvent) -> {
            return mTCSwipeAnimationController.processEvent(motionEvent);
        });

        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(this);
        memberLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberPortraitRecyclerView.setLayoutManager(memberLayoutManager);
        avatarListAdapter = new TCUserAvatarListAdapter(LivePlayerActivity.this);
        memberPortraitRecyclerView.setAdapter(avatarListAdapter);
        memberPortraitRecyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.player_member_count_container).setVisibility(View.VISIBLE);
        findViewById(R.id.player_member_count_container).setOnClickListener(this);

        chatMsgListAdapter = new TCChatMsgListAdapter(LivePlayerActivity.this, messageListView, liveChatEntityList);
        messageListView.setAdapter(chatMsgListAdapter);
        messageListView.setVisibility(View.VISIBLE);

        findViewById(R.id.player_live_toolLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.player_messageSend_btn).setOnClickListener(this);
        findViewById(R.id.player_share_btn).setOnClickListener(this);
        findViewById(R.id.player_close).setOnClickListener(this);
        findViewById(R.id.player_close).setVisibility(View.VISIBLE);
        tcInputTextMsgDialog = new TCInputTextMsgDialog(LivePlayerActivity.this, R.style.InputDialog);
        tcInputTextMsgDialog.setmOnTextSendListener(this);
    }

    private void initRecordView() {
        findViewById(R.id.player_record_backBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.player_record_backBtn).setOnClickListener(this);
        findViewById(R.id.player_record_shareBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.player_record_shareBtn).setOnClickListener(this);
        findViewById(R.id.player_record_toolLayout).setVisibility(View.VISIBLE);
        recordPlayPauseBtn.setOnClickListener(this);

        recordSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for user drags and for setProgress calls from onPlayEvent, so the
                // current-time label follows either.
                recordCurTimeTextView.setText(getFormatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, PLAY_PROGRESS events return early so the player does
                // not move it under the finger.
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, shows loading and seeks to the bar's value, which uses the same
                // units as the progress events; the release time starts the one-second window in
                // which progress events are ignored.
                Log.d(TAG, "play seek,show loading");
                showLoading(Utils.getApp().getString(R.string.te_string_id1225), STYLE_TRANSPARENT);
                if (txLivePlayer != null) {
                    txLivePlayer.seek(seekBar.getProgress());
                }
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });
    }

    /**
     * First step of the chat chain: the login info feeds imLogin, and a failure goes to the shared
     * network handler so chat stays unavailable.
     */
    private void getIMInfo() {
        networkManager.getIMLoginInfo(new RequestListener<IMLoginInfoResponse>() {
            @Override
            public void onSuccess(IMLoginInfoResponse imLoginInfoResponse) {
                imLogin(imLoginInfoResponse);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * On login success joins the room's chat group, whose result arrives in onJoinGroupCallback;
     * on failure a message with the description is shown and nothing else happens.
     */
    private void imLogin(IMLoginInfoResponse res) {
        // identifier 为用户名，userSig 为用户登录凭证
        TIMManager.getInstance().login(
                String.valueOf(res.identifier),
                res.userSig,
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d(TAG, "TIM login fail errorCode: " + code + " error: " + desc);
                        showText(Utils.getApp().getString(R.string.te_string_id1226) + desc);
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
     * Refreshes avatars and the member count, throttled by REQUEST_TIME_GAP. Counts below 10000
     * are shown as they are, e.g. 9999; larger ones are divided by 10000 with one decimal and a W
     * suffix, e.g. 12345 gives 1.2345, shown as "1.2W". Errors are ignored and the previous list
     * stays.
     */
    private void updateMembers() {
        long currentTS = System.currentTimeMillis();
        if (currentTS - lastMemberRequestTime < REQUEST_TIME_GAP) {
            return;
        }
        lastMemberRequestTime = System.currentTimeMillis();
        mTCChatRoomMgr.getGroupMemberInfo(new TCChatRoomMgr.GroupMemberInfoListener() {
            @Override
            public void onSuccess(List<TCSimpleUserInfo> memberList, int total) {
                avatarListAdapter.addUserInfoList(memberList, null);
                if (total < 10000) {
                    memberCountTextView.setText("" + total);
                } else {
                    memberCountTextView.setText(String.format("%.1f", (double) total / 10000) + "W");
                }
            }

            @Override
            public void onError(int code, String errorInfo) {

            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        txCloudVideoView.onPause();
        if (isLivePlay) {
            isPausing = true;
            stopPlay(false);
        } else {
            if (txLivePlayer != null) {
                txLivePlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (txCloudVideoView != null) {
            txCloudVideoView.onDestroy();
            txCloudVideoView = null;
        }
        stopPlay(true);
        txLivePlayer = null;
        if (isLivePlay) {
            quitRoom();
        }
    }

    @Override
    protected void onNetworkStateChange(boolean isConnected) {
        super.onNetworkStateChange(isConnected);
        boolean wifiLive = DataUtils.GetPreference(this, "com_tiantian_teacher_setting", "SETTING_WIFI_LIVE", false);
        if (isConnected && mPlaying && !wifiLive && !isShowing4Gdialog) {
            isShowing4Gdialog = true;
            show4GDialog(false, t -> {
                isShowing4Gdialog = false;
            }, t -> {
                isShowing4Gdialog = false;
                finish();
            });
        }
    }

    /**
     * Saves the chat list's bottom margin for onDismiss, then stretches the input dialog to the
     * display width and full height and opens it with the keyboard shown.
     */
    private void showInputMsgDialog() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
        messageListViewBottom = lp.bottomMargin;
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = tcInputTextMsgDialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = d.getWidth();
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        tcInputTextMsgDialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) p);
        tcInputTextMsgDialog.setCancelable(true);
        tcInputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        tcInputTextMsgDialog.show();
    }

    /**
     * Runs on the handler so the list and adapter are only changed on its thread. When the list
     * holds more than 1000 entries, e.g. 1001, the oldest are removed until 900 remain, so after
     * adding the new entry it holds 901.
     */
    private void notifyMsg(final LiveChatEntity entity) {
        mHandler.post(() -> {
            if (liveChatEntityList.size() > 1000) {
                while (liveChatEntityList.size() > 900) {
                    liveChatEntityList.remove(0);
                }
            }

            liveChatEntityList.add(entity);
            chatMsgListAdapter.notifyDataSetChanged();
        });

    }

    /**
     * Shows loading and hides the hint first. The player is created once and reused, but its view,
     * rotation, listener and config are set again on each call, because stopPlay clears the
     * listener.
     */
    private void startPlay() {
        showLoading(Utils.getApp().getString(R.string.te_string_id1225), STYLE_TRANSPARENT);
        hideLiveHintView();
        if (txLivePlayer == null) {
            txLivePlayer = new TXLivePlayer(this);
        }
        txLivePlayer.setPlayerView(txCloudVideoView);
        txLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        txLivePlayer.setRenderMode(0);
        txLivePlayer.setPlayListener(this);
        txLivePlayer.setConfig(txLivePlayConfig);

        // Live rooms always use type 1. Recordings pick a type from the URL: .flv gives 2, .m3u8
        // gives 3, .mp4 gives 4, and anything else shows a message and still uses 4. Only the .mp4
        // check lowercases the URL, so "a.MP4" matches it while "a.FLV" falls to the last branch.
        String playUrl = isLivePlay ? liveroom.liveFlvUrl : liveroom.recordVideoUrl;
        int playType;
        if (isLivePlay) {
            playType = 1;
        } else {
            if (playUrl.contains(".flv")) {
                playType = 2;
            } else if (playUrl.contains(".m3u8")) {
                playType = 3;
            } else if (playUrl.toLowerCase().contains(".mp4")) {
                playType = 4;
            } else {
                showText(Utils.getApp().getString(R.string.te_string_id1228));
                playType = 4;
            }
        }
        // Any nonzero result shows the hint view, which also stops the player, and a message
        // appears for every nonzero result except -1; zero hides the hint and sets mPlaying.
        int result = txLivePlayer.startPlay(playUrl, playType);
        if (result != 0) {
            if (-1 != result) {
                Log.d(TAG, TCConstants.ERROR_RTMP_PLAY_FAILED);
                showText(TCConstants.ERROR_RTMP_PLAY_FAILED);
            }
            showLiveHintView();
        } else {
            hideHintView();
            mPlaying = true;
        }
    }

    /**
     * Does nothing before the first startPlay, leaving mPlaying as it was; otherwise the listener
     * is detached before stopping.
     */
    private void stopPlay(boolean clearLastFrame) {
        if (txLivePlayer != null) {
            txLivePlayer.setPlayListener(null);
            txLivePlayer.stopPlay(clearLastFrame);
            mPlaying = false;
        }
    }

    /**
     * Shared by failed starts, network disconnects and the mobile-data prompt: hides loading,
     * shows the hint with its replay button, pauses the video view and stops the player, clearing
     * its last frame.
     */
    private void showLiveHintView() {
        Log.d(TAG, "play noNet,hide loading");
        hideLoading();
        hintView.setVisibility(View.VISIBLE);
        txCloudVideoView.onPause();
        stopPlay(true);
    }

    private void hideLiveHintView() {
        hintView.setVisibility(View.GONE);
    }


    /**
     * Removes the message listener first, then asks for this user's role in the group and leaves
     * only when the role is not 400; if the query fails, the group is not left.
     */
    private void quitRoom() {
        if (isLivePlay) {
            mTCChatRoomMgr.removeMsgListener();
            TIMGroupManagerExt.getInstance().getSelfInfo(liveroom.chatroomId, new TIMValueCallBack<TIMGroupSelfInfo>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                    // 群主不退群
                    if (timGroupSelfInfo.getRole() != 400) {
                        mTCChatRoomMgr.quitGroup(liveroom.chatroomId);
                    }
                }
            });
        }
    }

    /**
     * Formats seconds as minutes and seconds, both zero-padded below 6000 seconds, e.g. 125 gives
     * "02:05". From 6000 up the minutes are unpadded and unbounded, e.g. 6125 gives "102:05".
     */
    private String getFormatTime(int totalSec) {
        if (totalSec >= 100 * 60) {
            return (totalSec / 60) + ":" + String.format(Locale.CHINA, "%02d", totalSec % 60);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d", totalSec / 60, totalSec % 60);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.player_messageSend_btn) {
            if (StringUtils.isNotEmpty(mTCChatRoomMgr.getIMIdentify())) {
                showInputMsgDialog();
            } else {
                showText(Utils.getApp().getString(R.string.te_string_id1229));
            }
        } else if (id == R.id.player_share_btn) {
            shareLive(liveroom, isLivePlay);
        } else if (id == R.id.player_close) {
            LivePlayerActivity.this.finish();
        } else if (id == R.id.player_record_backBtn) {
            finish();
        } else if (id == R.id.player_record_shareBtn) {
            shareLive(liveroom, isLivePlay);
        } else if (id == R.id.player_playpause_btn) {
            if (ViewUtils.isFastClick()) return;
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

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            Log.d(TAG, "play begin,hide loading");
            isRecordPause = false;
            recordPlayPauseBtn.setSelected(true);
            hideLoading();
        }

        if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            Log.d(TAG, "play loading...");
            if (loadingView == null) showLoading(Utils.getApp().getString(R.string.te_string_id1225), STYLE_TRANSPARENT);
        }

        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // Progress updates are skipped while dragging and for one second after release.
            // Otherwise the bar and both labels follow the player, and reaching the duration is
            // handled like PLAY_END: playback stops with the last frame kept, the bar and label
            // reset, and mPlaying becomes false, so the next button press restarts from the start.
            if (mStartSeek) {
                return;
            }
            // 拖动结束后一秒内忽略进度回调
            if (Math.abs(System.currentTimeMillis() - mTrackingTouchTS) < 1000) {
                return;
            }
            int progress = param.getInt("EVT_PLAY_PROGRESS");
            int duration = param.getInt("EVT_PLAY_DURATION");
            if (loadingView != null) {
                Log.d(TAG, "play progress,hide loading");
                hideLoading();
            }
            recordSeekBar.setProgress(progress);
            recordSeekBar.setMax(duration);
            Log.d("onPlayEvent progress", "progress:" + progress + "   duration:  " + duration);
            recordCurTimeTextView.setText(getFormatTime(progress));
            recordTotalTimeTextView.setText(getFormatTime(duration));
            if (progress == duration) {
                stopPlay(false);
                isRecordPause = true;
                recordCurTimeTextView.setText("00:00");
                recordSeekBar.setProgress(0);
                recordPlayPauseBtn.setSelected(false);
            }
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            showLiveHintView();
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            stopPlay(false);
            isRecordPause = true;
            recordCurTimeTextView.setText("00:00");
            recordSeekBar.setProgress(0);
            recordPlayPauseBtn.setSelected(false);
        }

    }

    @Override
    public void onNetStatus(Bundle bundle) {
        int videoWidth = bundle.getInt("VIDEO_WIDTH");
        int videoHeight = bundle.getInt("VIDEO_HEIGHT");
        if (videoWidth > videoHeight) {
            if (txLivePlayer != null) {
                txLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_LANDSCAPE);
            }
        } else {
            if (txLivePlayer != null) {
                txLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onDismiss() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
        lp.bottomMargin = messageListViewBottom;
        lp.removeRule(RelativeLayout.BELOW);
        messageListView.setLayoutParams(lp);
    }

    @Override
    public void onLayoutTopChange(int viewMarginTop) {
        if (viewMarginTop > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.player_top_container);
            lp.bottomMargin = findViewById(android.R.id.content).getHeight() - viewMarginTop + ViewUtils.dp2px(LivePlayerActivity.this, 14);
            messageListView.setLayoutParams(lp);
        }
    }

    @Override
    public void onTextSend(String msg, boolean tanmuOpen) {
        if (msg.length() == 0) {
            return;
        }

        myMsgEntity = new LiveChatEntity(Utils.getApp().getString(R.string.te_string_id1231), msg, 1, 1,
                mTCChatRoomMgr.getIMIdentify());
        mTCChatRoomMgr.sendTextMessage(msg, 1);
    }


    @Override
    public void onJoinGroupCallback(int code, String msg) {
        Log.d(TAG, code + "msg:" + msg);
        if (code == 0) {
            updateMembers();
        }
    }

    @Override
    public void onSendMsgCallback(int code, TIMMessage msg) {
        if (code == 0) {
            if (myMsgEntity != null) {
                notifyMsg(myMsgEntity);
                myMsgEntity = null;
            }

            TIMElemType elemType = msg.getElement(0).getType();
            if (elemType == TIMElemType.Text) {
                Log.d(TAG, "onSendTextMsgsuccess:" + code);
            } else if (elemType == TIMElemType.Custom) {
                Log.d(TAG, "onSendCustomMsgsuccess:" + code);
            }
        } else {
            Log.d(TAG, "onSendMsgfail:" + code);
        }
    }

    @Override
    public void onReceiveMsg(LiveChatEntity entity) {
        int userAction = entity.getUserAction();
        switch (userAction) {
            case 2:
            case 3:
                updateMembers();
                notifyMsg(entity);
                break;
            case 4:
                String identifier = entity.getName();
                if (identifier.length() > 4) {
                    String realIdentifier = identifier.substring(4);
                    if (realIdentifier.equals(mTCChatRoomMgr.getIMIdentify())) {
                        showConfirmDialog(Utils.getApp().getString(R.string.te_string_id1232), null);
                    }
                    identifier = identifier.substring(0, 4);
                    entity.setName(identifier);
                }
                notifyMsg(entity);
                break;
            case 1:
            case 5:
                notifyMsg(entity);
            default:
                break;
        }
    }

    @Override
    public void onGroupDelete(String room) {
        showConfirmDialog(Utils.getApp().getString(R.string.te_string_id36), t -> {
            finish();
        });
    }
}
