// Stand-in for COS's transfer settings (com.tencent.cos.xml.transfer.TransferConfig); the
// stand-in uploads in one part, so no setting is kept.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
