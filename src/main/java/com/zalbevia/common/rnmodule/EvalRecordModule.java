/*
 * Bridges audio recording, pronunciation evaluation and speech recognition to React Native. Each
 * JS call that starts a job returns a generated id through its callback at once, and progress,
 * results and failures then arrive as named events. Evaluated recordings use the shared recordId
 * and recordPath fields, so events from recordEvalListener and the volume timer refer to the
 * latest start call, while PCM recording and file evaluation keep their ids in locals. Microphone
 * work begins only after a permission grant, and a denial becomes a recordFail event. Host pause
 * and resume stop evaluated recording, pause and destroy stop speech recognition, and destroy
 * unregisters from the event bus.
 */
package com.zalbevia.common.rnmodule;

import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.common.helper.PermisionHelper.PermissionHelper;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.manager.VAPPSpeechRecognizeManager;
import com.zalbevia.student.VAPPSdk.react_native.module.BaseRNModule;
import com.zalbevia.student.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.student.VAPPSdk.vo.request.StartEvalRecordRequest;
import com.zalbevia.student.VAPPSdk.vo.request.StartSpeechRecogRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.record.EvalEvent;
import com.zalbevia.student.VAPPSdk.vo.response.record.RecordEvent;
import com.zalbevia.student.VAPPSdk.vo.response.record.RecordFailEvent;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.GeneralEvalResult;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as a lifecycle listener in the constructor, so host pause, resume and destroy reach
 * it.
 */
public class EvalRecordModule extends BaseRNModule implements LifecycleEventListener {

    /**
     * Name under which JS looks up the module, returned by getName.
     */
    static private final String MODULE_NAME = "ttlx_global_record";

