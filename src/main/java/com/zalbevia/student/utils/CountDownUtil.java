/*
 * Runs a once-per-second countdown from the starting count: a java.util.Timer fires each second
 * and posts the work to a Handler on the given Looper, so all listener callbacks run on that
 * looper's thread. startCountDown waits delayTime, calls onStart, then each tick calls onTick with
 * the current count and decrements it; at zero the timer is cancelled and onFinished is called.
 * The count is never reset, so a later start continues from the remaining count. For example, a
 * count of 3 gives onTick(3), onTick(2), onTick(1) and then onFinished.
 */
package com.zalbevia.student.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownUtil {
    private int countDownSecond;
    private Timer timer;
    private Handler handler;
    private TimerTask timerTask;
    private OnCountDownListener mOnCountDownListener;

    public CountDownUtil(int countDownSecond, Looper looper) {
        this.handler = new Handler( looper);
        this.countDownSecond = countDownSecond;
    }

    public void startCountDown(final OnCountDownListener onCountDownListener) {
        startCountDown(0, onCountDownListener);
    }

    public void startCountDown(final long delayTime, final OnCountDownListener onCountDownListener) {
        if (onCountDownListener == null) {
            return;
        }

        this.mOnCountDownListener = onCountDownListener;

        // Cancels any running timer before a new one is made, so two timers never tick the same
        // count.
        stopCountDown();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownSecond == 0) {
                            // A tick that is already posted but runs after stopCountDown sees
                            // timer null and does not call onFinished.
                            if (timer != null) {
                                timer.cancel();
                                mOnCountDownListener.onFinished();
                            }
                        } else {
                            mOnCountDownListener.onTick(countDownSecond);
                            countDownSecond--;
                        }
                    }
                });
            }
        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A stopCountDown during the delay nulls timer, so onStart is skipped and nothing
                // is scheduled.
                if (timer != null) {
                    mOnCountDownListener.onStart();
                    timer.schedule(timerTask, 0, 1000);
                }
            }
        }, delayTime);
    }

    public void stopCountDown() {
        if (timer != null) {
            this.timer.cancel();
            timer = null;
        }
    }
    public int getCountDownLastSecond() {
        return countDownSecond;
    }

    public interface OnCountDownListener {

        void onTick(int last);

        void onFinished();

        void onStart();
    }
}
