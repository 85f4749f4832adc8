/*
 * Runs spoken-language evaluation through the Tencent oral evaluation SDK and turns its result
 * into the app's RecordEvalResult. A start method first validates its input and marks the manager
 * busy. It then gets temporary credentials from a time-based cache or a network request, and only
 * then starts the engine: a live recording, or a WAV file sent in one piece. The engine's listener
 * appends incoming audio to a temp file. On the final result it converts that file to AAC at the
 * caller's path, maps scores to a five-point scale and reports back to the RecordEvalListener on
 * the main thread, clearing the busy flag. Starts are ignored while an evaluation is running, and
 * stopEvaluate ends a live recording early.
 */
package com.zalbevia.common.manager.oral_eval;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.tencent.taisdk.TAIOralEvaluationWord;
import com.tencent.taisdk.TAIRecorderParam;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.log.LogUpload;
import com.zalbevia.common.response.vo.EvalContent;
import com.zalbevia.common.utils.AudioUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.listener.commom.MyConsumer;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.QCEvalAuthorityResponse;
import com.zalbevia.student.response.vo.GeneralEvalResult;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class EvalQCManager {
    private static final String TAG = "EvalQCManager";
    // 腾讯引擎
    private static final String ENGINE_NAME = "tencent";
    /**
     * Passed into every TAIOralEvaluationParam built by getQCParam.
     */
    private final Context context;
    private final NetworkManager networkManager;
    /**
     * Cached credentials shared by all evaluations; its durationSeconds is stored already
     * shortened by 30 seconds, so the cache expires early.
     */
    private QCEvalAuthorityResponse authorityResponse;
    /**
     * Wall-clock time in milliseconds when authorityResponse was last fetched; getQCParam compares
     * it with durationSeconds to decide whether to reuse or refetch.
     */
    private long lastCacheAuthorityTime;
    /**
     * 是否正在评测中
     */
    private boolean isRunning;
    /**
     * Replaced on each accepted start, so engine callbacks always report to the listener of the
     * latest evaluation.
     */
    private RecordEvalListener recordEvalListener;

    /**
     * Created lazily by the first start call and reused afterwards; it stays null until then.
     */
    private TAIOralEvaluation oral;
    /**
     * Derived from dstAACPath on each start; engine callbacks append audio here, and the final
     * callback converts it to AAC and deletes it.
     */
    private String tempAudioPath;
    private String dstAACPath;

    /**
     * Last level reported by onVolumeChanged, reset to 0 at end of speech and when a final result
     * arrives.
     */
    private int volume;

    public EvalQCManager(Context context) {
        this.context = context;
        networkManager = NetworkManager.getInstance();
    }

    /**
     * Builds the engine once with voice-activity detection enabled and attaches the shared
     * listener, so every later evaluation reports through taiOralEvaluationListener.
     */
    private void initOralEngine() {
        oral = new TAIOralEvaluation();
       //配置录音参数
        TAIRecorderParam recorderParam = new TAIRecorderParam();
        recorderParam.vadEnable = true; //vad开关
        recorderParam.vadInterval = 10000; //vad监控时长
        oral.setRecorderParam(recorderParam);

        //设置回调
        oral.setListener(taiOralEvaluationListener);
    }

    /**
     * Scales the raw engine level for callers; for example, a level of 4 returns 1000, and 0
     * returns 0 once speech has ended.
     */
    public int getVolume() {
        Log.i(TAG, "getVolume:" + volume);
        return volume * 250;
    }

    /**
     * Engine callbacks: audio chunks are appended to tempAudioPath, volume is tracked, and each
     * terminal callback (final data or error) clears isRunning through a main-thread post before
     * notifying the listener.
     */
    private final TAIOralEvaluationListener taiOralEvaluationListener = new TAIOralEvaluationListener() {
        @Override
        public void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result) {
            // Appending rather than overwriting relies on the start methods having deleted the
            // temp file beforehand.
            FileIOUtils.writeFileFromBytesByChannel(tempAudioPath, data.audio, true, true);
        }

        @Override
        public void onFinalEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result) {
            FileIOUtils.writeFileFromBytesByChannel(tempAudioPath, data.audio, true, true);
            // The audio is appended before this check; a null result deletes the temp file and is
            // reported as a failure.
            if (result == null) {
                volume = 0;
                FileUtils.delete(tempAudioPath);
                runOnUIThread(() -> {
                    isRunning = false;
                    recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_SWITCH_RETRY, "evaluation result is null"));
                });
                LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
                return;
            }
            volume = 0;
            // Joins the two engine identifiers, e.g. sessionId "s1" and requestId "r9" give
            // "s1:r9"; the error path builds the same shape.
            String sessionId = result.sessionId + ":" + result.requestId;
            RecordEvalResult recordEvalResult = parseResult(result);
            recordEvalResult.sessionId = sessionId;
            try {
                // If conversion throws, the catch reports a stop-type failure and the parsed
                // scores are dropped.
                AudioUtils.wavToAac(tempAudioPath, dstAACPath, "腾讯引擎");
                Log.i(TAG, "onFinalEvaluationData -> tempAudioPath: " + tempAudioPath + ", dstAACPath: " + dstAACPath);
                // The temp file is deleted only after a successful conversion, so a failed
                // conversion leaves it on disk until the next start deletes it.
                FileUtils.delete(tempAudioPath);
                Log.i(TAG, "evaluate:result:" + "  sessionId:" + result.sessionId +
                        "  suggestScore:" + result.suggestedScore + "  audioUrl:" + result.audioUrl);
                // isRunning is cleared on the main thread, so start calls made from the main
                // thread see the flag and the listener callback in a consistent order.
                runOnUIThread(() -> {
                    isRunning = false;
                    recordEvalListener.onSuccess(recordEvalResult);
                });
                LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, true);
            } catch (Exception e) {
                Log.i(TAG, "evaluate:convert aac fail");
                final RecordEvalError recordEvalError = new RecordEvalError(RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_STOP,
                        Utils.getApp().getString(R.string.st_string_id1047));
                runOnUIThread(() -> {
                            isRunning = false;
                            recordEvalListener.onFailure(recordEvalError);

                        }
                );
                LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            }
        }

        @Override
        public void onEvaluationError(TAIOralEvaluationData data, TAIError error) {
            // The literal "null" stands in the session position because no session id is read
            // here, giving strings like "null:r9" that match the "session:request" shape.
            final String unitedSessionId = "null" + ":" + error.requestId;
            Log.i(TAG, "evaluate:onEvaluationData fail:unitedSessionId:" + unitedSessionId + " " + error.code + "----" + error.desc);
            runOnUIThread(() -> {
                isRunning = false;
                // Carries the engine error code and the combined id both in the message text and
                // as separate fields.
                recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_SWITCH_RETRY,
                        error.code + "\n" + error.desc + "\n" + unitedSessionId, error.code, unitedSessionId));
            });
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
        }

        @Override
        public void onEndOfSpeech(boolean isVadTail) {
            volume = 0;
        }

        @Override
        public void onVolumeChanged(int level) {
            volume = level;
        }
    };

    /**
     * 在线评测
     */
    public void startEvaluate(String dstAACPath, final EvalContent evalContent, final RecordEvalListener recordEvalListener) {
        if (oral == null) {
            initOralEngine();
        }
        // A null listener shows a toast and cancels, because every later outcome needs a listener
        // to report to.
        if (recordEvalListener == null) {
            ToastUtils.showLong("评测正在进行中，本次操作取消");
            return;
        }
        if (isRunning) {
            return;
        }
        if (oral.isRecording()) {
            return;
        }
        // Invalid input reports failure at once, before isRunning is set, so the manager stays
        // free for another attempt.
        if (StringUtils.isBlank(dstAACPath) || !dstAACPath.endsWith(".aac")) {
            recordEvalListener.onFailure(
                    new RecordEvalError(
                            RecordEvalManager.MODE_EVAL_QCCLOUD,
                            RecordEvalError.TYPE_STOP,
                            Utils.getApp().getString(R.string.st_string_id1045)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }
        if (evalContent == null || StringUtils.isEmpty(evalContent.qcloudRefText)) {
            recordEvalListener.onFailure(
                    new RecordEvalError(
                            RecordEvalManager.MODE_EVAL_QCCLOUD,
                            RecordEvalError.TYPE_STOP,
                            Utils.getApp().getString(R.string.st_string_id1046)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }
        // From here until a terminal callback, isRunning blocks new starts; every failure path
        // below must reset it.
        isRunning = true;
        this.dstAACPath = dstAACPath;
        // For example, "/a/b.aac" gives the temp file "/a/b.aac.mp3"; it is deleted first because
        // the listener appends to it.
        this.tempAudioPath = dstAACPath + ".mp3";
        FileUtils.delete(tempAudioPath);
        this.recordEvalListener = recordEvalListener;
        // The consumer may run at once when cached credentials are valid, or later from the
        // network callback; null means credentials could not be obtained.
        getQCParam(evalContent, 3, param -> {
            if (param == null) {
                Log.i(TAG, "getQCParam:param == null");
                isRunning = false;
                recordEvalListener.onFailure(new RecordEvalError(
                        RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_RETRY, Utils.getApp().getString(R.string.eval_auth_fail)));
                LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
                return;
            }
            try {
                // Starts the microphone and streaming evaluation; results arrive later through
                // taiOralEvaluationListener, while onBegin is reported here as soon as the call
                // returns.
                oral.startRecordAndEvaluation(param);
                Log.i(TAG, "evaluate:begin");
                recordEvalListener.onBegin();
            } catch (Exception e) {
                Log.i(TAG, "evaluate:begin fail:" + e.getMessage());
                isRunning = false;
                recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_SWITCH_RETRY, e.getMessage()));
                LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            }
        });

    }

    /**
     * Evaluates an existing WAV recording instead of live audio; it applies the same busy checks
     * and also requires a ".wav" source and an ".aac" target.
     */
    public void startLocalEvaluate(String srcWAVPath, String dstAACPath, final EvalContent evalContent, RecordEvalListener recordEvalListener) {
        if (oral == null) {
            initOralEngine();
        }
        if (recordEvalListener == null) {
            return;
        }
        if (isRunning) {
            return;
        }
        if (oral.isRecording()) {
            return;
        }
        if (StringUtils.isBlank(srcWAVPath) || !srcWAVPath.endsWith(".wav")) {
            recordEvalListener.onFailure(
                    new RecordEvalError(
                            RecordEvalManager.MODE_EVAL_QCCLOUD,
                            RecordEvalError.TYPE_STOP,
                            Utils.getApp().getString(R.string.st_string_id1045)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }
        if (StringUtils.isBlank(dstAACPath) || !dstAACPath.endsWith(".aac")) {
            recordEvalListener.onFailure(
                    new RecordEvalError(
                            RecordEvalManager.MODE_EVAL_QCCLOUD,
                            RecordEvalError.TYPE_STOP,
                            Utils.getApp().getString(R.string.st_string_id1045)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }
        if (evalContent == null || StringUtils.isEmpty(evalContent.qcloudRefText)) {
            recordEvalListener.onFailure(
                    new RecordEvalError(
                            RecordEvalManager.MODE_EVAL_QCCLOUD,
                            RecordEvalError.TYPE_STOP,
                            Utils.getApp().getString(R.string.st_string_id1046)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }
        isRunning = true;
        this.dstAACPath = dstAACPath;
        // Here the temp name ends in ".wav", e.g. "/a/b.aac" gives "/a/b.aac.wav", and the final
        // callback converts it to dstAACPath.
        this.tempAudioPath = dstAACPath + ".wav";
        this.recordEvalListener = recordEvalListener;

        // Deleting the temp file and reading the source run on a background pool, then credential
        // lookup and the engine call go back to the main thread.
        ThreadUtils.getSinglePool().execute(() -> {
            FileUtils.delete(tempAudioPath);
            final byte[] audio = FileIOUtils.readFile2BytesByChannel(srcWAVPath);
            runOnUIThread(() -> {
                getQCParam(evalContent, 2, param -> {
                    if (param == null) {
                        Log.i(TAG, "getQCParam:param == null");
                        isRunning = false;
                        recordEvalListener.onFailure(new RecordEvalError(
                                RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_RETRY, Utils.getApp().getString(R.string.eval_auth_fail)));
                        LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
                        return;
                    }
                    // The whole file is sent as a single chunk: sequence 1, marked as the end of
                    // the audio.
                    TAIOralEvaluationData data = new TAIOralEvaluationData();
                    data.seqId = 1;
                    data.bEnd = true;
                    data.audio = audio;
                    try {
                        oral.oralEvaluation(param, data);
                        Log.i(TAG, "evaluate:begin");
                        recordEvalListener.onBegin();
                    } catch (Exception e) {
                        Log.i(TAG, "evaluate:begin fail:" + e.getMessage());
                        isRunning = false;
                        recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_SWITCH_RETRY, e.getMessage()));
                        LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
                    }
                });
            });
        });
    }

    /**
     * Only stops when the engine reports that it is recording; a failure to stop reports the error
     * here, while a successful stop leads to the final-data callback.
     */
    public void stopEvaluate() {
        // oral is created lazily by the start methods, so it may still be null here.
        Log.e(TAG, "stopEvaluate:isRunning:" + isRunning + "  isRecording:" + (oral != null && oral.isRecording()));
        if (!isRunning) {
            return;
        }
        if (oral.isRecording()) {
            try {
                oral.stopRecordAndEvaluation();
            } catch (Exception e) {
                Log.i(TAG, "evaluate:stop fail:" + e.getMessage());
                isRunning = false;
                recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_QCCLOUD, RecordEvalError.TYPE_SWITCH_RETRY, e.getMessage()));
                LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            }
        }
    }

    /**
     * Builds the SDK parameters from evalContent, giving each call a new random session id, and
     * then supplies credentials before passing the result to consumer. The fileType is chosen by
     * the caller: 3 for live recording and 2 for a WAV file.
     */
    private void getQCParam(EvalContent evalContent, int fileType, MyConsumer<TAIOralEvaluationParam> consumer) {

        TAIOralEvaluationParam param = new TAIOralEvaluationParam();
        param.context = context;             //android context对象
        param.sessionId = UUID.randomUUID().toString();  //会话标识 随机生成
        param.appId = "YOUR_APP_ID";          //(必须修改) 腾讯云账号APPID
        param.soeAppId = "YOUR_SOE_APP_ID";          //(必须修改) 腾讯云账号APPID
        param.workMode = 0;
        param.evalMode = evalContent.qcloudEvalMode;
        param.storageMode = 1;
        param.fileType = fileType;
        param.serverType = 0;
        param.textMode = evalContent.qcloudTextMode;
        param.scoreCoeff = 1.0;
        param.refText = evalContent.qcloudRefText;
        param.timeout = 5;          //响应超时时间
        param.retryTimes = 2;        //超时重试次数
        Log.e(TAG, "qcloudRefText:" + evalContent.qcloudRefText + "  qcloudEvalMode:" + evalContent.qcloudEvalMode + "  qcloudTextMode:" + evalContent.qcloudTextMode);
        // Refetch when nothing is cached or the shortened lifetime has elapsed; for example, a
        // stored duration of 1770 seconds keeps the cache valid for 1,770,000 ms after the fetch
        // time.
        if (authorityResponse == null ||
                System.currentTimeMillis() - lastCacheAuthorityTime >= authorityResponse.durationSeconds * 1000L) {
            // Students and other users fetch from different network managers, but both store into
            // the same cache field.
            if (UserUtil.isStudentLogin()) {
                networkManager.getQCEvalAuthority(new RequestListener<QCEvalAuthorityResponse>() {
                    @Override
                    public void onSuccess(QCEvalAuthorityResponse response) {
                        authorityResponse = response;
                        lastCacheAuthorityTime = System.currentTimeMillis();
                        //请求到鉴权数据。询问评测之前校验时间戳，如果已经过期，先刷新鉴权
                        authorityResponse.durationSeconds = authorityResponse.durationSeconds - 30;
                        param.secretId = response.secretId;//临时密钥
                        param.secretKey = response.secretKey;//临时密钥
                        param.token = response.sessionToken;//安全凭证
                        consumer.accept(param);
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        // Passing null lets the start method reset isRunning and report an
                        // authorization failure before the generic network handling runs.
                        consumer.accept(null);
                        networkManager.handleNetworkFailure(exception, throwable);
                    }
                });
            } else {
                com.zalbevia.teacher.manager.NetworkManager.getInstance().getQCEvalAuthority(new com.zalbevia.teacher.network.RequestListener<com.zalbevia.teacher.response.vo.QCEvalAuthorityResponse>() {
                                                                                                       @Override
                                                                                                       public void onSuccess(com.zalbevia.teacher.response.vo.QCEvalAuthorityResponse data) {
                                                                                                           // The response is copied into the student response
                                                                                                           // type, so the single cache field and the expiry
                                                                                                           // check serve both login types.
                                                                                                           authorityResponse = new QCEvalAuthorityResponse();
                                                                                                           authorityResponse.secretId = data.secretId;
                                                                                                           authorityResponse.secretKey = data.secretKey;
                                                                                                           authorityResponse.sessionToken = data.sessionToken;
                                                                                                           authorityResponse.durationSeconds = data.durationSeconds;
                                                                                                           lastCacheAuthorityTime = System.currentTimeMillis();
                                                                                                           //请求到鉴权数据。询问评测之前校验时间戳，如果已经过期，先刷新鉴权
                                                                                                           authorityResponse.durationSeconds = authorityResponse.durationSeconds - 30;
                                                                                                           param.secretId = data.secretId;//临时密钥
                                                                                                           param.secretKey = data.secretKey;//临时密钥
                                                                                                           param.token = data.sessionToken;//安全凭证
                                                                                                           consumer.accept(param);
                                                                                                       }

                                                                                                       @Override
                                                                                                       public void onFailure(com.zalbevia.teacher.network.BaseException exception, Throwable throwable) {
                                                                                                           // Reports null to the caller, which resets
                                                                                                           // isRunning; this path also shows a toast with the
                                                                                                           // exception.
                                                                                                           consumer.accept(null);
                                                                                                           ToastUtils.showShort("腾讯语音评测出了问题:" + exception);
                                                                                                       }
                                                                                                   }
                );
            }
        } else {
            // While the cache is valid, no request is made and consumer runs before getQCParam
            // returns.
            param.secretId = authorityResponse.secretId;
            param.secretKey = authorityResponse.secretKey;
            param.token = authorityResponse.sessionToken;
            consumer.accept(param);
        }
    }

    /**
     * Maps the engine result to the app's general result: rejection is flagged when the sentence
     * fluency equals -1.0, the suggested score is divided by 20 (100 becomes 5.0), and per-word
     * scores are merged.
     */
    private RecordEvalResult parseResult(TAIOralEvaluationRet oralEvaluInfo) {
        RecordEvalResult result = new RecordEvalResult();
        result.mode = RecordEvalManager.MODE_EVAL_QCCLOUD;
        GeneralEvalResult generalEvalResult = new GeneralEvalResult();
        result.evalResult = generalEvalResult;

        if (oralEvaluInfo.pronFluency == -1.0) {
            generalEvalResult.isRejected = true;
            generalEvalResult.rejectText = Utils.getApp().getString(R.string.st_string_id1084);
        }

        generalEvalResult.sentenceScore = oralEvaluInfo.suggestedScore / 20.0;
        generalEvalResult.wordScores = generateWordScores(oralEvaluInfo.words);
        return result;
    }

    /**
     * Merges engine words back into reference words. Each referenceWord looks like "text_index": a
     * higher index starts a new entry, and an index not above the previous one is folded into the
     * last entry as the mean of all its parts. For example, "cat_1" scored 4 and then "cat_1"
     * scored 2 give one entry "cat" with score 3. Blank words and words without an underscore are
     * skipped.
     */
    private List<WordScore> generateWordScores(List<TAIOralEvaluationWord> rawScores) {

        List<WordScore> mwordscoreList = new ArrayList<>();
        List<Double> mdataList = new ArrayList<>();
        int beforeindex = -1;
        for (TAIOralEvaluationWord word : rawScores) {
            String s = word.referenceWord;
            if (StringUtils.isNotBlank(s) && s.contains("_")) {
                // Splitting on the last underscore keeps underscores inside the word itself, e.g.
                // "a_b_2" becomes the word "a_b" with index 2.
                String realS = StringUtils.substring(s, 0, s.lastIndexOf("_"));
                int index = Integer.parseInt(StringUtils.substring(s, s.lastIndexOf("_") + 1, s.length()));
                if (index > beforeindex) {
                    // mdataList holds only the scores of the current entry, so it is cleared
                    // whenever a new reference word starts.
                    mdataList.clear();
                    mdataList.add(resolveWordScore(word));
                    WordScore item = new WordScore();
                    item.word = realS;
                    item.score = resolveWordScore(word);
                    mwordscoreList.add(item);
                    beforeindex = index;
                } else {
                    WordScore item = mwordscoreList.get(mwordscoreList.size() - 1);
                    mdataList.add(resolveWordScore(word));

                    double soeTotalScore = 0;
                    for (double score : mdataList) {
                        soeTotalScore += score;
                    }
                    // The average is recomputed from every part each time, so an entry with parts
                    // scoring 4, 2 and 3 ends at 3.0.
                    item.score = soeTotalScore / mdataList.size();
                }
            }
        }
        return mwordscoreList;
    }

    //满分100，转化成5分制
    private double resolveWordScore(TAIOralEvaluationWord word) {
        // A negative accuracy or fluency makes the word score 0 rather than feeding a negative
        // value into the average.
        if (word.pronAccuracy < 0 || word.pronFluency < 0) {
            return 0;
        }
        // Accuracy is divided by 100 while fluency is used as given, so accuracy 80 and fluency
        // 0.9 give (0.8 + 0.9) / 2 × 5 = 4.25.
        return (word.pronAccuracy / 100.0 + word.pronFluency) / 2.0 * 5.0;
    }

    /**
     * Posts to the main looper even when already on the main thread, so the runnable always runs
     * later and never inline.
     */
    private void runOnUIThread(Runnable runnable) {
        Handler mUiHandler = new Handler(Looper.getMainLooper());
        mUiHandler.post(runnable);
    }
}
