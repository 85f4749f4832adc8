/*
 * Opens a VAPP page by URL, passing RouteParams and a noReady flag.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

import com.zalbevia.teacher.VAPPSdk.vo.RouteParams;

/**
 * VAPP跳转页面请求
 *
 */
public class OpenRequest extends BaseVappRequest {
    //String url：跳转VAPP使用的URL
    public String url;

    //url对应的页面需要传入的参数

    public RouteParams data;

    /**
     * Defaults to false when not set.
     */
    public boolean noReady;

}
