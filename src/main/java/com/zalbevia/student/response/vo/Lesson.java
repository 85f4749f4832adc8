package com.zalbevia.student.response.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a lesson with its topics, lock flags, star progress and the homework type-mode pairs it
 * supports. locateIndexByHwTypeMode points curListenTypeModeIndex at a given pair within
 * hwListenTypeAndModeList. It resets the index to 0 when the list is null or empty, and leaves it
 * unchanged when the pair is not found.
 */
public class Lesson {
    /**
     * Values for courseStatus.
     */
    public static final byte COURSE_STATUS_LOCKED = 1;                  //锁死，不可进入
    public static final byte COURSE_STATUS_NOT_STARTED_LEARNING = 2;    //可进入，还没开始学习，没有分数
    public static final byte COURSE_STATUS_LEARNING = 3;                //正常学习中

    public int id;
    public int bookId;
    public Integer idx; // 顺序
    public String info;
    public String label;
    public String imgPortraitUrl;
    public String imgLandscapeUrl;
    public int studyCount;
    public long createTime; //created time
    public byte status;              //1-正常显示 3-已经删除

    public ArrayList<Topic> topics;
    public boolean hasExplanation;//是否有讲解课程
    /**
     * Defaults to 0, so a lesson that was never located points at the first entry.
     */
    public int curListenTypeModeIndex;

    public byte courseStatus;         //1-锁死，不给进入；2-开放，但没有开始学习，没有得到分数；3-已开始学习，正常进入
    /**
     * courseStar and courseTotalStar are separate ints; nothing here keeps the first at or below
     * the second.
     */
    public int courseStar;  //作业列表中显示，该作业得了的Score/作业列表总Score
    public int courseTotalStar;
    public boolean needAheadViewLock;
    public boolean needClassLock;
    public List<HwTypeAndMode> hwListenTypeAndModeList;//timeline作业列表中的所有支持type-mode
    public List<HwTypeAndMode> localTypeModeList;//b端布置作业存在一个lesson，不同作业分到不同topic，加入timeline时，只记录了lesson，需要在拿到boardcardrsp以后将具体的type-mode设置上。

    /**
     * Matching uses equals, which HwTypeAndMode inherits from Object, so only the same instance
     * matches. Example: with list [a, b], passing b sets the index to 1, while passing a new
     * object with b's field values leaves the index unchanged.
     */
    public void locateIndexByHwTypeMode(HwTypeAndMode hwTypeAndMode) {
        if (hwListenTypeAndModeList == null || hwListenTypeAndModeList.isEmpty()) {
            this.curListenTypeModeIndex = 0;
        } else if (hwListenTypeAndModeList.contains(hwTypeAndMode)) {
            for (int i = 0; i < hwListenTypeAndModeList.size(); i++) {
                if (hwListenTypeAndModeList.get(i).equals(hwTypeAndMode)) {
                    this.curListenTypeModeIndex = i;
                    break;
                }
            }
        }
    }
}
