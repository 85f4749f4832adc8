/*
 * Hands the signed-in student's profile to JavaScript under the name ttlx_global_user. A request
 * must name a type, and only Student is served, from the StudentManager singleton. The session
 * token is copied onto the student object before it is returned. Other or missing types get code
 * 400, with the request's __signature echoed back when a request was parsed.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.VAPPSdk.vo.request.UserInfoRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.UserInfoResponse;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class UserModule extends BaseRNModule {

    public UserModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_user";
    }

    @ReactMethod
    public void get(final String data, final Callback callback) {
        UserInfoRequest request = DataUtils.JsonStr2Obj(data, UserInfoRequest.class);
        if (request == null || StringUtils.isEmpty(request.type)) {
            // When no request was parsed there is no signature to echo, so null is passed in its
            // place.
            invokeCallback(callback, new BaseVappResponse(request != null ? request.__signature : null, 400, "type can't be null"));
            return;
        }
        if ("Student".equals(request.type)) {
            StudentManager manager = StudentManager.GetInstance(Utils.getApp());
            StudentInfoResponse response = manager.getStudentInfoResponse();
            if (response != null) {
                // The token comes from the manager rather than from the stored info response, and
                // it is attached to the student before the student is wrapped in a
                // UserInfoResponse.
                response.student.token = manager.getToken();
                UserInfoResponse vappResponse = new UserInfoResponse();
                vappResponse.student = response.student;
                invokeCallback(callback, vappResponse);
            }
        } else {
            // Any type other than the exact, case-sensitive string "Student" is rejected here.
            invokeCallback(callback, new BaseVappResponse(request.__signature, 400, "type is not Student"));
        }
    }

    @ReactMethod
    public void getV2(final String data, final Callback callback) {
        get(data, callback);
    }

}
