// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMCustomElem): app-defined bytes in a
// message.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] mData;

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
