/*
 * Wraps MediaManager audio recording for one recording at a time and reports the outcome through a
 * RecordEvalListener. startRecord checks the path and starts recording, setting isRunning;
 * stopRecord stops it on a background pool thread and posts the finish code to the main thread,
 * where handleResultCode clears isRunning and calls onSuccess or onFailure. handleResultCode
 * reports to the listener stored by startRecord, and stopRecord does nothing unless a start
 * succeeded.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;

import org.apache.commons.lang.StringUtils;

public class CommonRecordManager {

    MediaManager mediaManager;
    private boolean isRunning;
    private RecordEvalListener listener;

    public CommonRecordManager(Context context) {
        this.mediaManager = MediaManager.GetInstance(context);
    }

    /**
     * A null listener returns at once; a call made while recording only shows a toast, leaving the
     * current recording and its listener in place.
     */
    public void startRecord(String audioPath, Integer limitSeconds ,RecordEvalListener listener) {
        if (listener == null) {
            return;
        }
        if (isRunning) {
            ToastUtils.showLong("当前正在录音，本次操作取消");
            return;
        }
        // Only non-blank paths ending in .aac are accepted; any other path fails before
        // MediaManager is asked to record.
        if (StringUtils.isBlank(audioPath) || !audioPath.endsWith(".aac")) {
            listener.onFailure(new RecordEvalError((byte) 0, (byte)2, Utils.getApp().getString(R.string.st_string_id1045) ));
            return;
        }
        this.listener = listener;
        // isRunning is set only when MediaManager reports that recording started, so after a
        // failed start a later call can try again.
        if (mediaManager.startRecordAudio(audioPath, limitSeconds)){
            this.isRunning = true;
            this.listener.onBegin();
        }else{
            listener.onFailure(new RecordEvalError((byte) 0, (byte)2, Utils.getApp().getString(R.string.st_string_id1073) ));
            return;
        }

    }

    public void stopRecord() {
        if (!isRunning) {
            return;
        }
        // The stop runs on a single-thread pool, and its result is posted to the main looper so
        // the listener is called on the UI thread.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                mediaManager.stopRecordAudio(new MediaManager.RecordFinishListener() {
                    @Override
                    public void onRecordFinishResult(final int resultCode) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResultCode(resultCode);
                            }
                        });

                    }
                });
            }
        });
    }
    private void handleResultCode(int resultCode ){
        // Cleared before notifying, so a listener may start a new recording from its callback.
        // Codes 0 and 2 count as success, 1, 3 and 4 as failures with a message; any other code
        // only clears the flag.
        isRunning = false;
        if ( resultCode == 0 ){
            listener.onSuccess(new RecordEvalResult((byte) 0));
            return;
        }
        if ( resultCode == 1 ){
            listener.onFailure(new RecordEvalError((byte) 0, (byte)2, Utils.getApp().getString(R.string.st_string_id1074) ));
            return;
        }
        if ( resultCode == 2 ){
            listener.onSuccess(new RecordEvalResult((byte) 0));
            return;
        }
        if ( resultCode == 3 ){
            listener.onFailure(new RecordEvalError((byte) 0, (byte)2, Utils.getApp().getString(R.string.st_string_id1075) ));
            return;
        }
        if ( resultCode == 4 ){
            listener.onFailure(new RecordEvalError((byte) 0, (byte)2, Utils.getApp().getString(R.string.st_string_id1075) ));
            return;
        }
    }
    public int getVolume(){
        return mediaManager.getSoundSize();
    }

    private void runOnUIThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
