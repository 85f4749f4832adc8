/*
 * Queues a call to HomeworkManager.runResponseBatch as a Runnable and keeps its ten arguments in
 * final fields set once in the constructor. Its shape matches DelegateBatchTask1 except that the
 * first value is a HomeworkManager rather than a QBHwDelegate.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.Semaphore;

public final /* synthetic */ class HomeworkBatchTask8 implements Runnable {
    public final /* synthetic */ HomeworkManager arg$1;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    /**
     * Three List values, arg$5 to arg$7, come before the listener, and a fourth, arg$10, comes
     * after the NetworkManager; all four share a type, so only the suffixes keep them in order.
     */
    public final /* synthetic */ List arg$5;
    public final /* synthetic */ List arg$6;
    public final /* synthetic */ List arg$7;
    public final /* synthetic */ HomeworkManager.BatchRequestListenerWithResponse arg$8;
    public final /* synthetic */ NetworkManager arg$9;
    public final /* synthetic */ List arg$10;

    public /* synthetic */ HomeworkBatchTask8(HomeworkManager homeworkManager, int i, Semaphore semaphore, Handler handler, List list, List list2, List list3, HomeworkManager.BatchRequestListenerWithResponse batchRequestListenerWithResponse, NetworkManager networkManager, List list4) {
        this.arg$1 = homeworkManager;
        this.arg$2 = i;
        this.arg$3 = semaphore;
        this.arg$4 = handler;
        this.arg$5 = list;
        this.arg$6 = list2;
        this.arg$7 = list3;
        this.arg$8 = batchRequestListenerWithResponse;
        this.arg$9 = networkManager;
        this.arg$10 = list4;
    }

    @Override
    public final void run() {
        // run() adds no checks, so a null in any field reaches runResponseBatch unchanged.
        HomeworkManager.runResponseBatch(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10);
    }
}
