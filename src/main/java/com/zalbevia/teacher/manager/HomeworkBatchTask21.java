/*
 * Wraps a call to HomeworkManager.runHomeworkBatchB in a Runnable and holds its seventeen
 * arguments in final fields from construction until run(). The call receives the same object
 * references the constructor got, including the Semaphore, the Handler, the listener and the
 * NetworkManager.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import com.zalbevia.teacher.response.vo.HwConfig;
import com.zalbevia.teacher.response.vo.MediaFileData;

import java.util.List;
import java.util.concurrent.Semaphore;

public final /* synthetic */ class HomeworkBatchTask21 implements Runnable {
    public final /* synthetic */ HomeworkManager arg$1;
    public final /* synthetic */ Byte arg$10;
    public final /* synthetic */ String arg$11;
    public final /* synthetic */ String arg$12;
    /**
     * The MediaFileData value sits between the two Strings and the Integer in the argument list
     * and is forwarded unchanged; this class neither reads nor validates it.
     */
    public final /* synthetic */ MediaFileData arg$13;
    public final /* synthetic */ Integer arg$14;
    public final /* synthetic */ HwConfig arg$15;
    public final /* synthetic */ List arg$16;
    public final /* synthetic */ Long arg$17;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    public final /* synthetic */ HomeworkManager.BatchRequestListener arg$5;
    public final /* synthetic */ List arg$6;
    public final /* synthetic */ List arg$7;
    public final /* synthetic */ NetworkManager arg$8;
    public final /* synthetic */ Byte arg$9;

    public /* synthetic */ HomeworkBatchTask21(HomeworkManager homeworkManager, int i, Semaphore semaphore, Handler handler, HomeworkManager.BatchRequestListener batchRequestListener, List list, List list2, NetworkManager networkManager, Byte b, Byte b2, String str, String str2, MediaFileData mediaFileData, Integer num, HwConfig hwConfig, List list3, Long l) {
        this.arg$1 = homeworkManager;
        this.arg$2 = i;
        this.arg$3 = semaphore;
        this.arg$4 = handler;
        this.arg$5 = batchRequestListener;
        this.arg$6 = list;
        this.arg$7 = list2;
        this.arg$8 = networkManager;
        // arg$9 and arg$10 are both Byte and are forwarded in that order; exchanging them in the
        // constructor or in run() would compile but swap their meaning in runHomeworkBatchB.
        this.arg$9 = b;
        this.arg$10 = b2;
        this.arg$11 = str;
        this.arg$12 = str2;
        this.arg$13 = mediaFileData;
        this.arg$14 = num;
        this.arg$15 = hwConfig;
        this.arg$16 = list3;
        this.arg$17 = l;
    }

    @Override
    public final void run() {
        // Each field is read exactly once, in suffix order from arg$1 to arg$17; any exception
        // from runHomeworkBatchB propagates out of run() to whatever thread or executor runs this
        // task.
        HomeworkManager.runHomeworkBatchB(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13, this.arg$14, this.arg$15, this.arg$16, this.arg$17);
    }
}
