/*
 * Returns the logged-in teacher's profile to JavaScript under the name ttlx_global_user. get and
 * getV2 run the same steps: parse the JSON argument into a UserInfoRequest and require type to be
 * exactly "Teacher". Any other case is answered with code 400, echoing the request's __signature
 * when the request parsed. On success, the teacher record from TeacherManager is stamped with the
 * current token and sent back inside a UserInfoResponse.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.teacher.VAPPSdk.vo.request.UserInfoRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.UserInfoResponse;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class UserModule extends BaseRNModule {
    public UserModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void get(String pageInfo, Callback callback) {
        final UserInfoRequest request = DataUtils.JsonStr2Obj(pageInfo, UserInfoRequest.class);
        if (request == null || StringUtils.isEmpty(request.type)) {
            // The signature can only be echoed when parsing succeeded, so the two constructors
            // cover the parsed and unparsed cases.
            invokeCallback(callback, request != null
                    ? new BaseVappResponse(request.__signature, 400, "type can't be null")
                    : new BaseVappResponse(400, "type can't be null"));
        } else if (!"Teacher".equals(request.type)) {
            // Matching is case-sensitive, so {"type":"teacher"} or {"type":"Student"} is answered
            // with 400 "type is not Teacher".
            invokeCallback(callback, new BaseVappResponse(request.__signature, 400, "type is not Teacher"));
        } else {
            //返回老师信息
            TeacherInfoResponse teacherInfoResponse = TeacherManager.GetInstance(getCurrentActivity()).getTeacherInfoResponse();
            if (null != teacherInfoResponse) {
                // The token is set on the teacher object returned by the manager, and that same
                // object becomes response.teacher, so the reply carries both the profile and the
                // token.
                teacherInfoResponse.teacher.token = TeacherManager.GetInstance(getCurrentActivity()).getToken();
                UserInfoResponse response = new UserInfoResponse();
                response.teacher = teacherInfoResponse.teacher;
                invokeCallback(callback, response);
            }
        }
    }

    @ReactMethod
    public void getV2(String pageInfo, Callback callback) {
        final UserInfoRequest request = DataUtils.JsonStr2Obj(pageInfo, UserInfoRequest.class);
        if (request == null || StringUtils.isEmpty(request.type)) {
            invokeCallback(callback, request != null
                    ? new BaseVappResponse(request.__signature, 400, "type can't be null")
                    : new BaseVappResponse(400, "type can't be null"));
        } else if (!"Teacher".equals(request.type)) {
            invokeCallback(callback, new BaseVappResponse(request.__signature, 400, "type is not Teacher"));
        } else {
            //返回老师信息
            TeacherInfoResponse teacherInfoResponse = TeacherManager.GetInstance(getCurrentActivity()).getTeacherInfoResponse();
            // Same steps as get: the teacher record plus the current token is returned to the
            // callback.
            if (null != teacherInfoResponse) {
                teacherInfoResponse.teacher.token = TeacherManager.GetInstance(getCurrentActivity()).getToken();
                UserInfoResponse response = new UserInfoResponse();
                response.teacher = teacherInfoResponse.teacher;
                invokeCallback(callback, response);
            }
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_user";
    }
}
