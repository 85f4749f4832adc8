/*
 * Runs the landscape live-class screen for both the teacher (roleType 1) and students (roleType
 * 2). It unpacks a Classroom from the launching intent and builds the member lists. It sizes the
 * content area to 16:9, sets up TRTC video and the whiteboard, and logs into the classroom once
 * the video resolution map has been fetched. Classroom control works as a message protocol: the
 * "positive" methods apply a change locally and broadcast a JSON TICMsgEntity with a numeric
 * actionType, and the "negative" methods apply a change locally only, which is what
 * onTICRecvGroupCustomMessage calls when such a message arrives. State shared across all of this
 * includes imUserList, mainUserId (the member shown on the wall), onStageCountMap and the
 * question-scene status fields.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.zalbevia.student.BuildConfig;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.VAPPIMModule;
import com.zalbevia.teacher.VAPPSdk.VAPPWebView;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.student.live_class.ticsdk.core.TICClassroomOption;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;
import com.zalbevia.student.live_class.ticsdk.core.impl.utils.SdkUtil;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.Constants;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.ClassLiveConfirmDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.ClassStatisticsDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.FileSelectDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.IMUserDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.LiveSettingDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.RaiseHandUserDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.answer.CreateAnswerBoardDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.answer.UpdateStudentAnswerDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question.InitiateQuestionDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question.RespondQuestionDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question.SelectStudentDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question.WaitTeacherSelectDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.interactdialogue.InteractDialogueResultDialog;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.read.UpdateStudentReadDialog;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassroomDetailResponse;
import com.zalbevia.teacher.response.QuizDetailResponse;
import com.zalbevia.teacher.response.VAppConfigResponse;
import com.zalbevia.teacher.response.VideoResolutionMapResponse;
import com.zalbevia.teacher.response.vo.Classroom;
import com.zalbevia.teacher.response.vo.ClassroomConfig;
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.teacher.response.vo.TICMessage;
import com.zalbevia.teacher.response.vo.TICMsgEntity;
import com.zalbevia.teacher.response.vo.VideoEncodeConfig;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.teacher.utils.ClickFrequenceUtil;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.VersionUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.DispatchTouchLinearLayout;
import com.zalbevia.teacher.view.DispatchTouchRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;

/**
 * 直播课主界面
 */

