/*
 * Holds one class's homework record (counts, scores, times, linked homework and class) and turns
 * its type and mode into display and navigation choices. resolveHomeworkType and
 * resolveHomeworkMode use the record's own nullable type and mode first and fall back to the
 * linked homework. Every instance helper starts from those two values. The icon, title and colour
 * mappings each check mode 1 before looking at type, so mode 1 overrides any type. gotoClassHwPage
 * sends types 20, 21, 22 and 100 to a React Native page built from resolveRnVAppParams, and every
 * other type to HwCoverActivity.
 */
package com.zalbevia.teacher.response.vo;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.hw.HwCoverActivity;
import com.zalbevia.teacher.consts.HwTypeConsts;
import com.zalbevia.teacher.manager.ReactNativeManager;

import java.util.List;

public class ClassHomework {

    public int id;
    public int classId;
    public int teacherId;
    public String title;
    public Boolean teacherEnableHwShow;
    public int homeworkId;
    public long foreignId;
    public byte status;
    public Integer fullScore;
    public int finishedCount;
    public int judgedCount;
    public int unfinishedCount;
    public int giveupCount;
    public Integer avgScore;
    public Float decimalAvgScore;
    public long avgPracticeLength;
    public long avgTotalStudyLength;
    public long judgeTime;
    public long createTime;
    public long publishTime;
    /**
     * Nullable; when null, resolveHomeworkType reads homework.type instead.
     */
    public Byte type;
    /**
     * Nullable; when null, resolveHomeworkMode reads homework.mode instead.
     */
    public Byte mode;
    public Long deadlineTime;
    public double wordMasterRate;
    /**
     * Fallback source for type and mode; it must be non-null whenever either of them is null, or
     * the resolve methods throw NullPointerException.
     */
    public Homework homework;
    public Clazz clazz;
    public List<StudentHomework> studentHwList;
    /**
     * 练习 提交数量
     */
    public int practiceTotalAnswerCount;
    /**
     * 练习 批改数量
     */
    public int practiceCorrectAnswerCount;
    /**
     * 练习 正确率
     */
    public double practiceCorrectRate;
    /**
     * 练习 未查看数量
     */
    public int practiceUnviewedCount;

    public static final byte STATUS_SCHEDULED = 20;

    // 是否微课
    public boolean isMicroLesson;

    // 是否收藏
    public boolean isCollect;

    // 优先使用自身的 type，为空时取 homework 的 type
    public byte resolveHomeworkType() {
        // Example: with type 20, the result is 20 whatever homework holds; with type null and
        // homework.type 14, the result is 14.
        return type != null ? type : homework.type;
    }

    // 优先使用自身的 mode，为空时取 homework 的 mode
    public byte resolveHomeworkMode() {
        return mode != null ? mode : homework.mode;
    }

    public int getDrawableByHwType(boolean isSelected) {
        // isMicroLesson changes the result only for type 20, where it switches to the micro-lesson
        // icon pair.
        return resolveDrawable(resolveHomeworkType(), resolveHomeworkMode(), isSelected, isMicroLesson);
    }

    public static int resolveDrawable(byte typeVar, byte modeVar, boolean isSelected) {
        // Passes isMicroLesson as false, so through this overload type 20 always gets the practice
        // or personality icon.
        return resolveDrawable(typeVar, modeVar, isSelected, false);
    }

