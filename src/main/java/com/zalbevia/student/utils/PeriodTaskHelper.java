/*
 * Keeps one listener per thread. Register it with setPeriodTaskListener, then call invokeDone or
 * invokeCancel on that same thread. Either call notifies at most once, because the slot is cleared
 * afterwards.
 */
package com.zalbevia.student.utils;

public class PeriodTaskHelper {

    public static interface PeriodTaskListener {
        void done(String message);
        void cancel();
    }

    /**
     * Each thread sees only its own listener, so an invoke from another thread finds none and does
     * nothing.
     */
    private static final ThreadLocal<PeriodTaskListener> helperThreadLocal = new ThreadLocal<>();

    public static void setPeriodTaskListener(PeriodTaskListener periodTaskListener){
        helperThreadLocal.set(periodTaskListener);
    }

    public static void invokeDone(){
        invokeDone(null);
    }

    public static void invokeDone(String message){
        PeriodTaskListener break_task_listener = helperThreadLocal.get();
        if(break_task_listener != null){
            break_task_listener.done(message);
        }
        clear();
    }


    public static void invokeCancel(){
        PeriodTaskListener break_task_listener = helperThreadLocal.get();
        if(break_task_listener != null ){
            break_task_listener.cancel();
        }
        clear();
    }

    private static void clear(){
        helperThreadLocal.remove();;
    }
}
