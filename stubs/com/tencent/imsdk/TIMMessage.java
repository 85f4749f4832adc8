// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMMessage): a message of parts (elements).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> mElements = new ArrayList<>();
    private TIMConversation mConversation;
    private String mSender;

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        mElements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < mElements.size() ? mElements.get(i) : null;
    }

    public int getElementCount() {
        return mElements.size();
    }

    public String getSender() {
        return mSender;
    }

    public TIMConversation getConversation() {
        return mConversation;
    }

    void setSent(TIMConversation conversation, String sender) {
        mConversation = conversation;
        mSender = sender;
    }
}
