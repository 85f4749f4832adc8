/*
 * Wraps Android's MediaPlayer, MediaRecorder and the old Camera API behind one manager, which
 * GetInstance keeps as a singleton. It also offers static helpers that read a file's duration,
 * size, rotation or first frame, and builds ffmpeg-style argument strings that execCustomCmd runs
 * to convert, speed up or dub media. Playback and recording share state: each startPlayAudio and
 * startRecordAudio first stops the current player and recorder, and playback start, stop and
 * completion are posted as events through EventManager. Audio is recorded to a ".tmp.aac" file
 * beside the target path and copied to the target only when stopRecordAudio gets a listener. Video
 * recording opens the camera and unlocks it for the recorder; stopRecorder later relocks and
 * releases it.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.exception.MediaProcessException;
import com.zalbevia.teacher.response.vo.Media;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Timeline;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DeviceUtil;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 录音控制器
 */
@Deprecated
public class MediaManager {

    private static final String TAG = MediaManager.class.getSimpleName();
    /**
     * Recordings smaller than 1024 bytes are reported as RESULT_FAILURE_TOO_SHORT by
     * stopRecordAudio.
     */
    private static final int AUDIO_MIN_SIZE = 1 * 1024;//最小音频文件大小，低于此大小认为异常
    // 自定义关键 bitrate
    public static final int BAD_BITRATE = 2560 * 1000;
    /**
     * Used as the video encoding bit rate in startRecordVideo, so recorded video targets 2,000,000
     * bits per second.
     */
    public static final int FFM_CONVERT_RATE = 2000 * 1000; // 2M转换后bitrate


    /**
     * Callback for stopRecordAudio; exactly one of the codes below is delivered per call when a
     * listener is given.
     */
    public interface RecordFinishListener {
        /**
         * Delivered only when the temp file was copied, is at least AUDIO_MIN_SIZE bytes and has a
         * positive duration.
         */
        int RESULT_SUCCESS = 0;
        /**
         * Delivered when stopping the recorder throws, or when no audio recording was in progress.
         */
        int RESULT_FAILURE_STOP_RECORD = 1;
        int RESULT_FAILURE_CONVERT = 2;
        /**
         * Delivered when the ".tmp.aac" file is missing after the recorder stopped.
         */
        int RESULT_FAILURE_NO_FILE = 3;
        int RESULT_FAILURE_TOO_SHORT = 4;

        void onRecordFinishResult(int result);
    }


    /**
     * Shared by audio and video recording; stopRecorder stops and releases whichever one is active
     * and sets this back to null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * The current playback player; replaced on each startPlayAudio, and null once stopPlayAudio
     * has released it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Final target path of the current audio recording; the recorder writes to this path plus
     * ".tmp.aac".
     */
    private String recordingPath;//录制音频
    /**
     * Path of the last file started by startPlayAudio; isAudioPlaying compares against it.
     */
    private String audioPath;//播放音频路径
    /**
     * Set only after startRecordAudio succeeds, and cleared by stopRecordAudio, so a second stop
     * reports RESULT_FAILURE_STOP_RECORD.
     */
    private boolean isAudioRecording;

    /**
     * Timer and task exist only during Timeline playback, to stop the player at the segment end;
     * stopPlayAudio cancels both.
     */
    private Timer timer;
    private TimerTask timerTask;
    private static MediaManager instance;
    private Context context;

    /**
     * Target size handed to getOptimalSize, giving a target height-to-width ratio of 540 / 960 =
     * 0.5625.
     */
    private final int VIDEO_WIDTH = 960;//视频流宽度
    private final int VIDEO_HEIGHT = 540;//视频流高度
    private final int VIDEO_BIT_RATE = 3 * 1024 * 1000;//视频bitrate
    /**
     * Default audio record limit when startRecordAudio gets a null maxDuration: 300 * 1001 =
     * 300,300 ms.
     */
    private final int MAX_DURATION = 300 *1001;
    /**
     * 900 * 1000 + 300 = 900,300 ms, passed to setMaxDuration for video.
     */
    private final int MAX_VIDEO_DURATION = 900 * 1000 + 300; // 15分钟

    /**
     * Open camera, or null; openCamera opens it only while this is null.
     */
    private Camera camera;//相机

    /**
     * Both sizes are computed in getCamera; videoSize is applied to the recorder only when it is
     * non-null.
     */
    private Camera.Size optimalPreviewSize;//最佳预览尺寸
    private Camera.Size videoSize;//视频尺寸


