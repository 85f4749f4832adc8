/*
 * Evaluation error that records which engine failed (mode), how to handle it (retry, stop, or
 * switch engine and retry) and a message for the user.
 */
package com.zalbevia.teacher.response.vo;

/**
 * 收集录音评测错误，以及评测的操作重试处理
 */

public class RecordEvalError {
    public static final byte TYPE_RETRY = 1;
    public static final byte TYPE_STOP = 2;
    public static final byte TYPE_SWITCH_RETRY = 3;     //尝试切换评测引擎并尝试重试

    // 错误的处理类型
    public byte type;
    // 哪个评测出现的错误
    public byte mode;
    // 提供给使用者的错误信息
    public String message;

    public RecordEvalError() {
    }

    /**
     * Parameters come in the order mode, type, message, unlike the field order, so swapping the
     * two bytes still compiles.
     */
    public RecordEvalError(byte mode, byte type, String message) {
        this.type = type;
        this.mode = mode;
        this.message = message;
    }
}
