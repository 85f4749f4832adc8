/*
 * Lets JavaScript open a screen of the app by passing a URL, under the name ttlx_global_stack.
 * Only URLs that begin with the app's scheme string resource are turned into an ACTION_VIEW intent
 * and started from the current activity. Any other URL, or JSON that does not parse, is answered
 * with code -1. openV2 simply delegates to open.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.request.OpenRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * 容器操作类
 */
public class StackModule extends BaseRNModule {

    public StackModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_stack";
    }


    @ReactMethod
    public void open(final String data, final Callback callback) {
        OpenRequest openRequest = DataUtils.JsonStr2Obj(data, OpenRequest.class);
        // A null request, an empty url, or a url with any other prefix all fall to the error
        // branch, which keeps this method to links for the app's own scheme.
        if (openRequest != null && StringUtils.isNotEmpty(openRequest.url) && openRequest.url.startsWith(getReactApplicationContext().getString(R.string.scheme))) {
            Uri uri = Uri.parse(openRequest.url);
            if(uri!=null){
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // resolveActivity returns null when no activity can handle the intent, so the
                // intent is started only when a handler exists; starting one without a handler
                // would throw ActivityNotFoundException.
                if(intent.resolveActivity(getReactApplicationContext().getPackageManager())!=null) {
                    intent.putExtra("EXTRA_SKIP_BLACKLIST", true);
                    Activity activity = getCurrentActivity();
                    if(activity!=null){
                        activity.startActivity(intent);
                    }
                }
            }
            // Success is reported once the prefix check passes, whether or not an activity was
            // resolved and started.
            invokeCallback(callback, new BaseVappResponse());
        } else {
            // The message is a string resource with the rejected url appended; when the request
            // did not parse, Java string concatenation appends the text "null".
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1478) + (openRequest != null ? openRequest.url : null)));

        }
    }

    @ReactMethod
    public void openV2(final String data, final Callback callback) {
        open(data,callback);
    }

}
