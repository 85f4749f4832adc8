package com.zalbevia.teacher.VAPPSdk.vo.request;

import java.util.List;

/**
 * 清理无用的缓存文件
 *
 */
public class ClearFileRequest extends BaseVappRequest {
    //需要清理的文件的路径

    public List<String> filePaths;
}
