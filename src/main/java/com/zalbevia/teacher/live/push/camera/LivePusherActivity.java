/*
 * Three flows start in onCreate once the Liveroom has been read back from the JSON extra: a
 * permission grant leads to startPush, getIMInfo logs into chat and joins the group, and button
 * clicks open dialogs or lead to closeLive. isPushing and pushStartTime are the push state that
 * onResume, onPause, closeLive and push errors read and change. Chat callbacks keep memberCount
 * and messageCount, which closeLive hands to the summary dialog. Every addition to
 * liveChatEntityList goes through notifyMsg, which posts it to the main looper.
 */
package com.zalbevia.teacher.live.push.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalbevia.student.R;
import com.zalbevia.student.live.customview.TCInputTextMsgDialog;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.live.LiveBaseActivity;
import com.zalbevia.teacher.live.customview.TCUserAvatarListAdapter;
import com.zalbevia.teacher.live.im.LiveChatEntity;
import com.zalbevia.teacher.live.im.TCChatMsgListAdapter;
import com.zalbevia.teacher.live.im.TCChatRoomMgr;
import com.zalbevia.teacher.live.im.TCSimpleUserInfo;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.IMLoginInfoResponse;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.vo.Liveroom;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's live broadcast: the camera preview is pushed to the live room's host RTMP address
 * while the room's chat group runs beside it (audience avatars and count, messages, sending).
 * The audience button lists the classes watching; closing ends the live room on the server and
 * shows the broadcast's summary, whose confirm button leaves this screen.
 */
