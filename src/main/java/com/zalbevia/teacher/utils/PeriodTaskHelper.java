/*
 * Holds one PeriodTaskListener per thread: a caller registers it, then the first invokeDone or
 * invokeCancel on that same thread notifies it once and removes it, so a second call finds
 * nothing.
 */
package com.zalbevia.teacher.utils;

public class PeriodTaskHelper {
    private static final ThreadLocal<PeriodTaskListener> helperThreadLocal = new ThreadLocal<>();

    public static void setPeriodTaskListener(PeriodTaskListener periodTaskListener) {
        helperThreadLocal.set(periodTaskListener);
    }

    public static void invokeDone() {
        invokeDone(null);
    }
    /**
     * With no listener registered on this thread it only clears; msg may be null, as the
     * no-argument overload passes.
     */
    public static void invokeDone(String msg) {
        PeriodTaskListener periodTaskListener = helperThreadLocal.get();
        if(periodTaskListener != null) {
            periodTaskListener.done(msg);
        }
        clear();
    }

    public static void invokeCancel() {
        PeriodTaskListener periodTaskListener = helperThreadLocal.get();
        if(periodTaskListener != null) {
            periodTaskListener.cancel();
        }
        clear();
    }

    private static void clear(){
        helperThreadLocal.remove();
    }

    public static interface PeriodTaskListener {
        void done(String msg);
        void cancel();
    }
}
