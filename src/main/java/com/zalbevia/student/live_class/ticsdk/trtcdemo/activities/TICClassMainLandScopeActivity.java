/*
 * Runs a student's live classroom screen in landscape. It combines an IM group that carries JSON
 * commands, TRTC audio and video, and a shared whiteboard. Start launches the screen with the
 * classroom as JSON. onCreate rebuilds the user lists, waits for the first layout to size the 16:9
 * area, then sets up views and TRTC, registers the listeners and calls imLogin. imLogin fetches
 * the resolution map, joins the class, starts the board and heartbeat and restores each user's
 * state. Incoming group messages are dispatched by actionType to the negativeHandle* methods,
 * which mutate the shared IMUser records, mainUserId and the video tiles. Outgoing commands go
 * through sendTICMsgEntity, and refreshClassroom reloads everything by logging out and back in.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.zalbevia.student.BuildConfig;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAPPIMModule;
import com.zalbevia.student.VAPPSdk.VAppWebView;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.live_class.ticsdk.core.TICClassroomOption;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;
import com.zalbevia.student.live_class.ticsdk.core.impl.utils.SdkUtil;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.Constants;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.ClassStatisticsDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.LiveSettingDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.answer.CreateAnswerBoardDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.answer.QuizResultBoardDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.battle.BattleReadyDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.dialogue.InteractTalkDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question.RespondQuestionDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question.WaitTeacherSelectDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.read.LiveReadDialog;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.read.LiveReadFinishedDialog;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BatchDownloadRequestListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ClassroomDetailResponse;
import com.zalbevia.student.response.ClassroomQuizDetailResponse;
import com.zalbevia.student.response.VAppConfigResponse;
import com.zalbevia.student.response.VideoResolutionMapResponse;
import com.zalbevia.student.response.vo.Classroom;
import com.zalbevia.student.response.vo.ClassroomConfig;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.response.vo.TICMessage;
import com.zalbevia.student.response.vo.TICMsgEntity;
import com.zalbevia.student.response.vo.VideoEncodeConfig;
import com.zalbevia.student.response.vo.interact_class.ClassroomQuiz;
import com.zalbevia.student.response.vo.interact_class.CommunicationRoom;
import com.zalbevia.student.response.vo.interact_class.CommunicationRoomQuestion;
import com.zalbevia.student.response.vo.interact_class.CommunicationSolution;
import com.zalbevia.student.response.vo.interact_class.TextReadQuizData;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.DispatchTouchRelativeLayout;
import com.zalbevia.student.view.IconFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;

/**
 * One activity object receives the TIC manager's message and event callbacks, the dialog callbacks
 * and the web page's IM requests. It adds itself to the manager inside onCreate's posted block and
 * removes itself in onDestroy, so the callbacks reach it only between those two points.
 */
public class TICClassMainLandScopeActivity extends ClassLiveBaseActvity implements View.OnClickListener, TICManager.TICMessageListener, TICManager.TICEventListener, RespondQuestionDialog.RespondQuestionDialogListener, VAPPIMModule.SupportModule, CreateAnswerBoardDialog.AnswerBoardDialogListener, LiveSettingDialog.LiveSettingDialogListener, InteractTalkDialog.OnInteractTalkEvalSuccessListener {

    private static final String TAG = "ClassMainActivity";

    /**
     * Intent extra key for the classroom serialized as JSON by Start and parsed back with
     * DataUtils.JsonStr2Obj in onCreate.
     */
    public static final String CLASSROOM = "CLASSROOM";

    public static final String InterActive_Live_Version = "1.2.0";

    /**
     * Read by negativeHandleUserAudioMute: startLocalAudio is called before unmuting only while
     * this is false.
     */
    boolean hasStartAudio;
    /**
     * Bounds the recursion in sendIMCustomMessage. Attempts run with retryCount 0, 1, 2 and 3, so
     * a failing message is sent four times before the failure toast appears.
     */
    private static final int IM_MSG_MAX_RETRY_COUNT = 3;

    /**
     * Ratio layout whose datum side is picked once in onCreate so the center area stays 16:9
     * inside the root.
     */
    RatioRelativeLayout contentRRL;
    FrameLayout centerVideoViewContainer;

