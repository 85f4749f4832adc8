/*
 * Wraps the IM SDK's group chat for a single live room: it joins or quits the group, holds the
 * group conversation used for sending, and turns incoming messages into listener callbacks.
 * Outgoing messages are text elements holding JSON with userAction, IMId, name, roleType and msg
 * keys, and incoming text elements are parsed back from those same keys into LiveChatEntity
 * objects. The singleton shares mRoomId, mGroupConversation and mTCChatRoomListener across all
 * paths. Sends only go out once joinGroup succeeds or setIMRoomId is called, and incoming messages
 * arrive only after setMessageListener registers the instance. Member lists are fetched in two SDK
 * steps, members and then profiles, and are sorted by join time.
 */
package com.zalbevia.teacher.live.im;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.rtmp.TXLog;
import com.zalbevia.student.R;
import com.zalbevia.student.live.utils.TCFrequeControl;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TCChatRoomMgr implements TIMMessageListener {
    public static final String TAG = TCChatRoomMgr.class.getSimpleName();
    /**
     * Caps how many fetched members are checked for the profile lookup in getGroupMemberInfo;
     * totalCount is still taken from the full member list.
     */
    private final static int FETCH_GROUP_MEMBER_MAX_COUNT = 50;

    private static TCFrequeControl mLikeFreque;
    /**
     * Static but created in the private constructor; parseIMMessage asks canTrigger once per
     * element that passes the earlier filters.
     */
    private static TCFrequeControl mMsgFreque;
    /**
     * Target of every send; null until joinGroup succeeds or setIMRoomId runs, and null again
     * after quitGroup either way, in which case sendTIMMessage sends nothing and no callback
     * fires.
     */
    private TIMConversation mGroupConversation;
    private TCChatRoomListener mTCChatRoomListener;
    /**
     * Filters incoming group messages and group system elements and names the group for member
     * queries and silencing; while null, messages from every group pass.
     */
    private String mRoomId;


    public interface GroupMemberInfoListener {
        void onError(int errorCode, String errorInfo);

        void onSuccess(List<TCSimpleUserInfo> members, int totalCount);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    public static TCChatRoomMgr getInstance() {
        return TCChatRoomMgrHolder.instance;
    }

    private static class TCChatRoomMgrHolder {
        private static TCChatRoomMgr instance = new TCChatRoomMgr();
    }


    private TCChatRoomMgr() {
        mLikeFreque = new TCFrequeControl();
        mLikeFreque.init(10, 1);

        mMsgFreque = new TCFrequeControl();
        mMsgFreque.init(20, 1);
    }

    public void joinGroup(final String strGroupId) {
        // Set before the request so it is already in place, then cleared again in onError if the
        // join fails.
        mRoomId = strGroupId;
        TIMGroupManager.getInstance().applyJoinGroup(strGroupId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "joingroup failed, code:" + code + ",msg:" + msg);
                mRoomId = null;
                if (null != mTCChatRoomListener) {
                    mTCChatRoomListener.onJoinGroupCallback(code, msg);
                } else {
                    Log.d(TAG, "mPlayerListener not init");
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "joingroup success, groupid:" + strGroupId);
                mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, strGroupId);
                // Runs after getConversation because sendTIMMessage drops messages while
                // mGroupConversation is null; the join announcement is userAction 2, sent before
                // the listener hears code 0 with the group id as msg.
                sendSystemMessage(Utils.getApp().getString(R.string.te_string_id1202), 2, getSenderName() + Utils.getApp().getString(R.string.te_string_id1211));

                if (null != mTCChatRoomListener) {
                    mTCChatRoomListener.onJoinGroupCallback(0, strGroupId);
                } else {
                    Log.d(TAG, "mPlayerListener not init");
                }
            }
        });
    }

    public void quitGroup(final String strGroupId) {
        // Sent before the quit request, while the conversation still exists; afterwards both
        // outcomes drop the listener and conversation, but mRoomId keeps the old id for filtering
        // and member queries, and the SDK message listener stays registered.
        sendSystemMessage(Utils.getApp().getString(R.string.te_string_id1202), 3, getSenderName() + Utils.getApp().getString(R.string.te_string_id1213));
        TIMGroupManager.getInstance().quitGroup(strGroupId, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "quitGroup failed, code:" + code + ",msg:" + msg);
                mTCChatRoomListener = null;
                mGroupConversation = null;
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "quitGroup success, groupid:" + strGroupId);
                mTCChatRoomListener = null;
                mGroupConversation = null;
            }
        });
    }

    public void setIMRoomId(String roomId) {
        // Opens the group conversation without a join request and without the join announcement
        // that joinGroup sends.
        mRoomId = roomId;
        mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        Log.d(TAG, "on receive new message");
        parseIMMessage(list);
        return false;
    }

    // 设置消息监听器，收到新消息时，通过此监听器回调
    public void setMessageListener(TCChatRoomListener listener) {
        mTCChatRoomListener = listener;
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * Each element passes four filters in order: it is skipped if it is the user's own message, a
     * group message from another room, or a custom element, and then the rate gate is checked;
     * only GroupSystem and Text elements lead to callbacks. For example, with mRoomId "A", a text
     * from group "B" is skipped, while with mRoomId null it is handled.
     */
    private void parseIMMessage(List<TIMMessage> list) {
        // Walks the list from its last index down to the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            TIMMessage msg = list.get(i);

            for (int j = 0; j < msg.getElementCount(); ++j) {
                if (null == msg.getElement(j)) {
                    continue;
                }
                TIMElem elem = msg.getElement(j);
                TIMElemType type = elem.getType();

                String strSender = msg.getSender();

                if (strSender.equals(getIMIdentify())) {
                    TXLog.d(TAG, "recevie a self-msg type:" + type.name());
                    continue;
                }

                if ((msg.getConversation() != null
                        && msg.getConversation().getPeer() != null) &&
                        (TIMConversationType.Group == msg.getConversation().getType())) {
                    if (null != mRoomId && !mRoomId.equals(msg.getConversation().getPeer())) {
                        continue;
                    }
                }

                if (type == TIMElemType.Custom) {
                    continue;
                }

                if (!mMsgFreque.canTrigger()) {
                    // Leaves only this message's element loop; the outer loop moves on to the next
                    // message, which asks canTrigger again.
                    break;
                }

                if (type == TIMElemType.GroupSystem) {
                    try {
                        // A system element with an empty group id skips the room check and is
                        // always parsed.
                        if (StringUtils.isNotEmpty(((TIMGroupSystemElem) elem).getGroupId())) {
                            if (null != mRoomId && !mRoomId.equals(((TIMGroupSystemElem) elem).getGroupId())) {
                                continue;
                            }
                        }

                        // The user data must be a JSON object with string "action" and "from"
                        // values; any parse, cast or missing-key error skips the element, and only
                        // "liveroom_end" reaches onGroupDelete, with the "from" value.
                        String dataStr = new String(((TIMGroupSystemElem) elem).getUserData());
                        JSONTokener jsonTokener = new JSONTokener(dataStr);
                        JSONObject subjsonObject = (JSONObject) jsonTokener.nextValue();
                        String action = (String) subjsonObject.get("action");
                        String strSysSender = (String) subjsonObject.get("from");
                        if ("liveroom_end".equals(action)) {
                            if (null != mTCChatRoomListener) {
                                mTCChatRoomListener.onGroupDelete(strSysSender);
                            }
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
                // A GroupSystem element cannot match here, so only text elements are decoded.
                if (type == TIMElemType.Text) {
                    handleCustomTextMsg(elem);
                }
            }
        }

    }

    //移除消息监听器
    public void removeMsgListener() {
        mTCChatRoomListener = null;
        TIMManager.getInstance().removeMessageListener(this);
    }

    public void sendTextMessage(String text, int roleType) {
        // userAction 1 is the only action that carries the sender's IM id and the only one whose
        // error code 10017 gets its own toast.
        sendMessage(null, 1, text, roleType);
    }

    public void sendSystemMessage(String text, int msgActionType, String showMsg) {
        // System messages always use roleType 3; text becomes the "name" field and showMsg the
        // "msg" field.
        sendMessage(text, msgActionType, showMsg, 3);
    }

    /**
     * On error it shows one of two toasts and reports -1 with a null message; on success it
     * reports 0 with the sent message; both reach the listener only if one is set.
     */
    private void sendMessage(String text, final int cmd, String showMsg, final int roleType) {
        sendMessageImpl(cmd, roleType, text, showMsg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (code == 10017 && cmd == 1) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1214));
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1215));
                }

                if (null != mTCChatRoomListener) {
                    mTCChatRoomListener.onSendMsgCallback(-1, null);
                }
            }

            @Override
            public void onSuccess(final TIMMessage timMessage) {
                if (null != mTCChatRoomListener) {
                    mTCChatRoomListener.onSendMsgCallback(0, timMessage);
                }
            }
        });
    }

    /**
     * Example: sendTextMessage("hi", 2) gives userAction 1, IMId set to the login user, name set
     * to the sender name because text is null, roleType 2 and msg "hi". A JSON failure reports -1
     * through the callback, but an addElement failure returns without calling it.
     */
    private void sendMessageImpl(int action, int roleType, String text, String showMsg, TIMValueCallBack<TIMMessage> messageTIMValueCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userAction", action);
            if (action != 1) {
                jsonObject.put("IMId", "");
            } else {
                jsonObject.put("IMId", getIMIdentify());
            }

            // An explicit non-empty text overrides the name; otherwise the teacher name or the IM
            // id is used.
            if (StringUtils.isNotEmpty(text)) {
                jsonObject.put("name", text);
            } else {
                jsonObject.put("name", getSenderName());
            }

            jsonObject.put("roleType", roleType);
            jsonObject.put("msg", showMsg);
        } catch (JSONException e) {
            messageTIMValueCallBack.onError(-1, Utils.getApp().getString(R.string.te_string_id1216));
            e.printStackTrace();
            return;
        }
        String content = jsonObject.toString();

        //组装自定义消息
        TIMMessage Tim_Message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        if (Tim_Message.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
            return;
        }
        sendTIMMessage(Tim_Message, messageTIMValueCallBack);
    }

    /**
     * Uses the teacher name when TeacherManager has a TeacherInfoResponse, and falls back to the
     * login IM id otherwise.
     */
    private String getSenderName() {
        String senderName;
        TeacherInfoResponse response = TeacherManager.GetInstance(Utils.getApp()).getTeacherInfoResponse();
        if (response != null) {
            senderName = response.teacher.name;
        } else {
            senderName = getIMIdentify();
        }

        return senderName;
    }

    private void sendTIMMessage(TIMMessage timMessage, TIMValueCallBack<TIMMessage> messageTIMValueCallBack) {
        if (null != mGroupConversation) {
            mGroupConversation.sendMessage(timMessage, messageTIMValueCallBack);
        }
    }

    /**
     * Inverse of sendMessageImpl: all five keys must be present with these exact types. Plain
     * non-JSON text makes nextValue return a String, so the cast fails and the message is dropped
     * without a log; a missing key raises JSONException, which is printed. An empty name falls
     * back to the IMId for display.
     */
    private void handleCustomTextMsg(TIMElem elem) {
        try {
            if (elem.getType() != TIMElemType.Text) {
                return;
            }
            TIMTextElem textElem = (TIMTextElem) elem;
            String strText = textElem.getText();
            JSONTokener jsonTokener = new JSONTokener(strText);

            // 此处为JSONObject对象，若非此格式，会抛异常
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            int userAction = (Integer) jsonObject.get("userAction");
            int roleType = (Integer) jsonObject.get("roleType");
            String msg = (String) jsonObject.get("msg");
            String id = (String) jsonObject.get("IMId");
            String nickName = (String) jsonObject.get("name");
            String strShowName = id;
            if (!TextUtils.isEmpty(nickName)) {
                strShowName = nickName;
            }

            if (mTCChatRoomListener != null) {
                Log.i(TAG, "cumstom msg  " + strText);
                mTCChatRoomListener.onReceiveMsg(new LiveChatEntity(strShowName, msg, userAction, roleType, id));
            }
        } catch (ClassCastException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIMIdentify() {
        return TIMManager.getInstance().getLoginUser();
    }

    /**
     * Needs mRoomId, otherwise it reports -1 at once. Members are cut to the first 50, owner-role
     * entries are dropped, profiles are fetched for the rest, join times are attached from the
     * map, and the list is sorted ascending through TCSimpleUserInfo.compareTo; with no ids left
     * it reports an empty list and skips the profile request.
     */
    public void getGroupMemberInfo(final GroupMemberInfoListener listener) {
        if (null != mRoomId) {
            TIMGroupManagerExt.getInstance().getGroupMembers(mRoomId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int code, String desc) {
                    listener.onError(code, desc);
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> groupMemberInfoList) {
                    // Member count minus one, floored at zero: 0 or 1 members give 0, and 8
                    // members give 7.
                    int retSize = (groupMemberInfoList.size() - 1) < 0 ? 0 : (groupMemberInfoList.size() - 1);
                    final int totalCount = retSize;
                    List<String> list = new ArrayList<>();
                    final HashMap<String, Long> hashMap = new HashMap<>();
                    for (int i = 0; i < FETCH_GROUP_MEMBER_MAX_COUNT && i < groupMemberInfoList.size(); ++i) {
                        // 400: group owner role, left out of the list
                        if (groupMemberInfoList.get(i).getRole() != 400) {
                            list.add(groupMemberInfoList.get(i).getUser());
                            hashMap.put(groupMemberInfoList.get(i).getUser(), groupMemberInfoList.get(i).getJoinTime());
                        }
                    }

                    final List<TCSimpleUserInfo> retList = new ArrayList<>();
                    if (list.size() > 0) {
                        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                            @Override
                            public void onError(int code, String desc) {
                                listener.onError(code, desc);
                            }

                            @Override
                            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                for (TIMUserProfile userProfile : timUserProfiles) {
                                    TCSimpleUserInfo simpleUserInfo = new TCSimpleUserInfo();
                                    simpleUserInfo.IMId = userProfile.getIdentifier();
                                    simpleUserInfo.nickname = userProfile.getNickName();
                                    simpleUserInfo.faceUrl = userProfile.getFaceUrl();
                                    simpleUserInfo.joinTime = hashMap.get(simpleUserInfo.IMId);
                                    retList.add(simpleUserInfo);
                                }
                                Collections.sort(retList);
                                listener.onSuccess(retList, totalCount);
                            }
                        });
                    } else {
                        listener.onSuccess(retList, totalCount);
                    }
                }
            });
        } else {
            listener.onError(-1, Utils.getApp().getString(R.string.te_string_id1217));
        }
    }

    // im禁言
    public void modifyMemberSilence(String strUserIMId, long silenceTime, TIMCallBack timCallBack) {
        // Uses the current mRoomId, so joinGroup or setIMRoomId must run first; the result arrives
        // only through timCallBack.
        TIMGroupManagerExt.ModifyMemberInfoParam param = new TIMGroupManagerExt.ModifyMemberInfoParam(mRoomId, strUserIMId);
        param.setSilence(silenceTime);
        TIMGroupManagerExt.getInstance().modifyMemberInfo(param, timCallBack);
    }

    public interface TCChatRoomListener {

        /**
         * Receives code 0 with the group id as msg on success, or the SDK's code and message on
         * failure.
         */
        void onJoinGroupCallback(int code, String msg);

        void onGroupDelete(String strSender);

        void onReceiveMsg(LiveChatEntity entity);

        /**
         * @param errCode -1 sendMessag error  0 success
         */
        void onSendMsgCallback(int errCode, TIMMessage retMsg);
    }
}
