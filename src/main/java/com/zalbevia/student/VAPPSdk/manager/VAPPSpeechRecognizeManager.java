/*
 * Runs speech recognition on a recording and reports each stage as ttlx:: events, with the same
 * event shapes and 100 ms volume sampling as the record manager. The caller supplies the record
 * id; startSpeechRecog posts ttlx::response, builds a cache path and starts SpeechRecognizeUtil
 * with one shared listener. When recognition begins, the listener starts volume sampling and, if a
 * duration was given, a countdown that calls stopSpeechRecog when it ends; success or error
 * cancels that countdown. Id, path, duration and countdown are instance fields, so one recognition
 * runs per instance at a time.
 */
package com.zalbevia.student.VAPPSdk.manager;

import android.content.Context;
import android.os.CountDownTimer;

import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.record.RecordEvent;
import com.zalbevia.student.VAPPSdk.vo.response.record.RecordFailEvent;
import com.zalbevia.student.VAPPSdk.vo.response.record.SpeechRecognizeEvent;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.utils.SpeechRecognizeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class VAPPSpeechRecognizeManager {

    /**
     * Obtained with the application context, so the singleton is given that context rather than
     * the caller's.
     */
    private final SpeechRecognizeUtil speechRecognizeUtil;

    private String __signature;
    private UUID recordId;
    private String recordPath;
    final float MAX_VOLUME = 15000;
    private CountDownTimer countDownTimer;
    /**
     * Optional limit in milliseconds for the countdown; null means no countdown is started.
     */
    private Integer duration;

    public VAPPSpeechRecognizeManager(Context context) {
        this.speechRecognizeUtil = SpeechRecognizeUtil.getInstance(context.getApplicationContext());
    }

    public void set__signature(String __signature) {
        this.__signature = __signature;
    }

    /**
     * Unlike the record manager, no permission is requested here, and the response event is sent
     * before recognition starts.
     */
    public void startSpeechRecog(Integer duration, UUID recordId) {
        this.duration = duration;
        this.recordId = recordId;
        sendEvent("ttlx::response", new RecordEvent(recordId.toString()));
        recordPath = getLocalRecordPath(recordId.toString());
        speechRecognizeUtil.startSpeechRecognize(recordPath, speechRecognizeListener);
    }

    public void stopSpeechRecog() {
        stopListenVolume();
        speechRecognizeUtil.stopSpeechRecognize();
    }

    private final SpeechRecognizeUtil.SpeechRecognizeListener speechRecognizeListener = new SpeechRecognizeUtil.SpeechRecognizeListener() {
        @Override
        public void onStartRecognize() {
            sendEvent("ttlx::recordStart", new RecordEvent(recordPath, recordId.toString()));
            startListenVolume();
            if (null != duration) { // stop recognition once the requested duration has elapsed
                // The 100 ms tick interval has no effect because onTick is empty; only onFinish
                // matters. A duration of 5000, for example, stops recognition about five seconds
                // after onStartRecognize.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        stopSpeechRecog();
                    }
                };
                countDownTimer.start();
            }
        }

        @Override
        public void onStartConvert() {

        }

        @Override
        public void onStartTranslate() {

        }

        @Override
        public void onSuccess(String serialNumber, String originResult, String processedResult) {
            // On success the events are posted in the order recordStop, speechRecogStart,
            // speechRecogStop; only originResult goes into the final event.
            sendEvent("ttlx::recordStop", new RecordEvent(recordPath, recordId.toString(), MediaManager.getDuration(recordPath)));
            sendEvent("ttlx::speechRecogStart", new SpeechRecognizeEvent(recordPath, recordId.toString()));
            sendEvent("ttlx::speechRecogStop", new SpeechRecognizeEvent(recordPath, recordId.toString(), originResult));
            // Cancelling the countdown keeps its onFinish from calling stopSpeechRecog after
            // recognition has already finished.
            stopCountDown();
        }

        @Override
        public void onSuccessWithTranslateFailed(String serialNumber, String originResult, String processedResult) {

        }

        @Override
        public void onEndConvert() {

        }

        @Override
        public void onError(String msg) {
            // Errors use code -1 with the recognizer's message and are always posted as
            // speechRecogFail.
            sendEvent("ttlx::speechRecogFail", new RecordFailEvent(recordPath, recordId.toString(), -1, msg));
            stopCountDown();
        }

        @Override
        public void onRestartRecognize() {

        }
    };

    /**
     * Only clears the field when no countdown exists, so both success and error can call it.
     */
    private void stopCountDown() {
        if (null != countDownTimer)
            countDownTimer.cancel();
        countDownTimer = null;
    }

    private Timer listenVolumeTimer;
    private TimerTask listenVolumeTimerTask;

    private void startListenVolume() {
        stopListenVolume();
        listenVolumeTimer = new Timer();
        listenVolumeTimerTask = new TimerTask() {
            @Override
            public void run() {
                float v = speechRecognizeUtil.getVolume();
                // Same scaling as the record manager: the reading divided by 15000, clamped to
                // 0..1.
                float sampleData = Math.max(0, Math.min(1f, v / MAX_VOLUME));
                sendEvent("ttlx::recordSampleData", new RecordEvent(recordPath, recordId.toString(), sampleData));
            }
        };
        listenVolumeTimer.schedule(listenVolumeTimerTask, 0, 100);
    }

    private void stopListenVolume() {
        if (null != listenVolumeTimerTask) {
            listenVolumeTimerTask.cancel();
            listenVolumeTimerTask = null;
        }
        if (null != listenVolumeTimer) {
            listenVolumeTimer.cancel();
            listenVolumeTimer = null;
        }
    }

    private String getLocalRecordPath(String recordId) {
        String recordDirectoryPath = getVAppRecordDirectory();
        com.blankj.utilcode.util.FileUtils.createOrExistsDir(recordDirectoryPath);
        return recordDirectoryPath + recordId + ".aac";
    }

    private String getVAppRecordDirectory() {
        String cachePath = GlobalSettingManager.GetCachePath();
        // A different subfolder from the webview recordings, so clearRecordCache in the record
        // manager leaves these files in place.
        return cachePath + "vapp/record/";
    }

    /**
     * Stamps the signature, which is null until set__signature runs, then posts the event through
     * EventManager.
     */
    private void sendEvent(String eventName, BaseVappResponse event) {
        event.__signature = __signature;
        EventManager.GetInstance().post(new BaseVAPPEvent(eventName, event));
    }

}