    /**
     * Launches the classroom only from the main process and only when TICManager reports that it
     * can be initialised for this app id. It initialises the manager before starting the activity,
     * so the activity can use it at once. Either failed check shows a toast and launches nothing.
     * The classroom travels as a JSON string, with the user id and signature as plain extras.
     */
    public static void Start(Context context, Classroom classroom, String userId, String userSig) {

        if (SdkUtil.isMainProcess(context)) {
            if (TICManager.getInstance().enableInit(BuildConfig.NEW_IM_APPID)) {
                TICManager.getInstance().init(context, BuildConfig.NEW_IM_APPID);
                Intent intent = new Intent(context, TICClassMainLandScopeActivity.class);
                intent.putExtra(CLASSROOM, DataUtils.Obj2JsonStr(classroom));
                intent.putExtra("USER_ID", userId);
                intent.putExtra("USER_SIG", userSig);
                context.startActivity(intent);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id971));
            }
        } else {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id972));
        }
    }


    long lastOnPauseTime;
    /**
     * Throttle window in milliseconds for the refresh button, passed to ViewUtils.isFastClick in
     * onClick. A second tap within 5 s of the last one only shows a toast.
     */
    public static int MIN_REFRESH_TIME = 5 * 1000;
    /**
     * Last vertical offset reported by the app bar listener. localUpWall folds it into curTransY,
     * so later offsets can be applied as differences.
     */
    int curAppBarOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, which is why this and the flags
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设定为全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_class_ex_landscope);

        // Handler bound to the main looper, used for delayed re-login, the heartbeat after
        // reconnect and showing a tile after the up-wall animation.
        mainHandler = new Handler(Looper.getMainLooper());
        contentRRL = findViewById(R.id.center_container_rrl);
        classroom = DataUtils.JsonStr2Obj(getIntent().getStringExtra(CLASSROOM), Classroom.class);
        mUserID = getIntent().getStringExtra("USER_ID");
        mUserSig = getIntent().getStringExtra("USER_SIG");
        // The classroom id doubles as the IM room id for login and for the board's init call.
        mRoomId = classroom.id;
        // Builds allUserIds and imUserList before the posted block, because initTrtc passes
        // allUserIds to TICVideoViewManager and every later lookup goes through getIMUser.
        initDataByClassroom();

        final View rootView = this.findViewById(R.id.root);
        // Posting defers the work until after the first layout pass, so the root has measured
        // sizes. For a 2340x1080 root the ratio is 2.17, above 16/9 (1.78), so height is the datum
        // and the area becomes 1920x1080. A narrower root uses width as the datum. The view, TRTC,
        // listener and login setup all stay inside this post so they see the sized layout.
        contentRRL.post(() -> {
            int width = rootView.getMeasuredWidth();
            int height = rootView.getMeasuredHeight();
            if (height > 0 && width > 0) {
                if ((1.0f * width) / height > (16.0f / 9.0f)) {
                    contentRRL.setRatio(RatioDatumMode.DATUM_HEIGHT, 16f, 9f);
                } else {
                    contentRRL.setRatio(RatioDatumMode.DATUM_WIDTH, 16f, 9f);
                }
            }

            //初始化View
            initView();
            //初始化trtc
            initTrtc();
            //监听IM消息
            mTicManager.addIMMessageListener(this);
            //监听在线状态
            mTicManager.addEventListener(this);
            //登录im
            showLoading(null);

            // On mobile data without the saved permission, a confirm dialog decides: its positive
            // action logs in and its negative action finishes. If such a dialog is already
            // showing, login goes ahead without a second prompt. With Wi-Fi, no connection or the
            // permission set, login starts at once.
            boolean enable4G = DataUtils.GetPreference(mActivity, "com_tiantian_student_config", "LIVE_ENABLE_4G", false);
            boolean only4G = NetworkUtils.isConnected() && !NetworkUtils.isWifiConnected();
            if (only4G && !enable4G) {
                if (wifiTipDialog == null || !wifiTipDialog.isShowing()) {
                    wifiTipDialog = DialogUtils.show4GDialog(mActivity, true, v -> imLogin(), v -> handleFinish());
                } else {
                    imLogin();
                }
            } else {
                imLogin();
            }
        });
    }

    @Override
    protected void onResume() {

        // The web view and registered lifecycle listeners hear about the resume before any
        // classroom refresh starts.
        if (vAppWebView != null) {
            vAppWebView.onResume();
        }

        if (!DataUtils.isListEmpty(lifeCycleListenerList)) {
            for (ActivityLifeCycleListener listener : lifeCycleListenerList) {
                listener.onActivityResume(this);
            }
        }

        // Pauses shorter than 1 s (for example a brief overlay) do not trigger a full reload on
        // resume; the first resume follows onCreate, which logs in itself.
        if (lastOnPauseTime > 0 && System.currentTimeMillis() - lastOnPauseTime > 1000) {
            refreshClassroom();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Stamps the pause time read by onResume. The interactive talk dialog is dismissed with
        // state loss allowed, because fragment state may already be saved at this point. The field
        // is set to null so restoreClassroomStatus, which checks for a null or detached dialog,
        // can reopen the quiz after the refresh that follows resume.
        if (vAppWebView != null) {
            vAppWebView.onPause();
        }

        lastOnPauseTime = System.currentTimeMillis();
        if (interactTalkDialog != null) {
            interactTalkDialog.dismissAllowingStateLoss();
            interactTalkDialog = null;
        }
        super.onPause();
    }

    /**
     * Back never falls through to the default finish. With the battle web view open it asks to
     * close only that view; otherwise it asks to leave the class.
     */
    @Override
    public void onBackPressed() {
        if (vAppWebView != null) {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id1017), (v) -> closeVAppWebView(), null);
        } else {
            //简单处理返回时的逻辑
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id1018), (v) -> handleFinish(), null);
        }
    }

    /**
     * Leaving always goes through logout, whose callbacks post the status event and call finish
     * whether or not logout succeeds.
     */
    private void handleFinish() {

        logout();

    }


    @Override
    protected void onDestroy() {
        // Teardown stops the heartbeat timer, the local preview and the board, then detaches this
        // activity from the manager's listener lists so no callback reaches a destroyed activity.
        super.onDestroy();
        stopHeartbeatTimer();
        unInitTrtc();
        unitTEduBoard();
        mTicManager.removeIMMessageListener(this);
        mTicManager.removeEventListener(this);
    }

    /**
     * Replaced as a whole by refreshClassroom, so it must not be cached elsewhere;
     * initDataByClassroom reads teacher and students from it again.
     */
    Classroom classroom;

    /**
     * When true, onTICUserVideoAvailable skips students' video unless the student is on the wall
     * or is this user. The settings dialog sets it through onSelectVideoConfig.
     */
    public boolean isOnlySeeTeacher;
    public boolean isTestSpeed;

    /**
     * Teacher first, then students in classroom order. The same list object is handed to
     * TICVideoViewManager and is rebuilt by initDataByClassroom.
     */
    List<String> allUserIds;//所有学生
    List<IMUser> imUserList;
    /**
     * Users whose remote audio this client muted through muteRemoteAudio. onTICUserVideoAvailable
     * checks it so that starting a video does not unmute them again.
     */
    List<String> muteUserIds = new ArrayList<>();//存放所有静音用户id

    Handler mainHandler;
    /**
     * Accumulated rotation in degrees. Dividing by 90 gives the quarter-turn index that TRTC
     * takes.
     */
    int localPreviewRotateDegree = 0;//本地预览角度
    int videoPushRotateDegree = 0;//推流角度

    TRTCCloud mTrtcCloud;
    TICVideoViewManager ticVideoViewManager;
    VideoResolutionMapResponse videoResolutionMapResponse;
    boolean mEnableFrontCamera = true;

    @Override
    public void onLocalVideoMirrorEnable(boolean enable) {
        setLocalVideoMirrorEnable(enable);
    }

    @Override
    public void onNetSpeedTestEnable(boolean enable) {
        setNetSpeedTestEnable(enable);
    }

    @Override
    public void onRotateLocalPreview(int rotateDegree) {

        // Example: 270 plus 180 is 450, and 450 % 360 is 90, so the preview gets quarter-turn
        // index 1.
        localPreviewRotateDegree = (localPreviewRotateDegree + rotateDegree) % 360;
        showText("localPreviewRotateDegree: " + localPreviewRotateDegree);
        mTrtcCloud.setLocalViewRotation(localPreviewRotateDegree / 90);
    }

    @Override
    public void onRotateVideoPush(int rotateDegree) {
        // Same accumulation as the preview, but applied to the encoder, so it rotates what remote
        // users receive rather than the local view.
        videoPushRotateDegree = (videoPushRotateDegree + rotateDegree) % 360;
        showText("videoPushRotateDegree: " + videoPushRotateDegree);
        mTrtcCloud.setVideoEncoderRotation(videoPushRotateDegree / 90);
    }

    @Override
    public void onSelectVideoConfig(boolean isOnlySeeTeacher) {
        // Changing the filter triggers a full refresh, so every remote view is started again under
        // the new rule.
        this.isOnlySeeTeacher = isOnlySeeTeacher;
        refreshClassroom();
    }

    private void initView() {

        // Target area that a user's tile is moved and resized into when they go on the wall.
        centerVideoViewContainer = findViewById(R.id.center_videoView_container);

        findViewById(R.id.header_setting_btn).setOnClickListener(this);
        findViewById(R.id.header_refresh_btn).setOnClickListener(this);
        findViewById(R.id.header_finish_btn).setOnClickListener(this);
        findViewById(R.id.header_stas_btn).setOnClickListener(this);
        findViewById(R.id.raisehand_container).setOnClickListener(this);
        findViewById(R.id.board_paint_btn).setOnClickListener(this);
        findViewById(R.id.board_undo_btn).setOnClickListener(this);
        ((DispatchTouchRelativeLayout) findViewById(R.id.board_control_layer)).setTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (paintSelectDialog != null) {
                    paintSelectDialog.dismiss();
                }
            }
        });
        // Selected means collapsed. Selecting slides the control layer left by the content's width
        // over 300 ms, and deselecting slides it back to zero. negativeHandleUserMaskBoard calls
        // performClick on this button to expand the controls when it finds them collapsed.
        findViewById(R.id.board_control_expand_iv).setOnClickListener(v -> {
            ImageView ivControl = findViewById(R.id.board_control_expand_iv);
            View boardControlLayer = findViewById(R.id.board_control_content);
            View controlLayer = findViewById(R.id.board_control_layer);
            ivControl.setSelected(!ivControl.isSelected());
            if (ivControl.isSelected()) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(controlLayer, "translationX", 0, -boardControlLayer.getWidth());
                animator.setDuration(300);
                animator.start();
                ivControl.setImageResource(R.drawable.btn_open);
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(controlLayer, "translationX", -boardControlLayer.getWidth(), 0);
                animator.setDuration(300);
                animator.start();
                ivControl.setImageResource(R.drawable.btn_retract);
            }
        });

        TextView tv = findViewById(R.id.net_speedTest_tv);
        // Speed test results keep being appended, so the text view is made scrollable to reach
        // older rounds.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    private void initDataByClassroom() {

        // Both lists are rebuilt from scratch on every call (onCreate and each refresh), so no
        // stale users survive a reload.
        allUserIds = new ArrayList<>();

        imUserList = new ArrayList<>();

        // Role 1 marks the teacher and role 2 the students. Later checks rely on these values, for
        // example negativeHandleUserMaskBoard returns early for role 1, and the teacher is always
        // marked on stage.
        classroom.teacher.roleType = 1;
        allUserIds.add(classroom.teacher.identifier);
        imUserList.add(classroom.teacher);
        classroom.teacher.setOnStageStatus(true);

        for (IMUser imUser : classroom.students) {
            imUser.roleType = 2;
            allUserIds.add(imUser.identifier);
            imUserList.add(imUser);
        }

        // If this user is not in the classroom, the finish starts, but the method still returns
        // normally to its caller.
        if (getSelf() == null) {
            showText(Utils.getApp().getString(R.string.st_string_id1019));
            handleFinish();
        }
    }

    private void initTrtc() {

        //初始化trtc对象
        mTrtcCloud = mTicManager.getTRTCClound();
        // With the gravity sensor disabled, rotation is set only through onRotateLocalPreview and
        // onRotateVideoPush.
        mTrtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);//禁用g-sensor，采用自研的ui方向

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        //视频质量偏好：流畅
        qosParam.controlMode = 1;
        //流控模式：0 - 客户端流控，1 - 云端控制
        mTrtcCloud.setNetworkQosParam(qosParam);//根据网络状况调整视频质量

        ViewGroup trtcImUserListContainer = findViewById(R.id.trtc_imuser_list_container);
        // The manager builds the tile views from allUserIds and limits the on-stage slots to the
        // classroom's maxOnStageCount.
        ticVideoViewManager = new TICVideoViewManager(this, trtcImUserListContainer, allUserIds, classroom.maxOnStageCount);
        ticVideoViewManager.setOnOffsetChangedListener(onOffsetChangedListener);
        ticVideoViewManager.setChildViewLayoutChangeListener(onChildViewLayoutChangeListener);

        //通用配置
        setLocalVideoMirrorEnable(DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual", "LIVE_SETTING_MIRROR", true));

    }

    /**
     * Keeps the wall tile visually fixed while the app bar scrolls. With curTransY at -820 and
     * totalDy at 0, an offset of -20 gives translationY -800, and an offset of -70 gives -750,
     * which offsets the 50 pixels of scroll.
     */
    AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = (appBarLayout, verticalOffset) -> {

        // Repeated offsets are ignored so the translation is only written when the app bar
        // actually moves.
        if (verticalOffset == curAppBarOffset) {
            return;
        }

        curAppBarOffset = verticalOffset;

        if (this.mainUserId != null) {
            FrameLayout videoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(this.mainUserId);
            videoViewContainer.setTranslationY(this.curTransY - verticalOffset - this.totalDy);
        }

    };

    /**
     * curTransY is the wall tile's vertical target measured in localUpWall, and totalDy is the
     * vertical layout shift accumulated since then. Both feed the app bar listener's formula.
     */
    int curTransY;
    int totalDy;
    /**
     * When the tile's slot shifts by dx and dy in layout, subtracting them from the translation
     * keeps the wall tile in place on screen. dy is also added to totalDy so that the app bar
     * listener's recomputation does not lose the correction.
     */
    TICVideoViewManager.OnChildViewLayoutChangeListener onChildViewLayoutChangeListener = (childView, dx, dy) -> {

        if (this.mainUserId != null) {

            FrameLayout videoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(this.mainUserId);
            float tx = videoViewContainer.getTranslationX();
            float ty = videoViewContainer.getTranslationY();

            videoViewContainer.setTranslationX(tx - dx);
            videoViewContainer.setTranslationY(ty - dy);
            totalDy += dy;
        }

    };

    private void unInitTrtc() {

        // Only the local preview is stopped here; the rest of the teardown happens in onDestroy.
        if (mTrtcCloud != null) {
            //关闭本地预览
            mTrtcCloud.stopLocalPreview();
        }
    }

    /**
     * 打开本地预览
     */
    private void startLocalVideo() {

        // Shows this user's own tile and its label, applies beauty and fill mode, then opens the
        // camera into that tile. mEnableFrontCamera picks the camera.
        TXCloudVideoView localVideoView = ticVideoViewManager.getCloudVideoViewByUseId(mUserID);
        ticVideoViewManager.getVideoViewContainerByUserId(mUserID).setVisibility(View.VISIBLE);
        ticVideoViewManager.getItemContainerByUserId(mUserID).findViewById(R.id.itvc_main_text).setVisibility(View.VISIBLE);
        mTrtcCloud.setBeautyStyle(Constants.Beauty_STYLE_Nature, 3, 3, 3);
        mTrtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL); //设置预览模式为铺满
        mTrtcCloud.startLocalPreview(mEnableFrontCamera, localVideoView);
        // The handler binds to the calling thread's looper. Encoder parameters are applied 300 ms
        // after the preview starts, and the worker in setEncodeParamByConfig picks them.
        new Handler().postDelayed(() -> {
            //设置推流配置
            setEncodeParamByConfig();
        }, 300);
    }

    private void setEncodeParamByConfig() {

        // Runs on a single worker thread. It picks the teacher or student resolution table by this
        // user's role, looks up studentVideoResolutionLevel, then chooses the up-wall or down-wall
        // entry depending on whether this user is mainUserId. It needs videoResolutionMapResponse,
        // which imLogin assigns before restoreClassroomStatus and readClassroomConfig can start
        // the preview.
        ThreadUtils.getSinglePool().execute(() -> {

            TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
            param.videoResolutionMode = 0; //视频采集分辨率：TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT - 竖屏；TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE - 横屏

            VideoEncodeConfig videoEncodeConfig = null;

            if (getSelf().roleType == 1) {
                if (isUserUpWall(mUserID)) {
                    videoEncodeConfig = videoResolutionMapResponse.teacherVideoResolutionMap.get(classroom.config.studentVideoResolutionLevel).upWallResolution;
                } else {
                    videoEncodeConfig = videoResolutionMapResponse.teacherVideoResolutionMap.get(classroom.config.studentVideoResolutionLevel).downWallResolution;
                }
            } else if (getSelf().roleType == 2) {
                if (isUserUpWall(mUserID)) {
                    videoEncodeConfig = videoResolutionMapResponse.studentVideoResolutionMap.get(classroom.config.studentVideoResolutionLevel).upWallResolution;
                } else {
                    videoEncodeConfig = videoResolutionMapResponse.studentVideoResolutionMap.get(classroom.config.studentVideoResolutionLevel).downWallResolution;
                }
            }

            //视频分辨率
            param.videoResolution = videoEncodeConfig.videoResolution;
            //视频采集帧率
            param.videoFps = videoEncodeConfig.videoFps;
            //视频上行码率
            param.videoBitrate = videoEncodeConfig.videoBitrate;

            mTrtcCloud.setVideoEncoderParam(param);
        });
    }

    /*
     * 白板
     */

    FrameLayout mBoardContainer;
    TEduBoardController mBoard;
    MyBoardCallback mBoardCallback;
    StringBuilder netTestStringBuilder;

    /**
     * Called from onTEBInit once the board is ready. A view can have only one parent, and addView
     * throws if it already has one, so the render view is first removed from any previous
     * container. Drawing is then enabled or disabled from the current wall and permission state.
     */
    void initBoardView() {
        mBoardContainer = findViewById(R.id.board_view_container);
        View renderView = mBoard.getBoardRenderView();
        ViewParent parent = renderView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(renderView);
        }
        FrameLayout.LayoutParams boardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBoardContainer.addView(renderView, boardParams);
        updateStudentBoardEnable();
        postToast(Utils.getApp().getString(R.string.st_string_id1020) + TEduBoardController.getVersion(), true);
    }

    /**
     * Uninitialises any previous board first, so a re-login after refresh does not stack callbacks
     * or render views. The initial green brush is replaced by the chosen paint color once history
     * sync completes. Drawing starts enabled only if this user already has board permission.
     */
    private void initTEduBoard() {
        // 第1步：初始化SDK
        unitTEduBoard();
        mBoard = mTicManager.getBoard();
        mBoardCallback = new MyBoardCallback(this);
        mBoard.addCallback(mBoardCallback);
        TEduBoardController.TEduBoardAuthParam authParam = new TEduBoardController.TEduBoardAuthParam(BuildConfig.NEW_IM_APPID, mUserID, mUserSig);
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        //设置初始画笔颜色
        initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);
        //设置初始画板比例
        initParam.ratio = "4:3";
        //设置是否允许操作
        IMUser imUser = getIMUser(mUserID);
        initParam.drawEnable = imUser.isBoardEnable();
        mBoard.init(authParam, mRoomId, initParam);
    }

    /**
     * Removes the render view and callback and uninitialises the board. mBoard keeps its
     * reference, so later setDrawEnable or setBrushColor calls still have an object to reach.
     */
    private void unitTEduBoard() {
        if (mBoard != null) {
            View renderView = mBoard.getBoardRenderView();
            if (mBoardContainer != null && renderView != null) {
                mBoardContainer.removeView(renderView);
            }
            mBoard.removeCallback(mBoardCallback);
            mBoard.uninit();
        }
    }

    /**
     * Reapplies the user's chosen paint color after the board history is replayed, so a color
     * picked before a refresh survives the re-login.
     */
    private void onTEBHistroyDataSyncCompleted() {
        updateByPaintColor();
    }

    //通过弱引用持有Activity，避免内存泄漏
    private class MyBoardCallback implements TEduBoardController.TEduBoardCallback {

        WeakReference<TICClassMainLandScopeActivity> mActivityRef;

        MyBoardCallback(TICClassMainLandScopeActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTEBInit() {
            // If the activity has already been collected, the weak reference returns null and the
            // event is dropped.
            TICClassMainLandScopeActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.initBoardView();
            }
        }

        @Override
        public void onTEBBackgroundH5StatusChanged(String url, String url1, int i) {
            TXLog.i(TAG, "onTEBBackgroundH5StatusChanged:" + url + " url:" + url + " status:" + i);
        }

        /**
         * The board callback interface requires every method; those with empty bodies ignore their
         * events.
         */
        @Override
        public void onTEBAddBoard(List<String> list, String s) {

        }

        @Override
        public void onTEBAddElement(String s1, int i, String s2) {

        }

        @Override
        public void onTEBAddImageElement(String s) {

        }

        @Override
        public void onTEBAddImagesFile(String s) {

        }

        @Override
        public void onTEBAddTranscodeFile(String s) {

        }

        @Override
        public void onTEBAudioStatusChanged(String s, int i, float v, float v1) {

        }

        @Override
        public void onTEBClassGroupStatusChanged(boolean b, String s, int i, String s1) {

        }

        @Override
        public void onTEBCursorPositionChanged(Point point) {

        }

        @Override
        public void onTEBDeleteBoard(List<String> list, String s) {

        }

        @Override
        public void onTEBDeleteElement(List<String> list) {

        }

        @Override
        public void onTEBDeleteFile(String s) {

        }

        @Override
        public void onTEBElementPositionChange(List<TEduBoardController.ElementItem> list) {

        }

        @Override
        public void onTEBError(int i, String s) {

        }

        @Override
        public void onTEBFileTranscodeProgress(String s, String s1, String s2, TEduBoardController.TEduBoardTranscodeFileResult tEduBoardTranscodeFileResult) {

        }

        @Override
        public void onTEBFileUploadProgress(String s, int i, int i1, int i2, float v) {

        }

        @Override
        public void onTEBFileUploadStatus(String s, int i, int i1, String s1) {

        }

        @Override
        public void onTEBGotoBoard(String s, String s1) {

        }

        @Override
        public void onTEBGotoStep(int i, int i1) {

        }

        @Override
        public void onTEBH5FileStatusChanged(String s, int i) {

        }

        @Override
        public void onTEBH5PPTStatusChanged(int i, String s, String s1) {

        }

        @Override
        public void onTEBImageElementStatusChanged(int i, String s, String s1, String s2) {

        }

        @Override
        public void onTEBImageStatusChanged(String s, String s1, int i) {

        }

        @Override
        public void onTEBMathGraphEvent(int i, String s, String s1, String s2) {

        }

        @Override
        public void onTEBOfflineWarning(int i) {

        }

        @Override
        public void onTEBPermissionChanged(List<String> list, Map<String, List<String>> map) {

        }

        @Override
        public void onTEBPermissionDenied(String s) {

        }

        @Override
        public void onTEBRectSelected() {

        }

        @Override
        public void onTEBRedoStatusChanged(boolean b) {

        }

        @Override
        public void onTEBRefresh() {

        }

        @Override
        public void onTEBScrollChanged(String s, int i, double v, double v1, double v2) {

        }

        @Override
        public void onTEBSelectElement(List<TEduBoardController.ElementItem> list) {

        }

        @Override
        public void onTEBSetBackgroundImage(String s) {

        }

        @Override
        public void onTEBSnapshot(String s, int i, String s1) {

        }

        @Override
        public void onTEBSwitchFile(String s) {

        }

        @Override
        public void onTEBSyncData(String s) {

        }

        @Override
        public void onTEBTextElementStatusChange(String s, String s1, String s2, int i, int i1) {

        }

        @Override
        public void onTEBTextElementWarning(String s, String s1) {

        }

        @Override
        public void onTEBUndoStatusChanged(boolean b) {

        }

        @Override
        public void onTEBVideoStatusChanged(String s, int i, float v, float v1) {

        }

        @Override
        public void onTEBWarning(int i, String s) {

        }

        @Override
        public void onTEBZoomDragStatus(String s, int i, int i1, int i2) {

        }

        /**
         * Forwards the end of history replay so the brush color is set only after existing board
         * data has loaded.
         */
        @Override
        public void onTEBHistroyDataSyncCompleted() {
            TICClassMainLandScopeActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onTEBHistroyDataSyncCompleted();
            }
        }


    }

    /**
     * 登录
     */
    private void imLogin() {

        // Login runs in two steps: fetch the resolution map, then log into the class with the room
        // id. A failure at either step shows the reason and finishes the activity.
        networkManager.getClassroomConfigMap(new RequestListener<VideoResolutionMapResponse>() {

            @Override
            public void onSuccess(VideoResolutionMapResponse response) {
                mTicManager.login(new TICClassroomOption()
                        .setClassId(mRoomId), mUserID, mUserSig, new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {

                        // The steps run in order inside one try block, so an exception part-way
                        // skips the later ones silently. The board and heartbeat start first, the
                        // resolution map is stored before restoreClassroomStatus can trigger
                        // encoder setup, and loading is hidden before the state restore.
                        try {
                            //上课
                            initTEduBoard();
                            startHeartbeatTimer();
                            videoResolutionMapResponse = response;
                            hideLoading();
                            //恢复状态，根据房间成员状态显示界面
                            restoreClassroomStatus();
                            //读取房间配置
                            readClassroomConfig();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        showText(errCode + Utils.getApp().getString(R.string.st_string_id1021) + errMsg);
                        handleFinish();
                    }
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawResponse) {
                networkManager.handleNetworkFailure(exception, rawResponse);
                handleFinish();
            }
        });

    }

    /**
     * 退出
     */
    private void logout() {
        // Both callbacks post the status update event and finish, so leaving does not depend on
        // logout succeeding.
        mTicManager.logout(new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                //成功退出IM系统，回调会通知上层
                EventManager.GetInstance().post(new EventConsts.ClassroomStatusUpdateEvent());
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                EventManager.GetInstance().post(new EventConsts.ClassroomStatusUpdateEvent());
                finish();
            }
        });
    }

    Timer heartbeatTimer;
    TimerTask heartbeatTimerTask;

    /**
     * Cancels any earlier timer first, so repeated logins never run two heartbeats. The first beat
     * goes out after 1 s and then every 60 s, on the Timer's own background thread rather than the
     * main thread.
     */
    private void startHeartbeatTimer() {

        stopHeartbeatTimer();

        heartbeatTimer = new Timer();
        heartbeatTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendHeartbeatMsg();
            }
        };
        heartbeatTimer.scheduleAtFixedRate(heartbeatTimerTask, 1000, 60 * 1000);
    }

    /**
     * Both the task and the timer are cancelled and nulled, so calling this twice, or before any
     * start, is harmless.
     */
    private void stopHeartbeatTimer() {
        if (heartbeatTimerTask != null) {
            heartbeatTimerTask.cancel();
            heartbeatTimerTask = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Kept so that onCreate and onNetworkStateChange show at most one mobile-data dialog at a
     * time.
     */
    Dialog wifiTipDialog;

    /**
     * Action 8888 carries only the sender id. Receivers handle it with onMemberJoin, which marks
     * the sender online.
     */
    private void sendHeartbeatMsg() {

        TICMsgEntity ticMsgEntity = new TICMsgEntity();
        ticMsgEntity.fromUserId = mUserID;
        ticMsgEntity.actionType = 8888;//心跳

        sendTICMsgEntity(ticMsgEntity);
    }

    /**
     * 恢复房间状态，根据房间状态显示视频
     */
    private void restoreClassroomStatus() {

        // For on-stage users that have a tile, the tile is shown only when status is 2 and hidden
        // otherwise. Users without a tile are skipped.
        for (IMUser imUser : imUserList) {
            if (imUser.isOnStage() && ticVideoViewManager.getVideoViewContainerByUserId(imUser.identifier) != null) {
                if (imUser.status == 2) {
                    ticVideoViewManager.getVideoViewContainerByUserId(imUser.identifier).setVisibility(View.VISIBLE);
                } else {
                    ticVideoViewManager.getVideoViewContainerByUserId(imUser.identifier).setVisibility(View.GONE);
                }
            }
        }

        //可能是现在是离开状态
        ticVideoViewManager.refreshDownStageIMUserStatus();

        //当前上麦人
        String peopleWallOn = findOnWallUserId();
        // An on-wall user found in the server data is moved to the center. Otherwise mainUserId is
        // cleared so no tile is treated as the wall tile.
        if (StringUtils.isNotEmpty(peopleWallOn)) {
            negativeHandleUserWall(peopleWallOn, true);
        } else {
            mainUserId = null;
        }

        // A battle with status 2 and no web view open prompts the user to reopen it with the
        // stored battleId.
        if (classroom.interactStatus != null && classroom.interactStatus.battleStatus == 2 && vAppWebView == null) {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id1022), (v) -> showVAppWebView(classroom.interactStatus.battleId), null);
        }

        // Quiz reconnection applies only when this user is on stage and the quiz status is 1. Type
        // 2 asks first and reopens through showQuizDialog, while type 3 calls showQuizDialog with
        // the reconnect flag, which asks only after fetching the quiz. Each branch is skipped if
        // its dialog is already attached.
        if (getIMUser(mUserID).isOnStage() && classroom.interactStatus != null && classroom.interactStatus.quizStatus == 1) {
            if (classroom.interactStatus.quizType == 2 && (liveReadDialog == null || !liveReadDialog.isAdded())) {
                liveReadReconnectDialog = DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id1023), v -> {
                    showQuizDialog(classroom.interactStatus.quizId, true);
                    liveReadReconnectDialog = null;
                }, v -> {
                    liveReadReconnectDialog = null;
                });
            } else if (classroom.interactStatus.quizType == 3 && (interactTalkDialog == null || !interactTalkDialog.isAdded())) {
                showQuizDialog(classroom.interactStatus.quizId, true);
            }
        }

        //刷新画板状态
        for (IMUser imUser : imUserList) {
            // Runs for every user. negativeHandleUserMaskBoard itself returns early for the
            // teacher and for off-stage users.
            if (imUser.isBoardEnable()) {
                //打开画板
                negativeHandleUserMaskBoard(imUser.identifier, true);
            } else {
                //关闭画板
                negativeHandleUserMaskBoard(imUser.identifier, false);
            }
        }
    }

    /**
     * 寻找找在台上的人
     */
    private String findOnWallUserId() {

        // Returns the first user in list order flagged as on the wall, with the teacher checked
        // first, or null when no one is.
        String peopleWallOn = null;

        for (IMUser imUser : imUserList) {
            if (imUser.isOnWall()) {
                peopleWallOn = imUser.identifier;
                break;
            }
        }

        return peopleWallOn;
    }

    /**
     * 从房间配置中，更新到本地状态
     */
    private void readClassroomConfig() {

        // A student's camera and microphone follow their stored mute flags, while role 1 forces
        // both on. Both calls do nothing unless this user is on stage.
        if (getSelf().roleType == 2) {
            ClassroomConfig classroomConfig = classroom.config;
            //更改视频
            negativeHandleUserVideoMute(Arrays.asList(mUserID), !getSelf().isVideoMute());
            //更改音频
            negativeHandleUserAudioMute(Arrays.asList(mUserID), !getSelf().isAudioMute());
        } else if (getSelf().roleType == 1) {
            negativeHandleUserVideoMute(Arrays.asList(mUserID), true);
            negativeHandleUserAudioMute(Arrays.asList(mUserID), true);
        }

    }

    /**
     * Null when this user id is not in imUserList; callers such as setEncodeParamByConfig
     * dereference it directly.
     */
    private IMUser getSelf() {
        return getIMUser(mUserID);
    }

    /**
     * Linear scan by identifier that returns the first match or null. Most callers dereference the
     * result without a check, so unknown ids from messages reach the message handler's catch.
     */
    public IMUser getIMUser(String userId) {
        for (IMUser imUser : imUserList) {
            if (imUser.identifier.equals(userId)) {
                return imUser;
            }
        }
        return null;
    }

    public List<String> getAllUserIds() {
        return allUserIds;
    }

    /**
     * Applies the mute to TRTC and keeps muteUserIds in step without duplicates. Unmuting an id
     * that is not in the list only calls TRTC.
     */
    public void muteRemoteAudio(List<String> userIds, boolean mute) {

        for (int i = 0; i < userIds.size(); i++) {

            String userId = userIds.get(i);
            mTrtcCloud.muteRemoteAudio(userId, mute);

            if (mute) {
                if (!muteUserIds.contains(userId)) {
                    muteUserIds.add(userId);
                }
            } else {
                if (muteUserIds.contains(userId)) {
                    muteUserIds.remove(userId);
                }
            }
        }
    }

    /**
     * The Lottie container is visible only while the animation runs and hidden again on end or
     * cancel. A listener is added on every call.
     */
    private void showFlowerAnim(String userId) {
        RelativeLayout itemContainer = ticVideoViewManager.getItemContainerByUserId(userId);
        View lavContainer = itemContainer.findViewById(R.id.itvc_flower_lav_container);

        LottieAnimationView lav = itemContainer.findViewById(R.id.itvc_flower_lav);
        lav.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                lavContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lavContainer.setVisibility(View.GONE);
            }


            @Override
            public void onAnimationCancel(Animator animation) {
                lavContainer.setVisibility(View.GONE);
            }
        });
        lav.playAnimation();
    }

    /**
     * Sends action 16 with student role 2, shows the hand locally at once, and disables the button
     * for 5 s. Ticks every 20 ms show whole seconds left, for example 4990 ms divided by 1000
     * shows 4s. onFinish re-enables the button and resets the label.
     */
    private void sendRaiseMessage() {

        //向老师发送招手消息

        TICMsgEntity ticMsgEntity = new TICMsgEntity();
        ticMsgEntity.fromUserId = mUserID;
        ticMsgEntity.fromRoleType = 2;
        ticMsgEntity.actionType = 16;//举手
        sendTICMsgEntity(ticMsgEntity);

        //本地显示
        showRaiseHandView(mUserID);

        //5S内按钮不可用
        findViewById(R.id.raisehand_container).setEnabled(false);

        TextView tv = findViewById(R.id.raisehand_progress_tv);
        new CountDownTimer(5000, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv.setText(Utils.getApp().getString(R.string.st_string_id1024) + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                findViewById(R.id.raisehand_container).setEnabled(true);
                tv.setText(Utils.getApp().getString(R.string.st_string_id1025));
            }
        }.start();

    }

    private void showRaiseHandView(String userId) {
        IMUser userInfo = getIMUser(userId);
        // On-stage users get the hand icon on their tile for 5 s. Off-stage users get the current
        // time stored in their record, and the down-stage list is redrawn from those records.
        if (userInfo.isOnStage()) {
            RelativeLayout itemContainer = ticVideoViewManager.getItemContainerByUserId(userId);
            if (itemContainer != null) {
                View rHView = itemContainer.findViewById(R.id.itvc_raiseHand);
                rHView.setVisibility(View.VISIBLE);
                rHView.postDelayed(() -> rHView.setVisibility(View.GONE), 5 * 1000);
            }
        } else {
            userInfo.nativeLastRaiseHandTime = System.currentTimeMillis();
            ticVideoViewManager.refreshDownStageIMUserStatus();
        }
    }

    /*
     * Classroom 相关
     */

    private void negativeChangeVideoResolutionLevel(byte level) {
        // The new level is stored in the classroom config, so later encoder picks on up-wall or
        // down-wall use it too.
        classroom.config.studentVideoResolutionLevel = level;
        setEncodeParamByConfig();
    }

    private void negativeHandleUserWall(String userId, boolean isWalkOn) {

        // A named user must be on stage or the command is ignored. A null or empty id skips the
        // check, which is how the down-wall message reaches localDownWall.
        if (StringUtils.isNotEmpty(userId)) {
            IMUser imUser = getIMUser(userId);
            if (!imUser.isOnStage()) {
                return;
            }
        }

        if (isWalkOn) {
            localUpWall(userId);
        } else {
            localDownWall();
        }
    }

    private void negativeHandleUserAudioMute(List<String> userIds, boolean isUnmute) {

        // Only this user's own microphone is handled. The whole call is ignored while off stage,
        // and other ids in the list are skipped.
        if (!getSelf().isOnStage()) {
            return;
        }

        if (userIds.contains(mUserID)) {

            if (!hasStartAudio && isUnmute) {
                mTrtcCloud.startLocalAudio();
            }
            // muteLocalAudio takes the inverse flag. The tile icon switches between the animated
            // speaking drawable and the disabled microphone, and the user's stored mute flag is
            // updated to match.
            mTrtcCloud.muteLocalAudio(!isUnmute);

            ImageView itvcMicro = ticVideoViewManager.getItemContainerByUserId(mUserID).findViewById(R.id.itvc_microPhone);
            if (isUnmute) {
                itvcMicro.setImageResource(R.drawable.anim_live_speaking);
                AnimationDrawable anim = (AnimationDrawable) itvcMicro.getDrawable();
                anim.start();
            } else {
                itvcMicro.setImageResource(R.drawable.img_microphone_disable);
            }

            getIMUser(mUserID).setAudioMuteStatus(!isUnmute);
        }
    }

    private void negativeHandleUserVideoMute(List<String> userIds, boolean isUnmute) {

        // An empty list or being off stage ends the call. Unmuting opens the preview and schedules
        // encoder setup; muting stops the local preview.
        if (DataUtils.isListEmpty(userIds)) {
            return;
        }

        if (!getIMUser(mUserID).isOnStage()) {
            return;
        }

        if (userIds.contains(mUserID)) {
            if (isUnmute) {
                startLocalVideo();
            } else {
                mTrtcCloud.stopLocalPreview();
            }
        }
    }

    /**
     * 禁止或开放用户的白板使用操作
     */
    private void negativeHandleUserMaskBoard(String userId, boolean isUnMask) {

        //老师是不能改的
        if (getIMUser(userId).roleType == 1) {
            return;//老师的状态是永远打开的
        }

        //不在演讲位，禁用权限
        if (!getIMUser(userId).isOnStage()) {
            // Off-stage users' tiles and flags are left unchanged. If it is this user, drawing is
            // simply turned off on the board.
            if (mUserID.equals(userId)) {
                mBoard.setDrawEnable(false);
            }
            return;
        }

        RelativeLayout itemContainer = ticVideoViewManager.getItemContainerByUserId(userId);
        if (itemContainer == null) {
            return;
        }

        // The mask icon and the stored board flag follow the permission for any on-stage user with
        // a tile.
        ImageView itvcMaskBoard = itemContainer.findViewById(R.id.itvc_mask_board);
        itvcMaskBoard.setVisibility(isUnMask ? View.VISIBLE : View.GONE);
        getIMUser(userId).setBoardStatus(isUnMask);

        // For this user, the control layer is shown and expanded through the toggle when it was
        // collapsed, or hidden with the paint popup closed.
        if (mUserID.equals(userId)) {
            updateStudentBoardEnable();

            View controlLayout = findViewById(R.id.board_control_layer);
            if (isUnMask) {
                controlLayout.setVisibility(View.VISIBLE);
                ImageView ivControl = findViewById(R.id.board_control_expand_iv);
                if (ivControl.isSelected())
                    findViewById(R.id.board_control_expand_iv).performClick();
            } else {
                controlLayout.setVisibility(View.GONE);
                if (paintSelectDialog != null) {
                    paintSelectDialog.dismiss();
                }
            }
        }
    }


    private void negativeHandleUsersOnStage(List<String> userIds, boolean isOnStage) {

        // Each user goes through negativeHandleUserOnStage, which skips anyone already in the
        // requested state.
        for (String userId : userIds) {
            negativeHandleUserOnStage(userId, isOnStage);
        }
    }

    private void negativeHandleUserOnStage(String userId, boolean isOnStage) {

        IMUser imUser = getIMUser(userId);

        // A repeated stage command for a user already in that state does nothing.
        if (imUser.isOnStage() == isOnStage) {
            return;
        }

        if (isOnStage) {
            // The on-stage flag is set before the self mute handlers run, because they return
            // early for users who are off stage.
            imUser.setOnStageStatus(true);
            ticVideoViewManager.changeImUserStageStatus(imUser.identifier, isOnStage);

            if (StringUtils.equals(userId, mUserID)) {
                negativeHandleUserVideoMute(Arrays.asList(userId), true);
                negativeHandleUserAudioMute(Arrays.asList(userId), true);
            }
        } else {
            // Leaving runs while the flag is still true: the wall, audio, video and board handlers
            // each check isOnStage and would otherwise skip their cleanup. The flag is cleared
            // last.
            if (StringUtils.equals(userId, mainUserId)) {
                negativeHandleUserWall(userId, false);
            }

            if (StringUtils.equals(userId, mUserID)) {
                negativeHandleUserVideoMute(Arrays.asList(userId), false);
                negativeHandleUserAudioMute(Arrays.asList(userId), false);
                negativeHandleUserMaskBoard(userId, false);
            }

            ticVideoViewManager.changeImUserStageStatus(imUser.identifier, isOnStage);
            imUser.setOnStageStatus(false);
        }
    }

    //当前上浮的用户
    String mainUserId;

    /**
     * 上浮放
     */
    private void localUpWall(String userId) {
        // Moves a user's tile into the center area. A missing tile ends the call, the same user
        // twice is a no-op, and a different current wall user is moved down first. mainUserId is
        // set at once, but measuring and animating are posted so the positions are read after
        // pending layout.
        FrameLayout videoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(userId);

        if (videoViewContainer == null) {
            //有可以课堂刚开始就有人上麦这个处理有可能出现在刚进班，人员未初始化就处理
            return;
        }

        if (StringUtils.isNotEmpty(mainUserId)) {
            if (mainUserId.equals(userId)) {
                return;
            } else {
                localDownWall();
            }
        }

        mainUserId = userId;

        new Handler().post(() -> {

            int[] startLocation = new int[2];
            videoViewContainer.getLocationInWindow(startLocation);

            int[] endLocation = new int[2];
            centerVideoViewContainer.getLocationInWindow(endLocation);

            // Example: a tile at y 900, the center at y 100 and an app bar offset of -20 give
            // curTransY -820. The offset listener then writes -820 plus 20, which is -800, the
            // same as end minus start.
            curTransY = endLocation[1] - startLocation[1] + curAppBarOffset;
            totalDy = 0;

            AnimatorSet set = new AnimatorSet();
            videoViewContainer.setPivotX(0);
            videoViewContainer.setPivotY(0);
            // The 50 ms move runs with the tile hidden. At the end the tile takes the center's
            // size and reappears 100 ms later.
            set.playTogether(
                    ObjectAnimator.ofFloat(videoViewContainer, "translationX", endLocation[0] - startLocation[0]),
                    ObjectAnimator.ofFloat(videoViewContainer, "translationY", 0, endLocation[1] - startLocation[1])
            );
            set.setDuration(50);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    videoViewContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    ViewGroup.LayoutParams layoutParams = videoViewContainer.getLayoutParams();
                    layoutParams.width = centerVideoViewContainer.getWidth();
                    layoutParams.height = centerVideoViewContainer.getHeight();
                    videoViewContainer.setLayoutParams(layoutParams);

                    mainHandler.postDelayed(() -> videoViewContainer.setVisibility(View.VISIBLE), 100);
                }
            });
            set.start();

            // If this user goes up, the encoder is re-picked for the up-wall entry. A student who
            // goes up while the only-teacher filter is on has their video started explicitly,
            // because the filter skipped it before.
            if (mUserID.equals(mainUserId)) {
                //设置推流配置
                setEncodeParamByConfig();
            } else {
                if (isOnlySeeTeacher && getIMUser(mainUserId).roleType == 2) {
                    onTICUserVideoAvailable(mainUserId, true);
                }
            }

            //更新白板的可操作状态
            updateStudentBoardEnable();
        });

    }

    /**
     * 本地下麦
     */
    private void localDownWall() {
        // The tile animates from its center position back to zero translation and then takes the
        // list slot's size. A student who leaves the wall under the only-teacher filter has their
        // video stopped again. mainUserId is cleared before board drawing is re-evaluated.
        if (StringUtils.isNotEmpty(mainUserId)) {//有的老师会重复点击下麦

            RelativeLayout imUserList = ticVideoViewManager.getItemContainerByUserId(mainUserId);
            RelativeLayout downContainer = imUserList.findViewById(R.id.itvc_rrl);

            FrameLayout videoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(mainUserId);
            int[] startLocation = new int[2];
            videoViewContainer.getLocationInWindow(startLocation);

            int[] endLocation = new int[2];
            downContainer.getLocationInWindow(endLocation);

            videoViewContainer.setPivotX(0);
            videoViewContainer.setPivotY(0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(videoViewContainer, "translationX", startLocation[0] - endLocation[0], 0),
                    ObjectAnimator.ofFloat(videoViewContainer, "translationY", startLocation[1] - endLocation[1], 0)
            );
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    ViewGroup.LayoutParams layoutParams = videoViewContainer.getLayoutParams();
                    layoutParams.width = downContainer.getWidth();
                    layoutParams.height = downContainer.getHeight();
                    videoViewContainer.setLayoutParams(layoutParams);
                }
            });
            set.setDuration(50);
            set.start();

            if (mUserID.equals(mainUserId)) {
                //设置推流配置
                setEncodeParamByConfig();
            } else {
                if (isOnlySeeTeacher && getIMUser(mainUserId).roleType == 2) {
                    onTICUserVideoAvailable(mainUserId, false);
                }
            }
            mainUserId = null;
            //更新白板的可操作状态
            updateStudentBoardEnable();
        }
    }

    private boolean isUserUpWall(String userId) {
        // True only for the current wall user; with no one on the wall every id gives false.
        if (StringUtils.isNotEmpty(mainUserId)) {
            return mainUserId.equals(userId);
        }
        return false;
    }

    /*
     * 提问推开关麦加入回复
     */

    RespondQuestionDialog respondQuestionDialog;
    WaitTeacherSelectDialog waitTeacherSelectDialog;
    CreateAnswerBoardDialog createAnswerBoardDialog;
    QuizResultBoardDialog quizResultBoardDialog;
    BattleReadyDialog battleReadyDialog;

    private void respondTeacher() {

        // Scene status moves to 3. Action 19 tells the teacher, and any question dialog is
        // replaced by the waiting dialog.
        getSelf().questionSceneStatus = 3;

        TICMsgEntity ticMsgEntity = new TICMsgEntity();
        ticMsgEntity.fromUserId = mUserID;
        ticMsgEntity.fromRoleType = 2;
        ticMsgEntity.actionType = 19;//响应提问

        sendTICMsgEntity(ticMsgEntity);

        closeDialogs();
        waitTeacherSelectDialog = WaitTeacherSelectDialog.start(mActivity);
    }

    /**
     * 根据状态，自由更新白板的可操作状态
     */
    private void updateStudentBoardEnable() {

        if (mBoard == null) {
            return;
        }

        // Drawing is allowed only when nobody is on the wall and this user has board permission.
        // For example, a permitted student loses drawing while any tile sits in the center.
        if (StringUtils.isEmpty(mainUserId) && getIMUser(mUserID).isBoardEnable()) {
            mBoard.setDrawEnable(true);
        } else {
            mBoard.setDrawEnable(false);
        }
    }

    /**
     * local设置
     */

    private void setLocalVideoMirrorEnable(boolean isMirrorEnable) {

        if (isMirrorEnable) {
            //镜像
            mTrtcCloud.setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE);
        } else {
            //不镜像
            mTrtcCloud.setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE);
        }
    }

    private void setNetSpeedTestEnable(boolean isEnable) {
        if (isEnable) {
            //开启网络测速
            startNetSpeedTest();
        } else {
            stopNetSpeedTest();
        }
    }

    /**
     * The builder is cleared so a new test shows only its own rounds. isTestSpeed gates
     * onTICSpeedTest, and the same user signature is reused for the test.
     */
    private void startNetSpeedTest() {
        if (netTestStringBuilder == null) {
            netTestStringBuilder = new StringBuilder();
        } else {
            netTestStringBuilder.delete(0, netTestStringBuilder.length());
        }
        isTestSpeed = true;
        mTrtcCloud.startSpeedTest(BuildConfig.NEW_IM_APPID, mUserID, mUserSig);
        ((TextView) findViewById(R.id.net_speedTest_tv)).setVisibility(View.VISIBLE);
    }

    private void stopNetSpeedTest() {
        // Stopping also clears and hides the result view. refreshClassroom calls this on every
        // successful reload.
        isTestSpeed = false;
        mTrtcCloud.stopSpeedTest();
        TextView tv = findViewById(R.id.net_speedTest_tv);
        tv.setText(null);
        tv.setVisibility(View.GONE);
    }

    @Override
    public void onRespondQuestionRespond() {
        respondTeacher();
    }

    /**
     * Each dialog is dismissed only if attached, then dropped. The read and talk quiz dialogs are
     * not handled here; they close through action 103. Any exception ends the sweep, so later
     * dialogs in the list stay open.
     */
    private void closeDialogs() {
        try {
            if (respondQuestionDialog != null && respondQuestionDialog.isAdded()) {
                respondQuestionDialog.dismiss();
                respondQuestionDialog.setListener(null);
                respondQuestionDialog = null;
            }

            if (waitTeacherSelectDialog != null && waitTeacherSelectDialog.isAdded()) {
                waitTeacherSelectDialog.dismiss();
                waitTeacherSelectDialog = null;
            }

            if (battleReadyDialog != null && battleReadyDialog.isAdded()) {
                battleReadyDialog.dismiss();
                battleReadyDialog = null;
            }

            if (createAnswerBoardDialog != null && createAnswerBoardDialog.isAdded()) {
                createAnswerBoardDialog.dismiss();
                createAnswerBoardDialog = null;
            }

            if (quizResultBoardDialog != null && quizResultBoardDialog.isAdded()) {
                quizResultBoardDialog.dismiss();
                quizResultBoardDialog = null;
            }

            if (liveReadFinishedDialog != null && liveReadFinishedDialog.isAdded()) {
                liveReadFinishedDialog.dismiss();
                liveReadFinishedDialog = null;
            }
        } catch (Exception e) {
            //容错crash
        }

    }


    /**
     * 智能学习系统
     */

    VAppWebView vAppWebView;

    /**
     * The config request passes 15. On success it returns if a view already exists, closes
     * dialogs, and adds a full-size web view over the root. This activity is registered as its IM
     * supporter, so the page sends through sendIMMsg and receives group messages forwarded by
     * onTICRecvGroupCustomMessage.
     */
    private void showVAppWebView(long battleId) {
        networkManager.getVAPPGonfig(15, new RequestListener<VAppConfigResponse>() {
            @Override
            public void onSuccess(VAppConfigResponse response) {
                if (vAppWebView != null) {
                    return;
                }
                closeDialogs();
                vAppWebView = new VAppWebView(mActivity);
                vAppWebView.setVappWebViewListener(() -> closeVAppWebView());
                vAppWebView.getVappimModule().registerSupporter(TICClassMainLandScopeActivity.this);
                ((RelativeLayout) findViewById(R.id.root)).addView(vAppWebView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                VAppParams vAppParams = new VAppParams();
                vAppParams.classroomId = classroom.id;
                vAppParams.battleId = battleId;
                vAppWebView.startLoadUrl(response.vAppConfig.webPageUrl, vAppParams);
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawResponse) {
                networkManager.handleNetworkFailure(exception, rawResponse);
            }
        });
    }

    private void closeVAppWebView() {
        // Removes the web view from its parent and nulls the field, which is how onBackPressed and
        // onResume tell whether the web view is open.
        if (vAppWebView != null) {
            ((ViewGroup) vAppWebView.getParent()).removeView(vAppWebView);
            vAppWebView = null;
        }
    }

    /***
     * 班堂新增
     */

    /**
     * 回答
     */
    public static class AnswererScene {
        /**
         * Status starts at STATUS_NONE and becomes STATUS_ANSWERING on action 101. Action 103 with
         * type 1 shows the result dialog only in that state.
         */
        public static final byte STATUS_NONE = 1;
        public static final byte STATUS_ANSWERING = 2;

        byte status = STATUS_NONE;
        long answererId;
        List<String> myAnswer;
        List<String> solutions;
        List<String> selectItems;
    }

    AnswererScene answererScene = new AnswererScene();

    /**
     * Stores the submitted answer so that the result dialog opened on action 103 can compare it
     * with the solutions.
     */
    @Override
    public void onFinishSubmitAnswer(List<String> myAnswer) {
        answererScene.myAnswer = myAnswer;
    }

    /*****************Quiz***********************************/

    LiveReadDialog liveReadDialog;
    InteractTalkDialog interactTalkDialog;

    Dialog liveReadReconnectDialog;
    Dialog interactTalkReconnectDialog;

    LiveReadFinishedDialog liveReadFinishedDialog;

    /**
     * Does nothing unless the activity is running. After fetching the quiz, type 2 opens the read
     * dialog at once. Type 3 needs a communication room; a non-empty member list without this user
     * ends the call, while an empty list lets it through. In reconnect mode, type 3 asks for
     * confirmation first.
     */
    private void showQuizDialog(long quizId, boolean isQuizReconnect) {

        if (activityState != ActivityState.RUN) {
            return;
        }

        networkManager.getClassroomQuizDetail(quizId, new RequestListener<ClassroomQuizDetailResponse>() {
            @Override
            public void onSuccess(ClassroomQuizDetailResponse response) {

                if (response.quiz.type == 2) {
                    liveReadDialog = LiveReadDialog.start(mActivity, response.quiz, mUserID, imUserList);
                } else if (response.quiz.type == 3) {

                    if (response.quiz.communicationRoom == null) {
                        return;
                    }

                    List<String> users = response.quiz.communicationRoom.users;

                    //房间不为个人或者房间里不包括自己
                    if (!DataUtils.isListEmpty(users) && !users.contains(mUserID)) {
                        return;
                    }

                    if (isQuizReconnect) {
                        interactTalkReconnectDialog = DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_interact_dialogue_reconnect), v -> {
                            showQuizDialog(response);
                            interactTalkReconnectDialog = null;
                        }, v -> {
                            interactTalkReconnectDialog = null;
                        });
                    } else {
                        showQuizDialog(response);
                    }
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawResponse) {
                networkManager.handleNetworkFailure(exception, rawResponse);
            }
        });
    }

    /**
     * Preloads audio for questions already given out. Each round maps question id to a count, and
     * a count of at least the room's member count marks the question. Example: two users and
     * rounds [{7:2},{8:1}] queue question 7's audio once and skip 8. The dialog opens in onFinish
     * whatever the download result.
     */
    private void showQuizDialog(ClassroomQuizDetailResponse response) {

        //预先下载已完成轮次题目的音频
        List<String> downloadList = new ArrayList<>();
        List<TextReadQuizData> audios = response.quiz.communicationRoomQuestion.questions;
        CommunicationRoomQuestion communicationRoomQuestion = response.quiz.communicationRoomQuestion;
        List<String> users = response.quiz.communicationRoom.users;
        List<Map<Long, Integer>> rounds = communicationRoomQuestion.rounds;
        for (int i = 0; i < rounds.size(); i++) {
            Map<Long, Integer> curRoundMap = rounds.get(i);
            for (Map.Entry<Long, Integer> entry : curRoundMap.entrySet()) {
                //过滤未下发的题目
                if (entry.getValue() >= users.size()) {
                    for (int j = 0; j < audios.size(); j++) {
                        TextReadQuizData entity = audios.get(j);
                        if (entry.getKey() == entity.id && !downloadList.contains(entity.audioUrl)) {
                            downloadList.add(entity.audioUrl);
                        }
                    }
                }
            }
        }

        if (downloadList.size() > 0) {
            networkManager.downloadFilesAsync(downloadList, false, new BatchDownloadRequestListener() {
                @Override
                public void onFinish(boolean result, List<BaseException> errors) {
                    showQuizDialog(response.quiz);
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        } else {

            showQuizDialog(response.quiz);
        }

    }

    private void showQuizDialog(ClassroomQuiz quiz) {

        // Unmutes this user's microphone first, which takes effect only while on stage, then opens
        // the talk dialog and listens for evaluation results.
        negativeHandleUserAudioMute(Arrays.asList(mUserID), true);

        interactTalkDialog = InteractTalkDialog.start(mActivity, quiz, mUserID);
        interactTalkDialog.setOnInteractTalkEvalSuccessListener(this);
    }

    @Override
    public void onInteractTalkEvalSuccess(long quizId, int quizType, CommunicationSolution communicationSolution, List<String> userIds) {

        // Broadcasts action 109 with the quiz id, type and solution JSON. Receivers file the
        // result under fromUserId.
        TICMsgEntity ticMsgEntity = new TICMsgEntity();
        ticMsgEntity.fromUserId = mUserID;
        ticMsgEntity.fromRoleType = 2;
        ticMsgEntity.actionType = 109;//互动对话评测结果

        ticMsgEntity.handleUserIds = userIds;

        TICMessage ticMessage = new TICMessage();
        ticMessage.data = new HashMap<>();
        ticMessage.data.put("id", quizId);
        ticMessage.data.put("type", quizType);
        ticMessage.data.put("communicationSolution", DataUtils.Obj2JsonStr(communicationSolution));

        ticMsgEntity.message = DataUtils.Obj2JsonStr(ticMessage);

        sendTICMsgEntity(ticMsgEntity);
    }

    /*****************画笔相关*****************************/

    Constants.PaintColor paintColor = Constants.PaintColor.BLACK;//默认黑色

    PopupWindow paintSelectDialog;

    private void showPaintSelectDialog() {

        View paintSelectLayout = getLayoutInflater().inflate(R.layout.popupwindow_select_paint, null);
        // A 185x50 dp popup that is neither focusable nor dismissed by outside touches. Each
        // swatch sets the color, applies it to the board and icon, and closes the popup.
        paintSelectDialog = new PopupWindow(paintSelectLayout, ViewUtils.dp2px(getApplicationContext(), 185), ViewUtils.dp2px(getApplicationContext(), 50), true);

        View.OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.psp_yellow) {
                paintColor = Constants.PaintColor.YELLOW;
                updateByPaintColor();
                paintSelectDialog.dismiss();
            } else if (id == R.id.psp_red) {
                paintColor = Constants.PaintColor.RED;
                updateByPaintColor();
                paintSelectDialog.dismiss();
            } else if (id == R.id.psp_blue) {
                paintColor = Constants.PaintColor.BLUE;
                updateByPaintColor();

                paintSelectDialog.dismiss();
            } else if (id == R.id.psp_green) {
                paintColor = Constants.PaintColor.GREEN;
                updateByPaintColor();
                paintSelectDialog.dismiss();
            } else if (id == R.id.psp_black) {
                paintColor = Constants.PaintColor.BLACK;
                updateByPaintColor();

                paintSelectDialog.dismiss();
            }
        };

        paintSelectLayout.findViewById(R.id.psp_red).setOnClickListener(listener);
        paintSelectLayout.findViewById(R.id.psp_yellow).setOnClickListener(listener);
        paintSelectLayout.findViewById(R.id.psp_blue).setOnClickListener(listener);
        paintSelectLayout.findViewById(R.id.psp_green).setOnClickListener(listener);
        paintSelectLayout.findViewById(R.id.psp_black).setOnClickListener(listener);

        paintSelectDialog.setTouchable(true);
        paintSelectDialog.setOutsideTouchable(false);//点击外部不可以finish
        paintSelectDialog.setFocusable(false);
        // A background drawable is set so the popup draws without a default frame. It is anchored
        // under the paint icon and shifted 85 dp left.
        paintSelectDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        paintSelectDialog.showAsDropDown(findViewById(R.id.board_paint_iftv), ConvertUtils.dp2px(-85), 0);
    }

    private void updateByPaintColor() {

        // Maps the chosen color to an ARGB brush and the matching icon background. It calls mBoard
        // directly, so it is used only after board init, from history sync or from the popup.
        IconFontTextView iftv = findViewById(R.id.board_paint_iftv);

        if (paintColor != null) {
            iftv.setText("");
            switch (paintColor) {
                case RED:
                    mBoard.setBrushColor(new TEduBoardController.TEduBoardColor(0xFFF66D6D));
                    iftv.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.img_red1));
                    break;
                case YELLOW:
                    mBoard.setBrushColor(new TEduBoardController.TEduBoardColor(0xFFFFE140));
                    iftv.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.img_yellow1));
                    break;
                case BLUE:
                    mBoard.setBrushColor(new TEduBoardController.TEduBoardColor(0xFF64B2F3));
                    iftv.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.img_blue1));
                    break;
                case GREEN:
                    mBoard.setBrushColor(new TEduBoardController.TEduBoardColor(0xFF67C23A));
                    iftv.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.img_green1));
                    break;
                case BLACK:
                    mBoard.setBrushColor(new TEduBoardController.TEduBoardColor(0xFF4D4D4D));
                    iftv.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.img_black1));
                    break;

            }
        }

    }

    /*****************生命周期回调*****************************/

    public static interface ActivityLifeCycleListener {

        public void onActivityResume(BaseActivity baseActivity);
    }

    /**
     * Holds listeners such as the battle ready dialog, which is removed through
     * unRegisterLifeCycleListener on actions 10003 and 10004. onResume calls each listener in
     * registration order.
     */
    List<ActivityLifeCycleListener> lifeCycleListenerList = new ArrayList<>();

    public void registerLifeCycleListener(ActivityLifeCycleListener listener) {

        // Registering the same listener twice keeps one entry, so it is called once per resume.
        if (!lifeCycleListenerList.contains(listener)) {
            lifeCycleListenerList.add(listener);
        }
    }

    public void unRegisterLifeCycleListener(ActivityLifeCycleListener listener) {

        lifeCycleListenerList.remove(listener);
    }

    /*****************回调*******************************/
    @Override
    public void onClick(View v) {

        // The finish button reuses the back confirmation. The refresh button is throttled by
        // MIN_REFRESH_TIME, and undo acts on the board directly.
        int id = v.getId();
        if (id == R.id.header_finish_btn) {
            this.onBackPressed();
        } else if (id == R.id.raisehand_container) {
            sendRaiseMessage();
        } else if (id == R.id.header_setting_btn) {
            LiveSettingDialog.start(mActivity).setListener(this);
        } else if (id == R.id.header_stas_btn) {
            ClassStatisticsDialog.show(mActivity, classroom.id, false);
        } else if (id == R.id.header_refresh_btn) {
            if (ViewUtils.isFastClick(MIN_REFRESH_TIME)) {
                showText(Utils.getApp().getString(R.string.st_string_id1026));
                return;
            }
            refreshClassroom();
        } else if (id == R.id.board_paint_btn) {
            showPaintSelectDialog();
        } else if (id == R.id.board_undo_btn) {
            mBoard.undo();
        }
    }

    private void refreshClassroom() {

        // Reloads the classroom from the server. On success it rebuilds the local state and then
        // logs out and back in, so all video, board and listener state starts again. The loading
        // overlay is hidden by imLogin's success path or by this request's failure.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getClassroomDetail(classroom.id, new RequestListener<ClassroomDetailResponse>() {
            @Override
            public void onSuccess(ClassroomDetailResponse response) {

                stopNetSpeedTest();

                // The server copy replaces the local one, including teacher, students and config,
                // before the status check.
                classroom = response.classroom;

                // Status 5 starts the finish and skips the rest of the refresh.
                if (classroom.status == 5) {
                    handleFinish();
                    return;
                }

                //重新初始化状态
                initDataByClassroom();

                //修复在服务器没有收到的Wall Lav Mute 消息
                //服务器收到后会向其它人广播。所以只要改自己的
                //上麦人检测
                String upWallUserId = findOnWallUserId();
                if (upWallUserId != null && upWallUserId.equals(mUserID)) {//本地自己的状态没有更新
                    IMUser mSelf = getIMUser(mUserID);
                    mSelf.setWallStatus(false);
                    // Video visibility level 2 mutes the camera only when the microphone is muted
                    // and there is no board permission. Level 1 leaves the camera on and level 3
                    // mutes it. Other levels keep the stored flag.
                    if (classroom.config.videoVisibleLevel == 2) {
                        if (mSelf.isAudioMute() && !mSelf.isBoardEnable()) {
                            mSelf.setVideoMuteStatus(true);
                        } else {
                            mSelf.setVideoMuteStatus(false);
                        }
                    } else if (classroom.config.videoVisibleLevel == 1) {
                        mSelf.setVideoMuteStatus(false);
                    } else if (classroom.config.videoVisibleLevel == 3) {
                        mSelf.setVideoMuteStatus(true);
                    }
                }

                //重新初始化视频
                mainUserId = null;
                // With mainUserId cleared, the tile list is rebuilt from the new ids, so no tile
                // stays in the center.
                ticVideoViewManager.refreshIMUSerList(allUserIds);

                mTicManager.logout(new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // Login is retried 1 s later whether logout succeeded or failed, so a
                        // refresh always ends in a fresh login attempt.
                        mainHandler.postDelayed(() -> imLogin(), 1000);
                    }

                    @Override
                    public void onError(String s, int i, String s1) {
                        mainHandler.postDelayed(() -> imLogin(), 1000);
                    }
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawResponse) {
                // On failure the old classroom and views stay as they were.
                hideLoading();
                networkManager.handleNetworkFailure(exception, rawResponse);
            }
        });
    }

    @Override
    public void onTICUserVideoAvailable(String userId, boolean available) {

        Log.i(TAG, "onTICUserVideoAvailable:" + userId + "|" + available);

        IMUser imUser = getIMUser(userId);

        // The mute flag is recorded before any filtering, so a later up-wall call can still start
        // a filtered student's video.
        imUser.setVideoMuteStatus(!available);

        if (ticVideoViewManager.getItemContainerByUserId(userId) == null) {
            //stop会释放掉decode等元素，必须否则回有断言crash
            mTrtcCloud.stopRemoteView(userId);
            return;
        }

        if (available) {
            if (isOnlySeeTeacher && imUser.roleType == 2 && !userId.equals(mainUserId) && !userId.equals(mUserID)) {
                return;//只看老师时，不是上麦主体、也不是自己的学生画面不显示
            }
            ticVideoViewManager.getItemContainerByUserId(userId).findViewById(R.id.itvc_main_text).setVisibility(View.VISIBLE);
            ticVideoViewManager.getVideoViewContainerByUserId(userId).setVisibility(View.VISIBLE);
            TXCloudVideoView cloudVideoView = ticVideoViewManager.getCloudVideoViewByUseId(userId);
            //启动远程画面的解码和显示逻辑，FillMode 设置为画面铺满模式
            mTrtcCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            // Remote views use fill mode. Audio is unmuted at the same time unless this client
            // muted the user through muteRemoteAudio.
            mTrtcCloud.startRemoteView(userId, cloudVideoView);
            //静音单独处理
            if (!muteUserIds.contains(userId)) {
                mTrtcCloud.muteRemoteAudio(userId, false);
            }
        } else {
            //会停止拉取远端视频流，同时会释放decode
            mTrtcCloud.stopRemoteView(userId);
            ticVideoViewManager.getCloudVideoViewByUseId(userId).clearLastFrame(true);
        }

    }

    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean available) {
        Log.d("onTICUserSubStream", userId + "|" + available);
        // Only ids containing interact_teacher are shown. Their substream uses fit mode in its own
        // view, which is hidden again when the stream ends.
        if (!userId.contains("interact_teacher")) {
            return;
        }
        TXCloudVideoView videoView = findViewById(R.id.trtc_substream_cloudview);
        if (available) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setUserId(userId);
            mTrtcCloud.setRemoteSubStreamViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
            mTrtcCloud.startRemoteSubStreamView(userId, videoView);
        } else {
            mTrtcCloud.stopRemoteSubStreamView(userId);
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTICUserAudioAvailable(String userId, boolean available) {

        Log.d("hhhhhhhh", "user" + userId + " available? " + available);
        IMUser imUser = getIMUser(userId);

        // This user's own mute flag is left unchanged here, because negativeHandleUserAudioMute
        // sets it. Remote users' flags follow TRTC availability.
        if (!StringUtils.equals(userId, mUserID)) {
            imUser.setAudioMuteStatus(!available);
        }

        if (ticVideoViewManager.getItemContainerByUserId(userId) == null) {
            return;
        }

        ImageView itvcMicro = ticVideoViewManager.getItemContainerByUserId(userId).findViewById(R.id.itvc_microPhone);
        if (available) {
            itvcMicro.setImageResource(R.drawable.anim_live_speaking);
            AnimationDrawable anim = (AnimationDrawable) itvcMicro.getDrawable();
            anim.start();
        } else {
            itvcMicro.setImageResource(R.drawable.img_microphone_disable);
        }
    }

    /**
     * Marks each user online (status 2). On-stage users get their tile, label and microphone
     * shown; off-stage users are shown through a refresh of the down-stage list.
     */
    private void onMemberJoin(List<String> userIds) {

        for (String userId : userIds) {

            getIMUser(userId).status = 2;//在线
            if (getIMUser(userId).isOnStage()) {

                RelativeLayout itemContainer = ticVideoViewManager.getItemContainerByUserId(userId);
                ticVideoViewManager.getVideoViewContainerByUserId(userId).setVisibility(View.VISIBLE);

                itemContainer.findViewById(R.id.itvc_main_text).setVisibility(View.VISIBLE);
                itemContainer.findViewById(R.id.itvc_microPhone).setVisibility(View.VISIBLE);
            } else {
                ticVideoViewManager.refreshDownStageIMUserStatus();
            }
        }

    }

    /**
     * A quit event naming this user triggers an immediate heartbeat instead of marking them
     * offline. Other users become status 1 and their tile parts are hidden, or the down-stage list
     * is refreshed.
     */
    private void onMemberQuit(List<String> userIds) {

        for (String userId : userIds) {

            if (userId.equals(mUserID)) {
                //自己被判定退出，重新发送心跳
                sendHeartbeatMsg();
            } else {
                getIMUser(userId).status = 1;//离线
                if (getIMUser(userId).isOnStage()) {

                    RelativeLayout itemContainer = ticVideoViewManager.getItemContainerByUserId(userId);
                    itemContainer.findViewById(R.id.itvc_main_text).setVisibility(View.GONE);
                    ticVideoViewManager.getVideoViewContainerByUserId(userId).setVisibility(View.GONE);
                    itemContainer.findViewById(R.id.itvc_microPhone).setVisibility(View.GONE);
                } else {
                    ticVideoViewManager.refreshDownStageIMUserStatus();
                }
            }
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // A heartbeat 1 s after reconnecting lets other clients mark this user online again
        // through action 8888.
        mainHandler.postDelayed(this::sendHeartbeatMsg, 1000);
    }

    @Override
    public void onDisconnected(int code, String desc) {
        super.onDisconnected(code, desc);
        Log.d("IM_Connection", Utils.getApp().getString(R.string.st_string_id1027) + code + " - " + desc);
    }


    @Override
    protected void onNetworkStateChange(boolean currentNetworkState) {
        // Acts only while the IM login user is this user. A heartbeat goes out after 4 s. When the
        // flag passed in is true and mobile data is not permitted, a dialog appears whose positive
        // action is null and whose negative action finishes.
        String curUser = TIMManager.getInstance().getLoginUser();
        if (mUserID.equals(curUser)) {
            new Handler(Looper.getMainLooper()).postDelayed(this::sendHeartbeatMsg, 4000);

            boolean enable4G = DataUtils.GetPreference(this, "com_tiantian_student_config", "LIVE_ENABLE_4G", false);
            if (currentNetworkState && !enable4G) {
                if (wifiTipDialog == null || !wifiTipDialog.isShowing()) {
                    wifiTipDialog = DialogUtils.show4GDialog(mActivity, true, null, v -> handleFinish());
                }
            }
        }
    }

    @Override
    public void onTICRecvGroupCustomMessage(String groupId, byte[] data) {

        try {

            // The bytes are decoded with the platform default charset. Every message, not only
            // commands, is forwarded to the open web page's IM client before parsing.
            String jsonData = new String(data);

            if (vAppWebView != null && vAppWebView.getVappimModule().getIMClient() != null) {
                vAppWebView.getVappimModule().getIMClient().onIMMsgRecved(jsonData);
            }

            Log.d("onTICRecvGroupCustom", jsonData);
            TICMsgEntity ticMsgEntity = DataUtils.JsonStr2Obj(jsonData, TICMsgEntity.class);
            // Type 0 marks a command. The message field is parsed only when non-empty, and cases
            // that read ticMessage assume it is present; a missing one ends in the catch.
            if (ticMsgEntity == null || ticMsgEntity.type != 0) return;//只处理指令消息
            IMUser curUser = getSelf();//当前用户是否在麦上
            if (!curUser.isOnStage() && TICMsgEntity.downStageIgnoreActionList.contains(ticMsgEntity.actionType)) {//下麦收不到指令
                return;
            }

            TICMessage ticMessage = null;

            if (StringUtils.isNotEmpty(ticMsgEntity.message)) {
                ticMessage = DataUtils.JsonStr2Obj(ticMsgEntity.message, TICMessage.class);
            }

            switch (ticMsgEntity.actionType) {

                case 2://送花
                    // Only the first handled user gets the flower animation.
                    showFlowerAnim(ticMsgEntity.handleUserIds.get(0));
                    break;
                case 20:
                    // Only a student whose question scene is 2 (set by action 18) moves on to the
                    // waiting dialog.
                    if (curUser.roleType == 2 && curUser.questionSceneStatus == 2) {
                        closeDialogs();
                        //学生进入等待老师选择提问学生的场景
                        waitTeacherSelectDialog = WaitTeacherSelectDialog.start(mActivity);
                    }
                    break;
                case 23://修改学生视频分辨率
                    negativeChangeVideoResolutionLevel(ticMessage.studentVideoResolutionLevel);
                    break;
                case 1001://全部下麦或者全部上麦
                    // getEnableByCurrentStatus gives the single on-or-off state applied to every
                    // listed user.
                    negativeHandleUsersOnStage(ticMsgEntity.handleUserIds, ticMessage.getEnableByCurrentStatus());
                    break;
                case 1000://成员进入/离开
                    if (ticMessage.getEnableByCurrentStatus()) {
                        onMemberJoin(ticMsgEntity.handleUserIds);
                    } else {
                        onMemberQuit(ticMsgEntity.handleUserIds);
                    }
                    break;
                case 10://上浮放
                    if (ticMessage.getEnableByCurrentStatus()) {
                        negativeHandleUserWall(ticMsgEntity.handleUserIds.get(0), true);
                    } else {
                        // Passing null skips the stage check in negativeHandleUserWall and moves
                        // whoever is on the wall back down.
                        negativeHandleUserWall(null, false);
                    }
                    break;
                case 12://麦克风打开/关闭
                    negativeHandleUserAudioMute(ticMsgEntity.handleUserIds, ticMessage.getEnableByCurrentStatus());
                    break;
                case 14://摄像头打开/关闭
                    negativeHandleUserVideoMute(ticMsgEntity.handleUserIds, ticMessage.getEnableByCurrentStatus());
                    break;
                case 11://白板权限
                    // Applies the permission change, then only the affected user gets a toast
                    // saying whether it was granted or removed.
                    negativeHandleUserMaskBoard(ticMsgEntity.handleUserIds.get(0), ticMessage.getEnableByCurrentStatus());
                    if (mUserID.equals(ticMsgEntity.handleUserIds.get(0))) {
                        if (ticMessage.getEnableByCurrentStatus()) {
                            showText(Utils.getApp().getString(R.string.st_string_id1030));
                        } else {
                            showText(Utils.getApp().getString(R.string.st_string_id1031));
                        }
                    }
                    break;
                case 8888://心跳
                    onMemberJoin(Arrays.asList(ticMsgEntity.fromUserId));
                    break;
                case 16: {//举手
                    showRaiseHandView(ticMsgEntity.fromUserId);
                    break;
                }
                case 18: {//老师提问
                    // Students enter question scene 2 and get the respond dialog with a duration
                    // argument of 10000. The teacher role ignores this action.
                    if (curUser.roleType == 2) {
                        closeDialogs();
                        curUser.questionSceneStatus = 2;
                        respondQuestionDialog = RespondQuestionDialog.start(mActivity, 10000);
                        respondQuestionDialog.setListener(this);
                    }
                    break;
                }
                case 22: {
                    if (curUser.roleType == 2) {
                        // Resets a student's question scene to 1 and closes any question dialog.
                        curUser.questionSceneStatus = 1;
                        closeDialogs();
                    }
                    break;
                }
                case 21: {
                    if (curUser.roleType == 2) {
                        // Only students named in the list move to scene 4, but every student's
                        // dialogs close.
                        if (ticMsgEntity.handleUserIds.contains(mUserID)) {
                            curUser.questionSceneStatus = 4;
                        }
                        closeDialogs();
                    }
                    break;
                }
                case 101: {//创建答题板
                    closeDialogs();
                    answererScene.status = AnswererScene.STATUS_ANSWERING;
                    // Numbers are read through Number, so any numeric type the JSON parser
                    // produces works. The answer list is reset before the board opens.
                    answererScene.answererId = ((Number) ticMessage.data.get("id")).longValue();
                    answererScene.selectItems = (List<String>) ticMessage.data.get("options");
                    answererScene.solutions = (List<String>) ticMessage.data.get("solutions");
                    answererScene.myAnswer = new ArrayList<>();
                    createAnswerBoardDialog = CreateAnswerBoardDialog.Start(mActivity, answererScene.answererId, answererScene.selectItems);
                    createAnswerBoardDialog.setListener(this);
                    break;
                }
                case 103: {//结束答题
                    long quizId = ((Number) ticMessage.data.get("id")).longValue();
                    byte type = ((Number) ticMessage.data.get("type")).byteValue();
                    if (type == 1) {
                        //停止答题
                        if (createAnswerBoardDialog != null && createAnswerBoardDialog.isAdded()) {
                            createAnswerBoardDialog.dismiss();
                            createAnswerBoardDialog = null;
                        }
                        //查看答案如果不在答题场景里就不查看答案
                        if (answererScene.status != AnswererScene.STATUS_ANSWERING) return;
                        quizResultBoardDialog = QuizResultBoardDialog.Start(mActivity, answererScene.solutions, answererScene.myAnswer);
                    } else if (type == 2) {
                        // Read quizzes close both the dialog and the reconnect prompt before the
                        // finished dialog opens. Talk quizzes close theirs and show a toast.
                        if (liveReadDialog != null && liveReadDialog.isAdded()) {
                            liveReadDialog.dismiss();
                            liveReadDialog = null;
                        }
                        if (liveReadReconnectDialog != null && liveReadReconnectDialog.isShowing()) {
                            liveReadReconnectDialog.dismiss();
                            liveReadReconnectDialog = null;
                        }
                        liveReadFinishedDialog = LiveReadFinishedDialog.start(mActivity);
                    } else if (type == 3) {
                        if (interactTalkDialog != null && interactTalkDialog.isAdded()) {
                            interactTalkDialog.dismiss();
                            interactTalkDialog = null;
                        }
                        if (interactTalkReconnectDialog != null && interactTalkReconnectDialog.isShowing()) {

                            interactTalkReconnectDialog.dismiss();
                            interactTalkReconnectDialog = null;
                        }
                        showText(Utils.getApp().getString(R.string.st_string_interact_dialogue_finish));
                    }
                    break;
                }
                case 104: {//开始测验

                    // Open dialogs are closed first. Both quiz types then fetch details through
                    // showQuizDialog without reconnect mode.
                    closeDialogs();

                    long quizId = ((Number) ticMessage.data.get("id")).longValue();
                    byte type = ((Number) ticMessage.data.get("type")).byteValue();

                    if (type == 2) {
                        showQuizDialog(quizId, false);
                    } else if (type == 3) {
                        showQuizDialog(quizId, false);
                    }
                    break;
                }
                case 105: {//切换段落
                    long quizId = ((Number) ticMessage.data.get("id")).longValue();
                    byte type = ((Number) ticMessage.data.get("type")).byteValue();
                    // The question id is accepted under either questionId or question_id. Only
                    // read quizzes act, and only when the read dialog exists.
                    Number realQuestionId = ((Number) ticMessage.data.get("questionId"));
                    if (realQuestionId == null) {
                        realQuestionId = ((Number) ticMessage.data.get("question_id"));
                    }
                    if (type == 2) {
                        if (liveReadDialog != null) {
                            liveReadDialog.switchTextRead(quizId, realQuestionId.longValue());
                        }
                    }
                    break;
                }
                case 106: {//开始朗读
                    long quizId = ((Number) ticMessage.data.get("id")).longValue();
                    byte type = ((Number) ticMessage.data.get("type")).byteValue();
                    Number realQuestionId = ((Number) ticMessage.data.get("questionId"));
                    if (realQuestionId == null) {
                        realQuestionId = ((Number) ticMessage.data.get("question_id"));
                    }
                    if (type == 2) {
                        if (liveReadDialog != null) {
                            liveReadDialog.startTextRead(quizId, realQuestionId.longValue());
                        }
                    }
                    break;
                }
                case 107: {//停止
                    long quizId = ((Number) ticMessage.data.get("id")).longValue();
                    byte type = ((Number) ticMessage.data.get("type")).byteValue();
                    Number realQuestionId = ((Number) ticMessage.data.get("questionId"));
                    if (realQuestionId == null) {
                        realQuestionId = ((Number) ticMessage.data.get("question_id"));
                    }
                    if (type == 2) {
                        if (liveReadDialog != null) {
                            liveReadDialog.stopTextRead(quizId, realQuestionId.longValue(), false);
                        }
                    }
                    break;
                }
                case 102: {//某个同学点击上麦
                    long quizId = ((Number) ticMessage.data.get("id")).longValue();
                    byte type = ((Number) ticMessage.data.get("type")).byteValue();

                    if (type == 3) {
                        // The room arrives as a JSON string inside data. Users outside it are
                        // skipped, and members update their open talk dialog.
                        CommunicationRoom communicationRoom = DataUtils.JsonStr2Obj((String) ticMessage.data.get("communicationRoom"), CommunicationRoom.class);
                        if (!communicationRoom.users.contains(mUserID)) {
                            return;//消息广播到房间内所有人，但是不在房间内的人，不显示
                        }
                        if (interactTalkDialog != null) {
                            interactTalkDialog.update(communicationRoom);
                        }
                    }
                    break;
                }
                case 109: {//互动对话评测结果
                    long quizId = ((Number) ticMessage.data.get("id")).longValue();
                    byte type = ((Number) ticMessage.data.get("type")).byteValue();

                    if (type == 3) {
                        if (interactTalkDialog != null) {
                            // Evaluation results are applied only by an open talk dialog and only
                            // for type 3.
                            CommunicationSolution communicationSolution = DataUtils.JsonStr2Obj((String) ticMessage.data.get("communicationSolution"), CommunicationSolution.class);
                            // The result is filed under the sender's user id.
                            interactTalkDialog.updateImUserEvalSolution(ticMsgEntity.fromUserId, communicationSolution);
                        }
                    }
                    break;
                }
                case 108://学生被移出课堂
                    // A user named in the removal list gets a toast and a full refresh, and the
                    // reloaded server state decides what follows.
                    if (ticMsgEntity.handleUserIds.contains(mUserID)) {
                        showText(Utils.getApp().getString(R.string.st_1_string_id180));
                        refreshClassroom();
                    }
                    break;
                //////////////////////////////////////////////////
                case 10001: {//对战准备
                    closeDialogs();
                    closeVAppWebView();
                    // The first two handled users form the pair, swapped so that this user sits at
                    // index 0. Example: ids [B, A] with self A become [A, B]; if self is neither,
                    // the order stays.
                    List<IMUser> imUsers = new ArrayList<>();
                    imUsers.add(getIMUser(ticMsgEntity.handleUserIds.get(0)));
                    imUsers.add(getIMUser(ticMsgEntity.handleUserIds.get(1)));
                    if (imUsers.get(1).identifier.equals(mUserID)) {//把自己放在0位
                        Collections.swap(imUsers, 0, 1);
                    }
                    battleReadyDialog = BattleReadyDialog.start(this, ((Number) ticMessage.data.get("battleId")).longValue(), imUsers.get(0), imUsers.get(1), mUserID);
                    break;
                }
                case 10002: {//学生已准备
                    if (battleReadyDialog != null) {
                        // The ready dialog marks the sender as ready when it is open; otherwise
                        // the message is ignored.
                        battleReadyDialog.updateReadyPlayer(ticMsgEntity.fromUserId);
                    }
                    break;
                }
                case 10003: {//对战开始
                    if (battleReadyDialog != null) {
                        // The ready dialog stops receiving resume callbacks before the battle page
                        // opens for the given battleId.
                        unRegisterLifeCycleListener(battleReadyDialog);
                    }
                    showVAppWebView(((Number) ticMessage.data.get("battleId")).longValue());
                    break;
                }
                case 10004: {//对战取消
                    if (battleReadyDialog != null) {
                        unRegisterLifeCycleListener(battleReadyDialog);
                    }
                    closeDialogs();
                    closeVAppWebView();
                    break;
                }

            }
        } catch (Exception ex) {
            //容错crash
            //异常消息
        }

    }

    @Override
    public void sendIMMsg(String jsonMsg) {
        // Requested by the web page through the VApp IM module. The page's JSON goes out as a
        // group custom message with the same retries as commands.
        sendIMCustomMessage(jsonMsg.getBytes(), 0);
    }

    @Override
    public void onTICRecvTextMessage(String fromUserId, String message) {

    }

    @Override
    public void onTICRecvMessage(TIMMessage message) {
        // Logs a toast per element type.
        handleTimElement(message);
    }

    @Override
    public void onTICRecvGroupTextMessage(String groupId, String message) {

    }

    @Override
    public void onTICRecvCustomMessage(String fromUserId, byte[] data) {

    }

    @Override
    public void onTICMemberJoin(List<String> userIds) {

    }

    @Override
    public void onTICMemberQuit(List<String> userIds) {

    }

    private void handleTimElement(TIMMessage message) {
        // One toast per element: text, group tips and custom have their own, and every other type
        // shares one.
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    postToast("This is Text message.");
                    break;
                case GroupTips:
                    postToast("This is GroupTips message.");
                    break;
                case Custom:
                    postToast("This is Custom message.");
                    break;
                default:
                    postToast("This is other message");
                    break;
            }
        }
    }

    private void sendTICMsgEntity(TICMsgEntity ticMsgEntity) {
        // The send time is stamped into each command before it is serialized to JSON and sent with
        // the platform default charset.
        ticMsgEntity.timestamp = System.currentTimeMillis();
        String msgStr = DataUtils.Obj2JsonStr(ticMsgEntity);
        sendIMCustomMessage(msgStr.getBytes(), 0);
    }

    private void sendIMCustomMessage(byte[] bytes, int retryCount) {

        // The null first argument is passed for the recipient. Each failure resends the same bytes
        // with a higher count until IM_MSG_MAX_RETRY_COUNT, then shows the error code and logs it.
        mTicManager.sendCustomMessage(null, bytes, new TICManager.TICCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (retryCount < IM_MSG_MAX_RETRY_COUNT) {
                    sendIMCustomMessage(bytes, retryCount + 1);
                } else {
                    showText(Utils.getApp().getString(R.string.st_string_id1032) + errCode);
                    Log.d("sendCustomMessage", "fail" + errCode + "-" + errMsg);
                }
            }
        });
    }

    @Override
    public void onTICForceOffline() {
        // Shows why the session ended, then leaves through the normal logout and finish path.
        super.onTICForceOffline();
        showText(Utils.getApp().getString(R.string.st_string_id1033));
        handleFinish();
    }

    @Override
    public void onTICClassroomDestroy() {
        // Shows a notice and leaves through the usual logout and finish path.
        showText(Utils.getApp().getString(R.string.st_string_id1034));
        handleFinish();
    }

    @Override
    public void onTICSendOfflineRecordInfo(int code, String desc) {
        // Shows a notice whatever code and description are reported.
        postToast(Utils.getApp().getString(R.string.st_string_id1035));
    }

    @Override
    public void onTICVideoDisconnect(int i, String s) {

    }

    @Override
    public void onNetworkQuality(int quality) {
        // TRTC quality constants grow as the network worsens, so anything above Good (Poor, Bad
        // and so on) triggers the tip, but only while all video is being received.
        if (!isOnlySeeTeacher && quality > TRTCCloudDef.TRTC_QUALITY_Good) {
            //全收，网络差提示
            this.showText("当前网络较差，建议您在“设置-视频控制”中选择“只看教师”");
        }
    }

    @Override
    public void onTICSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
        if (isTestSpeed) {
            TextView tv = findViewById(R.id.net_speedTest_tv);
            // Loss rates are fractions scaled to whole percent by truncation. Any loss above 0% is
            // red, so 0.005 becomes 0% and green. Round-trip time over 100 ms is red as well.
            String upColor = (int) (currentResult.upLostRate * 100) > 0 ? "#E02020" : "#67C23A";
            String downColor = (int) (currentResult.downLostRate * 100) > 0 ? "#E02020" : "#67C23A";
            String rttColor = currentResult.rtt > 100 ? "#E02020" : "#67C23A";

            String qualityStr;
            String qualityColor;
            // Unlisted quality values fall back to the same text and color as the worst listed
            // level.
            switch (currentResult.quality) {
                case TRTCCloudDef.TRTC_QUALITY_Excellent:
                    qualityStr = Utils.getApp().getString(R.string.st_string_id1036);
                    qualityColor = "#67C23A";
                    break;
                case TRTCCloudDef.TRTC_QUALITY_Good:
                    qualityStr = Utils.getApp().getString(R.string.st_string_id1037);
                    qualityColor = "#F7B500";
                    break;
                case TRTCCloudDef.TRTC_QUALITY_Poor:
                    qualityStr = Utils.getApp().getString(R.string.st_string_id1038);
                    qualityColor = "#F7B500";
                    break;
                case TRTCCloudDef.TRTC_QUALITY_Bad:
                    qualityStr = Utils.getApp().getString(R.string.st_string_id1039);
                    qualityColor = "#E02020";
                    break;
                case TRTCCloudDef.TRTC_QUALITY_Vbad:
                    qualityStr = Utils.getApp().getString(R.string.st_string_id1040);
                    qualityColor = "#E02020";
                    break;
                default:
                    qualityStr = Utils.getApp().getString(R.string.st_string_id1040);
                    qualityColor = "#E02020";
                    break;
            }

            // Every round is appended as HTML lines and the whole history is shown again, so
            // earlier rounds stay visible until stopNetSpeedTest or the next start clears the
            // text.
            netTestStringBuilder.append(Utils.getApp().getString(R.string.st_string_id1042) + finishedCount + Utils.getApp().getString(R.string.st_string_id1043) + totalCount + Utils.getApp().getString(R.string.st_string_id2401) + "<br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.st_string_id1044) + currentResult.ip + "<br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.st_string_id2397) + "<strong><font color=" + upColor + ">" + (int) (currentResult.upLostRate * 100) + "%</font></strong><br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.st_string_id2398) + "<strong><font color=" + downColor + ">" + (int) (currentResult.downLostRate * 100) + "%</font></strong><br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.st_string_id2399) + "<strong><font color=" + rttColor + ">" + currentResult.rtt + "ms" + "</font></strong><br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.st_string_id2400) + "<strong><font color=" + qualityColor + ">" + qualityStr + "</font></strong><br>");
            netTestStringBuilder.append("<br>");

            tv.setText(Html.fromHtml(netTestStringBuilder.toString()));
        }
    }
}
