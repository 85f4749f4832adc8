/*
 * A lazily made singleton ties Tencent IM, a TRTC room and a whiteboard together for one class.
 * init must run first: it starts IM for one app id and installs the IM listeners, and until then
 * login, logout and sendCustomMessage report ERR_NOT_INIT. login runs IM login, group join and
 * room entry as a chain of SDK callbacks. The last step's callback waits in mEnterRoomCallback
 * until the TRTC listener answers. Incoming IM messages and TRTC events are fanned out to four
 * copy-on-write listener lists.
 */
package com.zalbevia.student.live_class.ticsdk.core;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Classroom core of the interactive live class: one IM login, the classroom's IM group (its id is
 * the class id), the TRTC room of the same id and the whiteboard. Screens register listeners
 * for IM status, IM connection, classroom messages and room events; login enters all three
 * parts in order and logout leaves them.
 */
public class TICManager {

    private static final String TAG = "TICManager";

    /**
     * Module names passed to TICCallback.onError, so the caller knows whether a code came from IM,
     * from TRTC or from this class itself.
     */
    public static final String MODULE_IMSDK = "IMSDK";
    public static final String MODULE_TRTC = "TRTC";
    public static final String MODULE_TIC_SDK = "TICSDK";

    /**
     * This class's own codes, always reported with MODULE_TIC_SDK.
     */
    public static final int ERR_NOT_INIT = -1;
    public static final int ERR_INVALID_PARAMS = -2;
    public static final int ERR_NOT_IN_CLASS = -3;

    // IM: the user is already a member of the group
    private static final int IM_ERR_ALREADY_GROUP_MEMBER = 10013;

    /**
     * Callback of login, logout and sendCustomMessage; login and logout call onSuccess with null.
     */
    public interface TICCallback<T> {
        void onSuccess(T data);

        void onError(String module, int errCode, String errMsg);
    }

    /**
     * IM account status.
     */
    public interface TICIMStatusListener {
        default void onTICForceOffline() {
        }

        default void onTICUserSigExpired() {
        }
    }

    /**
     * IM connection to the server.
     */
    public interface TICIMNetListener {
        default void onConnected() {
        }

        default void onDisconnected(int code, String desc) {
        }
    }

    /**
     * Messages of the classroom. The group variants carry the sender's user id.
     */
    public interface TICMessageListener {
        default void onTICRecvTextMessage(String fromUserId, String text) {
        }

        default void onTICRecvCustomMessage(String fromUserId, byte[] data) {
        }

        default void onTICRecvGroupTextMessage(String fromUserId, String text) {
        }

        default void onTICRecvGroupCustomMessage(String fromUserId, byte[] data) {
        }

        default void onTICRecvMessage(TIMMessage message) {
        }
    }

    /**
     * Events of the classroom's members and its audio/video room.
     */
    public interface TICEventListener {
        default void onTICUserVideoAvailable(String userId, boolean available) {
        }

        default void onTICUserSubStreamAvailable(String userId, boolean available) {
        }

        default void onTICUserAudioAvailable(String userId, boolean available) {
        }

        default void onTICMemberJoin(List<String> userIds) {
        }

        default void onTICMemberQuit(List<String> userIds) {
        }

        default void onTICVideoDisconnect(int errCode, String errMsg) {
        }

        default void onTICClassroomDestroy() {
        }

        default void onTICSendOfflineRecordInfo(int code, String desc) {
        }

        default void onNetworkQuality(int quality) {
        }

