/*
 * Runs English spoken-language evaluation on the iFlytek SpeechEvaluator in two modes: live
 * recording (startEvaluate) and scoring an existing WAV file (startLocalEvaluate). Both modes
 * share one evaluator, one EvaluatorListener and the isRunning flag, so only one session can run
 * at a time. The final XML result is parsed into sentence and word scores. On success the WAV is
 * converted to AAC off the main thread, the source WAV is deleted, and the listener is told on the
 * main thread. Every outcome is reported to the RecordEvalListener as a RecordEvalResult or
 * RecordEvalError.
 */
package com.zalbevia.common.manager.oral_eval;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.xiot.client.PingListener;
import com.iflytek.xiot.client.XIoTUtil;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.log.LogUpload;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.response.vo.EvalContent;
import com.zalbevia.common.utils.AudioUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.GeneralEvalResult;
import com.zalbevia.student.response.vo.KdxfEvalResult;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.response.vo.kdxf.result.Result;
import com.zalbevia.teacher.response.vo.result.entity.Sentence;
import com.zalbevia.teacher.response.vo.result.entity.Word;
import com.zalbevia.student.response.vo.kdxf.result.xml.XmlResultParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class EvalIflyManager  {
    private static final String ENGINE_NAME = "ifly";

    /**
     * Built from ENGINE_NAME, so the three event names are "eval_start_ifly", "eval_success_ifly"
     * and "eval_fail_ifly".
     */
    public static final String IFLY_EVAL_START = "eval_start_"+ENGINE_NAME;
    public static final String IFLY_EVAL_SUCCESS = "eval_success_"+ENGINE_NAME;
    public static final String IFLY_EVAL_FAIL = "eval_fail_"+ENGINE_NAME;

    private Context context;
    private SpeechEvaluator speechEvaluator;
    private RecordEvalListener recordEvalListener;
    private MediaManager mediaManager;
    /**
     * In live mode this is dstAACPath with ".aac" replaced by ".wav", where the evaluator saves
     * its recording. In local mode it is the caller's file. Either way it is deleted after a
     * successful AAC conversion.
     */
    private String wavPath;
    private String dstAACPath;
    private int volume;
    private EvalContent curEvalContent;
    /**
     * Set only when startEvaluating returns 0. It is cleared by onError, by cancel, by a failed
     * local read, or on the main thread once the final result has been handled. Both start methods
     * refuse to begin while it is set.
     */
    private boolean isRunning;

    /**
     * Static and shared by every instance. onEvent overwrites it with each session_id it sees, and
     * it is copied into results and some errors.
     */
    public static String iflySid = "";

    private static final String TAG = "EvalIflyManager";

    /**
     * Maps the except_info codes of a parsed result to localized messages. parseResult falls back
     * to st_string_id1084 for any code not listed here.
     */
    private static HashMap<String,String> kdxfResultCode = new HashMap<>();
    static {
        kdxfResultCode.put("0", Utils.getApp().getString(R.string.st_string_id46));
        kdxfResultCode.put("28673", Utils.getApp().getString(R.string.st_string_id1083));
        kdxfResultCode.put("28676", Utils.getApp().getString(R.string.st_string_id1084));
        kdxfResultCode.put("28680", Utils.getApp().getString(R.string.st_string_id1085));
        kdxfResultCode.put("28690", Utils.getApp().getString(R.string.st_string_id1086));
    }

    /**
     * Sizes the buffer from available() and reads once into it. Returns null on any IOException,
     * and startLocalEvaluate treats null as an unreadable file.
     */
    private static byte[] readAudioFile(String filename){
        try{
            InputStream ins = new FileInputStream(filename);
            byte[] data = new byte[ins.available()];
            ins.read(data);
            ins.close();
            return data;
        } catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pings 10 times on a cached pool thread and pulls the average latency out of the ping output
     * text. For example, "平均延迟:23.7ms" yields 23 after the cast to long. Output with no such text
     * never calls the listener.
     */
    public static void testSpeed(final Context context,final TestIflySpeedListener listener){
        ThreadUtils.getCachedPool().execute(() -> {
            XIoTUtil.getInstance(context.getApplicationContext()).ping("linkapi.xfyun.cn", 10, new PingListener() {
                @Override
                public void out(String s) {
                    //从输出中取出平均延迟
                    Pattern pattern = Pattern.compile("平均延迟:([0-9.]+)ms");
                    Matcher matcher = pattern.matcher(s);
                    if (matcher.find()) {
                        double timeConsume = Double.parseDouble(matcher.group(1));
                        listener.onTestSpeedResult((long)timeConsume,null);
                    }
                }
                @Override
                public void errorOut(Exception e) {
                    // A latency of -1 together with the exception message marks failure.
                    listener.onTestSpeedResult(-1, e.getMessage());
                }
            });
        });
    }

    /**
     * timeConsume is whole milliseconds when errorMsg is null, or -1 when errorMsg carries the
     * failure message.
     */
    public interface TestIflySpeedListener{
        void onTestSpeedResult(long timeConsume,String errorMsg);
    }

    public EvalIflyManager(Context context) {
        this.context = context;
        this.mediaManager = MediaManager.GetInstance(context);
        // The evaluator is created once here and reused by every session of this instance.
        initSpeechEvaluator(context);
    }

    /**
     * @return 获取录音的音量
     */
    public int getVolume() {
        Log.d("evalVolume",ENGINE_NAME+": "+volume);
        // Scales the raw level reported by onVolumeChanged: level 5 gives 3000. It reads 0 after
        // end of speech or a final result.
        return volume * 600;
    }

    /**
     * Sets session-wide defaults. category is overwritten per call in startEvaluate. Both VAD
     * endpoints are 10000 ms, and speech_timeout of 300000 ms caps a recording at five minutes.
     */
    private void initSpeechEvaluator(Context context){
        speechEvaluator = SpeechEvaluator.createEvaluator(context, null);

        speechEvaluator.setParameter("language", "en_us");
        speechEvaluator.setParameter("category", "read_sentence");
        // 设置评测文本编码格式
        speechEvaluator.setParameter("text_encoding", "utf-8");

        // vad_bos:VAD前端点
        speechEvaluator.setParameter("vad_bos", "10000");
        // vad_eos:VAD后端点
        speechEvaluator.setParameter("vad_eos", "10000");

        // 录音超时时间，单位：ms
        speechEvaluator.setParameter("speech_timeout","300000");
        // 设置为complete以获取完整结果
        speechEvaluator.setParameter("result_level", "complete");

        // 设置评测题型段落预测能力
        speechEvaluator.setParameter("plev", "0");
    }

    /**
     * Serves both modes. It relies on recordEvalListener, wavPath and dstAACPath having been set
     * by the start method before startEvaluating is called.
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {


        @Override
        public void onVolumeChanged(int level, byte[] bytes) {
            volume = level;
        }

        @Override
        public void onBeginOfSpeech() {
            recordEvalListener.onBegin();
        }

        @Override
        public void onEndOfSpeech() {
            volume = 0;
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            // Only the last callback is handled, since result_level is "complete" and partial
            // results would carry no final score.
            if (isLast) {
                volume = 0;
                KdxfEvalResult kdxfEvalResult;
                try {
                    kdxfEvalResult = parseResult(evaluatorResult.getResultString());
                    // An empty result string makes parseResult return null, and that case shares
                    // the parse-failure path.
                    if (kdxfEvalResult == null) {
                        throw new IllegalStateException("empty result");
                    }
                }catch (Exception e){
                    // Parse failures are reported on the main thread, and isRunning is cleared
                    // there too, so the flag changes together with the callback.
                    final RecordEvalError recordEvalError = new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY, RecordEvalError.TYPE_STOP, Utils.getApp().getString(R.string.st_string_id1087));
                    runOnUIThread(() -> {
                        isRunning = false;
                        recordEvalListener.onFailure(recordEvalError);
                    });
                    LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,false);
                    return;
                }

                final RecordEvalResult recordEvalResult = new RecordEvalResult(RecordEvalManager.MODE_EVAL_IFLY,
                        new GeneralEvalResult(kdxfEvalResult.sentenceScore, kdxfEvalResult.wordScores, kdxfEvalResult.isRejected,kdxfEvalResult.rejectText));
                recordEvalResult.sessionId = iflySid;

                // Conversion runs on a single-thread pool, so consecutive sessions convert in
                // order. isRunning stays true until the main-thread post, so a new session cannot
                // start mid-conversion.
                ThreadUtils.getSinglePool().execute(() -> {
                    try {
                        AudioUtils.wavToAac(wavPath, dstAACPath, "讯飞引擎");
                        Log.i(TAG, "onResult -> wavPath: "+wavPath+", dstAACPath: "+ dstAACPath);
                        // Deleted only after wavToAac returns without throwing. A conversion
                        // failure keeps the WAV and reports st_string_id1047 instead.
                        FileUtils.delete(wavPath);//删除源文件

                        runOnUIThread(() -> {
                            isRunning = false;
                            recordEvalListener.onSuccess(recordEvalResult);
                        });

                        LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,true);

                    } catch (Exception e) {
                        final RecordEvalError recordEvalError = new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY, RecordEvalError.TYPE_STOP, Utils.getApp().getString(R.string.st_string_id1047));
                        runOnUIThread(() -> {
                            isRunning = false;
                            recordEvalListener.onFailure(recordEvalError);
                        });

                        LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,false);
                    }
                });

            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // Unlike the result paths, errors clear the flag and call the listener directly on the
            // evaluator's callback thread.
            isRunning = false;
            if(speechError!=null){
                // Carries the SDK error code and the last known session id so the failure can be
                // matched to a session.
                recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,"讯飞错误:"+speechError.getErrorDescription(),speechError.getErrorCode(),iflySid));
            }
            else {
                recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX,RecordEvalError.TYPE_RETRY, Utils.getApp().getString(R.string.st_string_id329)));
            }

            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,false);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            // Any event carrying a bundle updates the session id, even when the bundle has no
            // session_id key.
            if(bundle!=null){
                String bundleSid = bundle.getString("session_id");
                Log.d("iflyEvent","sid: "+bundleSid);
                iflySid = bundleSid;
            }
        }
    };

    /**
     * Checks run in order: a null listener returns silently, a running session shows a toast, and
     * then a missing evaluator, a non-.aac path or empty evaluation text each report a TYPE_STOP
     * failure and upload a failed log.
     */
    public void startEvaluate(String dstPath, EvalContent evalContent, RecordEvalListener recordEvalListener) {
        if(recordEvalListener == null){
            return;
        }

        if(isRunning){
            ToastUtils.showLong("评测正在进行中，本次操作取消");
            return;
        }

        if(speechEvaluator == null){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1092)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,false);
            return;
        }

        if(StringUtils.isBlank(dstPath) || !dstPath.endsWith(".aac")){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1045)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,false);
            return;
        }

        if(evalContent == null || StringUtils.isEmpty(evalContent.iflyEvaluatorStr)){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1046)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,false);
            return;
        }
        this.recordEvalListener = recordEvalListener;
        this.dstAACPath = dstPath;
        // String.replace swaps every ".aac", so "/rec.aac/clip.aac" becomes "/rec.wav/clip.wav".
        this.wavPath = dstAACPath.replace(".aac", ".wav");
        speechEvaluator.setParameter("category", evalContent.iflyIseCategory);
        // Clear any audio source left by startLocalEvaluate so the evaluator records again.
        speechEvaluator.setParameter("audio_source", null);
        // 设置音频保存路径与格式
        speechEvaluator.setParameter("audio_format","wav");
        speechEvaluator.setParameter("ise_audio_path", wavPath);
        // Kept for the live session and set to null by local evaluation.
        curEvalContent = evalContent;
        int ret = speechEvaluator.startEvaluating(evalContent.iflyEvaluatorStr, "", evaluatorListener);
        // A nonzero return leaves isRunning false, so the caller may retry at once.
        if(ret != 0){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1095)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME,false);
        }
        else {
            isRunning = true;
        }
    }

    /**
     * Unlike startEvaluate, a running session is ignored without a toast, validation failures
     * upload no log, and dstPath is not checked. Everything runs synchronously on the calling
     * thread, including the file read and the 100 ms pause.
     */
    public void startLocalEvaluate(String localWavPath,String dstPath, String evalText, RecordEvalListener recordEvalListener) {
        if(recordEvalListener == null){
            return;
        }

        if(isRunning){
            return;
        }

        if(speechEvaluator == null){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1092)));
            return;
        }

        if(StringUtils.isEmpty(localWavPath) || !localWavPath.endsWith(".wav")){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1045)));
            return;
        }

        if(StringUtils.isEmpty(evalText)){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1046)));
            return;
        }
        this.recordEvalListener = recordEvalListener;
        this.wavPath = localWavPath;
        this.dstAACPath = dstPath;
        // A source of "-1" makes the evaluator take its audio from writeAudio below instead of
        // recording. It stays on the shared evaluator until startEvaluate clears it.
        speechEvaluator.setParameter("audio_source", "-1");
        curEvalContent = null;
        // startEvaluating must succeed before audio is written, because writeAudio feeds the
        // session it opened.
        int ret = speechEvaluator.startEvaluating(evalText, null, evaluatorListener);
        if(ret != 0){
            recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1095)));
        }
        else {
            isRunning = true;
            //把音频文件转成byte[]，然后调用写方法写入byte[]
            byte[] audioData = readAudioFile(localWavPath);
            // If the file cannot be read, nothing is written, the session is cancelled and the
            // failure is reported to the listener.
            if(audioData != null){
                try {
                    // An interrupt only cuts the pause short, and writing goes ahead.
                    Thread.sleep(100);
                }catch (InterruptedException e){}
                // The whole file goes in a single write, and stopEvaluating then ends input so the
                // result arrives through onResult.
                speechEvaluator.writeAudio(audioData, 0, audioData.length);
                //音频写入完毕，结束评测
                speechEvaluator.stopEvaluating();
            }
            else {
                // Cancelling here means no onResult follows, so the flag is cleared and the
                // failure is reported by this method itself.
                speechEvaluator.cancel();
                isRunning = false;
                recordEvalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_IFLY,RecordEvalError.TYPE_STOP,Utils.getApp().getString(R.string.st_string_id1045)));
            }
        }
    }

    /**
     * 立即结束录音并评测
     */
    public void stopEvaluate(){
        // Does nothing when no session is running. Otherwise stopping ends recording and the score
        // still arrives through onResult.
        if(!isRunning){
            return;
        }

        if(speechEvaluator.isEvaluating()){
            speechEvaluator.stopEvaluating();
        }
    }

    /**
     * 取消评测
     */
    public void cancel(){
        if(!isRunning){
            return;
        }

        // No listener callback is made for a cancel, so callers learn of it only by having asked
        // for it.
        speechEvaluator.cancel();
        isRunning = false;
    }

    private void runOnUIThread(Runnable runnable){
        // Each call builds a Handler on the main looper, so success and parse-failure callbacks
        // always run on the UI thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Returns null for an empty string. Otherwise it parses the XML and flattens all sentences
     * into one word list, skipping null entries and the sil, silv and fil tokens. Example: sil,
     * hello (3.2), world (no score) gives a single entry, hello 3.2.
     */
    private KdxfEvalResult parseResult(String resultString) {

        if (!TextUtils.isEmpty(resultString)) {
            Result kdxfResult = new XmlResultParser().parse(resultString);

            //如果被拒判
            if (kdxfResult.is_rejected) {
                //把所有词分都改为0
                kdxfResult.total_score = 0f;
                for (Sentence sentence : kdxfResult.sentences) {
                    if(sentence == null) continue;
                    sentence.total_score = 0f;
                    for (Word word : sentence.words) {
                        if (word == null) continue;
                        // Assumes each word's content is non-null, because equals is called on it.
                        if (!word.content.equals("sil") && !word.content.equals("silv") && !word.content.equals("fil")) {
                            word.total_score = 0f;
                        }
                    }
                }
            }

            KdxfEvalResult evalResult = new KdxfEvalResult();
            evalResult.isRejected = kdxfResult.is_rejected;
            // rejectText is filled even when the result is not rejected. An unmapped except_info
            // falls back to st_string_id1084.
            evalResult.rejectText = kdxfResultCode.get(kdxfResult.except_info) != null?kdxfResultCode.get(kdxfResult.except_info):Utils.getApp().getString(R.string.st_string_id1084);
            evalResult.sentenceScore = kdxfResult.total_score;
            evalResult.wordScores = new ArrayList<>();
            for (Sentence sentence : kdxfResult.sentences) {
                if(sentence == null) continue;
                for (Word word : sentence.words) {
                    if (word == null) continue;

                    if (!word.content.equals("sil") && !word.content.equals("silv")
                            && !word.content.equals("fil") && word.total_score!=null) {
                        WordScore wordScore = new WordScore();
                        wordScore.word = word.content;
                        wordScore.score = word.total_score;
                        evalResult.wordScores.add(wordScore);
                    }
                }
            }

            return evalResult;
        }
        return null;
    }
}
