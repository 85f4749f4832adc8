/*
 * Gives JavaScript a key-value store backed by app preferences, under the name
 * ttlx_global_storage. Each request is parsed from JSON into a StorageRequest; a missing request
 * or an empty key gets code -1 and a shared error string. The first three calls choose between two
 * stores, rn_durable_storage and rn_storage, by the durable flag. The V2 calls and clear use only
 * rn_storage. So values written with durable set are not seen by the V2 getters and are not
 * removed by clear.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.request.StorageRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.StorageResponse;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

public class StorageModule extends BaseRNModule {

    public StorageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_storage";
    }


    @ReactMethod
    public void putKeyValue(final String data, final Callback callback) {
        StorageRequest request = DataUtils.JsonStr2Obj(data, StorageRequest.class);
        // blankj StringUtils.isEmpty treats both null and "" as empty, so either one is rejected
        // before any preference is touched.
        if (request != null && !StringUtils.isEmpty(request.key)) {
            // The durable flag picks the store, so one key can hold separate values in
            // rn_durable_storage and rn_storage at the same time.
            DataUtils.SetPreference(getReactApplicationContext(), request.durable ? "rn_durable_storage" : "rn_storage", request.key, request.value);
            invokeCallback(callback, new BaseVappResponse());
        } else {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1479)));
        }
    }

    @ReactMethod
    public void getValueByKey(final String data, final Callback callback) {
        StorageRequest request = DataUtils.JsonStr2Obj(data, StorageRequest.class);
        if (request != null && !StringUtils.isEmpty(request.key)) {
            // The value is read from the store the flag selects, and it is wrapped in a
            // StorageResponse without being checked first.
            String value = DataUtils.GetPreference(getReactApplicationContext(), request.durable ? "rn_durable_storage" : "rn_storage", request.key);
            invokeCallback(callback, new StorageResponse(value));
        } else {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1479)));

        }
    }

    @ReactMethod
    public void removeKey(final String data, final Callback callback) {
        StorageRequest request = DataUtils.JsonStr2Obj(data, StorageRequest.class);
        if (request != null && !StringUtils.isEmpty(request.key)) {
            // Only the selected store loses the key; a value under the same key in the other store
            // stays.
            DataUtils.ClearSinglePreference(getReactApplicationContext(), request.durable ? "rn_durable_storage" : "rn_storage", request.key);
            invokeCallback(callback, new BaseVappResponse());
        } else {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1479)));

        }
    }

    @ReactMethod
    public void putKeyValueV2(final String data, final Callback callback) {
        StorageRequest request = DataUtils.JsonStr2Obj(data, StorageRequest.class);
        if (request != null && !StringUtils.isEmpty(request.key)) {
            // V2 ignores durable and writes to rn_storage, matching where getValueByKeyV2 and
            // removeKeyV2 look.
            DataUtils.SetPreference(getReactApplicationContext(), "rn_storage", request.key, request.value);
            invokeCallback(callback, new BaseVappResponse());
        } else {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1479)));
        }
    }

    @ReactMethod
    public void getValueByKeyV2(final String data, final Callback callback) {
        StorageRequest request = DataUtils.JsonStr2Obj(data, StorageRequest.class);
        if (request != null && !StringUtils.isEmpty(request.key)) {
            String value = DataUtils.GetPreference(getReactApplicationContext(),"rn_storage", request.key);
            invokeCallback(callback, new StorageResponse(value));
        } else {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1479)));
        }
    }

    @ReactMethod
    public void removeKeyV2(final String data, final Callback callback) {
        StorageRequest request = DataUtils.JsonStr2Obj(data, StorageRequest.class);
        if (request != null && !StringUtils.isEmpty(request.key)) {
            DataUtils.ClearSinglePreference(getReactApplicationContext(), "rn_storage", request.key);
            invokeCallback(callback, new BaseVappResponse());
        } else {
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.st_string_id1479)));
        }
    }

    /**
     * data is not parsed. All of rn_storage is emptied, which covers V2 writes and V1 writes
     * without durable, while rn_durable_storage is left as it was.
     */
    @ReactMethod
    public void clear(final String data, final Callback callback) {
        DataUtils.ClearPreference(getReactApplicationContext(),"rn_storage");
        invokeCallback(callback,new BaseVappResponse());
    }
}
