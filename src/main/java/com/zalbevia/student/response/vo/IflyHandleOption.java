package com.zalbevia.student.response.vo;

/**
 * Carries a handling decision for an evaluation outcome as one of three TYPE_* bytes plus a
 * message. The no-argument constructor leaves type at 0, which matches none of them, and message
 * null.
 */
public class IflyHandleOption {
    public static final byte TYPE_RETRY = 1;   // 重试
    public static final byte TYPE_STOP = 2;  // 不重试(安静模式下，或其他)
    public static final byte TYPE_SWITCH_RETRY = 3; //切换评测引擎再重试

    public byte type;
    public String message;

    public IflyHandleOption(byte type, String message) {
        this.type = type;
        this.message = message;
    }

    public IflyHandleOption() {
    }
}
