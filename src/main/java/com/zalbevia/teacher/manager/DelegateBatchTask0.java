/*
 * Packs ten values into a Runnable so that a later call to
 * HomeworkManager.QBHwDelegate.runDelegateBatchA can be queued or handed to another thread. The
 * constructor stores each argument in a final field, and run() passes them back in the same order
 * and does nothing else.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import com.zalbevia.teacher.response.vo.MediaFileData;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The field suffix gives the argument position, so arg$1 is the first constructor parameter and
 * the first call argument, and arg$10 is the tenth; the declaration order below, which puts arg$10
 * after arg$1, says nothing about position.
 */
public final /* synthetic */ class DelegateBatchTask0 implements Runnable {
    public final /* synthetic */ HomeworkManager.QBHwDelegate arg$1;
    public final /* synthetic */ List arg$10;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    public final /* synthetic */ HomeworkManager.BatchRequestListener arg$5;
    public final /* synthetic */ NetworkManager arg$6;
    public final /* synthetic */ long arg$7;
    public final /* synthetic */ String arg$8;
    public final /* synthetic */ MediaFileData arg$9;

    public /* synthetic */ DelegateBatchTask0(HomeworkManager.QBHwDelegate qBHwDelegate, int i, Semaphore semaphore, Handler handler, HomeworkManager.BatchRequestListener batchRequestListener, NetworkManager networkManager, long j, String str2, MediaFileData mediaFileData, List list) {
        this.arg$1 = qBHwDelegate;
        this.arg$2 = i;
        this.arg$3 = semaphore;
        this.arg$4 = handler;
        this.arg$5 = batchRequestListener;
        this.arg$6 = networkManager;
        this.arg$7 = j;
        this.arg$8 = str2;
        this.arg$9 = mediaFileData;
        this.arg$10 = list;
    }

    @Override
    public final void run() {
        // Nothing here checks for null, locks or catches exceptions, so a null argument or a
        // failure inside runDelegateBatchA reaches whoever called run().
        HomeworkManager.QBHwDelegate.runDelegateBatchA(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10);
    }
}
