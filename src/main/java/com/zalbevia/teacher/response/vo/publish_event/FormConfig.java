/*
 * Chooses an event's form by a byte type code and carries both sub-configs side by side, daily
 * step and competition, so the type decides which one applies. The share picture switch is kept
 * private behind a getter and setter.
 */
package com.zalbevia.teacher.response.vo.publish_event;

import com.google.gson.annotations.SerializedName;

public class FormConfig {

    public static final byte TYPE_ONE_STEP_PER_DAY = 1;
    public static final byte TYPE_COMPETITION = 2;

    /**
     * Boxed, so null means no type was given; codes 1 and 2 are declared above.
     */
    public Byte type;
    public FormDailyStepConfig formDailyStepConfig;
    public FormCompetitionConfig formCompetitionConfig;
    /**
     * Pins the JSON key to the field's current name. Without it, a field rename would change the
     * key even though the accessors would keep their names.
     */
    @SerializedName("isSharePictureEnabled")
    private boolean isSharePictureEnabled = true;

    public FormConfig() {
    }

    /**
     * Sets only type and the daily step config. The competition config stays null and the share
     * switch keeps its default of true.
     */
    public FormConfig(Byte type, FormDailyStepConfig formDailyStepConfig) {
        this.type = type;
        this.formDailyStepConfig = formDailyStepConfig;
    }

    public boolean isSharePictureEnabled() {
        return isSharePictureEnabled;
    }

    public void setSharePictureEnabled(boolean sharePictureEnabled) {
        isSharePictureEnabled = sharePictureEnabled;
    }

    @Override
    public String toString() {
        return "FormConfig{" +
                "type=" + type +
                ", formDailyStepConfig=" + formDailyStepConfig +
                ", formCompetitionConfig=" + formCompetitionConfig +
                ", isSharePictureEnabled=" + isSharePictureEnabled +
                '}';
    }
}
