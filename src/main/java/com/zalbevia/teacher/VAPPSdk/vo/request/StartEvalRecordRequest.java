/*
 * Starts an evaluated recording into a local file, with a length cap defaulting to 300000, an
 * evaluation type and optional content.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

import com.zalbevia.common.response.vo.EvalContent;

/**
 * 开始评测录音请求
 *
 */
public class StartEvalRecordRequest extends BaseVappRequest {
    //下一次录音的文件的本地路径

    public String filePath;
    //录音的最长时间，超时自动停止

    public Integer maxLength = 300000;
    public byte evalType;

    public EvalContent content; //正式录音开始时，回传一段文本（如果有）
}
