/*
 * Lets JavaScript open app pages by URL under the module name ttlx_global_stack. open parses the
 * JSON argument and accepts only URLs that begin with the app's own scheme string resource. It
 * then fires an ACTION_VIEW intent from the current Activity and reports to the callback. openV2
 * simply delegates to open.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.request.OpenRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class StackModule extends BaseRNModule {

    public StackModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void open(String pageInfo, Callback callback) {
        final OpenRequest request = DataUtils.JsonStr2Obj(pageInfo, OpenRequest.class);
        // Rejects a missing request, an empty url, or a url outside the app scheme. The error text
        // appends the offending url, which reads "null" when parsing failed.
        if (request == null || StringUtils.isEmpty(request.url) || !request.url.startsWith(this.getReactApplicationContext().getString(R.string.te_scheme))) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1595) + (request != null ? request.url : null)));
            return;
        }
        Uri uri = Uri.parse(request.url);
        if (null != uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Activity currentActivity = getCurrentActivity();
            // The intent starts only when an Activity is attached and some component resolves it.
            // Otherwise nothing opens, yet the success callback below still fires.
            if (null != currentActivity && intent.resolveActivity(currentActivity.getPackageManager()) != null) {
                intent.putExtra("EXTRA_SKIP_BLACKLIST", true);
                currentActivity.startActivity(intent);
            }
        }
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void openV2(String pageInfo, Callback callback) {
        open(pageInfo, callback);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_stack";
    }
}
