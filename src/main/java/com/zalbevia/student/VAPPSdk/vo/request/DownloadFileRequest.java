/*
 * Request carrying only the URL string of a file to download.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class DownloadFileRequest extends BaseVappRequest{
    public String fileUrl;
}
