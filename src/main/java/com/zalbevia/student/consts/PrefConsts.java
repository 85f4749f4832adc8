/*
 * Gathers the string constants that name the app's stores and the keys under which single values
 * are saved and read, so every writer and reader of a value uses the same spelling. Stored data is
 * matched by a constant's string value, not by its name. Renaming a constant does no harm, but
 * editing a string leaves data saved under the old string unread.
 */
package com.zalbevia.student.consts;

/**
 * Holds only static final fields. The one computed value, PERPETUAL's concatenation, is a
 * compile-time constant, so nothing runs when the class loads.
 */
public class PrefConsts {
    //SharePreference名称
    public final static String NAME = "com_tiantian_student";
    /**
     * Built from NAME plus the suffix _perpetual, so editing NAME also changes this store name.
     */
    public final static String PERPETUAL = NAME + "_perpetual";//不会被清理的数据

    /**
     * A separate literal that is not derived from NAME, so it keeps its value if NAME changes.
     */
    public final static String CONFIG = "com_tiantian_student_config";
    //app从哪一版本升上来的
    public final static String LAST_OPEN_VERSION_CODE = "LAST_OPEN_VERSION_CODE";

    public static final String RN_STORAGE = "rn_storage";
    public static final String RN_DURABLE_STORAGE = "rn_durable_storage";
    public static final String VAPP_STORAGE = "vapp_storage";//短期存储 下次启动时不读

    /**
     * The stored key is RECORD_TAB_INDEX, which differs from the constant's name. Search for the
     * string as well when tracing where this value is written.
     */
    public final static String RECORD_COURSE_TAB_INDEX = "RECORD_TAB_INDEX"; // 最近上课的tab index
    public final static String LAST_VIEW_BOOK_ID = "LAST_VIEW_BOOK_ID";

    public final static String PUSH_INFO = "PUSH_INFO"; //推送
    //新手引导是否已显示
    public final static String NEW_USER_GUIDE_SHOW = "NEW_USER_GUIDE_SHOW";

    public final static String STUDENT_INFO = "STUDENT_INFO"; //学生信息
    public final static String LOGIN_ACCOUNTS = "LOGIN_ACCOUNTS"; //登录过的账号
    public final static String STUDENT_TOKEN = "STUDENT_TOKEN";  //学生登录的token
    public final static String PK_STUDENT_INFO = "PK_STUDENT_INFO";  //学生PK积分信息

    public static final String BADGE_INFO = "BADGE_INFO"; //徽章信息
    public static final String HIDDEN_EVENT_LIST = "HIDDEN_EVENT_LIST";//暂时去除所有活动
    public static final String CUSTOM_RN_BUNDLE_URL = "CUSTOM_RN_BUNDLE_URL";//存好RN js的地址
    public static final String RN_JS_VERSION = "RN_JS_VERSION"; //用于切换rn版本
    public static final String RN_JS_PATH = "RN_JS_PATH"; //rn的jspath
    public static final String BOOK_SEARCH_HISTORY = "BOOK_SEARCH_HISTORY"; //书本搜索历史记录
    /**
     * The key string carries a _V2 suffix that the constant name lacks. A value saved under any
     * other spelling is not picked up by code that reads this key.
     */
    public static final String CONFIG_HTTPS = "CONFIG_HTTPS_V2"; //启用https
    public static final String LIVE_ENABLE_4G = "LIVE_ENABLE_4G";//4G 网络也开放直播
    public static final String BASE_URL = "BASE_URL"; //baseurl
    public static final String AUDIO_SPEED_CHANGE_FAIL = "AUDIO_SPEED_CHANGE_FAIL"; //阅卷片段裁剪是否变速失败
    public static final String CONFIG_VIDEOCUT_HANDWARE = "CONFIG_VIDEOCUT_HANDWARE"; //视频变速是否使用硬件加速
    public static final String OFFLINE_EVAL_MODEL_VERSION = "OFFLINE_EVAL_MODEL_VERSION"; //离线评测模型版本
    public static final String CONFIG_CUSTOM_PUSH = "CONFIG_CUSTOM_PUSH";//自定义推送开关
    public static final String MICRO_LESSON_MEDIA_PATH_LIST = "MICRO_LESSON_MEDIA_PATH_LIST";//直播素材图片已保存的本地路径
    public static final String LIVE_SETTING_MIRROR = "LIVE_SETTING_MIRROR";//直播是否启用镜像显示
    public static final String APP_LANGUAGE = "APP_LANGUAGE";//应用语言
    public static final String HOMEPAGE_IMAGE = "HOMEPAGE_IMAGE";//主页图片
    public static final String REDO_TIP_DIALOG_HWID = "REDO_TIP_DIALOG_HWID";//是否需要展示重做图片弹窗
    public static final String UPDATE_DOWNLOAD_VERSION = "UPDATE_DOWNLOAD_VERSION";//app更新下载版本
    public static final String UPDATE_DOWNLOAD_ID = "UPDATE_DOWNLOAD_ID";//app更新下载id
    public final static String APP_NOTICE_ID = "APP_NOTICE_ID"; //当前的公告id
    public static final String HAS_READ_CHANGELOG = "HAS_READ_CHANGELOG";//已阅读changeLog
    public static final String QB_EXERCISE_PROGRESS = "QB_EXERCISE_PROGRESS";//题库默写题进度存储
    public static final String MO_ER_DUO_PLAY_LIST = "MO_ER_DUO_PLAY_LIST";//莫尔多播放列表存储
    public static final String MO_ER_DUO_CUR_AUDIO = "MO_ER_DUO_CUR_AUDIO";//莫尔多当前播放audio
    public static final String TTLX_STUDENT_CREDIT_CONFIG = "TTLX_STUDENT_CREDIT_CONFIG";//学员积分配置
    public static final String PERFECT_TEMP_INFO = "PERFECT_TEMP_INFO";//完善个人资料信息临时保存
    public static final String USER_PRIVACY_AGREE = "USER_PRIVACY_AGREE";//隐私权限
    public static final String CONFIG_IP_PROXY = "CONFIG_IP_PROXY";//开启ip动态代理
    public static final String PEP_DISABLED = "PEP_DISABLED"; //PEP入口关闭
    /**
     * Unlike the other keys, its value ends with an underscore, which is the form of a prefix
     * rather than a whole key.
     */
    public static final String TAG_SELECTED = "TAG_SELECTED_";
}
