/*
 * Routes recording and speech-evaluation requests to one of several engines chosen by a byte mode,
 * and keeps that mode so that later stop and volume calls reach the same engine. A process-wide
 * singleton owns one instance of each engine manager and a main-thread Handler. Starting a session
 * through startEvalRecord or startRecordPCM stores the mode and re-arms a CountDownTimer, which
 * calls stopEvalRecord when durationMs elapses. evalPCM instead converts an already recorded PCM
 * file to WAV on a worker thread, then either converts it to AAC or hands it to local evaluation.
 * stopEvalRecord and getVolume only make sense after a start call, because both switch on the last
 * stored mode.
 */
package com.zalbevia.common.manager.oral_eval;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.EvalChivoxManager;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.response.vo.EvalContent;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.CommonRecordManager;
import com.zalbevia.student.manager.PCMRecordManager;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.chisheng.RefText;
import com.zalbevia.student.utils.AudioConvertUtil;
import com.zalbevia.student.utils.DataUtils;

/**
 *
 * 朗读评测管理器整合类
 *
 * */
public class RecordEvalManager {

    /**
     * Mode bytes that the start methods accept and that the mode field stores; stopEvalRecord and
     * getVolume switch on the same values, so a new mode needs a case in each switch.
     */
    public final static byte MODE_COMMON_RECORD = 0;
    public final static byte MODE_EVAL_IFLY = 1;
    public final static byte MODE_EVAL_CHIVOX = 2;
    public final static byte MODE_EVAL_QCCLOUD = 3;

    /**
     * Set only by startRecordPCM; startEvalRecord has no case for it and answers it with the
     * unknown-mode failure.
     */
    public final static byte MODE_COMMON_RECORD_PCM = 32;

    // 评测离线模式
    public final static byte MODE_EVAL_OFFLINE = 31;

    public static String ERROR_CODE = "error_code";
    public static String ERROR_MESSAGE = "error_message";
    public static String EVAL_ID = "eval_id";

    private final EvalIflyManager iflyManager;
    private final EvalChivoxManager chivoxManager;
    private final EvalQCManager qcManager;
    private final CommonRecordManager commonRecordManager;
    private final PCMRecordManager pcmRecordManager;
    /**
     * Used by evalPCM to move work from worker threads back to the main thread before a listener
     * runs or qcManager starts.
     */
    private final Handler mainHandler;

    /**
     * Holds the one active auto-stop timer; stopCountDown cancels and clears it before each new
     * one is armed, so an older timer cannot stop a later session.
     */
    private CountDownTimer countDownTimer;

    /**
     * Last mode started, and the value that stopEvalRecord and getVolume read; before any start or
     * setMode call it is 0, which is MODE_COMMON_RECORD.
     */
    private byte mode;

