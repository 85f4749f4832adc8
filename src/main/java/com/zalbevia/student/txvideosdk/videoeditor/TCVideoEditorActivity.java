/*
 * A screen that lets the user pick a time segment of a local video while it loops in a VideoView,
 * cuts that segment into an output file and, when needed, re-encodes it before showing a
 * completion dialog or posting a selection event and finishing. Setup reads the source path, wires
 * the edit panel and player, loads video info on a HandlerThread and hands it to mMainHandler,
 * which starts playback and enables Done; thumbnails are sampled on a separate pool. Done runs
 * showDialog, then doSave, doTranscode and handleOp(4), then startFormatVideo, then onCutComplete
 * on the main thread, then ffmTransCoding. The flags mCurrentState, isCuting and isConverting are
 * shared across these steps and gate back navigation, the Done button and the player state changes
 * in handleOp.
 */
package com.zalbevia.student.txvideosdk.videoeditor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.rtmp.TXLog;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.manager.entity.MediaColorProperties;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.exception.MediaProcessException;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.txvideosdk.utils.TCUtils;
import com.zalbevia.student.txvideosdk.widget.VideoWorkProgressFragment;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.view.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for clicks, thumbnail sampling, player preview and the panel's
 * cut, filter and speed changes, so those events arrive directly in the methods below.
 */
public class TCVideoEditorActivity extends HwBaseActivity implements View.OnClickListener, TXVideoInfoReader.OnSampleProgrocess, TXVideoEditer.TXVideoPreviewListener, Edit.OnCutChangeListener, Edit.OnFilterChangeListener, Edit.OnSpeedChangeListener, TXVideoEditer.TXVideoGenerateListener {
    private final static String TAG = "TCVideoEditorActivity";

    /**
     * Extra keys read back in initData: an empty or missing out path falls back to the homework
     * manager's current answer path, and a missing submit flag counts as true.
     */
    private static final String INTENT_OUT_PATH = "INTENT_OUT_PATH";
    private static final String INTENT_NEED_SUBMIT = "INTENT_NEED_SUBMIT";

    private EditPannel mEditPannel;
    private TextView mTvCurrent, mTvDuration, mTvDone;
    private VideoView mVideoView;
    private LinearLayout mLayoutEditer;

    private String mTCVideoFilePath;
    /**
     * The cut writes to this path, and when re-encoding is needed the final file is written back
     * to the same path.
     */
    private String mVideoOutputPath;
    /**
     * Holds a copy of the cut file while the converter reads it and writes the re-encoded result
     * to mVideoOutputPath.
     */
    private String videoConvertPath;
    // 0: 空闲, 1: 播放中, 3: 暂停, 4: 裁剪中
    private int mCurrentState = 0;
    private TXVideoInfoReader mTXVideoInfoReader;
    private TXVideoEditConstants.TXGenerateResult mResult;
    private TXVideoEditConstants.TXVideoInfo mTXVideoInfo;
    /**
     * Selected segment length in milliseconds, set by showDialog.
     */
    private int mCutVideoDuration;
    private boolean needSubmit;
    private static final int MSG_LOAD_VIDEO_INFO = 1000;//加载视频
    private static final int MSG_RET_VIDEO_INFO = 1001;//播放视频
    public static final int MSG_CUT_VIDEO_INFO = 1002;//裁剪视频

    /**
     * Target size for re-encoding with the long side first; ffmTransCoding swaps the two values
     * for portrait video.
     */
    private static final int CONVERT_MAX_WIDTH = 1280;
    private static final int CONVERT_MAX_HEIGHT = 720;

    // 用于加载视频信息的线程和 Handler
    private HandlerThread mBGMHandlerThread;
    private BackGroundHandler mHandler;

    private Dialog mDialog;

    private VideoWorkProgressFragment mWorkProgressDialog;

    /**
     * Set on the cut worker thread and cleared in onCutComplete, in the failure path and by the
     * stop listener; together with isConverting it blocks back navigation.
     */
    private boolean isCuting;

