/*
 * Collects the names of the preference stores and the keys read and written in them, as plain
 * string constants with no logic.
 */
package com.zalbevia.teacher.consts;

public class PrefConsts {
    // APP 重要数据持久化存储
    public static final String PERSIST = "com_tiantian_teacher_setting";
    // APP 普通数据持久化存储
    public static final String NAME = "com_tiantian_teacher";
    // java引用-共享preference
    public static final String RN_STORAGE = "rn_storage";
    /**
     * Store names identify files on the device, so changing any of these strings leaves the data
     * saved under the old name unread.
     */
    public static final String PERPETUAL = "com_tiantian_student_perpetual";
    public static final String VAPP_STORAGE = "vapp_storage";
    // java引用-共享preference
    // java引用-持久化-share preference
    public static final String V_APP_DURABLE_STORAGE = "v_app_durable_storage";
    public static final String RN_DURABLE_STORAGE = "rn_durable_storage";
    // java引用-持久化-share preference



    // PERSIST
    public static final String TEACHER_TOKEN = "TEACHER_TOKEN";
    /**
     * Key strings must stay exactly the same across releases for saved values to be found again.
     * Nothing in this class links a key to its store, so the grouping comments are the only guide
     * to where each key belongs.
     */
    public static final String TEACHER_INFO = "TEACHER_INFO";
    public static final String BASE_URL = "BASE_URL";
    /**
     * The field name and its stored string differ: the key in storage is CONFIG_HTTPS_V2, so a
     * value saved under the plain string CONFIG_HTTPS is not read back through this constant.
     */
    public static final String CONFIG_HTTPS = "CONFIG_HTTPS_V2";
    public static final String CONFIG_IP_PROXY = "CONFIG_IP_PROXY";
    public static final String HOMEPAGE_IMAGE = "HOMEPAGE_IMAGE";
    /**
     * The spelling HANDWARE is part of the stored key and has to be kept as it is.
     */
    public static final String CONFIG_VIDEOCUT_HANDWARE= "CONFIG_VIDEOCUT_HANDWARE";

    // NAME
    public static final String BOOK_HISTORY = "BOOK_HISTORY";
    /**
     * The only key here that ends in a colon; any key built by appending text to it keeps that
     * colon as the separator between the two parts.
     */
    public static final String BOOK_HISTORY_BY_TYPE = "BOOK_HISTORY_BY_TYPE:";
    public static final String EARBOOK_HISTORY = "EARBOOK_HISTORY";
    public static final String BADGE_INFO = "BADGE_INFO";
    public static final String PUBLISH_BOOK_SHOW_TYPE = "PUBLISH_BOOK_SHOW_TYPE";
    public static final String HAS_READ_CHANGELOG = "HAS_READ_CHANGELOG";
    public static final String SETTING_WIFI_LIVE = "SETTING_WIFI_LIVE";
    public static final String LIVE_SETTING_MIRROR = "LIVE_SETTING_MIRROR";
    public static final String UPDATE_DOWNLOAD_VERSION = "UPDATE_DOWNLOAD_VERSION";
    public static final String UPDATE_DOWNLOAD_ID = "UPDATE_DOWNLOAD_ID";
    public static final String APP_LANGUAGE = "APP_LANGUAGE";
    public static final String RN_JS_VERSION = "RN_JS_VERSION";
    public static final String RN_JS_PATH = "RN_JS_PATH";
    public static final String CUSTOM_RN_BUNDLE_URL = "CUSTOM_RN_BUNDLE_URL";
    /**
     * Like the other keys in this group, its value equals its field name, so renaming the field is
     * harmless but editing the string would lose saved values.
     */
    public static final String HOMEWORK_LIST_SORT_ORDER = "HOMEWORK_LIST_SORT_ORDER"; // 班级作业列表排序依据
    public static final String PUBLISH_HW_GUIDE = "PUBLISH_HW_GUIDE"; // 是否展示发布作业引导
    public static final String CHIVOX_ERROR_CODE_MAP = "CHIVOX_ERROR_CODE_MAP"; // 弛声错误码
    public static final String IFLY_ERROR_CODE_MAP = "IFLY_ERROR_CODE_MAP"; // 讯飞错误码
    public static final String LIVE_CERT_BIZID = "LIVE_CERT_BIZID"; //直播认证bizId
    public static final String LAST_OPEN_VERSION_CODE = "LAST_OPEN_VERSION_CODE"; //上一次打开应用时的版本号
    public static final String PERFECT_TEMP_INFO = "PERFECT_TEMP_INFO"; //老师信息完善存储
    public static final String CLASS_COURSE_FRAG_INDEX = "CLASS_COURSE_FRAG_INDEX"; //班级索引数组索引
    public static final String BOOK_SEARCH_HISTORY="BOOK_SEARCH_HISTORY"; //教师端搜索记录
    public static final String SCHOOL_BOOK_SEARCH_HISTORY="SCHOOL_BOOK_SEARCH_HISTORY"; //学校图书馆搜索记录
    public static final String SCHOOL_BOOK_SERIES_SEARCH_HISTORY="SCHOOL_BOOK_SERIES_SEARCH_HISTORY"; //学校图书馆书籍系列搜索记录
    public static final String STUDY_STATISTICS_LAST_CHOOSE_ORG = "STUDY_STATISTICS_LAST_CHOOSE_ORG";
    public static final String USER_PRIVACY_AGREE = "USER_PRIVACY_AGREE";
    public static final String EVENT_LIST_ENTER_TIME = "EVENT_LIST_ENTER_TIME"; //进入活动的时间
    public static final String CONFIG_TEACHER_DEFAULT_ENABLE_SHOW = "CONFIG_TEACHER_DEFAULT_ENABLE_SHOW";
    public static final String EVENT_SHOW_ADD_CONFIRM_WARNING = "EVENT_SHOW_ADD_CONFIRM_WARNING"; //参与学生均确认的隐藏时间
}