    public EvalRecordModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);

        reactContext.addLifecycleEventListener(this);

        // The speech manager is created and the event bus registration done on the UI thread, so
        // speechRecognizeManager stays null until this runnable has run; the pause and destroy
        // handlers check it for null before use.
        runOnUIThread(() -> {
            speechRecognizeManager = new VAPPSpeechRecognizeManager(reactContext);
            EventManager.GetInstance().register(this);
        });
    }

    /**
     * Both record path builders put their files here, and clearRecordCache empties it.
     */
    static private String getVAppRecordDirectory(){
        return GlobalSettingManager.GetCachePath() + "vapp/record/";
    }

    //下面为语音识别使用
    private VAPPSpeechRecognizeManager speechRecognizeManager;

    /**
     * Relays each BaseVAPPEvent posted on the event bus to JS under its own eventType, casting its
     * data to BaseVappResponse; runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseVAPPEvent event) {
        sendEvent(event.eventType, (BaseVappResponse) event.data);
    }

    /**
     * Id and file path of the latest start call; recordEvalListener and the volume timer read them
     * when they send events, so a second start replaces the values that the first session's events
     * carry.
     */
    private String recordId;
    private String recordPath;


    /**
     * No constants are exported; the map is always empty.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    /**
     * Starts a recording with evaluation described by the JSON request; the callback always
     * receives the new record id before any recording happens, even when the request cannot be
     * parsed.
     */
    @ReactMethod
    public void start(String request, Callback callback) {
        StartEvalRecordRequest startEvalRecordRequest = DataUtils.JsonStr2Obj(request, StartEvalRecordRequest.class);
        Log.e("EvalRecordModule", "onRequest: " + DataUtils.Obj2JsonStr(startEvalRecordRequest));
        // The id and path are set before the null check, so the failure event for a bad request
        // still names an id and a file.
        recordId = UUID.randomUUID().toString();
        recordPath = getLocalRecordPath(recordId);
        if (startEvalRecordRequest == null) {
            invokeCallback(callback, new RecordEvent(recordId));
            // For an unparseable request the failure is sent 50 ms after the callback instead of
            // at once, and no recording starts.
            new Handler().postDelayed(() -> {
                sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId, -1, "评测request不能为空"));
            }, 50L);
        } else {
            invokeCallback(callback, new RecordEvent(recordId));
            // A present, non-negative maxLength is multiplied by 1000, so 30 becomes 30000 and 0
            // stays 0; a missing or negative value becomes 300000.
            if (startEvalRecordRequest.maxLength != null && startEvalRecordRequest.maxLength >= 0) {
                startEvalRecordRequest.maxLength *= 1000;
            } else {
                startEvalRecordRequest.maxLength = 300000;
            }
            // Recording starts only once microphone permission is granted; recordEvalListener then
            // reports begin, success or failure for this session.
            PermissionHelper.INSTANCE.request(getCurrentActivity(),
                    "用于完成对应机构布置的任务以音频方式提交;",
                    new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            RecordEvalManager.GetInstance(getReactApplicationContext())
                                    .startEvalRecord(startEvalRecordRequest.evalType, startEvalRecordRequest.content, recordPath, startEvalRecordRequest.maxLength, recordEvalListener);
                        }

                        @Override
                        public void onDenied() {
                            sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId, -1, Utils.getApp().getString(R.string.st_string_id1450)));
                        }
                    }, "MICROPHONE");
        }
    }

    /**
     * Stops the volume timer and the evaluated recording, then acknowledges with an empty
     * response; the request argument is ignored and results come later through recordEvalListener.
     */
    @ReactMethod
    public void stop(String request, Callback callback) {
        Log.e("EvalRecordModule", "stop()被调用");
        stopRecordEval();
        invokeCallback(callback, new BaseVappResponse());
    }
    /**
     * The V2 entry points are plain aliases that forward to the same handlers.
     */
    @ReactMethod
    public void startV2(String request, Callback callback){
        start(request, callback);
    }
    @ReactMethod
    public void stopV2(String request, Callback callback){
        stop(request, callback);
    }

    /**
     * Records raw PCM without evaluation, using its own listener instead of recordEvalListener and
     * running no volume timer.
     */
    @ReactMethod
    public void startRecordPCM(String request, Callback callback) {
        // Local id and path shadow the fields, so this recording's events carry their own values
        // and a later start call does not change them.
        String recordId = UUID.randomUUID().toString();
        String recordPath = getLocalRecordPCMPath(recordId);

        // The callback gets the id before the permission check, so a denial arrives only as a
        // recordFail event.
        invokeCallback(callback, new RecordEvent(recordId));
        PermissionHelper.INSTANCE.request(getCurrentActivity(),
                "用于完成对应机构布置的任务以音频方式提交;",
                new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        RecordEvalManager.GetInstance(getReactApplicationContext())
                                .startRecordPCM(recordPath, null, new RecordEvalListener() {
                                    @Override
                                    public void onSuccess(RecordEvalResult result) {
                                        sendEvent("ttlx::recordStop", new RecordEvent(recordPath, recordId, result.recordLength, result.extraData));
                                    }

                                    @Override
                                    public void onFailure(RecordEvalError e) {
                                        sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId, -1, e.message));
                                    }

                                    @Override
                                    public void onBegin() {
                                        sendEvent("ttlx::recordStart", new RecordEvent(recordPath, recordId));
                                    }

                                    @Override
                                    public void onVolumeChange(int volume) {

                                    }
                                });
                    }

                    @Override
                    public void onDenied() {
                        sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId, -1, Utils.getApp().getString(R.string.st_string_id1450)));
                    }
                }, "MICROPHONE");
    }

    /**
     * Ends the PCM recording; the callback is never invoked, so the outcome reaches JS only as the
     * recordStop or recordFail event.
     */
    @ReactMethod
    public void stopRecordPCM(String request, Callback callback) {
        RecordEvalManager.GetInstance(getReactApplicationContext()).stopRecordPCM();
    }

    @ReactMethod
    public void evalPCM(String request, Callback callback) {
        StartEvalRecordRequest startEvalRecordRequest = DataUtils.JsonStr2Obj(request, StartEvalRecordRequest.class);
        if (startEvalRecordRequest != null) {
            String recordId = UUID.randomUUID().toString();
            String recordPath = getLocalRecordPath(recordId);
            String sourceAudioPath = startEvalRecordRequest.filePath;
            if (!sourceAudioPath.startsWith("file://")) {
                invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1452)));
                return;
            }
            sourceAudioPath = sourceAudioPath.substring("file://".length());
            invokeCallback(callback, new RecordEvent(recordId));
            RecordEvalManager.GetInstance(getReactApplicationContext())
                    .evalPCM(startEvalRecordRequest.evalType, startEvalRecordRequest.content, sourceAudioPath, recordPath, new RecordEvalListener() {
                        @Override
                        public void onSuccess(RecordEvalResult result) {
                            GeneralEvalResult evalResult = result.evalResult;
                            // Sentence and word scores are multiplied by 20 before reaching JS, so
                            // a score of 4 becomes 80; recordEvalListener applies the same
                            // scaling.
                            evalResult.sentenceScore *= 20;
                            for (WordScore score : evalResult.wordScores) {
                                score.score *= 20;
                            }
                            sendEvent("ttlx::evalStop", new EvalEvent(recordPath, recordId, evalResult));
                        }

                        @Override
                        public void onFailure(RecordEvalError e) {
                            Log.e("EvalRecordModule", "onFailure: " + DataUtils.Obj2JsonStr(e));
                            // The engine error code is passed through when present, otherwise -1.
                            sendEvent("ttlx::evalFail", new RecordFailEvent(recordPath, recordId, e.engineErrorCode == null ? -1 : e.engineErrorCode, e.message));
                        }

                        @Override
                        public void onBegin() {
                            sendEvent("ttlx::evalStart", new EvalEvent(recordPath, recordId));
                        }

                        @Override
                        public void onVolumeChange(int volume) {

                        }
                    });
        }
    }

    /**
     * Used by stop and by the pause and resume handlers; the timer is stopped first so no sample
     * events follow the stop.
     */
    private void stopRecordEval() {
        stopListenVolume();
        RecordEvalManager.GetInstance(getReactApplicationContext()).stopEvalRecord();
    }

    /**
     * Raw volume that maps to the top of the 0 to 1 range sent to JS.
     */
    private final float MAX_VOLUME = 15000;

    /**
     * Emits a recordSampleData event every 100 ms with the current volume normalised to the range
     * 0 to 1.
     */
    private void startListenVolume() {
        // Cancels any earlier timer so a repeated onBegin never leaves two timers sending samples.
        stopListenVolume();
        listenVolumeTimer = new Timer();
        listenVolumeTimerTask = new TimerTask() {
            @Override
            public void run() {
                float volumeReal = RecordEvalManager.GetInstance(getReactApplicationContext()).getVolume();
                // Divides by MAX_VOLUME and clamps: a reading of 7500 gives 0.5, 20000 gives 1, a
                // negative reading gives 0.
                float volume = Math.max(0f, Math.min(1f, volumeReal / MAX_VOLUME));
                sendEvent("ttlx::recordSampleData", new RecordEvent(recordPath, recordId, volume));
            }
        };
        // The first run has no delay; the task runs on the Timer's own thread, not the UI thread.
        listenVolumeTimer.schedule(listenVolumeTimerTask, 0, 100);
    }

    /**
     * Does nothing for fields already null, and clears both so the next startListenVolume creates
     * fresh objects.
     */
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

    private Timer listenVolumeTimer;
    private TimerTask listenVolumeTimerTask;


    /**
     * Creates the record directory if needed and returns a path named by the id with an .aac
     * extension; the recorder writes the file itself.
     */
    private String getLocalRecordPath(String recordId) {
        String path = getVAppRecordDirectory();
        FileUtils.createOrExistsDir(path);
        return path + recordId + ".aac";
    }

    /**
     * Same as getLocalRecordPath but with a .pcm extension, used for raw PCM recordings.
     */
    private String getLocalRecordPCMPath(String recordId) {
        String path = getVAppRecordDirectory();
        FileUtils.createOrExistsDir(path);
        return path + recordId + ".pcm";
    }

    /**
     * Deletes the files in the record directory shared by both path builders; it is not exposed to
     * JS as a ReactMethod.
     */
    public void clearRecordCache() {
        String path = getVAppRecordDirectory();
        FileUtils.deleteFilesInDir(path);
    }


    //----------
    //下面为语音识别使用



    @ReactMethod
    public void startSpeechRecog(String request, Callback callback) {
        StartSpeechRecogRequest startSpeechRecogRequest = DataUtils.JsonStr2Obj(request, StartSpeechRecogRequest.class);
        // When the request cannot be parsed the callback is never invoked and recognition does not
        // start; otherwise the session id is returned first and the manager gets the request's
        // maxLength unscaled, unlike start.
        if (startSpeechRecogRequest != null) {
            UUID sessionId = UUID.randomUUID();
            invokeCallback(callback, new RecordEvent(sessionId.toString()));
            speechRecognizeManager.startSpeechRecog(startSpeechRecogRequest.maxLength, sessionId);
        }
    }

    /**
     * Acknowledges before stopping, so the callback result does not depend on the stop.
     */
    @ReactMethod
    public void stopSpeechRecog(String request, Callback callback) {
        invokeCallback(callback, new BaseVappResponse());
        speechRecognizeManager.stopSpeechRecog();
    }
    @ReactMethod
    public void startSpeechRecogV2(String request, Callback callback){
        startSpeechRecog(request, callback);
    }
    @ReactMethod
    public void stopSpeechRecogV2(String request, Callback callback){
        stopSpeechRecog(request, callback);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Listener shared by every start call; it reads recordId and recordPath when each callback
     * fires, not when the recording began.
     */
    private RecordEvalListener recordEvalListener = new RecordEvalListener() {
        @Override
        public void onBegin() {
            // The volume timer begins only once recording has actually begun, not when start is
            // called.
            sendEvent("ttlx::recordStart", new RecordEvent(recordPath, recordId));
            startListenVolume();
        }

        @Override
        public void onVolumeChange(int volume) {

        }

        @Override
        public void onSuccess(RecordEvalResult result) {
            stopListenVolume();
            // A recording whose duration reads as 0 is reported as recordFail with a fixed
            // message, even though the engine reported success.
            if (MediaManager.getDuration(recordPath) == 0) {
                sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId, -1, "录音文件大小为0B，请重试"));
                Log.e("EvalRecordModule", "onSuccess: " + "录音文件大小为0B，请重试");
                return;
            }
            // mode 0 means record only, anything else includes an evaluation result
            if (result.mode == 0) {
                sendEvent("ttlx::recordStop", new RecordEvent(recordPath, recordId, MediaManager.getDuration(recordPath)));
            } else {
                GeneralEvalResult evalResult = result.evalResult;
                // Scores are scaled by 20 in place, so a word score of 3 becomes 60.
                evalResult.sentenceScore *= 20;
                for (WordScore score : evalResult.wordScores) {
                    Log.e("##################", "from " + score.score + " to " + score.score * 20);
                    score.score *= 20;
                }
                Log.e("EvalRecordModule", "onSuccess: " + DataUtils.Obj2JsonStr(result));
                // The evaluation result is emitted as recordStop, evalStart and evalStop in that
                // order, so JS sees evalStart only after the evaluation has finished.
                sendEvent("ttlx::recordStop", new RecordEvent(recordPath, recordId, MediaManager.getDuration(recordPath)));
                sendEvent("ttlx::evalStart", new EvalEvent(recordPath, recordId));
                sendEvent("ttlx::evalStop", new EvalEvent(recordPath, recordId, evalResult, result.sessionId));
                Log.e("########################", "result sessionId:" + result.sessionId);
            }
        }

        @Override
        public void onFailure(RecordEvalError e) {
            stopListenVolume();
            // Mode 0 is a plain recording failure with code -1; any other mode is an evaluation
            // failure carrying the engine code when present, plus the session id.
            if (e.mode == 0) {
                sendEvent("ttlx::recordFail", new RecordFailEvent(recordPath, recordId, -1, e.message));
            } else {
                Log.e("EvalRecordModule", "onFailure: " + DataUtils.Obj2JsonStr(e));
                sendEvent("ttlx::evalFail", new RecordFailEvent(recordPath, recordId, e.engineErrorCode == null ? -1 : e.engineErrorCode, e.message, e.sessionId));
            }
            Log.e("########################", "error sessionId:" + e.sessionId);
        }
    };

    /**
     * Resuming the host also stops any evaluated recording, as pausing does.
     */
    @Override
    public void onHostResume() {
        stopRecordEval();
    }

    /**
     * Stops both evaluated recording and speech recognition; speechRecognizeManager is checked
     * because it is created later on the UI thread.
     */
    @Override
    public void onHostPause() {
        stopRecordEval();
        if (null != speechRecognizeManager) {
            speechRecognizeManager.stopSpeechRecog();
        }
    }

    /**
     * Unregisters from the event bus and stops recognition; evaluated recording is not stopped
     * here.
     */
    @Override
    public void onHostDestroy() {
        EventManager.GetInstance().unregister(this);
        if (null != speechRecognizeManager) {
            speechRecognizeManager.stopSpeechRecog();
        }
    }


}
