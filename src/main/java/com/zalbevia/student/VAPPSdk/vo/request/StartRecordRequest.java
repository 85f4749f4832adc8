/*
 * Recording request whose evalType holds one of the EVAL_TYPE_ codes, with optional text, length
 * limit and content.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.student.VAPPSdk.vo.VAppEvalContent;

public class StartRecordRequest extends BaseVappRequest {

    public static final byte EVAL_TYPE_NONE=0;
    public static final byte EVAL_TYPE_IFLY=1;
    public static final byte EVAL_TYPE_CHIVOX=2;

    /**
     * Starts at 0, which equals EVAL_TYPE_NONE.
     */
    public byte evalType=0;
    public String evalText;
    /**
     * Boxed, so it stays null when unset.
     */
    public Integer maxLength;
    public VAppEvalContent content;
    /**
     * 是否调用server能力进行评测，优先级高于evaltype
     */
    public boolean useEval;
}
