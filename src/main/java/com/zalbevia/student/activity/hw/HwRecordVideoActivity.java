/*
 * Runs a homework answer screen that previews the camera on a SurfaceView, records one clip to a
 * fixed temp file, checks it after stopping, re-encodes it when needed and, on submit, copies it
 * to the path the caller supplied. The three flags isRecording, isConverting and isComplete are
 * set together by the updateView methods, and onResume reads them to restore the waiting or
 * finished layout. Stopping moves to a worker thread that posts back through the main-thread
 * handler to ffmTransCoding. That step either goes straight to updateViewByVideo or copies the
 * clip to a second temp path and converts it back into the first while a timer reports progress.
 * TXVideoEditer output returns through onGenerateProgress and onGenerateComplete.
 */
package com.zalbevia.student.activity.hw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.manager.entity.MediaColorProperties;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.exception.MediaProcessException;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.AlbumHelper;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DeviceUtil;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

/**
 * 主要功能提录像
 */
public class HwRecordVideoActivity extends HwBaseActivity implements TXVideoEditer.TXVideoGenerateListener {


    /**
     * Intent extra keys that Start writes and initData reads back.
     */
    private static final String INTENT_VIDEO_PATH = "INTENT_VIDEO_PATH";
    private static final String INTENT_NEED_SUBMIT = "INTENT_NEED_SUBMIT";


    /**
     * 录制最长时间  单位毫秒
     */
    private final int MAX_DURATION = 15 * 60 * 1000 + 500;

    /**
     * 允许保存的最小时间  单位毫秒
     */
    private final int MIN_DURATION = 3 * 1000;
    /**
     * 转码最大宽度
     */
    private static final int CONVERT_MAX_WIDTH = 1280;
    /**
     * 转码最大高度
     */
    private static final int CONVERT_MAX_HEIGHT = 720;

    /**
     * Values held in cameraPosition. updateViewToWait resets it to CAMERA_BACK, switchCamera flips
     * it, and the orientation listener changes the rotation only for CAMERA_FRONT.
     */
    private static final int CAMERA_FRONT = 0;
    private static final int CAMERA_BACK = 1;

    /**
     * Fixed file name, so each launch can clear a recording left by an earlier session before any
     * exists-check runs.
     */
    private final String TEMP_FILE_NAME = "student_temp_record_video.mp4";

    /**
     * Wall-clock start of the current recording in milliseconds. Each timer tick subtracts it from
     * the current time to get the elapsed time shown in recTimeTextView.
     */
    private long recordTimestamp;
    /**
     * Started by updateRecordingView with a 200 ms period, then cancelled and nulled by the worker
     * thread in stopRecordVideo.
     */
    private Timer videoTimer;
    private boolean isRecording = false;

    private boolean isSurfaceCreated;
    /**
     * isComplete means a checked recording sits at tempRecordVideoPath. isConverting covers the
     * span from stopping until a final layout is chosen, and while it is set onResume leaves the
     * views alone.
     */
    private boolean isComplete = false;
    private boolean isConverting = false;

    private SurfaceHolder surfaceHolder;

    private TextView recTimeTextView;

    private ImageView cancelImageView;
    // 切换前后置摄像头
    private ImageView switchImageView;

    private Button recordBtn;
    private Button playBtn;

    private ImageView videoImageView;
    /**
     * First frame of the finished clip, shown in videoImageView. It is cleared when a new
     * recording starts.
     */
    private Bitmap previewBitmap;

    private SurfaceView surfaceView;
    private TextView submitTextView;
    private RatioRelativeLayout ratioRelativeLayout;

    /**
     * During ffmTransCoding, polls the growing output file every 100 ms to estimate conversion
     * progress.
     */
    private Timer convertTimer;

    private TimerTask convertTimerTask;
    private TimerTask videoTimerTask;

    /**
     * Serves as both the recorder's output and the converter's output. tempConvertPath holds the
     * copy that the converter reads.
     */
    private String tempRecordVideoPath;
    private String tempConvertPath;

