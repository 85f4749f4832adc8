// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechEvaluator), the cloud speech evaluation (ISE).
// No scoring service is reachable here. A session records 16 kHz mono PCM from the microphone
// through AudioRecord (or takes what writeAudio gets when "audio_source" is "-1"), saves a mic take
// as WAV at "ise_audio_path", and on stop (or at "speech_timeout") reports an ISE-shaped XML result
// built from the text: it cannot judge pronunciation, so every word gets full marks (5) when the
// take holds sound, and a silent take is rejected (except_info 28673, no voice) with zero scores.
// Callbacks arrive on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SpeechEvaluator {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK = 3200; // 100 ms of 16-bit mono
    private static final int EVENT_SESSION_ID = 20001;

    private final Map<String, String> mParams = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Session mSession;

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        // An evaluator is always returned, while MSC's createEvaluator gives null until
        // SpeechUtility.createUtility has run.
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            listener.onInit(0);
        }
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        cancel();
        mSession = new Session(text, listener);
        new Thread(mSession, "ise-session").start();
        return 0;
    }

    public boolean writeAudio(byte[] data, int offset, int length) {
        Session session = mSession;
        if (session == null || session.mFromMic) {
            return false;
        }
        synchronized (session.mPcm) {
            session.mPcm.write(data, offset, length);
        }
        return true;
    }

    public boolean isEvaluating() {
        return mSession != null && !mSession.mStopped;
    }

    public void stopEvaluating() {
        if (mSession != null) {
            mSession.mStopped = true;
        }
    }

    public void cancel() {
        if (mSession != null) {
            mSession.mCancelled = true;
            mSession.mStopped = true;
            mSession = null;
        }
    }

    private final class Session implements Runnable {
        final String mText;
        final EvaluatorListener mListener;
        final boolean mFromMic = !"-1".equals(mParams.get("audio_source"));
        final String mCategory = param("category", "read_sentence");
        final String mAudioPath = mParams.get("ise_audio_path");
        final long mTimeoutMs = Long.parseLong(param("speech_timeout", "-1"));
        final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();
        volatile boolean mStopped;
        volatile boolean mCancelled;

        Session(String text, EvaluatorListener listener) {
            mText = text;
            mListener = listener;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("session_id", "ise" + UUID.randomUUID().toString().replace("-", ""));
            post(() -> mListener.onEvent(EVENT_SESSION_ID, 0, 0, bundle));
            try {
                if (mFromMic) {
                    record();
                } else {
                    post(mListener::onBeginOfSpeech);
                    while (!mStopped) {
                        Thread.sleep(20);
                    }
                }
            } catch (Exception e) {
                finish(() -> mListener.onError(new SpeechError(20006, "record failed: " + e)));
                return;
            }
            byte[] pcm;
            synchronized (mPcm) {
                pcm = mPcm.toByteArray();
            }
            int from = !mFromMic && pcm.length >= 44 && pcm[0] == 'R' && pcm[1] == 'I' ? 44 : 0;
            boolean heard = false;
            for (int i = from; i < pcm.length && !heard; i += CHUNK) {
                // Speech is judged only by loudness: any 100 ms chunk with an RMS over 300 counts
                // as heard. The service instead detects voice in the audio itself.
                heard = rms(pcm, i, Math.min(CHUNK, pcm.length - i)) > 300;
            }
            String xml = buildResult(mCategory, mText, heard);
            finish(() -> {
                mListener.onEndOfSpeech();
                mListener.onResult(new EvaluatorResult(xml), true);
            });
        }

        private void record() throws IOException, InterruptedException {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 4));
            try {
                recorder.startRecording();
                post(mListener::onBeginOfSpeech);
                byte[] buffer = new byte[CHUNK];
                long begin = System.currentTimeMillis();
                long bytes = 0;
                while (!mStopped && (mTimeoutMs < 0 || bytes / 32 < mTimeoutMs)) {
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        throw new IOException("AudioRecord.read returned " + n);
                    }
                    mPcm.write(buffer, 0, n);
                    bytes += n;
                    int volume = (int) Math.min(30, rms(buffer, 0, n) / 300);
                    byte[] data = buffer.clone();
                    post(() -> mListener.onVolumeChanged(volume, data));
                    // keep to real time where the source answers at once
                    long ahead = bytes / 32 - (System.currentTimeMillis() - begin);
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
            } finally {
                recorder.release();
            }
            mStopped = true;
            if (mAudioPath != null && !mCancelled) {
                writeWav(new File(mAudioPath), mPcm.toByteArray());
            }
        }

        private String param(String key, String def) {
            String value = mParams.get(key);
            return value != null ? value : def;
        }

        private void finish(Runnable callback) {
            post(() -> {
                if (mSession == this) {
                    mSession = null;
                }
                if (!mCancelled) {
                    callback.run();
                }
            });
        }

        private void post(Runnable runnable) {
            mMainHandler.post(() -> {
                if (!mCancelled) {
                    runnable.run();
                }
            });
        }
    }

    private static double rms(byte[] pcm, int offset, int length) {
        double sum = 0;
        int count = length / 2;
        for (int i = 0; i < count; i++) {
            int sample = (short) ((pcm[offset + 2 * i] & 0xff) | (pcm[offset + 2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return count == 0 ? 0 : Math.sqrt(sum / count);
    }

    private static void writeWav(File file, byte[] pcm) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] header = new byte[44];
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
            out.write(header);
            out.write(pcm);
        }
    }

    /** ISE result XML for the words of the text (lines like "[content]" are headers, not words). */
    private static String buildResult(String category, String text, boolean heard) {
        List<String> words = new ArrayList<>();
        StringBuilder content = new StringBuilder();
        for (String line : (text == null ? "" : text).split("\n")) {
            if (line.trim().matches("\\[.*\\]")) {
                continue;
            }
            content.append(content.length() > 0 ? " " : "").append(line.trim());
            for (String token : line.trim().split("\\s+")) {
                String word = token.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        String score = String.format(Locale.US, "%.6f", heard ? 5.0 : 0.0);
        String shown = escape(content.toString());
        // Positions are made up at 50 per word, so three words end at 150, while the service takes
        // them from the audio.
        int end = words.size() * 50;
        String totals = " total_score=\"" + score + "\" accuracy_score=\"" + score + "\" fluency_score=\"" + score
                + "\" integrity_score=\"" + score + "\" standard_score=\"" + score + "\" except_info=\""
                + (heard ? "0" : "28673") + "\" is_rejected=\"" + !heard + "\"";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?>\n<xml_result>\n");
        // lan is always en and no language parameter is read, while MSC also evaluates Chinese,
        // chosen by its language parameter.
        xml.append("<").append(category).append(" lan=\"en\" type=\"study\" version=\"stand-in\" beg_pos=\"0\" end_pos=\"")
                .append(end).append("\" content=\"").append(shown).append("\"").append(totals).append(">\n<rec_paper>\n");
        xml.append("<read_chapter beg_pos=\"0\" end_pos=\"").append(end).append("\" content=\"").append(shown)
                .append("\" word_count=\"").append(words.size()).append("\"").append(totals).append(">\n");
        xml.append("<sentence beg_pos=\"0\" end_pos=\"").append(end).append("\" content=\"").append(shown)
                .append("\" total_score=\"").append(score).append("\" word_count=\"").append(words.size()).append("\">\n");
        for (int i = 0; i < words.size(); i++) {
            xml.append("<word beg_pos=\"").append(i * 50).append("\" end_pos=\"").append(i * 50 + 50)
                    .append("\" content=\"").append(escape(words.get(i))).append("\" total_score=\"").append(score).append("\"/>\n");
        }
        xml.append("</sentence>\n</read_chapter>\n</rec_paper>\n</").append(category).append(">\n</xml_result>");
        return xml.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
