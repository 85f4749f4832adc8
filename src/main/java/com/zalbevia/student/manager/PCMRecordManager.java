/*
 * Records mono 16-bit PCM from the microphone at 16000 Hz into a .pcm file through one shared
 * instance. startRecord checks state and path, opens the AudioRecord, then hands reading to a
 * pooled background thread. That thread writes each buffer to the file and updates a volume
 * estimate until stopRecord clears isRecording. It then releases the recorder and posts either the
 * result or an error to the listener on the main thread. The isRecordComplete flag refuses a new
 * start until that thread has finished.
 */
package com.zalbevia.student.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.StringUtils;

public class PCMRecordManager {
    private static volatile PCMRecordManager pcmRecordManager;
    /**
     * Starts true so the first startRecord is accepted; it is cleared when a recording begins and
     * set again only in the worker's finally block.
     */
    private boolean isRecordComplete = true;
    private ExecutorService cachedPool = ThreadUtils.getCachedPool();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecordEvalListener listener;
    private String dstPath;
    private AudioRecord audioRecord;
    // 录制音频的采样频率
    private int sampleRateInHz = 16000;
    /**
     * channelConfig and sampleDeepFormat are not passed to AudioRecord; they are only reported in
     * the result's extraData, and sampleDeepFormat also feeds the duration calculation.
     */
    private int channelConfig = 1;
    private int sampleDeepFormat = 16;

    // 录制音频时系统的缓冲区的字节大小
    private int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Written by the worker thread after each buffer and read by getVolume.
     */
    private int culVolume;
    private boolean isRecording;

    /**
     * Double-checked locking on the volatile field, so only one instance is created even if
     * several threads call this at once.
     */
    public static PCMRecordManager getInstance() {
        if (pcmRecordManager == null) {
            synchronized (PCMRecordManager.class) {
                if (pcmRecordManager == null) {
                    pcmRecordManager = new PCMRecordManager();
                }
            }
        }
        return pcmRecordManager;
    }


    private PCMRecordManager() {

    }


    /**
     * Failures found before the worker is queued reach the listener on the calling thread, and
     * later ones are posted to the main thread. A null listener makes the call do nothing.
     */
    public void startRecord(final String dstPath, RecordEvalListener listener) {
        if (listener == null) {
            return;
        }
        if (!isRecordComplete) {
            RecordEvalError evalError = new RecordEvalError((byte) 32,
                    (byte) 2, Utils.getApp().getString(R.string.st_record_not_stop));
            listener.onFailure(evalError);
            return;
        }
        if (StringUtils.isBlank(dstPath) || !dstPath.endsWith(".pcm")) {
            RecordEvalError evalError = new RecordEvalError((byte) 32,
                    (byte) 2, Utils.getApp().getString(R.string.st_string_id1045));
            listener.onFailure(evalError);
            return;
        }
        try {
            this.listener = listener;
            this.dstPath = dstPath;
            FileUtils.delete(dstPath);
            createAudioRecord();
            // One buffer is reused for every read; it has the minimum buffer size, while the
            // recorder itself is given ten times that.
            final byte data[] = new byte[bufferSizeInBytes];
            audioRecord.startRecording();
            isRecording = true;
            // Both flags are set before the worker is queued, so its loop sees isRecording as true
            // and a second start is refused from here on.
            isRecordComplete = false;
            listener.onBegin();
            cachedPool.execute(() -> {
                BufferedOutputStream outputStream = null;
                try {
                    FileUtils.createOrExistsFile(dstPath);
                    outputStream = new BufferedOutputStream(new FileOutputStream(dstPath));
                    while (isRecording) {
                        // A read that returns ERROR_INVALID_OPERATION is skipped, so neither the
                        // volume nor the file is updated for it.
                        if (AudioRecord.ERROR_INVALID_OPERATION == audioRecord.read(data, 0, bufferSizeInBytes)) {
                            continue;
                        }
                        // 按16位样本估算当前音量
                        long v = 0;
                        int cnt = 0;
                        // Each byte pair counts as one sample: bytes 10 and 2 give 10 + 2*128 =
                        // 266, which adds 70756 to v.
                        for (int i = 0; i < data.length - 1; i += 2, cnt++) {
                            int abs = Math.abs(data[i]) + Math.abs(data[i + 1]) * 128;
                            v += abs * abs;
                        }
                        // For example, a 1280-byte buffer gives cnt 640; if every pair yields 266,
                        // the mean is 70756 and culVolume becomes 7.
                        culVolume = (int) (v / (double) cnt / 10000);
                        outputStream.write(data);
                    }
                    outputStream.close();
                    if (audioRecord != null) {
                        try {
                            audioRecord.stop();
                            audioRecord.release();
                            audioRecord = null;
                        } catch (Exception e) {
                            mainHandler.post(() -> {
                                listener.onFailure(new RecordEvalError(
                                        (byte) 32, (byte) 2,
                                        Utils.getApp().getString(R.string.st_string_id1074)));
                            });
                            return;
                        }
                    }
                    final RecordEvalResult result = new RecordEvalResult();
                    result.mode = 32;
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("sampleRateInHz", sampleRateInHz);
                    map.put("channelConfig", channelConfig);
                    map.put("audioFormat", sampleDeepFormat);
                    result.extraData = map;
                    float fBytesPerFrame = (sampleDeepFormat / 8.0f);
                    // Duration in milliseconds from the file size: 64000 bytes / (2 bytes * 16000
                    // Hz) * 1000 = 2000.
                    result.recordLength =
                            (int) ((FileUtils.getFileLength(dstPath) / (fBytesPerFrame * sampleRateInHz)) * 1000);
                    mainHandler.post(() -> listener.onSuccess(result));
                } catch (IOException e) {
                    isRecording = false;
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (audioRecord != null) {
                        try {
                            audioRecord.stop();
                            audioRecord.release();
                        } catch (Exception ignored) {
                        }
                        audioRecord = null;
                    }
                    mainHandler.post(() -> listener.onFailure(
                            new RecordEvalError((byte) 32, (byte) 2,
                                    e.getMessage())));
                } finally {
                    // Runs on every exit of the worker, so a later startRecord is accepted again.
                    isRecordComplete = true;
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while creating or starting the recorder, before the worker
            // is queued.
            RecordEvalError evalError = new RecordEvalError((byte) 32,
                    (byte) 2, Utils.getApp().getString(R.string.st_string_id1073));
            listener.onFailure(evalError);
        }


    }

    /**
     * Only clears the flag; the worker sees it after its current read, then closes the file and
     * reports the result.
     */
    public void stopRecord() {
        isRecording = false;
    }

    private void createAudioRecord() {
        // 音源,录音机
        // 采样频率
        // 录制通道
        // 录制编码格式
        // 录制缓冲区的总大小
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes * 10);
    }

    /**
     * Returns 0 when not recording; otherwise scales culVolume so that 400 gives 7500 and anything
     * from 800 up gives the cap of 15000.
     */
    public int getVolume() {
        int volume = 0;
        if (!isRecording || this.audioRecord == null) {
            return volume;
        }
        return (int) Math.min((culVolume / 800f) * 15000, 15000);
    }

}
