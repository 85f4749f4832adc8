package com.zalbevia.teacher.VAPPSdk.vo.request;

import com.zalbevia.teacher.response.vo.Question;

import java.util.List;

/**
 * 配音请求
 *
 */
public class DubVideoRequest extends BaseVappRequest {
    //        需要被配音的视频文件的本地路径

    public String srcVideoPath;
    //配音的文件的路径，可能有多个

    public List<Question> audioItemList;
}
