/*
 * Holds four media items for a word: English text, Chinese text, audio and image. Every field is
 * null until set, and each getter returns the stored object itself, so changes made through it
 * affect this Word. It adds no behavior to BaseVO.
 */
package com.zalbevia.student.response.vo.qb_question.vo;

import com.zalbevia.student.response.vo.qb_question.structures.MediaItem;

public class Word extends BaseVO {
    private MediaItem englishText;
    private MediaItem chineseText;
    private MediaItem audio;
    private MediaItem image;

    public MediaItem getEnglishText() {
        return englishText;
    }

    public void setEnglishText(MediaItem englishText) {
        this.englishText = englishText;
    }

    public MediaItem getChineseText() {
        return chineseText;
    }

    public void setChineseText(MediaItem chineseText) {
        this.chineseText = chineseText;
    }

    public MediaItem getAudio() {
        return audio;
    }

    public void setAudio(MediaItem audio) {
        this.audio = audio;
    }

    public MediaItem getImage() {
        return image;
    }

    public void setImage(MediaItem image) {
        this.image = image;
    }
}
