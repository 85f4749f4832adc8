/*
 * Bridges React Native audio requests to Android MediaPlayer playback, duration lookup and
 * background file concatenation. Each played audio gets a random UUID audioId and an
 * AudioPlayInfo, kept in a concurrent map that bridge calls, pool worker threads, per-audio Timer
 * threads and MediaPlayer callbacks all share. An entry's integer state moves from 1 (preparing)
 * to 2 (playing) or 3 (paused), then to 4 (stopped), 5 (complete), 6 (failed) or 7 (released).
 * sendPlayEvent turns each change into a named event, and for states 4 to 6 it also releases the
 * player and drops the entry. Callbacks carry only the immediate reply, such as a new id, while
 * outcomes that come later are posted as events. Host pause and host destroy release every tracked
 * audio.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.request.AudioConcatRequest;
import com.zalbevia.student.VAPPSdk.vo.request.CommonAudioRequest;
import com.zalbevia.student.VAPPSdk.vo.request.GetMediaMetaDataRequest;
import com.zalbevia.student.VAPPSdk.vo.request.PlayAudioRequest;
import com.zalbevia.student.VAPPSdk.vo.request.StopAudioRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.audio.AudioConcatResponse;
import com.zalbevia.student.VAPPSdk.vo.response.audio.AudioPlayInfo;
import com.zalbevia.student.VAPPSdk.vo.response.audio.DownloadBaseEvent;
import com.zalbevia.student.VAPPSdk.vo.response.audio.MediaMetaDataReponse;
import com.zalbevia.student.VAPPSdk.vo.response.audio.PlayAudioBaseEvent;
import com.zalbevia.student.VAPPSdk.vo.response.audio.PlayAudioProgressEvent;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * 音频模块
 */

public class AudioModule extends BaseRNModule implements LifecycleEventListener {

    /**
     * Used only by downloadFile to fetch remote audio into the local cache before playback.
     */
    private NetworkManager networkManager;
    /**
     * Keyed by audioId. Entries are added on pool threads and removed from MediaPlayer callbacks
     * and from the cleanup task, while release() iterates the map on another thread, so it is
     * created as a ConcurrentHashMap.
     */
    private Map<String, AudioPlayInfo> audioPlayInfoHashMap; //播放的音频对象
    /**
     * onHostPause sets this to false and onHostResume sets it back to true. While it is false,
     * playAudio fails every new request with state 6, so nothing starts while the host is in the
     * background.
     */
    boolean isResume = true;  //是否回到前台

