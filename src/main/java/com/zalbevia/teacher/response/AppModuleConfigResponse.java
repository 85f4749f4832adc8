/*
 * Holds one AppModuleNode as config, plus a static final version string that belongs to the class
 * rather than to each response.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.AppModuleNode;

/**
 * Response结构参照类<br/>
 * app首页, my首页模块配置
 */
public class AppModuleConfigResponse extends BaseResponse {

    public static final String appModuleConfigVersion = "1.3.0";

    public AppModuleNode config;

}