public class LivePusherActivity extends LiveBaseActivity implements ITXLivePushListener,
        TCChatRoomMgr.TCChatRoomListener, TCInputTextMsgDialog.OnTextSendListener, View.OnClickListener {

    private static final String TAG = "LivePusherActivity";
    /**
     * Intent extra key under which Start stores the Liveroom as JSON text and onCreate reads it
     * back.
     */
    private static final String LIVEROOM = "LIVEROOM";

    private Liveroom liveroom;
    private TXLivePusher txLivePusher;
    private TXCloudVideoView txCloudVideoView;
    /**
     * True only between a startPusher that returned 0 and either stopPush or a negative push
     * event; onResume and onPause act on the pusher only while it holds, and closeLive uses it to
     * decide whether there is a duration.
     */
    private boolean isPushing;
    /**
     * Wall-clock millis of the last successful startPusher; closeLive subtracts it from now, so a
     * start at 1,000,000 and a close at 1,600,000 send 600,000 ms as TIME.
     */
    private long pushStartTime;
    /**
     * Holds the total from the latest member query, which closeLive sends as MEMBER_COUNT.
     */
    private int memberCount;
    /**
     * Counts received messages whose userAction is 1 plus this teacher's own confirmed sends;
     * closeLive sends it as DANMU_COUNT.
     */
    private int messageCount;

    private TCChatRoomMgr mTCChatRoomMgr;
    private TCUserAvatarListAdapter avatarListAdapter;
    private TCChatMsgListAdapter chatMsgListAdapter;
    private final List<LiveChatEntity> liveChatEntityList = new ArrayList<>();
    /**
     * Holds the entity for the text just sent until onSendMsgCallback reports success; if the send
     * fails it stays here until the next send replaces it.
     */
    private LiveChatEntity myMsgEntity;
    private TCInputTextMsgDialog tcInputTextMsgDialog;
    private TextView memberCountTextView;
    /**
     * Main-looper handler, so notifyMsg changes the list and refreshes the adapter on the main
     * thread whatever thread the chat callback came from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void Start(Context context, Liveroom liveroom) {
        Intent intent = new Intent(context, LivePusherActivity.class);
        // The Liveroom goes in as JSON text, and onCreate finishes at once if it cannot be read
        // back.
        intent.putExtra(LIVEROOM, DataUtils.Obj2JsonStr(liveroom));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole broadcast, because a screen lock would reach onPause
        // and pause the push.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_live_pusher);
        liveroom = DataUtils.JsonStr2Obj(getIntent().getStringExtra(LIVEROOM), Liveroom.class);
        // A missing or unreadable extra ends the activity before any view, pusher or chat listener
        // exists; onDestroy still runs, so its null checks are needed.
        if (liveroom == null) {
            finish();
            return;
        }
        mTCChatRoomMgr = TCChatRoomMgr.getInstance();
        // The listener is set before getIMInfo starts the join, so onJoinGroupCallback reaches
        // this activity.
        mTCChatRoomMgr.setMessageListener(this);
        initView();
        // startPush runs only from the grant callback; on refusal the screen stays open without a
        // push, and chat still starts below.
        getLivePermission(new com.zalbevia.teacher.utils.PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                startPush();
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                showText(Utils.getApp().getString(R.string.te_live_permission_denied));
            }
        });
        // Chat login runs alongside the permission request and does not wait for the push to
        // start.
        getIMInfo();
    }

    private void initView() {
        txCloudVideoView = findViewById(R.id.pusher_video_view);
        ImageView portraitImageView = findViewById(R.id.pusher_portrait_img);
        TextView nameTextView = findViewById(R.id.pusher_name);
        TextView titleTextView = findViewById(R.id.pusher_live_title);
        memberCountTextView = findViewById(R.id.pusher_member_count);
        // Falls back to the bundled teacher image when there is no teacher or no portrait URL.
        if (liveroom.teacher != null && StringUtils.isNotEmpty(liveroom.teacher.portraitUrl)) {
            ImageManager.GetInstance(this).displayPortrait(liveroom.teacher.portraitUrl, portraitImageView);
        } else {
            portraitImageView.setImageResource(R.drawable.img_teacher);
        }
        nameTextView.setText(liveroom.teacher != null ? liveroom.teacher.name : "");
        titleTextView.setText(liveroom.title);

        RecyclerView memberPortraitRecyclerView = findViewById(R.id.pusher_member_portraitList);
        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(this);
        memberLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberPortraitRecyclerView.setLayoutManager(memberLayoutManager);
        avatarListAdapter = new TCUserAvatarListAdapter(this);
        memberPortraitRecyclerView.setAdapter(avatarListAdapter);

        ListView messageListView = findViewById(R.id.pusher_message_listView);
        // The adapter shares liveChatEntityList, so notifyMsg only needs to change the list and
        // call notifyDataSetChanged.
        chatMsgListAdapter = new TCChatMsgListAdapter(this, messageListView, liveChatEntityList);
        messageListView.setAdapter(chatMsgListAdapter);

        findViewById(R.id.pusher_messageSend_btn).setOnClickListener(this);
        findViewById(R.id.pusher_switchCamera_btn).setOnClickListener(this);
        findViewById(R.id.pusher_member_count_container).setOnClickListener(this);
        findViewById(R.id.pusher_close).setOnClickListener(this);
        tcInputTextMsgDialog = new TCInputTextMsgDialog(this, R.style.InputDialog);
        tcInputTextMsgDialog.setmOnTextSendListener(this);
    }

    private void startPush() {
        // With no host RTMP address nothing is created and isPushing stays false, so a later close
        // reports a duration of 0.
        if (StringUtils.isEmpty(liveroom.hostRtmpUrl)) {
            showText(Utils.getApp().getString(R.string.te_live_push_failed));
            return;
        }
        // The pusher is built and configured only once and is reused whenever startPush runs
        // again, after a push error or a failed close.
        if (txLivePusher == null) {
            txLivePusher = new TXLivePusher(this);
            TXLivePushConfig config = new TXLivePushConfig();
            txLivePusher.setConfig(config);
            txLivePusher.setPushListener(this);
        }
        // The preview starts before pushing; a nonzero startPusher result leaves the preview
        // running while isPushing stays false.
        txLivePusher.startCameraPreview(txCloudVideoView);
        int result = txLivePusher.startPusher(liveroom.hostRtmpUrl);
        if (result != 0) {
            Log.w(TAG, "startPusher failed: " + result);
            showText(Utils.getApp().getString(R.string.te_live_push_failed));
            return;
        }
        // Each successful start resets pushStartTime, so after a restart the duration counts only
        // from the latest start.
        isPushing = true;
        pushStartTime = System.currentTimeMillis();
    }

    private void stopPush() {
        if (txLivePusher != null) {
            // Stops the camera preview, then the stream, then detaches this listener; the pusher
            // object itself is kept.
            txLivePusher.stopCameraPreview(true);
            txLivePusher.stopPusher();
            txLivePusher.setPushListener(null);
        }
        // Cleared even when no pusher exists, so closeLive and the lifecycle methods see the push
        // as stopped.
        isPushing = false;
    }

    private void getIMInfo() {
        networkManager.getIMLoginInfo(new RequestListener<IMLoginInfoResponse>() {
            @Override
            public void onSuccess(IMLoginInfoResponse res) {
                // Logs into chat with the identifier and signature returned by the server; a login
                // error is only logged, which leaves the screen without chat.
                TIMManager.getInstance().login(String.valueOf(res.identifier), res.userSig, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d(TAG, "TIM login fail errorCode: " + code + " error: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        // The group join and the user-status listener come only after a successful
                        // login; the result of the join arrives in onJoinGroupCallback.
                        mTCChatRoomMgr.joinGroup(liveroom.chatroomId);
                        TIMManager.getInstance().getUserConfig().setUserStatusListener(LivePusherActivity.this);
                    }
                });
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    private void updateMembers() {
        mTCChatRoomMgr.getGroupMemberInfo(new TCChatRoomMgr.GroupMemberInfoListener() {
            @Override
            public void onSuccess(List<TCSimpleUserInfo> memberList, int total) {
                // memberCount takes the reported total rather than memberList.size(), and the
                // count view shows that same total.
                memberCount = total;
                avatarListAdapter.addUserInfoList(memberList, mTCChatRoomMgr.getIMIdentify());
                memberCountTextView.setText(String.valueOf(total));
            }

            // A failed query leaves the previous avatars and count in place.
            @Override
            public void onError(int code, String errorInfo) {
            }
        });
    }

    private void notifyMsg(final LiveChatEntity entity) {
        mHandler.post(() -> {
            // Trims only after the list passes 1000 entries and then drops the oldest down to 900,
            // so removals come in batches: at 1001 entries, 101 are removed and the new one makes
            // 901.
            if (liveChatEntityList.size() > 1000) {
                while (liveChatEntityList.size() > 900) {
                    liveChatEntityList.remove(0);
                }
            }
            liveChatEntityList.add(entity);
            chatMsgListAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pusher_messageSend_btn) {
            tcInputTextMsgDialog.show();
        } else if (id == R.id.pusher_switchCamera_btn) {
            // A camera switch is ignored until startPush has created the pusher.
            if (txLivePusher != null) {
                txLivePusher.switchCamera();
            }
        } else if (id == R.id.pusher_member_count_container) {
            PushAudienceDialog dialog = new PushAudienceDialog();
            Bundle bundle = new Bundle();
            // The audience dialog receives only the live room id, under LIVE_ID.
            bundle.putInt(PushAudienceDialog.LIVE_ID, liveroom.id);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "");
        } else if (id == R.id.pusher_close) {
            // Closing needs confirmation, and cancelling the dialog changes nothing.
            showConfirmCancelDialog(Utils.getApp().getString(R.string.te_live_close_confirm), v -> closeLive(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never finishes the activity directly; it asks to close
        // the live room, just like the close button.
        showConfirmCancelDialog(Utils.getApp().getString(R.string.te_live_close_confirm), v -> closeLive(), null);
    }

    /**
     * Ends the broadcast on the server, then shows its summary.
     */
    private void closeLive() {
        // The duration is taken before stopPush clears isPushing, and it is 0 if the push never
        // started.
        long duration = isPushing ? System.currentTimeMillis() - pushStartTime : 0;
        // The push stops before the server call, so nothing is streamed while the room is being
        // closed.
        stopPush();
        showLoading("", STYLE_TRANSPARENT);
        networkManager.closeLiveRoom(liveroom.id, new RequestListener<LiveroomDetailResponse>() {
            @Override
            public void onSuccess(LiveroomDetailResponse response) {
                hideLoading();
                // The chat group is left only after the server has confirmed the close.
                quitChatRoom();
                PushDetailDialog dialog = new PushDetailDialog();
                Bundle bundle = new Bundle();
                // A missing teacher sends a null portrait and an empty name.
                bundle.putString(PushDetailDialog.PORTRAIT_URL, liveroom.teacher != null ? liveroom.teacher.portraitUrl : null);
                bundle.putString(PushDetailDialog.NAME, liveroom.teacher != null ? liveroom.teacher.name : "");
                bundle.putLong(PushDetailDialog.TIME, duration);
                bundle.putInt(PushDetailDialog.MEMBER_COUNT, memberCount);
                bundle.putInt(PushDetailDialog.DANMU_COUNT, messageCount);
                dialog.setArguments(bundle);
                // Not cancelable, so back and outside touches cannot dismiss the summary.
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "");
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
                // the broadcast goes on when the room could not be closed
                startPush();
            }
        });
    }

    private void quitChatRoom() {
        // The listener is removed before quitting, so no chat callback reaches this activity while
        // it leaves; the quit is skipped when the room has no chat id.
        mTCChatRoomMgr.removeMsgListener();
        if (StringUtils.isNotEmpty(liveroom.chatroomId)) {
            mTCChatRoomMgr.quitGroup(liveroom.chatroomId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video view follows the activity lifecycle, but the pusher does so only while
        // isPushing, so a stopped or failed push stays stopped.
        if (txCloudVideoView != null) txCloudVideoView.onResume();
        if (txLivePusher != null && isPushing) txLivePusher.resumePusher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (txCloudVideoView != null) txCloudVideoView.onPause();
        if (txLivePusher != null && isPushing) txLivePusher.pausePusher();
    }

    @Override
    protected void onDestroy() {
        // Teardown stops the push and removes the chat listener; leaving the group happens only in
        // quitChatRoom, which is reached from closeLive's success path.
        stopPush();
        if (mTCChatRoomMgr != null) {
            mTCChatRoomMgr.removeMsgListener();
        }
        if (txCloudVideoView != null) {
            txCloudVideoView.onDestroy();
        }
        super.onDestroy();
    }

    // ITXLivePushListener
    @Override
    public void onPushEvent(int event, Bundle param) {
        // Negative events count as errors: isPushing is cleared and the teacher can retry through
        // startPush, while nonnegative events are ignored.
        if (event < 0) {
            Log.w(TAG, "push error " + event);
            isPushing = false;
            showConfirmDialog(Utils.getApp().getString(R.string.te_live_push_failed), v -> startPush());
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
    }

    // TCInputTextMsgDialog.OnTextSendListener
    @Override
    public void onTextSend(String msg, boolean tanmuOpen) {
        // Empty text is dropped without sending.
        if (msg.length() == 0) {
            return;
        }
        // The entity is built now but added to the list only when onSendMsgCallback reports
        // success.
        myMsgEntity = new LiveChatEntity(Utils.getApp().getString(R.string.te_string_id1231), msg, 1, 1,
                mTCChatRoomMgr.getIMIdentify());
        mTCChatRoomMgr.sendTextMessage(msg, 1);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onLayoutTopChange(int visibleBottom) {
    }

    // TCChatRoomMgr.TCChatRoomListener
    @Override
    public void onJoinGroupCallback(int code, String msg) {
        // Members are loaded only after a join that returned code 0.
        if (code == 0) {
            updateMembers();
        }
    }

    @Override
    public void onGroupDelete(String strSender) {
    }

    @Override
    public void onReceiveMsg(LiveChatEntity entity) {
        // A userAction of 2 or 3 reloads the member list and 1 adds to the message count; every
        // entity still goes into the message list.
        int userAction = entity.getUserAction();
        if (userAction == 2 || userAction == 3) {
            updateMembers();
        } else if (userAction == 1) {
            messageCount++;
        }
        notifyMsg(entity);
    }

    @Override
    public void onSendMsgCallback(int errCode, TIMMessage retMsg) {
        // Only a successful send is counted and shown, and the pending entity is then cleared so a
        // repeated callback cannot add it twice.
        if (errCode == 0 && myMsgEntity != null) {
            messageCount++;
            notifyMsg(myMsgEntity);
            myMsgEntity = null;
        }
    }
}
