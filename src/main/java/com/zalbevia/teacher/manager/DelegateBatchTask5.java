/*
 * Holds seventeen values and, when run, passes them to
 * HomeworkManager.QBHwDelegate.runDelegateHomeworkBatch, so that call can be queued or run on
 * another thread as a plain Runnable. The constructor copies each parameter reference into a final
 * field, and run() reads them all back without checking or changing any of them.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.HwConfig;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The fields are final and set in the constructor, so under the Java memory model's final-field
 * rule a thread that receives this object after construction sees all seventeen values.
 */
public final /* synthetic */ class DelegateBatchTask5 implements Runnable {
    public final /* synthetic */ HomeworkManager.QBHwDelegate arg$1;
    public final /* synthetic */ List arg$10;
    public final /* synthetic */ List arg$11;
    public final /* synthetic */ String arg$12;
    public final /* synthetic */ String arg$13;
    /**
     * The boxed Byte, Integer and Long fields may hold null; nothing in this class unboxes them,
     * so a null is forwarded as it is.
     */
    public final /* synthetic */ Integer arg$14;
    public final /* synthetic */ HwConfig arg$15;
    public final /* synthetic */ List arg$16;
    public final /* synthetic */ Long arg$17;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    public final /* synthetic */ HomeworkManager.BatchRequestListener arg$5;
    public final /* synthetic */ List arg$6;
    public final /* synthetic */ NetworkManager arg$7;
    public final /* synthetic */ Homework arg$8;
    public final /* synthetic */ Byte arg$9;

    public /* synthetic */ DelegateBatchTask5(HomeworkManager.QBHwDelegate qBHwDelegate, int i, Semaphore semaphore, Handler handler, HomeworkManager.BatchRequestListener batchRequestListener, List list, NetworkManager networkManager, Homework homework, Byte b, List list2, List list3, String str, String str2, Integer num, HwConfig hwConfig, List list4, Long l) {
        this.arg$1 = qBHwDelegate;
        this.arg$2 = i;
        this.arg$3 = semaphore;
        this.arg$4 = handler;
        this.arg$5 = batchRequestListener;
        this.arg$6 = list;
        this.arg$7 = networkManager;
        this.arg$8 = homework;
        this.arg$9 = b;
        this.arg$10 = list2;
        this.arg$11 = list3;
        this.arg$12 = str;
        this.arg$13 = str2;
        this.arg$14 = num;
        this.arg$15 = hwConfig;
        this.arg$16 = list4;
        this.arg$17 = l;
    }

    @Override
    public final void run() {
        // Arguments follow the numeric suffix, which matches the constructor; adding a parameter
        // means renumbering every later field and keeping this call in step, or values land in the
        // wrong slots.
        HomeworkManager.QBHwDelegate.runDelegateHomeworkBatch(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13, this.arg$14, this.arg$15, this.arg$16, this.arg$17);
    }
}
