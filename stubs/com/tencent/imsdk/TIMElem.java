// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMElem): one part of a message.
package com.tencent.imsdk;

public class TIMElem {
    private final TIMElemType mType;

    TIMElem(TIMElemType type) {
        mType = type;
    }

    public TIMElemType getType() {
        return mType;
    }
}
