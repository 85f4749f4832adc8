/*
 * Records a camera clip into a cache file and then lets the user preview it, re-record it, or
 * submit it to the path passed in the launching intent; submitting copies the clip there and posts
 * a success event. Three flags (isRecording, isConverting, isComplete) hold the screen state, and
 * onResume uses them to rebuild the view. Stopping runs on a worker thread, which throws away
 * clips shorter than the minimum and hands longer ones to ffmTransCoding on the main thread.
 * ffmTransCoding re-encodes only when the estimated bitrate is too high, and a timer reports
 * progress from the growing output file. All view updates from worker and timer threads go through
 * a Handler created on the main thread.
 */
package com.zalbevia.teacher.activity;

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
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.exception.MediaProcessException;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DeviceUtil;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

public class RecordActivity extends BaseActivity {

    /**
     * 15 * 1000 * 60 is 900000 ms, plus 500 gives 900500 ms; the tick timer stops recording once
     * elapsed time goes above this.
     */
    private final int MAX_DURATION = 15 * 1000 * 60 + 500;
    /**
     * stopRecordVideo deletes a clip shorter than 3000 ms and returns to the waiting state.
     */
    private final int MIN_DURATION = 3000;
    /**
     * This name is appended to the record cache path; the transcoding copy adds ".temp.mp4" to the
     * full path.
     */
    private final String TEMP_FILE_NAME = "teacher_temp_record_video.mp4";
    /**
     * Extra key for the destination path; submit copies the finished clip there, and play falls
     * back to it when no fresh clip exists.
     */
    private static final String INTENT_VIDEO_PATH = "INTENT_VIDEO_PATH";

    /**
     * Target frame size passed to the converter; the pair is swapped to 720x1280 when the clip is
     * rotated 90 or 270 degrees.
     */
    private static final int CONVERT_MAX_WIDTH = 1280;
    private static final int CONVERT_MAX_HEIGHT = 720;

    private MediaManager mediaManager;
    private Handler handler;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Button recordBtn, playBtn;
    private ImageView cancelImageView, switchImageView;
    private TextView recTimeTextView, submitTextView;
    private RatioRelativeLayout ratioRelativeLayout;
    private ImageView videoImageView;
    private MediaPlayer mediaPlayer;
    private Bitmap previewBitmap;

    /**
     * Set and cleared only by the surface callbacks; startRecordVideo refuses to start while it is
     * false.
     */
    private boolean isSurfaceCreated;
    /**
     * Wall-clock start time; each timer tick subtracts it from the current time to get the elapsed
     * time.
     */
    private long recordTimestamp;
    private Timer videoTimer, convertTimer;
    private TimerTask videoTimerTask, convertTimerTask;
    private String videoPath;
    private String tempRecordVideoPath;
    private String tempConvertPath;
    /**
     * updateViewToWait clears all three flags, updateRecordingView sets isRecording,
     * stopRecordVideo sets isConverting, and updateViewToComplete sets only isComplete.
     */
    private boolean isRecording = false;
    private boolean isConverting = false;
    private boolean isComplete = false;
    /**
     * Rotation handed to the recorder when it starts; the orientation listener updates it only
     * while not recording.
     */
    private int rotationRecord = 90;
    private int cameraPosition = 1;//0代表前置摄像头，1代表后置摄像头
    /**
     * Written by the convert timer thread and only ever raised; the main thread clamps it to the
     * range 0 to 1 before showing it.
     */
    private float lastProgress = 0.0f;

