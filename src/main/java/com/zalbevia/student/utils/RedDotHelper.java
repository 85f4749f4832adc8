/*
 * Remembers which red-dot hints have been dismissed by storing a RedDot object in preferences
 * under PREFBASE, keyed by hint type and an optional code. consumeRedDot writes the record, and
 * isRedDotConsumed reports whether a matching record exists.
 */
package com.zalbevia.student.utils;

import com.blankj.utilcode.util.Utils;

public class RedDotHelper {

    static final String PREFBASE = "com_tiantian_student";

    public static boolean isRedDotConsumed(int type) {
        return isRedDotConsumed(type, null);
    }

    /**
     * With no code, any stored record counts as consumed. With a code, the stored code must also
     * be equal.
     */
    public static boolean isRedDotConsumed(int type, String code) {
        RedDot dot = (RedDot) DataUtils.GetPreferenceObject(Utils.getApp(), PREFBASE, resolveKey(type, code), RedDot.class);
        if (dot == null) {
            return false;
        } else if (code == null) {
            return true;
        } else if (code.equals(dot.code)) {
            return true;
        } else {
            return false;
        }
    }

    public static void consumeRedDot(int type) {
        consumeRedDot(type, null);
    }

    public static void consumeRedDot(int type, String code) {
        RedDot dot = new RedDot(type, code);
        DataUtils.SetPreferenceObject(Utils.getApp(), PREFBASE, resolveKey(type, code), dot);
    }

    private static String resolveKey(int type, String code) {
        // Keys join the fixed prefix, the type and the code: type 1 with code "abc" gives
        // "REDDOT_TYPE1abc", and type 1 without a code gives "REDDOT_TYPE1".
        return "REDDOT_TYPE" + type + (code == null ? "" : code);
    }

    /**
     * The stored value holds the type and the code it was consumed for; the constants below are
     * the known hint types.
     */
    public static class RedDot {
        //书房点击小宝箱
        public static final int TYPE_CLICK_TREASUREBOX = 1;
        //书房点击新上架帽子
        public static final int TYPE_CLICK_HEADWEAR = 2;
        //整点带他回书房弹出规则之后
        public static final int TYPE_EVENT_SHOW_RULE_DIALOG = 3;
        //"我的"点击等级卡片之后
        public static final int TYPE_ME_INFO_PROGRESS = 4;
        //首页显示 每日一练 签到引导
        public static final int TYPE_DAILY_SIGN_GUIDE = 5;

        public int type;
        public String code;

        public RedDot() {

        }

        public RedDot(int type, String code) {
            this.type = type;
            this.code = code;
        }
    }

}