    private boolean isConverting;
    /**
     * Written by the progress timer thread and read by tasks it posts to the main thread; it only
     * ever grows during one conversion.
     */
    private float lastProgress = 0F;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted conversion results can touch views.
     */
    private Handler handler = new Handler();

    /**
     * Shortcut that passes a null out path, so initData uses the homework answer path, and
     * requests the completion dialog.
     */
    public static void Start(Context context, Homework homework, StudentHomework answeringHw, String videoPath){
        Start(context, homework, answeringHw, videoPath, null, true);
    }

    public static void Start(Context context, Homework homework, StudentHomework answeringHw, String videoPath, String outPath, boolean needSubmit){
        Intent intent = GetHomeworkIntent(context, TCVideoEditorActivity.class, answeringHw, homework);
        intent.putExtra("single_video", videoPath);
        intent.putExtra(INTENT_OUT_PATH, outPath);
        intent.putExtra(INTENT_NEED_SUBMIT, needSubmit);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, no layout, views or loaders are set up.
        if(checkGotoTabFlag()){
            return;
        }
        // Keeps the screen on while a cut or a re-encode runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_editer);
        //拿到传递过来的视频路径
        mTCVideoFilePath = getIntent().getStringExtra("single_video");
        //初始化视图界面
        initViews();
        //初始化数据
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // If the app is backgrounded during a cut, the state drops to idle and the progress dialog
        // closes. Otherwise playback is only paused. Done is enabled again unless a cut or its
        // conversion is still running.
        boolean cutting = mCurrentState == 4 || isCuting || isConverting;
        if(mCurrentState == 4){
            // Op 6 resets the state to idle so a later Done starts a fresh cut.
            handleOp(6,0,0);
            if(mWorkProgressDialog !=null){
                if(mWorkProgressDialog.isAdded()){
                    mWorkProgressDialog.dismiss();
                }
            }
        } else{
            // Op 1 only pauses when the player is in state 1; otherwise nothing changes.
            handleOp(1,0,0);
        }

        if (!cutting) {
            mTvDone.setClickable(true);
            mTvDone.setEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        if (mBGMHandlerThread != null) {
            mBGMHandlerThread.quit();
        }
        // A video info message still queued would start playback on the released player.
        mMainHandler.removeMessages(MSG_RET_VIDEO_INFO);
        // The player is paused before it is released below.
        handleOp(6,0,0);
        if (mTXVideoInfoReader != null) {
            mTXVideoInfoReader.cancel();
        }
        if (mVideoView != null) {
            mVideoView.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving during a cut or a conversion is refused with a message, so the workers never
        // post results to a finished screen from this path.
        if (isCuting || isConverting) {
            showText(Utils.getApp().getString(R.string.st_string_id1390));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_done) {
            //点击完成按钮
            showDialog();
        } else if (id == R.id.back_tv) {
            // While busy, the back button goes through onBackPressed so the same block applies;
            // otherwise it also stops thumbnail sampling.
            if (isConverting || isCuting) {
                onBackPressed();
            } else {
                mTXVideoInfoReader.cancel();
                handleOp(6,0,0);
                finish();
            }
        }
    }

    //主线程消息处理
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        // MSG_RET_VIDEO_INFO carries the info object from BackGroundHandler; MSG_CUT_VIDEO_INFO
        // carries the cutVideo return code in arg1.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RET_VIDEO_INFO: {
                    //视频信息返回的情况下
                    mTXVideoInfo = (TXVideoEditConstants.TXVideoInfo) msg.obj;
                    // Op 3 plays the whole file from 0 to its duration unless a cut is running,
                    // and the player loops it.
                    handleOp(3, 0, (int) mTXVideoInfo.duration);
                    mMainHandler.postDelayed(() -> hideLoading(), 1000);
                    //文件信息回来之后才能点确定拉
                    mTvDone.setClickable(true);
                    mEditPannel.setMediaFileInfo(mTXVideoInfo);
                    //将视频时长格式转化
                    String totalTime = TCUtils.duration(TCVideoEditorActivity.this.mTXVideoInfo.duration);
                    String current = TCUtils.duration(0);
                    mTvCurrent.setText(current);
                    mTvDuration.setText(totalTime);
                    break;
                }
                case MSG_CUT_VIDEO_INFO: {
                    int code = msg.arg1;
                    onCutComplete(code);
                    break;
                }
                default:
                    break;
            }
        }
    };

    //初始化视图界面
    private void initViews() {
        //编辑面板
        mEditPannel = findViewById(R.id.edit_pannel);
        //剪切监听
        mEditPannel.setCutChangeListener(this);
        //滤镜监听
        mEditPannel.setFilterChangeListener(this);
        //变速监听
        mEditPannel.setSpeedChangeListener(this);
        //左侧当前时间
        mTvCurrent = findViewById(R.id.tv_current);
        //右侧总时长
        mTvDuration = findViewById(R.id.tv_duration);
        // The player gets the source path, loops, hides its extra chrome and seek bar, and exposes
        // only the segment chosen on the panel.
        mVideoView = findViewById(R.id.video_view);
        //视频地址
        mVideoView.setData(mTCVideoFilePath);
        //循环播放
        mVideoView.setCircular(true);
        //隐藏窗口
        mVideoView.hideWindowView();
        //是否禁止掉头部
        mVideoView.forbidHeadView(true);
        //seekbar隐藏
        mVideoView.getSeekBar().setVisibility(View.INVISIBLE);
        mTvDone = findViewById(R.id.btn_done);
        mTvDone.setOnClickListener(this);
        //禁用点击
        mTvDone.setClickable(false);
        mLayoutEditer = findViewById(R.id.layout_editer);
        mLayoutEditer.setEnabled(true);
        findViewById(R.id.back_tv).setOnClickListener(this);

        //初始化progress
        initWorkProgressPopWin();

        // Posted to the view so the loading indicator appears once the view is attached.
        mVideoView.post(() -> showLoading(null));
    }

    /**
     * The fragment is created only once; its stop button clears isCuting, returns the state to
     * idle and re-enables Done.
     */
    private void initWorkProgressPopWin() {
        if (mWorkProgressDialog == null) {
            mWorkProgressDialog = new VideoWorkProgressFragment();
            mWorkProgressDialog.setOnClickStopListener(view -> {

                mTvDone.setClickable(true);
                mTvDone.setEnabled(true);
                mWorkProgressDialog.dismiss();

                isCuting = false;
                Toast.makeText(TCVideoEditorActivity.this, Utils.getApp().getString(R.string.st_string_id1391), Toast.LENGTH_SHORT).show();
                mWorkProgressDialog.setProgress(0);
                mCurrentState = 0;
            });
        }
        mWorkProgressDialog.setProgress(0);
    }

    /**
     * Player state machine, synchronized so calls from different threads cannot interleave. Op 0
     * starts playback from idle or paused, op 1 pauses while playing, op 3 replays a range unless
     * a cut runs, op 4 starts the cut, and op 6 returns to idle. The return value tells whether
     * the op changed anything; unknown ops return false.
     */
    private synchronized boolean handleOp(int op, int start_time, int end_time) {
        boolean processed = false;
        switch (op) {
            case 0: { // 开始播放
                if (mCurrentState == 0 ||
                        mCurrentState == 3) {
                    // An end time of 0 or less means there is no range, so nothing plays and the
                    // state is unchanged.
                    if (end_time <= 0) {
                        break;
                    }

                    mVideoView.setPlayTimelineScope(start_time, end_time);
                    mVideoView.playVideoByPosition(start_time);

                    mCurrentState = 1;
                    processed = true;
                }
                break;
            }
            case 1: {
                //暂停状态
                if (mCurrentState == 1) {
                    mVideoView.pauseVideo();
                    mCurrentState = 3;
                    processed = true;
                }
                break;
            }
            case 3: { // 修改播放区间
                // While a cut runs, range changes from the panel or preview are ignored so the
                // player does not restart.
                if (mCurrentState == 4) {
                    break;
                }
                mVideoView.setPlayTimelineScope(start_time, end_time);
                mVideoView.playVideoByPosition(start_time);
                mCurrentState = 1;
                processed = true;
                break;
            }
            case 4: {
                //如果是播放或暂停的状态
                if (mCurrentState == 1 || mCurrentState == 3) {
                    mVideoView.pauseVideo();
                }
                //开始格式化
                startFormatVideo();
                mCurrentState = 4;
                processed = true;
                break;
            }
            case 6: { // 取消裁剪
                if (mCurrentState == 1 || mCurrentState == 3) {
                    mVideoView.pauseVideo();
                }
                mCurrentState = 0;
                processed = true;
                break;
            }
            default:
                break;
        }
        return processed;
    }

    // 初始化数据
    private void initData() {
        mBGMHandlerThread = new HandlerThread("LoadData");
        mBGMHandlerThread.start();
        // Messages to this handler run on the LoadData thread, off the main thread.
        mHandler = new BackGroundHandler(mBGMHandlerThread.getLooper());
        mTXVideoInfoReader = TXVideoInfoReader.getInstance();

        needSubmit = getIntent().getBooleanExtra(INTENT_NEED_SUBMIT, true);
        String targetPath = getIntent().getStringExtra(INTENT_OUT_PATH);
        if(StringUtils.isEmpty(targetPath)){
            mVideoOutputPath = HomeworkManager.GetInstance().getCurrentAnswerVideoRecordPath();
        }else{
            mVideoOutputPath = targetPath;
        }

        // For example, an output of a/b.mp4 gives a/b.mp4.convert.mp4 in the same folder.
        videoConvertPath = mVideoOutputPath + ".convert.mp4";

        mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_INFO);

        // Ten thumbnails are requested; each arrives through sampleProcess with its index.
        ThreadUtils.getSinglePool().execute(()->mTXVideoInfoReader.getSampleImages(10, mTCVideoFilePath, this));
    }

    class BackGroundHandler extends Handler {
        public BackGroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {//获取信息
            if (msg.what == MSG_LOAD_VIDEO_INFO) {
                TXVideoEditConstants.TXVideoInfo videoFileInfo = mTXVideoInfoReader.getVideoFileInfo(mTCVideoFilePath);
                // If the info cannot be read, MSG_RET_VIDEO_INFO is never sent, so playback never
                // starts and Done stays disabled.
                if (videoFileInfo == null) {
                    mMainHandler.post(() -> {
                        hideLoading();
                        TCVideoEditorActivity.this.showUnSupportDialog(Utils.getApp().getString(R.string.st_string_id1406));
                    });
                    return;
                }
                Message retMsg = new Message();
                retMsg.what = MSG_RET_VIDEO_INFO;
                retMsg.obj = videoFileInfo;
                mMainHandler.sendMessage(retMsg);
            }
        }
    }

    // 校验裁剪时长并弹出确认框
    private void showDialog() {
        // Both panel values are in milliseconds; for a selection from 12000 to 47000 this gives
        // 35000.
        mCutVideoDuration = mEditPannel.getSegmentTo() - mEditPannel.getSegmentFrom();
        // Accepted lengths are above 3000 ms and up to 900000 ms, 15 minutes; exactly 3000 ms is
        // rejected.
        if (mCutVideoDuration > 15 * 60 * 1000) {
            Toast.makeText(this, Utils.getApp().getString(R.string.st_string_id1392), Toast.LENGTH_SHORT).show();
            return;
        } else if (mCutVideoDuration <= 3 * 1000) {
            Toast.makeText(this, Utils.getApp().getString(R.string.st_string_id1393), Toast.LENGTH_SHORT).show();
            return;
        }
        // Confirming runs doSave; cancelling leaves the screen as it is.
        DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id1394),
            v -> {
                doSave();
            }, v -> {

            });
    }

    // 此过程会显示进度环
    private void doTranscode() {
        // Locks Done and the editor and stops sampling before op 4 starts the cut.
        mTvDone.setEnabled(false);
        mTvDone.setClickable(false);
        mTXVideoInfoReader.cancel();
        mLayoutEditer.setEnabled(false);
        handleOp(4, 0, 0);
    }

    // 主要是裁剪逻辑
    private void startFormatVideo() {
        // Deletes leftovers from an earlier attempt before the cut writes mVideoOutputPath.
        deleteTempFile();
        showLoading(Utils.getApp().getString(R.string.st_string_id1397), STYLE_TRANSPARENT);
        ThreadUtils.getCachedPool().execute(()->{
            try {
                isCuting = true;

                // cutVideo takes a start and a length in whole seconds, and the integer division
                // truncates; 12500 to 47900 ms gives start 12 and length 35.
                int code = MediaManager
                        .GetInstance(this)
                        .cutVideo(mTCVideoFilePath, mVideoOutputPath, mEditPannel.getSegmentFrom()/1000, (mEditPannel.getSegmentTo() - mEditPannel.getSegmentFrom())/1000);

                // The source file is deleted only when cutVideo returns 0, so a failed cut can be
                // retried from the source.
                boolean delete = code == 0 && new File(mTCVideoFilePath).delete();// 删除裁剪前的文件
                Log.i(TAG, "startFormatVideo -> 裁剪前的文件是否删除成功: " + delete);

                // The return code reaches onCutComplete on the main thread whether it is 0 or not.
                Message message = Message.obtain();
                message.what = MSG_CUT_VIDEO_INFO;
                message.arg1 = code;
                mMainHandler.sendMessage(message);

            }catch (Exception e){
                // Any exception from the cut ends back on the main thread with Done re-enabled and
                // the state idle.
                mMainHandler.post(()->{
                    isCuting = false;
                    hideLoading();
                    Toast.makeText(TCVideoEditorActivity.this, Utils.getApp().getString(R.string.st_string_id1396), Toast.LENGTH_SHORT).show();
                    mTvDone.setEnabled(true);
                    mTvDone.setClickable(true);
                    mCurrentState = 0;
                });
            }
        });
    }


    // 开始裁剪，同时显示裁剪进度的进度条
    private void doSave() {
        mTvDone.setEnabled(false);
        mTvDone.setClickable(false);
        mTXVideoInfoReader.cancel();
        mLayoutEditer.setEnabled(false);

        // doTranscode applies the same locks and then starts the cut through op 4.
        doTranscode();
    }

    /**
     * Only a title, the message and a dismiss button; the activity stays open behind it.
     */
    private void showUnSupportDialog(String msg) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_ugc_tip, null));
        TextView mTvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView mTvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        Button mBtnOk = (Button) dialog.findViewById(R.id.btn_ok);
        mTvTitle.setText(Utils.getApp().getString(R.string.st_string_id1399));
        mTvMsg.setText(msg);
        mBtnOk.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Finishes after a successful cut: either uses the cut file as it is or re-encodes it on a new
     * thread while a timer turns the output's growing file size into progress.
     */
    private void ffmTransCoding() {
        if (!isEncodingNeeded(mVideoOutputPath)) {
            hideLoading();
            if (needSubmit) {
                showCompleteDialog();
            } else {
                EventManager.GetInstance().post(new EventConsts.VideoSelectFinishEvent(mVideoOutputPath));
                finish();
            }
            return;
        }

        hideLoading();
        // Set before the worker starts so back navigation is already blocked.
        isConverting = true;
        showProgressView(Utils.getApp().getString(R.string.st_string_id1400));
        updateProgressView(0);

        new Thread(() -> {
            Timer timer = null;
            try {
                // The cut file is copied aside and then deleted, so the converter reads the copy
                // and writes a new file at mVideoOutputPath, whose length drives the progress.
                CommonUtils.copyFile(mVideoOutputPath, videoConvertPath);
                FileUtils.delete(mVideoOutputPath);
                // 启动TimerTask，将视频文件大小换算成进度更新界面
                lastProgress = 0;
                long duration = MediaManager.getDuration(videoConvertPath);
                File ffmFile = new File(mVideoOutputPath);
                // Expected size in bytes at 2000000 bits per second with the duration in
                // milliseconds: 10000 ms gives 10000 * 2000000 / 8000 = 2500000 bytes.
                float estimateFileLength = duration * 2000000L / 8000L;
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Each tick shows the value from the previous tick clamped to 0 to 1,
                            // and shows the progress view again if it was hidden.
                            handler.post(() -> {
                                if(isConverting){
                                    if (progressView != null && !progressView.isShown()) {
                                        showProgressView(Utils.getApp().getString(R.string.st_string_id1400));
                                    }
                                    updateProgressView(Math.max(0F, Math.min(1F, lastProgress)));
                                }
                            });
                            float p = (float) ffmFile.length() / estimateFileLength;
                            // A smaller reading never lowers the bar.
                            if (p >= lastProgress) {
                                lastProgress = p;
                            }
                        } catch (Exception e) {

                        }
                    }
                };
                // Ticks start at once and repeat every 100 ms until cancelled after the
                // conversion.
                timer.schedule(task, 0, 100);
                float mediaDar = mVideoView.getVideoDar();
                Pair<String, String> targetRes = null;
                // A ratio above 1 is landscape and gets 1280x720, a ratio of 1 or below gets
                // 720x1280, and a ratio of 0 or below leaves the target null.
                if (mediaDar > 0) {
                    if (mediaDar > 1.0f) {
                        targetRes = new Pair<>(String.valueOf(CONVERT_MAX_WIDTH), String.valueOf(CONVERT_MAX_HEIGHT));
                    } else {
                        targetRes = new Pair<>(String.valueOf(CONVERT_MAX_HEIGHT), String.valueOf(CONVERT_MAX_WIDTH));
                    }
                }
                MediaColorProperties colorProperties = MediaManager.getDefaultColorProperties();
                // Encodes at 2000000 bits per second, the same rate isEncodingNeeded uses as its
                // limit.
                mediaManager.convertVideoWithConfig(videoConvertPath, mVideoOutputPath, 2000000L, mediaDar, targetRes, colorProperties);

                timer.cancel();
                task.cancel();
                handler.post(() -> {
                    isConverting = false;
                    hideProgressView();
                    // Success is judged only by the output file existing; on failure
                    // deleteTempFile removes both the output and the copy.
                    if (new File(mVideoOutputPath).exists()) {
                        FileUtils.delete(videoConvertPath);
                        if (needSubmit) {
                            showCompleteDialog();
                        } else {
                            EventManager.GetInstance().post(new EventConsts.VideoSelectFinishEvent(mVideoOutputPath));
                            finish();
                        }
                    } else {
                        showText(Utils.getApp().getString(R.string.st_string_id1402));
                        deleteTempFile();
                    }
                });
            }catch (MediaProcessException mpe){
                // The timer may still be null if the exception came before it was created.
                if (timer != null) {
                    timer.cancel();
                }
                handler.post(()->{
                    isConverting = false;
                    deleteTempFile();
                    hideProgressView();
                    showText(mpe.getMessage());
                });
            }
        }).start();
    }

    // 删除输出文件和转码临时文件
    private void deleteTempFile() {
        // Removes both the cut output and the conversion copy; used before a cut and after a
        // failed conversion.
        FileUtils.delete(mVideoOutputPath);
        FileUtils.delete(videoConvertPath);
    }

    // 加载截屏图片
    @Override
    public void sampleProcess(final int number, final Bitmap bitmap) {
        // The panel is updated through mMainHandler so it runs on the main thread, whichever
        // thread the reader calls back on.
        mMainHandler.post(() -> mEditPannel.addBitmap(number, bitmap));
        TXLog.d(TAG, "number = " + number + ",bmp = " + bitmap);
    }

    @Override
    public void onCutChangeKeyDown() {

    }

    @Override
    public void onPreviewProgress(int time) {
        if (mTvCurrent != null) {
            // time / 1000 is integer division before the speed is applied, so a time of 2500 at
            // speed 1.5 shows TCUtils.duration(3).
            mTvCurrent.setText(TCUtils.duration((long) (time/ 1000 * mSpeedLevel)));
        }
    }

    @Override
    public void onPreviewFinished() {
        TXLog.d(TAG, "---------------onPreviewFinished-----------------");
        // When a preview pass ends, the selected segment is played again from its start.
        handleOp(3, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
    }

    @Override
    public void onCutChangeKeyUp(int start, int end) {
        // Uses the panel's current segment rather than the start and end arguments.
        handleOp(3, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
    }

    @Override
    public void onFilterChange(Bitmap bitmap) {
    }

    @Override
    public void onGenerateProgress(float progress) {
        Log.d(TAG, "cut progress: " + progress);
        // Turns progress from 0 to 1 into a percentage, for example 0.42 into 42.
        mWorkProgressDialog.setProgress((int) (100 * progress));
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        // Done is re-enabled whatever the result, and the result is stored only when the video
        // info has loaded.
        isCuting = false;
        mTvDone.setEnabled(true);
        mTvDone.setClickable(true);
        if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
            if (mTXVideoInfo != null) {
                mResult = result;
            }

            if (mWorkProgressDialog != null) {
                if (mWorkProgressDialog.isAdded()) {
                    mWorkProgressDialog.dismiss();
                }
            }
            //检查输出视频的宽高是否有效
            Pair<Float, Float> widthAndHeight = MediaManager.getVideoWidthAndHeight(mVideoOutputPath);
            // An output with zero width or height is reported as an error and is not encoded.
            if (widthAndHeight.first <= 0 || widthAndHeight.second <= 0) {
                showText(Utils.getApp().getString(R.string.st_string_id1403));
                return;
            }
            //获取宽高成功,则开始编码
            ffmTransCoding();
        } else {
            if (mWorkProgressDialog != null) {
                if (mWorkProgressDialog.isAdded()) {
                    mWorkProgressDialog.dismiss();
                }
            }
            Toast.makeText(this, result.descMsg, Toast.LENGTH_SHORT).show();
        }
        mCurrentState = 0;
    }

    /**
     * After a successful cut Done stays disabled because encoding follows; after a failure it is
     * re-enabled so the user can retry.
     */
    public void onCutComplete(int retCode) {
        isCuting = false;
        mTvDone.setEnabled(retCode != 0);
        mTvDone.setClickable(retCode != 0);
        if (retCode == 0) {
            hideLoading();
            Pair<Float, Float> widthAndHeight = MediaManager.getVideoWidthAndHeight(mVideoOutputPath);
            if (widthAndHeight.first <= 0 || widthAndHeight.second <= 0) {
                showText(Utils.getApp().getString(R.string.st_string_id1403));
                return;
            }
            //获取宽高成功,则开始编码
            ffmTransCoding();

        } else {
            showText(Utils.getApp().getString(R.string.st_string_id1403));
            hideLoading();
        }
        mCurrentState = 0;
    }

    /**
     * Playback speed from the panel, default 1, used only to scale the time label.
     */
    private float mSpeedLevel = 1f;

    @Override
    public void onSpeedChange(float speedLevel) {
        mSpeedLevel = speedLevel;
    }


    /**
     * Re-encoding is needed when any one of the color, MP3 audio, bitrate or codec checks says so;
     * the checks stop at the first one that does.
     */
    public boolean isEncodingNeeded(String path) {
        if (MediaManager.checkColorProperties(path)) {
            return true;
        }
        if (com.zalbevia.common.utils.Utils.isAudioMP3(path)) {
            return true;
        }
        long fs = new File(path).length();
        long ds = MediaManager.getDuration(path);
        // Bytes times 8000 over milliseconds gives bits per second: 5000000 bytes over 10000 ms is
        // 4000000, above the limit. A duration of 0 with a non-empty file gives infinity, which
        // also counts as above it.
        float br = fs * 8000 / (ds * 1.0F);
        if (br > 2000000F) {
            return true;
        }
        if (MediaManager.checkMediaCodec(path)) {
            return true;
        }
        return false;
    }
}