    /**
     * Starts this screen with the path the submitted clip will be copied to.
     */
    public static void Start(Context context, String videoPath) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra(INTENT_VIDEO_PATH, videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole screen, which can include a recording of up to 15
        // minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_record_video);
        // initData must run before initView, because the listeners and surface callbacks set up
        // there use mediaManager and the temp paths.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation tracking is restarted only when idle, because updateRecordingView disables
        // it for the length of a capture.
        if (!isRecording && !isConverting) {
            rotationListener();
        }

        // While converting, the worker thread owns the state changes; otherwise a finished clip
        // shows its preview, and any other state reopens the camera.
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
        // Leaving mid-capture ends the clip through the normal stop path, so the duration check
        // and possible transcoding still happen.
        if (isRecording) {
            stopRecordVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        // The camera is released and both temp files are removed, so a clip that was never
        // submitted does not stay in the cache.
        mediaManager.stopCameraPreview();
        mediaManager.releaseCamera();
        deleteTempFile();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so backEvent can ask for confirmation before a recorded clip is thrown
        // away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backEvent() {
        // A temp clip on disk means unsaved work: confirming deletes it and finishes. With no temp
        // clip the screen closes at once.
        File temp = new File(tempRecordVideoPath);
        if (temp.exists()) {
            showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id160), v -> {
                deleteTempFile();
                finish();
            }, null);
            return;
        }
        finish();
    }

    //开始初始化
    private void initData() {
        mediaManager = MediaManager.GetInstance(this);
        handler = new Handler();
        // The cache path is joined to the name without adding a separator.
        tempRecordVideoPath = GlobalSettingManager.GetRecordCachePath() + TEMP_FILE_NAME;
        tempConvertPath = tempRecordVideoPath + ".temp.mp4";
        // Removes leftovers from an earlier session, so later existence checks only see clips
        // recorded on this screen.
        deleteTempFile();
        videoPath = getIntent().getStringExtra(INTENT_VIDEO_PATH);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
    }

    //初始化视图
    private void initView() {
        cancelImageView = findViewById(R.id.recordvideo_cancel_text);
        cancelImageView.setOnClickListener(v -> backEvent());
        switchImageView = findViewById(R.id.recordvideo_switch);
        switchImageView.setOnClickListener(v -> switchCamera());
        videoImageView = findViewById(R.id.recordvideo_videoimg);
        submitTextView = findViewById(R.id.header_right_text_btn);
        submitTextView.setOnClickListener(v -> {
            // The 3000 ms guard keeps a double tap from copying the file and posting the event
            // twice.
            if (ViewUtils.isFastClick(3000L)) return;
            // A fresh clip is copied to videoPath, deleted, announced and the screen finishes;
            // with no fresh clip and no existing file at videoPath a message is shown; otherwise
            // nothing happens.
            if (FileUtils.isFileExists(tempRecordVideoPath)) {
                CommonUtils.copyFile(tempRecordVideoPath, videoPath);
                deleteTempFile();
                EventManager.GetInstance().post(new EventConsts.VideoCutOrChooseSuccessEvent(videoPath));
                finish();

            } else if (!FileUtils.isFileExists(videoPath)) {
                showText(Utils.getApp().getString(R.string.te_string_id161));
            }
        });

        ratioRelativeLayout = findViewById(R.id.surface_view_container);
        surfaceView = findViewById(R.id.recordvideo_surface);
        recTimeTextView = findViewById(R.id.recordvideo_recordduration);
        recordBtn = findViewById(R.id.recordvideo_recordbtn);
        // Recording actions run only after camera permission is granted; a denial shows a message
        // instead.
        recordBtn.setOnClickListener(v -> getCameraPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (ViewUtils.isFastClick()) {
                    return;
                }

                // Recording stops the capture; in the complete state a tap discards the clip so it
                // can be re-recorded; when idle it starts recording.
                if (isRecording) {
                    stopRecordVideo();
                } else {
                    if (isComplete) {
                        deleteTempFile();
                        updateViewToWait();
                    } else {
                        startRecordVideo();
                    }
                }
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                showText(Utils.getApp().getString(R.string.te_string_id162));
            }
        }));
        playBtn = findViewById(R.id.recordvideo_playbtn);
        playBtn.setOnClickListener(v ->  {

            // Plays the fresh recording if it exists, otherwise the previously saved video at
            // videoPath.
            File file = new File(tempRecordVideoPath);
            if (file.exists()) {
                gotoVideo(RecordActivity.this, tempRecordVideoPath, null);
            } else {
                gotoVideo(RecordActivity.this, videoPath, null);
            }
        });

        createSurfacedHolder();
    }

    //刷新view 等待录制状态
    private void updateViewToWait() {
        isConverting = false;
        isRecording = false;
        isComplete = false;
        // Resets to the back camera value, matching CAMERA_BACK, since the camera is reopened
        // below.
        cameraPosition = 1;
        videoImageView.setVisibility(View.GONE);
        cancelImageView.setVisibility(View.VISIBLE);
        recTimeTextView.setText("00:00:00");
        switchImageView.setVisibility(View.VISIBLE);
        playBtn.setVisibility(View.GONE);
        recordBtn.setText("");
        recordBtn.setSelected(false);
        submitTextView.setVisibility(View.GONE);
        // The current camera is stopped and released before opening again, so it is never opened
        // twice; an open failure is only printed.
        mediaManager.stopCameraPreview();
        mediaManager.releaseCamera();

        try {
            mediaManager.openCamera(surfaceHolder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Re-creates the orientation listener, which updateRecordingView disabled.
        rotationListener();
    }

    //刷新view 正在录制中
    private void updateRecordingView(){
        isRecording = true;
        isComplete = false;
        videoImageView.setVisibility(View.GONE);
        cancelImageView.setVisibility(View.GONE);
        switchImageView.setVisibility(View.GONE);
        recordBtn.setText("");
        recordBtn.setSelected(true);
        playBtn.setVisibility(View.GONE);
        submitTextView.setVisibility(View.GONE);

        recordTimestamp = System.currentTimeMillis();
        // This local handler shadows the field; it is bound to the calling main thread so the
        // ticks can update views.
        final Handler handler = new Handler();
        // Each tick, every 200 ms, posts to the main thread to show the elapsed time. Past
        // MAX_DURATION it shows the capped time, stops and tells the user.
        videoTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    long time = System.currentTimeMillis() - recordTimestamp;
                    recTimeTextView.setText(formatTime(time));
                    if (time > MAX_DURATION) {
                        recTimeTextView.setText(formatTime(MAX_DURATION));
                        stopRecordVideo();
                        showText(Utils.getApp().getString(R.string.te_string_id163));
                    }
                });
            }
        };
        videoTimer = new Timer();
        videoTimer.scheduleAtFixedRate(videoTimerTask, 0, 200);
        // Freezes rotationRecord for the rest of the capture by stopping orientation updates.
        orientationEventListener.disable();
    }

    //刷新view 完成
    private void updateViewToComplete() {
        isConverting = false;
        isRecording = false;
        isComplete = true;
        // Time and preview both come from the finished file; if no frame can be read, the image
        // view keeps whatever it already showed.
        recTimeTextView.setText(formatTime(MediaManager.getDuration(tempRecordVideoPath)));
        videoImageView.setVisibility(View.VISIBLE);
        previewBitmap = MediaManager.getFirstVideoFrame(tempRecordVideoPath);
        if (previewBitmap != null) {
            videoImageView.setImageBitmap(previewBitmap);
        }
        cancelImageView.setVisibility(View.VISIBLE);
        switchImageView.setVisibility(View.GONE);
        // The record button gets a label in this state, because a tap now means re-record rather
        // than start.
        recordBtn.setText(Utils.getApp().getString(R.string.te_string_id164));
        recordBtn.setSelected(false);
        playBtn.setVisibility(View.VISIBLE);
        submitTextView.setVisibility(View.VISIBLE);
        // Turns orientation updates back on so a re-recording picks up the current device
        // rotation.
        orientationEventListener.enable();
    }

    //开始录制视频
    private boolean startRecordVideo() {
        // Returns false without touching the recorder until surfaceCreated has fired.
        if (!isSurfaceCreated) {//如果SurfaceView未加载好，提醒用户
            showText(Utils.getApp().getString(R.string.te_string_id165));
            return false;
        }

        previewBitmap = null;
        // The rotation at this moment is fixed into the recording; on failure the
        // permission-denied message is shown and the state stays idle.
        boolean isRecordSuccess = mediaManager.startRecordVideo(tempRecordVideoPath, surfaceHolder, rotationRecord);
        if (isRecordSuccess) {//录制初始化成功，开始录制
            updateRecordingView();
        } else {
            showText(Utils.getApp().getString(R.string.te_string_id162));
        }

        return isRecordSuccess;
    }

    //停止录制
    private void stopRecordVideo() {
        Log.d("HwRecordVideoActivity", "" + isSurfaceCreated);
        // Flags change on the main thread before the worker starts, so onResume and the record
        // button already see the converting state.
        isRecording = false;
        isConverting = true;
        showLoading(Utils.getApp().getString(R.string.te_string_id167));
        new Thread(() -> {
            if (isSurfaceCreated) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // The tick timer and task are cancelled here so no more ticks run.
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
                // The recorder is always stopped. If the file is missing, getDuration below
                // decides whether the clip is kept.
                mediaManager.stopRecordVideo();

                // 判断视频时长
                int duration = MediaManager.getDuration(tempRecordVideoPath);
                // Example: a clip reported as 2500 ms is under 3000, so it is deleted, a message
                // is shown, and the camera is reopened on the main thread.
                if (duration < MIN_DURATION) {
                    deleteTempFile();
                    handler.post(() -> {
                        showText(Utils.getApp().getString(R.string.te_string_id168));
                        hideLoading();
                        updateViewToWait();
                    });
                } else {

                    // 视频拷贝到相册
                    AlbumHelper.saveVideoToGallery(RecordActivity.this, tempRecordVideoPath);
                    // Transcoding is posted to the main thread because it first updates loading
                    // and progress views; the gallery save above was given the untranscoded file.
                    handler.post(() -> ffmTransCoding(file));
                }
            } catch (Exception e) {
                Log.d("HwRecordVideoActivity", "stop error：" + e);
                deleteTempFile();
                handler.post(() -> {
                    hideLoading();
                    updateViewToWait();
                });
            }
        }).start();
    }

    //删除缓存文件
    private void deleteTempFile() {
        // Removes both the recorded clip and the transcoding copy; missing files are skipped and
        // the delete results are ignored.
        File file = new File(tempRecordVideoPath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        File tempFile = new File(tempConvertPath);
        if (tempFile.isFile() && tempFile.exists()) {
            tempFile.delete();
        }
    }

    //拿到SurfaceView
    private void createSurfacedHolder() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isSurfaceCreated = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Sizes the container to the preview ratio using height as the reference; if no
                // preview size is returned, preview is not started.
                Camera.Size size = mediaManager.getOptimalPreviewSize();
                if (size != null) {
                    ratioRelativeLayout.setRatio(RatioDatumMode.DATUM_HEIGHT, size.height, size.width);
                    mediaManager.startPreview(holder);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Recording cannot start again until the surface is created again.
                isSurfaceCreated = false;
                mediaManager.stopCameraPreview();
            }
        });
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }

    OrientationEventListener orientationEventListener;
    //设备旋转监听
    private void rotationListener() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (isRecording) {
                    return;
                }

                // Maps device degrees to a recording rotation, e.g. 10 gives 90, 300 gives 0, 100
                // gives 180 and 180 gives 270. Edges 45 and 315 give 90, and 225 gives 0 because
                // that branch is tested first. An unknown orientation of -1 matches no branch and
                // keeps the last value.
                if ((rotation >= 0 && rotation <= 45) || rotation >= 315) {
                    rotationRecord = 90;
                } else if (rotation >= 225 && rotation <= 315) {
                    rotationRecord = 0;
                } else if (rotation >= 45 && rotation < 135) {
                    rotationRecord = 180;
                } else if (rotation >= 135 && rotation <= 225) {
                    rotationRecord = 270;
                }
                // For the front camera, 90 and 270 are swapped, so holding it upright records at
                // 270; 0 and 180 stay as they are.
                if (cameraPosition == 0) {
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

    int frontRotate;

    //获取前置摄像头角度
    private void frontCameraRotate() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        int rotation = getDisplayRotation(this);
        // Front formula: orientation 270 with display rotation 0 gives (360 - 270) % 360 = 90; the
        // other formula gives (orientation - rotation + 360) % 360, e.g. 90 with 0 gives 90.
        frontRotate = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - ((info.orientation + rotation) % 360)) % 360
                : (info.orientation - rotation + 360) % 360;
    }

    //获取设备角度
    private int getDisplayRotation(Activity activity) {
        // Turns Surface rotation constants into degrees; any other value is treated as 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * These values match the 0 and 1 stored in cameraPosition.
     */
    private static final int CAMERA_FRONT = 0;
    private static final int CAMERA_BACK = 1;

    //切换摄像头
    private void switchCamera() {
        // Walks the camera ids and opens the first camera facing the other way, releasing the
        // current camera first; if none is found nothing changes. cameraPosition is updated even
        // when opening fails.
        playBtn.setVisibility(View.GONE);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraPosition == CAMERA_BACK) {
                //后置变前置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mediaManager.stopCameraPreview();
                    mediaManager.releaseCamera();
                    try {
                        // Only the front camera gets a display-based rotation; the back camera is
                        // opened with the two-argument overload.
                        frontCameraRotate();
                        mediaManager.openCamera(surfaceHolder, i , frontRotate);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    cameraPosition = CAMERA_FRONT;
                    return;
                }
            } else {
                //前置变后置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mediaManager.stopCameraPreview();
                    mediaManager.releaseCamera();
                    try {
                        mediaManager.openCamera(surfaceHolder, i);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    cameraPosition = CAMERA_BACK;
                    return;
                }
            }
        }
    }

    //时间format方法 long 转 00:00:00这种
    private String formatTime(long b) {
        if (b <= 0) {
            return "00:00:00";
        }

        // The hours field is always "00" and minutes are not wrapped at 60: 65000 ms gives
        // "00:01:05", and 900500 gives "00:15:00".
        long minute = (b / (1000 * 60));
        long second = (b % (1000 * 60)) / 1000;
        return "00:" + (minute >= 10 ? String.valueOf(minute) : "0" + String.valueOf(minute)) + ":" + (second >= 10 ? String.valueOf(second) : "0" + String.valueOf(second));
    }

    //视频转码
    private void ffmTransCoding(File file) {
        hideLoading();
        long videoSize = new File(tempRecordVideoPath).length();// 原视频文件大小
        int duration = MediaManager.getDuration(tempRecordVideoPath); // 单位毫秒
        // Bytes * 8000 / ms gives bits per second: 30,000,000 bytes over 60000 ms is 4e6, above
        // the 2.56e6 limit. A zero duration yields Infinity or NaN, and neither passes the check.
        float bit_rete = (videoSize * 8000) / (duration * 1.0f);
        // 估算码率不超过2.56M 不转码
        if (bit_rete <= 2.56e6f && !DeviceUtil.isTTLXMonitor()) {
            updateViewByVideo();
        }
        else {
            // 否则转码
            showProgressView(Utils.getApp().getString(R.string.te_string_id169));
            updateProgressView(0f);
            new Thread(() -> {
                try {

                    // 复制一份新的原视频出来
                    CommonUtils.copyFile(tempRecordVideoPath, tempConvertPath);

                    // The original is deleted so the converter writes a fresh file at
                    // tempRecordVideoPath, whose growing length is then used as progress.
                    file.delete();

                    lastProgress = 0.0f;
                    long nowTime = MediaManager.getDuration(tempConvertPath);
                    final File ffmFile = new File(tempRecordVideoPath);
                    // Expected output bytes at 2,000,000 bits per second: 60000 ms gives 60000 *
                    // 2000000 / 8000 = 15,000,000 bytes.
                    final float expectSize = ((nowTime * 2000000L / 8000));
                    convertTimer = new Timer();
                    convertTimerTask = new TimerTask() {
                        public void run() {
                            try {
                                // 切到主线程刷新进度
                                handler.post(() -> {
                                    if(isConverting){

                                        // Shows the progress view again if it was hidden, for
                                        // example after the activity was paused and resumed.
                                        if(progressView != null && !progressView.isShown()) {
                                            showProgressView(Utils.getApp().getString(R.string.te_string_id169));
                                        }

                                        updateProgressView(Math.max(0f,Math.min(1f, lastProgress)));
                                    }
                                });

                                // Progress is output length divided by the expected size; it never
                                // goes down, and may go above 1 until clamped.
                                float progress = ffmFile.length() / expectSize;
                                if (progress >= lastProgress) {
                                    lastProgress = progress;
                                }
                            } catch (Exception e) {
                            }
                        }

                    };
                    convertTimer.schedule(convertTimerTask, 0, 100);

                    Pair<String, String> pair = null;
                    float scale = 1.0f;

                    // 获取视频的宽高和旋转角度
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(tempConvertPath);
                    int vWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int vHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    float vDegree = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

                    // Rotated clips are treated as portrait: 1920x1080 at 90 degrees gives target
                    // 720x1280 and scale 1080/1920 = 0.5625; an unrotated 1920x1080 gives 1280x720
                    // and scale about 1.778.
                    if(vDegree == 90 || vDegree == 270) {
                        pair = new Pair<>(String.valueOf(CONVERT_MAX_HEIGHT),String.valueOf(CONVERT_MAX_WIDTH));
                        scale = 1.0f * vHeight / vWidth;
                    }else {
                        pair = new Pair<>(String.valueOf(CONVERT_MAX_WIDTH),String.valueOf(CONVERT_MAX_HEIGHT));
                        scale = 1.0f * vWidth / vHeight;
                    }

                    // The 2,000,000 bitrate is the same figure that expectSize is based on, so
                    // progress reaches about 1 near the end.
                    mediaManager.convertVideoBitRateWithConfig(tempConvertPath, tempRecordVideoPath, 2000000L,
                            scale , pair);

                    // The progress timer is cancelled here on success, and in the catch below on
                    // MediaProcessException.
                    convertTimer.cancel();
                    convertTimer = null;
                    convertTimerTask.cancel();
                    convertTimerTask = null;
                    // Views are switched back on the main thread; updateViewByVideo picks the
                    // state based on whether the output file exists.
                    handler.post(() -> {
                        updateViewByVideo();

                        hideProgressView();
                    });
                } catch (MediaProcessException e) {
                    // A conversion error stops the progress timer, removes both files, shows the
                    // error message and reopens the camera.
                    if (convertTimer != null) {
                        convertTimer.cancel();
                        convertTimer = null;
                    }
                    handler.post(() -> {
                        deleteTempFile();
                        showText(e.getMessage());
                        updateViewToWait();
                    });
                }
            }).start();
        }
    }

    //传入视频参与刷新view
    private void updateViewByVideo() {
        // The complete state needs the output file; without it the screen falls back to waiting.
        File file = new File(tempRecordVideoPath);
        if (file.exists()) {
            updateViewToComplete();
        } else {
            updateViewToWait();
        }

        // The transcoding copy is removed whichever state follows.
        File temp = new File(tempConvertPath);
        if (temp.exists()) {
            temp.delete();
        }
    }
}
