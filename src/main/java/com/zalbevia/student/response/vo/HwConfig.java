/*
 * Holds per-homework playback, translation, display and speech-evaluation settings. The field
 * defaults come from the constants, so an instance built without data starts with auto play,
 * hidden translation, hidden others, EVAL_TYPE_CHIVOX evaluation and automatic listen-repeat.
 */
package com.zalbevia.student.response.vo;

import java.util.Arrays;
import java.util.List;

public class HwConfig {

    public static final int PLAY_AUTO = 1;
    public static final int PLAY_MANUAL = 2;
    public static final int PLAY_DISABLED = 3;

    public static final int TRANS_HIDE = 1;
    public static final int TRANS_SHOW = 2;
    public static final int TRANS_NEVER = 3;

    public static final int SHOWOTHER_SHOW = 1;
    public static final int SHOWOTHER_HIDE = 2;

    // evaltype.
    public static final byte EVAL_TYPE_COMMON_RECORD = 0;     // 通用录音
    public static final byte EVAL_TYPE_IFLY = 1;          // 讯飞
    public static final byte EVAL_TYPE_CHIVOX = 2;        // 驰声
    public static final byte EVAL_TYPE_QCCLOUD = 3;       //qccloud
    public static final byte DEFAULT_EVAL_TYPE = EVAL_TYPE_CHIVOX;

    /**
     * Arrays.asList returns a fixed-size list, and every instance's fallbackEvalTypes initially
     * refers to this one shared list. Adding to or removing from it throws, and calling set on it
     * changes the default for all instances.
     */
    public static final List<Byte> defaultFallbackEvalTypes = Arrays.asList(EVAL_TYPE_QCCLOUD, EVAL_TYPE_IFLY);

    public static final int LISTENREPEAT_AUTO = 1;       // 自动listenrepeat
    public static final int LISTENREPEAT_MANUAL = 2;       // 借助录音手动重复播放

    public int play = PLAY_AUTO;
    public int translate = TRANS_HIDE;
    public int showOther = SHOWOTHER_HIDE;
    /**
     * Starts at the same value as DEFAULT_EVAL_TYPE.
     */
    public byte evalType = EVAL_TYPE_CHIVOX;
    /**
     * Defaults to 2.
     */
    public int evalFailTimesToShowCheckTool = 2;
    public List<Byte> fallbackEvalTypes = defaultFallbackEvalTypes;
    public int listenRepeat = LISTENREPEAT_AUTO;// 视情况而定音频跟读是否自动跟读

    public ExamConfig examConfig;
}
