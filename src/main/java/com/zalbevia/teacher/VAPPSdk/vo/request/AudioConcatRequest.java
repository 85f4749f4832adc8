package com.zalbevia.teacher.VAPPSdk.vo.request;

import java.util.List;

/**
 * 音频拼接请求
 *
 */
public class AudioConcatRequest extends BaseVappRequest {
    //  需要合成的音频的路径， 本地已存在的音频文件
    public List<String> filePaths;

}
