/*
 * Holds playback, translation and visibility settings with their defaults, an optional exam
 * config, and a nested repeat-publish schedule. RepeatPublishConfig stores the repeat time as
 * separate hour and minute fields. setRepeatTime fills them, and getRepeatEndTimeFromDDHHMMToLong
 * adds them to the end day to produce an absolute millisecond time.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.utils.DatetimeUtil;

public class HwConfig {
	public static final int PLAY_AUTO = 1;
	public static final int PLAY_MANUAL = 2;
	public static final int PLAY_DISABLED = 3;
	public static final int TRANS_HIDE = 1;
	public static final int TRANS_SHOW = 2;
	public static final int TRANS_NEVER = 3;
	public static final int SHOWOTHER_SHOW = 1;
	public static final int SHOWOTHER_HIDE = 2;
	
	public int play = PLAY_AUTO;
	public int translate = HwConfig.TRANS_SHOW;
	public int showOther = SHOWOTHER_SHOW;
	
	public boolean repeatPublish = false;
	public long publishTime = 0;

    public boolean commitAfterDeadline = true;
    public boolean enableContinuesClickReading = false;
    public ExamConfig examConfig;

    public int nativePlayCount = 1;

    // Full score of the read-aloud questions; null when not set.
    public Integer nativeFullScore;

    /**
     * Created eagerly, so repeatPublishConfig is non-null unless it is replaced.
     */
    public RepeatPublishConfig repeatPublishConfig = new RepeatPublishConfig();

    // 截止时间后是否可以作答
    public boolean isAfterDeadlineAnsweringAllowed = false;

    public Boolean teacherEnableHwShow;


    /**
     * Schedule fields start at -1 and the two switches start at false until they are set.
     */
    public static class RepeatPublishConfig {

        public boolean reservationPublishSwitch = false;
        public boolean repeatPublishSwitch = false;

        public long reservationPublishTime = -1; //预约发布的时间

        public long repeatPublishStartDayTime = -1; //作业重复的开始日期，DD天
        public long repeatPublishEndDayTime = -1; //作业重复的结束日期，DD天
        public long repeatPublishHour = -1; //作业重复发布的时间，HH:MM
        public long repeatPublishMinute = -1; //作业重复发布的时间，HH:MM


        //设置作业重复的相关信息
        public void setRepeatTime(long seconds){
            //根据秒数设置时间
            this.repeatPublishHour = seconds / 3600;
            // Splits seconds into an hour and a minute and drops the leftover seconds. For
            // example, 30600 gives hour 8 and minute 30, because 30600 % 3600 = 1800 and 1800 / 60
            // = 30.
            this.repeatPublishMinute = seconds % 3600 / 60;

        }

        /**
         * Expects setRepeatTime to have run first; otherwise hour and minute stay -1 and the
         * result lies 3,660,000 ms before the day base that DatetimeUtil returns.
         */
        public long getRepeatEndTimeFromDDHHMMToLong(){
            long EndDay = DatetimeUtil.INSTANCE.getStartOfDay(this.repeatPublishEndDayTime);
            long time = getTimeFromDDHHMMToLong(EndDay, this.repeatPublishHour, this.repeatPublishMinute);
            return time;
        }

        //从DD:HH:MM到long的转换
        public long getTimeFromDDHHMMToLong(long DD, long HH, long MM){
            //根据相对时间推算绝对时间
            long oneHourMillions = 60 * 60 * 1000;
            long oneMinuteMillions = 60 * 1000;
            // Adds the hour and minute as milliseconds to DD, which must already be in
            // milliseconds. Hour 8 and minute 30 add 28,800,000 + 1,800,000 = 30,600,000.
            long time = DD + HH * oneHourMillions  + MM * oneMinuteMillions;
            return time;
        }
    }
}
