package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 3D AR识别请求
 *
 */
public class ArRecogRequest extends BaseVappRequest {
    //   String title：3D AR识别的说明文字

    public String title;
}
