// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine.Engine), the cloud speech evaluation.
// No scoring service is reachable here. start() records PCM from the microphone through AudioRecord
// (saved as WAV at recordParam.saveFile), reports sound_intensity while recording when
// "soundIntensityEnable" is 1, and after stop() reports a result built from request.refText: it
// cannot judge pronunciation, so every word scores 100 when the take holds sound and 0 when it is
// silent. Callbacks arrive on the engine's own thread.
package com.chivox.aiengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.UUID;

public class Engine {

    public interface CreateCallback {
        void onSuccess(Engine engine);

        void onFail(RetValue ret);
    }

    private Session mSession;

    public static void create(Context context, JSONObject param, CreateCallback callback) {
        // Creation here ignores context and param and always succeeds at once, so callers' onFail
        // path is never taken.
        callback.onSuccess(new Engine());
    }

    public synchronized RetValue start(Context context, AudioSrc audioSrc, StringBuilder error, JSONObject param,
                                       EvalResultListener listener) {
        if (mSession != null) {
            error.append("engine is busy");
            return new RetValue(1, error.toString());
        }
        mSession = new Session((AudioSrc.InnerRecorder) audioSrc, param, listener);
        new Thread(mSession, "chivox-session").start();
        return new RetValue(0, null);
    }

    public synchronized void stop() {
        if (mSession != null) {
            mSession.mStopped = true;
        }
    }

    public synchronized void cancel() {
        if (mSession != null) {
            mSession.mCancelled = true;
            mSession.mStopped = true;
            mSession = null;
        }
    }

    public void destroy() {
        cancel();
    }

    private synchronized void ended(Session session) {
        if (mSession == session) {
            mSession = null;
        }
    }

    private final class Session implements Runnable {
        final AudioSrc.InnerRecorder mRecorder;
        final JSONObject mParam;
        final EvalResultListener mListener;
        final String mUuid = UUID.randomUUID().toString().replace("-", "");
        volatile boolean mStopped;
        volatile boolean mCancelled;

        Session(AudioSrc.InnerRecorder recorder, JSONObject param, EvalResultListener listener) {
            mRecorder = recorder;
            mParam = param;
            mListener = listener;
        }

        @Override
        public void run() {
            int rate = mRecorder.recordParam.sampleRate;
            int chunk = rate * 2 / 10; // 100 ms of 16-bit mono
            boolean intensity = mParam.optInt("soundIntensityEnable") == 1;
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            boolean heard = false;
            try {
                int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, chunk * 4));
                try {
                    recorder.startRecording();
                    byte[] buffer = new byte[chunk];
                    long begin = System.currentTimeMillis();
                    while (!mStopped) {
                        int n = recorder.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            throw new IOException("AudioRecord.read returned " + n);
                        }
                        pcm.write(buffer, 0, n);
                        double rms = rms(buffer, n);
                        heard |= rms > 300;
                        if (intensity && !mCancelled) {
                            // Intensity is delivered as a RESULT through onEvalResult; this stub
                            // never calls onSoundIntensity, onVad, onBinResult or onOther.
                            mListener.onEvalResult(null, new EvalResult(EvalResult.Type.RESULT,
                                    "{\"sound_intensity\":" + (int) Math.min(30, rms / 300) + "}"));
                        }
                        // keep to real time where the source answers at once
                        long ahead = pcm.size() * 1000L / (rate * 2) - (System.currentTimeMillis() - begin);
                        if (ahead > 0) {
                            Thread.sleep(ahead);
                        }
                    }
                } finally {
                    recorder.release();
                }
                if (mRecorder.recordParam.saveFile != null && !mCancelled) {
                    writeWav(mRecorder.recordParam.saveFile, pcm.toByteArray(), rate);
                }
            } catch (Exception e) {
                ended(this);
                if (!mCancelled) {
                    mListener.onError(e.toString(), new EvalResult(EvalResult.Type.ERROR,
                            "{\"eof\":1,\"errId\":60010,\"error\":" + JSONObject.quote("record failed: " + e)
                                    + ",\"uuid\":\"" + mUuid + "\"}"));
                }
                return;
            }
            ended(this);
            if (!mCancelled) {
                mListener.onEvalResult(null, new EvalResult(EvalResult.Type.RESULT,
                        buildResult(heard, pcm.size() * 1000L / (rate * 2))));
            }
        }

        private String buildResult(boolean heard, long wavetime) {
            JSONObject request = mParam.optJSONObject("request");
            Object ref = request != null ? request.opt("refText") : null;
            String text;
            if (ref instanceof JSONObject) {
                text = ((JSONObject) ref).optString("text");
            } else if (ref == null || ref instanceof String) {
                text = ref == null ? "" : (String) ref;
            } else {
                Object json = com.alibaba.fastjson.JSON.toJSON(ref);
                text = json instanceof Map ? String.valueOf(((Map<?, ?>) json).get("text")) : String.valueOf(ref);
            }
            // Unlike the service, which grades each word, scoring here is all or nothing. One 100
            // ms chunk with RMS above 300 anywhere in the take gives every field 100. A take that
            // never passes 300 gives every field 0.
            int score = heard ? 100 : 0;
            try {
                JSONArray details = new JSONArray();
                for (String token : text.trim().split("\\s+")) {
                    String word = token.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
                    if (!word.isEmpty()) {
                        details.put(new JSONObject().put("char", word).put("score", score));
                    }
                }
                JSONObject result = new JSONObject()
                        .put("overall", score).put("pron", score).put("accuracy", score).put("integrity", score)
                        .put("fluency", new JSONObject().put("overall", score).put("speed", score).put("pause", score))
                        .put("rank", 100).put("wavetime", wavetime).put("details", details);
                return new JSONObject().put("eof", 1).put("errId", 0).put("uuid", mUuid).put("recordId", mUuid)
                        .put("result", result).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static double rms(byte[] pcm, int length) {
        double sum = 0;
        int count = length / 2;
        for (int i = 0; i < count; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return count == 0 ? 0 : Math.sqrt(sum / count);
    }

    private static void writeWav(File file, byte[] pcm, int rate) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
            out.write(b.array());
            out.write(pcm);
        }
    }
}
