/*
 * Exposes audio metadata lookup, playback and file joining to React Native under the module name
 * "ttlx_app_audio". Each play request gets a random audioId and an AudioPlayInfo entry in a shared
 * concurrent map, and it moves through numbered states: 1 prepare, 2 playing, 3 paused, 4 stopped,
 * 5 complete, 6 failed and 7 released. Requests return an answer at once through the callback, and
 * later changes arrive as "ttlx::" events sent by sendPlayEvent and a 200 ms progress timer.
 * Pause, resume, seek and stop act only on an entry in a matching state. Reaching state 4, 5 or 6
 * frees the player and drops the entry. A host pause or destroy releases everything, and while the
 * host is paused new plays fail at once.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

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
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.request.AudioConcatRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.CommonAudioRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.GetMediaMetaDataRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.PlayAudioRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.StopAudioRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.AudioConcatResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.AudioPlayInfo;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.DownloadBaseEvent;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.MediaMetaDataReponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.PlayAudioBaseEvent;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.PlayAudioProgressEvent;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.DownloadListener;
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

public class AudioModule extends BaseRNModule implements LifecycleEventListener {

    /**
     * Live playback entries keyed by audioId. The map is concurrent because pool threads, timer
     * threads, player callbacks and bridge calls all read and remove entries, and release()
     * iterates it while other threads change it.
     */
    private final Map<String, AudioPlayInfo> audioPlayInfoHashMap;
    private final NetworkManager networkManager;
    /**
     * Cleared by onHostPause and set again by onHostResume. playAudio reads it on a pool thread to
     * fail new plays while the host is paused.
     */
    boolean isResume = true;


    public AudioModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here is what makes the onHost* callbacks below run.
        reactContext.addLifecycleEventListener(this);
        this.networkManager = NetworkManager.getInstance();
        audioPlayInfoHashMap = new ConcurrentHashMap<>();

    }


    @ReactMethod
    public void getMetaData(String inputData, final Callback promise) {
        GetMediaMetaDataRequest request = DataUtils.JsonStr2Obj(inputData, GetMediaMetaDataRequest.class);
        if (request == null || StringUtils.isEmpty(request.mediaPath)) {
            invokeCallback(promise, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1572)));
            return;
        }

        if (!request.mediaPath.startsWith("file://")) {
            invokeCallback(promise, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1571)));
            return;
        }
        final String path = request.mediaPath.substring("file://".length());
        MediaMetaDataReponse response = new MediaMetaDataReponse(MediaManager.getDuration(path));
        invokeCallback(promise, response);
    }

    /**
     * Same checks and result as getMetaData.
     */
    @ReactMethod
    public void getMetaDataV2(String inputData, final Callback promise) {
        GetMediaMetaDataRequest request = DataUtils.JsonStr2Obj(inputData, GetMediaMetaDataRequest.class);
        if (request == null || StringUtils.isEmpty(request.mediaPath)) {
            invokeCallback(promise, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1572)));
            return;
        }

        if (!request.mediaPath.startsWith("file://")) {
            invokeCallback(promise, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1571)));
            return;
        }
        final String path = request.mediaPath.substring("file://".length());
        MediaMetaDataReponse response = new MediaMetaDataReponse(MediaManager.getDuration(path));
        invokeCallback(promise, response);
    }

    /**
     * A request that fails to parse returns without calling the callback. Otherwise the callback
     * is answered from playAudio with the new audioId.
     */
    @ReactMethod
    public void play(String inputData, final Callback promise) {
        PlayAudioRequest request = DataUtils.JsonStr2Obj(inputData, PlayAudioRequest.class);
        if (request == null) {
            return;
        }

        playAudio(request.url, request.startTime, request.isLoop, request.loopTime, promise);
    }

    @ReactMethod
    public void seek(String inputData, final Callback promise) {
        CommonAudioRequest request = DataUtils.JsonStr2Obj(inputData, CommonAudioRequest.class);
        if (request == null) {
            return;
        }
        seekTo(request.audioId, request.time);
        // The reply is a plain success even when seekTo ignored the request because the id is
        // unknown, the state does not match or the time is out of range.
        invokeCallback(promise, new BaseVappResponse());
    }

    @ReactMethod
    public void pause(String inputData, final Callback promise) {
        CommonAudioRequest request = DataUtils.JsonStr2Obj(inputData, CommonAudioRequest.class);
        if (request == null) {
            return;
        }
        pauseAudio(request.audioId);
        invokeCallback(promise, new BaseVappResponse());
    }

    @ReactMethod
    public void resume(String inputData, final Callback promise) {
        CommonAudioRequest request = DataUtils.JsonStr2Obj(inputData, CommonAudioRequest.class);
        if (request == null) {
            return;
        }
        resumeAudio(request.audioId);
        invokeCallback(promise, new BaseVappResponse());
    }

    /**
     * stopAudio acts only on a playing or paused entry. The reply is success either way.
     */
    @ReactMethod
    public void stop(String inputData, final Callback promise) {
        StopAudioRequest request = DataUtils.JsonStr2Obj(inputData, StopAudioRequest.class);
        if (request == null) {
            return;
        }
        stopAudio(request.audioId);
        invokeCallback(promise, new BaseVappResponse());
    }

    /**
     * Ignores inputData, releases every entry and then replies with success.
     */
    @ReactMethod
    public void stopAll(String inputData, final Callback promise) {
        release();
        invokeCallback(promise, new BaseVappResponse());
    }

    @ReactMethod
    public void stopAllV2(String inputData, final Callback promise) {
        stopAll(inputData, promise);
    }

    /**
     * Starts joining several local files into one .aac file. The reply carries only a new
     * concatId. The result comes later as a "ttlx::concatFinish" event, because a React Native
     * callback can be invoked only once.
     */
    @ReactMethod
    public void concat(String inputData, final Callback promise) {
        AudioConcatRequest request = DataUtils.JsonStr2Obj(inputData, AudioConcatRequest.class);
        if (request == null) {
            return;
        }
        final List<String> filePathArray = request.filePaths;
        for (int i = 0; i < filePathArray.size(); ++i) {
            String mediaPath = filePathArray.get(i);
            if (!mediaPath.startsWith("file://")) {
                invokeCallback(promise, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1558)));
                return;
            }
            filePathArray.set(i, mediaPath.substring("file://".length()));
        }
        final String concatId = UUID.randomUUID().toString();

        final String concatAudioPath = getLocalConcatAudioPath(concatId);

        // 先返回 concatId
        AudioConcatResponse response = new AudioConcatResponse(concatId);
        // The concatId goes out before the join starts, so JS can match the later concatFinish
        // event to this request.
        invokeCallback(promise, response);

        // 执行合并
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On success the event carries the concatId, the output path and its duration.
                    // Any exception from the join or the duration lookup sends the same event name
                    // with error code -1 instead.
                    MediaManager.GetInstance(getCurrentActivity()).joinAudioFiles(filePathArray, concatAudioPath);
                    sendEvent("ttlx::concatFinish", new AudioConcatResponse(concatId, concatAudioPath, MediaManager.getDuration(concatAudioPath)));
                } catch (Exception e) {
                    sendEvent("ttlx::concatFinish", new AudioConcatResponse(concatId, -1, Utils.getApp().getString(R.string.te_concat_audio_fail)));
                }

            }
        });
    }

    /**
     * 播放
     *
     * @param audioUrl  音频播放路径
     * @param startTime 播放开始时间
     * @param isLoop    是否循环播放
     * @param loopTime  循环播放次数
     * @param promise   通知的接口
     */
    public void playAudio(final String audioUrl, final int startTime, final boolean isLoop, final int loopTime, final Callback promise) {
        // All of the work runs on a pooled thread, so this method returns before the audioId is
        // known. The callback is invoked from that thread.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                AudioPlayInfo audioPlayInfo = new AudioPlayInfo();
                audioPlayInfo.audioUrl = audioUrl;
                audioPlayInfo.audioId = UUID.randomUUID().toString();
                audioPlayInfo.startTime = startTime;
                audioPlayInfo.isLoop = isLoop;
                // A non-looping play is given loopTime 1, so the completion handler ends it after
                // the first pass.
                if (isLoop) {
                    audioPlayInfo.loopTime = loopTime;
                } else {
                    audioPlayInfo.loopTime = 1;
                }

                PlayAudioBaseEvent playAudioBaseEvent = new PlayAudioBaseEvent();
                playAudioBaseEvent.audioId = audioPlayInfo.audioId;
                // The audioId is sent through the callback before any state event is sent. This
                // lets JS match the prepare, start and fail events that follow to this play call.
                invokeCallback(promise, playAudioBaseEvent);

                // The entry is stored even when the play fails just below. The failure path in
                // sendPlayEvent then removes it again.
                audioPlayInfoHashMap.put(audioPlayInfo.audioId, audioPlayInfo);

                // An empty URL fails at once with state 6, and no player is created.
                if (StringUtils.isEmpty(audioPlayInfo.audioUrl)) {
                    audioPlayInfo.state = 6;
                    sendPlayEvent(audioPlayInfo);
                    return;
                }

                // While the host is paused, a new play fails with state 6 instead of starting.
                if (!isResume) {
                    audioPlayInfo.state = 6;
                    sendPlayEvent(audioPlayInfo);
                    return;
                }
                audioPlayInfo.state = 1;
                sendPlayEvent(audioPlayInfo);

                if (audioPlayInfo.audioUrl.startsWith("http")) {
                    audioPlayInfo.audioPath = GlobalSettingManager.GetDownloadSavePath(audioPlayInfo.audioUrl);
                    if (!FileUtils.isFileExists(audioPlayInfo.audioPath)) {
                        downloadFile(audioPlayInfo.audioUrl, audioPlayInfo.audioPath, true, audioPlayInfo.__signature);
                    }
                } else if (audioPlayInfo.audioUrl.startsWith("file://")) {
                    audioPlayInfo.audioPath = audioUrl.substring("file://".length());
                } else {
                    audioPlayInfo.audioPath = audioUrl;
                }
                // The state can become 7 here if release() ran on another thread while the file
                // was being resolved or downloaded. In that case no player is created.
                if (audioPlayInfo.state == 7) {
                    return;
                }
                playAudio(audioPlayInfo);
            }
        });

    }

    /**
     * Creates and starts the player for a resolved entry. A null player from createMediaPlayer
     * makes the calls below throw. The outer catch turns any such exception into state 6, which
     * frees the entry and sends "ttlx::audioPlayFail".
     */
    private void playAudio(final AudioPlayInfo audioPlayInfo) {
        try {
            audioPlayInfo.mediaPlayer = createMediaPlayer(audioPlayInfo.audioPath);
            MediaPlayer mediaPlayer = audioPlayInfo.mediaPlayer;

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    audioPlayInfo.state = 6;
                    sendPlayEvent(audioPlayInfo);
                    // if it returns true, onCompletion will not be called
                    return true;
                }
            });

            // Each natural end cancels the progress timer and counts one pass. For example, with
            // loopTime 3 the first two ends restart playback from the beginning with a new timer,
            // and the third end moves to state 5.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopTimerTask(audioPlayInfo);
                    audioPlayInfo.currentLoopTime++;
                    if (audioPlayInfo.currentLoopTime == audioPlayInfo.loopTime) {
                        audioPlayInfo.state = 5;
                        sendPlayEvent(audioPlayInfo);
                    } else {
                        audioPlayInfo.mediaPlayer.start();
                        startTimerTask(audioPlayInfo);
                    }
                }
            });

            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                // A failed prepare is only logged. The code then goes on to the seek and start
                // below.
                Log.e("RNSoundModule", "Exception", e);
            }

            // startTime is applied only when it falls inside the clip. For example, startTime 5000
            // on a 3000 ms clip plays from 0.
            if (audioPlayInfo.startTime < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(audioPlayInfo.startTime);
            }
            mediaPlayer.start();
            audioPlayInfo.state = 2;
            sendPlayEvent(audioPlayInfo);

            // The progress timer starts only after state 2 is set, because its task reports only
            // while the state is 2.
            startTimerTask(audioPlayInfo);
        } catch (Exception e) {
            e.printStackTrace();
            audioPlayInfo.state = 6;
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Resolves fileName to a new, unprepared player, trying these in order: a raw resource with
     * that name, an http or https URL, an "asset:/" path inside the APK, and an existing file. If
     * all fail, or setting the data source throws IOException, it returns null.
     */
    protected MediaPlayer createMediaPlayer(final String fileName) {
        Context context = getReactApplicationContext();
        // getIdentifier returns 0 when no raw resource has this name, as for any path or URL, so
        // lookup falls through to the checks below.
        int resId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (resId != 0) {
            try {
                AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resId);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                return mediaPlayer;
            } catch (IOException e) {
                Log.e("RNSoundModule", "Exception", e);
                return null;
            }
        }

        if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            Log.i("RNSoundModule", fileName);
            try {
                mediaPlayer.setDataSource(fileName);
                return mediaPlayer;
            } catch (IOException e) {
                Log.e("RNSoundModule", "Exception", e);
                return null;
            }
        }

        if (fileName.startsWith("asset:/")) {
            try {
                // Only the "asset:/" marker is removed, e.g. "asset:/sounds/a.mp3" opens
                // "sounds/a.mp3" from the assets.
                AssetFileDescriptor descriptor = context.getAssets().openFd(fileName.replace("asset:/", ""));
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                return mediaPlayer;
            } catch (IOException e) {
                Log.e("RNSoundModule", "Exception", e);
                return null;
            }
        }

        File file = new File(fileName);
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

        return null;
    }

    /**
     * Each call makes a new Timer and stores it on the entry, replacing the previous one. The task
     * runs at once and then every 200 ms on the timer's own thread. It sends progress only while
     * the state is 2, so a paused entry stays silent without cancelling its timer.
     */
    private void startTimerTask(final AudioPlayInfo audioPlayInfo) {
        audioPlayInfo.timer = new Timer();
        audioPlayInfo.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (audioPlayInfo.state == 2) {
                    sendPlayProgressEvent(audioPlayInfo);
                }
            }
        }, 0, 200);
    }

    /**
     * Cancels and clears the entry's timer. It is safe to call when no timer is set, which lets
     * both completion and release call it.
     */
    private void stopTimerTask(AudioPlayInfo audioPlayInfo) {
        if (audioPlayInfo.timer != null) {
            audioPlayInfo.timer.cancel();
            audioPlayInfo.timer = null;
        }
    }

    /**
     * Reports the position and total length in milliseconds, as the player reports them. The catch
     * covers a tick that runs after the player has been released or nulled by another thread.
     */
    private void sendPlayProgressEvent(AudioPlayInfo audioPlayInfo) {
        try {
            PlayAudioProgressEvent progressEvent = new PlayAudioProgressEvent();
            progressEvent.audioId = audioPlayInfo.audioId;
            progressEvent.currentTime = audioPlayInfo.mediaPlayer.getCurrentPosition();
            progressEvent.totalTime = audioPlayInfo.mediaPlayer.getDuration();
            progressEvent.__signature = audioPlayInfo.__signature;
            sendEvent("ttlx::audioPlayProgress", progressEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resumes only a paused entry (state 3). Any other state, or an unknown id, is ignored.
     */
    public void resumeAudio(String audioId) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null || audioPlayInfo.state != 3) {
            return;
        }
        audioPlayInfo.mediaPlayer.start();
        audioPlayInfo.state = 2;
        sendPlayEvent(audioPlayInfo);
    }


    /**
     * Seeks only while playing or paused. A time beyond the duration is ignored. A time equal to
     * the duration is allowed.
     */
    public void seekTo(String audioId, int time) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null || (audioPlayInfo.state != 3 && audioPlayInfo.state != 2)) {
            return;
        }

        if (time > audioPlayInfo.mediaPlayer.getDuration()) {
            return;
        }

        audioPlayInfo.mediaPlayer.seekTo(time);
    }

    /**
     * Stops only a playing or paused entry. Setting state 4 makes sendPlayEvent release the player
     * and remove the entry before sending "ttlx::audioPlayStop".
     */
    public void stopAudio(String audioId) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null || (audioPlayInfo.state != 2 && audioPlayInfo.state != 3)) {
            return;
        }

        audioPlayInfo.mediaPlayer.stop();
        audioPlayInfo.state = 4;
        sendPlayEvent(audioPlayInfo);
    }

    /**
     * Pauses only a playing entry. The timer keeps running but sends nothing while the state is 3.
     */
    public void pauseAudio(String audioId) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo == null || audioPlayInfo.state != 2) {
            return;
        }
        audioPlayInfo.mediaPlayer.pause();
        audioPlayInfo.state = 3;
        sendPlayEvent(audioPlayInfo);
    }


    /**
     * Downloads url to localPath through NetworkManager. When isPlayAudio is false it sends start,
     * complete or fail events keyed by url and localPath. On failure the event also carries the
     * error's code and message. Playback always passes true, so those events are not sent for
     * playback.
     */
    private void downloadFile(final String url, final String localPath, final boolean isPlayAudio, final String __signature) {
        if (!isPlayAudio) {
            DownloadBaseEvent event = new DownloadBaseEvent();
            event.urlPathMap = new HashMap<>();
            event.urlPathMap.put(url, localPath);
            event.__signature = __signature;
            sendEvent("ttlx::downloadFileStart", event);
        }
        networkManager.downloadFileSync(url, localPath, false, new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                if (!isPlayAudio) {
                    DownloadBaseEvent event = new DownloadBaseEvent();
                    event.urlPathMap = new HashMap<>();
                    event.urlPathMap.put(url, localPath);
                    event.__signature = __signature;
                    sendEvent("ttlx::downloadFileComplete", event);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                if (!isPlayAudio) {
                    DownloadBaseEvent event = new DownloadBaseEvent();
                    event.urlPathMap = new HashMap<>();
                    event.urlPathMap.put(url, localPath);
                    event.__errorCode = e.code;
                    event.__errorStr = e.message;
                    event.__signature = __signature;
                    sendEvent("ttlx::downloadFileFail", event);
                }
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    private void releaseMediaPlayer(AudioPlayInfo audioPlayInfo) {
        stopTimerTask(audioPlayInfo);
        if (audioPlayInfo.mediaPlayer != null) {
            // A player in a bad state can throw from isPlaying or stop. Any such exception is
            // swallowed, so release still runs.
            try {
                if (audioPlayInfo.mediaPlayer.isPlaying()) {
                    audioPlayInfo.mediaPlayer.stop();
                }
            } catch (Exception e) {

            }
            audioPlayInfo.mediaPlayer.release();
            audioPlayInfo.mediaPlayer = null;
            // State 7 is set only when a player existed. release() sets it itself for entries that
            // have no player.
            audioPlayInfo.state = 7;
        }
    }

    /**
     * Frees every entry that is not already released and sends "ttlx::audioPlayStop" for each one.
     * Skipping state 7 keeps a repeat call from sending the same stop event twice. Entries are
     * removed later on a pool thread, and only those in state 7 or 6.
     */
    public void release() {
        for (Map.Entry<String, AudioPlayInfo> entry : audioPlayInfoHashMap.entrySet()) {
            AudioPlayInfo audioPlayInfo = entry.getValue();
            if (audioPlayInfo.state == 7) {
                continue;
            }
            releaseMediaPlayer(audioPlayInfo);
            // Covers entries still preparing or downloading with no player yet. The play thread
            // then sees state 7 and does not start playback.
            audioPlayInfo.state = 7;
            PlayAudioBaseEvent releaseAudioEvent = new PlayAudioBaseEvent();
            releaseAudioEvent.audioId = audioPlayInfo.audioId;
            sendEvent("ttlx::audioPlayStop", releaseAudioEvent);
        }
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Map.Entry<String, AudioPlayInfo>> it = audioPlayInfoHashMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, AudioPlayInfo> entry = it.next();
                    AudioPlayInfo audioPlayInfo = entry.getValue();
                    if (audioPlayInfo.state == 7 || audioPlayInfo.state == 6) {
                        it.remove();
                    }
                }
            }
        });
    }


    // state: 1 prepare, 2 playing, 3 paused, 4 stopped, 5 complete, 6 failed, 7 released
    private void sendPlayEvent(AudioPlayInfo audioPlayInfo) {
        // Turns the entry's current state into one event. States 4, 5 and 6 first release the
        // player and remove the entry from the map, so later calls with that id find nothing.
        // Failure events carry error code -1.
        PlayAudioBaseEvent playAudioBaseEvent = null;
        String eventName = "";
        switch (audioPlayInfo.state) {
            case 3:
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayPause";
                break;
            case 2:
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayStart";
                break;
            case 1:
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayPrepare";
                break;
            case 4:
                // 停止以后释放 mediaPlayer，并且移除
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);

                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayStop";
                break;
            case 5:
                // 完成之后释放 mediaPlayer
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                playAudioBaseEvent = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayComplete";
                break;
            case 6:
                // 释放
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);

                playAudioBaseEvent = new PlayAudioBaseEvent();
                playAudioBaseEvent.__errorCode = -1;
                playAudioBaseEvent.__errorStr = Utils.getApp().getString(R.string.te_string_id1562);
                eventName = "ttlx::audioPlayFail";
                break;
            default:
                break;
        }

        // The id and signature are copied for every event, so JS can route each event to its play
        // call.
        playAudioBaseEvent.audioId = audioPlayInfo.audioId;
        playAudioBaseEvent.__signature = audioPlayInfo.__signature;
        sendEvent(eventName, playAudioBaseEvent);
    }

    /**
     * JS looks this module up by this name.
     */
    @Nonnull
    @Override
    public String getName() {
        return "ttlx_app_audio";
    }


    @Override
    public void onHostResume() {
        isResume = true;
    }

    /**
     * Leaving the foreground frees all playback. isResume stays false until the host resumes, so
     * plays started in the meantime fail at once.
     */
    @Override
    public void onHostPause() {
        isResume = false;
        release();
    }

    @Override
    public void onHostDestroy() {
        release();
    }


    //获取合并音频本地地址
    private String getLocalConcatAudioPath(String concatId) {
        // Makes sure the cache directory exists before the join writes into it. The result is the
        // cache path + "vapp/audio/" + concatId + ".aac".
        final String path = getVAppAudioDirectory();
        FileUtils.createOrExistsDir(path);
        return path + concatId + ".aac";
    }

    private String getVAppAudioDirectory() {
        return GlobalSettingManager.GetCachePath() + "vapp/audio/";
    }
}
