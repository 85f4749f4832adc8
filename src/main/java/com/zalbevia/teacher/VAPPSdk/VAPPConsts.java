/*
 * Shared constants for the VAPP bridge: route names, event names, module names and pay types. Each
 * event name string begins with ttlx::, and senders and listeners must use these exact values. A
 * constant's name does not always match its string, e.g. VAPP_EVENT_APP_ON_PAUSE holds
 * ttlx::onAppPaused.
 */
package com.zalbevia.teacher.VAPPSdk;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

public class VAPPConsts {
    /**
     * Error code -1, distinct from the success code 0 below.
     */
    public static final int DEFAULT_ERRORCODE = -1;
    /**
     * Read from app resources while the class initializes, so Utils must already hold the
     * application when this class is first touched; the text follows the locale of that moment and
     * does not change later.
     */
    public static final String DEFAULT_PAY_ERRORSTR = Utils.getApp().getString(R.string.te_string_id1553);
    /**
     * Pay success code 0.
     */
    public static final int DEFAULT_PAY_SUCCESSCODE = 0;

    // 路由
    public static final String ROUTE_TTLX = "ttlx://";
    public static final String ROUTE_LOGIN = "Login";
    public static final String ROUTE_BOOK_DETAIL = "BookDetail";


    // VAPP 事件
    public static final String VAPP_EVENT_OPEN = "ttlx::vappOpen";
    /**
     * Events of the VAPP's own lifecycle, kept apart from the host app lifecycle events further
     * down.
     */
    public static final String VAPP_EVENT_ACTIVATE = "ttlx::vappActivate";
    public static final String VAPP_EVENT_DEACTIVATE = "ttlx::vappDeactivate";
    public static final String VAPP_EVENT_CLOSE = "ttlx::vappClose";

    /**
     * One shared name for responses, not one per request type.
     */
    public static final String VAPP_EVENT_RESPONSE = "ttlx::response";


    /**
     * Host app lifecycle events; the strings use onApp forms, and the pause string is
     * ttlx::onAppPaused.
     */
    public static final String VAPP_EVENT_APP_ON_RESUMED = "ttlx::onAppResumed";
    public static final String VAPP_EVENT_APP_ON_PAUSE = "ttlx::onAppPaused";
    public static final String VAPP_EVENT_APP_ON_DESTROY = "ttlx::onAppDestroy";

    // 媒体
    public static final String VAPP_EVENT_RECORD_START = "ttlx::recordStart";
    /**
     * Record events come as start, stop and fail; the audio play group below adds pause, complete,
     * progress and prepare.
     */
    public static final String VAPP_EVENT_RECORD_STOP = "ttlx::recordStop";
    public static final String VAPP_EVENT_RECORD_FAIL = "ttlx::recordFail";

    public static final String VAPP_EVENT_AUDIOPLAY_START = "ttlx::audioPlayStart";
    public static final String VAPP_EVENT_AUDIOPLAY_STOP = "ttlx::audioPlayStop";
    public static final String VAPP_EVENT_AUDIOPLAY_PAUSE = "ttlx::audioPlayPause";
    public static final String VAPP_EVENT_AUDIOPLAY_COMPLETE = "ttlx::audioPlayComplete";
    public static final String VAPP_EVENT_AUDIOPLAY_FAIL = "ttlx::audioPlayFail";
    public static final String VAPP_EVENT_AUDIOPLAY_PROGRESS = "ttlx::audioPlayProgress";
    public static final String VAPP_EVENT_AUDIOPLAY_PREPARE = "ttlx::audioPlayPrepare";

    //语音识别
    public static final String VAPP_EVENT_RECOG_START = "ttlx::recogStart";
    /**
     * Recognition uses result and cancel instead of stop and fail.
     */
    public static final String VAPP_EVENT_RECOG_RESULT = "ttlx::recogResult";
    public static final String VAPP_EVENT_RECOG_CANCEL = "ttlx::recogCancel";

