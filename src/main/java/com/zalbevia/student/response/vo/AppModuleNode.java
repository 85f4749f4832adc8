/*
 * Describes one node in a tree of app modules, with display data such as icons, title, links,
 * background and title color, and further nodes in childList. Type codes are grouped by number:
 * the leading digits pick the tab (11 class, 12 study, 13 discover, 14 me) and the thousands digit
 * picks a section within that tab. The codes ending in 099 or 199 serve as base types for their
 * section. checkBaseType lets a node whose own type is not recognized still match a base type
 * through fallbackType.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class AppModuleNode {

    public static final int TYPE_STUDENT_ROOT = 0;

    public static final int TYPE_STUDENT_CLASS_TAB = 110000;
    public static final int TYPE_STUDENT_CLASS_TAB_BOOK = 110001;
    public static final int TYPE_STUDENT_CLASS_TAB_HW = 110002;
    public static final int TYPE_STUDENT_CLASS_TAB_LIVEROOM_AD = 110003;
    public static final int TYPE_STUDENT_CLASS_TAB_EVENT_AD = 110004;
    public static final int TYPE_STUDENT_CLASS_TAB_CLASS_LIST = 110005;
    public static final int TYPE_STUDENT_CLASS_TAB_EVENT_LIST = 110006;
    /**
     * Each section has a _BASE code at its 099 position, such as 110099 for the class tab's first
     * section. That code can be passed to checkBaseType so that nodes carrying it as fallbackType
     * match.
     */
    public static final int TYPE_STUDENT_CLASS_TAB_AD_BASE = 110099;

    public static final int TYPE_STUDENT_CLASS_TAB_HEADER = 111000;
    public static final int TYPE_STUDENT_CLASS_TAB_CHECKIN = 111001;
    public static final int TYPE_STUDENT_CLASS_TAB_MESSAGE = 111002;
    public static final int TYPE_STUDENT_CLASS_TAB_HEADER_BASE = 111099;

    public static final int TYPE_STUDENT_CLASS_TAB_FUNCTION = 112000;
    public static final int TYPE_STUDENT_CLASS_TAB_HW_SHOW = 112001;
    public static final int TYPE_STUDENT_CLASS_TAB_ANNOUNCEMENT = 112002;
    public static final int TYPE_STUDENT_CLASS_TAB_EVENT = 112003;
    public static final int TYPE_STUDENT_CLASS_TAB_LIVE = 112004;
    public static final int TYPE_STUDENT_CLASS_TAB_RANK = 112005;
    public static final int TYPE_STUDENT_CLASS_TAB_COURSEPLAN = 112006;
    public static final int TYPE_STUDENT_CLASS_TAB_INTERACT_CLASS = 112007;
    public static final int TYPE_STUDENT_CLASS_TAB_FUNCTION_BASE = 112099;

    public static final int TYPE_STUDENT_STUDY_TAB = 120000;
    public static final int TYPE_STUDENT_STUDY_TAB_BOOK_SECTION_BRIEF = 120001;
    public static final int TYPE_STUDENT_STUDY_TAB_POCKET_BOOK = 120002;
    public static final int TYPE_STUDENT_STUDY_TAB_BOOK_SECTION_DETAIL = 120003;
    public static final int TYPE_STUDENT_STUDY_TAB_AD_BASE = 120099;

    public static final int TYPE_STUDENT_STUDY_TAB_HEADER = 121000;
    public static final int TYPE_STUDENT_STUDY_TAB_SEARCH_BOOK = 121001;
    public static final int TYPE_STUDENT_STUDY_TAB_RECENT_BOOK = 121002;
    public static final int TYPE_STUDENT_STUDY_TAB_ACTIVATE_BOOK = 121003;

    public static final int TYPE_STUDENT_STUDY_TAB_FUNCTION = 122000;
    public static final int TYPE_STUDENT_STUDY_TAB_FUNCTION_ACTIVATE_BOOK = 122001;
    public static final int TYPE_STUDENT_STUDY_TAB_FUNCTION_BOOK_LIST = 122002;

    public static final int TYPE_STUDENT_DISCOVER_TAB = 130000;
    public static final int TYPE_STUDENT_DISCOVER_TAB_BANNER = 130001;
    public static final int TYPE_STUDENT_DISCOVER_TAB_CREDIT_MALL = 130002;
    public static final int TYPE_STUDENT_DISCOVER_TAB_ARENA = 130003;
    public static final int TYPE_STUDENT_DISCOVER_TAB_NELTS = 130004;
    public static final int TYPE_STUDENT_DISCOVER_TAB_YEAR_REPORT = 130005;
    public static final int TYPE_STUDENT_DISCOVER_TAB_YEAR_REPORT_2019 = 130006;
    public static final int TYPE_STUDENT_DISCOVER_TAB_ENTRANCE_TEST = 130007;

    public static final int TYPE_STUDENT_DISCOVER_TAB_BANNER_LIST = 130010;

    public static final int TYPE_STUDENT_DISCOVER_TAB_AD_BASE = 130099;

    public static final int TYPE_STUDENT_ME_TAB = 140000;
    public static final int TYPE_STUDENT_ME_TAB_MEDAL = 140001;

    public static final int TYPE_STUDENT_ME_TAB_STAT = 141000;

    public static final int TYPE_STUDENT_ME_TAB_FUNCTION = 142000;
    /**
     * The me tab's function entries sit in the 1421xx range under this category code, so their
     * base is 142199 rather than 142099.
     */
    public static final int TYPE_STUDENT_ME_TAB_FUNCTION_CATEGORY = 142100;
    public static final int TYPE_STUDENT_ME_TAB_CREDIT = 142101;
    public static final int TYPE_STUDENT_ME_TAB_BOOK_LIST = 142102;
    public static final int TYPE_STUDENT_ME_TAB_EVENT = 142103;
    public static final int TYPE_STUDENT_ME_TAB_EXERCISE = 142104;
    public static final int TYPE_STUDENT_ME_TAB_ACTIVE_BOOK = 142105;
    public static final int TYPE_STUDENT_ME_TAB_STAT_REPORT = 142106;
    public static final int TYPE_STUDENT_ME_TAB_PERSONAL_DATA = 142107;
    public static final int TYPE_STUDENT_ME_TAB_ABOUT = 142108;
    public static final int TYPE_STUDENT_ME_TAB_SETTING = 142109;
    public static final int TYPE_STUDENT_ME_TAB_ADD_CLASS = 142110;
    public static final int TYPE_STUDENT_ME_TAB_VIP = 142111;
    public static final int TYPE_STUDENT_ME_TAB_HOMEWORK = 142112;
    public static final int TYPE_STUDENT_ME_TAB_MY_MEDAL = 142113;
    public static final int TYPE_STUDENT_ME_TAB_FEEDBACK = 142114;
    public static final int TYPE_STUDENT_ME_TAB_FUNCTION_BASE = 142199;

    public static final int TYPE_STUDENT_ME_TAB_HEADER = 143000;
    public static final int TYPE_STUDENT_ME_TAB_CHECKIN = 143001;

    public int type;
    public Integer fallbackType;    // 如果根据当前type标识不能正确解析该数据，对应的单位退回到fallback定义的模块类型
    public String iconUrl;
    public String activeIconUrl;
    public String title;
    public String linkUrl;
    /**
     * childList makes the type recursive, so nodes form a tree down from the root.
     */
    public List<AppModuleNode> childList;
    public String linkPath;


    public String backgroundImageUrl;
    //标题颜色
    public String titleColor;
    //角标位置
    public Byte badgePosition;

    /**
     * Returns true when either type or fallbackType equals baseType. The null check must come
     * first, because comparing a null Integer with an int unboxes it and throws
     * NullPointerException. Example: with type 112010, which no constant here names, and
     * fallbackType 112099, both checkBaseType(112099) and checkBaseType(112010) return true. If
     * fallbackType is null, only the type itself can match.
     */
    public boolean checkBaseType(int baseType) {
        return type == baseType || (fallbackType != null && fallbackType == baseType);
    }
}
