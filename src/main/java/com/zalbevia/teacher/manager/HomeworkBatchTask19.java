/*
 * Captures nineteen values so that HomeworkManager.runHomeworkBatchA can be run later through the
 * Runnable interface. The captured HomeworkManager is passed explicitly as the first argument of
 * that static method. run() does no work of its own, so any use of the Semaphore or Handler
 * happens outside this class.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import com.zalbevia.teacher.response.vo.HwConfig;

import java.util.List;
import java.util.concurrent.Semaphore;

public final /* synthetic */ class HomeworkBatchTask19 implements Runnable {
    public final /* synthetic */ HomeworkManager arg$1;
    public final /* synthetic */ Byte arg$10;
    public final /* synthetic */ Byte arg$11;
    public final /* synthetic */ String arg$12;
    public final /* synthetic */ String arg$13;
    /**
     * arg$14 is a primitive byte, unlike the boxed Byte values in arg$10 and arg$11, so it can
     * never be null.
     */
    public final /* synthetic */ byte arg$14;
    public final /* synthetic */ List arg$15;
    public final /* synthetic */ Integer arg$16;
    public final /* synthetic */ HwConfig arg$17;
    public final /* synthetic */ List arg$18;
    public final /* synthetic */ Long arg$19;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    public final /* synthetic */ HomeworkManager.BatchRequestListener arg$5;
    public final /* synthetic */ List arg$6;
    public final /* synthetic */ List arg$7;
    public final /* synthetic */ List arg$8;
    public final /* synthetic */ NetworkManager arg$9;

    public /* synthetic */ HomeworkBatchTask19(HomeworkManager homeworkManager, int i, Semaphore semaphore, Handler handler, HomeworkManager.BatchRequestListener batchRequestListener, List list, List list2, List list3, NetworkManager networkManager, Byte b, Byte b2, String str, String str2, byte b3, List list4, Integer num, HwConfig hwConfig, List list5, Long l) {
        this.arg$1 = homeworkManager;
        this.arg$2 = i;
        this.arg$3 = semaphore;
        this.arg$4 = handler;
        this.arg$5 = batchRequestListener;
        this.arg$6 = list;
        this.arg$7 = list2;
        this.arg$8 = list3;
        this.arg$9 = networkManager;
        this.arg$10 = b;
        this.arg$11 = b2;
        this.arg$12 = str;
        this.arg$13 = str2;
        this.arg$14 = b3;
        this.arg$15 = list4;
        this.arg$16 = num;
        this.arg$17 = hwConfig;
        this.arg$18 = list5;
        this.arg$19 = l;
    }

    @Override
    public final void run() {
        // Several neighbouring fields share a type (three Lists in arg$6 to arg$8, two Bytes, two
        // Strings), so a swap in the constructor or here would still compile; the suffix order
        // must stay aligned with the constructor by hand.
        HomeworkManager.runHomeworkBatchA(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13, this.arg$14, this.arg$15, this.arg$16, this.arg$17, this.arg$18, this.arg$19);
    }
}