        default void onTICSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
        }
    }

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile TICManager sInstance;

    /**
     * Copy-on-write, so a listener can remove itself from inside a callback while the list is
     * being iterated without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<TICIMStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TICIMNetListener> mNetListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TICMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TICEventListener> mEventListeners = new CopyOnWriteArrayList<>();

    /**
     * The application context kept from init, so the singleton holds no activity. It is null
     * before init, and getTRTCClound and getBoard then fall back to Utils.getApp().
     */
    private Context mAppContext;
    private int mSdkAppId;
    private boolean mInited;

    private TRTCCloud mTrtcCloud;
    private TEduBoardController mBoard;

    /**
     * User id and signature of the last login; enterRoom reuses them for the TRTC parameters.
     */
    private String mUserId;
    private String mUserSig;
    /**
     * Non-null only between a valid login and the next logout or unInit. The group id, the
     * classroom-group checks and group sends all depend on it.
     */
    private TICClassroomOption mClassroomOption;
    // The pending login waits for the TRTC room's onEnterRoom
    private TICCallback mEnterRoomCallback;

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock keeps two threads from both creating one.
     */
    public static TICManager getInstance() {
        if (sInstance == null) {
            synchronized (TICManager.class) {
                if (sInstance == null) {
                    sInstance = new TICManager();
                }
            }
        }
        return sInstance;
    }

    private TICManager() {
    }

    /**
     * IM can be initialised for one app id per process: another id is refused until unInit.
     */
    public boolean enableInit(int sdkAppId) {
        // For example, after init with 1400, enableInit(1400) is true and enableInit(1500) is
        // false; init itself does not consult this method.
        return !mInited || mSdkAppId == sdkAppId;
    }

    /**
     * Initialises IM for sdkAppId and installs the status, connection and message listeners.
     * Calling it again with the same id does nothing.
     */
    public void init(Context context, int sdkAppId) {
        if (mInited && mSdkAppId == sdkAppId) {
            return;
        }
        // A different app id: the whole previous state, including any room and IM session, is torn
        // down before IM starts again.
        if (mInited) {
            unInit();
        }
        mAppContext = context.getApplicationContext();
        mSdkAppId = sdkAppId;

        TIMManager timManager = TIMManager.getInstance();
        timManager.init(mAppContext, new TIMSdkConfig(sdkAppId));
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(mUserStatusListener);
        userConfig.setConnectionListener(mConnListener);
        // The status and connection listeners go into the user config here, before any login call
        // in this class can run.
        timManager.setUserConfig(userConfig);
        timManager.addMessageListener(mMessageListener);
        // Set last, so an exception during SDK setup leaves the manager uninitialised.
        mInited = true;
    }

    public void unInit() {
        if (!mInited) {
            return;
        }
        // The shared TRTC instance is destroyed, so the next getTRTCClound makes a new one and
        // attaches the listener again.
        if (mTrtcCloud != null) {
            mTrtcCloud.exitRoom();
            mTrtcCloud.setListener(null);
            TRTCCloud.destroySharedInstance();
            mTrtcCloud = null;
        }
        mBoard = null;
        mClassroomOption = null;
        // Dropping the pending callback means a login still in progress never gets its result.
        mEnterRoomCallback = null;
        TIMManager.getInstance().removeMessageListener(mMessageListener);
        TIMManager.getInstance().unInit();
        mInited = false;
    }

    public TRTCCloud getTRTCClound() {
        if (mTrtcCloud == null) {
            // Made on first use and given mTrtcListener at that moment. Room results and events
            // therefore arrive only through an instance made here.
            mTrtcCloud = TRTCCloud.sharedInstance(mAppContext != null ? mAppContext : Utils.getApp());
            mTrtcCloud.setListener(mTrtcListener);
        }
        return mTrtcCloud;
    }

    /**
     * The whiteboard of the current classroom; a new one is made for every login.
     */
    public TEduBoardController getBoard() {
        // Made lazily; login and logout both clear the field, so the first call after either
        // builds a new controller.
        if (mBoard == null) {
            mBoard = new TEduBoardController(mAppContext != null ? mAppContext : Utils.getApp());
        }
        return mBoard;
    }

    public void addIMStatusListener(TICIMStatusListener listener) {
        // Null and duplicates are ignored, so adding the same listener twice still delivers each
        // event once; the other add methods follow the same rule.
        if (listener != null && !mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    public void removeIMStatusListener(TICIMStatusListener listener) {
        // Removing a listener that was never added does nothing.
        mStatusListeners.remove(listener);
    }

    public void addIMNetListener(TICIMNetListener listener) {
        if (listener != null && !mNetListeners.contains(listener)) {
            mNetListeners.add(listener);
        }
    }

    public void removeIMNetListener(TICIMNetListener listener) {
        mNetListeners.remove(listener);
    }

    public void addIMMessageListener(TICMessageListener listener) {
        if (listener != null && !mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public void removeIMMessageListener(TICMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    public void addEventListener(TICEventListener listener) {
        if (listener != null && !mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    public void removeEventListener(TICEventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * Enters the classroom: IM login (skipped when userId is already logged in), joining the
     * classroom's IM group, then the TRTC room. The callback's onSuccess comes once the room is
     * entered; the first failing step reports its module and code.
     */
    public void login(TICClassroomOption option, String userId, String userSig, TICCallback callback) {
        if (!mInited) {
            notifyError(callback, MODULE_TIC_SDK, ERR_NOT_INIT, "TICManager is not initialised");
            return;
        }
        // A class id below 0 is rejected before any SDK call, including the -1 default of an
        // option whose id was never set.
        if (option == null || option.getClassId() < 0 || userId == null || userSig == null) {
            notifyError(callback, MODULE_TIC_SDK, ERR_INVALID_PARAMS, "invalid classroom option or user");
            return;
        }
        // Stored before the chain starts, because joinGroup and enterRoom read them from the
        // fields when the asynchronous callbacks arrive.
        mUserId = userId;
        mUserSig = userSig;
        mClassroomOption = option;
        // A fresh board for this classroom session
        mBoard = null;

        // Compared with the IM SDK's current user. A null login user never equals userId, so a
        // logged-out state always goes through IM login.
        if (userId.equals(TIMManager.getInstance().getLoginUser())) {
            joinGroup(callback);
            return;
        }
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "IM login failed: " + code + " " + desc);
                notifyError(callback, MODULE_IMSDK, code, desc);
            }

            @Override
            public void onSuccess() {
                joinGroup(callback);
            }
        });
    }

    private void joinGroup(TICCallback callback) {
        // Catches a logout that cleared the option between the IM login and this step.
        if (mClassroomOption == null) {
            notifyError(callback, MODULE_TIC_SDK, ERR_NOT_IN_CLASS, "not in a classroom");
            return;
        }
        // The group id is the class id as text, so class 1234 joins group "1234".
        String groupId = getGroupId();
        TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Already being a member counts as success, so logging in again to the same class
                // does not fail at this step.
                if (code == IM_ERR_ALREADY_GROUP_MEMBER) {
                    enterRoom(callback);
                } else {
                    Log.e(TAG, "join group " + groupId + " failed: " + code + " " + desc);
                    notifyError(callback, MODULE_IMSDK, code, desc);
                }
            }

            @Override
            public void onSuccess() {
                enterRoom(callback);
            }
        });
    }

    private void enterRoom(TICCallback callback) {
        if (mClassroomOption == null) {
            notifyError(callback, MODULE_TIC_SDK, ERR_NOT_IN_CLASS, "not in a classroom");
            return;
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mSdkAppId;
        params.userId = mUserId;
        params.userSig = mUserSig;
        // The long class id is cast to int for TRTC, so an id above Integer.MAX_VALUE keeps only
        // its low 32 bits; for example, 4294967297 becomes room 1.
        params.roomId = (int) mClassroomOption.getClassId();
        // Stored before entering, so that the listener's onEnterRoom or onError can find it and
        // finish the login from there.
        mEnterRoomCallback = callback;
        // Video-call scene; getTRTCClound makes the instance and attaches the listener when
        // needed.
        getTRTCClound().enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    public void logout(TICCallback callback) {
        // A plain logout leaves the group without dismissing it.
        logout(false, callback);
    }

    /**
     * Leaves the classroom: exits the TRTC room, leaves the IM group (or, with destroyClassroom,
     * dismisses it) and logs out of IM. Failures of the group step do not stop the logout.
     */
    public void logout(boolean destroyClassroom, TICCallback callback) {
        if (!mInited) {
            notifyError(callback, MODULE_TIC_SDK, ERR_NOT_INIT, "TICManager is not initialised");
            return;
        }
        // A login still waiting for room entry is abandoned and gets no result.
        mEnterRoomCallback = null;
        if (mTrtcCloud != null) {
            mTrtcCloud.exitRoom();
        }
        mBoard = null;
        // With no classroom there is no group to leave, so only IM is logged out.
        if (mClassroomOption == null) {
            imLogout(callback);
            return;
        }
        // Read before the option is cleared, because getGroupId reads mClassroomOption.
        String groupId = getGroupId();
        mClassroomOption = null;
        TIMCallBack groupCallback = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.w(TAG, "leave group " + groupId + " failed: " + code + " " + desc);
                // A failed group step is only logged and the IM logout still runs, so the callback
                // reports only the IM logout's result.
                imLogout(callback);
            }

            @Override
            public void onSuccess() {
                imLogout(callback);
            }
        };
        if (destroyClassroom) {
            TIMGroupManager.getInstance().deleteGroup(groupId, groupCallback);
        } else {
            TIMGroupManager.getInstance().quitGroup(groupId, groupCallback);
        }
    }

    private void imLogout(TICCallback callback) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                notifyError(callback, MODULE_IMSDK, code, desc);
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Sends data as an IM custom message: to the user toUserId, or to the whole classroom group
     * when toUserId is null.
     */
    public void sendCustomMessage(String toUserId, byte[] data, TICCallback<TIMMessage> callback) {
        if (!mInited) {
            notifyError(callback, MODULE_TIC_SDK, ERR_NOT_INIT, "TICManager is not initialised");
            return;
        }
        TIMConversation conversation;
        if (toUserId == null) {
            // Group sends need an active classroom; without one, the callback gets
            // ERR_NOT_IN_CLASS and nothing is sent.
            if (mClassroomOption == null) {
                notifyError(callback, MODULE_TIC_SDK, ERR_NOT_IN_CLASS, "not in a classroom");
                return;
            }
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, getGroupId());
        } else {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserId);
        }
        // The bytes go unchanged in a single custom element, which handleMessage on the receiving
        // side passes to the custom-message callbacks.
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                notifyError(callback, MODULE_IMSDK, code, desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if (callback != null) {
                    callback.onSuccess(timMessage);
                }
            }
        });
    }

    private String getGroupId() {
        // Throws NullPointerException when no classroom is set, so every caller checks
        // mClassroomOption first.
        return String.valueOf(mClassroomOption.getClassId());
    }

    private boolean isClassroomGroup(String groupId) {
        // False whenever no classroom is active, so after logout the tips and messages of the old
        // class are no longer treated as classroom events.
        return mClassroomOption != null && getGroupId().equals(groupId);
    }

    /**
     * Callbacks are optional throughout; with a null callback, errors pass silently.
     */
    private static void notifyError(TICCallback callback, String module, int code, String desc) {
        if (callback != null) {
            callback.onError(module, code, desc);
        }
    }

    /**
     * Installed through the user config in init; it only forwards and takes no action of its own,
     * such as logging out.
     */
    private final TIMUserStatusListener mUserStatusListener = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            for (TICIMStatusListener listener : mStatusListeners) {
                listener.onTICForceOffline();
            }
        }

        @Override
        public void onUserSigExpired() {
            for (TICIMStatusListener listener : mStatusListeners) {
                listener.onTICUserSigExpired();
            }
        }
    };

    private final TIMConnListener mConnListener = new TIMConnListener() {
        @Override
        public void onConnected() {
            for (TICIMNetListener listener : mNetListeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onDisconnected(int code, String desc) {
            for (TICIMNetListener listener : mNetListeners) {
                listener.onDisconnected(code, desc);
            }
        }

        // Left empty, so Wi-Fi authentication prompts reach no listener.
        @Override
        public void onWifiNeedAuth(String name) {
        }
    };

    /**
     * Hands every new message to onTICRecvMessage, then each element by its kind: text and custom
     * elements of the classroom group or of a C2C chat, member join/quit tips and the dismissal
     * of the classroom group. Messages of other groups only reach onTICRecvMessage.
     */
    private final TIMMessageListener mMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> messages) {
            if (messages == null) {
                // Returning false here and below leaves the messages available to other IM message
                // listeners.
                return false;
            }
            for (TIMMessage message : messages) {
                for (TICMessageListener listener : mMessageListeners) {
                    // The raw message goes to every listener first, for any conversation, before
                    // the per-element callbacks.
                    listener.onTICRecvMessage(message);
                }
                handleMessage(message);
            }
            return false;
        }
    };

    private void handleMessage(TIMMessage message) {
        TIMConversation conversation = message.getConversation();
        TIMConversationType type = conversation != null ? conversation.getType() : null;
        String peer = conversation != null ? conversation.getPeer() : null;
        // Only group messages of the current class count as classroom messages. Text and custom
        // elements from other groups or other conversation types get no per-element callback.
        boolean fromClassGroup = type == TIMConversationType.Group && isClassroomGroup(peer);
        boolean fromC2C = type == TIMConversationType.C2C;
        String sender = message.getSender();

        // A message can hold several elements, and each is dispatched on its own, so one message
        // can cause several callbacks.
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Text: {
                    String text = ((TIMTextElem) elem).getText();
                    for (TICMessageListener listener : mMessageListeners) {
                        if (fromClassGroup) {
                            listener.onTICRecvGroupTextMessage(sender, text);
                        } else if (fromC2C) {
                            listener.onTICRecvTextMessage(sender, text);
                        }
                    }
                    break;
                }
                case Custom: {
                    byte[] data = ((TIMCustomElem) elem).getData();
                    for (TICMessageListener listener : mMessageListeners) {
                        if (fromClassGroup) {
                            listener.onTICRecvGroupCustomMessage(sender, data);
                        } else if (fromC2C) {
                            listener.onTICRecvCustomMessage(sender, data);
                        }
                    }
                    break;
                }
                case GroupTips: {
                    TIMGroupTipsElem tipsElem = (TIMGroupTipsElem) elem;
                    if (!isClassroomGroup(tipsElem.getGroupId())) {
                        break;
                    }
                    // A missing user list becomes an empty list, so listeners never get null.
                    List<String> userIds = tipsElem.getUserList() != null ? tipsElem.getUserList() : new ArrayList<>();
                    // Join tips go to onTICMemberJoin, Quit and Kick tips both go to
                    // onTICMemberQuit, and other tip types are ignored.
                    if (tipsElem.getTipsType() == TIMGroupTipsType.Join) {
                        for (TICEventListener listener : mEventListeners) {
                            listener.onTICMemberJoin(userIds);
                        }
                    } else if (tipsElem.getTipsType() == TIMGroupTipsType.Quit
                            || tipsElem.getTipsType() == TIMGroupTipsType.Kick) {
                        // A quit tip names the leaving user as its operator
                        if (userIds.isEmpty() && tipsElem.getOpUser() != null) {
                            userIds = new ArrayList<>();
                            userIds.add(tipsElem.getOpUser());
                        }
                        for (TICEventListener listener : mEventListeners) {
                            listener.onTICMemberQuit(userIds);
                        }
                    }
                    break;
                }
                case GroupSystem: {
                    TIMGroupSystemElem systemElem = (TIMGroupSystemElem) elem;
                    // Both a deleted and a revoked group end the classroom for listeners.
                    // mClassroomOption is not cleared here, so a logout is still needed.
                    if (isClassroomGroup(systemElem.getGroupId())
                            && (systemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
                            || systemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE)) {
                        for (TICEventListener listener : mEventListeners) {
                            listener.onTICClassroomDestroy();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private final TRTCCloudListener mTrtcListener = new TRTCCloudListener() {

        @Override
        public void onEnterRoom(long result) {
            // Taken and cleared before the result is handled, so each login gets at most one
            // answer even when TRTC reports both an error and onEnterRoom.
            TICCallback callback = mEnterRoomCallback;
            mEnterRoomCallback = null;
            if (callback == null) {
                return;
            }
            // A positive result is the time taken in ms, a negative one an error code
            if (result > 0) {
                // A result of exactly 0 falls to the failure branch and is reported with code 0.
                callback.onSuccess(null);
            } else {
                callback.onError(MODULE_TRTC, (int) result, "enter room failed");
            }
        }

        @Override
        public void onError(int errCode, String errMsg, android.os.Bundle extraInfo) {
            // Errors only fail a login that is still waiting for the room; errors after entry have
            // no callback and reach no listener.
            TICCallback callback = mEnterRoomCallback;
            if (callback != null) {
                mEnterRoomCallback = null;
                callback.onError(MODULE_TRTC, errCode, errMsg);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            for (TICEventListener listener : mEventListeners) {
                listener.onTICUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            for (TICEventListener listener : mEventListeners) {
                listener.onTICUserSubStreamAvailable(userId, available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            for (TICEventListener listener : mEventListeners) {
                listener.onTICUserAudioAvailable(userId, available);
            }
        }

        @Override
        public void onConnectionLost() {
            for (TICEventListener listener : mEventListeners) {
                // Code 0 and a fixed message are used because onConnectionLost carries no error
                // details.
                listener.onTICVideoDisconnect(0, "connection lost");
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            // Only the local quality is forwarded; remote users' qualities are dropped.
            if (localQuality == null) {
                return;
            }
            for (TICEventListener listener : mEventListeners) {
                listener.onNetworkQuality(localQuality.quality);
            }
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
            for (TICEventListener listener : mEventListeners) {
                listener.onTICSpeedTest(currentResult, finishedCount, totalCount);
            }
        }
    };
}
