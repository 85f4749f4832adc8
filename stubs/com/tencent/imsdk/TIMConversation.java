// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMConversation): a chat with a user (C2C) or
// a group. Sending needs a login; a sent message is accepted as the server would (there is nobody
// else to receive it).
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType mType;
    private final String mPeer;

    TIMConversation(TIMConversationType type, String peer) {
        mType = type;
        mPeer = peer;
    }

    public TIMConversationType getType() {
        return mType;
    }

    public String getPeer() {
        return mPeer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser() == null) {
            manager.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            });
            return;
        }
        msg.setSent(this, manager.getLoginUser());
        manager.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(msg);
            }
        });
    }
}
