/*
 * Wraps the speech evaluation engine. The constructor creates the engine asynchronously.
 * startEvaluate validates the target path and content, builds a JSON request, and starts recording
 * into a WAV file. The engine callbacks then turn its JSON replies into a RecordEvalResult or a
 * RecordEvalError for the RecordEvalListener. On a final result, the WAV is converted to the AAC
 * path on a background thread and deleted, and success is posted to the main thread. The isRunning
 * flag is shared by startEvaluate, stopEvaluate and the callbacks: it refuses overlapping
 * evaluations and is cleared only inside callbacks that end the session. testSpeed is independent
 * and times a WebSocket handshake to the evaluation server.
 */
package com.zalbevia.common.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.Engine;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.chivox.aiengine.RetValue;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.log.LogUpload;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.common.response.vo.EvalContent;
import com.zalbevia.common.utils.AudioUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.GeneralEvalResult;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.response.vo.WordScore;
import com.zalbevia.student.response.vo.chisheng.ChiShengEvalResult;
import com.zalbevia.student.response.vo.chisheng.Details;
import com.zalbevia.student.response.vo.chisheng.Result;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 驰声评测管理器
 */
public class EvalChivoxManager {

    /**
     * Passed with every voice-judge log upload made by this class.
     */
    private final static String ENGINE_NAME = "chivox";
    private final static String TAG = "EvalChivoxManager";
    /**
     * Stays null until Engine.create reports success; while it is null, startEvaluate fails with
     * the not-ready error.
     */
    private Engine engine = null;
    private final Context context;
    //接口回调控制，针对开启和停止前后的频繁回调
    private boolean isRunning;
    /**
     * Last sound_intensity reported by the engine; only onEvalResult writes it.
     */
    private int volume; // 音量
    //当前评测内容
    private EvalContent curEvalContent;
    //当前用户录音路径
    private String wavPath;
    /**
     * Final audio path; the engine records to wavPath, which is derived from this, and the
     * conversion step writes here.
     */
    private String dstAACPath;
    //保留的上次结果
    public static ChiShengEvalResult lastResult;

