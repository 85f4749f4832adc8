/*
 * Keeps the times of recently allowed triggers in a queue, oldest first. init sets the limit and
 * the window and forgets earlier triggers.
 */
package com.zalbevia.student.live.utils;

import java.util.LinkedList;

/**
 * Rate limiter for chat-room sends: at most a given number of triggers inside a sliding window of
 * seconds. init(20, 1) lets 20 messages through per second and refuses the 21st.
 */
public class TCFrequeControl {

    private int mCounts;
    private long mWindowMs;
    private final LinkedList<Long> mTriggerTimes = new LinkedList<>();

    public void init(int counts, int seconds) {
        mCounts = counts;
        mWindowMs = seconds * 1000L;
        mTriggerTimes.clear();
    }

    /**
     * Returns true and records the trigger when the window still has room, false otherwise.
     */
    public synchronized boolean canTrigger() {
        long now = System.currentTimeMillis();
        // Entries that are exactly windowMs old are dropped. With a one-second window, a trigger
        // at 0 ms frees its slot at 1000 ms.
        while (!mTriggerTimes.isEmpty() && now - mTriggerTimes.getFirst() >= mWindowMs) {
            mTriggerTimes.removeFirst();
        }
        // Refused attempts are not recorded, so they do not lengthen the wait. Before init,
        // mCounts is 0 and every call returns false.
        if (mTriggerTimes.size() >= mCounts) {
            return false;
        }
        mTriggerTimes.addLast(now);
        return true;
    }
}
