// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMTextElem).
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String mText;

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