    public EvalChivoxManager(Context context) {
        this.context = context;
        // lastResult is static, so constructing a new manager resets the last result that every
        // holder of the field sees.
        lastResult = new ChiShengEvalResult();

        // The returned path is handed to the engine as its provision file.
        String provisionPath = EvalChivoxHelper.INSTANCE.extractResourceOnce(context, "aiengine.provision", false);

        Log.d(TAG, "provisionPath:" + provisionPath);
        JSONObject CreateParam = new JSONObject();
        try {
            CreateParam.put("appKey", "YOUR_APP_KEY");
            CreateParam.put("secretKey", "YOUR_SECRET_KEY");
            CreateParam.put("provision", provisionPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If this block throws, CreateParam keeps the keys and provision but lacks the cloud
        // settings.
        try {
            JSONObject cloud = new JSONObject();
            cloud.put("server", "wss://cloud.chivox.com:443");
            cloud.put("serverTimeout", 10);
            CreateParam.put("cloud", cloud);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 日志中不输出 secretKey
        JSONObject loggedParam = new JSONObject();
        try {
            // The copy is made by serialising and reparsing, so removing the key from it leaves
            // CreateParam intact for Engine.create.
            loggedParam = new JSONObject(CreateParam.toString());
            loggedParam.remove("secretKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "run: " + DataUtils.Obj2JsonStr(loggedParam));
        // Creation is asynchronous: the constructor returns before the engine exists, and on
        // failure engine stays null, so every later startEvaluate reports the not-ready error.
        Engine.create(context, CreateParam, new Engine.CreateCallback() {
            @Override
            public void onSuccess(Engine engine) {
                Log.e(TAG, "驰声启动成功" + engine);
                EvalChivoxManager.this.engine = engine;
            }

            @Override
            public void onFail(RetValue ret) {
                Log.e(TAG, "Chivox create onFail: " + ret);
            }
        });
    }

    /**
     * Reports how long a WebSocket handshake takes, in milliseconds, or -1 with a message if it
     * fails before opening; callbacks arrive on OkHttp threads, not the main thread.
     */
    public static void testSpeed(TestChivoxSpeedListener listener) {
        long beforeTime = System.currentTimeMillis();
        // -1 表示尚未连接成功
        long[] gap = new long[]{-1};
        // The 3000 ms connect timeout caps how long an unreachable server takes to produce the -1
        // report.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url("wss://cloud.chivox.com/ws?e=0&t=0&version=2").build();
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // For example, opening 250 ms after beforeTime reports 250 with a null warning;
                // setting gap also keeps onFailure from reporting afterwards.
                gap[0] = System.currentTimeMillis() - beforeTime;
                listener.onTestSpeedResult(gap[0], null);
                Log.d("websocket", "clien open cost: " + gap[0]);
                Log.d("websocket", "client onOpen");
                Log.d("websocket", "client request header:" + response.request().headers());
                Log.d("websocket", "client response header:" + response.headers());
                Log.d("websocket", "client response:" + response);
                // The socket is only used for timing, so it is cancelled as soon as it opens.
                webSocket.cancel();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Log.d("websocket", "client onMessage");
                Log.d("websocket", "message:" + text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                Log.d("websocket", "client onClosing");
                Log.d("websocket", "code:" + code + " reason:" + reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.d("websocket", "client onClosed");
                Log.d("websocket", "code:" + code + " reason:" + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.d("websocket", "client onFailure");
                Log.d("websocket", "throwable:" + t);
                Log.d("websocket", "response:" + response);
                // Reports only when the socket never opened, so a failure after a successful open
                // is not sent as a second result; the message falls back to a string resource when
                // the throwable has none.
                if (gap[0] == -1) {
                    listener.onTestSpeedResult(-1, t.getMessage() != null ? t.getMessage() : Utils.getApp().getString(R.string.st_string_id329));
                }
            }
        });
    }

    /**
     * Checks run in order: a missing listener returns silently and a running session shows a
     * toast. Path, content and engine failures each call onFailure synchronously on the caller's
     * thread and upload a failed log.
     */
    public void startEvaluate(String dstAACPath, EvalContent curEvalContent, RecordEvalListener evalListener) {
        if (evalListener == null) return;
        if (this.isRunning) {
            ToastUtils.showLong("评测正在进行中，本次操作取消");
            return;
        }
        //数据验证
        //语音地址验证
        if (StringUtils.isBlank(dstAACPath) || !dstAACPath.endsWith(".aac")) {
            evalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX, RecordEvalError.TYPE_STOP, Utils.getApp().getString(R.string.st_string_id1045)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }

        //内容验证
        if (curEvalContent == null || curEvalContent.chivoxRefText == null) {
            evalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX, RecordEvalError.TYPE_STOP, Utils.getApp().getString(R.string.st_string_id1046)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }

        if (engine == null) {
            evalListener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX, RecordEvalError.TYPE_STOP, Utils.getApp().getString(R.string.st_string_id1080)));
            LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
            return;
        }
        
        this.dstAACPath = dstAACPath;
        // Every ".aac" occurrence is replaced, so /rec/q1.aac becomes /rec/q1.wav; the engine
        // records into this WAV.
        this.wavPath = this.dstAACPath.replace(".aac", ".wav");

        // Kept so onEvalResult can read its extraData once the reply arrives.
        this.curEvalContent = curEvalContent;
        //开始
        JSONObject engineParam = this.getParam(curEvalContent);
        this.startSdkEval(engineParam, evalListener);

    }


    //停止测试
    public void stopEvaluate() {
        // With no running session there is nothing to stop, so callers ending a session must call
        // this before clearing isRunning.
        if (!this.isRunning) return;
        if (engine != null) {
            Log.e(TAG, "主动停止评测");
            engine.stop();
        }
    }

    public void release() {
        if (engine != null) {
            engine.destroy();
        }
    }


    public int getVolume() {
        // Scales the last reported intensity by 600, so 5 becomes 3000; the value persists after a
        // session ends.
        return volume * 600;
    }

    private void runOnUIThread(Runnable runnable) {
        Handler mHandler;
        // Posting to the main looper makes callbacks routed through here run on the UI thread,
        // queued behind anything already posted.
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(runnable);
    }


    /**
     * Builds the app, audio and request blocks; an exception from any put is caught, and the
     * partly filled object is still returned.
     */
    private JSONObject getParam(EvalContent content) {

        JSONObject engineParam = new JSONObject();
        try {
            engineParam.put("coreProvideType", "cloud");

            // soundIntensityEnable 表示是否开启音量强度提示的开关，1 表示开启，0 表示关闭。
            engineParam.put("soundIntensityEnable", 1);


            //app字段：开发者提供的 APP 信息，包含 userId 字段
            JSONObject app = new JSONObject();
            StudentInfoResponse infoResponse = StudentManager.GetInstance(context).getStudentInfoResponse();
            // Without student info the evaluation is tagged as guest; otherwise it is tagged as
            // student_ plus the id, such as student_42.
            app.put("userId", infoResponse != null ? "student_" + infoResponse.student.id : "guest");
            engineParam.put("app", app);


            //audio字段：audio 字段指出了音频的格式及相关信息
            JSONObject audio = new JSONObject();
            // This declared format must match the recorder in startSdkEval, which uses the same
            // 2-byte samples at 16000 Hz.
            audio.put("audioType", "wav"); // 格式（音频格式）。wav 表示使用 WAV 格式的音频。
            audio.put("channel", 1); // 通道数（音频声道）。1 表示音频是单声道的。
            audio.put("sampleBytes", 2); // 单个采样所占字节数（音频精度）。表示该音频的每一个采样值用 2 个字节表示。
            audio.put("sampleRate", 16000); // 采样率（音频采样频率），用每秒钟采样的次数来衡量。

            engineParam.put("audio", audio);

            //request字段：request 字段是开发者传递给引擎的参数，主要包含了评测所需要的参数
            JSONObject request = new JSONObject();

            request.put("coreType", content.chivoxCoreType);
            request.put("refText", content.chivoxRefText);
            // processResult divides returned scores by 20, so with this rank a returned 100
            // becomes 5.0.
            request.put("rank", 100);
            request.put("attachAudioUrl", 1);

            // Optional fields are sent only when set, so absent values are left out of the request
            // rather than sent as null.
            if (content.chivoxTextMode != null)
                request.put("textMode", content.chivoxTextMode);

            request.put("version", "7.9.34");

            if (content.bookId != null) request.put("bookId", content.bookId);
            if (content.questionId != null) request.put("questionId", content.questionId);
            if (content.studentHomeworkId != null)
                request.put("studentHomeworkId", content.studentHomeworkId);

            engineParam.put("request", request);


        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getParam: " + DataUtils.Obj2JsonStr(engineParam));
        return engineParam;
    }

    /**
     * Converts the engine result into a sentence score plus one WordScore per whitespace-separated
     * word, with every score divided by 20.
     */
    private RecordEvalResult processResult(Result responseResult) {
        RecordEvalResult userEvalResult = new RecordEvalResult();
        userEvalResult.evalResult = new GeneralEvalResult();
        userEvalResult.evalResult.wordScores = new ArrayList<>();

        // 填充句子评分
        userEvalResult.evalResult.sentenceScore = responseResult.overall / 20.0; //分数/20
        //填充每个单词分
        List<Details> details = responseResult.details;
        // A detail with text "good morning" and score 60 adds two entries, good and morning, each
        // 3.0; an overall of 85 gives a sentence score of 4.25.
        for (int i = 0; i < details.size(); i++) {

            Details detail = details.get(i);

            // charX takes precedence over text; a detail with neither adds no words.
            String text = detail.charX != null ? detail.charX : detail.text;
            if (text != null) {
                String[] words = text.split("\\s+");
                for (String word : words) {
                    WordScore wordScore = new WordScore();
                    wordScore.score = detail.score / 20.0;
                    wordScore.word = word;
                    userEvalResult.evalResult.wordScores.add(wordScore);
                }
            }

        }
        userEvalResult.mode = RecordEvalManager.MODE_EVAL_CHIVOX;
        return userEvalResult;
    }

    /**
     * Starts recording and evaluation with the given request. Engine replies arrive in the
     * listener below, and isRunning is set only when start succeeds.
     */
    private void startSdkEval(JSONObject param, RecordEvalListener listener) {
        Log.d(TAG, "engine param: " + param);
        // Filled by engine.start with error text when start fails; it is read only in that case.
        StringBuilder errorString = new StringBuilder();

        AudioSrc.InnerRecorder recorder = new AudioSrc.InnerRecorder();
        // These recorder settings match the audio block from getParam, and the recording is also
        // saved to wavPath for later conversion.
        recorder.recordParam.sampleBytes = 2;
        recorder.recordParam.sampleRate = 16000;
        recorder.recordParam.saveFile = new File(this.wavPath);

        // 开始录音和评测，如果出错，需要 stop
        RetValue retValue = engine.start(Utils.getApp(), recorder, errorString, param, new EvalResultListener() {
            @Override
            public void onVad(String vad, EvalResult result) {
            }

            @Override
            public void onError(String error, EvalResult result) {

                // Parses the error reply so the listener gets the engine's error text, id and
                // uuid; if reading or parsing the text throws, the listener gets no callback and
                // only a failed log is uploaded.
                try {
                    Log.e(TAG, "onError: " + result.text());
                    String responseStr = result.text().trim();
                    Log.e(TAG, "onEvalResult: " + responseStr);
                    ChiShengEvalResult chisheng = DataUtils.JsonStr2Obj(responseStr, ChiShengEvalResult.class);
                    runOnUIThread(() ->
                            listener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX, RecordEvalError.TYPE_STOP, chisheng.error, chisheng.errId.intValue(), chisheng.uuid))
                    );
                } catch (Exception e) {
                    Log.e(TAG, "onError: " + e.getMessage());
                    LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
                }
                // Cleared here whether or not the report was sent; the session is then cancelled
                // directly rather than through stopEvaluate.
                isRunning = false;
                engine.cancel();

            }

            @Override
            public void onEvalResult(String error, EvalResult result) {
                // Only RESULT replies are handled; other types are logged and dropped.
                if (result.type() != EvalResult.Type.RESULT) {
                    Log.e(TAG, "onEvalResult: " + result.text());
                    return;
                }
                String responseStr = result.text().trim();
                Log.e(TAG, "onEvalResult: " + responseStr);
                ChiShengEvalResult chisheng = DataUtils.JsonStr2Obj(responseStr, ChiShengEvalResult.class);

                // Ids and error fields are copied into the shared lastResult for every RESULT
                // reply, including volume-only ones, before the branches below run.
                lastResult.uuid = chisheng.uuid;
                lastResult.recordId = chisheng.recordId;
                lastResult.errId = chisheng.errId;
                lastResult.error = chisheng.error;

                //音量回调
                if (chisheng.sound_intensity != null) {
                    // A reply carrying sound_intensity is treated only as a volume update and ends
                    // here, so the session stays running.
                    volume = chisheng.sound_intensity;
                    Log.e("evalVolume", "chisheng: " + volume);
                    return;
                }

                //报错形式
                if (chisheng.result == null) {
                    // A RESULT reply without a result object is reported as the engine's error.
                    runOnUIThread(() ->
                            listener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX, RecordEvalError.TYPE_STOP, chisheng.error, chisheng.errId.intValue(), chisheng.uuid))
                    );
                    // stopEvaluate must run before isRunning is cleared, because it does nothing
                    // once the flag is false.
                    stopEvaluate();
                    // 恢复运行状态
                    isRunning = false;
                    LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
                    return;
                }


                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put(RecordEvalManager.EVAL_ID, chisheng.uuid);

                // Scores are built here on the callback thread, and the engine uuid becomes the
                // session id.
                RecordEvalResult responseResult = processResult(chisheng.result);
                //驰声sessionId
                responseResult.sessionId = chisheng.uuid;
                //额外数据
                if (curEvalContent != null && curEvalContent.extraData != null) {
                    resultMap.putAll(curEvalContent.extraData);
                    resultMap.put(EvalContent.KEY_SCORE, responseResult.evalResult.sentenceScore.toString());
                }

                //转码保存aac文件
                ThreadUtils.getSinglePool().execute(() -> {
                    try {
                        // Runs on a single-thread pool, so conversions from successive sessions
                        // happen one at a time; the WAV is deleted only after the conversion
                        // returns without throwing.
                        AudioUtils.wavToAac(wavPath, dstAACPath, "驰声引擎");
                        Log.i(TAG, "wavPath: " + wavPath + ", dstAACPath: " + dstAACPath);

                        FileUtils.delete(wavPath);

                        // isRunning is cleared on the main thread after onSuccess, so a new
                        // startEvaluate is refused until the AAC exists and the listener has run.
                        runOnUIThread(() -> {
                            listener.onSuccess(responseResult);
                            isRunning = false;
                        });
                        LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, true);
                    } catch (Exception e) {
                        // Any conversion or file error is reported as a failure, even though
                        // scoring itself succeeded.
                        runOnUIThread(() -> {
                            listener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX, RecordEvalError.TYPE_STOP, Utils.getApp().getString(R.string.st_string_id1047)));
                            isRunning = false;
                        });
                        LogUpload.uploadVoiceJudgeLog(ENGINE_NAME, false);
                    }
                });
                // Called right after scheduling the conversion, while isRunning is still true, so
                // engine.stop is actually reached.
                stopEvaluate();
            }

            @Override
            public void onSoundIntensity(String error, EvalResult result) {

            }

            @Override
            public void onBinResult(String error, EvalResult result) {
            }

            @Override
            public void onOther(String error, EvalResult result) {
            }
        });
        // A failed start is stopped so that the engine is not left recording. The listener gets
        // onFailure with the engine's error text in this case, and isRunning stays false.
        if (retValue.errId != 0) {
            engine.stop();
            String errorText = errorString.toString();
            runOnUIThread(() ->
                    listener.onFailure(new RecordEvalError(RecordEvalManager.MODE_EVAL_CHIVOX, RecordEvalError.TYPE_STOP, errorText))
            );
            return;
        }
        // onBegin is posted to the main thread, while isRunning is set at once so further
        // startEvaluate calls are refused.
        runOnUIThread(listener::onBegin);
        isRunning = true;
    }

    /**
     * speed is the milliseconds taken to open the socket, or -1 together with a warning message.
     */
    public interface TestChivoxSpeedListener {
        void onTestSpeedResult(long speed, String warning);
    }

}
