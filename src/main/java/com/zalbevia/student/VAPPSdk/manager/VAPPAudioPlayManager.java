/*
 * Plays audio for the web app and reports each step by posting BaseVAPPEvent objects through
 * EventManager. The public playAudio returns at once, and a cached-pool thread builds an
 * AudioPlayInfo under a random audioId in a shared map. That thread resolves the URL to a local
 * file, downloading http files first, and then starts a MediaPlayer. Later calls name that
 * audioId, so pause, resume, seek and stop act only from fitting states, and release ends all live
 * entries. State codes, as sendPlayEvent names them, are 1 prepare, 2 playing, 3 paused, 4
 * stopped, 5 complete and 6 failed. State 7 is set once the player is freed.
 */
package com.zalbevia.student.VAPPSdk.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.student.VAPPSdk.vo.response.audio.AudioPlayInfo;
import com.zalbevia.student.VAPPSdk.vo.response.audio.DownloadBaseEvent;
import com.zalbevia.student.VAPPSdk.vo.response.audio.PlayAudioBaseEvent;
import com.zalbevia.student.VAPPSdk.vo.response.audio.PlayAudioProgressEvent;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class VAPPAudioPlayManager {

    private static final String TAG = VAPPAudioPlayManager.class.getSimpleName();
    private NetworkManager networkManager;
    private Context context;

    /**
     * Live playbacks by audioId, touched from pool threads, timer threads and callers. That is why
     * it is a ConcurrentHashMap. Entries leave on stop, complete, fail and release.
     */
    private Map<String, AudioPlayInfo> audioPlayInfoHashMap;

    public VAPPAudioPlayManager(Context context) {
        this.context = context;
        networkManager = NetworkManager.getInstance();
        audioPlayInfoHashMap = new ConcurrentHashMap<>();
    }

    /**
     * Plays once from the start, with startTime 0 and isLoop false, so loopTime becomes 1.
     */
    public void playAudio(final String audioUrl, final String __signature) {
        playAudio(audioUrl, 0, false, 0, __signature);
    }

    /**
     * Returns before anything plays. The caller learns the new audioId from the ttlx::response
     * event, which carries the request's __signature. startTime goes to MediaPlayer.seekTo, so it
     * is in milliseconds.
     */
    public void playAudio(final String audioUrl, final int startTime, final boolean isLoop, final int loopTime, final String __signature) {
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {

                AudioPlayInfo audioPlayInfo = new AudioPlayInfo();
                audioPlayInfo.audioUrl = audioUrl;
                audioPlayInfo.audioId = UUID.randomUUID().toString();
                audioPlayInfo.__signature = __signature;
                audioPlayInfo.startTime = startTime;
                audioPlayInfo.isLoop = isLoop;
                // With isLoop false the clip ends after one completion. With isLoop true, loopTime
                // is how many passes play in all.
                if (isLoop) {
                    audioPlayInfo.loopTime = loopTime;
                } else {
                    audioPlayInfo.loopTime = 1;
                }

                {
                    PlayAudioBaseEvent eventObj = new PlayAudioBaseEvent();
                    eventObj.__signature = audioPlayInfo.__signature;
                    eventObj.audioId = audioPlayInfo.audioId;
                    EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::response", eventObj));
                }

                //记录下audio信息
                audioPlayInfoHashMap.put(audioPlayInfo.audioId, audioPlayInfo);

                // State 6 makes sendPlayEvent post ttlx::audioPlayFail and drop the entry.
                if (StringUtils.isEmpty(audioPlayInfo.audioUrl)) {
                    audioPlayInfo.state = 6;
                    sendPlayEvent(audioPlayInfo);
                    return;
                }

                // context must be a BaseActivity for this cast. Any activity state other than RUN
                // fails the request.
                if (((BaseActivity) context).activityState != BaseActivity.ActivityState.RUN) {
                    audioPlayInfo.state = 6;
                    sendPlayEvent(audioPlayInfo);
                    return;
                }

                audioPlayInfo.state = 1;
                sendPlayEvent(audioPlayInfo);

                // The "http" prefix also matches https. The file is cached at the path
                // GlobalSettingManager derives from the URL, so replaying the same URL reuses it.
                // isPlayAudio true keeps the download events quiet.
                if (audioPlayInfo.audioUrl.startsWith("http")) {
                    audioPlayInfo.audioPath = GlobalSettingManager.GetDownloadSavePath(audioPlayInfo.audioUrl);
                    if (!FileUtils.isFileExists(audioPlayInfo.audioPath)) {
                        // The existence check below runs right after this returns, so playback
                        // needs the file written by then; a download that leaves no file ends in
                        // state 6.
                        downloadFile(audioPlayInfo.audioUrl, audioPlayInfo.audioPath, true, audioPlayInfo.__signature);
                    }

                } else if (audioPlayInfo.audioUrl.startsWith("file://")) {
                    audioPlayInfo.audioPath = audioUrl.substring(7);
                }

                // release() may have dropped this entry while it was preparing.
                if (!audioPlayInfoHashMap.containsKey(audioPlayInfo.audioId)) {
                    return;
                }

                if (FileUtils.isFileExists(audioPlayInfo.audioPath)) {
                    audioPlayInfo.mediaPlayer = new MediaPlayer();
                    playAudio(audioPlayInfo);
                } else {
                    audioPlayInfo.state = 6;
                    sendPlayEvent(audioPlayInfo);
                }

            }
        });
    }

    /**
     * Prepares and starts synchronously on the calling pool thread. Any exception from
     * setDataSource, prepare or start ends in state 6 with a fail event.
     */
    private void playAudio(final AudioPlayInfo audioPlayInfo) {
        try {
            MediaPlayer mediaPlayer = audioPlayInfo.mediaPlayer;
            mediaPlayer.setDataSource(context, UriUtils.file2Uri(new File(audioPlayInfo.audioPath)));
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    audioPlayInfo.state = 6;
                    sendPlayEvent(audioPlayInfo);
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each completion adds one to currentLoopTime, and playback ends when it
                    // equals loopTime. Counting from 0 with loopTime 3, the first two completions
                    // restart the player and the third posts complete.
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
            mediaPlayer.prepare();
            // A startTime at or beyond the duration is ignored and play begins at 0. For a 3000 ms
            // clip, 1200 seeks and 5000 does not.
            if (audioPlayInfo.startTime < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(audioPlayInfo.startTime);
            }
            mediaPlayer.start();
            audioPlayInfo.state = 2;
            sendPlayEvent(audioPlayInfo);
            startTimerTask(audioPlayInfo);
        } catch (Exception e) {
            e.printStackTrace();
            audioPlayInfo.state = 6;
            sendPlayEvent(audioPlayInfo);
        }
    }

    /**
     * Ticks start at once and repeat every 200 ms on the Timer's own thread. While paused the
     * timer keeps running but posts nothing, so resumeAudio needs no new timer.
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
     * Cancelling and nulling makes a second call do nothing.
     */
    private void stopTimerTask(AudioPlayInfo audioPlayInfo) {
        if (audioPlayInfo.timer != null) {
            audioPlayInfo.timer.cancel();
            audioPlayInfo.timer = null;
        }
    }

    /**
     * Times are the player's position and duration in milliseconds. The catch covers a player
     * freed or nulled by another thread between ticks, since an exception escaping a TimerTask
     * would end the Timer's thread.
     */
    private void sendPlayProgressEvent(AudioPlayInfo audioPlayInfo) {
        try {
            PlayAudioProgressEvent eventObj = new PlayAudioProgressEvent();
            eventObj.audioId = audioPlayInfo.audioId;
            eventObj.currentTime = audioPlayInfo.mediaPlayer.getCurrentPosition();
            eventObj.totalTime = audioPlayInfo.mediaPlayer.getDuration();
            eventObj.__signature = audioPlayInfo.__signature;
            EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::audioPlayProgress", eventObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only state 3 resumes, and the new __signature replaces the stored one for this and later
     * events. Unknown ids and other states are ignored silently.
     */
    public void resumeAudio(final String audioId, final String __signature) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo != null) {
            if (audioPlayInfo.state == 3) {
                audioPlayInfo.mediaPlayer.start();
                audioPlayInfo.state = 2;
                audioPlayInfo.__signature = __signature;
                sendPlayEvent(audioPlayInfo);
            }
        }
    }

    /**
     * Pauses only from state 2; like resumeAudio, it stores the caller's __signature.
     */
    public void pauseAudio(final String audioId, final String __signature) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo != null) {
            if (audioPlayInfo.state == 2) {
                audioPlayInfo.mediaPlayer.pause();
                audioPlayInfo.state = 3;
                audioPlayInfo.__signature = __signature;
                sendPlayEvent(audioPlayInfo);
            }
        }
    }

    /**
     * Acts only while playing or paused. An unknown id, another state or a position past the
     * duration is ignored, and no event is posted in any case.
     */
    public void seekTo(final String audioId, final int position) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo != null) {
            if (audioPlayInfo.state == 3 || audioPlayInfo.state == 2) {
                if (position <= audioPlayInfo.mediaPlayer.getDuration()) {
                    audioPlayInfo.mediaPlayer.seekTo(position);
                }
            }
        }
    }

    /**
     * State 4 makes sendPlayEvent free the player, remove the entry and post ttlx::audioPlayStop,
     * so the audioId is dead afterwards.
     */
    public void stopAudio(final String audioId, final String __signature) {
        AudioPlayInfo audioPlayInfo = audioPlayInfoHashMap.get(audioId);
        if (audioPlayInfo != null) {
            if (audioPlayInfo.state == 2 || audioPlayInfo.state == 3) {
                audioPlayInfo.mediaPlayer.stop();
                audioPlayInfo.state = 4;
                audioPlayInfo.__signature = __signature;
                sendPlayEvent(audioPlayInfo);
            }
        }
    }

    /**
     * With isPlayAudio false, start, complete and fail events carry a one-entry url-to-localPath
     * map, and failure copies code and message from the BaseException. With true, as playAudio
     * calls it, no events are posted.
     */
    private void downloadFile(final String url, final String localPath, final boolean isPlayAudio,final String __signature) {
        if (!isPlayAudio) {
            //Event
            DownloadBaseEvent eventObj = new DownloadBaseEvent();
            eventObj.urlPathMap = new HashMap<>();
            eventObj.urlPathMap.put(url, localPath);
            eventObj.__signature = __signature;
            EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::downloadFileStart", eventObj));

        }

        networkManager.downloadFileSync(url, localPath, false, new DownloadListener() {
            @Override
            public void onProgress(float bytesWritten) {

            }

            @Override
            public void onSuccess(File file) {
                if (!isPlayAudio) {
                    //Event
                    DownloadBaseEvent eventObj = new DownloadBaseEvent();
                    eventObj.urlPathMap = new HashMap<>();
                    eventObj.urlPathMap.put(url, localPath);
                    eventObj.__signature=__signature;
                    EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::downloadFileComplete", eventObj));
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                if (!isPlayAudio) {
                    //Event
                    DownloadBaseEvent eventObj = new DownloadBaseEvent();
                    eventObj.urlPathMap = new HashMap<>();
                    eventObj.urlPathMap.put(url, localPath);
                    eventObj.__errorCode = exception.code;
                    eventObj.__errorStr = exception.message;
                    eventObj.__signature=__signature;
                    EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::downloadFileFail", eventObj));
                }
            }
        });
    }



    /**
     * Maps state to an event name and posts it with the entry's audioId and __signature. States 4,
     * 5 and 6 are final: the player is freed and the entry removed before posting. Failure adds
     * __errorCode -1 and a string resource as __errorStr.
     */
    private void sendPlayEvent(AudioPlayInfo audioPlayInfo) {
        PlayAudioBaseEvent eventObj = null;
        String eventName = "";
        switch (audioPlayInfo.state) {
            case 1:
                eventObj = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayPrepare";
                break;
            case 2:
                eventObj = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayStart";
                break;
            case 3:
                eventObj = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayPause";
                break;
            case 4:
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                eventObj = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayStop";
                break;
            case 5:
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                eventObj = new PlayAudioBaseEvent();
                eventName = "ttlx::audioPlayComplete";
                break;
            case 6:
                releaseMediaPlayer(audioPlayInfo);
                audioPlayInfoHashMap.remove(audioPlayInfo.audioId);
                eventObj = new PlayAudioBaseEvent();
                eventObj.__errorCode = -1;
                eventObj.__errorStr = Utils.getApp().getString(R.string.st_string_id1448);
                eventName = "ttlx::audioPlayFail";
                break;
            default:
                break;
        }
        eventObj.audioId = audioPlayInfo.audioId;
        eventObj.__signature=audioPlayInfo.__signature;
        EventManager.GetInstance().post(new BaseVAPPEvent(eventName, eventObj));
    }

    /**
     * The timer is cancelled first so no new tick reads a freed player. isPlaying can throw in
     * some player states, and that is swallowed so release still runs. State 7 is set only when a
     * player existed, so an entry that failed earlier stays 6.
     */
    private void releaseMediaPlayer(AudioPlayInfo audioPlayInfo) {
        stopTimerTask(audioPlayInfo);
        if (audioPlayInfo.mediaPlayer != null) {
            Log.d(TAG, "close mediaPlayer");
            try {
                if (audioPlayInfo.mediaPlayer.isPlaying()) {
                    audioPlayInfo.mediaPlayer.stop();
                }
            } catch (Exception e) {

            }
            audioPlayInfo.mediaPlayer.release();
            audioPlayInfo.mediaPlayer = null;
            audioPlayInfo.state = 7;
        }
    }

    /**
     * Each entry not in state 7 is freed and removed, and ttlx::audioPlayStop is posted with this
     * call's __signature rather than the entry's. The ConcurrentHashMap allows removal while
     * iterating. An entry still preparing loses its slot here, which playAudio's containsKey check
     * notices.
     */
    public void release(final String __signature) {
        for (Map.Entry<String, AudioPlayInfo> entry : audioPlayInfoHashMap.entrySet()) {
            AudioPlayInfo audioPlayInfo = entry.getValue();
            if (audioPlayInfo.state == 7) {
                continue;
            }
            releaseMediaPlayer(audioPlayInfo);
            audioPlayInfoHashMap.remove(entry.getKey());
            //send stop event
            PlayAudioBaseEvent eventObj = new PlayAudioBaseEvent();
            eventObj.audioId = audioPlayInfo.audioId;
            eventObj.__signature=__signature;
            EventManager.GetInstance().post(new BaseVAPPEvent("ttlx::audioPlayStop", eventObj));
        }

        // The background pass removes released (7) and failed (6) entries; entries released above
        // have already been removed.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, AudioPlayInfo>> iterator = audioPlayInfoHashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, AudioPlayInfo> entry = iterator.next();
                    AudioPlayInfo audioPlayInfo = entry.getValue();
                    if (audioPlayInfo.state == 7
                            || audioPlayInfo.state == 6) {
                        iterator.remove();
                    }
                }
            }
        });
    }

}