    /**
     * Returns a drawable resource id, and each branch has a selected and an unselected icon. Mode
     * 1 is checked first and wins over any type; type 22 gets the same pair. Example: type 14 with
     * mode 9 gives ic_personality_g when selected, but type 14 with mode 1 gives ic_trainear_n.
     * Types not listed, such as 2 or 7, fall through to ic_unknow.
     */
    public static int resolveDrawable(byte typeVar, byte modeVar, boolean isSelected, boolean isMicroLesson) {

        // 小班课模式的drawable独立处理
        if(modeVar == 1){

            if (isSelected) {
                return R.drawable.ic_trainear_n;
            } else {
                return R.drawable.ic_trainear;
            }
        }

        // 按作业类型区分
        if (typeVar == 1 || typeVar == 10 || typeVar == 9) {

            if (isSelected) {
                return R.drawable.ic_listen_read_n;
            } else {
                return R.drawable.ic_gendu;
            }

        } else if (typeVar == 4) {

            if (isSelected) {
                return R.drawable.ic_video_dub_n;
            } else {
                return R.drawable.ic_peiyin;
            }

        } else if (typeVar == 3 || typeVar == 5) {

            if (isSelected) {
                return R.drawable.ic_video_record_n;
            } else {
                return R.drawable.ic_video_record;
            }

        } else if (typeVar == 6) {

            if (isSelected) {
                return R.drawable.ic_clickread_n;
            } else {
                return R.drawable.ic_clickread;
            }

        } else if (typeVar == 11) {

            if (isSelected) {
                return R.drawable.ic_choice_n;
            } else {
                return R.drawable.ic_choice;
            }

        } else if (typeVar == 13) {

            if (isSelected) {
                return R.drawable.ic_miniclass_d;
            } else {
                return R.drawable.ic_miniclass;
            }

        } else if (typeVar == 14) {
            // Type 14 splits on mode: modes 9 and 8 have their own icons, and any other mode uses
            // the after-school practice pair.
            if (modeVar == 9) {
                if (isSelected) {
                    return R.drawable.ic_personality_g;
                } else {
                    return R.drawable.ic_personality_2;
                }
            } else if (modeVar == 8) {
                if(isSelected) {
                    return R.drawable.ic_ic_interactivevideo_g;
                } else {
                    return R.drawable.ic_interactivevideo;
                }
            } else {
                if (isSelected) {
                    return R.drawable.ic_practiceafterschool2;
                } else {
                    return R.drawable.ic_practiceafterschool;
                }
            }
        } else if (typeVar == 15) {
            // Type 15 uses ic_preview when unselected but shares ic_practiceafterschool2 with type
            // 14 when selected.
            if (isSelected) {
                return R.drawable.ic_practiceafterschool2;
            } else {
                return R.drawable.ic_preview;
            }
        } else if(typeVar == 16) {
            if(isSelected) {
                return R.drawable.icon_culling_v;
            } else {
                return R.drawable.icon_culling_b;
            }
        } else if (typeVar == 17 || typeVar == 18) {

            if (isSelected) {
                return R.drawable.ic_ket_g;
            } else {
                return R.drawable.ic_ket;
            }
        } else if (typeVar == 19) {
            if (isSelected) {
                return R.drawable.ic_miniclass_d;
            } else {
                return R.drawable.ic_miniclass;
            }
        } else if (typeVar == 20) {
            // isMicroLesson is tested before mode, so a micro lesson with mode 12 still gets the
            // micro-lesson icon, the same pair as types 13 and 19.
            if(isMicroLesson){
                if (isSelected) {
                    return R.drawable.ic_miniclass_d;
                } else {
                    return R.drawable.ic_miniclass;
                }
            }

            if (modeVar == 12) {
                if (isSelected) {
                    return R.drawable.ic_personality_g;
                } else {
                    return R.drawable.ic_personality_2;
                }

            } else {
                if (isSelected) {
                    return R.drawable.ic_newpractice2;
                } else {
                    return R.drawable.ic_newpractice1;
                }
            }


        } else if (typeVar == 21) {
            if (isSelected) {
                return R.drawable.ic_test2;
            } else {
                return R.drawable.ic_test;
            }

        } else if (typeVar == 100) {
            if (isSelected) {
                return R.drawable.ic_game_grey;
            } else {
                return R.drawable.ic_game;
            }
        } else if (typeVar == 22) {
            if (isSelected) {
                return R.drawable.ic_trainear_n;
            } else {
                return R.drawable.ic_trainear;
            }
        } else {

            return R.drawable.ic_unknow;
        }
    }

    public String getTitleByHwType() {
        // Takes the same inputs as getDrawableByHwType: the fallback type, the fallback mode and
        // the record's isMicroLesson.
        return resolveHwTitle(resolveHomeworkType(), resolveHomeworkMode(), isMicroLesson);
    }

    public static void gotoClassHwPage(final BaseActivity activity, final ClassHomework classHomework) {

        // Only the resolved type decides the route, and mode is not consulted, so a mode 1
        // homework of type 20 still opens the React Native page.
        byte hwType = classHomework.resolveHomeworkType();

        // These types must match the cases to which resolveRnVAppParams gives a pageId; a type
        // added here but not there builds params with no page id set.
        if (hwType == 20
            || hwType == 21
            || hwType == 100
            || hwType == 22) {

            ReactNativeManager.startNewPage(activity, classHomework.resolveRnVAppParams(), null);
        } else {
            HwCoverActivity.Start(activity, classHomework);
        }
    }

    public static String resolveHwTitle(byte type, byte mode) {

        // Passes isMicroLesson as false, so titles for type 20 come only from mode.
        return resolveHwTitle(type, mode, false);
    }

