/*
 * Wraps device media work behind one lazily created shared instance: FFmpeg and FFprobe jobs run
 * through FFmpegKit, one audio file plays at a time through MediaPlayer, one MediaRecorder records
 * microphone audio or camera video, and the legacy Camera API handles capture. Static helpers read
 * a file's duration, codec, colour properties, rotation, first frame and size without touching
 * instance state. Each conversion method builds an argument array and passes it to execCustomCmd,
 * which swaps libfdk_aac options for the built-in aac encoder and reduces the session outcome to 0
 * or -1; the callers then throw MediaProcessException on a non-zero result. The player, recorder,
 * camera, timer and current paths are instance fields shared by playback and recording, so
 * starting playback or recording first stops the other. generateMixedDubVideo chains several of
 * the conversions through files in the cache directory.
 */
package com.zalbevia.common.manager;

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

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.entity.MediaCodec;
import com.zalbevia.common.manager.entity.MediaCodecStreamsVo;
import com.zalbevia.common.manager.entity.MediaColorProperties;
import com.zalbevia.common.manager.entity.MediaColorStreamsVo;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.exception.MediaProcessException;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Media;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.teacher.response.vo.Timeline;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DeviceUtil;
import com.zalbevia.student.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class MediaManager {

    private static final String TAG = "MediaManager";

    /**
     * Video encoding bitrate in bits per second that startRecordVideo gives the recorder, so
     * 2,000,000 means about 2 Mbit/s.
     */
    public static final int FFM_CONVERT_RATE = 2000000;
    public static final int BAD_BITRATE = 2560000;


    /**
     * volatile is required by the double-checked locking in GetInstance: a thread that reads a
     * non-null value also sees the fully constructed object.
     */
    private volatile static MediaManager instance = null;

    /**
     * Holds the application context when the instance comes from GetInstance; startPlayAudio
     * passes it to MediaPlayer.create.
     */
    private final Context context;

    /**
     * The camera is opened by openCamera or startRecordVideo and cleared by every release path; a
     * null value means no camera is held.
     */
    private Camera camera;
    /**
     * A single recorder is shared by audio and video recording; stopRecorder releases it and sets
     * it back to null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * The current playback player, null when idle; stopPlayAudio is the only place in this class
     * that releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Final path of the current audio recording; the raw capture goes to this path plus
     * ".tmp.aac", and stopRecordAudio converts it into this path.
     */
    private String recordingPath;
    /**
     * Set only after a successful startRecordAudio; stopRecordAudio reads it to decide whether
     * there is a capture to finalise, then clears it.
     */
    private boolean isAudioRecording;
    /**
     * Path last handed to startPlayAudio; it stays set after playback stops, and isAudioPlaying
     * compares against it.
     */
    private String audioPath;


    /**
     * Chosen in getCamera and used in startRecordVideo; it stays null until a camera has been
     * opened, and the recorder then keeps its default size.
     */
    private Camera.Size videoSize;
    private Camera.Size optimalPreviewSize;

    private int frameRate;

    /**
     * Created only by the timeline variant of startPlayAudio; stopPlayAudio cancels both the timer
     * and the task and nulls them.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Target capture size for getOptimalSize; the ratio of height to width is 540 / 960 = 0.5625.
     */
    private final int VIDEO_WIDTH = 960;
    private final int VIDEO_HEIGHT = 540;

    /**
     * Maximum video recording length in milliseconds: 15 × 60 × 1000 + 300 = 900,300.
     */
    private final int MAX_DURATION = 15 * 60 * 1000 + 300;
    /**
     * Default audio limit of 300,000 ms, used when startRecordAudio receives a null maxDuration.
     */
    private final int MAX_AUDIO_DURATION = 5 * 60 * 1000;

    /**
     * Polling period in milliseconds for the timer that stops timeline playback.
     */
    private final int TIME_TASK_GAP = 10;

    /**
     * Outcome codes passed to the listener by stopRecordAudio; the numbers are not ordered by
     * severity, so callers should compare them with the named constants.
     */
    public interface RecordFinishListener {
        int RESULT_SUCCESS = 0;
        int RESULT_FAILURE_STOP_RECORD = 1;
        int RESULT_FAILURE_NO_FILE = 3;
        int RESULT_CANNOT_CONVERT = 2;
        int RESULT_FAILURE_TOO_SHORT = 4;

        void onRecordFinishResult(int result);
    }


    public MediaManager(Context context) {
        this.context = context;
    }


    /**
     * Double-checked locking: the unsynchronised check skips the lock once the instance exists,
     * and the second check stops two racing threads from both constructing one. Only the first
     * caller's context is used, reduced to its application context.
     */
    public static MediaManager GetInstance(Context context) {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Works like getDuration, then scales by 1.01 and truncates; for example 60,000 ms becomes
     * 60,600. A file that cannot be read still yields 0.
     */
    public static int getDurationAdd1Percent(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration = 0;
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            if (duration == -1) {
                duration = 0;
            }
        } catch (Exception e) {
            Log.d("HomeworkManager", "get duration error:" + e.getMessage());
        } finally {
            mediaPlayer.release();
        }
        return (int) (duration * 1.01);
    }

    /**
     * Prepares the player synchronously to read its length in milliseconds. Any exception, or a
     * reported length of -1, gives 0, and the player is released in finally on every path.
     */
    public static int getDuration(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration = 0;
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            if (duration == -1) {
                duration = 0;
            }
        } catch (Exception e) {
            Log.d("HomeworkManager", "get duration error:" + e.getMessage());
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * Returns true only for the two codec/tag pairs below, compared without regard to case; a
     * failed probe gives null and therefore false.
     */
    public static boolean checkMediaCodec(String path) {
        MediaCodec mediaCodec = getMediaCodec(path);
        if (mediaCodec == null)
            return false;
        else if ("hevc".equalsIgnoreCase(mediaCodec.getCodecName()) && "hev1".equalsIgnoreCase(mediaCodec.getCodecTag())) {
            return true;
        } else if ("mpeg4".equalsIgnoreCase(mediaCodec.getCodecName()) && "mp4v".equalsIgnoreCase(mediaCodec.getCodecTag())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as any one of the four properties matches; the comparisons are
     * case-sensitive, and a failed probe returns false.
     */
    public static boolean checkColorProperties(String path) {
        MediaColorProperties mediaColorProperties = getMediaColorProperties(path);
        if (mediaColorProperties == null) {
            return false;
        }

        //pix_fmt 为'yuv420p10le'
        if (mediaColorProperties.getPixFmt() != null && mediaColorProperties.getPixFmt().equals("yuv420p10le")) {
            return true;
        }
        //color_primaries 为'bt2020'
        if (mediaColorProperties.getColorPrimaries() != null && mediaColorProperties.getColorPrimaries().equals("bt2020")) {
            return true;
        }
        //color_space 为'bt2020nc'
        if (mediaColorProperties.getColorSpace() != null && mediaColorProperties.getColorSpace().equals("bt2020nc")) {
            return true;
        }
        //color_transfer 为'arib-std-b67'
        if (mediaColorProperties.getColorTransfer() != null && mediaColorProperties.getColorTransfer().equals("arib-std-b67")) {
            return true;
        }
        return false;
    }

    public static MediaCodec getMediaCodec(String path) {
        // Asks ffprobe for the codec name and tag of the first video stream only, as JSON, with
        // the log level set to errors so that the output holds just the JSON.
        String[] cmd = new String[]{"-v", "error", "-select_streams", "v:0", "-show_entries", "stream=codec_name,codec_tag_string", "-of", "json", path};

        Log.d(TAG, "exec cmd:" + StringUtils.join(cmd, " "));

        try {
            FFprobeSession session = FFprobeKit.executeWithArguments(cmd);
            Log.d(TAG, "result:" + session.getOutput());

            // Parses only when ffprobe reports success, and returns the first entry of "streams".
            // A failure, unparsable output, a file with no video stream or any exception gives
            // null.
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                MediaCodecStreamsVo mediaCodecStreamsVo =
                        DataUtils.JsonStr2Obj(session.getOutput(), MediaCodecStreamsVo.class);

                if (mediaCodecStreamsVo != null && mediaCodecStreamsVo.getStreams() != null &&
                        mediaCodecStreamsVo.getStreams().size() > 0) {
                    return mediaCodecStreamsVo.getStreams().get(0);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static MediaColorProperties getMediaColorProperties(String path) {
        // Same probe pattern as getMediaCodec, but it requests the four colour fields that
        // checkColorProperties and convertVideoWithConfig read.
        String[] cmd = new String[]{"-v", "error", "-select_streams", "v:0", "-show_entries", "stream=color_space,color_transfer,color_primaries,pix_fmt", "-of", "json", path};

        Log.d(TAG, "exec cmd:" + StringUtils.join(cmd, " "));
        try {
            FFprobeSession session = FFprobeKit.executeWithArguments(cmd);
            Log.d(TAG, "result:" + session.getOutput());

            if (ReturnCode.isSuccess(session.getReturnCode())) {
                MediaColorStreamsVo mediaColorStreamsVo =
                        DataUtils.JsonStr2Obj(session.getOutput(), MediaColorStreamsVo.class);

                if (mediaColorStreamsVo != null && mediaColorStreamsVo.getStreams() != null &&
                        mediaColorStreamsVo.getStreams().size() > 0) {
                    return mediaColorStreamsVo.getStreams().get(0);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the sync frame nearest to time 0, or null if the source cannot be opened or decoded.
     * Errors from release are ignored so that the frame is still returned.
     */
    public static Bitmap getFirstVideoFrame(String srcPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(srcPath);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }

        }
        return bitmap;
    }

    /**
     * Reads the rotation metadata as a whole number of degrees. Missing metadata or any failure
     * leaves the value at 0.
     */
    public static int getVideoRotation(String srcPath) {
        int rotation = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(srcPath);
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);// 视频旋转方向
            if (StringUtils.isNotEmpty(rotationStr)) {
                rotation = Integer.valueOf(rotationStr);
            }
        } catch (Exception e) {

        }
        return rotation;
    }

    /**
     * The pair holds width first and height second, both as floats. If the file cannot be
     * prepared, the result is (0, 0).
     */
    public static Pair<Float, Float> getVideoWidthAndHeight(String videoPath) {
        File videoFile = new File(videoPath);
        MediaPlayer mediaPlayer = getVideoMediaPlayer(videoFile);
        float videoHeight = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
        float videoWidth = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
        Pair<Float, Float> pair = new Pair<>(videoWidth, videoHeight);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        return pair;
    }

    /**
     * Opens the file through a content URI built from the application context and prepares it
     * synchronously. Any failure gives null, so callers must check for it.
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
     * Builds one narration track from the answer recordings, placed at each question's timeline,
     * then mixes it with the video's background audio and swaps it in as the video's sound track.
     * The steps run in sequence through fixed files in the cache directory, and any failed ffmpeg
     * step throws MediaProcessException.
     */
    public void generateMixedDubVideo(String videoPath, String outPath, List<Question> questionList) {

        String cachePath = GlobalSettingManager.GetCachePath();

        List<String> audios = new ArrayList<>();
        long audioEndTime = 0;
        boolean hasAudio = false;
        int i = 0;
        for (; i < questionList.size(); i++) {
            Question question = questionList.get(i);
            // 跳过的的不用
            if (question.answer != null && question.answer.isSkipped && !FileUtils.isFileExists(question.answerFilePath)) {
                continue;
            }
            Timeline timeline = question.timeline;

            // After the addition on the following lines, audioEndTime always equals
            // timeline.start, and then timeline.stop. For example, with start 3000 and stop 5000
            // after an end of 0, 3.0 s of silence is added and the end moves to 5000. A gap of 100
            // ms or less adds no silence file but still moves the end.
            long emptyTime = timeline.start - audioEndTime;
            // 添加空录音
            String audioPath = cachePath + "empty_" + i + ".aac";
            FileUtils.delete(audioPath);
            if (emptyTime > 100) {
                // The gap is divided by 1000, so the value passed is in seconds; 3000 ms becomes
                // 3.0 and goes to ffmpeg's -t.
                createEmptyAudioFile(audioPath, emptyTime / 1000f);
                audios.add(audioPath);
            }
            audioEndTime += emptyTime;

            // 添加答题录音
            audios.add(question.answerFilePath);
            audioEndTime += timeline.stop - timeline.start;

            // The trailing silence is added only when the last entry of the list passed the skip
            // check, because continue bypasses this block. It pads the narration out to the
            // video's full length, e.g. a 60,000 ms video ending narration at 52,000 ms gets 8.0 s
            // of silence.
            if(i == questionList.size() - 1){ // 最后一个问题
                // 补齐 空录音
                // 视频 -> 题目时间 的差值
                long videoDuration = com.zalbevia.common.utils.Utils.getVideoDuration(videoPath);
                long emptyDuration = videoDuration - audioEndTime;
                Log.i(TAG, "generateMixedDubVideo -> end emptyDuration: "+ emptyDuration);
                if(emptyDuration > 100){
                    String endAudioPath = String.format(Locale.getDefault(), "%s_empty_%d.aac", cachePath, i + 1);
                    createEmptyAudioFile(endAudioPath, emptyDuration / 1000f);
                    audios.add(endAudioPath);
                }
            }

            // Set only when at least one question contributed audio; otherwise the video is copied
            // unchanged below.
            hasAudio = true;
        }
        // 没有可录制的音频
        if (!hasAudio) {
            FileUtils.copy(videoPath, outPath);
            return;
        }

        //1.合并音频
        String targetAacPath = cachePath + "joined_audio.aac";
        joinAudioFiles(audios, targetAacPath);

        //2.导出mp4文件的背景音轨
        String mp4ExportAudioPath = cachePath + "mp4_bgm.m4a";
        try {
            // Tries the second audio stream (index 1) first and falls back to the first; if the
            // fallback also fails, its exception propagates out of this method.
            exportAudioFromMp4(videoPath, mp4ExportAudioPath, 1);
        } catch (MediaProcessException e) {
            ToastUtils.showShort("背景音轨不存在，选择带原声的音轨");
            //如果没有背景音轨，则选择带原声的音轨
            exportAudioFromMp4(videoPath, mp4ExportAudioPath, 0);
        }

        //3.混合背景音和录音
        String mixedAudioPath = cachePath + "mix_audio.m4a";
        // The mix lasts as long as the longer input, so the background track is not cut short by
        // the narration.
        mixAudioFiles(targetAacPath, mp4ExportAudioPath, mixedAudioPath);

        //4.合并视频和音频
        File cacheFile = new File(GlobalSettingManager.GetCachePath(), "cache.mp4");
        if (cacheFile.exists()) cacheFile.delete();
        mergeMP4WithM4A(videoPath, mixedAudioPath, cacheFile.getAbsolutePath());

        //5.保存到指定位置
        File targetVideoFile = new File(outPath);
        if (targetVideoFile.exists()) targetVideoFile.delete();

        boolean result = cacheFile.renameTo(new File(outPath));
        if (!result) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1165));
    }

    /**
     * 给视频添加水印
     */
    public void addWaterMarkerToVideo(String srcPath, String targetPath, String waterMarkerImagePath) {
        // The filter and its labels are passed as a single argv entry, so ffmpeg gets them as
        // one filtergraph string.
        String[] cmd = new String[]{"-i", srcPath, "-vf", "movie=" + waterMarkerImagePath + " [watermark]; [in][watermark] overlay=10:10 [out]", targetPath};
        // The watermark image is drawn 10 px from the top-left corner. The video is re-encoded
        // with ffmpeg's defaults for the target, and a non-zero result throws.
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1166));
    }

    /**
     * 创建空音轨
     */
    private void createEmptyAudioFile(String targetAacPath, float millSecond) {
        // Generates mono silence at 44.1 kHz from the lavfi null source, lasting the given number
        // of seconds. The "-c" "libfdk_aac" pair is rewritten to aac by replaceFdkAacArgs before
        // the command runs.
        String[] cmd = new String[]{"-y",
                "-t", String.valueOf(millSecond),
                "-f", "lavfi",
                "-i", "anullsrc=r=44100:cl=mono",
                "-c", "libfdk_aac",
                targetAacPath};

        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1167));
    }

    /**
     * 根据传进来的录音文件，进行合并过程
     */
    public void joinAudioFiles(List<String> sourceFiles, String targetAacPath) {

        //1.通过拼接文件的方式来合并音频
        try {
            // The list file has a fixed name in the cache directory and is overwritten on each
            // call, so two joins running at the same time would share it.
            File f = new File(GlobalSettingManager.GetCachePath(), "concat.txt");
            FileWriter fileWriter = new FileWriter(f, false);
            for (String fs : sourceFiles) {
                // Each path is single-quoted for the concat demuxer, and an embedded quote becomes
                // '\'' ; for example a'b is written as 'a'\''b'.
                String s = "file '" + fs.replace("'", "'\\''") + "'\n";
                fileWriter.write(s);
            }
            fileWriter.flush();
            fileWriter.close();

            //ffmpeg执行的命令
            String[] cmd = new String[]{"-y", "-f", "concat", "-safe", "0",
                    "-i", f.getAbsolutePath(),
                    "-c", "libfdk_aac",
                    targetAacPath};
            // The concat demuxer reads the list in order and re-encodes the result into one AAC
            // file. "-safe 0" allows absolute paths in the list. MediaProcessException is
            // unchecked and not an IOException, so a failed run passes through the catch below
            // unchanged.
            int result = execCustomCmd(cmd);
            if (result != 0)
                throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1168));

        } catch (IOException e) {
            e.printStackTrace();
            throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1169));
        }
    }

    /**
     * 从mp4文件中，导出一段音轨，使用的ffmpeg的特性
     */
    private void exportAudioFromMp4(String srcMp4File, String targetAacPath, int audioChannel) {
        // "0:a:N" selects the N-th audio stream, counting from zero. Because -c copy is used, the
        // target container must accept the source's audio codec.
        String[] cmd = new String[]{"-y", "-i", srcMp4File, "-map", "0:a:" + audioChannel, "-c", "copy", targetAacPath};
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1170));
    }

    /**
     * 合并两条音轨
     */
    private void mixAudioFiles(String srcAudioA, String srcAudioB, String targetAacPath) {
        // amix combines both inputs, lasts as long as the longer one and uses no fade when the
        // shorter one ends. The result is encoded to AAC after the libfdk_aac rewrite.
        String[] cmd = new String[]{"-y", "-i", srcAudioA,
                "-i", srcAudioB,
                "-filter_complex", "amix=inputs=2:duration=longest:dropout_transition=0",
                "-c", "libfdk_aac",
                targetAacPath};
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1171));
    }

    /**
     * 合并两种媒体文件
     *
     * @param mp4Path    mp4文件
     * @param aacPath    aac文件
     * @param targetPath 目标地址
     */
    private void mergeMP4WithM4A(String mp4Path, String aacPath, String targetPath) {
        // Takes the video stream from the first input and the audio from the second, copying both
        // without re-encoding.
        String[] cmd = new String[]{"-y", "-i", mp4Path, "-i", aacPath, "-map", "0:v", "-c:v", "copy", "-map", "1:a", "-c:a", "copy", "-c", "copy", targetPath};
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1172));
    }


    /**
     * 转成基本 AAC-LC 格式
     */
    public void convertRecordToAACLC(String sourcePath, String targetPath) {
        // This exact eight-argument sequence is what replaceFdkAacArgs matches; it becomes "-c:a
        // aac … -q:a 3". Reordering these arguments would leave libfdk_aac in place, because the
        // other rule matches only "-c".
        String[] cmd = new String[]{"-y", "-i", sourcePath,
                "-c:a", "libfdk_aac",
                "-ac", "1",
                "-ar", "44100",
                "-vbr", "3",
                targetPath};
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1173));
    }

    /**
     * wav转mp3 调整采样率到 16k
     */
    public void convertWavToMp3(String wavPath, String mp3Path) {
        // Converts to mono at 16 kHz; "-f mp2" fixes the output format whatever extension mp3Path
        // has.
        String[] cmd = new String[]{"-y", "-i", wavPath,
                "-f", "mp2", "-ac", "1", "-ar", "16000", mp3Path};
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1173));
    }

    /**
     * 调整音频播放速度
     *
     * @param srcFile        源文件
     * @param targetFile     目标文件
     * @param targetSpeedDiv 音频调整比率
     */
    public void changeAudioSpeedRate(String srcFile, String targetFile, float targetSpeedDiv) {
        // atempo scales the playback speed by the factor, so 1.5 plays 1.5 times as fast; -vn
        // drops any video stream.
        String[] cmd = new String[]{"-y", "-i", srcFile, "-filter:a", "atempo=" + targetSpeedDiv, "-vn", targetFile};
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1175));
    }


    public void convertVideoBitRate(String srcFile, String targetFile, long targetBitrate) {
        // Sets the video bitrate in bits per second with the fastest x264-style preset; the codecs
        // are ffmpeg's defaults for the target file type.
        String[] cmd = new String[]{"-y", "-i", srcFile,
                "-b:v", String.valueOf(targetBitrate),
                "-preset", "ultrafast",
                targetFile};

        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1176));
    }

    public void convertVideoWithConfig(String srcFile, String targetFile, long targetBitrate, float rate, Pair<String, String> size, MediaColorProperties mediaColorProperties) {
        // A null argument falls back to the bt709/yuv420p defaults, so the four colour options are
        // always present in the command.
        if (mediaColorProperties == null) {
            mediaColorProperties = getDefaultColorProperties();
        }
        List<String> cmdList = new ArrayList<>(Arrays.asList(
                "-y", "-i", srcFile,
                "-c:v", "libx264", "-c:a", "aac",
                "-pix_fmt", String.valueOf(mediaColorProperties.getPixFmt()),
                "-color_trc", String.valueOf(mediaColorProperties.getColorTransfer()),
                "-color_primaries", String.valueOf(mediaColorProperties.getColorPrimaries()),
                "-colorspace", String.valueOf(mediaColorProperties.getColorSpace()),
                "-b:v", String.valueOf(targetBitrate),
                "-preset", "ultrafast"));

        // Aspect and size are added only when both a size and a positive ratio are given; for
        // example rate 1.7777 and size ("1280", "720") add "-aspect 1.7777 -s 1280x720".
        if (size != null && rate > 0.0F) {
            cmdList.add("-aspect");
            cmdList.add(String.valueOf(rate));
            cmdList.add("-s");
            cmdList.add(size.first + "x" + size.second);
        }

        // The output path has to come last, after all options.
        cmdList.add(targetFile);
        int result = execCustomCmd(cmdList.toArray(new String[0]));
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1176));
    }

    public static MediaColorProperties getDefaultColorProperties() {
        // Used when a colour probe returns nothing: three bt709 values and the yuv420p pixel
        // format.
        return new MediaColorProperties("bt709", "bt709", "bt709", "yuv420p");
    }

    public void convertWavSampleRateRate(String srcFile, String targetFile, long sampleRate) {
        // Writes 16-bit little-endian PCM, mono, at a fixed 16,000 Hz.
        String[] cmd = new String[]{"-y", "-i", srcFile,
                "-acodec", "pcm_s16le", "-ac", "1", "-ar", "16000",
                targetFile};

        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1178));
    }

    /**
     * 旋转mp4
     */
    public void rotateMp4(String sourcePath, String targetPath, int rotateAngle) {
        // Only the rotation metadata of the video stream changes; both streams are copied, so no
        // frames are re-encoded.
        String[] cmd = new String[]{"-y", "-i", sourcePath,
                "-metadata:s:v", "rotate=" + rotateAngle,
                "-vcodec", "copy",
                "-acodec", "copy", targetPath};
        int result = execCustomCmd(cmd);
        if (result != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1179));
    }

    /**
     * 裁剪视频
     *
     * @param fromSeconds 开始时间
     * @param durationSeconds 持续时间
     */
    public int cutVideo(String videoPath, String targetPath, int fromSeconds, int durationSeconds) {
        // "-ss" placed before "-i" seeks in the input, and "-t" limits the output length in
        // seconds. With stream copy, no re-encoding takes place. "-avoid_negative_ts 1" shifts
        // timestamps so that they start at zero or later. Because a non-zero code throws, a normal
        // return is always 0.
        int recode = execCustomCmd(new String[]{
                "-ss",
                "" + fromSeconds,

                "-t",
                "" + durationSeconds,

                "-accurate_seek",
                "-i",
                videoPath,

                "-codec", "copy",
                "-avoid_negative_ts", "1" ,
                targetPath}
        );
        if (recode != 0) throw new MediaProcessException(Utils.getApp().getString(R.string.st_string_id1180));
        return recode;
    }

    /**
     * 执行自定义的命令，libfdk_aac 编码参数会被替换为 aac
     *
     * @return 0 表示成功
     */
    public int execCustomCmd(String cmd) {

        // The string rewrite relies on regex replaceAll and matches only this exact spacing and
        // order; any other form keeps libfdk_aac.
        cmd = cmd.replaceAll("-c:a libfdk_aac -ac 1 -ar 44100 -vbr 3", "-c:a aac -ac 1 -ar 44100 -q:a 3");
        cmd = cmd.replaceAll("-c libfdk_aac", "-c aac");

        String cmdFinal = cmd;

        int result = execCustomCmdNew(cmdFinal);
        if (result != 0) ToastUtils.showShort("使用新版转码命令失败");
        return result;
    }

    /**
     * Runs synchronously. FFmpegKit.execute splits the string into arguments itself. Success gives
     * 0; cancellation and every other failure give -1, and only failures other than cancellation
     * log ffmpeg's output.
     */
    private int execCustomCmdNew(String cmd) {
        Log.d(TAG, "[new] exec cmd:" + cmd);
        FFmpegSession session = FFmpegKit.execute(cmd);
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            return 0;
        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            return -1;
        } else {
            Log.d(TAG, "[new] result  " + session.getReturnCode() + "\noutput:\n" + session.getOutput());
            return -1;
        }
    }

    /**
     * Array form used by every converter in this class: rewrites the encoder arguments, runs them,
     * and shows a toast when the result is non-zero.
     */
    public int execCustomCmd(String[] cmds) {
        int result = execCustomCmdNew(replaceFdkAacArgs(cmds));
        if (result != 0) ToastUtils.showShort("使用新版转码命令失败");
        return result;
    }

    /**
     * Array arguments reach ffmpeg unsplit, so paths containing spaces need no quoting.
     */
    private int execCustomCmdNew(String[] args) {
        Log.d(TAG, "[new] exec cmd:" + StringUtils.join(args, " "));
        FFmpegSession session = FFmpegKit.executeWithArguments(args);
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            return 0;
        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            return -1;
        } else {
            Log.d(TAG, "[new] result  " + session.getReturnCode() + "\noutput:\n" + session.getOutput());
            return -1;
        }
    }

    /**
     * Returns a rewritten copy, leaving the caller's array unchanged. A sliding window finds the
     * full AAC-LC sequence and changes "libfdk_aac" at offset 1 to "aac" and "-vbr" at offset 6 to
     * "-q:a". Any other "-c" followed by "libfdk_aac" also becomes aac. Once a window is rewritten
     * it no longer equals lcArgs, so later positions do not match it again.
     */
    private static String[] replaceFdkAacArgs(String[] cmds) {
        String[] args = cmds.clone();
        String[] lcArgs = {"-c:a", "libfdk_aac", "-ac", "1", "-ar", "44100", "-vbr", "3"};
        for (int i = 0; i < args.length; i++) {
            if (i + lcArgs.length <= args.length && Arrays.equals(Arrays.copyOfRange(args, i, i + lcArgs.length), lcArgs)) {
                args[i + 1] = "aac";
                args[i + 6] = "-q:a";
            } else if (i + 1 < args.length && "-c".equals(args[i]) && "libfdk_aac".equals(args[i + 1])) {
                args[i + 1] = "aac";
            }
        }
        return args;
    }


    /**
     * Returns -1 when nothing is loaded, otherwise the player's position in milliseconds.
     */
    public int getCurrentPosition() {
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int time) {
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(time);
    }


    public synchronized boolean startPlayAudio(String targetAudioPath) {
        return startPlayAudio(targetAudioPath, 0);
    }

    public synchronized boolean startPlayAudio(String targetAudioPath, int startMill) {
        return startPlayAudio(targetAudioPath, startMill, null);
    }

    /**
     * Stops any playback and any audio recording first; the recording result is discarded because
     * no listener is passed. Returns false for a null path, a missing file or a player that cannot
     * be created. audioPath is set before the existence check, so it can name a file that never
     * played.
     */
    public synchronized boolean startPlayAudio(String targetAudioPath, int startMill, MediaPlayer.OnCompletionListener onCompletionListener) {
        stopPlayAudio();
        stopRecordAudio(null);
        if (targetAudioPath == null) return false;
        audioPath = targetAudioPath;
        File audioFile = new File(audioPath);
        if (!audioFile.exists()) {
            return false;
        }
        Uri audioUri = UriUtils.file2Uri(audioFile);
        mediaPlayer = MediaPlayer.create(context, audioUri);
        if (mediaPlayer == null) return false;

        // On error the player is released through stopPlayAudio; returning false lets MediaPlayer
        // also call the completion listener.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayAudio();
                return false;
            }
        });

        // Completion posts the stop event before calling the caller's listener. The player stays
        // allocated until the next stopPlayAudio.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });

        Log.d(TAG, " play audio start:" + startMill);
        // MediaPlayer.create has already prepared the player, so seeking before start is valid;
        // the start position is in milliseconds.
        mediaPlayer.seekTo(startMill);
        mediaPlayer.start();

        // The start event carries type 1 and the path, so event subscribers can tell which file
        // began playing.
        EventConsts.MediaStartEvent mediaStartEvent = new EventConsts.MediaStartEvent();
        Media media = new Media();
        media.type = 1;
        media.mediaPath = audioPath;
        mediaStartEvent.setData(media);
        EventManager.GetInstance().post(mediaStartEvent);
        return true;
    }

    public synchronized void setSpeed(Float speed) {
        if (mediaPlayer != null) {
            // setPlaybackParams requires API level 23; nothing happens when no player exists.
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    public boolean isAudioPlaying(String targetAudioPath) {
        // True only while playing and only for the same path string as the last startPlayAudio
        // call.
        return isPlaying() && targetAudioPath.equals(audioPath);
    }


    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }


    // 按时间段播放音频，超过结束时间后自动停止
    public synchronized boolean startPlayAudio(String targetAudioPath, Timeline finalTimeLine) {
        // 暂停其他播放任务，才能开始当前这个
        stopPlayAudio();
        stopRecordAudio(null);

        if (targetAudioPath == null) return false;
        audioPath = targetAudioPath;
        File audioFile = new File(audioPath);
        if (!audioFile.exists()) {
            return false;
        }
        Uri audioUri = UriUtils.file2Uri(audioFile);
        mediaPlayer = MediaPlayer.create(context, audioUri);
        if (mediaPlayer == null) return false;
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
                EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
            }
        });
        // With a timeline, playback starts at start only when start > 0, and the polling timer is
        // created only when stop is after start. For example, start 2000 and stop 5000 play from 2
        // s and stop at the first poll past 5 s. A null timeline plays from the beginning to the
        // end.
        if (finalTimeLine != null) {
            long duration = finalTimeLine.stop - finalTimeLine.start;
            if (finalTimeLine.start > 0) mediaPlayer.seekTo(finalTimeLine.start);
            if (duration > 0) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The player is read under this manager's lock, the one stopPlayAudio
                        // holds, so it is not released while in use here.
                        synchronized (MediaManager.this) {
                            if (mediaPlayer != null) {
                                int currPosition = mediaPlayer.getCurrentPosition();
                                if (currPosition > finalTimeLine.stop) {
                                    stopPlayAudio();
                                }
                            }
                        }
                    }
                };
                timer = new Timer();
                // The task runs immediately and then every 10 ms on the Timer's own thread;
                // cancelling from inside the task through stopPlayAudio is allowed.
                timer.scheduleAtFixedRate(timerTask, 0, TIME_TASK_GAP);
            }
        }

        mediaPlayer.start();

        EventConsts.MediaStartEvent mediaStartEvent = new EventConsts.MediaStartEvent();
        Media media = new Media();
        media.type = 1;
        media.mediaPath = audioPath;
        mediaStartEvent.setData(media);
        EventManager.GetInstance().post(mediaStartEvent);
        return true;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void playAudio() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void pausePlayAudio() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    /**
     * The timer is cancelled before the player is released, so no pending poll can touch a
     * released player. The stop event is posted only if the player was playing, and exceptions
     * from isPlaying or stop are ignored so that release still runs.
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
            Log.d(MediaManager.class.getName(), "close mediaPlayer");
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    EventManager.GetInstance().post(new EventConsts.MediaStopEvent());
                }
            } catch (Exception e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean startRecordAudio(String recordingPath, Integer maxDuration) {
        return startRecordAudio(recordingPath, maxDuration, null);
    }

    /**
     * Stops playback and any previous recording, whose result is discarded, then deletes the
     * target file and the temp capture file. Capture is AAC in an MPEG-4 container at 44.1 kHz and
     * 96 kbit/s, written to the temp path. When the maximum duration is reached, MediaRecorder
     * stops and reports through onInfoListener. On failure a toast shows the exception message and
     * false is returned.
     */
    public boolean startRecordAudio(String recordingPath, Integer maxDuration, MediaRecorder.OnInfoListener onInfoListener) {
        stopPlayAudio();
        stopRecordAudio(null);
        this.recordingPath = recordingPath;

        //清理目标地址的文件
        {
            File targetFile = new File(this.recordingPath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
        }

        //生成缓存文件
        String cachePath = this.recordingPath + ".tmp.aac";
        {
            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }

        try {
            mediaRecorder = new MediaRecorder();
            if (onInfoListener != null) {
                mediaRecorder.setOnInfoListener(onInfoListener);
            }
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(96000);
            // maxDuration is in milliseconds; null falls back to 300,000 ms (five minutes).
            mediaRecorder.setMaxDuration(maxDuration == null ? MAX_AUDIO_DURATION : maxDuration);
            mediaRecorder.setOutputFile(cachePath);
            mediaRecorder.getMaxAmplitude();
            mediaRecorder.prepare();
            mediaRecorder.start();
            isAudioRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1184) + e.getMessage());
            isAudioRecording = false;
            return false;
        }
        return true;
    }


    /**
     * 获取录音的最大振幅
     */
    public int getSoundSize() {
        if (mediaRecorder != null) {
            try {
                return Math.abs(mediaRecorder.getMaxAmplitude());
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
        }
        return -1;
    }

    /**
     * Stops the recorder, then turns the temp capture into the final file. A conversion that
     * succeeds yields SUCCESS only if the result is at least 1024 bytes and has a positive
     * duration, otherwise TOO_SHORT. A failure to stop reports STOP_RECORD. When no recording was
     * active, the method reports STOP_RECORD and returns false.
     */
    public boolean stopRecordAudio(RecordFinishListener listener) {
        try {
            stopRecorder();
        } catch (Exception e) {
            if (listener != null) {
                listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_STOP_RECORD);
            }
            return false;
        }


        if (isAudioRecording) {
            isAudioRecording = false;
            String cachePath = this.recordingPath + ".tmp.aac";
            File cacheFile = new File(cachePath);
            // An empty or missing temp file reports NO_FILE, then falls through, so the listener
            // also receives STOP_RECORD.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                // 将老aac转到 可解码的aac-lc中
                // 如果转不过来只使用老aac在，并作出错处理

                try {
                    convertRecordToAACLC(cachePath, this.recordingPath);
                } catch (Exception e) {
                    if (listener != null) {
                        // If conversion fails and a listener is present, the raw capture is copied
                        // over as the final file and graded by the same size and duration check.
                        // It reports CANNOT_CONVERT when the raw file is usable, otherwise
                        // TOO_SHORT. Without a listener, the temp file is left in place.
                        CommonUtils.copyFile(cachePath, this.recordingPath);
                        cacheFile.delete();
                        File recordFile = new File(this.recordingPath);
                        // 1024 bytes and a positive duration form the minimum for a usable
                        // recording here; getDuration returns 0 for an unreadable file, so that
                        // fails too.
                        if (recordFile.exists() && recordFile.length() >= 1024 && MediaManager.getDuration(this.recordingPath) > 0) {
                            listener.onRecordFinishResult(RecordFinishListener.RESULT_CANNOT_CONVERT);
                        } else {
                            listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_TOO_SHORT);
                        }
                    }

                    return false;
                }

                cacheFile.delete();
                File recordFile = new File(this.recordingPath);
                if (recordFile.exists() && recordFile.length() >= 1024 && MediaManager.getDuration(this.recordingPath) > 0) {
                    if (listener != null) {
                        listener.onRecordFinishResult(RecordFinishListener.RESULT_SUCCESS);
                    }
                    return true;
                } else {
                    if (listener != null) {
                        listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_TOO_SHORT);
                    }
                    return false;
                }
            } else {

                if (listener != null) {
                    listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_NO_FILE);
                }
            }
        }
        if (listener != null) {
            listener.onRecordFinishResult(RecordFinishListener.RESULT_FAILURE_STOP_RECORD);
        }
        return false;
    }


    public boolean openCamera(SurfaceHolder surfaceHolder) {
        return openCamera(surfaceHolder, null);
    }

    public boolean openCamera(SurfaceHolder surfaceHolder, Integer cameraId) {
        return openCamera(surfaceHolder, cameraId, null);
    }

    /**
     * Opens the camera only if none is held; otherwise it returns true and leaves the existing
     * preview alone. If getCamera itself throws, camera stays null and the cleanup branch is
     * skipped. Only a RuntimeException releases the camera; any other exception returns false with
     * the camera still held.
     */
    public boolean openCamera(SurfaceHolder surfaceHolder, Integer cameraId, Integer displayOrientation) {
        if (camera == null) {
            try {
                camera = getCamera(cameraId);

                if (displayOrientation != null) {
                    // Applied after getCamera has set 90 degrees, so a caller's value overrides
                    // that default.
                    camera.setDisplayOrientation(displayOrientation);
                }
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (RuntimeException runtimeException) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                return false;
            } catch (Exception ioException) {
                ioException.printStackTrace();
                return false;
            }
            return true;
        }
        return true;
    }


    /**
     * Reattaches the preview to a new surface. A RuntimeException releases the camera. Returns
     * true when no camera is held, since there is nothing to start.
     */
    public boolean startPreview(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (RuntimeException runtimeException) {
                camera.stopPreview();
                camera.release();
                camera = null;
                return false;
            } catch (Exception ioException) {
                ioException.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Clears the preview callback before release; exceptions are swallowed so that callers can
     * always call this during teardown.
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


    public void closeCamera() {
        try {
            if (camera != null) {
                // lock() takes the camera back after startRecordVideo unlocked it for
                // MediaRecorder; this must happen before the camera can be reused or released.
                // Failures are only logged.
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            Log.d("MediaManger", "close camera:" + e);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }


    /**
     * Deletes any existing target, then opens or reuses the camera. If openCamera fails, camera is
     * null and the stopPreview call throws into the catch below, which makes the return false. The
     * recorder setters follow MediaRecorder's required order: sources, then output format, then
     * encoders and size, then prepare and start.
     */
    public boolean startRecordVideo(String targetVideoPath, SurfaceHolder surfaceHolder, int rotateDegree) {
        File targetVideoFile = new File(targetVideoPath);
        if (targetVideoFile.exists()) {
            targetVideoFile.delete();
        }
        boolean cameraOpened;
        try {

            mediaRecorder = new MediaRecorder();

            cameraOpened = openCamera(surfaceHolder);

            camera.stopPreview();
            // The preview stops and the camera is unlocked so that MediaRecorder can take control;
            // closeCamera locks it again later.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (videoSize != null) mediaRecorder.setVideoSize(videoSize.width, videoSize.height);

            //对于电子面板的旋转
            if (DeviceUtil.isTTLXMonitor()) {
                // On that device type the orientation hint is forced to 90 degrees, whatever the
                // caller passed.
                rotateDegree = 90;
            }
            mediaRecorder.setOrientationHint(rotateDegree);
            mediaRecorder.setVideoEncodingBitRate(FFM_CONVERT_RATE);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            // Audio bitrate of 96 × 1024 = 98,304 bit/s, unlike the 96,000 used for audio-only
            // recording.
            mediaRecorder.setAudioEncodingBitRate(96 * 1024);
            mediaRecorder.setMaxDuration(MAX_DURATION);
            mediaRecorder.setOutputFile(targetVideoPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            cameraOpened = false;
        }
        return cameraOpened;
    }

    public void stopRecordVideo() throws Exception {
        stopRecorder();
    }


    /**
     * The recorder is stopped before the camera is re-locked and released. stop can throw, for
     * example on a very short recording; the camera and recorder are still released and the
     * exception is passed on.
     */
    private void stopRecorder() throws Exception {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } finally {
                closeCamera();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }


    private Camera getCamera() {
        return getCamera(0);
    }

    /**
     * A null id uses Camera.open(), which opens the first back-facing camera. Preview and video
     * sizes are chosen near 960×540. A null list of video sizes means video uses the preview
     * sizes, so those are searched instead. Parameters are applied last, so the preview size and
     * focus mode take effect together.
     */
    private Camera getCamera(Integer cameraId) {

        Camera cameraTemp = cameraId == null ? Camera.open() : Camera.open(cameraId);

        Camera.Parameters parameters = cameraTemp.getParameters();

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        optimalPreviewSize = getOptimalSize(previewSizes, VIDEO_WIDTH, VIDEO_HEIGHT);

        if (parameters.getSupportedVideoSizes() != null) {
            videoSize = getOptimalSize(parameters.getSupportedVideoSizes(), VIDEO_WIDTH, VIDEO_HEIGHT);
        } else {
            videoSize = getOptimalSize(parameters.getSupportedPreviewSizes(), VIDEO_WIDTH, VIDEO_HEIGHT);
        }

        cameraTemp.setDisplayOrientation(90);

        Log.d(TAG, "optimal width:" + optimalPreviewSize.width + ",optimal height:" + optimalPreviewSize.height);

        parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        try {
            // An autofocus attempt that throws is cancelled and logged, so focus errors do not
            // stop the camera from opening.
            cameraTemp.autoFocus(null);
        } catch (Exception e) {
            Log.d("MediaManager error", e.getMessage() + e);
            cameraTemp.cancelAutoFocus();
        }
        cameraTemp.setParameters(parameters);
        return cameraTemp;
    }


    /**
     * Recomputes the preview size from the open camera's supported list; returns null when no
     * camera is held.
     */
    public Camera.Size getOptimalPreviewSize() {
        if (camera != null) {
            optimalPreviewSize = getOptimalSize(camera.getParameters().getSupportedPreviewSizes(), VIDEO_WIDTH, VIDEO_HEIGHT);
            return optimalPreviewSize;
        }
        return null;
    }


    /**
     * Target ratio is height / width, 0.5625 for 960×540. The first pass keeps sizes whose ratio
     * is within 0.1 of the target and picks the height closest to the target, ties going to the
     * later entry. For example, 1280×720 (difference 180) loses to 960×540 (difference 0), and
     * 640×480 (ratio 0.75) is excluded. A null or empty list gives null.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) height / width;
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiffSize = Double.MAX_VALUE;
        // 宽度差不参与筛选，始终保持最大值
        double minDiffWidth = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            Log.d(TAG, "width:" + size.width + ",height:" + size.height);
            //目标分辨率尺寸非常接近于当前分辨率
            if (Math.abs((double) size.height / size.width - targetRatio) > ASPECT_TOLERANCE) continue;

            // minDiffWidth is never lowered, so the width test always passes and only the height
            // difference decides.
            if (Math.abs(size.height - height) <= minDiffSize && Math.abs(size.width - width) <= minDiffWidth) {
                optimalSize = size;
                minDiffSize = Math.abs(size.height - height);
            }
        }

        // If no size is within the ratio tolerance, a second pass ignores ratio and takes the size
        // with the closest height.
        if (optimalSize == null) {
            minDiffSize = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) <= minDiffSize && Math.abs(size.width - width) <= minDiffWidth) {
                    optimalSize = size;
                    minDiffSize = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * A thread that drains an input stream line by line until end of stream, echoing each line to
     * stdout and logcat and collecting it in a builder. The one-argument constructor creates its
     * own builder; the other appends to the caller's builder.
     */
    private class ExecOutputReader extends Thread {

        InputStream is;
        StringBuilder result;

        ExecOutputReader(InputStream inputStream) {
            is = inputStream;
            result = new StringBuilder();
        }

        ExecOutputReader(InputStream inputStream, StringBuilder resultBuilder) {
            is = inputStream;
            result = resultBuilder;
        }

        @Override
        public void run() {

            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    System.out.println(line);
                    Log.d("ExecOutputReader", line);
                    if (result != null) {
                        // Lines are appended without separators, so the lines "a" and "b" end up
                        // as "ab".
                        result.append(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
