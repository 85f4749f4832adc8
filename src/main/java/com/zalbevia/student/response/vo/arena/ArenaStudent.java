/*
 * Holds an arena user's profile and daily battle counters as public fields, with display helpers
 * that fill gaps. The resolve methods turn an empty city or a null age into the same app string
 * resource. They also lazily create a PortraitFrame, so callers of resolvePortraitFrame never get
 * null.
 */
package com.zalbevia.student.response.vo.arena;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.PortraitFrame;
import com.zalbevia.student.response.vo.RankLevel;

import org.apache.commons.lang.StringUtils;

/**
 * 竞技场用户信息
 */
public class ArenaStudent {

    /**
     * 用户id
     */
    public long id;
    /**
     * 用户姓名
     */
    public String name;
    /**
     * 用户头像
     */
    public String portraitUrl;
    /**
     * 用户等级信息
     */
    public RankLevel rankLevel;
    /**
     * 昵称
     */
    public String alias;
    /**
     * 用户积分
     */
    public long rankPoint;
    /**
     * 头像框对象
     */
    public PortraitFrame portraitFrame;
    /**
     * 今日剩余对战次数
     */
    public int todayBattleTimesRemaining;
    /**
     * 今日是否领取了分享的额外奖励
     */
    public boolean todayGotShareBonus;
    /**
     * 城市
     */
    public String city;

    /**
     * 年龄
     */
    public Integer age;

    /**
     * 生日
     */
    public long birthday;


    public String resolveCity() {
        // isNotEmpty treats both null and "" as missing, so either falls back to resource
        // st_string_id1347.
        return StringUtils.isNotEmpty(city) ? city : Utils.getApp().getString(R.string.st_string_id1347);
    }

    public String resolveAgeStr() {
        // Appends resource st_string_id1348 to the age number, e.g. age 12 gives "12" followed by
        // that text; a null age gives the same fallback string as resolveCity.
        if (age != null) return age + Utils.getApp().getString(R.string.st_string_id1348);
        else return Utils.getApp().getString(R.string.st_string_id1347);

    }

    /**
     * Stores the new default frame in the field, so later calls and direct reads of portraitFrame
     * see the same object.
     */
    public PortraitFrame resolvePortraitFrame() {
        if (portraitFrame == null) {
            portraitFrame = new PortraitFrame();
        }
        return portraitFrame;
    }

}