    /**
     * Registers for host lifecycle events so that background and destroy transitions can release
     * all players.
     */
    public AudioModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        networkManager = NetworkManager.getInstance();
        audioPlayInfoHashMap = new ConcurrentHashMap<>();
    }


    @ReactMethod
    public void getMetaData(String requestData, Callback callback) {

        GetMediaMetaDataRequest getMetaDataRequest = DataUtils.JsonStr2Obj(requestData, GetMediaMetaDataRequest.class);
        //入参校验
        if (getMetaDataRequest == null || StringUtils.isEmpty(getMetaDataRequest.mediaPath)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1453)));
            return;
        }

        if (!getMetaDataRequest.mediaPath.startsWith("file://")) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1452)));
            return;
        }

        //获取音频文件时长
        String realLocalPath = getMetaDataRequest.mediaPath.substring(7);
        int duration = MediaManager.getDuration(realLocalPath);
        MediaMetaDataReponse metaDataReponse = new MediaMetaDataReponse(duration);
        invokeCallback(callback, metaDataReponse);
    }

    @ReactMethod
    public void getMetaDataV2(String requestData, Callback callback){
        // Validates and replies with the same steps and messages as getMetaData.
        GetMediaMetaDataRequest getMetaDataRequest = DataUtils.JsonStr2Obj(requestData, GetMediaMetaDataRequest.class);
        //入参校验
        if (getMetaDataRequest == null || StringUtils.isEmpty(getMetaDataRequest.mediaPath)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1453)));
            return;
        }

        if (!getMetaDataRequest.mediaPath.startsWith("file://")) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1452)));
            return;
        }

        //获取音频文件时长
        String realLocalPath = getMetaDataRequest.mediaPath.substring(7);
        int duration = MediaManager.getDuration(realLocalPath);
        MediaMetaDataReponse metaDataReponse = new MediaMetaDataReponse(duration);
        invokeCallback(callback, metaDataReponse);
    }

    @ReactMethod
    public void play(String requestData, Callback callback) {
        // A request that fails to parse returns without invoking the callback. Otherwise the
        // callback receives the new audioId from playAudio's worker thread, and every later
        // outcome arrives as an event.
        PlayAudioRequest playAudioRequest = DataUtils.JsonStr2Obj(requestData, PlayAudioRequest.class);
        if (playAudioRequest == null) {
            return;
        }
        playAudio(playAudioRequest.url, playAudioRequest.startTime, playAudioRequest.isLoop, playAudioRequest.loopTime, callback);
    }

    @ReactMethod
    public void seek(String requestData, Callback callback) {
        // Once the request parses, seek, pause, resume and stop always reply with an empty success
        // response, even when the audioId is unknown or its state turns the action into a no-op.
        CommonAudioRequest commonAudioRequest = DataUtils.JsonStr2Obj(requestData, CommonAudioRequest.class);
        if (commonAudioRequest == null) {
            return;
        }
        seekTo(commonAudioRequest.audioId, commonAudioRequest.time);
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void pause(String requestData, Callback callback) {
        CommonAudioRequest commonAudioRequest = DataUtils.JsonStr2Obj(requestData, CommonAudioRequest.class);
        if (commonAudioRequest == null) {
            return;
        }
        pauseAudio(commonAudioRequest.audioId);
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void resume(String requestData, Callback callback) {
        CommonAudioRequest commonAudioRequest = DataUtils.JsonStr2Obj(requestData, CommonAudioRequest.class);
        if (commonAudioRequest == null) {
            return;
        }
        resumeAudio(commonAudioRequest.audioId);
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void stop(String requestData, Callback callback) {
        StopAudioRequest stopAudioRequest = DataUtils.JsonStr2Obj(requestData, StopAudioRequest.class);
        if (stopAudioRequest == null) {
            return;
        }
        stopAudio(stopAudioRequest.audioId);
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void stopAll(String requestData, Callback callback) {
        // Releases every tracked audio before the success reply, and each one sends
        // ttlx::audioPlayStop.
        release();
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void stopAllV2(String requestData, Callback callback) {
        // Behaves exactly like stopAll.
        stopAll(requestData, callback);
    }

    @ReactMethod
    public void concat(String requestData, Callback callback) {

        AudioConcatRequest audioConcatRequest = DataUtils.JsonStr2Obj(requestData, AudioConcatRequest.class);
        if (audioConcatRequest == null) {
            return;
        }
        //1、获取所有本地文件
        final List<String> filePathArray = audioConcatRequest.filePaths;
        for (int i = 0; i < filePathArray.size(); i++) {
            String filePath = filePathArray.get(i);
            if (!filePath.startsWith("file://")) {
                invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1452)));
                return;
            }
            String realLocalPath = filePath.substring(7);
            filePathArray.set(i, realLocalPath);
        }

        //2、获取最终合成的文件地址
        final String concatId = UUID.randomUUID().toString();
        // The callback gets concatId right away, before any joining, so JS can match the later
        // ttlx::concatFinish event by that id. The output file is named
        // <cache>vapp/audio/<concatId>.aac.
        final String concatAudioPath = getLocalConcatAudioPath(concatId);
        invokeCallback(callback, new AudioConcatResponse(concatId));
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. On success the event reports the output path and its
                // duration. Any exception from joining or measuring reports code -1 and the
                // failure message under the same concatId.
                try {
                    MediaManager.GetInstance(getCurrentActivity()).joinAudioFiles(filePathArray, concatAudioPath);
                    int ret = MediaManager.getDuration(concatAudioPath);
                    sendEvent("ttlx::concatFinish", new AudioConcatResponse(concatId, concatAudioPath, ret));
                } catch (Exception e) {
                    sendEvent("ttlx::concatFinish", new AudioConcatResponse(concatId, -1, Utils.getApp().getString(R.string.st_concat_audio_fail)));
                }
            }
        });

    }


    /**
     * Does all setup on a pool thread, so the caller returns at once. The callback receives only
     * the generated audioId, and every later outcome, including invalid input, arrives as a
     * ttlx::audioPlay* event.
     */
    public void playAudio(final String audioUrl, final int startTime, final boolean isLoop, final int loopTime, final Callback callback) {
        //在子线程执行
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                //构造音频播放信息对象
                final AudioPlayInfo audioPlayInfo = new AudioPlayInfo();
                audioPlayInfo.audioUrl = audioUrl;
                audioPlayInfo.audioId = UUID.randomUUID().toString();
                audioPlayInfo.startTime = startTime;
                audioPlayInfo.isLoop = isLoop;
                // Non-looping audio plays a single pass. Looping audio replays until the
                // completion counter equals loopTime.
                if (isLoop) {
                    audioPlayInfo.loopTime = loopTime;
                } else {
                    audioPlayInfo.loopTime = 1;
                }
                //回调音频播放ID
                PlayAudioBaseEvent auidoBaseEvent = new PlayAudioBaseEvent();
                auidoBaseEvent.audioId = audioPlayInfo.audioId;
                // The id is delivered before any validation, so every failure event below refers
                // to an id JS already holds.
                invokeCallback(callback, auidoBaseEvent);

                // Stored before the checks because state 6 handling in sendPlayEvent removes the
                // entry by this id.
                audioPlayInfoHashMap.put(audioPlayInfo.audioId, audioPlayInfo);

                if (StringUtils.isEmpty(audioPlayInfo.audioUrl)) {
                    audioPlayInfo.state = 6; //播放失败
                    sendPlayEvent(audioPlayInfo);
                    return;
                }

                if (!isResume) {
                    audioPlayInfo.state = 6; //播放失败
                    sendPlayEvent(audioPlayInfo);
                    return;
                }
                audioPlayInfo.state = 1; //准备播放
                sendPlayEvent(audioPlayInfo);
                if (audioPlayInfo.audioUrl.startsWith("http")) {
                    //检测是否已下载
                    audioPlayInfo.audioPath = GlobalSettingManager.GetDownloadSavePath(audioPlayInfo.audioUrl);
                    // isPlayAudio is true, so the download sends no download events. If no file
                    // ends up at audioPath, createMediaPlayer finds nothing and playback fails.
                    if (!FileUtils.isFileExists(audioPlayInfo.audioPath)) { //文件不存在，需要下载
                        //下载
                        downloadFile(audioPlayInfo.audioUrl, audioPlayInfo.audioPath, true, audioPlayInfo.__signature);
                    }

                } else if (audioPlayInfo.audioUrl.startsWith("file://")) {  //本地文件
                    audioPlayInfo.audioPath = audioUrl.substring(7);
                } else {
                    //兼容动态执行RN代码，全local路径，直接给sdcard路径
                    audioPlayInfo.audioPath = audioUrl;
                }

                // release() may have marked this entry 7 while the download above ran on this
                // thread. In that case playback is skipped and no further event is sent.
                if (audioPlayInfo.state == 7) { //下载期间已被释放
                    return;
                }
                playAudio(audioPlayInfo);
            }
        });
    }

    /**
     * Builds, prepares and starts the player synchronously on the calling worker thread. Any
     * exception from these steps, including the one raised when createMediaPlayer returns null,
     * ends in state 6 and a ttlx::audioPlayFail event.
     */
    private void playAudio(AudioPlayInfo audioPlayInfo) {
        try {
            audioPlayInfo.mediaPlayer = createMediaPlayer(audioPlayInfo.audioPath);
            final MediaPlayer mediaPlayer = audioPlayInfo.mediaPlayer;
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {  //出错回调
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    audioPlayInfo.state = 6; //播放失败
                    sendPlayEvent(audioPlayInfo);
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //播放完成
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each finished pass stops the progress timer and increments currentLoopTime.
                    // With loopTime 3, the passes that bring the counter to 1 and 2 restart
                    // playback with a new timer, and the pass that brings it to 3 reports
                    // completion.
                    stopTimerTask(audioPlayInfo);
                    audioPlayInfo.currentLoopTime += 1;
                    if (audioPlayInfo.currentLoopTime == audioPlayInfo.loopTime) {
                        audioPlayInfo.state = 5; //播放完成
                        sendPlayEvent(audioPlayInfo);
                    } else {
                        audioPlayInfo.mediaPlayer.start();
                        startTimerTask(audioPlayInfo);
                    }
                }
            });
            try {
                // A prepare failure is only logged. The getDuration and start calls that follow
                // decide whether the outer catch reports a failure.
                mediaPlayer.prepare();
            } catch (Exception e) {
                Log.e("RNSoundModule", "Exception", e);
            }
            //设置起始播放位置
            if (audioPlayInfo.startTime < mediaPlayer.getDuration()) {
                // An offset at or past the duration is ignored. For example, startTime 5000 on a
                // 3000 ms file plays from the start.
                mediaPlayer.seekTo(audioPlayInfo.startTime);
            }
            //开始播放
            mediaPlayer.start();
            audioPlayInfo.state = 2; //播放中
            sendPlayEvent(audioPlayInfo);
            // Progress polling starts only after state 2 is set, because the timer sends nothing
            // in any other state.
            startTimerTask(audioPlayInfo);
        } catch (Exception e) {
            e.printStackTrace();
            audioPlayInfo.state = 6; //播放失败
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Resolves the source in a fixed order: a raw resource whose name matches the string, then
     * http or https URLs, then asset:/ paths inside the APK assets, then an existing file. An
     * IOException, or a path that matches none of these, returns null.
     */
    protected MediaPlayer createMediaPlayer(String fileName) {
        Context context = getReactApplicationContext();
        // getIdentifier returns 0 when no raw resource has this name, which sends ordinary paths
        // and URLs on to the later branches.
        int res = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (res != 0) {
            try {
                AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(res);
                mediaPlayer.setDataSource(
                        descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                // setDataSource leaves the descriptor to the caller, which may close it as soon as
                // the call returns.
                descriptor.close();
                return mediaPlayer;
            } catch (IOException e) {
                Log.e("RNSoundModule", "Exception", e);
                return null;
            }
        } else if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            Log.i("RNSoundModule", fileName);
            try {
                mediaPlayer.setDataSource(fileName);
                return mediaPlayer;
            } catch (IOException e) {
                Log.e("RNSoundModule", "Exception", e);
                return null;
            }
        } else if (fileName.startsWith("asset:/")) {
            try {
                // For example, asset:/music/a.mp3 opens music/a.mp3 from the APK assets.
                AssetFileDescriptor descriptor = context.getAssets().openFd(fileName.replace("asset:/", ""));
                mediaPlayer.setDataSource(
                        descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
                return mediaPlayer;
            } catch (IOException e) {
                Log.e("RNSoundModule", "Exception", e);
                return null;
            }
        } else {
            File file = new File(fileName);
            // A file that does not exist falls through to the null return.
            if (file.exists()) {
                Log.i("RNSoundModule", fileName);
                try {
                    mediaPlayer.setDataSource(fileName);
                    return mediaPlayer;
                } catch (IOException e) {
                    Log.e("RNSoundModule", "Exception", e);
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * Creates a new Timer on each start. It fires immediately and then every 200 ms on its own
     * thread. In any state other than 2 the ticks send nothing but keep running until
     * stopTimerTask cancels them.
     */
    private void startTimerTask(final AudioPlayInfo audioPlayInfo) {
        audioPlayInfo.timer = new Timer();
        audioPlayInfo.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (audioPlayInfo.state == 2) { //播放中
                    sendPlayProgressEvent(audioPlayInfo);
                }
            }
        }, 0, 200);
    }

    /**
     * Cancels and clears the timer. It is called on each completion and by releaseMediaPlayer, and
     * does nothing when no timer exists.
     */
    private void stopTimerTask(AudioPlayInfo audioPlayInfo) {
        if (audioPlayInfo.timer != null) {
            audioPlayInfo.timer.cancel();
            audioPlayInfo.timer = null;
        }
    }

    //发送音频播放进度
    private void sendPlayProgressEvent(AudioPlayInfo audioPlayInfo) {
        // Reads position and duration in milliseconds from the player. If another thread has
        // nulled or released the player during a tick, the exception is printed and the tick is
        // dropped.
        try {
            PlayAudioProgressEvent progressEvent = new PlayAudioProgressEvent();
            progressEvent.audioId = audioPlayInfo.audioId;
            progressEvent.currentTime = audioPlayInfo.mediaPlayer.getCurrentPosition();
            progressEvent.totalTime = audioPlayInfo.mediaPlayer.getDuration();
            progressEvent.__signature = audioPlayInfo.__signature;
            sendEvent("ttlx::audioPlayProgress", progressEvent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only a paused entry (state 3) restarts. The timer kept running during the pause, so progress
     * events resume as soon as the state is 2 again.
     */
    public void resumeAudio(String audioId) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null) { //音频播放对象不存在，返回
            return;
        }
        if (audioPlayInfo.state == 3) { //已暂停
            audioPlayInfo.mediaPlayer.start();
            audioPlayInfo.state = 2;
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Seeks only while the audio is playing or paused. A time past the duration is ignored, but a
     * time exactly equal to the duration is accepted.
     */
    public void seekTo(String audioId, int seekTime) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null) { //音频播放对象不存在，返回
            return;
        }
        if(audioPlayInfo.state != 3 && audioPlayInfo.state != 2){ //非暂停或播放中
            return;
        }
        if (seekTime > audioPlayInfo.mediaPlayer.getDuration()) {
            return;
        }
        audioPlayInfo.mediaPlayer.seekTo(seekTime);
    }

    /**
     * Acts only in state 2 or 3. Setting state 4 makes sendPlayEvent release the player, drop the
     * entry and emit ttlx::audioPlayStop, so the id cannot be used afterwards.
     */
    public void stopAudio(String audioId) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null) {   //音频播放对象不存在，返回
            return;
        }
        if (audioPlayInfo.state == 2 || audioPlayInfo.state == 3) {
            try {
                audioPlayInfo.mediaPlayer.stop();
            } catch (Exception e) {

            }
            audioPlayInfo.state = 4; //已停止
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Only a playing entry pauses. An exception from pause is ignored, and the state still becomes
     * 3 with a pause event.
     */
    public void pauseAudio(String audioId) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null) { //音频播放对象不存在，返回
            return;
        }
        if (audioPlayInfo.state == 2) {
            try {
                audioPlayInfo.mediaPlayer.pause();
            } catch (Exception e) {

            }
            audioPlayInfo.state = 3; //已暂停
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Downloads url to localPath through NetworkManager.downloadFileSync. When isPlayAudio is
     * false it emits start, complete and fail events carrying the url-to-path map and the
     * signature. When it is true it emits nothing, and the single call here passes true.
     */
    private void downloadFile(final String url, final String localPath, final boolean isPlayAudio, final String signature) {
        if (!isPlayAudio) {

            //文件开始下载
            DownloadBaseEvent downloadEvent = new DownloadBaseEvent();
            downloadEvent.urlPathMap = new HashMap<>();
            downloadEvent.urlPathMap.put(url, localPath);
            downloadEvent.__signature = signature;
            sendEvent("ttlx::downloadFileStart", downloadEvent);
        }
        networkManager.downloadFileSync(url, localPath, false, new DownloadListener() {
            @Override
            public void onSuccess(final File file) {
                if (!isPlayAudio) {

                    DownloadBaseEvent downloadEvent = new DownloadBaseEvent();
                    downloadEvent.urlPathMap = new HashMap<>();
                    downloadEvent.urlPathMap.put(url, localPath);
                    downloadEvent.__signature = signature;
                    sendEvent("ttlx::downloadFileComplete", downloadEvent);

                }

            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFailure(BaseException ex, Throwable e) {
                if (!isPlayAudio) {

                    DownloadBaseEvent downloadEvent = new DownloadBaseEvent();
                    downloadEvent.urlPathMap = new HashMap<>();
                    downloadEvent.urlPathMap.put(url, localPath);
                    // The error code and message come from the BaseException, and the Throwable is
                    // not read.
                    downloadEvent.__errorCode = ex.code;
                    downloadEvent.__errorStr = ex.message;
                    downloadEvent.__signature = signature;
                    sendEvent("ttlx::downloadFileFail", downloadEvent);
                }

            }
        });
    }


    /**
     * Stops the timer first so that no new progress ticks are scheduled. It then stops playback if
     * it is still running, releases and nulls the player, and marks state 7. When there is no
     * player, only the timer is stopped and the state is left unchanged.
     */
    private void releaseMediaPlayer(AudioPlayInfo audioPlayInfo) {
        stopTimerTask(audioPlayInfo);
        if (audioPlayInfo.mediaPlayer != null) {
            //停止播放
            try {
                if (audioPlayInfo.mediaPlayer.isPlaying()) {
                    audioPlayInfo.mediaPlayer.stop(); //如果已开始播放，必须调用
                }
            } catch (Exception e) {

            }
            //释放资源
            audioPlayInfo.mediaPlayer.release();
            audioPlayInfo.mediaPlayer = null;
            audioPlayInfo.state = 7; //已释放
        }
    }

    public void release() {
        for (Map.Entry<String, AudioPlayInfo> audioPlayInfoEntry : audioPlayInfoHashMap.entrySet()) {
            AudioPlayInfo audioPlayInfo = audioPlayInfoEntry.getValue();
            if (audioPlayInfo.state != 7) {
                //音频播放对象还未被释放，则进行释放
                releaseMediaPlayer(audioPlayInfo);
                // Set here as well because releaseMediaPlayer changes the state only when a player
                // exists. This way an entry that is still preparing or downloading is also marked
                // 7, and playAudio skips it.
                audioPlayInfo.state = 7; //已释放
                PlayAudioBaseEvent playAudioBaseEvent = new PlayAudioBaseEvent();
                playAudioBaseEvent.audioId = audioPlayInfo.audioId;
                sendEvent("ttlx::audioPlayStop", playAudioBaseEvent);
            }
        }

        //在子线程移除已释放或播放失败的音频对象
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread after the loop above. It also drops failed (state 6)
                // entries, and the map's weakly consistent iterator tolerates changes made
                // concurrently by other threads.
                Iterator<Map.Entry<String, AudioPlayInfo>> iterator = audioPlayInfoHashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, AudioPlayInfo> audioPlayInfoEntry = iterator.next();
                    AudioPlayInfo audioPlayInfo = audioPlayInfoEntry.getValue();
                    if (audioPlayInfo.state == 7
                            || audioPlayInfo.state == 6) {
                        iterator.remove();
                    }
                }
            }
        });


    }

    /**
     * Maps the current state to an event name. The terminal states 4, 5 and 6 release the player
     * and remove the entry before the event is sent, so those ids stop resolving. Only state 6
     * adds error code -1 and a message.
     */
    private void sendPlayEvent(AudioPlayInfo audioPlayInfo) {
        PlayAudioBaseEvent playAudioBaseEvent;
        String eventName = "";
        switch (audioPlayInfo.state) {
            case 6: //播放失败
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                playAudioBaseEvent = new PlayAudioBaseEvent();
                playAudioBaseEvent.__errorCode = -1;
                playAudioBaseEvent.__errorStr = Utils.getApp().getString(R.string.st_string_id1448);
                eventName = "ttlx::audioPlayFail";
                break;

            case 1: //准备播放
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayPrepare";
                break;
            case 2: //播放中
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayStart";
                break;
            case 3: //已暂停
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayPause";
                break;

            case 4: //已停止
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayStop";
                break;

            case 5: //播放完成
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayComplete";
                break;
            default:
                playAudioBaseEvent = null;
                eventName = "";
        }

        // Every event carries the entry's audioId and signature.
        playAudioBaseEvent.audioId = audioPlayInfo.audioId;
        playAudioBaseEvent.__signature = audioPlayInfo.__signature;
        sendEvent(eventName, playAudioBaseEvent);
    }


    @Override
    public void onHostResume() {
        isResume = true;
    }

    @Override
    public void onHostPause() {   //进入后台
        // While the host is in the background, new plays fail, and all current audio is released
        // with stop events.
        isResume = false;
        release();

    }

    @Override
    public void onHostDestroy() {
        release();
    }


    @Nonnull
    @Override
    public String getName() {
        // The name JS uses to look up this module on the bridge.
        return "ttlx_app_audio";
    }

    private String getVAppAudioDirectory() {
        return GlobalSettingManager.GetCachePath() + "vapp/audio/";
    }

    private String getLocalConcatAudioPath(String concatId) {
        String vappAudioDir = getVAppAudioDirectory();
        // Creates the vapp/audio cache directory if it is missing before building the .aac path.
        FileUtils.createOrExistsDir(vappAudioDir);
        return vappAudioDir + concatId + ".aac";
    }
}