public class TICClassMainLandScopeActivity extends ClassLiveBaseActvity implements
        View.OnClickListener,
        TICManager.TICMessageListener,
        TICManager.TICEventListener,
        IMUserDialog.IMUserDialogListener,
        InitiateQuestionDialog.InitiateQuestionDialogListener,
        RespondQuestionDialog.RespondQuestionDialogListener,
        SelectStudentDialog.SelectStudentDialogListener,
        LiveSettingDialog.LiveSettingDialogListener,
        VAPPIMModule.SupportModule,
        CreateAnswerBoardDialog.AnswerBoardDialogListener,
        UpdateStudentReadDialog.ReadDialogListener {
    private static final String TAG = "ClassMainActivity";
    /**
     * sendIMCustomMessage retries while retryCount is below this value, so with 3 a message is
     * attempted four times (retryCount 0, 1, 2, 3) before the failure toast and log are produced.
     */
    private static final int IM_MSG_MAX_RETRY_COUNT = 3;
    public static final String InterActive_Live_Version = "1.2.0";

    /**
     * Identifier of the member whose video currently fills the centre wall container; null or
     * empty means nobody is on the wall and the whiteboard is in front. isUserUpWall,
     * updateTeacherWallView, the encoder choice and both layout listeners all read it, and
     * localUpWall and localDownWall are the places that set and clear it.
     */
    String mainUserId;
    /**
     * Read only in negativeHandleUserAudioMute: while it is false, an enable request calls
     * startLocalAudio before the mute flag is changed.
     */
    boolean hasStartAudio;

    /**
     * Obtained from TICManager in initTrtc; it is null until then, which is why unInitTrtc checks
     * it before stopping the preview.
     */
    TRTCCloud mTrtcCloud;
    /**
     * Bound to the main looper so delayed work (encoder updates, re-login, heartbeats, showing the
     * walled view) runs on the UI thread whatever thread posts it.
     */
    Handler mainHandler;

    /**
     * Ratio layout for the centre content, set to 16:9 in onCreate once the root has been
     * measured.
     */
    RatioRelativeLayout contentRRL;
    /**
     * The single embedded interactive page; non-null while one is open. Each show method returns
     * early if one already exists, so at most one is attached, and back press closes it before
     * offering to leave the class.
     */
    VAPPWebView vappWebView;
    CreateAnswerBoardDialog createAnswerBoardDialog;
    UpdateStudentAnswerDialog updataStudentAnswerDialog;
    SelectStudentDialog selectStudentDialog;

    /**
     * The heartbeat timer and its task are created together in startHeartbeatTimer and cancelled
     * together in stopHeartbeatTimer.
     */
    Timer heartbeatTimer;
    TimerTask heartbeatTimerTask;
    Classroom classroom;
    /**
     * Teacher first, then the students in classroom order; rebuilt from scratch by
     * initDataByClassroom, including after a refresh. getIMUser searches it linearly, and the
     * status, stage, wall, mute and question-scene flags on its entries are the local view of the
     * class.
     */
    List<IMUser> imUserList;
    /**
     * Identifiers of the same members in the same order; the video view manager is built from it,
     * and the broadcast helpers use it to address everyone except the local user.
     */
    List<String> allUserIds;
    /**
     * Kept so that a second mobile-data warning is not stacked on one that is already showing.
     */
    Dialog wifiTipDialog;
    FrameLayout centerVideoViewContainer;
    /**
     * Set only inside a successful login, so setEncodeParamByConfig, which dereferences it, must
     * not run before the first login completes.
     */
    VideoResolutionMapResponse videoResolutionMapResponse;

    /**
     * Set by refreshClassroom and consumed by the next successful login, which then broadcasts a
     * refresh request to the students one second later.
     */
    private boolean needRefreshStudents;
    /**
     * Until login succeeds, back press just closes the screen with no confirmation and no server
     * call.
     */
    boolean hasLogin;
    boolean mEnableFrontCamera = true;

    /**
     * Gates onTICSpeedTest so results that arrive after the test is stopped are not written to the
     * view.
     */
    public boolean isTestSpeed;
    /**
     * Collects the HTML rows of every speed-test callback of one run; it is emptied at each start
     * so earlier runs do not show.
     */
    StringBuilder netTestStringBuilder;
    /**
     * Intent extra key under which Start stores the classroom as a JSON string and onCreate reads
     * it back.
     */
    public static final String CLASSROOM = "CLASSROOM";


    /**
     * The activity opens only from the main process and only when TICManager accepts
     * initialisation for the app id. TICManager is initialised before the activity starts. The
     * classroom travels as JSON, with the user id and signature as plain extras. When either check
     * fails, a toast is shown and nothing is started.
     */
    public static void Start(Context context, Classroom classroom, String userId, String userSign) {
        if (SdkUtil.isMainProcess(context)) {
            if (TICManager.getInstance().enableInit(BuildConfig.NEW_IM_APPID)) {
                TICManager.getInstance().init(context, BuildConfig.NEW_IM_APPID);
                Intent intent = new Intent(context, TICClassMainLandScopeActivity.class);
                intent.putExtra(CLASSROOM, DataUtils.Obj2JsonStr(classroom));
                intent.putExtra("USER_ID", userId);
                intent.putExtra("USER_SIG", userSign);
                context.startActivity(intent);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1222));
            }
        } else {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1223));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the window flags (fullscreen,
        // turn screen on, keep screen on) are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.te_activity_class_ex_landscope);
        mainHandler = new Handler(Looper.getMainLooper());
        contentRRL = findViewById(R.id.center_container_rrl);

        // mRoomId comes from the classroom id, and initDataByClassroom must run before the loop
        // below because it is what fills allUserIds.
        classroom = DataUtils.JsonStr2Obj(getIntent().getStringExtra(CLASSROOM), Classroom.class);
        mUserID = getIntent().getStringExtra("USER_ID");
        mUserSig = getIntent().getStringExtra("USER_SIG");
        mRoomId = classroom.id;
        initDataByClassroom();

        // Every member other than the local user starts with an on-stage count of 0; batch stage
        // changes later bring up the members with the lowest counts first.
        for (String userId : allUserIds) {
            if (!mUserID.equals(userId)) {
                onStageCountMap.put(userId, 0);
            }
        }

        View rootV = findViewById(R.id.root);
        // Posting waits until the root has been measured. Example: a 2340x1080 root has a ratio of
        // 2.17, above 16/9 (1.78), so height is the datum and the content becomes 1920 wide; a
        // 1280x800 root has a ratio of 1.6, so width is the datum and the content becomes 720
        // high. A zero size skips the ratio and keeps the default mode.
        contentRRL.post(() -> {
            int rootWidth = rootV.getMeasuredWidth();
            int rootHeight = rootV.getMeasuredHeight();
            if (rootHeight > 0 && rootWidth > 0) {
                float ratio = (rootWidth * 1.0f / rootHeight);
                if (ratio > 16f / 9) {
                    ratioMode = RatioDatumMode.DATUM_HEIGHT;
                    contentRRL.setRatio(RatioDatumMode.DATUM_HEIGHT, 16, 9);
                } else {
                    ratioMode = RatioDatumMode.DATUM_WIDTH;
                    contentRRL.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 9);
                }
            }
            // The rest of setup runs inside the same post, in dependency order: views first, then
            // TRTC (which needs allUserIds and maxOnStageCount for the tile manager), then the
            // listeners, and login last.
            initView();
            initTrtc();
            mTicManager.addIMMessageListener(this);
            mTicManager.addEventListener(this);
            showLoading(null);
            // On a mobile-data connection, and with the SETTING_WIFI_LIVE preference left false,
            // login waits behind a warning dialog: one choice logs in and the other finishes the
            // screen. On wifi, or with the preference set, login starts at once.
            boolean isWifiLiveEnable = DataUtils.GetPreference(mActivity, "com_tiantian_teacher_setting", "SETTING_WIFI_LIVE", false);
            boolean isNetWorkAblePlaying4G = !NetworkUtils.isWifiConnected() && NetworkUtils.isConnected();
            if (isNetWorkAblePlaying4G && !isWifiLiveEnable) {
                if (wifiTipDialog != null && wifiTipDialog.isShowing()) {
                    imLogin();
                } else {
                    wifiTipDialog = DialogUtils.show4GDialog(mActivity, true,
                            (view -> imLogin()),
                            (view -> finish())
                    );
                }
            } else {
                imLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwarding the lifecycle lets the embedded page pause and resume with the activity.
        if (vappWebView != null) {
            vappWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (vappWebView != null) {
            vappWebView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Three cases: before login, just close; with an interactive page open, confirm and close
        // only the page; otherwise confirm and end the class through handleFinish.
        if(!hasLogin){
            finish();
        }else if(vappWebView != null){
            showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id631), view -> {
                closeVAppWebView();
            }, null);
        }else{
            showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id1309), view -> {
                handleFinish();
            }, null);
        }
    }

    /**
     * logout runs whether or not the server accepts closeClassroom, so the statistics dialog and
     * exit follow in both cases.
     */
    private void handleFinish() {
        networkManager.closeClassroom(classroom.id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                logout();
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                logout();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the heartbeat so no more messages go out, stop the local camera,
        // release the whiteboard, then detach from TICManager so its callbacks no longer reach
        // this activity.
        super.onDestroy();
        stopHeartbeatTimer();
        unInitTrtc();
        unitTEduBoard();
        mTicManager.removeIMMessageListener(this);
        mTicManager.removeEventListener(this);
    }

    /**
     * Wires every header and board button to onClick and sets up the touch-driven behaviour of the
     * overlay layers.
     */
    private void initView() {

        centerVideoViewContainer = findViewById(R.id.center_videoView_container);

        //点击事件
        findViewById(R.id.header_upWall_btn).setOnClickListener(this);
        findViewById(R.id.header_white_board_btn).setOnClickListener(this);
        findViewById(R.id.header_interaction_btn).setOnClickListener(this);
        findViewById(R.id.header_stas_btn).setOnClickListener(this);
        findViewById(R.id.header_refresh_btn).setOnClickListener(this);
        findViewById(R.id.header_setting_btn).setOnClickListener(this);
        findViewById(R.id.header_finish_btn).setOnClickListener(this);

        findViewById(R.id.board_pre_page).setOnClickListener(this);
        findViewById(R.id.board_next_page).setOnClickListener(this);
        findViewById(R.id.board_clear_btn).setOnClickListener(this);
        findViewById(R.id.board_tool_box).setOnClickListener(this);
        findViewById(R.id.board_zoom_btn).setOnClickListener(this);
        findViewById(R.id.board_click_btn).setOnClickListener(this);
        findViewById(R.id.board_select_btn).setOnClickListener(this);
        findViewById(R.id.board_text_btn).setOnClickListener(this);
        findViewById(R.id.board_paint_btn).setOnClickListener(this);
        findViewById(R.id.board_undo_btn).setOnClickListener(this);

        DispatchTouchLinearLayout trtcImuserListContainerDTL = findViewById(R.id.trtc_imuser_list_container);
        // A touch going down on the video list or the header closes the soft keyboard.
        trtcImuserListContainerDTL.setTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //触摸取消键盘事件
                KeyboardUtils.hideSoftInput(this);
            }
        });

        DispatchTouchRelativeLayout headerControlLayerDTRL = findViewById(R.id.header_control_layer);
        headerControlLayerDTRL.setTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                //触摸取消键盘事件
                KeyboardUtils.hideSoftInput(this);
            }
        });

        DispatchTouchRelativeLayout boardControlLayerDTRL = findViewById(R.id.board_control_layer);
        // The paint popup is shown non-focusable and ignores outside touches, so it is dismissed
        // here, when the board control layer is touched, and the field is cleared so the next
        // paint tap builds a new one.
        boardControlLayerDTRL.setTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                //处理画笔框消失
                if(paintPopupWindow != null){
                    paintPopupWindow.dismiss();
                    paintPopupWindow = null;
                }
            }
        });

        // While someone is on the wall the board controls are hidden, so the collapse toggle does
        // nothing then.
        findViewById(R.id.board_control_expand_iv).setOnClickListener(v -> {
            //有用户上墙时不处理
            if(StringUtils.isNotEmpty(mainUserId)) return;

            ImageView expandIv = findViewById(R.id.board_control_expand_iv);
            View contentLayout = findViewById(R.id.board_control_content);
            View layerView = findViewById(R.id.board_control_layer);
            expandIv.setSelected(!expandIv.isSelected());
            if(expandIv.isSelected()){
                // Selected means collapsed: the layer slides left by the content width, for
                // example from translationX 0 to -300 for 300 px of content, over 300 ms; clearing
                // the selection slides it back to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(layerView, "translationX", 0, -contentLayout.getWidth());
                animator.setDuration(300);
                animator.start();
                expandIv.setImageResource(R.drawable.btn_open);
            }else{
                ObjectAnimator animator = ObjectAnimator.ofFloat(layerView, "translationX", -contentLayout.getWidth(), 0);
                animator.setDuration(300);
                animator.start();
                expandIv.setImageResource(R.drawable.btn_retract);
            }
        });

        TextView netSpeedTestTV = findViewById(R.id.net_speedTest_tv);
        netSpeedTestTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The raise-hand indicator pulses alpha 1 to 0 to 1 every second and repeats until it is
        // clicked, where onClick cancels it.
        raiseHandAlphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.raisehand_container), "alpha", new float[]{1.0f, 0.0f, 1.0f});
        raiseHandAlphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
        raiseHandAlphaAnim.setDuration(1000);
        raiseHandAlphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        findViewById(R.id.raisehand_container).setOnClickListener(this::onClick);
    }

    /**
     * Members who raised a hand, newest first because showRaiseHandView inserts at index 0; it is
     * cleared when the raise-hand dialog ends selection.
     */
    public List<String> raiseHandUserIdList = new ArrayList<>();
    ObjectAnimator raiseHandAlphaAnim;
    /**
     * Rebuilds both member lists from the current classroom. The IMUser objects inside the
     * classroom are modified in place: the teacher is given roleType 1 and marked on stage, and
     * every student is given roleType 2.
     */
    private void initDataByClassroom() {
        allUserIds = new ArrayList<>();
        imUserList = new ArrayList<>();

        classroom.teacher.roleType = 1;
        allUserIds.add(classroom.teacher.identifier);
        imUserList.add(classroom.teacher);
        classroom.teacher.setOnStageStatus(true);

        for (IMUser imUser: classroom.students) {
            imUser.roleType = 2;
            allUserIds.add(imUser.identifier);
            imUserList.add(imUser);
        }
        //找不到自己时退出
        if(getSelf() == null){
            // If the local user id is not a member, the screen shows a message and finishes;
            // onCreate still runs to its end.
            showText(Utils.getApp().getString(R.string.te_string_id1310));
            finish();
        }
    }

    /**
     * Set in onCreate from the measured aspect ratio and passed on to the raise-hand dialog.
     */
    Enum ratioMode = RatioDatumMode.DATUM_HEIGHT;
    TICVideoViewManager ticVideoViewManager;
    /**
     * Must run after initView and initDataByClassroom: it takes the shared TRTC instance, turns
     * off gravity-sensor rotation, applies network QoS settings and builds the tile manager over
     * allUserIds.
     */
    private void initTrtc() {
        mTrtcCloud = mTicManager.getTRTCClound();
        mTrtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = 1;
        qosParam.controlMode = 1;
        mTrtcCloud.setNetworkQosParam(qosParam);

        // The tile manager reports list scrolling and child layout shifts through these two
        // listeners, which keep the walled video aligned with the centre container.
        ticVideoViewManager = new TICVideoViewManager(this, findViewById(R.id.trtc_imuser_list_container), allUserIds, classroom.maxOnStageCount);
        ticVideoViewManager.setOnOffsetChangedListener(onOffsetChangedListener);
        ticVideoViewManager.setChildViewLayoutChangeListener(onChildViewLayoutChangeListener);

        ticVideoViewManager.setInteractionListener(new TICVideoViewManager.InteractionListener() {
            @Override
            public void onItemClick(View itemView, String userId) {
                // Tile taps act only on the teacher's device, ignore the local tile, and ignore
                // members who are off stage with status 1, which onMemberQuit sets for members who
                // left.
                if (getSelf().roleType != 1) {
                    return;
                }
                IMUser currentIMUser = getIMUser(userId);
                if (mUserID.equals(currentIMUser.identifier)) {
                    return;
                }
                if (currentIMUser.status == 1 && !currentIMUser.isOnStage()) {
                    return;
                }
                // The wall flag is refreshed just before the member dialog opens so it reflects
                // whether this member is currently mainUserId.
                currentIMUser.setWallStatus(currentIMUser.identifier.equals(mainUserId));
                IMUserDialog.start(mActivity, currentIMUser).setImUserDialogListener(TICClassMainLandScopeActivity.this);
            }

            @Override
            public void onBatchStageChange(List<String> stageUserIds) {
                if(ClickFrequenceUtil.isFastClick("onBatchStageChange",1,5000)){
                    showText(Utils.getApp().getString(R.string.te_string_id1317));
                    return;
                }
                //判断上台的孩子是否低于最低版本
                String versionMsg = checkBatchStageStudentVersion();
                if(StringUtils.isNotEmpty(versionMsg)){
                    TICClassMainLandScopeActivity.this.showText(versionMsg);
                    return;
                }
                boolean needHandle = false;
                //判断是否要换人
                for (IMUser user : imUserList) {
                    if (user.roleType == 2 && !stageUserIds.contains(user.identifier) && user.status == 2) {
                        needHandle = true;
                        break;
                    }
                }
                if (!needHandle) {
                    showText(Utils.getApp().getString(R.string.te_1_string_id177));
                    return;
                }
                positiveHandleBatchStage(stageUserIds, false, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Example: with a limit of 3, nobody left on stage and counts a=0, c=1,
                        // b=2 for online members outside the list, the sorted walk adds a (0+0 <
                        // 3), then c (1+0 < 3), then b (2+0 < 3), and stops at 3. With one member
                        // still on stage it stops after a and c.
                        List<String> upStageUserIds = new ArrayList<>();
                        int currentOnStageCount = ticVideoViewManager.getCurStageCount();
                        List<Map.Entry<String, Integer>> sortedMapList = new ArrayList<Map.Entry<String, Integer>>(onStageCountMap.entrySet());
                        // Ascending by count, so members who have been on stage least are picked
                        // first.
                        Collections.sort(sortedMapList, valueComparator);

                        for (Map.Entry<String, Integer> stringIntegerEntry : sortedMapList) {
                            if (upStageUserIds.size() + currentOnStageCount >= classroom.maxOnStageCount) {
                                break;
                            }
                            String userId = stringIntegerEntry.getKey();
                            IMUser currentUser = getIMUser(userId);
                            // Skips the local user, the members just taken down and anyone not
                            // online (status 2 is the joined state set by onMemberJoin).
                            if (mUserID.equals(userId) || stageUserIds.contains(userId) || currentUser.status != 2) {
                                continue;
                            }
                            upStageUserIds.add(userId);
                        }
                        // An empty list is allowed: positiveHandleBatchStage then returns without
                        // a server call.
                        positiveHandleBatchStage(upStageUserIds, true);
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {

                    }
                });
            }
        });

        // Applies the stored mirror preference, which defaults to enabled when it has never been
        // set.
        boolean mirrorEnabled = DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual", "LIVE_SETTING_MIRROR", true);
        setLocalVideoMirrorEnable(mirrorEnabled);
    }

    private void unInitTrtc() {
        if (null != mTrtcCloud) {
            mTrtcCloud.stopLocalPreview();
        }
    }

    /**
     * Shows the local tile and label, applies beauty and fill settings, and starts the camera
     * preview into the local video view; the encoder is configured afterwards through
     * setEncodeParamByConfig.
     */
    private void startLocalVideo() {
        TXCloudVideoView videoView = ticVideoViewManager.getCloudVideoViewByUseId(mUserID);
        FrameLayout videoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(mUserID);
        videoViewContainer.setVisibility(View.VISIBLE);
        ticVideoViewManager.getItemContainerByUserId(mUserID).findViewById(R.id.itvc_main_text).setVisibility(View.VISIBLE);
        mTrtcCloud.setBeautyStyle(Constants.Beauty_STYLE_Nature, 3, 3, 3);
        mTrtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        mTrtcCloud.startLocalPreview(mEnableFrontCamera, videoView);
        setEncodeParamByConfig();
    }

    private void setEncodeParamByConfig() {
        // Waits 200 ms on the main thread, then builds the encoder parameters on the single-thread
        // pool, so successive calls are applied in order. The config is chosen by role (teacher or
        // student map), by the classroom's resolution level, and by whether the local user is on
        // the wall at the moment the task runs, not at the moment it was posted.
        mainHandler.postDelayed(() -> ThreadUtils.getSinglePool().execute(()->{
            TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
            trtcVideoEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
            VideoEncodeConfig config = null;
            if (getSelf().roleType == 1) {
                if (isUserUpWall(mUserID)) {
                    config = videoResolutionMapResponse.teacherVideoResolutionMap.get(classroom.config.teacherVideoResolutionLevel).upWallResolution;
                } else {
                    config = videoResolutionMapResponse.teacherVideoResolutionMap.get(classroom.config.teacherVideoResolutionLevel).downWallResolution;
                }
            } else if (getSelf().roleType == 2) {
                if (isUserUpWall(mUserID)) {
                    config = videoResolutionMapResponse.studentVideoResolutionMap.get(classroom.config.studentVideoResolutionLevel).upWallResolution;
                } else {
                    config = videoResolutionMapResponse.studentVideoResolutionMap.get(classroom.config.studentVideoResolutionLevel).downWallResolution;
                }
            }
            // config stays null for a role other than 1 or 2, and videoResolutionMapResponse must
            // already hold the map from login.
            trtcVideoEncParam.videoResolution = config.videoResolution;
            trtcVideoEncParam.videoFps = config.videoFps;
            trtcVideoEncParam.videoBitrate = config.videoBitrate;

            mTrtcCloud.setVideoEncoderParam(trtcVideoEncParam);
        }), 200);

    }


    FrameLayout mBoardContainer;
    TEduBoardController mBoard;
    MyBoardCallback mBoardCallback;

    /**
     * Called from the board's init callback. A view can have only one parent, so the render view
     * is detached from any earlier container before it is added to fill this one. Students get a
     * read-only board.
     */
    void initBoardView() {
        mBoardContainer = findViewById(R.id.board_view_container);
        View mBoardRenderView = mBoard.getBoardRenderView();
        ViewGroup parent = (ViewGroup) mBoardRenderView.getParent();
        if (parent != null) {
            parent.removeView(mBoardRenderView);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mBoardContainer.addView(mBoardRenderView, layoutParams);

        if(getSelf().roleType == 2){
            mBoard.setDrawEnable(false);
        }
        //白板版本提示
        postToast(Utils.getApp().getString(R.string.te_string_id1311) + TEduBoardController.getVersion(),true);
    }

    private void initTEduBoard() {
        // Any earlier board is released first, because refreshClassroom logs in again and this
        // runs once more.
        unitTEduBoard();
        mBoard = mTicManager.getBoard();
        mBoardCallback = new MyBoardCallback(this);
        mBoard.addCallback(mBoardCallback);

        TEduBoardController.TEduBoardAuthParam authParam = new TEduBoardController.TEduBoardAuthParam(BuildConfig.NEW_IM_APPID, mUserID, mUserSig);
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        // The board is set up at a 4:3 ratio with an initial brush of RGBA (0, 255, 0, 255).
        initParam.ratio = "4:3";
        initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);
        mBoard.init(authParam, (int) mRoomId, initParam);
        // Each init picks a new unique temporary file path for images picked from the album;
        // onActivityResult reads the image from this path.
        imgTempPath = GlobalSettingManager.GetCachePath() + "TIC_Temp" + UUID.randomUUID().toString() + ".jpg";
    }

    private void unitTEduBoard() {
        // Releases the board in reverse order: view out of the container, callback removed, then
        // uninit.
        if (mBoard != null) {
            View mBoardRenderView = mBoard.getBoardRenderView();
            if (mBoardContainer != null && mBoardRenderView != null) {
                mBoardContainer.removeView(mBoardRenderView);
            }
            mBoard.removeCallback(mBoardCallback);
            mBoard.uninit();
        }
    }

    private void onTEBHistroyDataSyncCompleted() {
        // After the board has replayed its history, the local tool, colours and sizes are pushed
        // to it again so it matches the toolbar.
        updateBoardTools();
    }

    private void imLogin() {

        networkManager.getClassroomConfigMap(new RequestListener<VideoResolutionMapResponse>() {
            @Override
            public void onSuccess(VideoResolutionMapResponse videoResolutionMapResponse) {
                mTicManager.login(new TICClassroomOption().setClassId(mRoomId), mUserID, mUserSig, new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Order after login: board init, login flag, heartbeat, storing the map
                        // before anything that can configure the encoder, then rebuilding the
                        // classroom state and applying the local camera and microphone settings.
                        initTEduBoard();
                        hasLogin = true;
                        startHeartbeatTimer();
                        TICClassMainLandScopeActivity.this.videoResolutionMapResponse = videoResolutionMapResponse;
                        hideLoading();
                        restoreClassroomStatus();
                        readClassroomConfig();
                        // After a refresh, the students are asked to refresh one second after this
                        // login completes.
                        if (needRefreshStudents) {
                            needRefreshStudents = false;
                            mainHandler.postDelayed(TICClassMainLandScopeActivity.this::refreshStudents, 1000);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        showText(Utils.getApp().getString(R.string.te_string_id1312) + errMsg);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                networkManager.handleNetworkFailure(exception,t);
                finish();
            }
        });
    }

    private void logout() {
        logout(true);
    }

    /**
     * Success and failure of logout take the same path. With statistics, the end-of-class dialog
     * decides when to finish; without, a ClassroomStatusUpdateEvent is posted and the screen
     * finishes at once.
     */
    private void logout(boolean showStatistics) {
        showLoading(null, STYLE_TRANSPARENT);
        mTicManager.logout(false, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                if (showStatistics) {
                    showEndStatisticsDialog();
                } else {
                    EventManager.GetInstance().post(new EventConsts.ClassroomStatusUpdateEvent());
                    finish();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                hideLoading();
                if (showStatistics) {
                    showEndStatisticsDialog();
                } else {
                    EventManager.GetInstance().post(new EventConsts.ClassroomStatusUpdateEvent());
                    finish();
                }
            }
        });
    }

    private void showEndStatisticsDialog() {
        // The heartbeat stops before the statistics dialog so nothing is sent after the class
        // ends; closing the dialog posts the status event and finishes.
        stopHeartbeatTimer();
        ClassStatisticsDialog.show(mActivity, classroom.id, true).setListener(() -> {
            EventManager.GetInstance().post(new EventConsts.ClassroomStatusUpdateEvent());
            finish();
        });
    }

    private void startHeartbeatTimer() {
        // Any running timer is cancelled first, so repeated logins do not stack heartbeats. The
        // first beat goes out after 1 second and then every 60 seconds, on the Timer's own thread
        // rather than the main thread.
        stopHeartbeatTimer();
        heartbeatTimer = new Timer();
        heartbeatTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("ticmanager", "8888+heartbeatTimerTask");
                sendHeartbeatMsg();
            }
        };
        heartbeatTimer.scheduleAtFixedRate(heartbeatTimerTask, 1000, 1000 * 60);
    }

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

    private void sendHeartbeatMsg() {
        // A heartbeat carries only the sender and actionType 8888. Receivers treat it as a join by
        // the sender, so it marks the sender online on every other device.
        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.actionType = 8888;
        sendTICMsgEntity(sendTICMsgEntity);
    }

    private void restoreClassroomStatus() {
        // Rebuilds the screen from the server's per-member flags after login. On-stage tiles show
        // video only for members with status 2 (joined), and the off-stage list is refreshed.
        for (IMUser imUser : imUserList) {
            if (imUser.isOnStage()) {
                if(imUser.status == 2){
                    ticVideoViewManager.getVideoViewContainerByUserId(imUser.identifier).setVisibility(View.VISIBLE);
                }else{
                    ticVideoViewManager.getVideoViewContainerByUserId(imUser.identifier).setVisibility(View.GONE);
                }
            }
        }
        //刷新用户列表
        ticVideoViewManager.refreshDownStageIMUserStatus();

        // The teacher re-broadcasts the wall so every device matches, while a student applies it
        // only locally. With nobody on the wall, mainUserId is cleared and the teacher's header
        // and board controls are reset.
        String onWallUserId = findOnWallUserId();
        if (StringUtils.isNotEmpty(onWallUserId)) {
            if (getSelf().roleType == 1) {
                //老师端，直接切换位置
                positiveHandleUserWall(onWallUserId, true);
            } else if (getSelf().roleType == 2) {
                //学生端，只做本地上墙
                negativeHandleUserWall(onWallUserId, true);
            }
        } else {
            //老师端，更新上墙
            mainUserId = null;
            if (getSelf().roleType == 1) {
                updateTeacherWallView();
            }
        }

        // A battle with battleStatus 2 and no open page prompts to reopen the page for that
        // battleId.
        if (classroom.interactStatus != null &&
                classroom.interactStatus.battleStatus == 2 &&
                vappWebView == null) {
            DialogUtils.showConfirmCancelDialog(mActivity,
                    Utils.getApp().getString(R.string.te_string_id1313),
                    (view -> {
                        showVAppWebView(classroom.interactStatus.battleId);
                    }), null);
        }

        // An open quiz (quizStatus 1) of type 2 or 3, whose result dialog is not already shown,
        // prompts with two choices. One reopens the result dialog for quizId; the other finishes
        // the quiz on the server and ignores the response.
        if (classroom.interactStatus != null &&
                classroom.interactStatus.quizStatus == 1) {
            if (classroom.interactStatus.quizType == 2 && (updateStudentReadDialog == null || !updateStudentReadDialog.isAdded())) {
                DialogUtils.showConfirmCancelDialog(mActivity,
                        Utils.getApp().getString(R.string.te_string_id1314),
                        null,
                        (view -> {
                            showQuizUpdateStudentAnswerDialog(classroom.interactStatus.quizId);
                        }),
                        (view -> {
                            networkManager.finishQuiz(classroom.interactStatus.quizId, new RequestListener<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse baseResponse) {

                                }

                                @Override
                                public void onFailure(BaseException exception, Throwable t) {
                                }
                            });
                        }),
                        Utils.getApp().getString(R.string.te_string_id72), Utils.getApp().getString(R.string.te_string_id207));
            } else if (classroom.interactStatus.quizType == 3) {
                if (interactDialogueResultDialog == null || !interactDialogueResultDialog.isAdded()) {
                    DialogUtils.showConfirmCancelDialog(mActivity,
                            Utils.getApp().getString(R.string.te_string_interact_dialogue_reconnect),
                            null,
                            (view -> {
                                showQuizUpdateStudentAnswerDialog(classroom.interactStatus.quizId);
                            }),
                            (view -> {
                                networkManager.finishQuiz(classroom.interactStatus.quizId, new RequestListener<BaseResponse>() {
                                    @Override
                                    public void onSuccess(BaseResponse baseResponse) {

                                    }

                                    @Override
                                    public void onFailure(BaseException exception, Throwable t) {
                                    }
                                });
                            }),
                            Utils.getApp().getString(R.string.te_string_id72), Utils.getApp().getString(R.string.te_string_id207));
                }
            }
        }

        for (IMUser imUser : imUserList) {
            // Masks the tile of every member whose board flag is set.
            if (imUser.isBoardEnable()) {
                negativeHandleUserMaskBoard(imUser.identifier, true);
            }
        }

        // Every other member whose audio is not muted is sent an unmute command. With
        // videoVisibleLevel 2, this path also sends video commands for those members.
        List<String> onAudioUserIds = new ArrayList<>();
        for (IMUser imUser : imUserList) {
            if (!imUser.isAudioMute() && !StringUtils.equals(imUser.identifier, mUserID)) {
                onAudioUserIds.add(imUser.identifier);
            }
        }
        if (!DataUtils.isListEmpty(onAudioUserIds)) {
            positiveHandleUserAudioMute(onAudioUserIds, true);
        }
    }

    /**
     * Returns the first member flagged on the wall, or null when none is.
     */
    private String findOnWallUserId() {
        for (IMUser imUser : imUserList) {
            if (imUser.isOnWall()) {
                return imUser.identifier;
            }
        }
        return null;
    }

    private void readClassroomConfig() {
        // A student's camera starts when videoVisibleLevel is 1, or when it is 2 and the student
        // is on the wall; otherwise the preview is stopped. Example: level 2, student not on the
        // wall, so videoAble is false. The student's microphone follows its own mute flag, and the
        // teacher always starts with camera and microphone on.
        if (getSelf().roleType == 2) {
            ClassroomConfig config = classroom.config;
            //学生本地视频状态更新
            boolean videoAble = config.videoVisibleLevel == 1
                    || (config.videoVisibleLevel == 2 && isUserUpWall(mUserID));
            negativeHandleUserVideoMute(Arrays.asList(mUserID), videoAble);

            negativeHandleUserAudioMute(Arrays.asList(mUserID), !getSelf().isAudioMute());

        } else if (getSelf().roleType == 1) {
            //老师端默认开启摄像头和麦克风
            negativeHandleUserVideoMute(Arrays.asList(mUserID), true);
            negativeHandleUserAudioMute(Arrays.asList(mUserID), true);
        }
    }

    private IMUser getSelf() {
        return getIMUser(mUserID);
    }

    /**
     * Linear search over imUserList; returns null when no member has that identifier.
     */
    public IMUser getIMUser(String userId) {
        for (IMUser imUser : imUserList) {
            if (imUser.identifier.equals(userId)) {
                return imUser;
            }
        }
        return null;
    }

    private void giveStudentFlower(String userId) {
        // Only the teacher can give a flower. It broadcasts actionType 2 for one member and plays
        // the same animation locally.
        if (getSelf().roleType != 1) {
            return;
        }
        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        sendTICMsgEntity.handleUserIds = Arrays.asList(userId);
        sendTICMsgEntity.actionType = 2;
        sendTICMsgEntity(sendTICMsgEntity);

        showFlowerAnim(userId);
    }

    private void showFlowerAnim(String userId){
        // The Lottie animation plays in the member's tile, and its container is visible only
        // between the start and the end or cancel of the animation. A new listener is attached on
        // every call.
        RelativeLayout itemContainer = ticVideoViewManager.getItemContainerByUserId(userId);
        View teacherFlowLavContainer = itemContainer.findViewById(R.id.itvc_flower_lav_container);
        LottieAnimationView lottieAnimationView =  itemContainer.findViewById(R.id.itvc_flower_lav);
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                teacherFlowLavContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                teacherFlowLavContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationStart(Animator animation) {
                teacherFlowLavContainer.setVisibility(View.VISIBLE);
            }
        });
        lottieAnimationView.playAnimation();
    }

    private void showRaiseHandView(String userId) {
        // For an on-stage member, the hand icon on their tile shows for 5 seconds. For an
        // off-stage member, the raise time is stamped and the list refreshed so the list can show
        // it. The id is always put at the front of raiseHandUserIdList. An open raise-hand dialog
        // is refreshed; otherwise the pulsing indicator is shown.
        IMUser currentIMUser = getIMUser(userId);
        if (currentIMUser.isOnStage()) {
            View view = ticVideoViewManager.getItemContainerByUserId(userId).findViewById(R.id.itvc_raiseHand);
            view.setVisibility(View.VISIBLE);
            view.postDelayed(() -> view.setVisibility(View.GONE), 5000);
        } else {
            currentIMUser.nativeLastRaiseHandTime = System.currentTimeMillis();
            ticVideoViewManager.refreshDownStageIMUserStatus();
        }
        raiseHandUserIdList.add(0, userId);
        if (raiseHandUserDialog != null && raiseHandUserDialog.isAdded()) {
            raiseHandUserDialog.updateView();
        } else {
            findViewById(R.id.raisehand_container).setVisibility(View.VISIBLE);
            raiseHandAlphaAnim.start();
        }
    }

    private void positiveHandleUserWall(String userId, boolean enable) {
        // Broadcasts actionType 10 with the member in handleUserIds when enabling, or an empty
        // list when disabling. The wall change is applied locally before the broadcast.
        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        if (enable) {
            sendTICMsgEntity.handleUserIds = Arrays.asList(userId);
        } else {
            sendTICMsgEntity.handleUserIds = Arrays.asList();
        }
        sendTICMsgEntity.actionType = 10;
        TICMessage message = new TICMessage();
        message.setCurrentStatusByEnable(enable);
        sendTICMsgEntity.message = DataUtils.Obj2JsonStr(message);
        negativeHandleUserWall(userId, enable);

        sendTICMsgEntity(sendTICMsgEntity);

        // Video commands go only to other members; the local user's video is handled by the
        // encoder update inside localUpWall. With videoVisibleLevel 2, video stays on unless a
        // member who is audio-muted and has no board is being taken down. Example: taking down a
        // muted member without board gives videoVisible = !(true && (true && true)) = false. At
        // other levels, only putting a member on the wall sends a video-on command.
        if (!StringUtils.equals(userId, mUserID)) {
            if (classroom.config.videoVisibleLevel == 2) {
                IMUser handleUser = getIMUser(userId);
                List<String> offVideoUserIds = new ArrayList<>();
                offVideoUserIds.add(userId);
                boolean videoVisible = !(!enable && (handleUser.isAudioMute() && !handleUser.isBoardEnable()));
                positiveHandleUserVideoMute(offVideoUserIds, videoVisible);
                return;
            }
            if (enable) {
                List<String> onVideoUserIds = new ArrayList<>();
                onVideoUserIds.add(userId);
                positiveHandleUserVideoMute(onVideoUserIds, true);
            }
        }
    }

    private void negativeHandleUserWall(String userId, boolean enable) {
        // Disabling ignores userId and takes down whoever is mainUserId, which is why the message
        // handler passes null.
        if (enable) {
            localUpWall(userId);
        } else {
            localDownWall();
        }
    }

    private void positiveHandleUserAudioMute(List<String> userIds, boolean enable) {
        positiveHandleUserAudioMute(userIds, enable, false);
    }

    /**
     * An empty list does nothing. If the list holds the local user, the change is applied to the
     * local microphone, the local id is removed from the caller's list in place, and the rest is
     * sent through the two-argument overload. Otherwise actionType 12 is broadcast.
     * interactiveReturn true skips the video adjustment that follows.
     */
    private void positiveHandleUserAudioMute(List<String> userIds, boolean enable, boolean interactiveReturn) {
        if (DataUtils.isListEmpty(userIds)) return;


        if (userIds.contains(mUserID)) {
            negativeHandleUserAudioMute(userIds, enable);
            userIds.remove(mUserID);
            positiveHandleUserAudioMute(userIds, enable);
            return;
        }

        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        sendTICMsgEntity.handleUserIds = userIds;
        sendTICMsgEntity.actionType = 12;
        TICMessage message = new TICMessage();
        message.setCurrentStatusByEnable(enable);
        sendTICMsgEntity.message = DataUtils.Obj2JsonStr(message);
        sendTICMsgEntity(sendTICMsgEntity);

        if(interactiveReturn) return;
        //特殊处理下静音更新
        if (classroom.config.videoVisibleLevel == 2) {
            List<String> offVideoUserIds = new ArrayList<>();
            List<String> onVideoUserIds = new ArrayList<>();
            for (int i = 0; i < userIds.size(); i++) {
                String userId = userIds.get(i);
                IMUser imUser = getIMUser(userId);
                if (!enable && !imUser.isBoardEnable() && !StringUtils.equals(mainUserId, userId)) {
                    offVideoUserIds.add(userId);
                } else {
                    onVideoUserIds.add(userId);
                }
            }
            positiveHandleUserVideoMute(onVideoUserIds, true);
            positiveHandleUserVideoMute(offVideoUserIds, false);
        }
    }

    private void negativeHandleUserAudioMute(List<String> userIds, boolean enable) {
        // Only the local microphone is touched; lists that do not contain the local id are
        // ignored. The mute flag is set to the opposite of enable, and the tile icon switches
        // between the speaking animation and the disabled image.
        if (userIds.contains(mUserID)) {
            //开启麦克风
            if (!hasStartAudio) {
                if (enable) {
                    mTrtcCloud.startLocalAudio();
                }
            }
            mTrtcCloud.muteLocalAudio(!enable);
            ImageView audioIv = ticVideoViewManager.getItemContainerByUserId(mUserID).findViewById(R.id.itvc_microPhone);
            if (enable) {
                audioIv.setImageResource(R.drawable.te_anim_live_speaking);
                AnimationDrawable micDra = (AnimationDrawable) audioIv.getDrawable();
                micDra.start();
            } else {
                audioIv.setImageResource(R.drawable.img_microphone_disable);
            }
        }
    }

    private void positiveHandleUserVideoMute(List<String> userIds, boolean enable) {
        // Splits the local user out in the same way as the audio variant, removing the local id
        // from the caller's list, then broadcasts actionType 14. No audio or wall side effects
        // follow.
        if (DataUtils.isListEmpty(userIds)) return;

        if (userIds.contains(mUserID)) {
            negativeHandleUserVideoMute(userIds, enable);
            userIds.remove(mUserID);
            positiveHandleUserVideoMute(userIds, enable);
            return;
        }

        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        sendTICMsgEntity.handleUserIds = userIds;
        sendTICMsgEntity.actionType = 14;
        TICMessage message = new TICMessage();
        message.setCurrentStatusByEnable(enable);
        sendTICMsgEntity.message = DataUtils.Obj2JsonStr(message);
        sendTICMsgEntity(sendTICMsgEntity);
    }

    private void negativeHandleUserVideoMute(List<String> userIds, boolean enable) {
        // Only the local camera is touched. Enabling restarts the preview and encoder. Disabling
        // first takes the local user off the wall locally if they are on it, then stops the
        // preview.
        if (userIds.contains(mUserID)) {
            if (enable) {
                startLocalVideo();
            } else {
                if (mUserID.equals(mainUserId)) {
                    negativeHandleUserWall(mUserID, false);
                }
                mTrtcCloud.stopLocalPreview();
            }
        }
    }


    private void positiveHandleUserMaskBoard(String userId, boolean enable) {
        // Broadcasts actionType 11 after applying the mask locally. With videoVisibleLevel 2,
        // video goes off only for a member who is audio-muted, not on the wall, and whose board is
        // being disabled; otherwise it is turned on.
        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        sendTICMsgEntity.handleUserIds = Arrays.asList(userId);
        sendTICMsgEntity.actionType = 11;
        TICMessage message = new TICMessage();
        message.setCurrentStatusByEnable(enable);
        sendTICMsgEntity.message = DataUtils.Obj2JsonStr(message);
        negativeHandleUserMaskBoard(userId, enable);
        sendTICMsgEntity(sendTICMsgEntity);
        if (classroom.config.videoVisibleLevel == 2) {
            IMUser imUser = getIMUser(userId);
            boolean videoVisible = !(imUser.isAudioMute() && !StringUtils.equals(imUser.identifier, mainUserId) &&  !enable);
            positiveHandleUserVideoMute(Arrays.asList(userId), videoVisible);
        }
    }

    private void negativeHandleUserMaskBoard(String userId, boolean enable) {
        // The local user's own tile is never masked. For others, the mask icon shows while board
        // is enabled, and the member's board flag is stored.
        if (mUserID.equals(userId)) return;
        RelativeLayout itemContainer = ticVideoViewManager.getItemContainerByUserId(userId);
        ImageView maskIv = itemContainer.findViewById(R.id.itvc_mask_board);
        maskIv.setVisibility(enable ? View.VISIBLE : View.GONE);
        getIMUser(userId).setBoardStatus(enable);
    }

    /**
     * One change per member per 5 seconds. Putting a member on stage is refused when the stage is
     * full. The server takes type 2 for on stage and 1 for off stage, and the local tile changes
     * only after the server accepts.
     */
    private void positiveHandleUserStage(String userId, boolean enable) {
        //上下台频率判断
        if(ClickFrequenceUtil.isFastClick(userId,1,5000)){
            showText(Utils.getApp().getString(R.string.te_string_id1317));
            return;
        }

        if (ticVideoViewManager.isFullOnStage() && enable) {
            showText(Utils.getApp().getString(R.string.te_string_id1318));
            return;
        }
        List<String> userIds = Collections.singletonList(userId);
        byte type = (byte) (enable ? 2 : 1);
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.updateClassroomStageStatus(classroom.id, userIds, type, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                negativeHandleUserStage(userId, enable);
                if (raiseHandUserDialog != null && raiseHandUserDialog.isAdded()) {
                    raiseHandUserDialog.updateView();
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(exception,t);
            }
        });
    }

    /**
     * 检查批量上台的学生版本是否过低
     */
    private String checkBatchStageStudentVersion(){
        // Collects online students (status 2) whose version compares below 1.1.0. The first name
        // follows a prefix string and the rest are comma-separated, so students a and b give
        // prefix + "a,b". The result is empty when all are recent enough.
        StringBuilder invalidVersionUserNameStrBuilder = new StringBuilder();
        for (int i = 0; i < imUserList.size(); i++) {
            IMUser user = imUserList.get(i);
            // 如果学生上课在线版本低于1.1.0
            if (user.roleType == 2 &&
                    user.status == 2 &&
                    VersionUtils.compare(user.version, "1.1.0") < 0) {
                if(StringUtils.isEmpty(invalidVersionUserNameStrBuilder.toString())){
                    invalidVersionUserNameStrBuilder.append(Utils.getApp().getString(R.string.te_1_string_id178)).append(user.name);
                }else{
                    invalidVersionUserNameStrBuilder.append(",").append(user.name);
                }
            }
        }
        return invalidVersionUserNameStrBuilder.toString();
    }

    /**
     * An empty list skips the server and calls every listener's onSuccess with a new empty
     * BaseResponse. When enabling, the capacity check rejects the whole batch. Example: limit 6, 4
     * on stage and 3 requested gives 3 + 4 > 6, and the message shows 2 places left and 3
     * requested. On success, each member is changed locally and then the listeners run; on
     * failure, the error is reported and passed on to them.
     */
    @SafeVarargs
    private final void positiveHandleBatchStage(List<String> userIds, boolean enable, RequestListener<BaseResponse>... listeners) {
        if (DataUtils.isListEmpty(userIds)) {
            for (RequestListener<BaseResponse> listener: listeners
                 ) {
                listener.onSuccess(new BaseResponse());
            }

            return;
        }

        int currentOnStageCount = ticVideoViewManager.getCurStageCount();
        if (userIds.size() + currentOnStageCount > classroom.maxOnStageCount && enable) {
            showText(Utils.getApp().getString(R.string.te_1_string_id179)
                    + (classroom.maxOnStageCount - currentOnStageCount)
                    + Utils.getApp().getString(R.string.te_1_string_id180) + userIds.size());
            return;
        }

        byte type = (byte) (enable ? 2 : 1);
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.updateClassroomStageStatus(classroom.id, userIds, type, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                for (String userId : userIds) {
                    negativeHandleUserStage(userId, enable);
                }
                for (RequestListener<BaseResponse> listener :
                listeners) {
                    listener.onSuccess(baseResponse);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(exception,t);
                for (RequestListener<BaseResponse> listener :
                listeners) {
                    listener.onFailure(exception, t);
                }
            }
        });
    }

    private void negativeHandleUserStage(String userId, boolean enable) {
        // Taking a member off stage also takes them off the wall and clears their board mask.
        // Putting them on stage increments their count in onStageCountMap, and a member missing
        // from the map is stored as 0.
        if (isUserUpWall(userId) && !enable) {
            localDownWall();
        }
        if (!enable) {
            negativeHandleUserMaskBoard(userId, false);
        }
        IMUser currentIMUser = getIMUser(userId);
        ticVideoViewManager.changeImUserStageStatus(currentIMUser.identifier, enable);
        currentIMUser.setOnStageStatus(enable);

        if (enable) {
            Integer count = onStageCountMap.get(userId);
            onStageCountMap.put(userId, count != null ? (count + 1) : 0);
        }
    }

    private void localUpWall(String userId) {
        // Walling the member already on the wall does nothing; walling someone else takes the
        // current one down first. mainUserId is set at once so later checks see the new member,
        // while the measurement and animation wait for the next main-thread pass.
        FrameLayout targetVideoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(userId);
        if (StringUtils.isNotEmpty(mainUserId)) {
            if (mainUserId.equals(userId)) {
                return;
            } else {
                localDownWall();
            }
        }
        mainUserId = userId;
        new Handler().post(() -> {
            int[] loc1 = new int[2];
            targetVideoViewContainer.getLocationInWindow(loc1);
            int[] loc2 = new int[2];
            centerVideoViewContainer.getLocationInWindow(loc2);
            // curTransY records the vertical move plus the current app bar offset, and totalDy
            // restarts at 0, so the offset listener can recompute translationY later. Example:
            // target at y 600, centre at y 100 and offset -40 give translationY -500 and curTransY
            // -540; the listener's -540 - (-40) - 0 is also -500.
            curTransY = loc2[1] - loc1[1] + curAppBarOffset;
            totalDy = 0;

            AnimatorSet animatorSet = new AnimatorSet();
            targetVideoViewContainer.setPivotX(0);
            targetVideoViewContainer.setPivotY(0);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(targetVideoViewContainer, "translationX", loc2[0] - loc1[0]),
                    ObjectAnimator.ofFloat(targetVideoViewContainer, "translationY", 0, loc2[1] - loc1[1])
            );

            // The container is hidden during the 50 ms move, resized to the centre container's
            // size when the move ends, and shown again 100 ms later.
            animatorSet.setDuration(50);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    targetVideoViewContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = targetVideoViewContainer.getLayoutParams();
                    layoutParams.width = centerVideoViewContainer.getWidth();
                    layoutParams.height = centerVideoViewContainer.getHeight();
                    targetVideoViewContainer.setLayoutParams(layoutParams);
                    mainHandler.postDelayed(() -> {
                        targetVideoViewContainer.setVisibility(View.VISIBLE);
                    }, 100);
                }
            });
            animatorSet.start();

            // Refreshes the header and board state, and for the local user reconfigures the
            // encoder with the on-wall settings.
            updateTeacherWallView();

            if (mUserID.equals(mainUserId)) {
                setEncodeParamByConfig();
            }
        });
    }

    private void localDownWall() {
        // Does nothing when nobody is on the wall. The walled container animates its translation
        // back to 0 over 50 ms and is resized to its tile's itvc_rrl size when the animation ends.
        if (StringUtils.isNotEmpty(mainUserId)) {

            View itemContainer = ticVideoViewManager.getItemContainerByUserId(mainUserId);
            RelativeLayout targetVideoViewContainer = itemContainer.findViewById(R.id.itvc_rrl);
            FrameLayout resourceVideoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(mainUserId);
            int[] loc1 = new int[2];
            resourceVideoViewContainer.getLocationInWindow(loc1);
            int[] loc2 = new int[2];
            targetVideoViewContainer.getLocationInWindow(loc2);
            resourceVideoViewContainer.setPivotX(0);
            resourceVideoViewContainer.setPivotY(0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(resourceVideoViewContainer, "translationX", loc1[0] - loc2[0], 0),
                    ObjectAnimator.ofFloat(resourceVideoViewContainer, "translationY", loc1[1] - loc2[1], 0)
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = resourceVideoViewContainer.getLayoutParams();
                    layoutParams.width = targetVideoViewContainer.getWidth();
                    layoutParams.height = targetVideoViewContainer.getHeight();
                    resourceVideoViewContainer.setLayoutParams(layoutParams);
                }
            });
            animatorSet.setDuration(50);
            animatorSet.start();

            // For the local user, the encoder task runs 200 ms later, after mainUserId has been
            // cleared below, so it picks the off-wall settings. For another member, video follows
            // videoVisibleLevel: level 2 keeps it if audio is on or board is enabled, level 1
            // turns it on, level 3 turns it off.
            if (mUserID.equals(mainUserId)) {
                setEncodeParamByConfig();
            } else {
                if (classroom.config.videoVisibleLevel == 2) {
                    IMUser imUser = getIMUser(mainUserId);
                    List<String> videoUserIds = new ArrayList<>();
                    videoUserIds.add(mainUserId);
                    boolean videoAble = !imUser.isAudioMute()
                            || imUser.isBoardEnable();
                    positiveHandleUserVideoMute(videoUserIds, videoAble);
                } else if(classroom.config.videoVisibleLevel == 1) {
                    positiveHandleUserVideoMute(Arrays.asList(mainUserId), true);
                } else if(classroom.config.videoVisibleLevel == 3) {
                    positiveHandleUserVideoMute(Arrays.asList(mainUserId), false);
                }
            }

            mainUserId = null;
            updateTeacherWallView();
        }
    }

    private boolean isUserUpWall(String userId) {
        // True only when someone is on the wall and it is this identifier; a null userId gives
        // false.
        if (StringUtils.isNotEmpty(mainUserId)) {
            return mainUserId.equals(userId);
        }
        return false;
    }

    private void updateTeacherWallView() {
        // The header text shows whether someone is on the wall. On the teacher's device, board
        // controls are hidden and drawing is disabled with tool 0 while a member is walled, and
        // restored to the chosen tool afterwards. mBoard must already exist.
        if (StringUtils.isNotEmpty(mainUserId)) {
            ((TextView) findViewById(R.id.header_upWall_text)).setText(Utils.getApp().getString(R.string.te_string_id1319));
        } else {
            ((TextView) findViewById(R.id.header_upWall_text)).setText(Utils.getApp().getString(R.string.te_string_id1320));
        }
        if (getSelf().roleType == 1) {
            View boardControlLayer = findViewById(R.id.board_control_layer);
            if (StringUtils.isNotEmpty(mainUserId)) {
                boardControlLayer.setVisibility(View.GONE);
                mBoard.setToolType(0);
                mBoard.setDrawEnable(false);
            } else {
                boardControlLayer.setVisibility(View.VISIBLE);
                mBoard.setDrawEnable(true);
                mBoard.setToolType(boardToolType);
            }
        }
    }

    private void setLocalVideoMirrorEnable(boolean enable) {
        // Maps the flag to the two mirror type values accepted by setLocalViewMirror.
        if (enable) {
            mTrtcCloud.setLocalViewMirror(1);
        } else {
            mTrtcCloud.setLocalViewMirror(2);
        }
    }

    private void setNetSpeedTestEnable(boolean enable) {
        if (enable) {
            startNetSpeedTest();
        } else {
            stopNetSpeedTest();
        }
    }

    private void startNetSpeedTest() {
        // The previous run's text is cleared, the flag is raised before the test starts so the
        // first callback is shown, and the result view becomes visible.
        if(netTestStringBuilder == null){
            netTestStringBuilder = new StringBuilder();
        }else{
            netTestStringBuilder.delete(0,netTestStringBuilder.length());
        }
        isTestSpeed = true;
        mTrtcCloud.startSpeedTest(BuildConfig.NEW_IM_APPID, mUserID, mUserSig);
        TextView speedTestTV = findViewById(R.id.net_speedTest_tv);
        speedTestTV.setVisibility(View.VISIBLE);
    }

    private void stopNetSpeedTest() {
        // Clears the flag first so late callbacks are ignored, then empties and hides the result
        // view.
        isTestSpeed = false;
        mTrtcCloud.stopSpeedTest();
        TextView speedTestTV = findViewById(R.id.net_speedTest_tv);
        speedTestTV.setText(null);
        speedTestTV.setVisibility(View.GONE);

    }

    /**
     * Sends one audio command for every member except the local user; enable true unmutes, false
     * mutes.
     */
    private void setAllUserAudioMute(boolean enable) {
        List<String> audioMuteUserIds = new ArrayList<>();
        for (int index = 0; index < allUserIds.size(); index++) {
            if (!StringUtils.equals(mUserID, allUserIds.get(index))) {
                audioMuteUserIds.add(allUserIds.get(index));
            }
        }
        positiveHandleUserAudioMute(audioMuteUserIds, enable);
    }

    /**
     * Applies the videoVisibleLevel 2 rule to the given members: video off for those who are
     * audio-muted, have no board and are not on the wall, and on for everyone else.
     */
    private void setInteractVideoMute(List<String> userIds) {
        List<String> offVideoUserIds = new ArrayList<>();
        List<String> onVideoUserIds = new ArrayList<>();
        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            IMUser imUser = getIMUser(userId);
            if (imUser.isAudioMute() && !imUser.isBoardEnable() && !StringUtils.equals(mainUserId, userId)) {
                offVideoUserIds.add(userId);
            } else {
                onVideoUserIds.add(userId);
            }
        }

        positiveHandleUserVideoMute(onVideoUserIds, true);
        positiveHandleUserVideoMute(offVideoUserIds, false);
    }

    //弹出互动按钮框
    private void showSelectInterActionDialog(){
        // A focusable 361x200 dp popup centred on the root offers five interactions; each choice
        // dismisses it. Interactive dialogue also needs at least one student on stage, and
        // otherwise shows a tip.
        View view = getLayoutInflater().inflate(R.layout.te_popupwindow_select_interaction, null);
        PopupWindow typeSelectPopupWindow = new PopupWindow(view, ViewUtils.dp2px(getApplicationContext(), 361), ViewUtils.dp2px(getApplicationContext(), 200), true);
        View.OnClickListener typeSelectListener = v -> {
            int id = v.getId();
            if(id == R.id.psi_putQuestion_btn){
                initiateQuestionScene();
                typeSelectPopupWindow.dismiss();
            }else if(id == R.id.psi_answer_btn){
                this.createAnswerBoardDialog = CreateAnswerBoardDialog.Start(mActivity, classroom.id);
                this.createAnswerBoardDialog.setListener(this);
                typeSelectPopupWindow.dismiss();
            }else if(id == R.id.psi_pk_btn){
                showVAppWebView(null);
                typeSelectPopupWindow.dismiss();
            }else if(id == R.id.psi_read_btn){
                showReadCreateVAppWebView();
                typeSelectPopupWindow.dismiss();
            }else if(id == R.id.psi_interact_dialogue_btn){
                boolean hasOnStageStudent = false;
                for(IMUser iu:imUserList){
                    if(iu.roleType == 2 && iu.isOnStage()){
                        hasOnStageStudent = true;
                        break;
                    }
                }
                if(hasOnStageStudent){
                    showCreateInteractTalkVAppWebView();
                    typeSelectPopupWindow.dismiss();
                }else{
                    //没有台上学生
                    typeSelectPopupWindow.dismiss();
                    showText(Utils.getApp().getString(R.string.te_string_interact_dialogue_create_tip));
                }
            }
        };

        view.findViewById(R.id.psi_putQuestion_btn).setOnClickListener(typeSelectListener);
        view.findViewById(R.id.psi_answer_btn).setOnClickListener(typeSelectListener);
        view.findViewById(R.id.psi_pk_btn).setOnClickListener(typeSelectListener);
        view.findViewById(R.id.psi_read_btn).setOnClickListener(typeSelectListener);
        view.findViewById(R.id.psi_interact_dialogue_btn).setOnClickListener(typeSelectListener);

        typeSelectPopupWindow.setTouchable(true);
        typeSelectPopupWindow.setOutsideTouchable(true);
        typeSelectPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (android.graphics.Bitmap) null));
        typeSelectPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0,0);
    }

    private void showVAppWebView(Long battleId) {
        // Loads page config 16. A null battleId starts a new battle, and a given id reopens one.
        // If a page is already open, the response is ignored. The page covers the whole root, and
        // registering this activity lets the page send IM messages through sendIMMsg.
        networkManager.getVAppConfig(16, new RequestListener<VAppConfigResponse>() {
            @Override
            public void onSuccess(VAppConfigResponse vo) {
                if (vappWebView != null) {
                    return;
                }
                vappWebView = new VAPPWebView(mActivity);
                vappWebView.setVappWebViewListener(()->closeVAppWebView());
                vappWebView.getVappimModule().registerSupporter(TICClassMainLandScopeActivity.this);
                ((RelativeLayout) findViewById(R.id.root)).addView(vappWebView, new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                VAppParams params = new VAppParams();
                params.classroomId = classroom.id;
                params.battleId = battleId;
                vappWebView.startLoadUrl(vo.vAppConfig.webPageUrl,params);
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                networkManager.handleNetworkFailure(exception,t);
            }
        });
    }

    private void closeVAppWebView(){
        // Detaches the page from its parent and clears the field so a new page can be opened.
        if (vappWebView != null) {
            ((ViewGroup) vappWebView.getParent()).removeView(vappWebView);
            vappWebView = null;
        }
    }

    private void showReadCreateVAppWebView() {
        // Same flow as showVAppWebView with page config 17 and no battle id.
        networkManager.getVAppConfig(17, new RequestListener<VAppConfigResponse>() {
            @Override
            public void onSuccess(VAppConfigResponse vo) {
                if (vappWebView != null) {
                    return;
                }
                vappWebView = new VAPPWebView(mActivity);
                vappWebView.setVappWebViewListener(()->closeVAppWebView());
                vappWebView.getVappimModule().registerSupporter(TICClassMainLandScopeActivity.this);
                ((RelativeLayout) findViewById(R.id.root)).addView(vappWebView, new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                VAppParams params = new VAppParams();
                params.classroomId = classroom.id;
                vappWebView.startLoadUrl(vo.vAppConfig.webPageUrl,params);
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                networkManager.handleNetworkFailure(exception,t);
            }
        });
    }

    private void showCreateInteractTalkVAppWebView() {
        // Same flow with page config 22 and no battle id.
        networkManager.getVAppConfig(22, new RequestListener<VAppConfigResponse>() {
            @Override
            public void onSuccess(VAppConfigResponse vo) {
                if (vappWebView != null) {
                    return;
                }
                vappWebView = new VAPPWebView(mActivity);
                vappWebView.setVappWebViewListener(()->closeVAppWebView());
                vappWebView.getVappimModule().registerSupporter(TICClassMainLandScopeActivity.this);
                ((RelativeLayout) findViewById(R.id.root)).addView(vappWebView, new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                VAppParams params = new VAppParams();
                params.classroomId = classroom.id;
                vappWebView.startLoadUrl(vo.vAppConfig.webPageUrl,params);
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                networkManager.handleNetworkFailure(exception,t);
            }
        });
    }

    UpdateStudentReadDialog updateStudentReadDialog;
    InteractDialogueResultDialog interactDialogueResultDialog;

    private void showQuizUpdateStudentAnswerDialog(long quizId){
        // Fetches the quiz and opens the read result dialog for type 2, with this activity as its
        // listener, or the dialogue result dialog for type 3. Other types open nothing.
        networkManager.getQuizDetail(quizId, new RequestListener<QuizDetailResponse>() {
            @Override
            public void onSuccess(QuizDetailResponse response) {
                if(response.quiz.type == 2){
                    updateStudentReadDialog = UpdateStudentReadDialog.Start(mActivity, response.quiz, imUserList, mTrtcCloud);
                    if(updateStudentReadDialog != null){
                        updateStudentReadDialog.setImUserDialogListener(TICClassMainLandScopeActivity.this);
                    }
                }else if(response.quiz.type == 3){
                    interactDialogueResultDialog = InteractDialogueResultDialog.Start(mActivity, response.quiz, imUserList, mTrtcCloud);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                networkManager.handleNetworkFailure(exception,t);
            }
        });
    }


    //文本选择
    private void showTextSelectDialog(){
        View view = getLayoutInflater().inflate(R.layout.te_popupwindow_select_text, null);
        // Each tap sets one property, either text colour or text size, reapplies the board tools
        // and dismisses the popup. The current size is highlighted when the popup opens.
        PopupWindow textSelectPopupWindow = new PopupWindow(view, ViewUtils.dp2px(getApplicationContext(), 324), ViewUtils.dp2px(getApplicationContext(), 50), true);
        View.OnClickListener colorSelectListener = v -> {
            int id = v.getId();
            if(id == R.id.psp_yellow){
                textColor = Constants.TICColor.YELLOW;
            }else if(id == R.id.psp_red){
                textColor = Constants.TICColor.RED;
            }else if(id == R.id.psp_blue){
                textColor = Constants.TICColor.BLUE;
            }else if(id == R.id.psp_green){
                textColor = Constants.TICColor.GREEN;
            }else if(id == R.id.psp_black){
                textColor = Constants.TICColor.BLACK;
            }else if(id == R.id.psp_10_tv){
                textSize = Constants.TextSize.TEN;
            }else if(id == R.id.psp_14_tv){
                textSize = Constants.TextSize.FOURTEEN;
            }else if(id == R.id.psp_18_tv){
                textSize = Constants.TextSize.EIGHTEEN;
            }else if(id == R.id.psp_22_tv){
                textSize = Constants.TextSize.TWENTY_TWO;
            }

            updateBoardTools();
            textSelectPopupWindow.dismiss();
        };
        view.findViewById(R.id.psp_red).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_yellow).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_blue).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_green).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_black).setOnClickListener(colorSelectListener);

        TextView ten_tv = view.findViewById(R.id.psp_10_tv);
        TextView fourteen_tv = view.findViewById(R.id.psp_14_tv);
        TextView eighteen_tv = view.findViewById(R.id.psp_18_tv);
        TextView twentyTwo_tv = view.findViewById(R.id.psp_22_tv);
        ten_tv.setOnClickListener(colorSelectListener);
        fourteen_tv.setOnClickListener(colorSelectListener);
        eighteen_tv.setOnClickListener(colorSelectListener);
        twentyTwo_tv.setOnClickListener(colorSelectListener);

        switch (textSize){
            case TEN:
                ten_tv.setTextColor(Color.parseColor("#F66D6D"));
                break;
            case FOURTEEN:
                fourteen_tv.setTextColor(Color.parseColor("#F66D6D"));
                break;
            case EIGHTEEN:
                eighteen_tv.setTextColor(Color.parseColor("#F66D6D"));
                break;
            case TWENTY_TWO:
                twentyTwo_tv.setTextColor(Color.parseColor("#F66D6D"));
                break;
        }

        textSelectPopupWindow.setTouchable(true);
        textSelectPopupWindow.setOutsideTouchable(true);
        textSelectPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (android.graphics.Bitmap) null));
        textSelectPopupWindow.showAsDropDown(findViewById(R.id.board_text_iv), ConvertUtils.dp2px(-33), 0);
    }

    /**
     * Kept in a field so a second tap does not open another popup and so a touch on the board
     * layer can dismiss it.
     */
    PopupWindow paintPopupWindow;
    //画笔选择
    private void showPaintSelectDialog(){
        //如果已有画笔选择框，直接返回
        if(paintPopupWindow != null && paintPopupWindow.isShowing()){
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.te_popupwindow_select_paint, null);
        paintPopupWindow = new PopupWindow(view, ViewUtils.dp2px(getApplicationContext(), 324), ViewUtils.dp2px(getApplicationContext(), 50), true);
        View.OnClickListener colorSelectListener = v -> {
            int id = v.getId();
            if(id == R.id.psp_yellow){
                brushColor = Constants.TICColor.YELLOW;
            }else if(id == R.id.psp_red){
                brushColor = Constants.TICColor.RED;
            }else if(id == R.id.psp_blue){
                brushColor = Constants.TICColor.BLUE;
            }else if(id == R.id.psp_green){
                brushColor = Constants.TICColor.GREEN;
            }else if(id == R.id.psp_black){
                brushColor = Constants.TICColor.BLACK;
            }else if(id == R.id.psp_small_iv){
                brushThin = Constants.BrushThin.SLIM;
            }else if(id == R.id.psp_medium_iv){
                brushThin = Constants.BrushThin.MEDIUM;
            }else if(id == R.id.psp_big_iv){
                brushThin = Constants.BrushThin.THICK;
            }
            updateBoardTools();
            paintPopupWindow.dismiss();
        };
        view.findViewById(R.id.psp_red).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_yellow).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_blue).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_green).setOnClickListener(colorSelectListener);
        view.findViewById(R.id.psp_black).setOnClickListener(colorSelectListener);

        CircleImageView small_iv = view.findViewById(R.id.psp_small_iv);
        CircleImageView medium_iv = view.findViewById(R.id.psp_medium_iv);
        CircleImageView big_iv = view.findViewById(R.id.psp_big_iv);
        small_iv.setOnClickListener(colorSelectListener);
        medium_iv.setOnClickListener(colorSelectListener);
        big_iv.setOnClickListener(colorSelectListener);

        switch (brushThin){
            case SLIM:
                small_iv.setBorderColor(Color.parseColor("#F66D6D"));
                break;
            case MEDIUM:
                medium_iv.setBorderColor(Color.parseColor("#F66D6D"));
                break;
            case THICK:
                big_iv.setBorderColor(Color.parseColor("#F66D6D"));
                break;
        }

        paintPopupWindow.setTouchable(true);
        paintPopupWindow.setFocusable(false);
        paintPopupWindow.setOutsideTouchable(false);
        paintPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (android.graphics.Bitmap) null));
        paintPopupWindow.showAsDropDown(findViewById(R.id.board_paint_iv), ConvertUtils.dp2px(-33), 0);
    }

    /**
     * Current board tool as set by onClick: 0 click, 1 paint (the default), 9 select, 11 text, 12
     * zoom.
     */
    int boardToolType = 1;
    Constants.TICColor brushColor = Constants.TICColor.RED;
    Constants.BrushThin brushThin = Constants.BrushThin.MEDIUM;
    Constants.TICColor textColor = Constants.TICColor.RED;
    Constants.TextSize textSize = Constants.TextSize.FOURTEEN;

    /**
     * Every toolbar icon is reset first so that only the current tool is highlighted. The tool
     * type, brush colour and thickness, and text colour and size are all pushed to the board on
     * every call. mBoard must exist.
     */
    private void updateBoardTools(){
        ImageView zoomToolIv = findViewById(R.id.board_zoom_iv);
        ImageView clickToolIv = findViewById(R.id.board_click_iv);
        ImageView selectToolIv = findViewById(R.id.board_select_iv);
        ImageView textToolIv = findViewById(R.id.board_text_iv);
        ImageView paintToolIv = findViewById(R.id.board_paint_iv);

        zoomToolIv.setImageResource(R.drawable.ic_scaling_s);
        clickToolIv.setImageResource(R.drawable.ic_click_n);
        selectToolIv.setImageResource(R.drawable.btn_livechoice_n);
        textToolIv.setImageResource(R.drawable.btn_livetext_n);
        paintToolIv.setImageResource(R.drawable.btn_livebrush_n);

        mBoard.setToolType(boardToolType);
        mBoard.setBrushColor(Constants.TICColor.getColorByEnum(brushColor));
        mBoard.setBrushThin(Constants.BrushThin.getSizeByEnum(brushThin));
        mBoard.setTextColor(Constants.TICColor.getColorByEnum(textColor));
        mBoard.setTextSize(Constants.TextSize.getSizeByEnum(textSize));

        //高亮当前工具
        switch (boardToolType){
            case 0:
                clickToolIv.setImageResource(R.drawable.ic_click_s);
                break;
            case 1:
                paintToolIv.setImageResource(getBrushImgResByEnum(brushColor));
                break;
            case 11:
                textToolIv.setImageResource(getTextImgResByEnum(textColor));
                break;
            case 9:
                selectToolIv.setImageResource(R.drawable.btn_livechoice_s);
                break;
            case 12:
                zoomToolIv.setImageResource(R.drawable.ic_scaling_n);
                break;
        }
    }

    /**
     * Returns the coloured brush icon for the current colour, and the red icon for anything else.
     */
    private int getBrushImgResByEnum(Constants.TICColor color){
        switch (color){
            case RED:
                return R.drawable.img_red1;
            case BLUE:
                return R.drawable.img_blue1;
            case YELLOW:
                return R.drawable.img_yellow1;
            case GREEN:
                return R.drawable.img_green1;
            case BLACK:
                return R.drawable.img_black1;
            default:
                return R.drawable.img_red1;
        }
    }

    /**
     * Returns the coloured text icon for the current colour, and the first icon for anything else.
     */
    private int getTextImgResByEnum(Constants.TICColor color){
        switch (color){
            case RED:
                return R.drawable.btn_livetext1;
            case YELLOW:
                return R.drawable.btn_livetext2;
            case BLUE:
                return R.drawable.btn_livetext3;
            case GREEN:
                return R.drawable.btn_livetext4;
            case BLACK:
                return R.drawable.btn_livetext5;
            default:
                return R.drawable.btn_livetext1;
        }
    }

    //弹出白板工具框
    private void showBoardToolBoxDialog(){
        // Offers three actions: a new board, an image from the album, and a PPT. A PPT whose h5Url
        // matches the download URL of a file already on the board switches to that file; otherwise
        // it is added as a transcoded file built from the selected item.
        View view = getLayoutInflater().inflate(R.layout.te_popupwindow_board_tool_box, null);
        PopupWindow typeSelectPopupWindow = new PopupWindow(view, ViewUtils.dp2px(getApplicationContext(), 184), ViewUtils.dp2px(getApplicationContext(), 62), true);
        View.OnClickListener typeSelectListener = v -> {
            int id = v.getId();
            if(id == R.id.pbtb_newBoard_btn){
                mBoard.addBoard(null,0, 1,true);
                typeSelectPopupWindow.dismiss();
            }else if(id == R.id.pbtb_uploadImg_btn){
                // The picked image is written to imgTempPath and added to the board in
                // onActivityResult.
                AlbumHelper.showImagePickDialog(this, imgTempPath);
                typeSelectPopupWindow.dismiss();
            }else if(id == R.id.pbtb_addPPT_btn){
                FileSelectDialog.start(mActivity).setPPTSelectListener(pptFileItem -> {
                    List<TEduBoardController.TEduBoardFileInfo> existFileInfoList = mBoard.getFileInfoList();
                    if(!DataUtils.isListEmpty(existFileInfoList)) {
                        for (TEduBoardController.TEduBoardFileInfo existFileInfo: existFileInfoList
                             ) {
                            if(pptFileItem.h5Url.equals(existFileInfo.downloadUrl)){
                                mBoard.switchFile(existFileInfo.fileId);
                                return;
                            }
                        }
                    }
                    TEduBoardController.TEduBoardTranscodeFileResult fileResult = new TEduBoardController.TEduBoardTranscodeFileResult();
                    fileResult.url = pptFileItem.h5Url; //ppt转码地址
                    fileResult.resolution = pptFileItem.resolution;   //分辨率(宽x高)
                    fileResult.pages =pptFileItem.pageNum ;  //页数
                    fileResult.taskid = pptFileItem.id+"";  //唯一标识
                    fileResult.title = pptFileItem.title; //标题
                    fileResult.thumbnailResolution =pptFileItem.resolution ;  //缩略图分辨率(宽x高)
                    mBoard.addTranscodeFile(fileResult,true);
                });
                typeSelectPopupWindow.dismiss();
            }
        };
        view.findViewById(R.id.pbtb_newBoard_btn).setOnClickListener(typeSelectListener);
        view.findViewById(R.id.pbtb_uploadImg_btn).setOnClickListener(typeSelectListener);
        view.findViewById(R.id.pbtb_addPPT_btn).setOnClickListener(typeSelectListener);

        typeSelectPopupWindow.setTouchable(true);
        typeSelectPopupWindow.setOutsideTouchable(true);
        typeSelectPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (android.graphics.Bitmap) null));
        typeSelectPopupWindow.showAsDropDown(findViewById(R.id.board_tool_box), ConvertUtils.dp2px(-82), 0);
    }

    String imgTempPath;

    /**
     * Question flow on the teacher's side: none (1), initiating (2), students selecting (3),
     * selected students interacting (4). The IMUser.questionSceneStatus values set in this class
     * use the numbers 1 to 4 in the same order.
     */
    public static class InitiateQuestionScene {
        public static final byte STATUS_NONE = 1;
        public static final byte STATUS_INITIATING = 2;
        public static final byte STATUS_STUDENT_SELECTING = 3;
        public static final byte STATUS_STUDENT_INTERACTIVE = 4;

        byte status = STATUS_NONE;

        public void endQuestionScene() {
            this.status = STATUS_NONE;
        }
    }

    /**
     * Filled by onFinishCreateAnswerer when an answer board starts.
     */
    public static class AnswererScene {
        public static final byte STATUS_NONE = 1;
        public static final byte STATUS_ANSWERING = 2;

        byte status = STATUS_NONE;
        long answererId;
        List<String> selectItems;
        List<String> solutions;
    }


    InitiateQuestionScene initiateQuestionScene = new InitiateQuestionScene();
    AnswererScene answererScene = new AnswererScene();
    RaiseHandUserDialog raiseHandUserDialog;


    InitiateQuestionDialog initiateQuestionDialog;
    RespondQuestionDialog respondQuestionDialog;
    WaitTeacherSelectDialog waitTeacherSelectDialog;

    /**
     * Snapshots of (member id, enabled) for every other member, taken when a question scene or a
     * quiz starts and replayed when it ends.
     */
    List<Pair<String, Boolean>> originUserAudioStatusList = new ArrayList<>();
    List<Pair<String, Boolean>> originUserVideoStatusList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Board buttons change the tool or act on the board. The wall button walls the local user
        // when nobody is on the wall and otherwise takes the current member down; the whiteboard
        // button only takes the wall down.
        int id = v.getId();
        if (id == R.id.board_pre_page) {
            //上一页
            mBoard.prevStep();
        } else if (id == R.id.board_next_page) {
            //下一页
            mBoard.nextStep();
        } else if (id == R.id.board_zoom_btn) {
            //缩放
            boardToolType = 12;
            updateBoardTools();
        } else if (id == R.id.board_click_btn) {
            //点击
            boardToolType = 0;
            updateBoardTools();
        } else if (id == R.id.board_select_btn) {
            //选择
            boardToolType = 9;
            updateBoardTools();
        } else if (id == R.id.board_text_btn) {
            //文字
            boardToolType = 11;
            updateBoardTools();
            showTextSelectDialog();
        } else if (id == R.id.board_paint_btn) {
            //画笔
            boardToolType = 1;
            updateBoardTools();
            showPaintSelectDialog();
        } else if (id == R.id.board_undo_btn) {
            //撤销
            mBoard.undo();
        } else if (id == R.id.board_clear_btn) {
            //清除
            mBoard.clear(false);
        } else if (id == R.id.board_tool_box) {
            //白板工具盒
            showBoardToolBoxDialog();
        } else if (id == R.id.header_upWall_btn) {
            if (StringUtils.isEmpty(mainUserId)) {
                positiveHandleUserWall(mUserID, true);
            } else {
                //当前上墙用户下墙
                positiveHandleUserWall(mainUserId, false);
            }
        } else if (id == R.id.header_white_board_btn) {
            if (StringUtils.isNotEmpty(mainUserId)) {
                positiveHandleUserWall(mainUserId, false);
            }
        } else if (id == R.id.header_interaction_btn) {
            //互动
            if(getSelf().roleType != 1){
                return;
            }
            showSelectInterActionDialog();
        } else if (id == R.id.header_stas_btn) {
            //课堂统计
            ClassStatisticsDialog.show(mActivity, classroom.id, false);
        } else if (id == R.id.header_refresh_btn) {
            // Refresh is limited to once per 5 seconds.
            if(ViewUtils.isFastClick(5000)){
                showText(Utils.getApp().getString(R.string.te_string_id1317));
                return;
            }
            refreshClassroom();
        } else if (id == R.id.header_setting_btn) {
            LiveSettingDialog.start(mActivity, classroom.config).setListener(this);
        } else if (id == R.id.header_finish_btn) {
            onBackPressed();
        } else if (id == R.id.raisehand_container) {
            // Opening the raise-hand list stops the pulse and hides the indicator. Choosing a
            // member puts them on stage, and ending selection clears the raise-hand list.
            raiseHandAlphaAnim.cancel();
            v.setVisibility(View.GONE);
            raiseHandUserDialog = RaiseHandUserDialog.start(mActivity, ratioMode);
            raiseHandUserDialog.setSelectStageUserListener(new RaiseHandUserDialog.SelectStageUserListener() {
                @Override
                public void onSelectUserOnStage(String userId) {
                    positiveHandleUserStage(userId, true);
                }

                @Override
                public void onEndSelectUser() {
                    raiseHandUserIdList.clear();
                }
            });
        }
    }

    /**
     * Ascending by value, so the members with the lowest on-stage counts come first.
     */
    Comparator<Map.Entry<String, Integer>> valueComparator = (o1, o2) -> (o1.getValue() - o2.getValue());

    /**
     * On-stage counts per member, excluding the local user, seeded in onCreate and incremented
     * whenever a member goes on stage.
     */
    Map<String, Integer> onStageCountMap = new HashMap<>();


    /**
     * Broadcasts actionType 108 addressed to every member except the local user.
     */
    private void refreshStudents() {
        TICMsgEntity tms = new TICMsgEntity();
        tms.fromUserId = mUserID;
        tms.fromRoleType = 1;
        tms.actionType = 108;
        tms.handleUserIds = new ArrayList<>();
        for (String userId : allUserIds) {
            if (!mUserID.equals(userId)) {
                tms.handleUserIds.add(userId);
            }
        }
        sendTICMsgEntity(tms);
    }

    private void refreshClassroom() {
        // Reloads the classroom and rebuilds the lists and tiles. If the server still shows
        // another member on the wall, that member's wall status is changed and a wall-off
        // broadcast goes out. Then the user logs out and logs back in after 1 second, whether or
        // not logout succeeded. The new login hides the loading view and restores the state.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getClassroomDetail(classroom.id, new RequestListener<ClassroomDetailResponse>() {
            @Override
            public void onSuccess(ClassroomDetailResponse classroomDetailResponse) {
                stopNetSpeedTest();
                //更新classroom
                classroom = classroomDetailResponse.classroom;
                mainUserId = null;

                initDataByClassroom();
                //更新数据
                ticVideoViewManager.refreshIMUSerList(allUserIds);

                //如果有上墙，下墙
                String onWallUserId = findOnWallUserId();
                if (StringUtils.isNotEmpty(onWallUserId) && !mUserID.equals(onWallUserId)) {
                    IMUser u = getIMUser(onWallUserId);
                    u.currentOnWallStatus = 1;
                    TICMsgEntity entity = new TICMsgEntity();
                    entity.fromUserId = mUserID;
                    entity.fromRoleType = 1;
                    entity.handleUserIds = Arrays.asList();
                    entity.actionType = 10;
                    TICMessage message = new TICMessage();
                    message.setCurrentStatusByEnable(false);
                    entity.message = DataUtils.Obj2JsonStr(message);
                    sendTICMsgEntity(entity);
                }

                needRefreshStudents = true;
                mTicManager.logout(false, new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        //延迟1s登录
                        mainHandler.postDelayed(() -> TICClassMainLandScopeActivity.this.imLogin(), 1000);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        //延迟1s登录
                        mainHandler.postDelayed(() -> TICClassMainLandScopeActivity.this.imLogin(), 1000);
                    }
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(exception,t);
            }
        });
    }

    /**
     * Bookkeeping for the walled video: the app bar offset, the sum of list layout shifts, and the
     * base vertical translation set in localUpWall.
     */
    int curAppBarOffset;
    int totalDy;
    int curTransY;

    /**
     * When the app bar offset changes while someone is on the wall, translationY is recomputed as
     * curTransY - offset - totalDy. Example: curTransY -540 and offset -80 with no shifts give
     * -460.
     */
    AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = (appBarLayout, verticalOffset) -> {
        int lastAppBarOffset = curAppBarOffset;
        curAppBarOffset = verticalOffset;
        if (mainUserId != null && lastAppBarOffset != verticalOffset) {
            FrameLayout targetVideoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(mainUserId);
            targetVideoViewContainer.setTranslationY(curTransY - verticalOffset - totalDy);
        }
    };

    /**
     * A layout shift of the tiles is subtracted from the walled view's translation so it stays
     * over the centre container, and vertical shifts are added to totalDy. Example: dy 20 lowers
     * translationY by 20 and raises totalDy by 20.
     */
    TICVideoViewManager.OnChildViewLayoutChangeListener onChildViewLayoutChangeListener = (v, dx, dy) -> {
        if (mainUserId != null) {
            FrameLayout targetVideoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(mainUserId);
            float translationX = targetVideoViewContainer.getTranslationX();
            float translationY = targetVideoViewContainer.getTranslationY();
            targetVideoViewContainer.setTranslationX(translationX - dx);
            targetVideoViewContainer.setTranslationY(translationY - dy);
            totalDy += dy;
        }

    };

    /**
     * The member's video mute flag is stored as the opposite of availability. Members with no tile
     * stop here. Losing video while off stage only stops the remote view. Gaining video shows the
     * tile and starts rendering; losing it on stage first takes the member off the wall if walled,
     * then stops rendering and clears the last frame.
     */
    @Override
    public void onTICUserVideoAvailable(String userId, boolean available) {
        Log.i(TAG, "onTICUserVideoAvailable:" + userId + "|" + available);

        for (IMUser imUser: imUserList
             ) {
            if(imUser.identifier.equals(userId)){
                imUser.setVideoStatus(!available);
            }
        }
        IMUser currentUser = getIMUser(userId);
        if (ticVideoViewManager.getItemContainerByUserId(userId) == null) {
            return;
        }
        if (!currentUser.isOnStage() && !available) {
            mTrtcCloud.stopRemoteView(userId);
            return;
        }
        if (available) {
            ticVideoViewManager.getItemContainerByUserId(userId).findViewById(R.id.itvc_main_text).setVisibility(View.VISIBLE);
            FrameLayout videoViewContainer = ticVideoViewManager.getVideoViewContainerByUserId(userId);
            videoViewContainer.setVisibility(View.VISIBLE);
            TXCloudVideoView videoView = ticVideoViewManager.getCloudVideoViewByUseId(userId);
            mTrtcCloud.setRemoteViewFillMode(userId,TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            mTrtcCloud.startRemoteView(userId, videoView);
        } else {
            if (userId.equals(mainUserId)) {
                positiveHandleUserWall(userId, false);
            }
            mTrtcCloud.stopRemoteView(userId);
            ticVideoViewManager.getCloudVideoViewByUseId(userId).clearLastFrame(true);
        }
    }

    /**
     * Stores the audio mute flag the same way as for video, then updates the microphone icon only
     * for members who have a tile and are on stage or have just gained audio.
     */
    @Override
    public void onTICUserAudioAvailable(String userId, boolean available) {
        Log.d("hhhhhhhh", "user" + userId + " available? " + available);
        for (IMUser imUser: imUserList
        ) {
            if(imUser.identifier.equals(userId)){
                imUser.setAudioStatus(!available);
            }
        }
        IMUser currentUser = getIMUser(userId);
        if (ticVideoViewManager.getItemContainerByUserId(userId) == null) {
            return;
        }
        if (!currentUser.isOnStage() && !available) {
            return;
        }
        ImageView microPhoneIv = ticVideoViewManager.getItemContainerByUserId(userId).findViewById(R.id.itvc_microPhone);
        if (available) {
            microPhoneIv.setImageResource(R.drawable.te_anim_live_speaking);
            AnimationDrawable animationDrawable = (AnimationDrawable) microPhoneIv.getDrawable();
            animationDrawable.start();
        } else {
            microPhoneIv.setImageResource(R.drawable.img_microphone_disable);
        }
    }

    /**
     * Marks each member joined (status 2). An on-stage tile shows its video, label and microphone;
     * for others, the off-stage list is refreshed.
     */
    private void onMemberJoin(List<String> userIds) {
        for (String userId : userIds) {
            IMUser currentIMUser = getIMUser(userId);
            currentIMUser.status = 2;
            if (currentIMUser.isOnStage()) {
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
     * A leave event for the local user is answered with a heartbeat so the others mark it joined
     * again. Any other member is taken off the wall if walled, marked left (status 1), and their
     * on-stage views are hidden, or the list is refreshed.
     */
    private void onMemberQuit(List<String> userIds) {
        for (String userId : userIds) {
            if (userId.equals(mUserID)) {
                //自己断开连接
                sendHeartbeatMsg();
                continue;
            }
            if (userId.equals(mainUserId)) {
                //上墙用户下墙
                positiveHandleUserWall(userId, false);
            }
            IMUser currentIMUser = getIMUser(userId);
            currentIMUser.status = 1;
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


    @Override
    public void onConnected() {
        super.onConnected();
        Log.d("ticManager", "8888+onConnected");
        // Sends a heartbeat one second after reconnecting so the others see this user as joined.
        mainHandler.postDelayed(this::sendHeartbeatMsg, 1000);
    }

    @Override
    public void onDisconnected(int errCode, String errMsg) {
        super.onDisconnected(errCode, errMsg);
    }

    @Override
    protected void onNetworkStateChange(boolean disconnect) {
        String loginUser = TIMManager.getInstance().getLoginUser();
        if (mUserID.equals(loginUser)) {
            new Handler(Looper.getMainLooper()).postDelayed(this::sendHeartbeatMsg, 4000);
            //未设置移动网络免提醒时弹出提示
            boolean isWifiLiveEnable = DataUtils.GetPreference(this, "com_tiantian_teacher_setting", "SETTING_WIFI_LIVE", false);
            if (disconnect && !isWifiLiveEnable) {
                if (wifiTipDialog != null && wifiTipDialog.isShowing()) {
                    return;
                }
                wifiTipDialog = DialogUtils.show4GDialog(mActivity, true,
                null,
                (view -> logout(false)));
            }
        }
    }

    @Override
    public void onTICRecvGroupCustomMessage(String fromUserId, byte[] data) {
        try {
            String jsonStr = new String(data);
            if (vappWebView != null && vappWebView.getVappimModule().getIMClient() != null) {
                vappWebView.getVappimModule().getIMClient().onIMMsgRecved(jsonStr);
            }
            TICMsgEntity ticMsgEntity = DataUtils.JsonStr2Obj(jsonStr, TICMsgEntity.class);
            if (ticMsgEntity == null) {
                return;
            }
            if(ticMsgEntity.type != 0){
                return;
            }
            IMUser self = getSelf();

            TICMessage message = null;
            if(StringUtils.isNotEmpty(ticMsgEntity.message)){
                message = DataUtils.JsonStr2Obj(ticMsgEntity.message, TICMessage.class);
            }

            //课堂控制指令仅接受老师发出的消息
            boolean teacherCommand = ticMsgEntity.actionType == 10
                    || ticMsgEntity.actionType == 12
                    || ticMsgEntity.actionType == 14
                    || ticMsgEntity.actionType == 18
                    || ticMsgEntity.actionType == 20
                    || ticMsgEntity.actionType == 21
                    || ticMsgEntity.actionType == 22;
            if (teacherCommand && !isSentByTeacher(fromUserId)) {
                return;
            }

            switch (ticMsgEntity.actionType) {
                case 2:
                    showFlowerAnim(ticMsgEntity.handleUserIds.get(0));
                    break;

                // Audio and video commands affect only this device, and only when its id is in
                // handleUserIds.
                case 12:
                    negativeHandleUserAudioMute(ticMsgEntity.handleUserIds, message.getEnableByCurrentStatus());
                    break;
                case 14:
                    negativeHandleUserVideoMute(ticMsgEntity.handleUserIds, message.getEnableByCurrentStatus());
                    break;
                // An enabled wall command walls the first listed member; a disabled one takes down
                // whoever is walled.
                case 10: {
                    if (message.getEnableByCurrentStatus()) {
                        //负面上墙
                        negativeHandleUserWall(ticMsgEntity.handleUserIds.get(0), true);
                    } else {
                        negativeHandleUserWall(null, false);
                    }
                    break;
                }
                case 16: {
                    showRaiseHandView(ticMsgEntity.fromUserId);
                    break;
                }
                // A student receiving a question closes any earlier question dialog, marks itself
                // as asked (2) and opens the respond dialog.
                case 18: {
                    if(self.roleType != 2){
                        return;
                    }
                    //老师发起问答
                    closeQuestionSceneDialogs();
                    self.questionSceneStatus = 2;
                    respondQuestionDialog = RespondQuestionDialog.start(mActivity, 10000);
                    respondQuestionDialog.setListener(this);
                    break;
                }
                case 19: {
                    if(self.roleType != 1){
                        return;
                    }
                    //学生回应老师
                    IMUser fromIMUser = getIMUser(ticMsgEntity.fromUserId);
                    fromIMUser.questionSceneStatus = 3;

                    //刷新对话框，目前仅通知老师端
                    int answererCount = 0;
                    for (IMUser iu :
                    imUserList) {
                        if(iu.roleType == 2 && iu.questionSceneStatus == 3){
                            answererCount ++;
                        }
                    }
                    if(initiateQuestionDialog != null && initiateQuestionDialog.isAdded()){
                        initiateQuestionDialog.updateCurMemberCount(answererCount);
                    }
                    break;
                }
                case 20: {
                    if(self.roleType != 2){
                        return;
                    }
                    // Only students still at status 2, who have not responded, get the wait dialog
                    // here; responders already opened it in respondTeacher.
                    if(self.questionSceneStatus != 2){
                        return;
                    }
                    closeQuestionSceneDialogs();
                    waitTeacherSelectDialog = WaitTeacherSelectDialog.start(mActivity);
                    break;
                }
                case 21: {
                    if(self.roleType != 2){
                        return;
                    }
                    // A student named in handleUserIds becomes selected (4); every student closes
                    // its question dialogs.
                    if(ticMsgEntity.handleUserIds.contains(mUserID)){
                        self.questionSceneStatus = 4;
                    }
                    closeQuestionSceneDialogs();
                    break;
                }
                case 22: {
                    if(self.roleType != 2){
                        return;
                    }
                    self.questionSceneStatus = 1;
                    closeQuestionSceneDialogs();
                    break;
                }
                case 10004: {
                    showText(Utils.getApp().getString(R.string.te_string_id1324));
                    closeVAppWebView();
                    break;
                }
                // An enabled 1000 message is a join. Its data map, keyed by member id, carries
                // each member's version and platform, which are stored before the join is applied.
                // A disabled 1000 message is a leave.
                case 1000: {
                    if (message.getEnableByCurrentStatus()) {
                        if(message.data != null){
                            for (String userId :
                                    message.data.keySet()) {
                                IMUser imUser = getIMUser(userId);
                                JSONObject userDataObj = (JSONObject)message.data.get(userId);
                                if(userDataObj != null){
                                    imUser.version = userDataObj.getString("version");
                                    imUser.platform = userDataObj.getByte("platform");
                                }
                            }
                        }

                        onMemberJoin(ticMsgEntity.handleUserIds);
                    } else {
                        onMemberQuit(ticMsgEntity.handleUserIds);
                    }
                    break;
                }
                case 8888: {
                    onMemberJoin(Arrays.asList(ticMsgEntity.fromUserId));
                    break;
                }
                // Refreshes the open result dialog that matches the quiz type: 1 answer board, 2
                // read, 3 interactive dialogue.
                case 102:{
                    long questionId = ((Number)message.data.get("id")).longValue();
                    byte type = ((Number)message.data.get("type")).byteValue();
                    if(type == 1){
                        //图文答题
                        if(updataStudentAnswerDialog != null){
                            updataStudentAnswerDialog.updateDialog();
                        }
                    }else if(type == 2){
                        //看图说话
                        if(updateStudentReadDialog != null){
                            updateStudentReadDialog.updateDialog();
                        }
                    }else if(type == 3){
                        //互动对话
                        if(interactDialogueResultDialog != null){
                            interactDialogueResultDialog.updateDialog();
                        }
                    }
                    break;
                }
                // When a read or dialogue quiz ends, the audio and video states saved when it
                // started are restored.
                case 103:{
                    long questionId = ((Number)message.data.get("id")).longValue();
                    byte type = ((Number)message.data.get("type")).byteValue();

                    if(type == 2 || type == 3){
                        //看图说话 互动对话
                        recoverFromOriginAudioStatusList();
                        recoverFromOriginVideoStatusList();
                    }
                    break;
                }
                // When a read or dialogue quiz starts, the current audio and video states are
                // saved and the result dialog is opened.
                case 104: {
                    long questionId = ((Number)message.data.get("id")).longValue();
                    byte type = ((Number)message.data.get("type")).byteValue();
                    if (type == 2) {
                        //修改静音情况
                        storeOriginAudioStatusList();
                        storeOriginVideoStatusList();
                        showQuizUpdateStudentAnswerDialog(questionId);
                    } else if (type == 3) {
                        //修改静音情况
                        storeOriginAudioStatusList();
                        storeOriginVideoStatusList();
                        showQuizUpdateStudentAnswerDialog(questionId);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when both the classroom and the teacher are present and fromUserId is non-empty
     * and equal to the teacher's identifier.
     */
    private boolean isSentByTeacher(String fromUserId) {
        return classroom != null && classroom.teacher != null
                && StringUtils.isNotEmpty(fromUserId)
                && StringUtils.equals(classroom.teacher.identifier, fromUserId);
    }

    @Override
    public void onTICRecvMessage(TIMMessage msg) {
        handleTimElement(msg);
    }

    /**
     * Shows a toast for each element of a plain IM message, according to the element's type.
     */
    private void handleTimElement(TIMMessage msg) {
        TIMElem elem = null;
        for (int i = 0; i < msg.getElementCount(); i++) {
            elem = msg.getElement(i);

            switch (elem.getType()) {
                case Text:
                    postToast("This is Text message.");
                    break;
                case Custom:
                    postToast("This is Custom message.");
                    break;
                case GroupTips:
                    postToast("This is GroupTips message.");
                    break;
                default:
                    postToast("This is other message");
                    break;
            }
        }
    }

    /**
     * Stamps the send time, serialises the entity to JSON bytes, and passes the actionType as
     * extra text for the failure log.
     */
    private void sendTICMsgEntity(TICMsgEntity entity) {
        entity.timestamp = System.currentTimeMillis();
        sendIMCustomMessage(DataUtils.Obj2JsonStr(entity).getBytes(),0, " actionType: " + entity.actionType);
    }

    /**
     * A failure resends the same bytes with retryCount + 1. Once retries run out, the error code
     * is shown and module, code, message, IM version, user, classroom, time and the extra text are
     * logged.
     */
    private void sendIMCustomMessage(byte[] data, int retryCount, String... extraMsg) {
        mTicManager.sendCustomMessage(null, data, new TICManager.TICCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if(retryCount < IM_MSG_MAX_RETRY_COUNT) {
                    sendIMCustomMessage(data, retryCount + 1);
                }else {
                    showText(Utils.getApp().getString(R.string.te_string_id1325) + errCode);
                    Log.d("sendCustomMessage", "fail" + errCode + "-" + errMsg);

                    StringBuilder sb = new StringBuilder();
                    sb.append("module: ").append(module)
                            .append(" errCode: ").append(errCode)
                            .append(" errMsg: ").append(errMsg)
                            .append(" imVersion").append(TIMManager.getInstance().getVersion())
                            .append(" imUserId: ").append(mUserID)
                            .append(" classroomId: ").append(classroom.id)
                            .append(" timestamp: ").append(System.currentTimeMillis());

                    for (String msg: extraMsg) {
                        sb.append(msg);
                    }
                    TXCLog.i("TTLX_IM","sendCustomMessageError: " + sb);
                }
            }
        });
    }

    @Override
    public void onTICForceOffline() {
        // Being forced offline or losing the classroom both end with a logout that shows
        // statistics.
        super.onTICForceOffline();
        showText(Utils.getApp().getString(R.string.te_string_id1326));
        logout();
    }

    @Override
    public void onTICClassroomDestroy() {
        postToast(Utils.getApp().getString(R.string.te_string_id1327));
        logout();
    }

    @Override
    public void onTICSpeedTest(TRTCCloudDef.TRTCSpeedTestResult result, int currentCount, int totalCount) {
        if (isTestSpeed) {
            TextView speedTestTV = findViewById(R.id.net_speedTest_tv);
            String resultStr;
            String qualityColor = "#E02020";

            String upLostColor = "#67C23A";
            int upLostRate = (int)(100 * result.upLostRate);
            if(upLostRate > 0){
                upLostColor = "#E02020";
            }
            String downLostColor = "#67C23A";
            int downLostRate = (int)(100 * result.downLostRate);
            if(downLostRate > 0){
                downLostColor = "#E02020";
            }
            String rttColor = "#67C23A";
            if(result.rtt > 100){
                rttColor = "#E02020";
            }

            switch (result.quality) {
                case 1:
                    resultStr = Utils.getApp().getString(R.string.te_string_id1328);
                    qualityColor = "#67C23A";
                    break;
                case 2:
                    resultStr = Utils.getApp().getString(R.string.te_string_id1329);
                    qualityColor = "#F7B500";
                    break;
                case 3:
                    resultStr = Utils.getApp().getString(R.string.te_string_id1330);
                    qualityColor = "#F7B500";
                    break;
                case 4:
                    resultStr = Utils.getApp().getString(R.string.te_string_id1331);
                    break;
                default:
                    resultStr = Utils.getApp().getString(R.string.te_string_id1332);
                    break;
            }
            netTestStringBuilder.append(Utils.getApp().getString(R.string.te_string_id1334) + currentCount + Utils.getApp().getString(R.string.te_string_id1335) + totalCount + Utils.getApp().getString(R.string.te_string_id2551) + "<br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.te_string_id1336) + result.ip + "<br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.te_string_id2547) + "<strong><font color=" + upLostColor + ">" + ((int)(result.upLostRate * 100)) + "%</font></strong><br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.te_string_id2548) + "<strong><font color=" + downLostColor + ">" + ((int)(result.downLostRate * 100)) + "%</font></strong><br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.te_string_id2549) + "<strong><font color=" + rttColor + ">" + result.rtt + "ms</font></strong><br>");
            netTestStringBuilder.append(Utils.getApp().getString(R.string.te_string_id2550) + "<strong><font color=" + qualityColor + ">" + resultStr + "</font></strong><br><br>");

            speedTestTV.setText(Html.fromHtml(netTestStringBuilder.toString()));
        }
    }

    @Override
    public void onTICSendOfflineRecordInfo(int errCode, String msg) {
        postToast(Utils.getApp().getString(R.string.te_string_id1337));
    }

    @Override
    public void onHandleWall(String userId, boolean wallStatus) {
        positiveHandleUserWall(userId, wallStatus);
    }

    @Override
    public void onHandleAudioMute(String userId, boolean audioStatus) {
        positiveHandleUserAudioMute(Arrays.asList(userId), audioStatus);
    }

    @Override
    public void onGiveFlower(String userId) {
        giveStudentFlower(userId);
    }

    @Override
    public void onHandleVideoMute(String userId, boolean videoStatus) {
        //操作频率判断
        if(ClickFrequenceUtil.isFastClick(userId,1,5000)){
            showText(Utils.getApp().getString(R.string.te_string_id1317));
            return;
        }

        if (userId.equals(mainUserId) && !videoStatus) {
            showText(Utils.getApp().getString(R.string.te_string_id1339));
            return;
        }
        positiveHandleUserVideoMute(Arrays.asList(userId), videoStatus);
    }

    @Override
    public void onHandleBoardEnable(String userId, boolean boardAble) {
        positiveHandleUserMaskBoard(userId, boardAble);
    }

    @Override
    public void onHandleStage(String userId, boolean stageAble) {
        positiveHandleUserStage(userId, stageAble);
    }

    @Override
    public void onInitiateQuestionFinish() {
        List<IMUser> userList = new ArrayList<>();
        for (IMUser iu :
        imUserList) {
            if(iu.roleType == 2 && iu.questionSceneStatus == 3){
                userList.add(iu);
            }
        }
        //没有人回答
        if(DataUtils.isListEmpty(userList)){
            //结束场景
            endQuestionScene();
            ClassLiveConfirmDialog
                    .start(mActivity, Utils.getApp().getString(R.string.te_string_id1340), "#1B9FDC");
        }else{
            startSelectStudent();
        }
    }

    @Override
    public void onRespondQuestionRespond() {
        respondTeacher();
    }

    @Override
    public void onExitQuestionScene() {
        endQuestionScene();
    }

    @Override
    public void onSelectStudent(List<IMUser> selectedStudentList) {
        finishSelectStudent(selectedStudentList);
    }

    @Override
    public void onSelectTeacherVideoResolution(byte level) {
        if(getSelf().roleType != 1){
            return;
        }
        classroom.config.teacherVideoResolutionLevel = level;
        setEncodeParamByConfig();

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 1;
        compoundMsg.handleUserIds = Arrays.asList(mUserID);
        compoundMsg.actionType = 23;
        TICMessage message = new TICMessage();
        message.teacherVideoResolutionLevel = level;
        compoundMsg.message = DataUtils.Obj2JsonStr(message);

        sendTICMsgEntity(compoundMsg);
    }

    @Override
    public void onSelectStudentVideoResolution(byte level) {
        if(getSelf().roleType != 1){
            return;
        }
        classroom.config.studentVideoResolutionLevel = level;

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 1;
        List<String> studentIds = new ArrayList<>(allUserIds);
        studentIds.remove(mUserID);
        compoundMsg.handleUserIds = studentIds;
        compoundMsg.actionType = 23;
        TICMessage message = new TICMessage();
        message.studentVideoResolutionLevel = level;
        compoundMsg.message = DataUtils.Obj2JsonStr(message);

        sendTICMsgEntity(compoundMsg);
    }

    @Override
    public void onSelectStudentVideoPlay(byte level) {
        if(getSelf().roleType != 1){
            return;
        }
        classroom.config.videoVisibleLevel = level;

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 1;
        List<String> studentIds = new ArrayList<>(allUserIds);
        studentIds.remove(mUserID);
        compoundMsg.handleUserIds = studentIds;
        compoundMsg.actionType = 24;
        TICMessage message = new TICMessage();
        message.videoVisibleLevel = level;
        compoundMsg.message = DataUtils.Obj2JsonStr(message);
        sendTICMsgEntity(compoundMsg);


        switch (level){
            case 2:
                setInteractVideoMute(studentIds);
                break;
            case 1:
                positiveHandleUserVideoMute(studentIds, true);
                break;
            case 3:
                positiveHandleUserVideoMute(studentIds, false);
                break;
        }

    }

    @Override
    public void onStudentMicControl(boolean setting) {
        setAllUserAudioMute(setting);
        showText(Utils.getApp().getString(R.string.te_string_id1341));
    }

    @Override
    public void onLocalVideoMirrorEnable(boolean enable) {
        setLocalVideoMirrorEnable(enable);
    }

    @Override
    public void onNetSpeedTestEnable(boolean enable) {
        setNetSpeedTestEnable(enable);
    }

    /**
     * Accumulated rotations in degrees, kept modulo 360 and divided by 90 to give the rotation
     * value passed to TRTC. Example: 270 plus 180 gives 450 % 360 = 90, which is value 1.
     */
    int localPreviewRotateDegree = 0;
    int videoPushRotateDegree = 0;

    @Override
    public void onRotateLocalPreview(int deltaDegree) {
        localPreviewRotateDegree = (localPreviewRotateDegree + deltaDegree) % 360;
        showText("localPreviewRotateDegree: " + localPreviewRotateDegree);
        mTrtcCloud.setLocalViewRotation(localPreviewRotateDegree / 90);
    }

    @Override
    public void onRotateVideoPush(int deltaDegree) {
        videoPushRotateDegree = (videoPushRotateDegree + deltaDegree) % 360;
        showText("videoPushRotateDegree: " + videoPushRotateDegree);
        mTrtcCloud.setVideoEncoderRotation(videoPushRotateDegree / 90);
    }

    @Override
    public void onFinishCreateAnswerer(ArrayList<String> selectItems, ArrayList<String> solutions, long answererId) {
        this.answererScene.status = AnswererScene.STATUS_ANSWERING;
        this.answererScene.answererId = answererId;
        this.answererScene.selectItems = selectItems;
        this.answererScene.solutions = solutions;

        updataStudentAnswerDialog = UpdateStudentAnswerDialog.Start(mActivity, solutions, selectItems, answererId,  imUserList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            super.onActivityResult(requestCode, resultCode, data);
            int result = AlbumHelper.handleActivityResult(this, imgTempPath, requestCode, resultCode, data);
            if(result == 1){
                mBoard.addElement(1, imgTempPath);
            }
        }catch (Exception e){
        }
    }

    /**
     * Holds the activity weakly, and handlers that reach the activity return early if it has been
     * collected. Errors and warnings are logged with board version, user, classroom and time.
     */
    private class MyBoardCallback implements TEduBoardController.TEduBoardCallback {
        WeakReference<TICClassMainLandScopeActivity> mActivityRef;

        MyBoardCallback(TICClassMainLandScopeActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTEBError(int code, String msg) {
            StringBuilder sb = new StringBuilder();
            sb.append(" code: ").append(code)
                    .append(" msg: ").append(msg)
                    .append(" boardVersion").append(TEduBoardController.getVersion())
                    .append(" imUserId: ").append(mUserID)
                    .append(" classroomId: ").append(classroom.id)
                    .append(" timestamp: ").append(System.currentTimeMillis());
            TXCLog.i("TTLX_Board","onTEBError: " + sb);
        }

        @Override
        public void onTEBWarning(int code, String msg) {
            StringBuilder sb = new StringBuilder();
            sb.append(" code: ").append(code)
                    .append(" msg: ").append(msg)
                    .append(" boardVersion").append(TEduBoardController.getVersion())
                    .append(" imUserId: ").append(mUserID)
                    .append(" classroomId: ").append(classroom.id)
                    .append(" timestamp: ").append(System.currentTimeMillis());
            TXCLog.i("TTLX_Board","onTEBWarning: " + sb);
        }

        @Override
        public void onTEBInit() {
            // Board init is when its render view exists, so the board is attached to the layout
            // here.
            TICClassMainLandScopeActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.initBoardView();
        }

        @Override
        public void onTEBImageStatusChanged(String url, String status, int fileCode) {

        }

        @Override
        public void onTEBAudioStatusChanged(String videoId, int status, float duration, float currentTime) {

        }

        @Override
        public void onTEBVideoStatusChanged(String url, int status, float duration, float currentTime) {

        }

        @Override
        public void onTEBAddImageElement(String url) {

        }

        @Override
        public void onTEBSetBackgroundImage(String url) {
            // A new background image clears the board's drawings.
            TICClassMainLandScopeActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            //清空白板
            activity.mBoard.clear(false);
        }

        @Override
        public void onTEBHistroyDataSyncCompleted() {
            TICClassMainLandScopeActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.onTEBHistroyDataSyncCompleted();
        }

        @Override
        public void onTEBAddTranscodeFile(String fileName) {

        }

        @Override
        public void onTEBRefresh() {

        }

        @Override
        public void onTEBRectSelected() {

        }

        @Override
        public void onTEBH5PPTStatusChanged(int status, String url, String message) {

        }

        @Override
        public void onTEBBackgroundH5StatusChanged(String url, String message, int bgStatusCode) {
            TXLog.i(TAG, "onTEBBackgroundH5StatusChanged:" + url + " url:" + url + " status:" + bgStatusCode);
        }

        @Override
        public void onTEBSyncData(String data) {

        }

        @Override
        public void onTEBH5FileStatusChanged(String url, int status) {

        }

        @Override
        public void onTEBZoomDragStatus(String url, int action, int positionX, int positionY) {

        }

        @Override
        public void onTEBSelectElement(List<TEduBoardController.ElementItem> elementList) {

        }

        @Override
        public void onTEBCursorPositionChanged(Point pos) {

        }

        @Override
        public void onTEBMathGraphEvent(int code, String msg, String name, String formula) {

        }

        @Override
        public void onTEBImageElementStatusChanged(int action, String data, String size, String imageList) {

        }

        @Override
        public void onTEBTextElementStatusChange(String data, String size, String imageList, int height, int flag) {

        }

        @Override
        public void onTEBTextElementWarning(String language, String regionList) {

        }

        /******************* 文件信息通知
         *  @param boardIdList 白板集合
         *  @param currentBoardId 当前的白板id
         */
        @Override
        public void onTEBAddBoard(List<String> boardIdList, String currentBoardId) {

        }

        @Override
        public void onTEBGotoBoard(String boardId, String fileId) {

        }

        @Override
        public void onTEBDeleteBoard(List<String> boardList, String fileId) {

        }

        @Override
        public void onTEBAddImagesFile(String fileIdList) {

        }

        @Override
        public void onTEBDeleteFile(String fileId) {

        }

        @Override
        public void onTEBSwitchFile(String fileId) {

        }

        @Override
        public void onTEBFileUploadProgress(String fileList, int totalCount, int successCount, int currentStatus, float progressValue) {

        }

        @Override
        public void onTEBFileTranscodeProgress(String fileList, String currentFileId, String currentFileName, TEduBoardController.TEduBoardTranscodeFileResult currentFileResult) {

        }

        @Override
        public void onTEBFileUploadStatus(String fileId, int status, int retryIndex, String fileInfo) {

        }

        @Override
        public void onTEBDeleteElement(List<String> data) {

        }

        @Override
        public void onTEBPermissionChanged(List<String> userIdList, Map<String, List<String>> permission) {

        }

        @Override
        public void onTEBRedoStatusChanged(boolean enable) {

        }

        @Override
        public void onTEBUndoStatusChanged(boolean enable) {

        }

        @Override
        public void onTEBAddElement(String id, int type, String fileId) {

        }

        @Override
        public void onTEBSnapshot(String fileId, int currentStep, String frameList) {

        }

        @Override
        public void onTEBScrollChanged(String scrollData, int index, double cX, double cY, double scale) {

        }

        @Override
        public void onTEBGotoStep(int moveNext, int moveEnd) {

        }

        @Override
        public void onTEBOfflineWarning(int code) {

        }

        @Override
        public void onTEBElementPositionChange(List<TEduBoardController.ElementItem> elementList) {

        }

        @Override
        public void onTEBPermissionDenied(String permission) {

        }

        @Override
        public void onTEBClassGroupStatusChanged(boolean isMute, String photoStatus, int avStatus, String whiteboardStatus) {

        }
    }

    private void initiateQuestionScene(){
        // Marks every member, the teacher included, as asked (2) and saves the current audio and
        // video states before muting everyone. actionType 18 then goes to the students, and the
        // teacher's dialog is given the number of other members.
        initiateQuestionScene.status = InitiateQuestionScene.STATUS_INITIATING;
        for ( IMUser iu:
                imUserList) {
            iu.questionSceneStatus = 2;
        }
        storeOriginAudioStatusList();
        storeOriginVideoStatusList();

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 1;
        compoundMsg.actionType = 18;
        sendTICMsgEntity(compoundMsg);

        //发起问答教室禁言
        List<String> handleUserIds = new ArrayList<>();
        for (String userId :
                allUserIds) {
            if(!userId.equals(mUserID)){
                handleUserIds.add(userId);
            }
        }
        positiveHandleUserAudioMute(handleUserIds, false);

        initiateQuestionDialog = InitiateQuestionDialog.start(mActivity, 10000, handleUserIds.size());
        initiateQuestionDialog.setListener(this);

    }

    private void startSelectStudent(){
        // Broadcasts actionType 20 so waiting students see the wait dialog, then lets the teacher
        // pick from the member list.
        initiateQuestionScene.status = InitiateQuestionScene.STATUS_STUDENT_SELECTING;

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 1;
        compoundMsg.actionType = 20;
        sendTICMsgEntity(compoundMsg);

        selectStudentDialog = SelectStudentDialog.start(mActivity, imUserList);
        selectStudentDialog.setListener(this);
    }

    private void respondTeacher(){
        // Marks the local student as responded (3), sends actionType 19 with roleType 2, then
        // swaps the respond dialog for the wait dialog.
        IMUser self = getSelf();
        self.questionSceneStatus = 3;

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 2;
        compoundMsg.actionType = 19;
        sendTICMsgEntity(compoundMsg);

        //关闭响应问答对话框
        closeQuestionSceneDialogs();
        //展示等待老师选中对话框
        waitTeacherSelectDialog = WaitTeacherSelectDialog.start(mActivity);
    }

    private void finishSelectStudent(List<IMUser> selectedStudentList){
        // Marks the chosen students selected (4), broadcasts their ids with actionType 21, and
        // unmutes them. With videoVisibleLevel 2, it also turns their video on.
        List<String> handleUserIds = new ArrayList<>();
        initiateQuestionScene.status = InitiateQuestionScene.STATUS_STUDENT_INTERACTIVE;
        for ( IMUser iu:
                selectedStudentList) {
            handleUserIds.add(iu.identifier);
            iu.questionSceneStatus = 4;
        }

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 1;
        compoundMsg.actionType = 21;
        compoundMsg.handleUserIds = handleUserIds;
        sendTICMsgEntity(compoundMsg);

        //开启选中学生麦克风
        positiveHandleUserAudioMute(handleUserIds, true);
        if(classroom.config.videoVisibleLevel == 2) {
            positiveHandleUserVideoMute(handleUserIds, true);
        }
    }

    private void endQuestionScene(){
        // Resets every member to status 1 and broadcasts actionType 22. The saved audio and video
        // states are replayed; the audio replay skips the videoVisibleLevel 2 adjustment, so video
        // comes only from its own snapshot.
        initiateQuestionScene.status = InitiateQuestionScene.STATUS_NONE;
        for ( IMUser imUser:
                imUserList) {
            imUser.questionSceneStatus = 1;
        }

        TICMsgEntity compoundMsg = new TICMsgEntity();
        compoundMsg.fromUserId = mUserID;
        compoundMsg.fromRoleType = 1;
        compoundMsg.actionType = 22;
        sendTICMsgEntity(compoundMsg);

        List<String> handleUserIds = new ArrayList<>();
        for (String userId :
                allUserIds) {
            if(!userId.equals(mUserID)){
                handleUserIds.add(userId);
            }
        }

        recoverFromOriginAudioStatusList();
        recoverFromOriginVideoStatusList();

        closeQuestionSceneDialogs();
    }

    private void closeQuestionSceneDialogs(){
        // Does nothing once the activity is destroyed. Each dialog is dismissed only if it is
        // added, its listener is cleared, and its field is nulled.
        if(isDestroyedCompatible()) return;
        if(initiateQuestionDialog != null && initiateQuestionDialog.isAdded()){
            initiateQuestionDialog.dismiss();
            initiateQuestionDialog.setListener(null);
            initiateQuestionDialog = null;
        }

        if(respondQuestionDialog != null && respondQuestionDialog.isAdded()){
            respondQuestionDialog.dismiss();
            respondQuestionDialog.setListener(null);
            respondQuestionDialog = null;
        }

        if(selectStudentDialog != null && selectStudentDialog.isAdded()){
            selectStudentDialog.dismiss();
            selectStudentDialog.setListener(null);
            selectStudentDialog = null;
        }

        if(waitTeacherSelectDialog != null && waitTeacherSelectDialog.isAdded()){
            waitTeacherSelectDialog.dismiss();
            waitTeacherSelectDialog = null;
        }
    }

    private void storeOriginAudioStatusList(){
        // Saves whether each other member's audio is enabled, replacing the previous snapshot.
        originUserAudioStatusList.clear();
        for (IMUser iu:
                imUserList){
            if(iu.identifier.equals(mUserID)){
                continue;
            }
            Pair<String, Boolean> userAudioStatus = new Pair<>(iu.identifier, !iu.isAudioMute());
            originUserAudioStatusList.add(userAudioStatus);
        }
    }

    private void recoverFromOriginAudioStatusList(){
        // Replays the snapshot as two audio commands with interactiveReturn true, so no video
        // commands are derived from them; an empty group sends nothing.
        List<String> audioEnableUserIds = new ArrayList<>();
        List<String> audioDisableUserIds = new ArrayList<>();
        for (Pair<String, Boolean> userAudio :
                originUserAudioStatusList) {
            if(userAudio.second){
                audioEnableUserIds.add(userAudio.first);
            }else{
                audioDisableUserIds.add(userAudio.first);
            }
        }

        positiveHandleUserAudioMute(audioEnableUserIds, true, true);
        positiveHandleUserAudioMute(audioDisableUserIds, false, true);
    }

    private void storeOriginVideoStatusList(){
        // Saves whether each other member's video is enabled, replacing the previous snapshot.
        originUserVideoStatusList.clear();
        for (IMUser iu:
                imUserList){
            if(iu.identifier.equals(mUserID)){
                continue;
            }
            Pair<String, Boolean> userVideoStatus = new Pair<>(iu.identifier, !iu.isVideoMute());
            originUserVideoStatusList.add(userVideoStatus);
        }
    }

    private void recoverFromOriginVideoStatusList(){
        // Replays the video snapshot as one command for the enabled members and one for the
        // disabled members.
        List<String> videoEnableUserIds = new ArrayList<>();
        List<String> videoDisableUserIds = new ArrayList<>();
        for (Pair<String, Boolean> userAudio :
                originUserVideoStatusList) {
            if(userAudio.second){
                videoEnableUserIds.add(userAudio.first);
            }else{
                videoDisableUserIds.add(userAudio.first);
            }
        }
        positiveHandleUserVideoMute(videoEnableUserIds, true);
        positiveHandleUserVideoMute(videoDisableUserIds, false);
    }

    @Override
    public void sendIMMsg(String jsonStr) {
        // Sends the interactive page's JSON as-is, with the same retry handling as the protocol
        // messages.
        sendIMCustomMessage(jsonStr.getBytes(),0);
    }

    //图文答题连题
    @Override
    public void onChangeQuestion(long currentAnswerId, long questionId) {
        // Sends actionType 105 with the answer id, type 2, and the question id stored under both
        // "question_id" and "questionId".
        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        sendTICMsgEntity.actionType = 105;

        TICMessage message = new TICMessage();
        message.data = new HashMap<>();
        message.data.put("id", currentAnswerId);
        message.data.put("type", (byte)2);
        message.data.put("question_id", questionId);
        message.data.put("questionId", questionId);
        sendTICMsgEntity.message = DataUtils.Obj2JsonStr(message);

        sendTICMsgEntity(sendTICMsgEntity);
    }

    //开始/暂停答题
    @Override
    public void onStartOrStopRead(long currentAnswerId, long questionId, boolean isStart, boolean interactiveReturn) {
        // Unless interactiveReturn is set, all other members are unmuted on start and muted on
        // stop. actionType 106 marks a start and 107 a stop, with the same data keys as 105.
        if(!interactiveReturn){
            setAllUserAudioMute(isStart);
        }


        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        if(isStart){
            sendTICMsgEntity.actionType = 106;
        }else{
            sendTICMsgEntity.actionType = 107;
        }
        TICMessage message = new TICMessage();
        message.data = new HashMap<>();
        message.data.put("id", currentAnswerId);
        message.data.put("type", (byte)2);
        message.data.put("question_id", questionId);
        message.data.put("questionId", questionId);
        sendTICMsgEntity.message = DataUtils.Obj2JsonStr(message);

        sendTICMsgEntity(sendTICMsgEntity);
    }

    //下一组
    @Override
    public void onStopAndChangeQue(long currentAnswerId, long questionId) {
        //静音
        setAllUserAudioMute(false);
        //设置上课问题
        TICMsgEntity sendTICMsgEntity = new TICMsgEntity();
        // Mutes all other members first, then sends actionType 105 for the next question with the
        // same data keys as onChangeQuestion.
        sendTICMsgEntity.fromUserId = mUserID;
        sendTICMsgEntity.fromRoleType = 1;
        sendTICMsgEntity.actionType = 105;

        TICMessage message = new TICMessage();
        message.data = new HashMap<>();
        message.data.put("id", currentAnswerId);
        message.data.put("type", (byte)2);
        message.data.put("question_id", questionId);
        message.data.put("questionId", questionId);
        sendTICMsgEntity.message = DataUtils.Obj2JsonStr(message);

        sendTICMsgEntity(sendTICMsgEntity);
    }

    /**
     * 点击结束答题
     */
    @Override
    public void onFinishRead() {

    }
}