    //语音评测
    public static final String VAPP_EVENT_EVAL_START = "ttlx::evalStart";
    public static final String VAPP_EVENT_EVAL_STOP = "ttlx::evalStop";
    public static final String VAPP_EVENT_EVAL_FAIL = "ttlx::evalFail";

    /**
     * A separate speechRecog set next to the recog set above; the strings differ, so the two sets
     * cannot stand in for each other.
     */
    public static final String VAPP_EVENT_SPEECHRECOG_START = "ttlx::speechRecogStart";
    public static final String VAPP_EVENT_SPEECHRECOG_STOP = "ttlx::speechRecogStop";
    public static final String VAPP_EVENT_SPEECHRECOG_FAIL = "ttlx::speechRecogFail";

    //录像
    public static final String VAPP_EVENT_DUBVIDEO_START = "ttlx::dubVideoStart";
    /**
     * Dub video ends with complete, not stop.
     */
    public static final String VAPP_EVENT_DUBVIDEO_COMPLETE = "ttlx::dubVideoComplete";
    public static final String VAPP_EVENT_DUBVIDEO_FAIL = "ttlx::dubVideoFail";

    /**
     * Download and upload each have start, progress, complete and fail, with the same suffixes.
     */
    public static final String VAPP_EVENT_DOWNLOADFILE_START = "ttlx::downloadFileStart";
    public static final String VAPP_EVENT_DOWNLOADFILE_PROGRESS = "ttlx::downloadFileProgress";
    public static final String VAPP_EVENT_DOWNLOADFILE_COMPLETE= "ttlx::downloadFileComplete";
    public static final String VAPP_EVENT_DOWNLOADFILE_FAIL = "ttlx::downloadFileFail";
    public static final String VAPP_EVENT_UPLOADFILE_START = "ttlx::uploadFileStart";
    public static final String VAPP_EVENT_UPLOADFILE_PROGRESS = "ttlx::uploadFileProgress";
    public static final String VAPP_EVENT_UPLOADFILE_COMPLETE = "ttlx::uploadFileComplete";
    public static final String VAPP_EVENT_UPLOADFILE_FAIL = "ttlx::uploadFileFail";

    //AUDIO
    public static final String VAPP_EVENT_AUDIO_CONCAT_FINISH = "ttlx::concatFinish";

    //IM
    public static final String VAPP_EVENT_IM_MSG_RECEIVE = "ttlx::imMsgReceive";


    public static final String VAPP_EVENT_SHARE_RESULT = "ttlx::shareResult"; //分享事件
    public static final String VAPP_EVENT_SELECT_MEDIA_RESULT = "ttlx::selectMediaResult"; //选择媒体事件
    /**
     * The only event name with a second segment, ttlx::biz::.
     */
    public static final String VAPP_EVENT_SELECTBOOK_COMPLETE = "ttlx::biz::selectBookComplete";
    public static final String VAPP_EVENT_RECORD_SAMPLE_DATA = "ttlx::recordSampleData";


    /**
     * Plain names without the ttlx:: prefix; only VAPP and GLOBAL use a ttlx_ prefix.
     */
    public static final String VAPP = "ttlx_app";
    public static final String GLOBAL = "ttlx_global";
    public static final String PAYMENT = "payment";
    public static final String USER = "user";
    public static final String ENTITY = "entity";
    public static final String RECORD = "record";
    public static final String AUDIO = "audio";
    public static final String STORAGE = "storage";
    public static final String FILE = "file";
    public static final String STACK = "stack";
    public static final String COMMON = "common";
    public static final String CONSOLE = "console";

    //pay type
    public static final String PAY_TYPE_WX  = "vapp_pay_wx";
    /**
     * Both pay type strings share the vapp_pay_ prefix.
     */
    public static final String PAY_TYPE_ALI = "vapp_pay_ali";



}
