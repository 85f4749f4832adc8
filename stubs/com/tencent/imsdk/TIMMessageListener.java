// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMMessageListener): new messages for the
// logged-in user.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
