/*
 * Prepares one call to HomeworkManager.runHomeworkBatchC with eighteen captured arguments, so it
 * can be submitted wherever a Runnable is accepted. The constructor is the only writer of the
 * fields and run() the only reader, so an instance always replays the same arguments; running it
 * twice makes the same call twice with the same Semaphore, lists and listener.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.HwConfig;

import java.util.List;
import java.util.concurrent.Semaphore;

public final /* synthetic */ class HomeworkBatchTask22 implements Runnable {
    public final /* synthetic */ HomeworkManager arg$1;
    public final /* synthetic */ List arg$10;
    public final /* synthetic */ List arg$11;
    public final /* synthetic */ String arg$12;
    public final /* synthetic */ String arg$13;
    public final /* synthetic */ Integer arg$14;
    /**
     * arg$15 is a primitive boolean, so the flag always has a definite value, unlike the boxed
     * Byte, Integer and Long fields, which may be null.
     */
    public final /* synthetic */ boolean arg$15;
    public final /* synthetic */ HwConfig arg$16;
    public final /* synthetic */ List arg$17;
    public final /* synthetic */ Long arg$18;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    public final /* synthetic */ HomeworkManager.BatchRequestListener arg$5;
    public final /* synthetic */ List arg$6;
    public final /* synthetic */ NetworkManager arg$7;
    public final /* synthetic */ Homework arg$8;
    public final /* synthetic */ Byte arg$9;

    public /* synthetic */ HomeworkBatchTask22(HomeworkManager homeworkManager, int i, Semaphore semaphore, Handler handler, HomeworkManager.BatchRequestListener batchRequestListener, List list, NetworkManager networkManager, Homework homework, Byte b, List list2, List list3, String str, String str2, Integer num, boolean z, HwConfig hwConfig, List list4, Long l) {
        this.arg$1 = homeworkManager;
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
        this.arg$15 = z;
        this.arg$16 = hwConfig;
        this.arg$17 = list4;
        this.arg$18 = l;
    }

    @Override
    public final void run() {
        // The suffix order from arg$1 to arg$18 is the parameter order of runHomeworkBatchC;
        // arg$10, arg$11 and arg$17 are all List and arg$12 and arg$13 are both String, so a
        // misordering would still compile.
        HomeworkManager.runHomeworkBatchC(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13, this.arg$14, this.arg$15, this.arg$16, this.arg$17, this.arg$18);
    }
}
