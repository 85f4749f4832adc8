// Stand-in for COS's transfer-state listener (com.tencent.cos.xml.transfer.TransferStateListener).
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
