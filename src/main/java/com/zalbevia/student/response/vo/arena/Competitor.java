/*
 * Holds a battle participant's profile, the user's or another player's, with the same display
 * helpers as ArenaStudent: city and age fall back to a shared resource string, and the portrait
 * frame is created on first access.
 */
package com.zalbevia.student.response.vo.arena;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.PortraitFrame;
import com.zalbevia.student.response.vo.RankLevel;

import org.apache.commons.lang.StringUtils;

/**
 * 竞技者  基本信息 （包含自己或者他人)
 */
public class Competitor {
    public String name;

    public String portraitUrl;

    public String city;

    public RankLevel rankLevel;

    public PortraitFrame portraitFrame;

    public Integer age;



    /**
     * Stores the new default frame in the field, so a null frame is replaced only once.
     */
    public PortraitFrame resolvePortraitFrame() {
        if (portraitFrame == null) {
            portraitFrame = new PortraitFrame();
        }
        return portraitFrame;
    }

    public String resolveCity() {
        return StringUtils.isNotEmpty(city) ? city : Utils.getApp().getString(R.string.st_string_id1347);
    }

    /**
     * Age text is the number plus resource st_string_id1348; a null age gives the city fallback
     * string.
     */
    public String resolveAgeStr() {
        if (age != null) return age + Utils.getApp().getString(R.string.st_string_id1348);
        else return Utils.getApp().getString(R.string.st_string_id1347);

    }
}
