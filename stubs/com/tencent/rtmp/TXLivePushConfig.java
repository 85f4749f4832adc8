// Stand-in for Tencent LiteAV (com.tencent.rtmp.TXLivePushConfig): pusher settings (defaults only
// here).
package com.tencent.rtmp;

public class TXLivePushConfig {
}
