/*
 * Records audio through the MediaManager singleton and keeps an optional on-screen elapsed-time
 * counter. Starting, stopping and re-recording all cancel the counter first, and startTimeTask
 * must be called separately to show it. Stopping runs MediaManager's stop on a new thread. It then
 * posts the result code back through a Handler on the calling thread, where the code becomes a
 * toast and a listener callback.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制管理器
 */
public class RecordManager {

    /**
     * 6 × 60 × 1000 = 360000, the limit passed to MediaManager when startRecord gets no
     * recordTime.
     */
    private static final int MAX_RECORD_LENGTH = 6 * 60 * 1000;//录制最大时间;

    private MediaManager mediaManager;

    private TimerTask timerTask;
    private Timer timer;//录音时间显示

    /**
     * Grows by TIME_TASK_GAP on each tick and is shown divided by 1000 as a double, so after 15
     * ticks 1500 / 1000 shows as "1.5s".
     */
    private double recordLength = 0.0; //录制时长
    /**
     * Both the Timer's period and the amount added to recordLength on each tick.
     */
    private final int TIME_TASK_GAP = 100;//录制时间间隔,MMS
    private Context context;
    private static RecordManager instance = null;

    private RecordManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        mediaManager = MediaManager.GetInstance(this.context);
    }


    public static RecordManager GetInstance(Context context) {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 开始录制
     */
    public boolean startRecord(String recordPath) {
        return startRecord(recordPath, null);
    }

    /**
     * 开始录制
     *
     * @param recordTime Integer类型
     */
    public boolean startRecord(String recordPath, Integer recordTime) {
        // Cancels any counter left running from an earlier recording before a new one begins.
        stopTimerTask();

        int recordLimitLength = MAX_RECORD_LENGTH;
        if (recordTime != null) {
            recordLimitLength = recordTime.intValue();
        }
        // A null path shows a toast and returns false without calling MediaManager.
        if (recordPath == null) {
            showText(Utils.getApp().getString(R.string.te_string_id1434));
            return false;
        }

        return mediaManager.startRecordAudio(recordPath, recordLimitLength);
    }


    /**
     * 停止录制
     */
    public void stopRecord(String recordPath, final RecordListener recordListener) {
        stopTimerTask();
        if (recordPath == null) {
            return;
        }
        // Created on the calling thread, which must have a Looper (normally the main thread); the
        // result is posted back there so the toast and listener run on that thread.
        final Handler recordStopHandler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                mediaManager.stopRecordAudio(new MediaManager.RecordFinishListener() {
                    @Override
                    public void onRecordFinishResult(final int resultCode) {
                        recordStopHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The switch sits inside this check, so with a null listener no
                                // toast is shown either.
                                if (recordListener != null) {
                                    // 0 is success; codes 1 to 4 show a toast and then report
                                    // failure, with 3 and 4 sharing one message; any other code
                                    // does nothing.
                                    switch (resultCode) {
                                        case 0:
                                            recordListener.onSuccess();
                                            break;
                                        case 1:
                                            showText(Utils.getApp().getString(R.string.te_string_id1375));
                                            recordListener.onFailure();
                                            break;
                                        case 2:
                                            showText(Utils.getApp().getString(R.string.te_string_id1409));
                                            recordListener.onFailure();
                                            break;
                                        case 3:
                                            showText(Utils.getApp().getString(R.string.te_string_id1376));
                                            recordListener.onFailure();
                                            break;
                                        case 4:
                                            showText(Utils.getApp().getString(R.string.te_string_id1376));
                                            recordListener.onFailure();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }


    /**
     * 重新录制
     */
    public void reRecord(String recordPath) {
        stopTimerTask();
        if (recordPath == null) {
            return;
        }

        // Only deletes the file at recordPath; it does not call MediaManager.
        File file = new File(recordPath);
        if (file.exists()) {
            file.delete();
        }

    }

    private void showText(String text) {
        ToastUtils.showShort(text);
    }

    /**
     * 开始录音计时
     */
    public void startTimeTask(final TextView view) {
        // recordLength is reset and then changed only inside the posted Runnable, so the count and
        // the TextView update both happen on the thread that called this method, not on the
        // Timer's thread.
        recordLength = 0;
        final Handler recordHandler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                recordHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recordLength += TIME_TASK_GAP;
                        if (view != null) {
                            view.setText(Utils.getApp().getString(R.string.te_string_id1439) + recordLength / 1000 + "s");
                        }
                    }
                });
            }
        };

        timer = new Timer();
        // The first tick runs at once and shows 0.1s; at a fixed rate, ticks that ran late are
        // followed by quick catch-up runs.
        timer.scheduleAtFixedRate(timerTask, 0, TIME_TASK_GAP);
    }

    /**
     * 结束录制计时任务
     */
    public void stopTimerTask() {
        // Both fields are set to null after cancelling, so a repeat call, or a call when no
        // counter was started, does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
