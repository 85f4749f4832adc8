/*
 * Wraps one AppModuleNode in config; the version string is a static constant and is never part of
 * an instance.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.AppModuleNode;

public class AppModuleConfigResponse extends BaseResponse {

    //如果app和字段发生变更，需要在这个field中修改版本号
    public static final String appModuleConfigVersion = "1.1.0";

    public AppModuleNode config;





}
