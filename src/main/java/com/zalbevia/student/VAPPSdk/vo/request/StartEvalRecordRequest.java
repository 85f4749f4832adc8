/*
 * Recording request with an output file path, a byte eval type, an optional maximum length and
 * EvalContent.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.common.response.vo.EvalContent;

public class StartEvalRecordRequest extends BaseVappRequest {
    public String filePath;
    public byte evalType;
    public Integer maxLength;
    public EvalContent content;
}
