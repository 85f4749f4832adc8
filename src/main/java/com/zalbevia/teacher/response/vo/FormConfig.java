/*
 * Form settings: a nullable type code with daily-step and competition sub-configs held side by
 * side.
 */
package com.zalbevia.teacher.response.vo;

public class FormConfig {


    public final static byte TYPE_ONE_STEP_PER_DAY = 1;
    public final static byte TYPE_COMPETITION = 2;


    public Byte type;

    public FormDailyStepConfig formDailyStepConfig;

    public FormCompetitionConfig formCompetitionConfig;
}
