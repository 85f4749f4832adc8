/*
 * Defers a call to HomeworkManager.runTopicBatch by keeping its thirteen arguments in final fields
 * and replaying them from run(). Unlike the other batch tasks shown, its collections are typed as
 * the concrete ArrayList and HashMap classes, so callers must pass those classes rather than any
 * List or Map.
 */
package com.zalbevia.teacher.manager;

import android.os.Handler;

import com.zalbevia.teacher.response.vo.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public final /* synthetic */ class HomeworkBatchTask6 implements Runnable {
    public final /* synthetic */ HomeworkManager arg$1;
    public final /* synthetic */ ArrayList arg$10;
    public final /* synthetic */ ArrayList arg$11;
    public final /* synthetic */ ArrayList arg$12;
    public final /* synthetic */ HashMap arg$13;
    public final /* synthetic */ int arg$2;
    public final /* synthetic */ Semaphore arg$3;
    public final /* synthetic */ Handler arg$4;
    public final /* synthetic */ HomeworkManager.BatchRequestListener arg$5;
    public final /* synthetic */ NetworkManager arg$6;
    public final /* synthetic */ String arg$7;
    public final /* synthetic */ Topic arg$8;
    /**
     * arg$8 and arg$9 are both Topic and are forwarded in that order; swapping them would still
     * compile but would reverse the two in runTopicBatch.
     */
    public final /* synthetic */ Topic arg$9;

    public /* synthetic */ HomeworkBatchTask6(HomeworkManager homeworkManager, int i, Semaphore semaphore, Handler handler, HomeworkManager.BatchRequestListener batchRequestListener, NetworkManager networkManager, String str, Topic topic, Topic topic2, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3, HashMap hashMap) {
        this.arg$1 = homeworkManager;
        this.arg$2 = i;
        this.arg$3 = semaphore;
        this.arg$4 = handler;
        this.arg$5 = batchRequestListener;
        this.arg$6 = networkManager;
        this.arg$7 = str;
        this.arg$8 = topic;
        this.arg$9 = topic2;
        this.arg$10 = arrayList;
        this.arg$11 = arrayList2;
        this.arg$12 = arrayList3;
        this.arg$13 = hashMap;
    }

    @Override
    public final void run() {
        // No copy of the ArrayList or HashMap contents is taken, so runTopicBatch sees those
        // collections as they are when run() executes.
        HomeworkManager.runTopicBatch(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, this.arg$12, this.arg$13);
    }
}