    /**
     * volatile, so the double-checked locking in GetInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile RecordEvalManager instance;

    /**
     * Builds every engine up front, so all of them exist even if only one mode is ever used;
     * pcmRecordManager is the shared singleton rather than a new object.
     */
    private RecordEvalManager(Context context) {
        this.chivoxManager = new EvalChivoxManager(context);
        this.iflyManager = new EvalIflyManager(context);
        this.qcManager = new EvalQCManager(context);
        this.commonRecordManager = new CommonRecordManager(context);
        this.pcmRecordManager = PCMRecordManager.getInstance();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Keeps only the application context, so passing an Activity does not tie the singleton to
     * that Activity; after the first call the context argument is ignored.
     */
    public static RecordEvalManager GetInstance(Context context){
        if (instance == null) {
            synchronized (RecordEvalManager.class) {
                if (instance == null) {
                    instance = new RecordEvalManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public byte getMode() {
        return this.mode;
    }

    /**
     * Changes which engine stopEvalRecord and getVolume address, without starting or stopping
     * anything.
     */
    public void setMode (byte mode) {
        this.mode = mode;
    }

    /**
     * Delegates with chivoxTextMode 0, which takes the same branch as 1 and passes refText on as
     * plain text.
     */
    public void startEvalRecord(byte mode, String localPath, String refText, Integer durationMs, RecordEvalListener listener){
        startEvalRecord(mode, (byte) 0, localPath, refText, durationMs, listener);
    }

    /**
     * Fills one EvalContent with refText for every engine, so the mode argument alone decides
     * which fields get read. A chivoxTextMode of 2 parses refText into a RefText and sets the
     * content's chivoxTextMode to 3; any other value stores the string and leaves chivoxTextMode
     * null.
     */
    public void startEvalRecord(byte mode, byte chivoxTextMode, String localPath, String refText, Integer durationMs, RecordEvalListener listener){
        EvalContent evalContent = new EvalContent();
        evalContent.iflyEvaluatorStr = refText;
        evalContent.iflyIseCategory = "read_sentence";
        evalContent.chivoxCoreType = "en.sent.child";
        if(chivoxTextMode == 1){
            evalContent.chivoxRefText = refText;
        } else if(chivoxTextMode == 2){
            // refText is a JSON-encoded RefText object
            evalContent.chivoxTextMode = 3;
            evalContent.chivoxRefText = DataUtils.JsonStr2Obj(refText, RefText.class);
        } else {
            evalContent.chivoxRefText = refText;
        }

        // qcloudEvalMode is fixed at 1, so calls through this overload never reach the rejection
        // of mode 2 in the next method.
        evalContent.qcloudEvalMode = 1;
        evalContent.qcloudTextMode = 0;
        evalContent.qcloudRefText = refText;

        startEvalRecord(mode, evalContent, localPath, durationMs, listener);
    }

    public void startEvalRecord(byte mode, EvalContent evalContent, String pathName, Integer durationMs, RecordEvalListener listener){
        Log.e("RecordEvalManager", "startEvalRecord: " + mode + " evalContent: " + DataUtils.Obj2JsonStr(evalContent));
        // MODE_EVAL_QCCLOUD with qcloudEvalMode 2 is refused with TYPE_SWITCH_RETRY before any
        // engine starts; the stored mode and the timer stay as they were.
        if(mode == MODE_EVAL_QCCLOUD && evalContent.qcloudEvalMode == 2) {
            listener.onFailure(new RecordEvalError(mode, RecordEvalError.TYPE_SWITCH_RETRY, Utils.getApp().getString(R.string.st_string_id1087)));
            return;
        }
        switch (mode) {
            case MODE_COMMON_RECORD:
                commonRecordManager.startRecord(pathName, durationMs, listener);
                break;
            case MODE_EVAL_IFLY:
                iflyManager.startEvaluate(pathName, evalContent, listener);
                break;
            case MODE_EVAL_CHIVOX:
                chivoxManager.startEvaluate(pathName, evalContent, listener);
                break;
            case MODE_EVAL_QCCLOUD: {
                qcManager.startEvaluate(pathName, evalContent, listener);
                break;
            }
            default:
                // Unknown modes, including MODE_COMMON_RECORD_PCM and MODE_EVAL_OFFLINE, return
                // here before mode or the timer change, so a session already running keeps its
                // state.
                listener.onFailure(new RecordEvalError(mode, RecordEvalError.TYPE_SWITCH_RETRY, Utils.getApp().getString(R.string.st_string_id1449)));
                return;
        }
        // Mode is stored only after an engine has accepted the start. Any earlier timer is then
        // cancelled before a new one is armed; a null durationMs leaves no timer, so the caller
        // must stop the session.
        this.mode = mode;
        stopCountDown();
        startCountDown(durationMs);
    }

    public void evalPCM(final byte mode, final EvalContent evalContent, final String pcmFilePath, final String evalLocalPath, final RecordEvalListener listener) {
        // Mode changes at once, while the conversion is still pending, so stopEvalRecord and
        // getVolume already address it; this path arms no timer.
        this.mode = mode;
        // The WAV file sits next to the PCM file with .wav appended, so a/b.pcm gives a/b.pcm.wav.
        String wavFilePath = pcmFilePath + ".wav";
        ThreadUtils.getCachedPool().execute(() -> {
            // pcm文件转wav
            AudioConvertUtil.pcm2wav(16000, 16, 1, 0, pcmFilePath, wavFilePath);

            // Back on the main thread the mode picks the next step. The plain-recording branch
            // returns to a worker thread for the AAC conversion, and each of its listener calls is
            // posted back to the main thread.
            mainHandler.post(() -> {
                if (mode == MODE_COMMON_RECORD) {
                    // 普通模式直接转aac格式
                    ThreadUtils.getCachedPool().execute(() -> {
                        try {
                            MediaManager.GetInstance(Utils.getApp()).convertRecordToAACLC(wavFilePath, evalLocalPath);
                            // The WAV file is deleted only after a successful conversion; if
                            // convertRecordToAACLC throws, its message reaches onFailure as
                            // TYPE_STOP and the WAV file stays on disk.
                            FileUtils.delete(wavFilePath);
                            mainHandler.post(() -> listener.onSuccess(new RecordEvalResult(mode)));
                        } catch (Exception e) {
                            mainHandler.post(() -> listener.onFailure(new RecordEvalError(mode, RecordEvalError.TYPE_STOP, e.getMessage())));
                        }
                    });
                } else if(mode == MODE_EVAL_IFLY || mode == MODE_EVAL_CHIVOX || mode == MODE_EVAL_QCCLOUD) {
                    // All three evaluation modes run qcManager's local evaluation on the WAV file,
                    // whatever engine the mode names; results reach the listener through
                    // qcManager.
                    qcManager.startLocalEvaluate(wavFilePath, evalLocalPath, evalContent, listener);
                } else{
                    // Any other mode, including MODE_COMMON_RECORD_PCM, fails with
                    // TYPE_SWITCH_RETRY after the WAV file has already been written.
                    listener.onFailure(new RecordEvalError(mode, RecordEvalError.TYPE_SWITCH_RETRY, Utils.getApp().getString(R.string.st_string_id1449)));
                    return;
                }
            });
        });
    }

    /**
     * Unlike startEvalRecord, this sets the mode before the recorder starts and runs no mode check
     * first; the auto-stop timer is re-armed the same way.
     */
    public void startRecordPCM(String filePath, Integer durationMs, RecordEvalListener listener){
        this.mode = MODE_COMMON_RECORD_PCM;
        this.pcmRecordManager.startRecord(filePath, listener);
        stopCountDown();
        startCountDown(durationMs);
    }

    /**
     * Goes through stopEvalRecord, so it stops the PCM recorder only while mode is still
     * MODE_COMMON_RECORD_PCM; if a later call changed mode, the stop goes to that engine instead.
     */
    public void stopRecordPCM(){
        stopEvalRecord();
    }

    public void stopEvalRecord(){
        // With no default branch, modes that have no case do nothing. The timer is not cancelled
        // here, so after a manual stop it stays armed and calls this again when it expires.
        switch (this.mode) {
            case MODE_COMMON_RECORD:
                commonRecordManager.stopRecord();
                break;
            case MODE_EVAL_IFLY:
                iflyManager.stopEvaluate();
                break;
            case MODE_EVAL_CHIVOX:
                chivoxManager.stopEvaluate();
                break;
            case MODE_EVAL_QCCLOUD:
                qcManager.stopEvaluate();
                break;
            case MODE_COMMON_RECORD_PCM:
                pcmRecordManager.stopRecord();
                break;
        }
    }

    private void stopCountDown(){
        if(countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * onTick does nothing, so only onFinish matters, and it stops whichever engine mode names at
     * that moment. For example, 5000 gives one stop call about five seconds later.
     */
    private void startCountDown(Integer durationMs){
        if(durationMs != null){
            countDownTimer = new CountDownTimer(durationMs, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    stopEvalRecord();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Returns 0 for MODE_COMMON_RECORD_PCM and for any mode without a case, because the PCM
     * recorder is never asked for a level.
     */
    public int getVolume() {
        int volume = 0;
        switch (this.mode) {
            case MODE_COMMON_RECORD:
                volume = commonRecordManager.getVolume();
                break;
            case MODE_EVAL_IFLY:
                volume = iflyManager.getVolume();
                break;
            case MODE_EVAL_CHIVOX:
                volume = chivoxManager.getVolume();
                break;
            case MODE_EVAL_QCCLOUD:
                volume = qcManager.getVolume();
                break;
        }
        return volume;
    }
}
