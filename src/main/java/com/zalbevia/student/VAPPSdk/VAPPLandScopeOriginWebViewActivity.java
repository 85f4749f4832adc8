/*
 * Gives VAPPOriginWebViewActivity a second pair of launchers that aim the Intent at this subclass,
 * so all screen setup, loading and lifecycle handling come from the parent's inherited code.
 */
package com.zalbevia.student.VAPPSdk;

import android.content.Context;
import android.content.Intent;

import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.utils.DataUtils;

public class VAPPLandScopeOriginWebViewActivity extends VAPPOriginWebViewActivity {

    public static void Start(Context context, String url) {
        Intent i = new Intent(context, VAPPLandScopeOriginWebViewActivity.class);
        i.putExtra(INTENT_URL, url);
        context.startActivity(i);
    }

    public static void Start(Context context, String url, VAppParams openParams) {
        Intent i = new Intent(context, VAPPLandScopeOriginWebViewActivity.class);
        i.putExtra(INTENT_URL, url);
        // VAppParams travel as a JSON string that the inherited onCreate parses back with
        // DataUtils.JsonStr2Obj.
        i.putExtra(INTENT_PARAM, DataUtils.Obj2JsonStr(openParams));
        context.startActivity(i);
    }
}
