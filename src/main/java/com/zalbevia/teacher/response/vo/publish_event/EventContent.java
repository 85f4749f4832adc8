/*
 * Holds an event's content: a title, the introduction as plain text and as a structured
 * Introduction, a cover URL, form settings and share picture URLs. toString prints every field.
 */
package com.zalbevia.teacher.response.vo.publish_event;

import java.util.ArrayList;

public class EventContent {
    public String title;
    public Introduction introductionV2;
    public String introduction;
    public String coverUrl;
    public FormConfig formConfig;

    /**
     * Unlike the other fields, this list is reached only through its getter and setter. The setter
     * keeps the caller's list reference without copying it, and the field stays null until it is
     * set.
     */
    private ArrayList<String> sharePictureUrls;

    public ArrayList<String> getSharePictureUrls() {
        return sharePictureUrls;
    }

    public void setSharePictureUrls(ArrayList<String> sharePictureUrls) {
        this.sharePictureUrls = sharePictureUrls;
    }

    @Override
    public String toString() {
        return "EventContent{" +
                "title='" + title + '\'' +
                ", introductionV2=" + introductionV2 +
                ", introduction='" + introduction + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", formConfig=" + formConfig +
                ", sharePictureUrls=" + sharePictureUrls +
                '}';
    }
}
