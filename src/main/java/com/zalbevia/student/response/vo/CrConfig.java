/*
 * Display switches for text, audio, cover and image, each a byte chosen from its own constant
 * group.
 */
package com.zalbevia.student.response.vo;

public class CrConfig {
    /**
     * The groups reuse values: every NORMAL constant is 1, so a raw value only has meaning
     * together with its field.
     */
    public final static byte TEXT_NORMAL = 1;
    public final static byte TEXT_SHOW_IF_CORRECT = 2;

    public final static byte AUDIO_NORMAL = 1;
    public final static byte AUDIO_SHOW_IF_WRONG = 2;
    public final static byte AUDIO_HIDDEN = 3;
    public final static byte COVER_HIDDEN = 2;
    public final static byte COVER_NORMAL = 1;
    public final static byte IMAGE_HIDDEN = 2;
    public final static byte IMAGE_NORMAL = 1;
    public byte textShowType;
    public byte audioShowType;
    public byte coverShowType;
    public byte imageShowType;
}
