// Stand-in for Tencent LiteAV (com.tencent.rtmp.TXLivePlayConfig): player settings (defaults only
// here).
package com.tencent.rtmp;

public class TXLivePlayConfig {
}
