/*
 * Coordinates three threads. Frames arrive in writeRecordData on the audio thread. Closing the
 * file runs on a pooled thread, and the rest of stopRecord continues on the main looper. The
 * object's lock guards the output stream, so a frame write and closePcmFile never overlap, and the
 * volatile isRecording gate stops new frames once stopping begins. sessionId ties every
 * asynchronous step to the recording that started it: startRecord and cancel advance it, and any
 * callback whose captured session no longer matches is dropped.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.interact_class.TextReadQuizData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records and scores a read-aloud answer inside the live class. The microphone belongs to TRTC
 * there, so the audio comes from TRTC's captured frames (writeRecordData) rather than from a
 * recorder: the frames are resampled to 16 kHz 16-bit mono PCM into a file next to the answer
 * path, and on stopRecord the file is handed to RecordEvalManager.evalPCM, which scores it and
 * writes the AAC answer file.
 * Steps reported: onStartConvertAudio (file being closed), onStartEval, then onEvalSuccess or
 * onFailure; a recording interrupted with interrupt() ends with onInterrupt instead.
 */
public class TICEvalManager {

    public interface OnTicEvalListener {
        void onInterrupt();

        void onStartConvertAudio();

        void onStartEval();

        void onEvalSuccess(TextReadQuizData textReadQuizData, RecordEvalResult recordEvalResult, String audioPath);

        void onFailure(RecordEvalError recordEvalError);
    }

    /**
     * Target rate of the file handed to evalPCM; frames at any other rate are resampled to it.
     */
    private static final int EVAL_SAMPLE_RATE = 16000;

    private final RecordEvalManager recordEvalManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BufferedOutputStream pcmOutputStream;
    private volatile boolean isRecording;
    /**
     * Reset by each startRecord and read only after the file is closed, so an interrupt that
     * arrives while closing still takes effect.
     */
    private boolean interrupted;
    // Results of an older or cancelled session are dropped
    private int sessionId;

    private TextReadQuizData quizData;
    private String audioPath;
    private String pcmPath;
    private OnTicEvalListener listener;

    public TICEvalManager(Context context) {
        this.recordEvalManager = RecordEvalManager.GetInstance(context);
    }

    /**
     * Starts collecting frames for quizData; audioPath is the ".aac" answer file to produce.
     */
    public void startRecord(TextReadQuizData quizData, String audioPath, OnTicEvalListener listener) {
        // Closes a stream left by an earlier session before opening a new one, and the sessionId
        // increment makes that session's pending callbacks drop.
        closePcmFile();
        sessionId++;
        this.quizData = quizData;
        this.audioPath = audioPath;
        this.listener = listener;
        this.interrupted = false;
        // Example: "/x/a.aac" gives "/x/a.pcm"; a path without the .aac suffix keeps it whole, so
        // "/x/a.m4a" gives "/x/a.m4a.pcm".
        this.pcmPath = (audioPath.endsWith(".aac") ? audioPath.substring(0, audioPath.length() - 4) : audioPath) + ".pcm";
        try {
            File pcmFile = new File(pcmPath);
            FileUtils.createFileByDeleteOldFile(pcmFile);
            // Assigned under the lock that writeRecordData holds, so the audio thread sees the new
            // stream only once it is complete.
            synchronized (this) {
                pcmOutputStream = new BufferedOutputStream(new FileOutputStream(pcmFile));
            }
            // Set only after the file opens; on failure isRecording stays false, frames are
            // ignored and stopRecord returns at once.
            isRecording = true;
        } catch (IOException e) {
            listener.onFailure(new RecordEvalError(RecordEvalManager.MODE_COMMON_RECORD_PCM, RecordEvalError.TYPE_STOP, e.getMessage()));
        }
    }

