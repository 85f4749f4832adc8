// Stand-in for COS's transfer states (com.tencent.cos.xml.transfer.TransferState).
package com.tencent.cos.xml.transfer;

public enum TransferState {
    /**
     * The real enum also has PAUSED and RESUMED_WAITING; this stub's task never reports WAITING.
     */
    WAITING, IN_PROGRESS, COMPLETED, FAILED, CANCELED
}
