/*
 * Holds one student's copy of a published homework as the server sends it, with status, scoring,
 * teacher feedback, reject data and practice statistics, and also decides which screen opens it.
 * resolveQuestionSkipRate derives a skip ratio from two counters. resolveRnVAppParams turns type,
 * mode, fromType and foreignId into parameters for a React Native page. gotoStudentHwPage picks a
 * route by the numeric type: a web page whose URL comes from a config request, a React Native page
 * built from resolveRnVAppParams, or the cover screen. The type field must be non-null before
 * either routing method runs, because each comparison unboxes it.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.hw.StudentHwCoverActivity;
import com.zalbevia.teacher.manager.ReactNativeManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.VAppConfigResponse;

import java.util.List;

public class StudentHomework {
    public static final Integer MEDAL_TYPE_GOOD = 1;
    /**
     * Values for status; being bytes, they compare directly with the primitive status field, whose
     * default of 0 is none of them.
     */
    public static final byte STATUS_DELETED = -1;
    public static final byte STATUS_PUBLISHED = 1;
    public static final byte STATUS_FINISHED = 2;
    public static final byte STATUS_JUDGED = 3;
    public static final byte STATUS_ABANDON = 4;
    /**
     * Values for fromType; resolveRnVAppParams only tells FROM_TYPE_EXERCISE apart from the rest,
     * so homework and event-task records with types 20 to 22 open the same judging page.
     */
    public static final byte FROM_TYPE_HOMEWORK = 1;//普通作业的类型
    public static final byte FROM_TYPE_EXERCISE = 2;//练一练的类型
    public static final byte FROM_TYPE_EVENT_TASK = 3;//任务的类型
    //ifly默认阈值
    public static final double IFLY_FULL_SCORE = 5.0;
    public static final double IFLY_DEFAULT_EXCELLENT = 4.0;
    public static final double IFLY_DEFAULT_GOOD = 2.5;
    public long id;
    public Integer classId;
    public Integer teacherId;
    public int studentId;
    public int homeworkId;
    public long publishTime;
    /**
     * Boxed, so it can be absent; both routing methods compare it with int literals, which unboxes
     * it and throws NullPointerException when it is null.
     */
    public Byte type;
    public byte mode;
    public Long finishTime;
    public Long deadlineTime;
    public Long judgeTime;
    public Long updateTime;
    public byte status;
    public String title;
    /**
     * Whole-number score; decimalScore carries a fractional score typed by the teacher, so one
     * record can hold both.
     */
    public Integer score;
    public int classHomeworkId;
    public String comment;//评语
    public Student student;
    public Teacher teacher;
    public MediaData audioCmtData;
    public List<MediaData> audioCmtDataList;//老师讲评列表
    public Integer fullScore;
    public Long lastRemindTime;//老师最近一次催完成的时间
    public Integer medalType; //是否给了勋章
    public boolean isRejectable;//是否可驳回
    public Integer suggestScore;//智能建议分
    public Integer credit;//作业的学分
    public double practiceCorrectRate;
    public long practiceLength;
    public boolean isExercise;//判断类型是否为exercise
    public int totalFinishedCount;//完成的优秀作品的人数
    public Integer totalPublishCount;//布置总人数
    public String coverUrl;
    public boolean isRejected;//是否被打回
    public MediaData audioRejData;//学生reject重新作答的批注数据
    public String rejectText;

    /**
     * Null when the server sends no threshold; the IFLY_DEFAULT constants above hold the values
     * named in these two comments.
     */
    public Double iflyGoodThreshold;//默认为2.5分
    public Double iflyExcellentThreshold;//默认为4分

    public boolean isTeacherViewed;

    public long foreignId;

    public boolean isSelected;

    public byte fromType;

    public List<String> audioNameList;//跟读临时语音文件的名字
    public List<Integer> lengthList;//跟读临时语音文件的时长
    public List<String> nativeAudioNameList;
    public List<Integer> nativeLengthList;

    public boolean teacherEnableHwShow;
    public boolean showHwShowConfig;

    public double masterWordRate;
    public int needAnswerQuestionCount;
    public int skippedQuestionCount;

    public Float decimalSuggestScore;
    public Float decimalScore;//老师手动输入的小数分数

    public long totalStudyLength;// 作业完成耗时

    //服务器时间戳
    public long serverTime;

    /**
     * Returns skippedQuestionCount divided by needAnswerQuestionCount, e.g. 3 skipped of 12 gives
     * 0.25. When either count is 0 it returns 0 without dividing, so a record with no questions
     * never yields Infinity or NaN. The cast to float happens before the division, which keeps it
     * from being integer division, where 3 / 12 would give 0.
     */
    public float resolveQuestionSkipRate() {
        float result = 0;
        if (this.needAnswerQuestionCount != 0 && this.skippedQuestionCount != 0) {
            result = (float) this.skippedQuestionCount / this.needAnswerQuestionCount;
        }
        return result;
    }

    /**
     * Builds parameters for the React Native page that shows this record. The id, type and mode
     * are always copied; pageId is set only for types 20, 21, 22 and 100, and foreignId only for
     * type 100, so any other type returns parameters with no page chosen. Within 20 to 22, a
     * record whose fromType is FROM_TYPE_EXERCISE gets page_teacher_viewExercise and every other
     * fromType gets page_teacher_judge.
     */
    public VAppParams resolveRnVAppParams() {
        VAppParams vAppParams = new VAppParams();
        vAppParams.studentHomeworkId = this.id;
        vAppParams.hwType = this.type;
        vAppParams.hwMode = this.mode;
        if (this.type == 20 || this.type == 21 || this.type == 22) {
            if (this.fromType == FROM_TYPE_EXERCISE) {
                vAppParams.pageId = "page_teacher_viewExercise";
            } else {
                vAppParams.pageId = "page_teacher_judge";
            }
        } else if (this.type == 100) {
            vAppParams.pageId = "page_teacher_foreign_viewStudentHw";
            vAppParams.foreignId = this.foreignId;
        }
        return vAppParams;
    }

    /**
     * Opens the screen for one homework record by its type. Types 14/15 and 17/18 first request a
     * VApp configuration, with 3 and 12 respectively, and open its webPageUrl in a web view,
     * passing only the record id. Types 20, 21, 22 and 100 open a React Native page from
     * resolveRnVAppParams, so this list must match the types that method gives a pageId. Any other
     * type opens the cover screen with the whole record.
     */
    public static void gotoStudentHwPage(final BaseActivity baseActivity, final StudentHomework studentHomework) {
        if (studentHomework.type == 14 || studentHomework.type == 15) {
            // The loading overlay shown here is hidden in both onSuccess and onFailure, so every
            // finished request clears it.
            baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
            baseActivity.getNetworkManager().getVAppConfig(3, new RequestListener<VAppConfigResponse>() {
                @Override
                public void onSuccess(VAppConfigResponse rsp) {
                    baseActivity.hideLoading();
                    VAppParams params = new VAppParams();
                    params.studentHomeworkId = studentHomework.id;
                    VAPPWebViewActivity.Start(baseActivity, rsp.vAppConfig.webPageUrl, params);
                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    baseActivity.hideLoading();
                    // Failure reporting is left to the network manager, and no screen opens.
                    baseActivity.getNetworkManager().handleNetworkFailure(e, throwable);
                }
            });
        } else if (studentHomework.type == 17 || studentHomework.type == 18) {
            baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
            // Same flow as the branch above; only the config key passed differs.
            baseActivity.getNetworkManager().getVAppConfig(12, new RequestListener<VAppConfigResponse>() {
                @Override
                public void onSuccess(VAppConfigResponse rsp) {
                    baseActivity.hideLoading();
                    VAppParams params = new VAppParams();
                    params.studentHomeworkId = studentHomework.id;
                    VAPPWebViewActivity.Start(baseActivity, rsp.vAppConfig.webPageUrl, params);
                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    baseActivity.hideLoading();
                    baseActivity.getNetworkManager().handleNetworkFailure(e, throwable);
                }
            });
        } else if (studentHomework.type == 20 || studentHomework.type == 21 || studentHomework.type == 100 || studentHomework.type == 22) {
            ReactNativeManager.startNewPage(baseActivity, studentHomework.resolveRnVAppParams(), null);
        } else {
            StudentHwCoverActivity.Start(baseActivity, studentHomework);
        }
    }

    /**
     * Prints every instance field except serverTime; nested objects and lists print through their
     * own toString.
     */
    @Override
    public String toString() {
        return "StudentHomework{" +
                "id=" + id +
                ", classId=" + classId +
                ", teacherId=" + teacherId +
                ", studentId=" + studentId +
                ", homeworkId=" + homeworkId +
                ", publishTime=" + publishTime +
                ", type=" + type +
                ", mode=" + mode +
                ", finishTime=" + finishTime +
                ", deadlineTime=" + deadlineTime +
                ", judgeTime=" + judgeTime +
                ", updateTime=" + updateTime +
                ", status=" + status +
                ", title='" + title + '\'' +
                ", score=" + score +
                ", classHomeworkId=" + classHomeworkId +
                ", comment='" + comment + '\'' +
                ", student=" + student +
                ", teacher=" + teacher +
                ", audioCmtData=" + audioCmtData +
                ", audioCmtDataList=" + audioCmtDataList +
                ", fullScore=" + fullScore +
                ", lastRemindTime=" + lastRemindTime +
                ", medalType=" + medalType +
                ", isRejectable=" + isRejectable +
                ", suggestScore=" + suggestScore +
                ", isExercise=" + isExercise +
                ", totalFinishedCount=" + totalFinishedCount +
                ", coverUrl='" + coverUrl + '\'' +
                ", totalPublishCount=" + totalPublishCount +
                ", isRejected=" + isRejected +
                ", audioRejData=" + audioRejData +
                ", rejectText='" + rejectText + '\'' +
                ", credit=" + credit +
                ", iflyExcellentThreshold=" + iflyExcellentThreshold +
                ", iflyGoodThreshold=" + iflyGoodThreshold +
                ", isTeacherViewed=" + isTeacherViewed +
                ", practiceCorrectRate=" + practiceCorrectRate +
                ", practiceLength=" + practiceLength +
                ", foreignId=" + foreignId +
                ", isSelected=" + isSelected +
                ", fromType=" + fromType +
                ", audioNameList=" + audioNameList +
                ", lengthList=" + lengthList +
                ", nativeAudioNameList=" + nativeAudioNameList +
                ", nativeLengthList=" + nativeLengthList +
                ", teacherEnableHwShow=" + teacherEnableHwShow +
                ", showHwShowConfig=" + showHwShowConfig +
                ", masterWordRate=" + masterWordRate +
                ", needAnswerQuestionCount=" + needAnswerQuestionCount +
                ", skippedQuestionCount=" + skippedQuestionCount +
                ", decimalSuggestScore=" + decimalSuggestScore +
                ", decimalScore=" + decimalScore +
                ", totalStudyLength=" + totalStudyLength +
                '}';
    }
}
