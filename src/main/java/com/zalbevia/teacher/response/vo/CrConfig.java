/*
 * Display settings for four parts of an item (audio, text, cover and image), each held as a byte
 * code where 1 means shown normally and a higher value hides or conditions that part.
 */
package com.zalbevia.teacher.response.vo;

public class CrConfig {

    /** 文字正常显示 */
    public final static byte TEXT_NORMAL = 1;
    /** 如果对了显示文字 */
    public final static byte TEXT_SHOW_IF_CORRECT = 2;

    /** 音频正常显示 */
    public final static byte AUDIO_NORMAL = 1;
    /** 如果错了显示音频 */
    public final static byte AUDIO_SHOW_IF_WRONG = 2;
    /** 音频占位显示 */
    public final static byte AUDIO_HIDDEN = 3;

    /** 封面图正常 */
    public final static byte COVER_NORMAL = 1;
    /** 词卡占位显示 */
    public final static byte COVER_HIDDEN = 2;

    /** 图片正常 */
    public final static byte IMAGE_NORMAL = 1;
    /** 同词卡占位显示 */
    public final static byte IMAGE_HIDDEN = 2;

    /**
     * Takes AUDIO_NORMAL, AUDIO_SHOW_IF_WRONG or AUDIO_HIDDEN, values 1 to 3.
     */
    public byte audioShowType;
    /**
     * Takes TEXT_NORMAL (1) or TEXT_SHOW_IF_CORRECT (2).
     */
    public byte textShowType;
    public byte coverShowType;
    public byte imageShowType;
}
