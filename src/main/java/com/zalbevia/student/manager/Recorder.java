/*
 * Wraps two recorders behind one instance. prepare and record start and end a plain RecordManager
 * recording, and recordingPath tracks it while it is open. startKdxfEval starts a scored recording
 * through RecordEvalManager, and evaluating stays set until the engine reports success or failure;
 * those reports are converted into KdxfEvalResult or IflyHandleOption for the listener. stop and
 * release end whichever recording is open. kdxfEnabled is only stored here for screens to read.
 */
package com.zalbevia.student.manager;

import android.content.Context;

import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.student.listener.KdxfEvalListener;
import com.zalbevia.student.response.vo.IflyHandleOption;
import com.zalbevia.student.response.vo.KdxfEvalResult;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.manager.RecordManager;

/**
 * The microphone of the older answer screens: a plain recording into a file (RecordManager), or a
 * recording scored by the iFlytek engine while it runs (RecordEvalManager). kdxfEnabled says
 * which of the two the screen is using.
 */
public class Recorder {

    private static Recorder instance;

    /**
     * Public and set either directly or through setKdxfEnabled; nothing in this class reads it.
     */
    public boolean kdxfEnabled;

    private final Context context;
    /**
     * Path of the plain recording still open, or null; stop closes it with no listener.
     */
    private String recordingPath;
    /**
     * True from startKdxfEval until onSuccess or onFailure; stop uses it to decide whether to stop
     * the engine.
     */
    private boolean evaluating;

    private Recorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Recorder getInstance(Context context) {
        if (instance == null) {
            synchronized (Recorder.class) {
                if (instance == null) {
                    instance = new Recorder(context);
                }
            }
        }
        return instance;
    }

    public void setKdxfEnabled(boolean kdxfEnabled) {
        this.kdxfEnabled = kdxfEnabled;
    }

    /**
     * Starts a plain recording into path; true when the microphone records.
     */
    public boolean prepare(String path) {
        // The path is kept only when recording started, so after a failed start stop has nothing
        // to close.
        if (RecordManager.GetInstance(context).startRecord(path)) {
            recordingPath = path;
            return true;
        }
        recordingPath = null;
        return false;
    }

    /**
     * Ends the plain recording into path; listener hears whether a usable file was kept.
     */
    public void record(String path, RecordListener listener) {
        // Cleared before stopRecord so a later stop or release does not close the same recording
        // again.
        recordingPath = null;
        RecordManager.GetInstance(context).stopRecord(path, listener);
    }

    /**
     * Records evalText being read and scores it. The engine keeps its raw recording at evalPath
     * (answerPath with .wav), and the answer ends up at answerPath. The result comes once the
     * recording is stopped (stop or release).
     */
    public void startKdxfEval(String evalText, final KdxfEvalListener listener, String evalPath, String answerPath) {
        // Set before the engine starts, so a stop that arrives before onBegin still reaches
        // stopEvalRecord.
        evaluating = true;
        RecordEvalManager.GetInstance(context).startEvalRecord(RecordEvalManager.MODE_EVAL_IFLY, answerPath, evalText, null,
                new RecordEvalListener() {
                    @Override
                    public void onSuccess(RecordEvalResult result) {
                        evaluating = false;
                        KdxfEvalResult evalResult = new KdxfEvalResult();
                        // Without an engine result the listener still gets a KdxfEvalResult, with
                        // every field left at its default.
                        if (result.evalResult != null) {
                            evalResult.sentenceScore = result.evalResult.sentenceScore;
                            evalResult.wordScores = result.evalResult.wordScores;
                            evalResult.isRejected = result.evalResult.isRejected;
                            evalResult.rejectText = result.evalResult.rejectText;
                        }
                        // listener is used without a null check, so callers must pass one.
                        listener.onResult(evalResult);
                    }

                    @Override
                    public void onFailure(RecordEvalError error) {
                        // Cleared on failure as well, so a later stop does not stop the engine a
                        // second time.
                        evaluating = false;
                        listener.onError(new IflyHandleOption(error.type, error.message));
                    }

                    @Override
                    public void onBegin() {
                        listener.onStart();
                    }

                    @Override
                    public void onVolumeChange(int volume) {
                    }
                });
    }

    /**
     * Ends what is recording: a scored recording is stopped and then scored, a plain recording is
     * closed where it was going.
     */
    public void stop() {
        if (evaluating) {
            // evaluating stays true until the engine answers, so a second stop before then calls
            // stopEvalRecord again.
            RecordEvalManager.GetInstance(context).stopEvalRecord();
        }
        if (recordingPath != null) {
            // No listener here, so nobody hears whether the file was kept.
            RecordManager.GetInstance(context).stopRecord(recordingPath, null);
            recordingPath = null;
        }
    }

    /**
     * Lets go of the microphone when the screen goes or the answer is done.
     */
    public void release() {
        stop();
    }
}
