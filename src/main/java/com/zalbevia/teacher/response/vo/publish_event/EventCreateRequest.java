/*
 * Carries the fields needed to create an event: title, introductions, rule type, form and
 * participation settings, start time, remedy and deadline counts, cover, template id, and switches
 * for joining, question switching and homework display. Boxed fields such as ruleType and
 * startTime stay null when unset. The primitives and the share picture list start with defaults.
 * toString prints every field.
 */
package com.zalbevia.teacher.response.vo.publish_event;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class EventCreateRequest {

    /**
     * Codes for questionSwitchType, which starts at QUESTION_SWITCH_TYPE_NO_LIMIT, value 1.
     */
    public static final int QUESTION_SWITCH_TYPE_NO_LIMIT = 1;
    public static final int QUESTION_SWITCH_TYPE_AUTO_WHEN_COMPLETE = 3;

    public String title;
    public Introduction introductionV2;
    public String introduction;
    public Byte ruleType;
    public FormConfig formConfig;
    public ParticipateConfig participateConfig;
    public Long startTime;
    public Integer remedyTimes;
    public Integer deadlineDayAmount;
    /**
     * Pins the JSON key to coverUrl, so renaming the field keeps the key the same.
     */
    @SerializedName("coverUrl")
    private String coverUrl = null;
    public Long templateId;
    /**
     * Field initializers run through the no-arg constructor, so these defaults stay in place when
     * incoming JSON lacks the key.
     */
    public boolean forceJoin = true;
    public int questionSwitchType = QUESTION_SWITCH_TYPE_NO_LIMIT;
    public boolean teacherEnableHomeworkShow = true;

    /**
     * Collections.emptyList() is immutable. Calling add on it throws
     * UnsupportedOperationException, so set a mutable list first.
     */
    private List<String> sharePictureUrls = Collections.emptyList();

    public List<String> getSharePictureUrls() {
        return sharePictureUrls;
    }

    public void setSharePictureUrls(List<String> sharePictureUrls) {
        this.sharePictureUrls = sharePictureUrls;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String toString() {
        return "EventCreateRequest{" +
                "title='" + title + '\'' +
                ", introductionV2=" + introductionV2 +
                ", introduction='" + introduction + '\'' +
                ", ruleType=" + ruleType +
                ", formConfig=" + formConfig +
                ", participateConfig=" + participateConfig +
                ", startTime=" + startTime +
                ", remedyTimes=" + remedyTimes +
                ", deadlineDayAmount=" + deadlineDayAmount +
                ", coverUrl='" + coverUrl + '\'' +
                ", templateId=" + templateId +
                ", forceJoin=" + forceJoin +
                ", questionSwitchType=" + questionSwitchType +
                ", teacherEnableHomeworkShow=" + teacherEnableHomeworkShow +
                ", sharePictureUrls=" + sharePictureUrls +
                '}';
    }
}