    public MediaManager(Context mContext) {
        context = mContext;
    }

    /**
     * Creates the instance on first call; later calls return it and ignore their context argument.
     */
    public static MediaManager GetInstance(Context context) {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Prepares a throwaway player to read the length in milliseconds; returns 0 on any failure and
     * always releases the player in finally.
     */
    public static int getAudioDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            return mediaPlayer.getDuration();
        } catch (Exception e) {
            Log.e(TAG, "get audio length error" + e);
        } finally {
            mediaPlayer.release();
        }

        return 0;
    }

    /**
     * OPTION_CLOSEST_SYNC at time 0 returns the sync frame nearest the start; any failure,
     * including in release, yields null.
     */
    public static Bitmap getFirstVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {

        } finally {
            try {
                retriever.release();
            } catch (Exception e2) {

            }
        }
        return null;
    }

    /**
     * Returns (width, height) as floats; if the file cannot be prepared both stay 0, giving (0,
     * 0).
     */
    public static Pair<Float, Float> getVideoWidthAndHeight(String path) {
        MediaPlayer mediaPlayer = getVideoMediaPlayer(new File(path));
        float videoWidth = 0;
        float videoHeight = 0;
        if (mediaPlayer != null) {
            videoHeight = mediaPlayer.getVideoHeight();
            videoWidth = mediaPlayer.getVideoWidth();
        }
        Pair<Float, Float> result = new Pair<Float, Float>(videoWidth, videoHeight);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        return result;
    }

    /**
     * Returns a prepared player, or null if setting the source or preparing throws; the caller
     * must release it.
     */
    private static MediaPlayer getVideoMediaPlayer(File videoFile) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(Utils.getApp(), UriUtils.file2Uri(videoFile));
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads the rotation metadata string (degrees) and parses it; a missing tag or any failure
     * returns 0.
     */
    public static int getVideoRotation(final String videoFile) {
        try {
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            m.setDataSource(videoFile);
            String rotation = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (StringUtils.isNotEmpty(rotation)) {
                return Integer.valueOf(rotation);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 获取资源时长
     *
     * @param path
     * @return
     */
    public static int getDuration(String path) {
        // Same as getAudioDuration but logs under a different tag; 0 means the length could not be
        // read.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            return mediaPlayer.getDuration();
        } catch (Exception e) {
            Log.d("HomeworkManager", "get duration error:" + e.getMessage());
        } finally {
            mediaPlayer.release();
        }

        return 0;
    }


    /**
     * MediaPlayer reports -1 when the length is unknown, so that value is kept as 0.
     */
    public static int getDurationAdd1Percent(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration = 0;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            int innerDuration = mediaPlayer.getDuration();
            if (innerDuration != -1) {
                duration = innerDuration;
            }
        } catch (Exception e) {
            Log.d("HomeworkManager", "get duration error:" + e.getMessage());
        } finally {
            mediaPlayer.release();
        }
        // Compound assignment multiplies as double and truncates back to int: 2000 ms becomes
        // 2020, and 0 stays 0.
        duration *= (1 + 0.01);
        return duration;
    }


    /**
     * 播放音频
     *
     * @param path: 音频路径
     */
    public boolean startPlayAudio(String path) {
        // Stopping the player and any recorder first keeps at most one player and no recorder
        // active at a time.
        this.stopPlayAudio();
        stopRecordAudio(null);
        if (path == null) {
            return false;
        }
        File audioFile = new File(path);
        if (!audioFile.exists()) {
            return false;
        }
        // Set only after the existence check, unlike the two overloads below, which set it before.
        audioPath = path;
        Uri uri = UriUtils.file2Uri(audioFile);
        // MediaPlayer.create returns an already prepared player, or null if creation fails, hence
        // the null check instead of prepare.
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer == null) {
            return false;
        }
        // On a playback error the player is released; returning false makes MediaPlayer also call
        // the completion listener, which posts completion and stop events.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayAudio();
                return false;
            }
        });

        // On natural end the player is not released here; it stays until the next stopPlayAudio or
        // startPlayAudio.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("cccccccccc", CommonUtils.GetMinString(System.currentTimeMillis()) + "PostStopEvent1");
                EventManager.GetInstance().post(new EventConsts.MediaCompletionEvent());
                EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
            }
        });
        mediaPlayer.start();
        //发布事件
        EventConsts.MediaStartEvent mediaStartEvent = new EventConsts.MediaStartEvent();
        // Type 1 is the value used for audio in every start event posted here; listeners get the
        // path being played.
        Media m = new Media();
        m.type = 1;
        m.mediaPath = audioPath;
        mediaStartEvent.setData(m);
        Log.d("cccccccccc", CommonUtils.GetMinString(System.currentTimeMillis()) + "PostStartEvent");
        EventManager.GetInstance().post(mediaStartEvent);
        return true;
    }

    /**
     * 播放音频
     *
     * @param path: 音频路径
     */
    public synchronized boolean startPlayAudio(String path, int start) {
        this.stopPlayAudio();
        stopRecordAudio(null);
        if (path == null) {
            return false;
        }
        audioPath = path;
        File audioFile = new File(path);
        if (!audioFile.exists()) {
            return false;
        }
        Uri uri = UriUtils.file2Uri(audioFile);
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayAudio();
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                EventManager.GetInstance().post(new EventConsts.MediaCompletionEvent());
                EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
            }
        });
        Log.d(TAG, " play audio start:" + start);
        // Seeking before start() makes playback begin at that offset rather than at 0.
        mediaPlayer.seekTo(start);
        mediaPlayer.start();
        //发布事件
        EventConsts.MediaStartEvent mediaStartEvent = new EventConsts.MediaStartEvent();
        Media m = new Media();
        m.type = 1;
        m.mediaPath = audioPath;
        mediaStartEvent.setData(m);
        EventManager.GetInstance().post(mediaStartEvent);
        return true;
    }

    /**
     * 播放音频
     *
     * @param path: 音频路径
     */
    public synchronized boolean startPlayAudio(String path, final Timeline finalTimeline) {
        this.stopPlayAudio();
        stopRecordAudio(null);
        if (path == null) {
            return false;
        }
        audioPath = path;
        File audioFile = new File(path);
        if (!audioFile.exists()) {
            return false;
        }
        Uri uri = UriUtils.file2Uri(audioFile);
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayAudio();
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("cccccccccc", CommonUtils.GetMinString(System.currentTimeMillis()) + "PostStopEvent2");
                EventManager.GetInstance().post(new EventConsts.MediaCompletionEvent());
                EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
            }
        });
        // A null timeline, or one with stop not greater than start, plays from the seek point to
        // the end of the file.
        if (finalTimeline != null) {
            if (finalTimeline.start > 0) {
                mediaPlayer.seekTo(finalTimeline.start);
            }
            // Example: start 1000 and stop 3000 seeks to 1000 ms; the first poll that sees a
            // position above 3000 calls stopPlayAudio, which also cancels this timer.
            if (finalTimeline.stop - finalTimeline.start > 0) {
                // 定时检查播放位置，超过片段结束点即停止
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (MediaManager.this) {
                            if (mediaPlayer != null) {
                                int pos = mediaPlayer.getCurrentPosition();
                                if (pos > finalTimeline.stop) {
                                    MediaManager.this.stopPlayAudio();
                                }
                            }
                        }
                    }
                };
                timer = new Timer();
                // Polls every 10 ms on the Timer's own thread. The mediaPlayer read here holds the
                // same lock as stopPlayAudio, so the player is not released while in use.
                timer.scheduleAtFixedRate(timerTask, 0, 10);
            }
        }
        mediaPlayer.start();
        //发布事件
        EventConsts.MediaStartEvent mediaStartEvent = new EventConsts.MediaStartEvent();
        Media m = new Media();
        m.type = 1;
        m.mediaPath = audioPath;
        mediaStartEvent.setData(m);
        EventManager.GetInstance().post(mediaStartEvent);
        return true;
    }


    /**
     * 停止播放音频
     */
    public synchronized void stopPlayAudio() {
        if (timer != null) {
            timer.cancel();
            timer = null;

        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;

        }
        if (mediaPlayer != null) {
            // release() runs whether or not the player was playing, so a paused or completed
            // player is freed too.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    Log.d("cccccccccc", CommonUtils.GetMinString(System.currentTimeMillis()) + "PostStopEvent");
                    EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
                }
                mediaPlayer.release();
                mediaPlayer = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Resumes the current player, for example after pausePlayAudio; does nothing when no player
     * exists.
     */
    public void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * 暂停音频播放
     */
    public void pausePlayAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * No-op when nothing is loaded; position is in milliseconds.
     */
    public void seekTo(int position) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(position);
    }

    /**
     * Returns -1 as a marker for no player.
     */
    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return -1;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public MediaRecorder getMediaRecorder() {
        return this.mediaRecorder;
    }

    /**
     * Returns -1 with no recorder and 1 if the query throws; otherwise the largest amplitude
     * sampled since the previous call.
     */
    public int getSoundSize() {
        if (this.mediaRecorder != null) {
            try {
                return Math.abs(this.mediaRecorder.getMaxAmplitude());
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        } else {
            return -1;
        }
    }


    /**
     * 录制音频
     *
     * @return
     */
    public boolean startRecordAudio(String audioFilePath, Integer maxDuration) {
        this.stopPlayAudio();
        this.stopRecordAudio(null);
        this.recordingPath = audioFilePath;
        File recordingFile = new File(recordingPath);
        // Both the final file and the temp file are removed, so stale output from an earlier take
        // is never reported as this one.
        if (recordingFile.exists()) {
            recordingFile.delete();
        }
        String outputPath = recordingPath + ".tmp.aac";
        File tmpFile = new File(outputPath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        try {
            mediaRecorder = new MediaRecorder();
            //音源来自MIC
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 音频输出格式 AAC ADTS
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //音频采样频率
            mediaRecorder.setAudioSamplingRate(44100);
            //音频编码的位率
            mediaRecorder.setAudioEncodingBitRate(96000);
            //录音时长上限
            mediaRecorder.setMaxDuration(maxDuration != null ? maxDuration : MAX_DURATION);
            //设置音频文件保存位置
            mediaRecorder.setOutputFile(outputPath);
            // Called before prepare; its result is discarded.
            mediaRecorder.getMaxAmplitude();
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // The toast text differs by SDK level; on 23 and above the exception message is
            // appended.
            if (DeviceUtils.getSDKVersionCode() < 23) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1406));
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1407) + e.getMessage());
            }
            return false;
        }

        // Reached only when start() succeeded, so stopRecordAudio relies on this flag to know a
        // temp file should exist.
        isAudioRecording = true;

        return true;
    }


    /**
     * 停止录制音频
     *
     * @return
     */
    public boolean stopRecordAudio(RecordFinishListener listener) {
        //无论没视频 还是音频 都尝试执行清理操作
        try {
            stopRecorder();
        } catch (Exception e) {
            if (listener != null) {
                listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_STOP_RECORD);
            }
            return false;
        }
        // A video recording stopped here falls to the else branch, because only audio recording
        // sets this flag.
        if (isAudioRecording) {
            isAudioRecording = false;
            String outputPath = recordingPath + ".tmp.aac";
            File tmpFile = new File(outputPath);
            if (!tmpFile.exists()) {
                if (listener != null) {
                    listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_NO_FILE);
                }
                return false;
            }
            // With a null listener the temp file is left in place and not copied, yet the method
            // still returns true.
            if (listener != null) {
                CommonUtils.copyFile(outputPath, recordingPath);
                tmpFile.delete();
                File file = new File(recordingPath);
                // getDuration returning 0 catches files that exist and are large enough but cannot
                // be decoded.
                if (!file.exists() || file.length() < AUDIO_MIN_SIZE || getDuration(recordingPath) <= 0) {
                    listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_TOO_SHORT);
                } else {
                    listener.onRecordFinishResult(RecordFinishListener.RESULT_SUCCESS);
                }
            }
            return true;
        } else {
            if (listener != null) {
                listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_STOP_RECORD);
            }
            return false;
        }
    }


    /**
     * 打开相机
     *
     * @param surfaceHolder
     * @return
     */
    public boolean openCamera(SurfaceHolder surfaceHolder) {
        return openCamera(surfaceHolder, null);
    }

    /**
     * A null cameraId opens the default camera via Camera.open().
     */
    public boolean openCamera(SurfaceHolder surfaceHolder, Integer cameraId) {
        return openCamera(surfaceHolder, cameraId, null);
    }


    /**
     * 打开相机
     *
     * @param surfaceHolder
     * @return
     */
    public boolean openCamera(SurfaceHolder surfaceHolder, Integer cameraId, Integer displayOrientation) {
        if (camera == null) {
            try {
                camera = getCamera(cameraId);
                // Runs after getCamera has set orientation 90, so a caller value overrides that
                // default.
                if (displayOrientation != null) {
                    camera.setDisplayOrientation(displayOrientation);
                }
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } //相机被占用或无相机
            catch (RuntimeException e) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
                camera = null;
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 开启预览
     *
     * @param surfaceHolder
     * @return
     */
    public boolean startPreview(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
            //相机被占用或无相机
            catch (RuntimeException e) {
                // On failure the camera is released and cleared, so a later openCamera will reopen
                // it.
                camera.stopPreview();
                camera.release();
                camera = null;
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * 停止相机预览
     */
    public void stopCameraPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * 关闭相机
     */
    public void closeCamera() {
        try {
            if (camera != null) {
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            Log.d("MediaManger", "close camera:" + e);
        }
    }


    /**
     * Plain release without lock or stopPreview; used when video recording setup fails.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * 录制视频
     *
     * @return
     */
    public boolean startRecordVideo(String path, SurfaceHolder surfaceHolder, final int paramRotation) {
        File recordingFile = new File(path);
        if (recordingFile.exists()) {
            recordingFile.delete();
        }
        boolean open = false;
        try {
            mediaRecorder = new MediaRecorder();
            open = this.openCamera(surfaceHolder);
            // The camera must leave preview and be unlocked before MediaRecorder.setCamera can use
            // it.
            camera.stopPreview();
            camera.unlock();
            mediaRecorder.setCamera(camera);
            //视频来源
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            // If openCamera returned false, camera is null and the lines above throw into the
            // catch, which returns false.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (videoSize != null) {
                mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
            }
            int rotation = paramRotation;
            // This device check forces a 90 degree hint regardless of paramRotation.
            if (DeviceUtil.isTTLXMonitor()) {
                rotation = 90;
            }
            mediaRecorder.setOrientationHint(rotation);
            mediaRecorder.setVideoEncodingBitRate(FFM_CONVERT_RATE);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            // Audio is 44,100 Hz AAC at 98,304 bits per second.
            mediaRecorder.setAudioEncodingBitRate(98304);
            mediaRecorder.setMaxDuration(MAX_VIDEO_DURATION);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            open = false;
        }
        // True only when openCamera succeeded and no step through start() threw.
        return open;
    }


    /**
     * 停止录制视频
     */
    public void stopRecordVideo() throws Exception {
        stopRecorder();
    }


    private void stopRecorder() throws Exception {

        if (mediaRecorder != null) {
            // stop() throws if no valid data was recorded. The recorder is still released and
            // cleared, and callers treat the throw as a failure.
            try {
                mediaRecorder.stop();
            } finally {
                // closeCamera is a no-op for audio-only recordings because no camera is open then.
                closeCamera();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Thread that drains a stream line by line, printing each line and appending it to result
     * without line separators.
     */
    private class ExecOutputReader extends Thread {

        InputStream inputStream;
        StringBuilder result;

        /**
         * With this constructor the reader collects into its own new builder; the other overload
         * appends into one supplied by the caller.
         */
        ExecOutputReader(InputStream inputStream) {
            this.inputStream = inputStream;
            result = new StringBuilder();
        }

        ExecOutputReader(InputStream inputStream, StringBuilder result) {
            this.inputStream = inputStream;
            this.result = result;
        }

        @Override
        public void run() {
            try {
                InputStreamReader in = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(in);
                String line = null;
                while ((line = br.readLine()) != null) {
                    System.out.println(line);
                    if (result != null) {
                        result.append(line);
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取相机对象
     *
     * @return
     */
    private Camera getCamera() {
        return getCamera(0);
    }

    /**
     * Opens the camera, picks preview and video sizes nearest 960x540, sets continuous-video focus
     * when supported and applies the parameters.
     */
    private Camera getCamera(Integer preferId) {
        Camera camera = null;
        if (preferId == null) {
            camera = Camera.open();
        } else {
            camera = Camera.open(preferId);
        }
        Camera.Parameters parameters = camera.getParameters();

        optimalPreviewSize = getOptimalSize(parameters.getSupportedPreviewSizes(), VIDEO_WIDTH, VIDEO_HEIGHT);
        // When the camera lists no separate video sizes, preview sizes are used for video too.
        if (parameters.getSupportedVideoSizes() != null)
            videoSize = getOptimalSize(parameters.getSupportedVideoSizes(), VIDEO_WIDTH, VIDEO_HEIGHT);
        else
            videoSize = getOptimalSize(parameters.getSupportedPreviewSizes(), VIDEO_WIDTH, VIDEO_HEIGHT);

        // Default display orientation; openCamera may override it when a displayOrientation is
        // passed.
        camera.setDisplayOrientation(90);

        Log.d(TAG, "optimal width:" + optimalPreviewSize.width + ",optimal height:" + optimalPreviewSize.height);

        parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
        try {
            // Any autoFocus failure is logged and cancelled so opening still succeeds.
            camera.autoFocus(null);
        } catch (Exception e) {
            Log.d(TAG + " error", e.getMessage() + e);
            camera.cancelAutoFocus();
        }

        // Parameter changes made above, such as preview size and focus mode, take effect only once
        // set here.
        camera.setParameters(parameters);
        return camera;
    }

    /**
     * Recomputes the preview size from the open camera and caches it; returns null when no camera
     * is open.
     */
    public Camera.Size getOptimalPreviewSize() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            this.optimalPreviewSize = getOptimalSize(parameters.getSupportedPreviewSizes(), VIDEO_WIDTH, VIDEO_HEIGHT);
            return this.optimalPreviewSize;
        }
        return null;
    }


    /**
     * Estimates seconds as file length / 8000, rounded: 16,000 bytes gives 2 and 3,999 bytes gives
     * 0. Paths not ending in "aac" (any case) return 0.
     */
    public int getAudioFileDuration(String path) {
        //判断文件格式
        if (path.toLowerCase().endsWith("aac")) {
            File audioFile = new File(path);
            return Math.round(audioFile.length() / 8000f);
        }

        return 0;
    }

    /**
     * 获取相机最佳预览尺寸和视频尺寸
     *
     * @param sizes
     * @param width
     * @param height
     * @return
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size optimalSize = null;
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) height / width;

        if (sizes == null) return null;

        // minWidthDiff is never lowered, so the width test below always passes and only the height
        // difference decides.
        double minHeightDiff = Double.MAX_VALUE;
        double minWidthDiff = Double.MAX_VALUE;

        // Example with target 960x540: 1280x720 (ratio 0.5625, diff 180) is taken, then 960x540
        // (diff 0) replaces it, and 640x480 (ratio 0.75) is skipped, so 960x540 is returned.
        for (Camera.Size size : sizes) {
            Log.d(TAG, "width:" + size.width + ",height:" + size.height);
            double ratio = (double) size.height / size.width;//高比宽
            //宽高比最接近传进来的宽高比的尺寸
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            //在比例满足的基础上寻找高度最接近的size
            if (Math.abs(size.height - height) <= minHeightDiff && Math.abs(size.width - width) <= minWidthDiff) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - height);
            }

        }
        //寻找成功直接返回
        if (optimalSize != null) {
            return optimalSize;
        }
        //寻找不成功，则退而取高度差最小的
        minHeightDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.abs(size.height - height) <= minHeightDiff && Math.abs(size.width - width) <= minWidthDiff) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - height);
            }
        }

        return optimalSize;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * True only while the player is playing and path equals the last started path; path must be
     * non-null.
     */
    public boolean isAudioPlaying(String path) {
        return this.isPlaying() && path.equals(audioPath);
    }

    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    /**
     * Delegates to the common MediaManager; callers here treat any non-zero return as failure.
     */
    public int execCustomCmd(String inputCmd) {
        return com.zalbevia.common.manager.MediaManager.GetInstance(Utils.getApp()).execCustomCmd(inputCmd);
    }


    /**
     * Re-encodes srcPath to the given video bit rate with the "ultrafast" preset, also forcing
     * aspect and size when both are given and aspectRatio > 0.
     */
    public void convertVideoBitRateWithConfig(String srcPath, String outputPath, long bitRate, float aspectRatio, Pair<String, String> widthAndHeight) {
        StringBuilder customerCmdBuilder = new StringBuilder();
        // Example: bit rate 2000000, aspect 1.7777778 and ("960","540") build "-y -i src -b:v
        // 2000000 -preset ultrafast -aspect 1.7777778 -s 960x540 out".
        if (widthAndHeight != null && aspectRatio > 0) {
            customerCmdBuilder.append("-y") // overwrite
                    .append(" ").append("-i").append(" ").append(srcPath).append(" ")//原视频目录
                    .append("-b:v").append(" ").append(bitRate).append(" ")
                    .append("-preset").append(" ").append("ultrafast").append(" ")
                    .append("-aspect").append(" ").append(aspectRatio).append(" ")
                    .append("-s").append(" ").append(widthAndHeight.first).append("x").append(widthAndHeight.second).append(" ")
                    .append(outputPath);
        } else {
            customerCmdBuilder.append("-y") // overwrite
                    .append(" ").append("-i").append(" ").append(srcPath).append(" ")//原视频目录
                    .append("-b:v").append(" ").append(bitRate).append(" ")
                    .append("-preset").append(" ").append("ultrafast").append(" ")
                    .append(outputPath);
        }
        int result = execCustomCmd(customerCmdBuilder.toString());
        // A non-zero exit becomes an unchecked MediaProcessException, since it is thrown without a
        // throws clause.
        if (result != 0) {
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1411));
        }
    }

    /**
     * Changes audio tempo with the atempo filter and drops any video stream with -vn; speed 1.5
     * yields "-filter:a atempo=1.5".
     */
    public void changeAudioSpeedRate(String srcPath, String outputPath, float speedRate) {
        StringBuilder customerCmdBuilder = new StringBuilder();

        customerCmdBuilder.append("-y") // overwrite
                .append(" ").append("-i").append(" ").append(srcPath).append(" ")//源文件路径
                .append("-filter:a atempo").append("=").append(speedRate).append(" ")
                .append("-vn").append(" ")
                .append(outputPath);
        int result = execCustomCmd(customerCmdBuilder.toString());
        if (result != 0) {
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1416));
        }
    }


    /**
     * Builds a dubbed video: answer recordings are laid onto the timeline with silent gaps, mixed
     * with the source's background audio, and the mix replaces the source's audio. Each step
     * throws MediaProcessException on failure.
     */
    public void generateMixedDubVideo(String videoPath, String videoOutput, List<Question> mergeList) {
        String cachePath = GlobalSettingManager.GetCachePath();

        //step1 合并录音音频，并加入空隙补偿音频
        List<String> concatFile = new ArrayList<>();
        // Running length in milliseconds of the audio queued so far, each piece measured with 1%
        // added.
        int localMediaLength = 0;
        for (int i = 0; i < mergeList.size(); i++) {
            Question readQuestion = mergeList.get(i);
            // Example: a first question starting at 3000 gives diff 3000, so a silent file is
            // made; if it and a 2000 ms answer measure 3000 and 2000, the length becomes 3030 +
            // 2020 = 5050.
            float diff = readQuestion.timeline.start - localMediaLength;

            String promotionAudioPath = cachePath + "empty_" + i + ".aac";
            // Deleting first means that when no gap is needed the file is absent, its duration
            // reads as 0, and nothing is added below.
            FileUtils.delete(promotionAudioPath);
            // Gaps of 100 ms or less are skipped; a start before the running length gives a
            // negative diff and no gap.
            if (diff > 100) {
                // 需要插入一小段空隙
                createEmptyAudioFile(promotionAudioPath, (float) diff / 1000);
                concatFile.add(promotionAudioPath);
            }

            //音频时长补偿累加值
            localMediaLength = localMediaLength + getDurationAdd1Percent(promotionAudioPath);
            //录音文件
            concatFile.add(readQuestion.answerFilePath);
            //录音文件时长补偿累加值
            localMediaLength = localMediaLength + getDurationAdd1Percent(readQuestion.answerFilePath);
        }

        String joinPath = cachePath + "joined_audio.aac";
        joinAudioFiles(concatFile, joinPath);

        //step2 从源mp4中抽取背景音m4a
        String audioMP4Path = cachePath + "mp4_bgm.m4a";
        // Extracts the background track that step 3 mixes with the joined answers.
        exportAudioFromMp4(videoPath, audioMP4Path);

        //step3 把新的音频与背景音混合
        String mixedAudioPath = cachePath + "mix_audio.m4a";
        mixAudioFiles(joinPath, audioMP4Path, mixedAudioPath);

        // The merge writes to cache.mp4 first; the result is then moved to videoOutput by rename.
        File outMP4File = new File(GlobalSettingManager.GetCachePath(), "cache.mp4");
        if (outMP4File.exists()) {
            //存在视频先删除
            outMP4File.delete();
        }
        //把新的视频流+音频流写入新的视频文件中
        mergeMP4WithM4A(videoPath, mixedAudioPath, outMP4File.getAbsolutePath());
        File dstFile = new File(videoOutput);
        if (dstFile.exists()) {
            dstFile.delete();
        }
        // renameTo returns false instead of throwing, so that result is turned into an exception
        // here.
        boolean rename = outMP4File.renameTo(new File(videoOutput));
        if (!rename) {
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1417));
        }
    }

    /**
     * 创建空隙补偿文件
     *
     * @param saveAs
     * @param duration s 媒体时长单位
     */
    private void createEmptyAudioFile(String saveAs, float duration) {
        StringBuilder customerCmdBuilder = new StringBuilder();
        customerCmdBuilder.append("-y") // overwrite
                .append(" ").append("-t").append(" ").append(duration)
                .append(" -f lavfi -i anullsrc=r=44100:cl=mono -c libfdk_aac").append(" ")
                .append(saveAs);


        int result = execCustomCmd(customerCmdBuilder.toString());
        if (result != 0) {
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1418));
        }
    }

    /**
     * "-map 0:a:1" takes the second audio stream (zero-based index 1) of the input and copies it
     * without re-encoding.
     */
    private void exportAudioFromMp4(String srcMp4, String targetM4a) {
        StringBuilder customerCmdBuilder = new StringBuilder();
        customerCmdBuilder.append("-y") // overwrite
                .append(" ").append("-i").append(" ").append(srcMp4).append(" ")
                .append("-map 0:a:1 -c copy").append(" ")
                .append(targetM4a);

        int result = execCustomCmd(customerCmdBuilder.toString());
        if (result != 0) {
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1421));
        }
    }

    /**
     * Writes one "file <path>" line per input to concat.txt in the cache directory, then
     * concatenates them with the concat demuxer, re-encoding to AAC.
     */
    public void joinAudioFiles(List<String> audioFiles, String output) {
        try {
            // write file
            File concatFile = new File(GlobalSettingManager.GetCachePath(), "concat.txt");
            // false truncates any earlier list, so only this call's files are joined, in list
            // order.
            FileWriter fileWriter = new FileWriter(concatFile, false);
            for (String audio : audioFiles) {
                fileWriter.write("file " + audio + "\n");
            }
            fileWriter.flush();
            fileWriter.close();
            // execute cmd
            StringBuilder customerCmdBuilder = new StringBuilder();
            // "-safe 0" lets the concat list contain absolute paths.
            customerCmdBuilder.append("-y") // overwrite
                    .append(" ").append("-f concat -safe 0 -i").append(" ").append(concatFile.getAbsolutePath())
                    .append(" ").append("-c libfdk_aac").append(" ").append(output);

            int result = execCustomCmd(customerCmdBuilder.toString());
            if (result != 0) {
                throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1419));
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1420));
        }
    }


    /**
     * amix with duration=longest keeps the output as long as the longer input, and
     * dropout_transition=0 applies no fade when one input ends.
     */
    private void mixAudioFiles(String firstAudioPath, String secondAudioPath, String target) {
        StringBuilder customerCmdBuilder = new StringBuilder();
        customerCmdBuilder.append("-y") // overwrite
                .append(" ").append("-i").append(" ").append(firstAudioPath)
                .append(" ").append("-i").append(" ").append(secondAudioPath)
                .append(" ").append("-filter_complex amix=inputs=2:duration=longest:dropout_transition=0 -c libfdk_aac")
                .append(" ").append(target);

        int result = execCustomCmd(customerCmdBuilder.toString());
        if (result != 0) {
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1422));
        }
    }

    /**
     * Takes the video stream from the first input and the audio from the second, copying both
     * without re-encoding.
     */
    private void mergeMP4WithM4A(String srcMp4, String srcM4a, String targetMp4) {
        StringBuilder customerCmdBuilder = new StringBuilder();
        customerCmdBuilder.append("-y") // overwrite
                .append(" ").append("-i").append(" ").append(srcMp4)
                .append(" ").append("-i").append(" ").append(srcM4a)
                .append(" ").append("-map 0:v -c:v copy")
                .append(" ").append("-map 1:a -c:a copy")
                .append(" ").append("-c copy").append(" ")
                .append(targetMp4);

        int result = execCustomCmd(customerCmdBuilder.toString());
        if (result != 0) {
            throw new MediaProcessException(Utils.getApp().getString(R.string.te_string_id1423));
        }
    }
}
