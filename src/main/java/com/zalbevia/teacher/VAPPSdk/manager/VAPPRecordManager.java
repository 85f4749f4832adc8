/*
 * Records microphone audio to an .aac file in the app cache and reports start, volume samples,
 * stop and failures as events. startRecord asks the activity for record permission, then
 * startLocalRecord begins recording through MediaManager, starts a 100 ms volume poller and, when
 * a length is given, a countdown that stops the recording. stopLocalRecord, reached by stopRecord
 * or the countdown, cancels both timers and reports MediaManager's result. The isLocalRecording
 * flag keeps only one recording running at a time.
 */
package com.zalbevia.teacher.VAPPSdk.manager;

import android.os.CountDownTimer;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.record.RecordEvent;
import com.zalbevia.teacher.VAPPSdk.vo.response.record.RecordFailEvent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.utils.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class VAPPRecordManager {

    MediaManager mediaManager;
    // 录音处理
    private String recordPath;
    private UUID recordId;

    private BaseActivity baseActivity;
    private CountDownTimer recordCountDownTimer;
    private volatile boolean isLocalRecording; // 标识是否正在进行录音
    /**
     * Stamped on every event by sendEvent; only set__signature changes it, and startRecord's own
     * argument does not reach it.
     */
    private String __signature;
    final long MAX_RECORD_LENGTH = 5 * 60 * 1000;//最大时间5分钟,单位是ms
    /**
     * Amplitude that maps to full volume 1.0 in the sample events.
     */
    final float MAX_VOLUME = 15000.0f;//用于除数占比音量大小
    private String recordEvalPath;
    private TimerTask listenVolumeTimerTask;// 监听音量的定时器
    private Timer listenVolumeTimer;


    public VAPPRecordManager(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        mediaManager = MediaManager.GetInstance(baseActivity);
    }

    public void set__signature(String __signature) {
        this.__signature = __signature;
    }

    public void startRecord(final boolean useEval, final String __signature, final Integer recordLength) {

        baseActivity.getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // A new id per granted request; it names both the events and the file, as in
                // <id>.aac.
                recordId = UUID.randomUUID();
                RecordEvent response = new RecordEvent();
                response.recordId = recordId.toString();
                sendEvent("ttlx::response", response);
                startLocalRecord(recordLength);
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                // 首次录音前 recordId 尚未生成
                String failedRecordId = recordId != null ? recordId.toString() : null;
                // On denial, recordPath and the id are what the previous recording left, or null
                // before the first one; useEval only picks the event name.
                if (useEval) {
                    sendEvent("ttlx::evalFail", new RecordFailEvent(recordPath, failedRecordId, -1, Utils.getApp().getString(R.string.te_string_id1563)));
                } else {
                    sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, failedRecordId, -1, Utils.getApp().getString(R.string.te_string_id1563)));
                }
            }
        });
    }

    private void startLocalRecord(final Integer recordLength) {
        if (isLocalRecording) {
            return;
        }

        recordPath = getLocalRecordPath(recordId.toString());

        if (mediaManager.startRecordAudio(recordPath, recordLength)) {
            isLocalRecording = true;
            sendEvent("ttlx::recordStart", new RecordEvent(recordPath, recordId.toString()));
            //开始监听音量大小
            startListenVolume();
            // A null or non-positive length means no countdown, so recording runs until
            // stopRecord. onTick is empty, so the 50 ms interval has no effect; onFinish after
            // recordLength ms stops recording.
            if (recordLength != null && recordLength > 0) {
                recordCountDownTimer = new CountDownTimer(recordLength, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        stopLocalRecord();
                    }
                };
                recordCountDownTimer.start();
            }
        } else {
            sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId.toString(), -1, Utils.getApp().getString(R.string.te_string_id1374)));
        }
    }


    private void startListenVolume() {
        // Cancels any previous poller so at most one timer sends samples.
        stopListenVolume();
        listenVolumeTimer = new Timer();
        listenVolumeTimerTask = new TimerTask() {
            @Override
            public void run() {
                int amplitudeSize = mediaManager.getSoundSize();
                if (amplitudeSize == -1) {
                    amplitudeSize = 0;
                }
                //计算大小范围为0~1
                float volumeSize = Math.min(1f, amplitudeSize / MAX_VOLUME);
                // Amplitude over MAX_VOLUME, capped at 1 and floored at 0: 7500 gives 0.5, 30000
                // gives 1, and -1, treated as no reading, gives 0.
                float volume = Math.max(0f, volumeSize);
                // Runs on the Timer's own thread, not the UI thread.
                sendEvent("ttlx::recordSampleData", new RecordEvent(recordPath, recordId.toString(),volume));
            }
        };
        // First sample at once, then every 100 ms.
        listenVolumeTimer.schedule(listenVolumeTimerTask, 0, 100);// 定期更新音量
    }

    private void stopListenVolume() {
        if (listenVolumeTimerTask != null) {
            listenVolumeTimerTask.cancel();
            listenVolumeTimerTask = null;
        }

        if (listenVolumeTimer != null) {
            listenVolumeTimer.cancel();
            listenVolumeTimer = null;
        }
    }

    public void stopRecord() {
        if (isLocalRecording) {
            stopLocalRecord();
        }
    }

    /**
     * The flag is cleared before the recorder is stopped. This keeps the manual stop and the
     * countdown stop from both reaching the media manager.
     */
    private void stopLocalRecord() {
        if (!isLocalRecording) {
            return;
        }
        //结束监听音量大小
        stopListenVolume();
        // Cancelled so a manual stop is not followed by the countdown's onFinish.
        if (recordCountDownTimer != null) {
            recordCountDownTimer.cancel();
            recordCountDownTimer = null;
        }
        isLocalRecording = false;
        // Captured so the callback reports the stopped recording even after a new start has
        // replaced recordPath and recordId.
        final String stopRecordPath = recordPath;
        final String stopRecordId = recordId.toString();
        // Stopped here rather than on a worker thread, so that a recording started right after
        // cannot be ended by a stop still waiting to run.
        mediaManager.stopRecordAudio(new MediaManager.RecordFinishListener() {
            @Override
            public void onRecordFinishResult(int resultCode) {
                // 0 reports success with the file's duration; 1 to 4 report failure, 3 and 4
                // sharing one message; other codes post nothing.
                switch (resultCode) {
                    case 0:// 成功
                        sendEvent("ttlx::recordStop", new RecordEvent(stopRecordPath, stopRecordId, MediaManager.getAudioDuration(stopRecordPath)));
                        break;

                    case 1:// 失败
                        sendEvent("ttlx::recordFail", new RecordFailEvent(stopRecordPath, stopRecordId, -1, Utils.getApp().getString(R.string.te_string_id1375)));
                        break;

                    case 2:
                        sendEvent("ttlx::recordFail", new RecordFailEvent(stopRecordPath, stopRecordId, -1, Utils.getApp().getString(R.string.te_string_id1409)));
                        break;

                    case 3:
                        sendEvent("ttlx::recordFail", new RecordFailEvent(stopRecordPath, stopRecordId, -1, Utils.getApp().getString(R.string.te_string_id1376)));
                        break;

                    case 4:
                        sendEvent("ttlx::recordFail", new RecordFailEvent(stopRecordPath, stopRecordId, -1, Utils.getApp().getString(R.string.te_string_id1376)));
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取录音路径(没有创建)
     */
    private String getLocalRecordPath(String recordId) {
        String dir = getVAppRecordDirectory();
        // Only the directory is ensured here; the file is left to MediaManager.
        FileUtils.createOrExistsDir(dir);
        return dir + recordId + ".aac";
    }

    public void clearRecordCache() {
        FileUtils.deleteFilesInDir(getVAppRecordDirectory());
    }

    private String getVAppRecordDirectory() {
        // The parts are joined directly, so the result relies on GetCachePath ending in a
        // separator.
        return GlobalSettingManager.GetCachePath() + "vapp/record/";
    }

    private void sendEvent(String event, BaseVappResponse response) {
        response.__signature = __signature;
        EventManager.GetInstance().post(new BaseVAPPEvent(event, response));
    }

}
