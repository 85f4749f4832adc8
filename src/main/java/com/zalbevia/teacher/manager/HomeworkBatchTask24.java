/*
 * Stores eighteen arguments, including a Map, for a later call to
 * HomeworkManager.runHomeworkBatchD, made when run() is invoked. Nothing is computed or copied:
 * each constructor parameter goes straight into a final field and the call receives those same
 * references, so a Map or List that other code fills after construction is seen in its state at
 * run time.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.HwConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public final /* synthetic */ class HomeworkBatchTask24 implements Runnable {
    public final /* synthetic */ HomeworkManager arg$1;
    public final /* synthetic */ String arg$10;
    public final /* synthetic */ String arg$11;
    public final /* synthetic */ List arg$12;
    public final /* synthetic */ Map arg$13;
    public final /* synthetic */ Integer arg$14;
    public final /* synthetic */ boolean arg$15;
    public final /* synthetic */ HwConfig arg$16;
    public final /* synthetic */ Long arg$17;
    public final /* synthetic */ List arg$18;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    public final /* synthetic */ HomeworkManager.BatchRequestListener arg$5;
    public final /* synthetic */ NetworkManager arg$6;
    public final /* synthetic */ Homework arg$7;
    public final /* synthetic */ Byte arg$8;
    public final /* synthetic */ List arg$9;

    /**
     * The parameter named list4 is stored in arg$18 and so is passed last, after the Long in
     * arg$17; the field suffixes, not the parameter names, give the positions.
     */
    public /* synthetic */ HomeworkBatchTask24(HomeworkManager homeworkManager, int i, Semaphore semaphore, Handler handler, HomeworkManager.BatchRequestListener batchRequestListener, NetworkManager networkManager, Homework homework, Byte b, List list, String str, String str2, List list2, Map map, Integer num, boolean z, HwConfig hwConfig, Long l, List list4) {
        this.arg$1 = homeworkManager;
        this.arg$2 = i;
        this.arg$3 = semaphore;
        this.arg$4 = handler;
        this.arg$5 = batchRequestListener;
        this.arg$6 = networkManager;
        this.arg$7 = homework;
        this.arg$8 = b;
        this.arg$9 = list;
        this.arg$10 = str;
        this.arg$11 = str2;
        this.arg$12 = list2;
        this.arg$13 = map;
        this.arg$14 = num;
        this.arg$15 = z;
        this.arg$16 = hwConfig;
        this.arg$17 = l;
        this.arg$18 = list4;
    }

    @Override
    public final void run() {
        // The HomeworkManager goes in as the first argument of a static method, so
        // runHomeworkBatchD works on that captured instance whichever thread runs this task.
        HomeworkManager.runHomeworkBatchD(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13, this.arg$14, this.arg$15, this.arg$16, this.arg$17, this.arg$18);
    }
}
