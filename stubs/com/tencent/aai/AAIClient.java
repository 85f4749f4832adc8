// Stand-in for the Tencent real-time speech recognition (ASR) client (com.tencent.aai.AAIClient).
// There is no recognition cloud here. On a worker thread it reads the request's audio source in
// 40 ms frames and reports each frame, its loudness and (when enabled) a silence timeout; when
// stopped it reports the end of recording and then the text. Nothing here can recognize speech:
// a take that holds sound comes back with a text saying how long the sound lasted ("1.5 seconds of
// speech"), a silent take with an empty text. A cancel ends without a result.
package com.tencent.aai;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

import java.util.Locale;

public class AAIClient {
    private static final int FRAME_SAMPLES = 640;
    private static final double SILENCE_RMS = 100;

    private final String mSecretId;
    private final String mSecretKey;
    private Worker mWorker;

    /**
     * Only the two keys are kept; context, appId, projectId and token are ignored here, while the
     * real client puts appId in its recognition URL and sends the token along with temporary keys.
     */
    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey, String token) {
        mSecretId = secretId;
        mSecretKey = secretKey;
    }

    public synchronized void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                                 AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration config) {
        String problem = null;
        if (TextUtils.isEmpty(mSecretId) || TextUtils.isEmpty(mSecretKey)) {
            problem = "missing credentials";
        } else if (request == null || request.getPcmAudioDataSource() == null) {
            problem = "no audio source";
        } else if (mWorker != null && mWorker.isAlive()) {
            problem = "a recognition is already running";
        }
        if (problem != null) {
            if (resultListener != null) {
                resultListener.onFailure(request, new ClientException(problem), null, problem);
            }
            return;
        }
        mWorker = new Worker(request, resultListener, stateListener, config);
        mWorker.start();
    }

    public synchronized void stopAudioRecognize() {
        if (mWorker != null) {
            mWorker.mStopped = true;
        }
    }

    public synchronized void cancelAudioRecognize() {
        if (mWorker != null) {
            mWorker.mCanceled = true;
            mWorker.mStopped = true;
        }
    }

    public void release() {
        cancelAudioRecognize();
    }

    private static class Worker extends Thread {
        private final AudioRecognizeRequest mRequest;
        private final AudioRecognizeResultListener mResultListener;
        private final AudioRecognizeStateListener mStateListener;
        private final AudioRecognizeConfiguration mConfig;
        volatile boolean mStopped;
        volatile boolean mCanceled;

        Worker(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
               AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration config) {
            super("AAIClient");
            setDaemon(true);
            mRequest = request;
            mResultListener = resultListener;
            mStateListener = stateListener;
            mConfig = config;
        }

        @Override
        public void run() {
            PcmAudioDataSource source = mRequest.getPcmAudioDataSource();
            short[] buffer = new short[FRAME_SAMPLES];
            long silentMs = 0;
            long heardSamples = 0;
            boolean silenceReported = false;
            source.start();
            if (mStateListener != null) {
                mStateListener.onStartRecord(mRequest);
            }
            while (!mStopped) {
                int n = source.read(buffer, buffer.length);
                if (n < 0) {
                    break;
                }
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    sum += (double) buffer[i] * buffer[i];
                }
                double rms = n > 0 ? Math.sqrt(sum / n) : 0;
                float db = rms < 1 ? 0f : (float) (20 * Math.log10(rms));
                if (mStateListener != null) {
                    mStateListener.onNextAudioData(buffer, n);
                    mStateListener.onVoiceDb(db);
                    mStateListener.onVoiceVolume(mRequest, (int) db);
                }
                silentMs = rms < SILENCE_RMS ? silentMs + n * 1000L / 16000 : 0;
                heardSamples += rms < SILENCE_RMS ? 0 : n;
                if (mConfig != null && mConfig.silentDetectTimeOut && !silenceReported
                        && silentMs >= mConfig.audioFlowSilenceTimeOut) {
                    silenceReported = true;
                    if (mStateListener != null) {
                        mStateListener.onSilentDetectTimeOut();
                    }
                    if (mConfig.silentDetectTimeOutAutoStop) {
                        mStopped = true;
                    }
                }
            }
            source.stop();
            if (mStateListener != null) {
                mStateListener.onStopRecord(mRequest);
            }
            if (!mCanceled && mResultListener != null) {
                mResultListener.onSuccess(mRequest, heardSamples == 0 ? ""
                        : String.format(Locale.US, "%.1f seconds of speech", heardSamples / 16000.0));
            }
        }
    }
}
