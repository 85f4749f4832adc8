/*
 * Lets the user choose a time segment of one local video, previews it, then cuts that segment into
 * a temporary file and either re-encodes or copies it to a destination path before posting a
 * success event and closing. Start passes the source and destination paths in the intent. A
 * background handler reads the video info and hands it to the main handler, which starts the
 * preview and feeds the edit panel, while thumbnails load on a pool thread. Saving runs
 * showDialog, doSave, doTranscode, handleOp(4) and startFormatVideo, whose result comes back as
 * MSG_CUT_VIDEO_INFO to onCutComplete and then ffmTransCoding. mCurrentState (1 playing, 3 paused,
 * 4 cutting, 0 otherwise) and the isCuting and isConverting flags are shared across these steps
 * and block leaving while a job runs.
 */
package com.zalbevia.teacher.txvideosdk.videoeditor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.rtmp.TXLog;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.utils.VideoUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.txvideosdk.videoeditor.Edit;
import com.zalbevia.student.txvideosdk.videoeditor.EditPannel;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.txvideosdk.utils.TCUtils;
import com.zalbevia.student.txvideosdk.widget.VideoWorkProgressFragment;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class TCVideoEditorActivity extends BaseActivity implements View.OnClickListener,
        TXVideoEditer.TXVideoGenerateListener, TXVideoInfoReader.OnSampleProgrocess,
        TXVideoEditer.TXVideoPreviewListener,
        Edit.OnCutChangeListener,
        Edit.OnFilterChangeListener,
        Edit.OnSpeedChangeListener {
    private static final String TAG = TCVideoEditorActivity.class.getSimpleName();

    /**
     * Key under which Start stores the output path; the source path goes under the literal key
     * "single_video", which onCreate reads back.
     */
    private static final String INTENT_DSTPATH = "INTENT_DSTPATH";
    /**
     * 视频 裁剪分辨率
     **/
    private static final int CONVERT_MAX_WIDTH = 1280;
    private static final int CONVERT_MAX_HEIGHT = 720;

    /**
     * Sent by the cut worker to mMainHandler with cutVideo's return code in arg1, where 0 means
     * success; it must differ from MSG_RET_VIDEO_INFO because both go to the same handler.
     */
    public static final int MSG_CUT_VIDEO_INFO = 1002;
    private VideoView mVideoView;
    private TextView mTvCurrent;
    private TextView mTvDone;
    private TextView mTvDuration;
    private LinearLayout mLayoutEditer;

    /**
     * Only handleOp and the cut and stop paths write it: 1 after a preview starts, 3 after a
     * pause, 4 once the cut is started, and 0 when preview is torn down or a job ends.
     */
    private int mCurrentState = 0;
    private VideoWorkProgressFragment mWorkProgressDialog;
    /**
     * Fraction of the expected output size written so far; the timer thread only raises it within
     * one conversion, and the UI clamps it to 0..1 before showing it.
     */
    private float lastProgress = 0;
    /**
     * Timer and task that poll the output file size every 100 ms during re-encoding; both are
     * cancelled and nulled once encodeVideo returns.
     */
    private Timer convertTimer;
    private TimerTask convertTimerTask;

    private String dstPath;
    /**
     * Set on the conversion thread and cleared on the main thread; while true, back navigation
     * only shows a message and a second ffmTransCoding run returns at once.
     */
    private boolean isConverting;

    /**
     * Derived from dstPath, e.g. "/x/out.mp4" becomes "/x/out.mp4.temp.mp4"; it is deleted before
     * each cut and after the copy or re-encode.
     */
    private String mVideoTempPath;
    /**
     * True from the moment the cut worker starts until the cut result, an exception or the
     * progress dialog's stop button resets it.
     */
    private boolean isCuting;

    /**
     * 导入前的信息：传入的视频文件路径
     **/
    private String mTCVideoFilePath;


    // 首次获取TXVideoInfo的消息
    private static final int MSG_LOAD_VIDEO_INFO = 1000;
    /**
     * Carries the TXVideoInfo in obj from the loader thread to the main thread; onDestroy removes
     * any pending one.
     */
    private static final int MSG_RET_VIDEO_INFO = 1001;
    /**
     * Looper thread for mHandler so the blocking info read stays off the main thread; it is quit
     * in onDestroy.
     */
    private HandlerThread mBGMHandlerThread;
    private BackGroundHandler mHandler;


    /**
     * Shared reader singleton; cancel is called before cutting and when leaving so thumbnail
     * sampling stops.
     */
    private TXVideoInfoReader mTXVideoInfoReader;
    private TXVideoEditConstants.TXVideoInfo mTXVideoInfo;
    private TXVideoEditConstants.TXGenerateResult mResult;



    /**
     * Supplies the selected segment bounds in milliseconds, which the cut divides by 1000 and
     * showDialog compares with 15 * 60 * 1000.
     */
    private EditPannel mEditPannel;
    /**
     * Created during construction on the main thread, so the conversion worker and its timer use
     * it to run UI updates there.
     */
    private Handler handler = new Handler();

    /**
     * Set by the speed control and used only to scale the displayed preview time.
     */
    private float mSpeedLevel = 1;



    /**
     * Builds the explicit intent for this activity; both paths are logged at error level before
     * starting it.
     */
    public static void Start(Context context, String dstPath, String filePath) {
        Log.e("TAG", "filepath: "+filePath + " dstPath: "+dstPath);
        Intent intent = new Intent(context, TCVideoEditorActivity.class);
        intent.putExtra(INTENT_DSTPATH, dstPath);
        intent.putExtra("single_video", filePath);
        context.startActivity(intent);
    }



    /**
     * The paths must be read from the intent before initViews, which hands the source path to the
     * video view, and before initData, which reads info and thumbnails from it. The screen is kept
     * on while this window is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_video_editer);
        dstPath = getIntent().getStringExtra(INTENT_DSTPATH);
        mVideoTempPath = dstPath + ".temp.mp4";
        mTCVideoFilePath = getIntent().getStringExtra("single_video");
        initViews();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * While a cut or conversion runs, the activity stays open and only shows a message.
     */
    @Override
    public void onBackPressed() {
        if (isCuting || isConverting) {
            showText(Utils.getApp().getString(R.string.te_string_id1535));
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When paused while cutting, the state is reset to idle and the progress dialog is
        // dropped. Otherwise only playback pauses. The done button is enabled again unless a cut
        // or its transcode is still running.
        boolean cutting = mCurrentState == 4 || isCuting || isConverting;
        // The busy value above is taken before handleOp(6) sets the state to 0, because after that
        // reset a running cut would no longer be visible in mCurrentState.
        if (mCurrentState == 4) {
            handleOp(6, 0, 0);
            if (mWorkProgressDialog != null && mWorkProgressDialog.isAdded()) {
                mWorkProgressDialog.dismiss();
            }
        } else {
            handleOp(1, 0, 0);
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



    /**
     * The loader thread is stopped and its queued info message removed first, so no late info
     * message starts playback on a player being released. The preview is reset before the player
     * goes.
     */
    @Override
    protected void onDestroy() {
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        mBGMHandlerThread.quit();
        mMainHandler.removeMessages(MSG_RET_VIDEO_INFO);
        handleOp(6, 0, 0);
        mTXVideoInfoReader.cancel();
        mVideoView.releasePlayer();
        super.onDestroy();
    }

    /**
     * The done button opens the save check. The back button defers to onBackPressed while a job
     * runs; otherwise it cancels thumbnail reading and resets the preview state before finishing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_done) {
            showDialog();
        } else if (id == R.id.back_tv) {
            if (isConverting || isCuting) {
                onBackPressed();
            } else {
                mTXVideoInfoReader.cancel();
                handleOp(6, 0, 0);
                finish();
            }
        }
    }

    /**
     * The done button starts unclickable and only becomes clickable once video info arrives. The
     * loading view is posted so it appears after the video view is attached, and it is hidden
     * either one second after info arrives or when info cannot be read.
     */
    private void initViews() {
        mEditPannel = (EditPannel) findViewById(R.id.edit_pannel);
        mEditPannel.setCutChangeListener(this);
        mEditPannel.setFilterChangeListener(this);
        mEditPannel.setSpeedChangeListener(this);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mVideoView = ((VideoView)findViewById(R.id.video_view));
        mVideoView.setData(mTCVideoFilePath);
        mVideoView.setCircular(true);
        mVideoView.hideWindowView();
        mVideoView.forbidHeadView(true);
        mVideoView.getSeekBar().setVisibility(View.INVISIBLE);


        mTvDone = (TextView) findViewById(R.id.btn_done);
        mTvDone.setOnClickListener(this);
        mTvDone.setClickable(false);

        mLayoutEditer = (LinearLayout) findViewById(R.id.layout_editer);
        mLayoutEditer.setEnabled(true);

        findViewById(R.id.back_tv).setOnClickListener(this);

        mVideoView.post(() -> {
            showLoading(null);
        });

        initWorkProgressPopWin();

    }

    /**
     * The dialog is built once. Its stop button clears isCuting, re-enables saving and returns the
     * state to 0. Progress is reset to 0 on every call.
     */
    private void initWorkProgressPopWin() {
        if (mWorkProgressDialog == null) {
            mWorkProgressDialog = new VideoWorkProgressFragment();
            mWorkProgressDialog.setOnClickStopListener(v -> {
                mTvDone.setClickable(true);
                mTvDone.setEnabled(true);
                isCuting = false;
                mWorkProgressDialog.dismiss();
                showText(Utils.getApp().getString(R.string.te_string_id1536));
                mWorkProgressDialog.setProgress(0);
                mCurrentState = 0;
            });
        }
        mWorkProgressDialog.setProgress(0);
    }

    /**
     * 对视频进行播放的操作
     **/
    private synchronized boolean handleOp(int opType, int convertStart, int convertEnd) {
        // Returns true when the requested operation changed anything. Op 0 starts only from state
        // 0 or 3 and needs convertEnd > 0. Op 1 pauses only while playing. Op 3 restarts the
        // preview from any state except 4. Op 4 pauses, then starts the cut and sets state 4. Op 6
        // pauses and returns to 0. Other codes return false. Example: info with duration 10000
        // calls handleOp(3, 0, 10000), which plays 0 to 10000 and sets state 1. The cut result
        // arrives as a queued main-thread message, so it is handled after state 4 is set here.
        switch (opType) {
            case 0://开始视频预览
                if (mCurrentState == 0 || mCurrentState == 3) {
                    if (convertEnd <= 0) {
                        return false;
                    }
                    mVideoView.setPlayTimelineScope(convertStart, convertEnd);
                    mVideoView.playVideoByPosition(convertStart);
                    mCurrentState = 1;
                    return true;
                }
                break;
            case 1://暂停 预览状态
                if (mCurrentState == 1) {
                    mVideoView.pauseVideo();
                    mCurrentState = 3;
                    return true;
                }
                break;
            case 3://准备视频预览
                if (mCurrentState == 4) {//处于编辑状态
                    return false;
                }
                mVideoView.setPlayTimelineScope(convertStart, convertEnd);
                mVideoView.playVideoByPosition(convertStart);
                mCurrentState = 1;
                return true;
            case 4://开始转码
                if (mCurrentState == 1 || mCurrentState == 3) {
                    mVideoView.pauseVideo();
                }
                startFormatVideo();
                mCurrentState = 4;
                return true;
            case 6://销毁视频预览
                if (mCurrentState == 1 || mCurrentState == 3) {
                    mVideoView.pauseVideo();
                }
                mCurrentState = 0;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The handler needs the looper of the started thread. Info loading is queued on that thread,
     * while ten thumbnails are sampled on a single-thread pool, with this activity as the callback
     * that receives each bitmap.
     */
    private void initData() {
        mBGMHandlerThread = new HandlerThread("LoadData");
        mBGMHandlerThread.start();
        mHandler = new BackGroundHandler(mBGMHandlerThread.getLooper());

        mTXVideoInfoReader = TXVideoInfoReader.getInstance();
        // 触发首次获取TXVideoInfo信息
        mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_INFO);
        // 获取视频略缩图
        ThreadUtils.getSinglePool().execute(() -> mTXVideoInfoReader.getSampleImages(10, mTCVideoFilePath, TCVideoEditorActivity.this));

    }


    /**
     * 点击保存
     **/
    private void showDialog() {

        // Segment length is in milliseconds: more than 900000 (15 minutes) or at most 3000 is
        // rejected with a message. For example, 2000 to 5000 gives 3000 and is rejected, while
        // 2000 to 5001 is accepted. Confirming runs doSave; cancelling does nothing.
        int segmentDuration = mEditPannel.getSegmentTo() - mEditPannel.getSegmentFrom();
        if (segmentDuration > 15 * 60 * 1000) {
            showText(Utils.getApp().getString(R.string.te_string_id1537));
            return;
        }
        if (segmentDuration <= 3 * 1000) {
            showText(Utils.getApp().getString(R.string.te_string_id1538));
            return;
        }

        //保存？
        showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id1539), v -> {
            doSave();
        }, v-> {});

    }

    /**
     * 开始转码
     * 对视频进行裁剪
     **/
    private void doTranscode() {
        // Locks the done button and editor and stops thumbnail reading before handleOp(4) starts
        // the cut, so no second save can begin meanwhile.
        mTvDone.setEnabled(false);
        mTvDone.setClickable(false);
        mTXVideoInfoReader.cancel();
        mLayoutEditer.setEnabled(false);
        handleOp(4, 0, 0);

    }


    /**
     * Clears any old temp file, shows a loading view and runs the cut on a cached pool thread.
     * Success and return-code failures reach onCutComplete through mMainHandler; an exception
     * resets the flags, button and state directly on the main thread.
     */
    private void startFormatVideo() {
        deleteTempFile();
        showLoading(Utils.getApp().getString(R.string.te_string_id1542), STYLE_TRANSPARENT);
        ThreadUtils.getCachedPool().execute(() -> {
            try {
                // The cut below takes whole seconds by integer division, e.g. a segment from 2500
                // to 65800 starts at 2 and lasts 63.
                isCuting = true;
                // 剪切视频
                int result = MediaManager.GetInstance(this).cutVideo(
                        mTCVideoFilePath,
                        mVideoTempPath,
                        mEditPannel.getSegmentFrom() / 1000,
                        (mEditPannel.getSegmentTo() - mEditPannel.getSegmentFrom()) / 1000
                );
                //删除原生的视频文件
                boolean delResult = result == 0 && new File(mTCVideoFilePath).delete();
                // The source file is deleted only after a successful cut, so a failed cut can be
                // retried.
                Log.i(TAG, "startFormatVideo -> 裁剪前的文件是否删除成功: " + delResult);
                // Message.obtain reuses a pooled message; arg1 carries the return code to
                // onCutComplete.
                Message message = Message.obtain();
                message.what = MSG_CUT_VIDEO_INFO;
                message.arg1 = result;
                mMainHandler.sendMessage(message);
            }catch (Exception e) {
                // 剪切视频失败
                mMainHandler.post(() -> {
                    isCuting = false;
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_string_id1541));
                    mTvDone.setEnabled(true);
                    mTvDone.setClickable(true);
                    mCurrentState = 0;
                });

            }
        });

    }


    /**
     * Applies the same locking steps and then delegates to doTranscode.
     */
    private void doSave() {
        mTvDone.setEnabled(false);
        mTvDone.setClickable(false);
        mTXVideoInfoReader.cancel();
        mLayoutEditer.setEnabled(false);
        doTranscode();
    }


    /**
     * Shown when the file info cannot be read; the OK button only dismisses it, and the activity
     * stays open with saving never enabled.
     */
    private void showUnSupportDialog(String msg) {
        Dialog mDialog = new Dialog(this, R.style.ConfirmDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.te_dialog_ugc_tip,null);
        mDialog.setContentView(v);
        TextView mDialogTitle = (TextView) mDialog.findViewById(R.id.tv_title);
        TextView mDialogMsg  = (TextView) mDialog.findViewById(R.id.tv_msg);
        Button mBtnOK   = (Button) mDialog.findViewById(R.id.btn_ok);
        mDialogTitle.setText(Utils.getApp().getString(R.string.te_string_id1544));
        mDialogMsg.setText(msg);
        mBtnOK.setOnClickListener(v12 -> mDialog.dismiss());
        mDialog.show();
    }


    /**
     * Runs on the loader thread. getVideoFileInfo blocks there, and the result is always handed to
     * the main thread, either as MSG_RET_VIDEO_INFO or as a posted dialog when it is null.
     */
    class BackGroundHandler extends Handler {
        public BackGroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case MSG_LOAD_VIDEO_INFO: //首次获取TXVideoInfo
                    TXVideoEditConstants.TXVideoInfo info = mTXVideoInfoReader.getVideoFileInfo(mTCVideoFilePath);
                    if (info == null) {
                        mMainHandler.post(() -> {
                            hideLoading();
                            showUnSupportDialog(Utils.getApp().getString(R.string.te_string_id1550));
                        });
                    } else {
                        Message msg1 = new Message();
                        msg1.what = MSG_RET_VIDEO_INFO;
                        msg1.obj = info;
                        mMainHandler.sendMessage(msg1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created when the activity is constructed, so it exists before onCreate and the loader thread
     * use it. For video info it starts the preview over the whole duration, which is in the same
     * unit as the panel's segment bounds, hides loading a second later, enables saving and fills
     * the panel and time labels.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RET_VIDEO_INFO://首次获取TXVideoInfo
                    mTXVideoInfo = (TXVideoEditConstants.TXVideoInfo) msg.obj;
                    handleOp(3, 0, (int) mTXVideoInfo.duration);
                    mMainHandler.postDelayed(TCVideoEditorActivity.this::hideLoading,1000);

                    mTvDone.setClickable(true);
                    mEditPannel.setMediaFileInfo(mTXVideoInfo);

                    String duration = TCUtils.duration(mTXVideoInfo.duration);
                    String currentTime = TCUtils.duration(0);
                    mTvCurrent.setText(currentTime);
                    mTvDuration.setText(duration);
                    break;
                case MSG_CUT_VIDEO_INFO://剪切视频后得到的信息
                    int result = msg.arg1;
                    onCutComplete(result);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Scales the reported fraction to a percentage for the dialog, e.g. 0.42 becomes 42.
     */
    @Override
    public void onGenerateProgress(float progress) {
        Log.d(TAG, "cut progress: " + progress);
        mWorkProgressDialog.setProgress((int) (progress * 100));
    }

    /**
     * vod生成剪切结束
     **/
    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        // On success it dismisses the dialog and requires a positive width and height for the temp
        // file before handing it to ffmTransCoding; the early return on a bad size skips the state
        // reset at the end. On failure it shows the result's message and re-enables saving.
        isCuting = false;
        if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
            if (mTXVideoInfo != null) {
                mResult = result;
            }

            if (mWorkProgressDialog != null && mWorkProgressDialog.isAdded()) {
                mWorkProgressDialog.dismiss();
            }


            Pair videoWidthAndHeight = com.zalbevia.teacher.manager.MediaManager.getVideoWidthAndHeight(mVideoTempPath);
            if ((Float)videoWidthAndHeight.first <= 0 || (Float)videoWidthAndHeight.second <= 0) {
                showText(Utils.getApp().getString(R.string.te_string_id45));
                return;
            }

            ffmTransCoding();


        } else {
            if (mWorkProgressDialog != null && mWorkProgressDialog.isAdded()) {
                mWorkProgressDialog.dismiss();
            }
            showText(result.descMsg);
            mTvDone.setEnabled(true);
            mTvDone.setClickable(true);
        }
        mCurrentState = 0;
    }

    /**
     * Runs on the main thread via MSG_CUT_VIDEO_INFO. On code 0 the done button stays disabled
     * because the output step follows at once; any other code re-enables it and shows a failure
     * message. Both paths hide loading and return the state to 0.
     */
    public void onCutComplete(int retCode) {
        // 剪切结束
        isCuting = false;
        mTvDone.setEnabled(retCode != 0);
        mTvDone.setClickable(retCode != 0);

        if (retCode == 0) {
            hideLoading();
            ffmTransCoding();
        } else {
            showText(Utils.getApp().getString(R.string.te_string_id1546));
            hideLoading();
        }
        mCurrentState = 0;
    }

    /**
     * Any one check makes re-encoding necessary, and they run in order: colour properties, MP3
     * audio, bit rate, then codec. Only when all four are false is the cut file copied as is.
     */
    public boolean isEncodingNeeded(String videoPath) {
        if (MediaManager.checkColorProperties(videoPath)) {
            return true;
        }

        if (com.zalbevia.common.utils.Utils.isAudioMP3(videoPath)) {
            return true;
        }
        // 码率超过 2Mbps 需要转码
        float normalVideoBitRate = new File(videoPath).length() * 8000L / ((long) MediaManager.getDuration(videoPath) * 1f);
        // Bit rate is bytes * 8000 / duration in milliseconds, giving bits per second. For
        // example, 30,000,000 bytes over 60,000 ms gives 4,000,000, which is above 2,000,000. A
        // zero duration with a non-empty file gives an infinite rate, so the check passes.
        if (normalVideoBitRate > 2000000) {
            return true;
        }


        if (MediaManager.checkMediaCodec(videoPath)) {
            return true;
        }

        return false;
    }

    /**
     * The re-encode branch runs on a new thread and reports progress from the growing output size.
     * The other branch copies the temp file on a pool thread. Both delete the temp file, and a
     * successful run posts the success event with dstPath and finishes.
     */
    private void ffmTransCoding() {
        // 判断是否需要转码

        if (isEncodingNeeded(mVideoTempPath)) {
            hideLoading();
            //需要转码
            showProgressView(Utils.getApp().getString(R.string.te_string_id1547));
            updateProgressView(0);
            new Thread(() -> {
                try {
                    if (isConverting) {
                        return;
                    }
                    isConverting = true;

                    // 后台定时器+前台UI刷新监听转码进度

                    lastProgress = 0;
                    long originVideoDuration = com.zalbevia.teacher.manager.MediaManager.getDuration(mVideoTempPath);
                    // 使用ffmpeg转码
                    File len = new File(dstPath);
                    // Expected output size assumes 2,000,000 bits per second, so duration in ms *
                    // 2,000,000 / 8000 gives bytes. For example, 60,000 ms gives 15,000,000 bytes,
                    // and 6,000,000 bytes written so far reads as 0.4.
                    long bitRate = 2000000L;
                    float fileSize = originVideoDuration * bitRate / 8000L;
                    convertTimer = new Timer();
                    convertTimerTask = new TimerTask(){
                        @Override
                        public void run(){
                            try {
                                handler.post(()-> {
                                    if(isConverting) {
                                        if(progressView != null&&!progressView.isShown()) {
                                            showProgressView(Utils.getApp().getString(R.string.te_string_id1547));
                                        }

                                        updateProgressView(Math.max(0,Math.min(1,lastProgress)));
                                    }
                                });
                                // Each tick posts the value from the previous tick before
                                // computing a new one, so the bar lags by one 100 ms interval. A
                                // smaller reading never lowers lastProgress.
                                float progress = len.length() / fileSize;
                                if (progress >= lastProgress) {
                                    lastProgress = progress;
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    };
                    convertTimer.schedule(convertTimerTask, 0, 100);

                    // 选取视频的方向
                    float videoDar = mVideoView.getVideoDar();
                    // A display aspect ratio above 1 counts as landscape, e.g. 16:9 ≈ 1.78; a
                    // square video is treated as portrait.
                    boolean isLandscape = videoDar > 1.0F;

                    VideoUtils.encodeVideo(mVideoTempPath, dstPath, isLandscape);
                    if (convertTimer != null) {
                        convertTimer.cancel();
                        convertTimer = null;
                    }
                    if (convertTimerTask != null) {
                        convertTimerTask.cancel();
                        convertTimerTask = null;
                    }

                    // encodeVideo has returned by this point, so success is judged only by whether
                    // dstPath exists; in either case the temp file is removed and the progress
                    // view hidden.
                    handler.post(() -> {
                        isConverting = false;
                        if (new File(dstPath).exists()) {
                            EventManager.GetInstance().post(new EventConsts.VideoCutOrChooseSuccessEvent(dstPath));
                            finish();
                        } else {
                            showText(Utils.getApp().getString(R.string.te_string_id1549));
                        }
                        // 删除临时文件
                        deleteTempFile();
                        hideProgressView();
                    });
                } catch (RuntimeException e) {
                    // Only runtime exceptions land here. The timer is stopped, then the main
                    // thread clears the flag, removes the temp file and shows the exception
                    // message.
                    if (convertTimer != null) {
                        convertTimer.cancel();
                        convertTimer = null;
                    }
                    handler.post(() -> {
                        isConverting = false;
                        deleteTempFile();
                        hideProgressView();
                        showText(e.getMessage());
                    });
                }
            }).start();
        } else {
            ThreadUtils.getSinglePool().execute(() -> {
                // 不需要转码的视频
                CommonUtils.copyFile(mVideoTempPath, dstPath);
                // The temp file is deleted after the copy returns. The UI work then goes to the
                // main thread because this runs on a pool thread.
                deleteTempFile();
                handler.post(() -> {
                    hideLoading();
                    EventManager.GetInstance().post(new EventConsts.VideoCutOrChooseSuccessEvent(dstPath));
                    finish();
                });
            });
        }
    }

    /**
     * 将缩略图加到编辑面板
     **/
    @Override
    public void sampleProcess(final int number, final Bitmap bmp) {
        // Called from the reader's sampling thread, so the bitmap is added to the panel on the
        // main thread; number is the thumbnail's index.
        mMainHandler.post(() -> mEditPannel.addBitmap(number, bmp));
        TXLog.d(TAG, "number = " + number + ",bmp = " + bmp);
    }

    @Override
    public void onPreviewProgress(int time) {
        if (mTvCurrent != null) {
            // time / 1000 truncates before scaling by speed, e.g. 7500 with speed 2 formats 14.
            mTvCurrent.setText(
                    TCUtils.duration(
                            (long)( (time / 1000) * mSpeedLevel) ));
        }
    }


    @Override
    public void onCutChangeKeyDown() {

    }

    /**
     * The passed progress values are ignored; the preview restarts over the panel's current
     * segment, and handleOp does nothing while a cut is in state 4.
     */
    @Override
    public void onCutChangeKeyUp(int leftProgress, int rightProgress) {
        handleOp(3, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
    }

    @Override
    public void onFilterChange(Bitmap bmp) {

    }

    @Override
    public void onSpeedChange(float speedLevel) {
        mSpeedLevel = speedLevel;
    }


    /**
     * Replays the selected segment from its start when the preview ends, unless a cut is in
     * progress.
     */
    @Override
    public void onPreviewFinished() {
        TXLog.d(TAG, "---------------onPreviewFinished-----------------");
        handleOp(3, mEditPannel.getSegmentFrom(), mEditPannel.getSegmentTo());
    }


    /**
     * Called both before a cut and after output is produced, so it runs whether or not the temp
     * file exists.
     */
    private void deleteTempFile() {
        FileUtils.delete(mVideoTempPath);
    }

}
