// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMGroupManager): joining and leaving IM
// groups. The groups are made by the app's server; here joining any group succeeds for a logged-in
// user, and the local user is then its only member.
package com.tencent.imsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TIMGroupManager {
    private static final TIMGroupManager sInstance = new TIMGroupManager();

    // group id -> the time the local user joined it, in seconds
    private final Map<String, Long> mJoined = new LinkedHashMap<>();

    public static TIMGroupManager getInstance() {
        return sInstance;
    }

    public void applyJoinGroup(final String groupId, String reason, final TIMCallBack callback) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser() == null) {
            manager.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            });
            return;
        }
        // The reason is ignored and any group id is accepted here, whereas the IM SDK sends the
        // request to the server, which may refuse it.
        if (!mJoined.containsKey(groupId)) {
            mJoined.put(groupId, System.currentTimeMillis() / 1000);
        }
        manager.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void quitGroup(String groupId, final TIMCallBack callback) {
        mJoined.remove(groupId);
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void deleteGroup(String groupId, TIMCallBack callback) {
        // Here deleting a group only quits it locally, whereas the IM SDK dismisses the group for
        // all of its members.
        quitGroup(groupId, callback);
    }

    /** When the local user joined the group (seconds), or null when not a member (for ext.group). */
    public Long getJoinTime(String groupId) {
        return mJoined.get(groupId);
    }

    void clear() {
        mJoined.clear();
    }
}
