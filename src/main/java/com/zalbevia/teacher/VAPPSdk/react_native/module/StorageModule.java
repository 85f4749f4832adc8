/*
 * Exposes key-value persistence to JavaScript under the name ttlx_global_storage, backed by two
 * preference files, rn_storage and rn_durable_storage, through DataUtils. Each keyed method parses
 * the JSON argument into a StorageRequest and answers code -1 with a localized message when
 * parsing fails or the key is empty. The first three methods pick the file from the request's
 * durable flag. The V2 variants ignore that flag and always use rn_storage, so the two families
 * share data only in the non-durable file.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.request.StorageRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.StorageResponse;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

public class StorageModule extends BaseRNModule {
    public StorageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void putKeyValue(String pageInfo, Callback callback) {
        final StorageRequest request = DataUtils.JsonStr2Obj(pageInfo, StorageRequest.class);
        if (request == null || StringUtils.isEmpty(request.key)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1596)));
        } else {
            // Example: {"key":"k","value":"v","durable":true} writes k=v into rn_durable_storage,
            // while the same request with durable false writes it into rn_storage.
            DataUtils.SetPreference(getReactApplicationContext(), request.durable ? "rn_durable_storage" : "rn_storage", request.key, request.value);
            invokeCallback(callback, new BaseVappResponse());
        }
    }

    @ReactMethod
    public void getValueByKey(String pageInfo, Callback callback) {
        final StorageRequest request = DataUtils.JsonStr2Obj(pageInfo, StorageRequest.class);
        if (request == null || StringUtils.isEmpty(request.key)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1596)));
        } else {
            // The stored value is wrapped as-is in a StorageResponse. The lookup must use the same
            // durable flag as the write to find the entry.
            String storedValue = DataUtils.GetPreference(getReactApplicationContext(), request.durable ? "rn_durable_storage" : "rn_storage", request.key);
            invokeCallback(callback, new StorageResponse(storedValue));
        }
    }

    @ReactMethod
    public void removeKey(String pageInfo, Callback callback) {
        final StorageRequest request = DataUtils.JsonStr2Obj(pageInfo, StorageRequest.class);
        if (request == null || StringUtils.isEmpty(request.key)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1596)));
        } else {
            // Removes one key from the file chosen by durable, leaving an entry with the same key
            // in the other file untouched.
            DataUtils.ClearSinglePreference(getReactApplicationContext(), request.durable ? "rn_durable_storage" : "rn_storage", request.key);
            invokeCallback(callback, new BaseVappResponse());
        }
    }

    @ReactMethod
    public void putKeyValueV2(String pageInfo, Callback callback) {
        final StorageRequest request = DataUtils.JsonStr2Obj(pageInfo, StorageRequest.class);
        if (request == null || StringUtils.isEmpty(request.key)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1596)));
        } else {
            // Ignores request.durable, so an entry written to the durable file through putKeyValue
            // is not replaced here.
            DataUtils.SetPreference(getReactApplicationContext(), "rn_storage", request.key, request.value);
            invokeCallback(callback, new BaseVappResponse());
        }
    }

    @ReactMethod
    public void getValueByKeyV2(String pageInfo, Callback callback) {
        final StorageRequest request = DataUtils.JsonStr2Obj(pageInfo, StorageRequest.class);
        if (request == null || StringUtils.isEmpty(request.key)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1596)));
        } else {
            // Reads only rn_storage, so keys written with durable true are not returned by this
            // method.
            String storedValue = DataUtils.GetPreference(getReactApplicationContext(), "rn_storage", request.key);
            invokeCallback(callback, new StorageResponse(storedValue));
        }
    }

    @ReactMethod
    public void removeKeyV2(String pageInfo, Callback callback) {
        final StorageRequest request = DataUtils.JsonStr2Obj(pageInfo, StorageRequest.class);
        if (request == null || StringUtils.isEmpty(request.key)) {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1596)));
        } else {
            DataUtils.ClearSinglePreference(getReactApplicationContext(), "rn_storage", request.key);
            invokeCallback(callback, new BaseVappResponse());
        }
    }

    /**
     * Reads nothing from pageInfo and empties only rn_storage. Entries in rn_durable_storage are
     * kept across this call.
     */
    @ReactMethod
    public void clear(String pageInfo, Callback callback) {
        DataUtils.ClearPreference(getReactApplicationContext(), "rn_storage");
        invokeCallback(callback, new BaseVappResponse());
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_storage";
    }
}
