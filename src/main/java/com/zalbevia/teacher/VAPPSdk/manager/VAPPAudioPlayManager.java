/*
 * Plays audio clips for the VAPP bridge, reports each stage as an event posted through
 * EventManager, and downloads remote files on request. playAudio registers an AudioPlayInfo under
 * a fresh random audioId, fetches http sources to the path GlobalSettingManager gives, then hands
 * the file to MediaPlayer. The pause, resume and stop methods look that entry up by id. Every
 * state change goes through sendPlayEvent, which on stop, completion or error also frees the
 * player and drops the entry. The map is shared by worker threads, MediaPlayer callbacks and
 * callers, and release ends every tracked clip at once.
 */
package com.zalbevia.teacher.VAPPSdk.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.DownloadBaseEvent;
import com.zalbevia.teacher.VAPPSdk.vo.response.audio.PlayAudioBaseEvent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.DownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class VAPPAudioPlayManager {
    public static VAPPAudioPlayManager instance;
    private final Context context;
    private final NetworkManager networkManager;

    /**
     * Holds each clip by audioId from creation until stop, completion, error or release; being
     * concurrent, it lets worker threads add and remove entries while other threads look up or
     * iterate.
     */
    private final Map<String, AudioPlayInfo> audioPlayInfoHashMap;

    public VAPPAudioPlayManager(Context context) {
        this.context = context;
        this.networkManager = NetworkManager.getInstance();
        this.audioPlayInfoHashMap = new ConcurrentHashMap<>();
    }

    /**
     * 播放音频
     */
    public void playAudio(final String audioUrl, final String __signature) {
        // All the work, including any download, runs on a pooled thread, so the caller returns
        // before the id exists; the id reaches it through the ttlx::response event posted first.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                AudioPlayInfo audioPlayInfo = new AudioPlayInfo();
                audioPlayInfo.audioUrl = audioUrl;
                audioPlayInfo.audioId = UUID.randomUUID().toString();
                audioPlayInfo.__signature = __signature;

                // 调用结果反馈
                PlayAudioBaseEvent response = new PlayAudioBaseEvent();
                response.__signature = audioPlayInfo.__signature;
                response.audioId = audioPlayInfo.audioId;
                // Posted before any check, so the caller gets the audioId even when playback then
                // fails; any later event carries the same id.
                EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::response", response));

                // Registered before the checks so release can reach a clip that is still
                // preparing.
                audioPlayInfoHashMap.put(audioPlayInfo.audioId, audioPlayInfo);

                // 音频地址为空
                if (StringUtils.isEmpty(audioPlayInfo.audioUrl)) {
                    audioPlayInfo.state = AudioPlayInfo.PLAY_ERROR;
                    sendPlayEvent(audioPlayInfo);
                    return;
                }

                // 界面不在运行状态时, 直接返回失败
                if (((BaseActivity) context).activityState != BaseActivity.ActivityState.RUN) {
                    audioPlayInfo.state = AudioPlayInfo.PLAY_ERROR;
                    sendPlayEvent(audioPlayInfo);
                    return;
                }

                audioPlayInfo.state = AudioPlayInfo.PLAY_PREPARE;
                sendPlayEvent(audioPlayInfo);

                // 判断网络还是本地文件音频
                if (audioPlayInfo.audioUrl.startsWith("http")) {
                    // 判断文件是否已经下载过的
                    audioPlayInfo.audioPath = GlobalSettingManager.GetDownloadSavePath(audioPlayInfo.audioUrl);
                    // https also matches the http prefix. Only a missing file is fetched, with
                    // isPlayAudio true so no download events are posted; the existence check below
                    // runs as soon as this returns, so playback goes on only if the file is on
                    // disk by then.
                    if (!FileUtils.isFileExists(audioPlayInfo.audioPath)) {
                        downloadFile(audioPlayInfo.audioUrl, audioPlayInfo.audioPath, true, audioPlayInfo.__signature);
                    }
                } else if (audioPlayInfo.audioUrl.startsWith("file://")) {
                    audioPlayInfo.audioPath = audioUrl.substring(7);
                }

                // 播放 audio
                if (FileUtils.isFileExists(audioPlayInfo.audioPath)) {
                    // Locked against release: if release marked the clip PLAY_RELEASE first, no
                    // player is created; otherwise the player exists before release can take the
                    // lock and free it.
                    synchronized (audioPlayInfo) {
                        if (audioPlayInfo.state == AudioPlayInfo.PLAY_RELEASE) {
                            return;
                        }
                        audioPlayInfo.mediaPlayer = new MediaPlayer();
                    }
                    playAudio(audioPlayInfo);
                } else {
                    audioPlayInfo.state = AudioPlayInfo.PLAY_ERROR;
                    sendPlayEvent(audioPlayInfo);
                }
            }
        });
    }

    /**
     * Runs on the worker thread: prepare blocks until the file is ready, then start begins
     * playback and PLAY_STARTED is reported. The listeners later move the state to PLAY_ERROR or
     * PLAY_COMPLETE, which frees the player through sendPlayEvent; any setup exception is reported
     * as PLAY_ERROR.
     */
    private void playAudio(final AudioPlayInfo audioPlayInfo) {
        try {
            MediaPlayer mediaPlayer = audioPlayInfo.mediaPlayer;
            mediaPlayer.setDataSource(context, UriUtils.file2Uri(new File(audioPlayInfo.audioPath)));
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    audioPlayInfo.state = AudioPlayInfo.PLAY_ERROR;
                    sendPlayEvent(audioPlayInfo);
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioPlayInfo.state = AudioPlayInfo.PLAY_COMPLETE;
                    sendPlayEvent(audioPlayInfo);
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            audioPlayInfo.state = AudioPlayInfo.PLAY_STARTED;
            sendPlayEvent(audioPlayInfo);
        } catch (Exception e) {
            e.printStackTrace();
            audioPlayInfo.state = AudioPlayInfo.PLAY_ERROR;
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Resumes only a paused clip; unknown ids and other states are ignored without an event. The
     * new signature replaces the stored one so the start event answers this call.
     */
    public void playAudioBySteamId(final String audioId, final String __signature) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo != null && audioPlayInfo.state == AudioPlayInfo.PLAY_PAUSE) {
            audioPlayInfo.mediaPlayer.start();
            audioPlayInfo.state = AudioPlayInfo.PLAY_STARTED;
            audioPlayInfo.__signature = __signature;
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Stops a playing or paused clip; sendPlayEvent then frees the player and removes the entry,
     * so the id cannot be reused.
     */
    public void stopAudio(final String audioId, final String __signature) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo != null && (audioPlayInfo.state == AudioPlayInfo.PLAY_STARTED || audioPlayInfo.state == AudioPlayInfo.PLAY_PAUSE)) {
            audioPlayInfo.mediaPlayer.stop();
            audioPlayInfo.state = AudioPlayInfo.PLAY_STOP;
            audioPlayInfo.__signature = __signature;
            sendPlayEvent(audioPlayInfo);
        }
    }

    public void pauseAudio(final String audioId, final String __signature) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo != null && audioPlayInfo.state == AudioPlayInfo.PLAY_STARTED) {
            audioPlayInfo.mediaPlayer.pause();
            audioPlayInfo.state = AudioPlayInfo.PLAY_PAUSE;
            audioPlayInfo.__signature = __signature;
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * If the file for this url already exists, nothing is fetched and no event is posted;
     * otherwise the download runs on a pooled thread and posts start, then complete or fail.
     */
    public void downloadFile(final String url, final String __signature) {
        final String localPath = GlobalSettingManager.GetDownloadSavePath(url);
        if (!FileUtils.isFileExists(localPath)) {
            ThreadUtils.getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    downloadFile(url, localPath, false, __signature);
                }
            });
        }
    }

    /**
     * 下载文件并发送下载事件
     */
    private void downloadFile(final String url, final String localPath, final boolean isPlayAudio, final String __signature) {

        // Download events go only to explicit downloadFile requests; the play path reports through
        // its own play events.
        if (!isPlayAudio) {
            DownloadBaseEvent response = new DownloadBaseEvent();
            response.urlPathMap = new HashMap<>();
            response.urlPathMap.put(url, localPath);
            response.__signature = __signature;
            EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::downloadFileStart", response));
        }

        networkManager.downloadFileSync(url, localPath, false, new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                if (!isPlayAudio) {
                    DownloadBaseEvent response = new DownloadBaseEvent();
                    response.urlPathMap = new HashMap<>();
                    response.urlPathMap.put(url, localPath);
                    response.__signature = __signature;
                    EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::downloadFileComplete", response));
                }
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                if (!isPlayAudio) {
                    DownloadBaseEvent response = new DownloadBaseEvent();
                    response.urlPathMap = new HashMap<>();
                    response.urlPathMap.put(url, localPath);
                    response.__errorCode = e.code;
                    response.__errorStr = e.message;
                    response.__signature = __signature;
                    EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::downloadFileFail", response));
                }
            }
        });
    }

    /**
     * Maps the clip's state to one event type and posts it with the clip's id and latest
     * signature. Stop, completion and error first free the player and remove the entry; error
     * events also carry code -1 and a localized message.
     */
    private void sendPlayEvent(AudioPlayInfo audioPlayInfo) {
        PlayAudioBaseEvent response = null;
        String responseType = "";
        switch (audioPlayInfo.state) {
            case AudioPlayInfo.PLAY_PREPARE: {
                response = new PlayAudioBaseEvent();
                responseType = "ttlx::audioPlayPrepare";
                break;
            }
            case AudioPlayInfo.PLAY_STARTED: {
                response = new PlayAudioBaseEvent();
                responseType = "ttlx::audioPlayStart";
                break;
            }
            case AudioPlayInfo.PLAY_PAUSE: {
                response = new PlayAudioBaseEvent();
                responseType = "ttlx::audioPlayPause";
                break;
            }
            case AudioPlayInfo.PLAY_STOP: {
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                response = new PlayAudioBaseEvent();
                responseType = "ttlx::audioPlayStop";
                break;
            }
            case AudioPlayInfo.PLAY_COMPLETE: {
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                response = new PlayAudioBaseEvent();
                responseType = "ttlx::audioPlayComplete";
                break;
            }
            case AudioPlayInfo.PLAY_ERROR: {
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                response = new PlayAudioBaseEvent();
                response.__errorCode = -1;
                response.__errorStr = Utils.getApp().getString(R.string.te_string_id1562);
                responseType = "ttlx::audioPlayFail";
                break;
            }
        }
        response.audioId = audioPlayInfo.audioId;
        response.__signature = audioPlayInfo.__signature;
        EventManager.GetInstance().post(new BaseVAPPEvent(responseType, response));
    }

    /**
     * Stops a playing player, then releases it; exceptions from either step are swallowed so the
     * next step still runs. State becomes PLAY_RELEASE only when a player existed.
     */
    private void releaseMediaPlayer(final AudioPlayInfo audioPlayInfo) {
        if (null != audioPlayInfo.mediaPlayer) {
            Log.d(VAPPAudioPlayManager.class.getName(), "close mediaPlayer");
            try {
                if (audioPlayInfo.mediaPlayer.isPlaying()) {
                    audioPlayInfo.mediaPlayer.stop();
                }
            } catch (Exception e) {

            }

            try {
                audioPlayInfo.mediaPlayer.release();
                audioPlayInfo.mediaPlayer = null;
            } catch (Exception e) {

            }
            audioPlayInfo.state = AudioPlayInfo.PLAY_RELEASE;
        }
    }

    /**
     * Ends every clip not yet released and posts ttlx::audioPlayStop for each with this call's
     * signature, not the clip's own; a pooled task afterwards removes entries in PLAY_RELEASE or
     * PLAY_ERROR.
     */
    public void release(String __signature) {
        for (Map.Entry<String, AudioPlayInfo> entry : audioPlayInfoHashMap.entrySet()) {
            AudioPlayInfo audioPlayInfo = entry.getValue();
            if (audioPlayInfo.state != AudioPlayInfo.PLAY_RELEASE) {
                synchronized (audioPlayInfo) {
                    releaseMediaPlayer(audioPlayInfo);
                    // Set here too because releaseMediaPlayer leaves the state alone when no
                    // player exists yet, as for a clip still downloading; playAudio's worker then
                    // sees PLAY_RELEASE and creates no player.
                    audioPlayInfo.state = AudioPlayInfo.PLAY_RELEASE;
                }

                PlayAudioBaseEvent response = new PlayAudioBaseEvent();
                response.audioId = audioPlayInfo.audioId;
                response.__signature = __signature;
                EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::audioPlayStop", response));
            }
        }
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, AudioPlayInfo>> it = audioPlayInfoHashMap.entrySet().iterator();
                while (it.hasNext()) {
                    AudioPlayInfo audioPlayInfo = it.next().getValue();
                    if (audioPlayInfo.state == AudioPlayInfo.PLAY_RELEASE || audioPlayInfo.state == AudioPlayInfo.PLAY_ERROR) {
                        it.remove();
                    }
                }
            }
        });
    }

    /**
     * Per-clip record shared by the worker thread, MediaPlayer callbacks and the control methods;
     * state starts at the byte default 0, which equals PLAY_INIT.
     */
    public class AudioPlayInfo {
        /**
         * 播放的初始状态
         */
        public static final byte PLAY_INIT = 0x00;
        /**
         * 准备播放
         */
        public static final byte PLAY_PREPARE = 0x01;
        /**
         * 开始播放
         */
        public static final byte PLAY_STARTED = 0x02;
        /**
         * 暂停播放
         */
        public static final byte PLAY_PAUSE = 0x03;
        /**
         * 停止播放
         */
        public static final byte PLAY_STOP = 0x04;
        /**
         * 播放完成
         */
        public static final byte PLAY_COMPLETE = 0x05;
        /**
         * 播放失败
         */
        public static final byte PLAY_ERROR = 0x06;
        /**
         * 释放资源
         */
        public static final byte PLAY_RELEASE = 0x07;

        /**
         * 播放标识
         */
        public String audioId;
        /**
         * 播放路径
         */
        public String audioPath;
        public String audioUrl;

        /**
         * 播放器
         */
        public MediaPlayer mediaPlayer;

        /**
         * Written from several threads; the synchronized blocks guard only player creation against
         * release.
         */
        public byte state;

        /**
         * Echoed in events; the control methods overwrite it so each event answers the latest
         * call.
         */
        public String __signature;
    }

    private static final String TAG = VAPPAudioPlayManager.class.getSimpleName();
}