    /**
     * Called on TRTC's audio thread with each captured frame (16-bit little-endian mono PCM at
     * sampleRate). Frames arriving while no recording runs are ignored.
     */
    public synchronized void writeRecordData(byte[] data, int sampleRate) {
        if (!isRecording || pcmOutputStream == null || data == null) {
            return;
        }
        try {
            // Frames already at 16 kHz go in unchanged, others are converted first; for example, a
            // 960-byte frame at 48 kHz becomes 320 bytes.
            pcmOutputStream.write(sampleRate == EVAL_SAMPLE_RATE ? data : resample(data, sampleRate, EVAL_SAMPLE_RATE));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the recording and scores it, unless interrupt() was called, in which case the recording
     * is dropped and onInterrupt follows.
     */
    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        // Cleared before closing, so writeRecordData stops appending to the file that is about to
        // be closed.
        isRecording = false;
        // Session and listener are captured now, so later steps report to this recording's
        // listener even if startRecord runs again in the meantime.
        final int session = sessionId;
        final OnTicEvalListener curListener = listener;
        curListener.onStartConvertAudio();
        ThreadUtils.getCachedPool().execute(() -> {
            closePcmFile();
            mainHandler.post(() -> {
                // A startRecord or cancel since this stop makes the result belong to an older
                // session, so it is dropped without any callback.
                if (session != sessionId) {
                    return;
                }
                if (interrupted) {
                    FileUtils.delete(pcmPath);
                    curListener.onInterrupt();
                    return;
                }
                File pcmFile = new File(pcmPath);
                // An absent or empty file means no frames were written; this is reported as a
                // retryable failure instead of being evaluated.
                if (!pcmFile.exists() || pcmFile.length() == 0) {
                    curListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_COMMON_RECORD_PCM, RecordEvalError.TYPE_RETRY,
                            Utils.getApp().getString(R.string.record_too_short)));
                    return;
                }
                evaluate(session, curListener);
            });
        });
    }

    private void evaluate(final int session, final OnTicEvalListener curListener) {
        // Fields are copied so the callbacks keep this session's quiz and paths even after a new
        // startRecord overwrites them.
        final TextReadQuizData curQuizData = quizData;
        final String curAudioPath = audioPath;
        final String curPcmPath = pcmPath;
        // Without auto evaluation the recording is only converted to AAC, with no score
        byte mode = curQuizData.enableAutoEvaluation ? RecordEvalManager.MODE_EVAL_QCCLOUD : RecordEvalManager.MODE_COMMON_RECORD;
        curListener.onStartEval();
        recordEvalManager.evalPCM(mode, curQuizData.evalContent, curPcmPath, curAudioPath, new RecordEvalListener() {
            @Override
            public void onSuccess(RecordEvalResult result) {
                // The PCM file is deleted on success even when the session is stale; on failure it
                // is kept.
                FileUtils.delete(curPcmPath);
                if (session == sessionId) {
                    curListener.onEvalSuccess(curQuizData, result, curAudioPath);
                }
            }

            @Override
            public void onFailure(RecordEvalError error) {
                if (session == sessionId) {
                    curListener.onFailure(error);
                }
            }

            @Override
            public void onBegin() {
            }

            @Override
            public void onVolumeChange(int volume) {
            }
        });
    }

    /**
     * Marks the current recording as interrupted: the following stopRecord drops it, and a
     * recording already being closed ends with onInterrupt.
     */
    public void interrupt() {
        // Only sets a flag: nothing happens until stopRecord, and with no recording running the
        // flag stays set until the next startRecord clears it.
        interrupted = true;
    }

    /**
     * Drops the result of the evaluation in progress; no callback follows.
     */
    public void cancel() {
        // Stops frame collection and advances the session so pending closing or evaluation
        // callbacks find a mismatch; an evalPCM call already started is not stopped here.
        isRecording = false;
        sessionId++;
        closePcmFile();
    }

    /**
     * Shared by startRecord, stopRecord and cancel; the null check makes repeated calls do
     * nothing, and the lock keeps it from closing mid-write.
     */
    private synchronized void closePcmFile() {
        if (pcmOutputStream != null) {
            try {
                pcmOutputStream.flush();
                pcmOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pcmOutputStream = null;
        }
    }

    /**
     * Linear-interpolation resampling of 16-bit little-endian mono PCM.
     */
    static byte[] resample(byte[] data, int srcRate, int dstRate) {
        int srcSamples = data.length / 2;
        // Empty input, a single odd byte or a non-positive source rate gives an empty array; an
        // odd trailing byte is otherwise ignored.
        if (srcSamples == 0 || srcRate <= 0) {
            return new byte[0];
        }
        // Output length scales by dstRate/srcRate, computed in long to avoid overflow; for
        // example, 441 samples at 44100 Hz give 160 samples at 16000 Hz.
        int dstSamples = (int) ((long) srcSamples * dstRate / srcRate);
        byte[] out = new byte[dstSamples * 2];
        for (int i = 0; i < dstSamples; i++) {
            // Output sample i sits at source position i * srcRate / dstRate; from 44100 to 16000,
            // i = 2 lands at 5.5125, blending samples 5 and 6 with weight 0.5125 on sample 6.
            double srcPos = (double) i * srcRate / dstRate;
            int index = (int) srcPos;
            double frac = srcPos - index;
            // Indexes are clamped to the last sample, so the final positions repeat it instead of
            // reading past the end.
            int s0 = sampleAt(data, Math.min(index, srcSamples - 1));
            int s1 = sampleAt(data, Math.min(index + 1, srcSamples - 1));
            // The result lies between s0 and s1, so it fits in 16 bits and is written back low
            // byte first.
            int value = (int) Math.round(s0 + (s1 - s0) * frac);
            out[2 * i] = (byte) (value & 0xff);
            out[2 * i + 1] = (byte) ((value >> 8) & 0xff);
        }
        return out;
    }

    private static int sampleAt(byte[] data, int index) {
        // The low byte is masked to stay unsigned while the high byte keeps its sign, and the
        // short cast gives a value from -32768 to 32767; bytes 0xFF, 0xFF give -1.
        return (short) ((data[2 * index] & 0xff) | (data[2 * index + 1] << 8));
    }
}
