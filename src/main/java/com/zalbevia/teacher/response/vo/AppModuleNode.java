/*
 * A node in a tree of app modules: each node has an int type, display texts, colors and icon URLs,
 * link targets, an optional badge position and child nodes of the same class. Type codes follow a
 * numeric layout, where tabs are multiples of 10000 from 210000 to 250000, groups inside a tab add
 * thousands, and single entries add small steps on top of a group. tabTypes lists which codes
 * count as tabs.
 */
package com.zalbevia.teacher.response.vo;

import java.util.Arrays;
import java.util.List;

public class AppModuleNode {
    /**
     * TYPE_ROOT is 0, outside every tab range, so it never collides with a tab or entry code.
     */
    public static final int TYPE_ROOT = 0;

    /**
     * The homework tab block: 210000 is the tab and 210001 an entry directly under it, while the
     * 211xxx and 212xxx groups below belong to the same tab.
     */
    public static final int TYPE_TEACHER_HW_TAB = 210000;
    public static final int TYPE_TEACHER_HW_TAB_CLASS_LIST = 210001;

    public static final int TYPE_TEACHER_HW_TAB_HEADER = 211000;
    /**
     * The _BASE codes end in 99 (211099, 212099, 242199, 251099), so each sits at the top of its
     * group, above the numbered entries.
     */
    public static final int TYPE_TEACHER_HW_TAB_HEADER_BASE = 211099;
    public static final int TYPE_TEACHER_HW_TAB_MESSAGE = 211001;

    public static final int TYPE_TEACHER_HW_TAB_FUNCTION = 212000;
    public static final int TYPE_TEACHER_HW_TAB_EVENT = 212001;
    public static final int TYPE_TEACHER_HW_TAB_EXERCISE = 212002;
    public static final int TYPE_TEACHER_HW_TAB_PUBLISH_HW = 212003;
    public static final int TYPE_TEACHER_HW_TAB_FUNCTION_BASE = 212099;
    /**
     * 212004 is declared after the base code but belongs with 212001 to 212003 in the same 212xxx
     * group.
     */
    public static final int TYPE_TEACHER_HW_TAB_COURSEPLAN = 212004;


    /**
     * The class tab repeats the same layout: 220000 is the tab, the 22000x entries sit directly
     * under it and 221xxx is its function group.
     */
    public static final int TYPE_TEACHER_CLASS_TAB = 220000;
    public static final int TYPE_TEACHER_CLASS_TAB_CLASS_LIST = 220001;
    public static final int TYPE_TEACHER_CLASS_TAB_FOCUS_PICTURE = 220002;

    public static final int TYPE_TEACHER_CLASS_TAB_FUNCTION = 221000;
    public static final int TYPE_TEACHER_CLASS_TAB_LIVEROOM = 221001;
    public static final int TYPE_TEACHER_CLASS_TAB_RANKING_LIST = 221002;
    public static final int TYPE_TEACHER_CLASS_TAB_ANNOUNCEMENT = 221003;
    public static final int TYPE_TEACHER_CLASS_TAB_POCKET_BOOK = 221004;
    public static final int TYPE_TEACHER_CLASS_TAB_INTERACT_CLASS = 221005;
    public static final int TYPE_TEACHER_CLASS_TAB_COURSEPLAN = 221006;

    /**
     * The stat tab has no sub-codes here; only 230000 is defined.
     */
    public static final int TYPE_TEACHER_STAT_TAB = 230000;

    public static final int TYPE_TEACHER_ME_TAB = 240000;

    public static final int TYPE_TEACHER_ME_TAB_STAT = 241000;

    /**
     * The me tab nests one level deeper: 242000 is the function group, 242100 a category inside it
     * and 242101 to 242111 its entries.
     */
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION = 242000;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_CATEGORY = 242100;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_BOOK = 242101;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_EVENT = 242102;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_QUESTION_BANK = 242103;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_INFO = 242104;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_ABOUT = 242105;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_SETTING = 242106;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_CLASS = 242107;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_HW_BANK = 242108;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_FEEDBACK = 242109;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_QC_CODE_SCAN = 242110;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_HW_COLLECT = 242111;
    public static final int TYPE_TEACHER_ME_TAB_FUNCTION_BASE = 242199;

    /**
     * Workbench entries 251001 to 251014 run consecutively under the function group 251000, while
     * 250001 sits directly under the tab.
     */
    public static final int TYPE_TEACHER_WORKBENCH_TAB = 250000;
    public static final int TYPE_TEACHER_WORKBENCH_BANNER = 250001;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION = 251000;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_ANNOUNCEMENT = 251001;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_CLASS = 251002;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_POCKET_BOOK = 251003;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_RANKING_LIST = 251004;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_EVENT = 251005;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_LIVEROOM = 251006;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_CLASSROOM = 251007;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_SELF_MADE_BOOK = 251008;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_QUESTION_BANK = 251009;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_TEACHER_MANAGE = 251010;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_COURSEPLAN_MANAGE = 251011;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_STUDENT_MANAGE = 251012;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_BOOK_MANAGE = 251013;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_GLOBAL_COURSEPLAN = 251014;
    public static final int TYPE_TEACHER_WORKBENCH_FUNCTION_BASE = 251099;


    /**
     * The tab types a home can show; the tabs themselves come in the order of the module tree.
     * Arrays.asList gives a fixed-size list, so adding or removing elements throws.
     */
    public static List<Integer> tabTypes = Arrays.asList(TYPE_TEACHER_HW_TAB, TYPE_TEACHER_WORKBENCH_TAB, TYPE_TEACHER_STAT_TAB,TYPE_TEACHER_ME_TAB, TYPE_TEACHER_CLASS_TAB);

    /**
     * Compare type with the TYPE_ constants; for a tab check, tabTypes.contains(type) autoboxes
     * the int to Integer and matches by value.
     */
    public int type;
    public String title;
    public String titleColor;
    public String iconUrl;
    public String activeIconUrl;
    public String backgroundImageUrl;

    //跳转
    public String linkPath;
    public String linkUrl;
    /**
     * Boxed Byte, so null is possible when no badge position is set.
     */
    public Byte badgePosition;
    /**
     * Children of the same class make the node a recursive tree; the field has no initializer, so
     * it is null unless filled, and walkers should check for both null and empty.
     */
    public List<AppModuleNode> childList;


}
