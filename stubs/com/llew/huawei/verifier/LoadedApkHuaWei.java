// Stand-in for the Huawei verifier hook (com.llew.huawei.verifier.LoadedApkHuaWei): on real Huawei devices it
// patches the receiver whitelist in the system's LoadedApk; there is no such device here, so it does nothing.
package com.llew.huawei.verifier;

import android.content.Context;

public class LoadedApkHuaWei {
    public static void hookHuaWeiVerifier(Context context) {
    }
}
