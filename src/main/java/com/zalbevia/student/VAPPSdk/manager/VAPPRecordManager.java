/*
 * Bridges audio recording and oral evaluation to a stream of named ttlx:: events. A start call
 * asks the activity for the record-audio permission, then hands a fresh recording id and a cache
 * file path to RecordEvalManager together with one shared listener. That listener turns begin,
 * success and failure callbacks into events, and on begin it starts a timer that posts a
 * normalized volume sample every 100 ms until success, failure or stopRecord. The record id, file
 * path and signature are instance fields read when each callback fires, so an instance tracks one
 * recording at a time, and a new start replaces the id that pending callbacks will report.
 */
package com.zalbevia.student.VAPPSdk.manager;

import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.student.VAPPSdk.vo.VAppEvalContent;
import com.zalbevia.student.VAPPSdk.vo.request.StartEvalRecordRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.record.EvalEvent;
import com.zalbevia.student.VAPPSdk.vo.response.record.RecordEvent;
import com.zalbevia.student.VAPPSdk.vo.response.record.RecordFailEvent;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.GeneralEvalResult;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.utils.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class VAPPRecordManager {

    private RecordEvalManager recordEvalManager;
    /**
     * Copied onto every outgoing event by sendEvent; it stays null until set__signature is called.
     */
    private String __signature;
    /**
     * Replaced by a new random UUID on each start call and also used as the file name of the
     * recording.
     */
    private UUID recordId;
    private String recordPath;
    /**
     * The raw volume that maps to a full-scale sample; readings are divided by it and clamped to
     * 0..1 in the volume task.
     */
    final float MAX_VOLUME = 15000;

    private BaseActivity basePermissionActivity;


    public VAPPRecordManager(BaseActivity activity) {
        this.basePermissionActivity = activity;
        this.recordEvalManager = RecordEvalManager.GetInstance(activity);
    }

    public void set__signature(String __signature) {
        this.__signature = __signature;
    }

    /**
     * A recordMode of 0 is treated as plain recording and any other value as recording with
     * evaluation, which decides whether a denied permission is reported as recordFail or evalFail.
     */
    public void startRecord(final byte recordMode, final VAppEvalContent vAppEvalContent, final Integer evalTimeoutMs) {
        recordId = UUID.randomUUID();
        // Nothing is recorded until the permission callback runs; the ttlx::response event
        // carrying the new id is sent only on grant, before recording starts.
        basePermissionActivity.getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                RecordEvent response = new RecordEvent();
                response.recordId = recordId.toString();
                sendEvent("ttlx::response", response);
                recordPath = getLocalRecordPath(recordId.toString());
                // The path is built after its directory has been created, so the recorder receives
                // a location under the cache directory that already exists.
                recordEvalManager.startEvalRecord(recordMode, vAppEvalContent.contentType, recordPath, vAppEvalContent.contentText, evalTimeoutMs, recordEvalListener);
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                // Failures here use code -1 and a fixed localized message rather than an error
                // from the recorder.
                if (recordMode == 0) {
                    sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId.toString(), -1, com.blankj.utilcode.util.Utils.getApp().getString(R.string.st_string_id1450)));
                } else {
                    sendEvent("ttlx::evalFail", new RecordFailEvent(recordPath, recordId.toString(), -1, com.blankj.utilcode.util.Utils.getApp().getString(R.string.st_string_id1450)));
                }
            }
        });
    }

    //new interface for startRecord
    public void startRecordV2(final StartEvalRecordRequest request){
        recordId = UUID.randomUUID();
        basePermissionActivity.getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                RecordEvent response = new RecordEvent();
                response.recordId = recordId.toString();
                sendEvent("ttlx::response", response);
                recordPath = getLocalRecordPath(recordId.toString());
                recordEvalManager.startEvalRecord(request.evalType, request.content, recordPath, request.maxLength, recordEvalListener);
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                // request.evalType plays the role of recordMode here: 0 reports recordFail,
                // anything else evalFail.
                if (request.evalType == 0) {
                    sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId.toString(), -1, com.blankj.utilcode.util.Utils.getApp().getString(R.string.st_string_id1450)));
                } else {
                    sendEvent("ttlx::evalFail", new RecordFailEvent(recordPath, recordId.toString(), -1, com.blankj.utilcode.util.Utils.getApp().getString(R.string.st_string_id1450)));
                }
            }
        });
    }

    /**
     * Shared by both start methods; it reads recordPath and recordId when each callback fires, so
     * it reports whichever recording was started last.
     */
    private RecordEvalListener recordEvalListener = new RecordEvalListener() {
        @Override
        public void onBegin() {
            sendEvent("ttlx::recordStart", new RecordEvent(recordPath, recordId.toString()));
            startListenVolume();
        }

        @Override
        public void onVolumeChange(int volume) {
            //do nothing
        }

        @Override
        public void onSuccess(RecordEvalResult result) {
            stopListenVolume();
            // Mode 0 means plain recording: only recordStop is posted, with the duration read back
            // from the file.
            if (result.mode == 0) {
                sendEvent("ttlx::recordStop", new RecordEvent(recordPath, recordId.toString(), MediaManager.getDuration(recordPath)));
            } else {
                GeneralEvalResult evalResult = result.evalResult;
                // Scores are multiplied by 20 in place before posting, e.g. a sentence score of
                // 4.5 becomes 90; the same factor is applied to each word score.
                evalResult.sentenceScore = evalResult.sentenceScore * 20;
                for (WordScore word : evalResult.wordScores) {
                    word.score = word.score * 20;
                }
                // For evaluation the three events are posted back to back in the order recordStop,
                // evalStart, evalStop, all after the result has arrived.
                sendEvent("ttlx::recordStop", new RecordEvent(recordPath, recordId.toString(), MediaManager.getDuration(recordPath)));
                sendEvent("ttlx::evalStart", new EvalEvent(recordPath, recordId.toString()));
                sendEvent("ttlx::evalStop", new EvalEvent(recordPath, recordId.toString(), evalResult));
            }

        }

        @Override
        public void onFailure(RecordEvalError error) {
            // The volume timer is stopped here, so no sample events fire after a failure.
            stopListenVolume();
            if (error.mode == 0) {
                sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId.toString(), -1, error.message));
            } else {
                sendEvent("ttlx::evalFail", new RecordFailEvent(recordPath, recordId.toString(), -1, error.message));
            }
        }
    };

    private Timer listenVolumeTimer;
    private TimerTask listenVolumeTimerTask;

    /**
     * Calling stopListenVolume first ensures only one sampling timer exists, even if onBegin fires
     * twice.
     */
    private void startListenVolume() {
        stopListenVolume();
        listenVolumeTimer = new Timer();
        listenVolumeTimerTask = new TimerTask() {
            @Override
            public void run() {
                float v = recordEvalManager.getVolume();
                // Example: a reading of 7500 gives 0.5, 30000 gives 1, and a negative reading
                // gives 0.
                float sampleData = Math.max(0, Math.min(1f, v / MAX_VOLUME));
                sendEvent("ttlx::recordSampleData", new RecordEvent(recordPath, recordId.toString(), sampleData));
            }
        };
        // No initial delay and a 100 ms period, so about ten samples a second, each posted from
        // the Timer's own background thread.
        listenVolumeTimer.schedule(listenVolumeTimerTask, 0, 100);
    }

    /**
     * Cancels both the task and the timer and clears the fields, so it can be called repeatedly or
     * before any timer exists.
     */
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

    /**
     * Sampling is cancelled before the recorder is asked to stop; any result events arrive later
     * through recordEvalListener.
     */
    public void stopRecord() {
        stopListenVolume();
        recordEvalManager.stopEvalRecord();
    }

    /**
     * Creates the directory if needed and returns e.g. <cache>vapp/webview_record/<uuid>.aac; the
     * cache path is concatenated directly, so it has to end with a separator.
     */
    private String getLocalRecordPath(String recordId) {
        String recordDirectoryPath = getVAppRecordDirectory();
        com.blankj.utilcode.util.FileUtils.createOrExistsDir(recordDirectoryPath);
        return recordDirectoryPath + recordId + ".aac";
    }

    /**
     * Deletes files only in the webview_record directory; the speech-recognition recordings under
     * vapp/record/ are not touched.
     */
    public void clearRecordCache() {
        String recordDirectoryPath = getVAppRecordDirectory();
        com.blankj.utilcode.util.FileUtils.deleteFilesInDir(recordDirectoryPath);
    }

    private String getVAppRecordDirectory() {
        String cachePath = GlobalSettingManager.GetCachePath();
        return cachePath + "vapp/webview_record/";
    }

    /**
     * Every event passes through here, which stamps the current signature and wraps the event with
     * its name in a BaseVAPPEvent for the EventManager bus.
     */
    private void sendEvent(String eventName, BaseVappResponse event) {
        event.__signature = __signature;
        EventManager.GetInstance().post(new BaseVAPPEvent(eventName, event));
    }
}
