/*
 * Holds one speed choice: two labels and a factor fixed at construction, plus a changeable chosen
 * flag that VideoPlaybackSpeedSelectAdapter reads to highlight the row.
 */
package com.zalbevia.common.view.videoview;

/**
 * One playback speed of the video players: its words in the choice list, its words on the speed
 * button once chosen, the speed factor, and whether it is the chosen one.
 */
public class VideoPlaybackSpeedOption {
    private final String textInSelectList;
    private final String textInBottom;
    private final float speed;
    /**
     * Nothing here limits the flag to one option. Every option marked true is highlighted, so the
     * old choice has to be cleared when another is set.
     */
    private boolean selected;

    public VideoPlaybackSpeedOption(String textInSelectList, String textInBottom, float speed, boolean selected) {
        this.textInSelectList = textInSelectList;
        this.textInBottom = textInBottom;
        this.speed = speed;
        this.selected = selected;
    }

    public String getTextInSelectList() {
        return textInSelectList;
    }

    public String getTextInBottom() {
        return textInBottom;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
