/*
 * Event form settings: a type, a share-picture switch and the competition and daily configs.
 */
package com.zalbevia.student.response.vo;

public class FormConfig {

    public static final byte TYPE_ONE_STEP_PER_DAY = 1;
    public static final byte TYPE_COMPETITION = 2;


    public FormCompetitionConfig formCompetitionConfig; // 接力竞赛活动配置，配合type一起使用，type=2时，formCompetitionConfig由后台生成不能为空


    public Byte type;
    public boolean isSharePictureEnabled;
    public FormDailyStepConfig formDailyStepConfig;
    /**
     * Reuses FormDailyStepConfig for the course setting as well.
     */
    public FormDailyStepConfig formDailyCourseConfig;
}
