/*
 * Keeps at most one running countdown per type for the whole process, so an SMS resend lock
 * outlives the screen that started it. Timers and listeners for each type are stored in separate
 * maps. The listener is looked up again on every callback, so setOnCountDownListener or a later
 * startCountDown redirects a running countdown to whichever screen registered last.
 */
package com.zalbevia.student.activity.account;

import android.os.Looper;

import com.zalbevia.student.utils.CountDownUtil;

import java.util.HashMap;

public class CountDownManager {
    /**
     * 登录
     */
    public static final int TYPE_LOGIN = 0;
    /**
     * 找回密码 修改密码
     */
    public static final int TYPE_MODIFY_FIND = 1;
    /**
     * 微信登录绑定手机号
     */
    public static final int TYPE_BIND_PHONE = 2;

    public static CountDownManager countDownManager;
    /**
     * A missing or null entry means no countdown is running for that type; onFinished writes null
     * rather than removing the key.
     */
    private HashMap<Integer, CountDownUtil> countDownUtilHashMap = new HashMap<>();
    private HashMap<Integer, OnCountDownListener> onCountDownListenerHashMap = new HashMap<>();

    public static CountDownManager getInstance() {
        if (countDownManager == null) {
            synchronized (CountDownManager.class) {
                if (countDownManager == null) {
                    countDownManager = new CountDownManager();
                }
            }
        }
        return countDownManager;
    }

    private CountDownManager() {

    }

    public void startCountDown(int second, OnCountDownListener onCountDownListener, int type) {
        // The listener is replaced even when a countdown is already running, but the timer is not
        // restarted, and the seconds argument is then ignored.
        onCountDownListenerHashMap.put(type, onCountDownListener);
        if (countDownUtilHashMap.get(type) == null) {
            // The timer is handed the main looper.
            CountDownUtil countDownUtil = new CountDownUtil(second, Looper.getMainLooper());
            countDownUtilHashMap.put(type, countDownUtil);
            countDownUtil.startCountDown(new CountDownUtil.OnCountDownListener() {
                @Override
                public void onStart() {
                    OnCountDownListener onCountDownListener = onCountDownListenerHashMap.get(type);
                    if (onCountDownListener != null) {
                        onCountDownListener.onTickStart();
                    }
                }

                @Override
                public void onTick(int second) {
                    OnCountDownListener onCountDownListener = onCountDownListenerHashMap.get(type);
                    if (onCountDownListener != null) {
                        onCountDownListener.onTick(second);
                    }
                }

                @Override
                public void onFinished() {
                    // Cleared before notifying, so isCountingDown already returns false inside
                    // onFinished and a new countdown can be started from there.
                    countDownUtilHashMap.put(type, null);
                    OnCountDownListener onCountDownListener = onCountDownListenerHashMap.get(type);
                    if (onCountDownListener != null) {
                        onCountDownListener.onFinished();
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when no countdown is running for the type.
     */
    public int getLastSecond(int type) {
        CountDownUtil countDownUtil = countDownUtilHashMap.get(type);
        if (countDownUtil != null) {
            return countDownUtil.getCountDownLastSecond();
        } else {
            return 0;
        }
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener, int type) {
        onCountDownListenerHashMap.put(type, onCountDownListener);
    }

    public boolean isCountingDown(int type) {
        return countDownUtilHashMap.get(type) != null;
    }

    public interface OnCountDownListener {
        void onTickStart();

        void onTick(int second);

        void onFinished();
    }
}