    /**
     * Destination taken from the intent. showFinishDialog copies the accepted recording here.
     */
    private String videoPath;

    private TXVideoEditer txVideoEditer;

    private MediaPlayer mediaPlayer;
    private Handler handler;
    private boolean needSubmit;
    // 录制视频的角度，默认为90度
    private int rotationRecord = 90;
    // 摄像头位置--前置or后置
    private int cameraPosition = 1;

    /**
     * Highest fraction of the estimated output size seen so far. It only rises and is clamped to
     * 0..1 before display.
     */
    private float lastProgress = 0;

    /**
     * Convenience overload that sets needSubmit to true.
     */
    public static void Start(Context context, String videoPath, StudentHomework studentHomework, Homework homework) {
        Start(context, videoPath, studentHomework, homework, true);
    }

    /**
     * Builds the homework intent through GetHomeworkIntent and adds the target path and the submit
     * flag.
     */
    public static void Start(Context context, String videoPath, StudentHomework studentHomework, Homework homework, boolean needSubmit) {
        Intent intent = GetHomeworkIntent(context, HwRecordVideoActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_VIDEO_PATH, videoPath);
        intent.putExtra(INTENT_NEED_SUBMIT, needSubmit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When checkGotoTabFlag returns true, onCreate returns before any layout, data or view is
        // set up.
        if (checkGotoTabFlag())
            return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_record_video);
        // initData must run first, because the listeners that initView attaches read the temp
        // paths it sets.
        initData();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation listener is rebuilt only when nothing is recording or converting. The
        // layout is restored only when not converting, because the conversion callbacks set the
        // final layout themselves.
        if (!isRecording && !isConverting) {
            rotationListener();
        }
        if (!isConverting) {
            if (isComplete) {
                updateViewToComplete();
            } else {
                updateViewToWait();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops the recorder, which starts the same check and
        // convert pipeline as a manual stop.
        if (isRecording) {
            stopRecordVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the screen deletes both temp files, so a recording that was never submitted
        // is lost.
        deleteTempFile();
        if (orientationEventListener != null)
            orientationEventListener.disable();
        mediaManager.stopCameraPreview();
        mediaManager.releaseCamera();
        // Clears the editor listener so generate callbacks do not reach a destroyed activity.
        if (txVideoEditer != null)
            txVideoEditer.setVideoGenerateListener(null);
    }

    @Override
    public void onBackPressed() {
        backEvent();
    }

    private void backEvent() {
        // The two dialogs differ only in their message, chosen by whether a recording file exists.
        // Confirming deletes the temp files and finishes, while cancel passes no action.
        if (new File(tempRecordVideoPath).exists()) {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id514), v -> {
                deleteTempFile();
                handleFinish();
            }, null);
        } else {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id325), v -> {
                deleteTempFile();
                handleFinish();
            }, null);
        }
    }

    private void initData() {
        // Every question of the current topic gets tempRecordVideoPath as its temp answer path,
        // before the file exists.
        tempRecordVideoPath = GlobalSettingManager.GetAnswerUploadPath() + TEMP_FILE_NAME;
        tempConvertPath = tempRecordVideoPath + ".temp.mp4";
        // Clears leftovers so the exists-checks in backEvent and in the submit button see only
        // this session's recording.
        deleteTempFile();

        if (!DataUtils.isListEmpty(homework.topics)) {
            for (Question question : homeworkManager.getCurrentTopic().questions) {
                question.answerTempFilePath = tempRecordVideoPath;
            }
        }

        // Defaults to true, which matches the four-argument Start.
        needSubmit = getIntent().getBooleanExtra(INTENT_NEED_SUBMIT, true);
        videoPath = getIntent().getStringExtra(INTENT_VIDEO_PATH);
        txVideoEditer = new TXVideoEditer(this);
        txVideoEditer.setVideoGenerateListener(this);
        mediaPlayer = new MediaPlayer();
        //播放时保持屏幕常亮
        mediaPlayer.setScreenOnWhilePlaying(true);
        handler = new Handler();
    }

    /**
     * 绑定组件
     */
    private void initView() {
        cancelImageView = findViewById(R.id.recordvideo_cancel_text);
        cancelImageView.setOnClickListener(v -> backEvent());

        switchImageView = findViewById(R.id.recordvideo_switch);
        switchImageView.setOnClickListener(v-> switchCamera());

        videoImageView = findViewById(R.id.recordvideo_videoimg);

        submitTextView = findViewById(R.id.header_right_text_btn);
        // Accepts at most one click per 3000 ms. With a temp recording it submits. Otherwise it
        // warns only when videoPath also has no file, and if videoPath already holds a file the
        // click does nothing.
        submitTextView.setOnClickListener(v -> {
            if (ViewUtils.isFastClick(3000))  //防止重复点击
                return;
            if (FileUtils.isFileExists(tempRecordVideoPath))
                showFinishDialog();
            else if (!FileUtils.isFileExists(videoPath))
                showText(Utils.getApp().getString(R.string.st_string_id516));

        });
        ratioRelativeLayout = findViewById(R.id.surface_view_container);
        surfaceView = findViewById(R.id.recordvideo_surface);
        recTimeTextView = findViewById(R.id.recordvideo_recordduration);
        recordBtn = findViewById(R.id.recordvideo_recordbtn);
        // The permission check comes first, then the fast-click guard. A click then stops an
        // active recording, discards a finished one and reopens the camera, or starts a new
        // recording.
        recordBtn.setOnClickListener(v -> getRecordVideoPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (ViewUtils.isFastClick()) {
                    return;
                }
                if (isRecording) {
                    stopRecordVideo();
                } else if (isComplete) {
                    deleteTempFile();
                    updateViewToWait();
                } else {
                    startRecordVideo();
                }
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                showText(Utils.getApp().getString(R.string.st_string_id517));
            }
        }));

        playBtn = findViewById(R.id.recordvideo_playbtn);
        playBtn.setOnClickListener(v ->{
            // Closes the camera before playback opens through gotoVideo.
            mediaManager.closeCamera();
            if (FileUtils.isFileExists(tempRecordVideoPath)) {
                gotoVideo(this, tempRecordVideoPath, Utils.getApp().getString(R.string.st_string_id93));
            } else {
                showText(Utils.getApp().getString(R.string.st_string_id519));
            }
        });

        // Runs last because it needs surfaceView, which is bound just above.
        createSurfacedHolder();
    }

    /**
     * 录制完等待状态
     */
    private void updateViewToWait() {
        // Resets all three flags and rebuilds the camera completely (stop preview, release, open),
        // so a switch to the front camera does not survive a reset. openCamera failures are only
        // printed, and the orientation listener is recreated at the end.
        isConverting = false;
        isRecording = false;
        isComplete = false;
        videoImageView.setVisibility(View.GONE);
        cancelImageView.setVisibility(View.VISIBLE);
        recTimeTextView.setText("00:00:00");
        switchImageView.setVisibility(View.VISIBLE);

        recordBtn.setText("");
        recordBtn.setSelected(false);
        // cameraPosition is reset to CAMERA_BACK before the camera is reopened with the default
        // openCamera call.
        cameraPosition = CAMERA_BACK;

        submitTextView.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);

        mediaManager.stopCameraPreview();
        mediaManager.releaseCamera();
        try {
            mediaManager.openCamera(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rotationListener();
    }

    /**
     * 正在录制状态
     */
    private void updateRecordingView() {
        // Sets the recording layout, hiding cancel, switch, submit and play, and starts the
        // elapsed-time ticker.
        isRecording = true;
        isComplete = false;
        videoImageView.setVisibility(View.GONE);

        cancelImageView.setVisibility(View.GONE);
        switchImageView.setVisibility(View.GONE);

        recordBtn.setText("");
        recordBtn.setSelected(true);
        submitTextView.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        //计时开始
        recordTimestamp = System.currentTimeMillis();
        // This local handler is created on the main thread and hides the field. The TimerTask runs
        // on the Timer's thread, so each label update is posted through it.
        Handler handler = new Handler();
        videoTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    long timestamp = System.currentTimeMillis() - recordTimestamp;
                    recTimeTextView.setText(formatTime(timestamp));
                    // MAX_DURATION is 900,500 ms. A tick at 900,600 ms elapsed exceeds it, so the
                    // label is clamped to the limit and recording stops, with ticks every 200 ms
                    // limiting the overrun.
                    if (timestamp > MAX_DURATION) {
                        recTimeTextView.setText(formatTime(MAX_DURATION));
                        stopRecordVideo();
                        showText(Utils.getApp().getString(R.string.st_string_id520));
                    }
                });
            }
        };
        videoTimer = new Timer();
        videoTimer.scheduleAtFixedRate(videoTimerTask, 0, 200);
        // Freezes rotationRecord for the whole recording. The listener also returns early while
        // isRecording is set.
        orientationEventListener.disable();
    }

    /**
     * 录制完成状态
     */
    private void updateViewToComplete() {
        isConverting = false;
        isRecording = false;
        isComplete = true;
        // The label shows the duration read from the file, not the elapsed wall-clock time.
        recTimeTextView.setText(formatTime(MediaManager.getDuration(tempRecordVideoPath)));
        videoImageView.setVisibility(View.VISIBLE);

        // If no frame can be read, the image view keeps whatever it showed before.
        previewBitmap = MediaManager.getFirstVideoFrame(tempRecordVideoPath);
        if (previewBitmap != null) {
            videoImageView.setImageBitmap(previewBitmap);
        }

        cancelImageView.setVisibility(View.VISIBLE);
        switchImageView.setVisibility(View.GONE);

        recordBtn.setText(Utils.getApp().getString(R.string.st_string_id521));
        recordBtn.setSelected(false);
        submitTextView.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.VISIBLE);

        // Needs orientationEventListener to be non-null, which rotationListener ensures through
        // onResume.
        orientationEventListener.enable();

    }

    /**
     * 开始录制视频
     */
    private boolean startRecordVideo() {

        // isSurfaceCreated is set by the surface callback. Recording is refused until the surface
        // exists.
        if (!isSurfaceCreated) {
            showText(Utils.getApp().getString(R.string.st_string_id522));
            return false;
        }

        previewBitmap = null;
        //调用mediaManager的开始录制
        boolean result = mediaManager.startRecordVideo(tempRecordVideoPath, surfaceHolder, rotationRecord);
        if (result) {
            updateRecordingView();
        } else {
            showText(Utils.getApp().getString(R.string.st_string_id517));
        }
        return result;
    }

    /**
     * 结束录制视频
     */
    private void stopRecordVideo() {
        // isConverting is set before the worker starts, so onResume and onGenerateProgress treat
        // the screen as busy.
        Log.d("HwRecordVideoActivity", "" + isSurfaceCreated);

        isRecording = false;
        isConverting = true;
        showLoading(Utils.getApp().getString(R.string.st_string_id524));
        // Stopping the recorder and inspecting the file happen off the main thread, and every view
        // change is posted back through the handler.
        new Thread(() -> {
            if (isSurfaceCreated)
                mediaPlayer.setDisplay(surfaceHolder);
            if (videoTimer != null) {
                videoTimer.cancel();
                videoTimer = null;
            }
            if (videoTimerTask != null) {
                videoTimerTask.cancel();
                videoTimerTask = null;
            }
            try {
                File file = new File(tempRecordVideoPath);
                //1.结束视频录制并释放资源
                mediaManager.stopRecordVideo();

                //录制时长过短
                if ((MediaManager.getDuration(tempRecordVideoPath)) < MIN_DURATION) {
                    // Worked case: a 2,400 ms clip is under MIN_DURATION (3000 ms), so it is
                    // deleted and the screen returns to waiting.
                    deleteTempFile();
                    //切换到主线程
                    handler.post(() -> {
                        showText(Utils.getApp().getString(R.string.st_string_id525));
                        hideLoading();
                        updateViewToWait();
                    });
                    return;
                }

                //文件超过5GB
                if (file.length() > 5L * 1024 * 1024 * 1024) {
                    deleteTempFile();
                    handler.post(() -> {
                        showText(getString(R.string.video_limit));
                        hideLoading();
                        updateViewToWait();
                    });
                    return;
                }
                // A gallery copy is saved unless DeviceUtil.isTTLXMonitor returns true.
                if (!DeviceUtil.isTTLXMonitor())
                    AlbumHelper.saveVideoToGallery(this, tempRecordVideoPath);


                // 是否强制转码
                boolean cutCovertVideo = DataUtils.GetPreference(mActivity, "com_tiantian_student_config", "CONFIG_VIDEOCUT_HANDWARE", false);
                boolean hWaRECut = "HUAWEI".equalsIgnoreCase(DeviceUtils.getManufacturer()) && cutCovertVideo;
                // ffmTransCoding runs on the main thread because it touches views first, and it
                // then starts its own worker thread.
                handler.post(() -> {
                    ffmTransCoding(file);
                });
            } catch (Exception e) {
                // Any exception while stopping or checking deletes both temp files and returns to
                // waiting.
                Log.d("HwRecordVideoActivity", "stop error：" + e);
                deleteTempFile();
                handler.post(() -> {
                    hideLoading();
                    updateViewToWait();
                });
            }
        }).start();

    }

    /**
     * 裁剪并生成视频
     */
    private void cutAndGenerateVideo(File file) {
        // Feeds tempConvertPath to TXVideoEditer, cutting from zero to its full duration and
        // writing to tempRecordVideoPath. Results arrive in onGenerateProgress and
        // onGenerateComplete, and if setup throws it falls back to ffmTransCoding.
        try {
            hideLoading();
            showProgressView(Utils.getApp().getString(R.string.st_string_id526));
            updateProgressView(0);
            txVideoEditer.setVideoPath(tempConvertPath);
            txVideoEditer.setCutFromTime(0, MediaManager.getDuration(tempConvertPath));
            txVideoEditer.generateVideo(2, tempRecordVideoPath);
            file.delete();
        } catch (Exception e) {
            ffmTransCoding(file);
        }
    }

    /**
     * 删除缓存的视频
     */
    private void deleteTempFile() {
        // Called at creation, on destroy, on back, on discard and after failures, and always
        // clears both paths.
        FileUtils.delete(tempRecordVideoPath);
        FileUtils.delete(tempConvertPath);
    }

    /**
     * 创建SurfaceHolder及对应的回调函数
     */
    private void createSurfacedHolder() {
        // The callbacks keep isSurfaceCreated current, which startRecordVideo and stopRecordVideo
        // check.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            /**
             * 在surface创建时调用
             * @param surfaceHolder
             */
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                isSurfaceCreated = true;
            }

            /**
             * 当surface的大小或格式属性发生变化的时候立刻调用。
             * 在surface开始显示前至少调用一次这个方法。
             * @param surfaceHolder
             * @param format
             * @param width
             * @param height
             */
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                try {
                    Camera.Size optimalPreviewSize= mediaManager.getOptimalPreviewSize();
                    if (optimalPreviewSize != null) {
                        // Sizes the preview container from the optimal preview size, with height
                        // as the datum and height then width passed in that order. Any
                        // RuntimeException here shows a message and closes the screen.
                        ratioRelativeLayout.setRatio(RatioDatumMode.DATUM_HEIGHT, optimalPreviewSize.height, optimalPreviewSize.width);
                        mediaManager.startPreview(surfaceHolder);

                    }
                } catch (RuntimeException e) {
                    showText(Utils.getApp().getString(R.string.st_string_id527));
                    finish();
                }
            }

            /**
             * 当Surface被销毁的时候调用.
             * 一旦surface销毁了，这个surace 的Canvas就不会再被绘制了。
             * 当系统调用这个方法的时候，应该停止所有的绘制操作。
             * @param surfaceHolder
             */
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only the preview stops here. The next updateViewToWait reopens the camera.
                isSurfaceCreated = false;
                mediaManager.stopCameraPreview();
            }
        });
        // Requests a 32-bit RGBA surface format.
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * 完成对话框
     */
    private void showFinishDialog() {

        // The copy comes before the delete, so afterwards the clip exists only at videoPath and
        // the submit button no longer finds a temp file. Without needSubmit, listeners receive
        // videoPath through VideoSelectFinishEvent and the screen closes.
        CommonUtils.copyFile(tempRecordVideoPath, videoPath);
        FileUtils.delete(tempRecordVideoPath);
        if (needSubmit)
            showCompleteDialog();
        else {
            EventManager.GetInstance().post(new EventConsts.VideoSelectFinishEvent(videoPath));
            finish();
        }
    }

    /**
     * Replaced on each rotationListener call. updateRecordingView and updateViewToComplete use it
     * without a null check.
     */
    OrientationEventListener orientationEventListener;

    /**
     * 监听手机角度的变化
     */
    private void rotationListener() {
        // Disables the previous listener so that only one listener writes rotationRecord.
        if (orientationEventListener != null)
            orientationEventListener.disable();
        orientationEventListener = new OrientationEventListener(this){
            @Override
            public void onOrientationChanged(int orientation) {
                if (isRecording) return;
                // Maps device orientation to recording rotation: 10 gives 90, 270 gives 0, 90
                // gives 180 and 180 gives 270. Boundaries fall to the first matching branch, so 45
                // and 315 give 90 and 225 gives 0. An unknown orientation (-1) matches no branch
                // and keeps the previous value.
                if ((orientation >= 0 && orientation <= 45) || orientation >= 315) {
                    rotationRecord = 90;
                } else if (orientation >= 225 && orientation <= 315) {
                    rotationRecord = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    rotationRecord = 180;
                } else if (orientation >= 135 && orientation <= 225) {
                    rotationRecord = 270;
                }
                // For the front camera, 90 and 270 are swapped (90+180=270, 270-180=90), while 0
                // and 180 stay as they are.
                if (cameraPosition == CAMERA_FRONT) {
                    if (rotationRecord == 90) {
                        rotationRecord += 180;
                    } else if (rotationRecord == 270) {
                        rotationRecord -= 180;
                    }
                }
            }
        };
        orientationEventListener.enable();
    }

    //调整相机角度
    int frontRotate;

    /**
     * 切换前置摄像头的时候，需要更改角度，要不然录制的视频为颠倒的
     */
    private void frontCameraRotate() {
        // Reads camera id 1 and the display rotation. A front-facing camera gets
        // (orientation+degrees)%360, mirrored as (360-x)%360, so sensor 270 at display 0 gives 270
        // and then 90. Otherwise the result is (orientation-degrees+360)%360, so 90 at display 0
        // gives 90. switchCamera reads frontRotate afterwards.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(1, info);
        int degrees = getDisplayRotation(this);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 计算图像应该旋转的角度，并处理镜像问题
            int result;
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
            frontRotate = result;
        } else {
            frontRotate = (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * 获取屏幕的旋转方向
     * @param activity
     */
    private int getDisplayRotation(Activity activity) {
        // Turns the display rotation constants 0..3 into degrees. Any other value gives 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            case 0:
                return 0;
        }
        return 0;
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // Opens the first camera id whose facing is the opposite of cameraPosition, after stopping
        // and releasing the current one. Only the front path passes frontRotate. If no camera
        // faces the other way, nothing changes, and cameraPosition is updated even when openCamera
        // throws.
        playBtn.setVisibility(View.GONE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (cameraPosition == CAMERA_BACK) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mediaManager.stopCameraPreview();
                    mediaManager.releaseCamera();
                    try {
                        //旋转
                        frontCameraRotate();
                        mediaManager.openCamera(surfaceHolder, i, frontRotate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cameraPosition = CAMERA_FRONT;
                    break;
                }
            } else {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mediaManager.stopCameraPreview();
                    mediaManager.releaseCamera();
                    try {
                        mediaManager.openCamera(surfaceHolder, i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cameraPosition = CAMERA_BACK;
                    break;
                }
            }
        }
    }

    /**
     * m is whole minutes and s is the seconds within the minute: 75,400 ms gives m=1, s=15,
     * "00:01:15", and 5,000 ms gives "00:00:05". Zero or a negative value gives all zeros.
     */
    private String formatTime(long timestamp) {
        if (timestamp <= 0) {
            return "00:00:00";
        }
        long m = (timestamp / 1000) / 60;
        long s = (timestamp % 60000) / 1000;
        if (s < 10) {
            return "00:0" + m + ":0" + s;
        } else {
            return "00:0" + m + ":" + s;
        }
    }

    @Override
    public void onGenerateProgress(float process) {
        // Progress is shown only while converting, and the progress view is shown again if
        // something hid it.
        if (isConverting) {
            if (progressView != null && !progressView.isShown()) {
                showProgressView(Utils.getApp().getString(R.string.st_string_id526));
            }
            updateProgressView(process);
        }
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult txGenerateResult) {

        // The converter's input copy is removed first, whatever the result.
        File vFile = new File(tempConvertPath);

        if (vFile.isFile() && vFile.exists())
            vFile.delete();

        hideProgressView();
        // On success, a result above 2,560,000 bits/s is converted again and any other result is
        // accepted. A metadata failure deletes the result, and a nonzero retCode returns to
        // waiting without deleting the recording.
        if (txGenerateResult.retCode == 0) {
            // 生成成功
            // 生成新的缓存文件
            File file = new File(tempRecordVideoPath);
            if (file.exists()) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(tempRecordVideoPath);
                    int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    if (bitrate > 2560 * 1000) {
                        // 码率过高，继续转码
                        ffmTransCoding(file);
                    } else {
                        updateViewToComplete();
                    }
                } catch (Exception e) {
                    file.delete();
                    updateViewToWait();
                }
            } else {
                updateViewToWait();
            }
        } else {
            updateViewToWait();
        }

    }

    /**
     * 利用FFmpeg压缩视频
     */
    private void ffmTransCoding(File file) {
        // When isEncodingNeeded returns false, the recording is kept as is and the view is chosen
        // by updateViewByVideo.
        hideLoading();

        if (!isEncodingNeeded(tempRecordVideoPath)) {
            updateViewByVideo();
            return;
        }

        showProgressView(Utils.getApp().getString(R.string.st_string_id529));
        updateProgressView(0);
        new Thread(() -> {
            try {
                // Copies the recording and then deletes the original, so the converter writes a
                // fresh tempRecordVideoPath whose growing length drives the progress estimate.
                CommonUtils.copyFile(tempRecordVideoPath, tempConvertPath);
                //2.删除转码前的录制缓存文件
                file.delete();
                lastProgress = 0;


                long duration = MediaManager.getDuration(tempConvertPath);
                File ffmFile = new File(tempRecordVideoPath);
                // Expected output bytes at 2,000,000 bits/s: duration in ms times 2,000,000 over
                // 8000. A 60,000 ms clip gives 15,000,000 bytes.
                float allSize = duration * 2000000L / 8000L;
                convertTimer = new Timer();
                convertTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            handler.post(()-> {
                                if (isConverting) {
                                    if (progressView != null && !progressView.isShown()) {
                                        showProgressView(Utils.getApp().getString(R.string.st_string_id529));
                                    }
                                    updateProgressView(Math.max(0, Math.min(1, lastProgress)));
                                }
                            });
                            // Example: 6,000,000 bytes written of 15,000,000 expected gives 0.4.
                            // Smaller readings are ignored, so the bar never moves backwards.
                            float progress = ffmFile.length() / allSize;
                            if (progress >= lastProgress) {
                                lastProgress = progress;
                            }
                        } catch (Exception e) {

                        }
                    }
                };
                convertTimer.schedule(convertTimerTask, 0, 100);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(tempConvertPath);
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // Rotation is parsed as an int and compared as a float. Because
                // NumberFormatException is an IllegalArgumentException, a parse failure here
                // reaches the second catch.
                float angle = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                float ratio;
                Pair<String, String> size;
                // Rotated clips target 720x1280 with ratio height/width, so 1920x1080 rotated 90
                // gives 0.5625. Others target 1280x720 with ratio width/height, such as 1.777.
                if (angle == 90 || angle == 270) {
                    size = new Pair<>("720", "1280");
                    ratio = height * 1.0f / width;
                } else {
                    size = new Pair<>("1280", "720");
                    ratio = width * 1.0f / height;
                }
                MediaColorProperties colorProperties = MediaManager.getDefaultColorProperties();
                // This call blocks until the conversion is done. The progress timer is cancelled
                // after it returns, or in either catch block if it throws.
                mediaManager.convertVideoWithConfig(tempConvertPath, tempRecordVideoPath, 2000000L, ratio, size, colorProperties);
                //取消计时
                convertTimer.cancel();
                // Both the timer and its task are nulled after cancelling, so nothing keeps
                // polling the output file.
                convertTimer = null;
                convertTimerTask.cancel();
                convertTimerTask = null;
                // On success the layout is chosen from the output file on the main thread, then
                // the progress view is hidden.
                handler.post(() -> {
                    updateViewByVideo();
                    hideProgressView();
                });
            } catch (MediaProcessException e) {
                // Both caught exception types get the same handling: the message is shown, both
                // temp files are deleted, and the screen returns to waiting.
                if (convertTimer != null)
                    convertTimer.cancel();
                handler.post(() -> {
                    showText(e.getMessage());
                    deleteTempFile();
                    hideProgressView();
                    updateViewToWait();
                });
            } catch (IllegalArgumentException e) {
                if (convertTimer != null)
                    convertTimer.cancel();
                handler.post(() -> {
                    showText(e.getMessage());
                    deleteTempFile();
                    hideProgressView();
                    updateViewToWait();
                });
            }


        }).start();
    }

    /**
     * 检测视频是否需要编码 (FFmpeg,MediaFormat)
     * @param videoPath
     * @return
     */
    public boolean isEncodingNeeded(String videoPath) {
        //校验视频格式是否能够支持重编码
        if (MediaManager.checkColorProperties(videoPath)) {
            // Any one of four checks forces re-encoding, in this order: color properties, bitrate,
            // codec, then the monitor device.
            return true;
        }
        //视频码率是否大于2560k
        long fileSize = new File(videoPath).length();
        // Bytes times 8000 over duration in ms gives bits per second. For example, 30,000,000
        // bytes over 60,000 ms gives 4,000,000, which is above 2,560,000, so the clip is
        // re-encoded.
        long size = fileSize * 8000L;
        int duration = MediaManager.getDuration(videoPath);
        float bitrate = size / ((long) duration * 1.0f);
        if (bitrate > 2560 * 1000) {
            return true;
        }
        // The decision here rests on MediaManager.checkMediaCodec alone.
        if (MediaManager.checkMediaCodec(videoPath)) {
            return true;
        }
        //监控强制转码
        if (DeviceUtil.isTTLXMonitor())
            return true;

        return false;
    }

    private void updateViewByVideo() {
        // The layout is chosen by whether the output file exists, and the converter's input copy
        // is removed afterwards in both cases.
        if (new File(tempRecordVideoPath).exists()) {
            updateViewToComplete();
        } else {
            updateViewToWait();
        }
        File tempFile = new File(tempConvertPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }
}
