// Stand-in for Tencent's cloud oral-evaluation client (com.tencent.taisdk.TAIOralEvaluation).
// There is no scoring cloud and no microphone here: recording captures silence (16 kHz mono
// 16-bit PCM in a WAV), and an evaluation measures how much of the audio carries voice (20 ms
// frames whose loudness is above a floor). Each reference word is scored from its equal share of
// the audio; audio without any voice comes back rejected (fluency -1). Results arrive on a worker
// thread, as network replies would.
package com.tencent.taisdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TAIOralEvaluation {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 50;
    private static final double VOICE_RMS = 500;
    private static final long MAX_RECORD_MS = 60000;
    private static final int ERROR_PARAM = 1;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TAIOralEvaluation");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TAIRecorderParam mRecorderParam = new TAIRecorderParam();
    private TAIOralEvaluationListener mListener;
    private volatile boolean mRecording;
    private TAIOralEvaluationParam mRecordParam;
    private long mRecordStart;
    private final Runnable mVadStop = () -> {
        if (mRecording) {
            if (mListener != null) {
                mListener.onEndOfSpeech(true);
            }
            stopRecordAndEvaluation();
        }
    };

    public void setRecorderParam(TAIRecorderParam param) {
        mRecorderParam = param;
    }

    public void setListener(TAIOralEvaluationListener listener) {
        mListener = listener;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * No microphone is opened and onVolumeChanged is never called here, while the SDK reports the
     * input volume as it records.
     */
    public void startRecordAndEvaluation(TAIOralEvaluationParam param) {
        if (mRecording) {
            throw new IllegalStateException("recording already started");
        }
        mRecordParam = param;
        mRecordStart = SystemClock.uptimeMillis();
        mRecording = true;
        if (mRecorderParam != null && mRecorderParam.vadEnable && mRecorderParam.vadInterval > 0) {
            // the captured audio is silent, so voice detection ends the speech after the interval
            mHandler.postDelayed(mVadStop, mRecorderParam.vadInterval);
        }
    }

    public void stopRecordAndEvaluation() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mHandler.removeCallbacks(mVadStop);
        long ms = Math.min(SystemClock.uptimeMillis() - mRecordStart, MAX_RECORD_MS);
        TAIOralEvaluationData data = new TAIOralEvaluationData();
        data.seqId = 1;
        data.bEnd = true;
        // The SDK sends what the microphone recorded; here the audio is silence as long as the
        // recording ran, capped at 60 s: 3 s gives 3000 * 16000 / 1000 = 48000 samples, so 96000
        // data bytes after the 44-byte header.
        data.audio = silentWav((int) (ms * SAMPLE_RATE / 1000));
        oralEvaluation(mRecordParam, data);
    }

    public void oralEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationData data) {
        mExecutor.execute(() -> evaluate(param, data));
    }

    private void evaluate(TAIOralEvaluationParam param, TAIOralEvaluationData data) {
        TAIOralEvaluationListener listener = mListener;
        if (listener == null) {
            return;
        }
        String requestId = UUID.randomUUID().toString();
        String problem = null;
        if (param == null || data == null || data.audio == null) {
            problem = "missing evaluation parameters or audio";
        } else if (TextUtils.isEmpty(param.secretId) || TextUtils.isEmpty(param.secretKey)) {
            problem = "missing credentials";
        }
        if (problem != null) {
            TAIError error = new TAIError();
            error.code = ERROR_PARAM;
            error.desc = problem;
            error.requestId = requestId;
            listener.onEvaluationError(data, error);
            return;
        }
        boolean[] voiced = voicedFrames(data.audio);
        TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        ret.sessionId = param.sessionId;
        ret.requestId = requestId;
        List<String> words = referenceWords(param.refText);
        for (int i = 0; i < words.size(); i++) {
            // Word i gets frames i*n/k up to (i+1)*n/k: with k = 3 words and n = 150 frames that
            // is 0–49, 50–99 and 100–149, and 25 voiced frames in the first gives accuracy 50 and
            // fluency 0.5; with more words than frames some ranges are empty and score 0.
            double ratio = voicedRatio(voiced, i * voiced.length / words.size(),
                    (i + 1) * voiced.length / words.size());
            TAIOralEvaluationWord word = new TAIOralEvaluationWord();
            word.referenceWord = words.get(i);
            word.pronAccuracy = ratio * 100;
            word.pronFluency = ratio;
            ret.words.add(word);
        }
        double ratio = voicedRatio(voiced, 0, voiced.length);
        ret.pronFluency = ratio > 0 ? ratio : -1;
        ret.suggestedScore = ratio * 100;
        if (data.bEnd) {
            listener.onFinalEvaluationData(data, ret);
        } else {
            listener.onEvaluationData(data, ret);
        }
    }

    private static List<String> referenceWords(String refText) {
        List<String> words = new ArrayList<>();
        if (refText == null) {
            return words;
        }
        for (String token : refText.trim().split("\\s+")) {
            String word = token.replaceAll("^[^\\p{L}\\p{N}_']+|[^\\p{L}\\p{N}_']+$", "");
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static double voicedRatio(boolean[] voiced, int from, int to) {
        if (to <= from) {
            return 0;
        }
        int count = 0;
        for (int i = from; i < to; i++) {
            if (voiced[i]) {
                count++;
            }
        }
        return (double) count / (to - from);
    }

    /** Marks each 20 ms frame of 16-bit little-endian PCM (WAV header skipped) as voiced or not. */
    private static boolean[] voicedFrames(byte[] audio) {
        ByteBuffer buffer = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
        int start = 0;
        int end = audio.length;
        if (audio.length >= 12 && "RIFF".equals(new String(audio, 0, 4, StandardCharsets.US_ASCII))) {
            int pos = 12;
            while (pos + 8 <= audio.length) {
                String id = new String(audio, pos, 4, StandardCharsets.US_ASCII);
                int size = buffer.getInt(pos + 4);
                if ("data".equals(id)) {
                    start = pos + 8;
                    end = size < 0 ? audio.length : (int) Math.min(audio.length, (long) start + size);
                    break;
                }
                pos += 8 + Math.max(0, size) + (size & 1);
            }
        }
        int samples = (end - start) / 2;
        // A tail shorter than one 320-sample frame is not measured, so audio under 20 ms yields no
        // frames, every ratio is 0 and the result comes back rejected.
        boolean[] voiced = new boolean[samples / FRAME_SAMPLES];
        for (int f = 0; f < voiced.length; f++) {
            double sum = 0;
            for (int s = 0; s < FRAME_SAMPLES; s++) {
                double v = buffer.getShort(start + (f * FRAME_SAMPLES + s) * 2);
                sum += v * v;
            }
            voiced[f] = Math.sqrt(sum / FRAME_SAMPLES) > VOICE_RMS;
        }
        return voiced;
    }

    private static byte[] silentWav(int samples) {
        int dataSize = samples * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return wav.array();
    }
}