    /**
     * Uses the same branch order as resolveDrawable: mode 1 first, then type, with the final else
     * catching unlisted types. Mode 1 and type 22 both read string te_string_id442 through the
     * application context from Utils.getApp(), and unlisted types read te_string_id443. The other
     * branches use HwTypeConsts values, with types 13 and 19 sharing MICRO_LESSON.
     */
    public static String resolveHwTitle(byte type, byte mode, boolean isMicroLesson) {
        String title = "";
        if (mode == 1) {

            title = Utils.getApp().getString(R.string.te_string_id442);

        } else if (type == 1 ||
            type == 10 ||
            type == 9) {

            title = HwTypeConsts.LISTEN_READ;

        } else if (type == 4) {

            title = HwTypeConsts.VIDEO_DUB;

        } else if (type == 3 || type == 5) {

            title = HwTypeConsts.RECORD_VIDEO;

        } else if (type == 6) {

            title = HwTypeConsts.CLICK_READ;

        } else if (type == 11) {

            title = HwTypeConsts.MIX;

        } else if (type == 13) {

            title = HwTypeConsts.MICRO_LESSON;

        } else if (type == 14) {

            if (mode == 9) {
                title = HwTypeConsts.CUSTOMIZED_PRACTICE;
            } else if (mode == 8) {
                title = HwTypeConsts.INTERACTIVE_VIDEO;
            } else {
                title = HwTypeConsts.AFTER_SCHOOL_EXERCISE;
            }
        } else if (type == 15) {
            title = HwTypeConsts.BEFORE_LESSON;
        } else if(type == 16) {
            title = HwTypeConsts.QB_EXERCISE;
        } else if (type == 17 || type == 18) {

            title = HwTypeConsts.KET;
        } else if (type == 19) {

            title = HwTypeConsts.MICRO_LESSON;
        }
        else if (type == 20) {
            // Example: type 20 with mode 12 gives MICRO_LESSON when isMicroLesson is set and
            // CUSTOMIZED_PRACTICE otherwise; with any other mode the non-micro title is
            // MIX_CONTENT.
            if(isMicroLesson){
                title = HwTypeConsts.MICRO_LESSON;
            } else{

                if(mode == 12){
                    title = HwTypeConsts.CUSTOMIZED_PRACTICE;
                }
                else {
                    title = HwTypeConsts.MIX_CONTENT;
                }
            }

        } else if (type == 21) {

            title = HwTypeConsts.EXAM;
        } else if (type == 100) {
            title = HwTypeConsts.ARENA;
        } else if (type == 22) {
            title = Utils.getApp().getString(R.string.te_string_id442);
        } else {

            title = Utils.getApp().getString(R.string.te_string_id443);
        }

        return title;
    }

    /**
     * Picks a colour resource with the same mode-1-first order as the icon and title, but type 20
     * splits only on mode 12 and has no micro-lesson case. Mode 1 and types 1, 9, 10 and 22 all
     * use te_red_a, and unlisted types use te_black_a.
     */
    public int getColorByHwType() {

        int color = 0;

        byte type = resolveHomeworkType();
        byte mode = resolveHomeworkMode();

        if (mode == 1) {

            color = R.color.te_red_a;

        } else if (type == 1 ||
            type == 10 ||
            type == 9) {

            color = R.color.te_red_a;

        } else if (type == 4) {

            color = R.color.te_green_a;

        } else if (type == 3 || type == 5) {

            color = R.color.te_blue_a;

        } else if (type == 6) {

            color = R.color.te_yellow_c;

        } else if (type == 11) {

            color = R.color.te_green_a;

        } else if (type == 13) {

            color = R.color.te_yellow_b;

        } else if (type == 14) {

            if (mode == 9) {
                color = R.color.te_green_g;
            } else if (mode == 8) {
                color = R.color.te_red_f;
            } else {
                color = R.color.te_pink_b;
            }
        } else if (type == 15) {
            color = R.color.te_blue_k;
        } else if(type == 16) {
            color = R.color.te_green_h;
        } else if (type == 17 || type == 18) {

            color = R.color.te_red_g;
        } else if (type == 19) {

            color = R.color.te_yellow_b;
        } else if (type == 20) {

            if (mode == 12) {
                color = R.color.te_green_g;
            } else {
                color = R.color.te_orange_c;
            }

        } else if (type == 21) {

            color = R.color.te_blue_n;
        } else if (type == 100) {
            color = R.color.te_purple_a;
        } else if (type == 22) {
            color = R.color.te_red_a;
        } else {

            color = R.color.te_black_a;
        }

        // Resolves the resource id to a colour int through the application context, so callers
        // receive a colour value rather than an R.color id.
        return ContextCompat.getColor(Utils.getApp(), color);
    }

    /**
     * Builds the React Native page parameters. It always sets the homework id and the resolved
     * type and mode, then chooses a page id by type. Types 20, 21 and 22 share the class homework
     * page, and type 100 gets its own page plus foreignId. Any other type leaves pageId and
     * foreignId as a fresh VAppParams has them.
     */
    public VAppParams resolveRnVAppParams() {
        VAppParams vAppParams = new VAppParams();
        byte hwType = resolveHomeworkType();

        vAppParams.classHomeworkId = id;
        vAppParams.hwType = hwType;
        vAppParams.hwMode = resolveHomeworkMode();

        if (hwType == 20
            || hwType == 21
            || hwType == 22) {


            vAppParams.pageId = "page_teacher_class_homework";
        } else if (hwType == 100) {

            vAppParams.pageId = "page_teacher_foreign_viewClassHw";
            vAppParams.foreignId = foreignId;
        }

        return vAppParams;
    }
}
