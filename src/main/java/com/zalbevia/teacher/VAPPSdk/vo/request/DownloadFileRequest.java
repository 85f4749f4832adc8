package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 下载图片或音频的请求
 *
 */
public class DownloadFileRequest extends BaseVappRequest {
    //文件的路径

    public String fileUrl;
}
