/*
 * A type byte plus five optional content strings behind plain getters and setters. Nothing here
 * checks that the field that is set matches the type, so readers branch on getType and then read
 * the matching field.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

/**
 * One piece of question content. type says which of the fields is set: 1 text, 2 rich text
 * (blanks marked "$-{blank}-$"), 3 image, 4 audio, 5 video.
 */
public class MediaItem extends BaseStructure {

    private byte type;
    private String text;
    /**
     * Raw rich text with the blank markers still in place; finding and replacing them is left to
     * the reader.
     */
    private String richText;
    private String imgUrl;
    private String audioUrl;
    private String videoUrl;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
