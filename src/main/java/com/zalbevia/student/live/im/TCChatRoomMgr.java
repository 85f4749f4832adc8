/*
 * Process-wide singleton that joins, leaves and chats in one IM group for a live room, and turns
 * incoming group messages into LiveChatEntity callbacks. Outgoing chat and enter/exit notices are
 * packed as JSON into a single text element and sent over the group conversation. That
 * conversation is stored when a join succeeds or setIMRoomId is called; before that, sends are
 * dropped without a callback. Incoming messages pass a self-sender filter, a room filter on
 * mRoomId and a rate limiter. Text elements are then parsed back into entities, while group system
 * elements can report that the room ended. The listener is set by setMessageListener and cleared
 * by quitGroup or removeMsgListener.
 */
package com.zalbevia.student.live.im;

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
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TCChatRoomMgr implements TIMMessageListener {

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM runs class
     * initialization once, so concurrent first calls still share one manager.
     */
    private static class TCChatRoomMgrHolder {
        private static TCChatRoomMgr instance = new TCChatRoomMgr();
    }

    public static final String TAG = TCChatRoomMgr.class.getSimpleName();

    public static TCChatRoomMgr getInstance() {
        return TCChatRoomMgrHolder.instance;
    }

    public interface TCChatRoomListener {
        void onReceiveMsg(LiveChatEntity entity);

        void onSendMsgCallback(int errCode, TIMMessage TIMMessage);

        void onJoinGroupCallback(int code, String msg);

        void onGroupDelete(String imId);
    }

    public interface GroupMemberInfoListener {
        void onSuccess(List<TCSimpleUserInfo> data, int totalCount);

        void onError(int code, String errMsg);
    }

    private TCChatRoomListener mTCChatRoomListener;
    private String mRoomId = null;
    /**
     * Static but assigned in the private constructor, which runs once through the holder, so they
     * are set before any message is parsed.
     */
    private static TCFrequeControl mLikeFreque;
    private static TCFrequeControl mMsgFreque;
    private static final int FETCH_GROUP_MEMBER_MAX_COUNT = 50;
    private TIMConversation mGroupConversation;

    private TCChatRoomMgr() {
        mLikeFreque = new TCFrequeControl();
        mLikeFreque.init(10, 1);
        mMsgFreque = new TCFrequeControl();
        mMsgFreque.init(20, 1);
    }

    /**
     * The exit notice is sent first, while the conversation is still set; both callbacks then drop
     * the listener and conversation, so later sends do nothing until a new join. mRoomId is kept,
     * and the IM listener stays registered, so incoming messages are still parsed but reach no
     * callback.
     */
    public void quitGroup(final String roomId) {
        sendSystemMessage(Utils.getApp().getString(R.string.st_string_id964), LiveChatEntity.ACTION_EXIT, getSenderName() + Utils.getApp().getString(R.string.st_string_id965));
        TIMGroupManager.getInstance().quitGroup(roomId,
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d(TAG, "quitGroup failed, code:" + code + ",msg:" + desc);
                        mTCChatRoomListener = null;
                        mGroupConversation = null;
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "quitGroup success, groupid:" + roomId);
                        mTCChatRoomListener = null;
                        mGroupConversation = null;
                    }
                }
        );
    }

    /**
     * mRoomId is set before the request so the room filter applies at once; a failed join resets
     * it to null, which turns room filtering off.
     */
    public void joinGroup(final String roomId) {
        mRoomId = roomId;
        TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.d(TAG, "joingroup failed, code:" + code + ",msg:" + desc);
                mRoomId = null;
                if (mTCChatRoomListener != null) {
                    mTCChatRoomListener.onJoinGroupCallback(code, desc);
                } else {
                    Log.d(TAG, "mPlayerListener not init");
                }
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "joingroup success, groupid:" + roomId);
                // The conversation must exist before the enter notice below, because
                // sendTIMMessage drops messages while it is null.
                mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId);
                sendSystemMessage(Utils.getApp().getString(R.string.st_string_id964), LiveChatEntity.ACTION_ENTER, getSenderName() + Utils.getApp().getString(R.string.st_string_id967));
                if (mTCChatRoomListener != null) {
                    // Success is reported as code 0 with the room id in the message argument.
                    mTCChatRoomListener.onJoinGroupCallback(0, roomId);
                } else {
                    Log.d(TAG, "mPlayerListener not init");
                }
            }
        });
    }

    /**
     * Attaches to a group without a join request and without sending an enter notice.
     */
    public void setIMRoomId(String roomId) {
        mRoomId = roomId;
        mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId);
    }

    //播放端接收消息
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        Log.d(TAG, "on receive new message");
        parseIMMessage(list);
        return false;
    }

    /**
     * Registers this manager with TIMManager on each call; removeMsgListener is the matching
     * unregister.
     */
    public void setMessageListener(TCChatRoomListener listener) {
        mTCChatRoomListener = listener;
        TIMManager.getInstance().addMessageListener(this);
    }

    //简化接入方的回调消息，此处可根据业务需求调整
    private void parseIMMessage(List<TIMMessage> list) {
        // Walks the list from its last index to its first, so callbacks fire in the reverse of the
        // list's order.
        for (int i = list.size() - 1; i >= 0; i--) {
            TIMMessage Message = list.get(i);
            for (int j = 0; j < Message.getElementCount(); ++j) {
                if (null != Message.getElement(j)) {
                    TIMElem elem = Message.getElement(j);
                    TIMElemType type = elem.getType();
                    // Own messages are skipped per element; since the sender is the same for all
                    // elements, the whole message is ignored.
                    if (Message.getSender().equals(getIMIdentify())) {
                        TXLog.d(TAG, "recevie a self-msg type:" + type.name());
                        continue;
                    }

                    //判断是不是指定房间，忽略其他房间的消息
                    if (Message.getConversation() != null && Message.getConversation().getPeer() != null) {
                        Log.d(TAG, "roomID: " + mRoomId + " peer: " + Message.getConversation().getPeer() + " type:" + Message.getConversation().getType());
                        // Group messages from another peer are skipped only while mRoomId is set;
                        // with mRoomId null, every group passes.
                        if (TIMConversationType.Group == Message.getConversation().getType() && mRoomId != null
                                && !mRoomId.equals(Message.getConversation().getPeer())) {
                            continue;
                        }

                    }
                    //自定义消息不处理
                    if (type == TIMElemType.Custom) {
                    } else {
                    //限制消息处理频率
                        if (!mMsgFreque.canTrigger()) {
                            // break leaves only the element loop, so a refused message loses its
                            // remaining elements while the next message is still tried.
                            break;
                        }
                        if (type == TIMElemType.GroupSystem) {
                            // Any failure here is swallowed, such as non-JSON user data or a
                            // missing "action" or "from" key, so malformed system messages are
                            // dropped quietly.
                            try {
                                //忽略其他群的系统消息
                                if (StringUtils.isNotEmpty(((TIMGroupSystemElem) elem).getGroupId()) && mRoomId != null
                                        && !mRoomId.equals(((TIMGroupSystemElem) elem).getGroupId())) {
                                    continue;
                                }
                                // The user data bytes are decoded with the platform default
                                // charset.
                                String userData = new String(((TIMGroupSystemElem) elem).getUserData());
                                JSONObject jsonObject = (JSONObject) new JSONTokener(userData).nextValue();
                                String action = jsonObject.getString("action");
                                String liveId = jsonObject.getString("from");

                                // Only the "liveroom_end" action is acted on; the "from" value is
                                // passed to onGroupDelete as the id.
                                if ("liveroom_end".equals(action)) {
                                    if (mTCChatRoomListener != null) {
                                        mTCChatRoomListener.onGroupDelete(liveId);
                                    }
                                }
                            } catch (Exception e) {
                            }


                        }
                        // Text elements carry the JSON built by sendMessageImpl; element types
                        // other than Custom, GroupSystem and Text pass the limiter but are not
                        // handled.
                        if (type == TIMElemType.Text) {
                            handleCustomTextMsg(elem);
                        }
                    }
                }
            }
        }
    }

    public void removeMsgListener() {
        mTCChatRoomListener = null;
        TIMManager.getInstance().removeMessageListener(this);
    }

    /**
     * A null name makes sendMessageImpl fill in the current sender's name.
     */
    public void sendTextMessage(String text, int roleType) {
        sendMessage(null, LiveChatEntity.ACTION_TEXT, text, roleType);
    }

    public void sendSystemMessage(String name, int actionType, String text) {
        sendMessage(name, actionType, text, LiveChatEntity.ROLE_SYSTEM);
    }

    /**
     * On failure the error code picks one of two toasts, and the listener always gets -1 with a
     * null message; on success it gets 0 and the sent message.
     */
    private void sendMessage(String name, final int action, String text, int roleType) {
        sendMessageImpl(action, roleType, name, text, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (code == 10017 && action == LiveChatEntity.ACTION_TEXT) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id968));
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id969));
                }

                if (mTCChatRoomListener != null) {
                    mTCChatRoomListener.onSendMsgCallback(-1, null);
                }
            }

            @Override
            public void onSuccess(TIMMessage TIMMessage) {
                if (mTCChatRoomListener != null) {
                    mTCChatRoomListener.onSendMsgCallback(0, TIMMessage);
                }
            }
        });
    }

    /**
     * Builds the JSON object with keys userAction, IMId, name, roleType and msg, the same keys
     * handleCustomTextMsg reads on the receiving side.
     */
    private void sendMessageImpl(int action, int roleType, String name, String text, TIMValueCallBack<TIMMessage> callBack) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userAction", action);
            // Notices carry an empty IMId; only text messages carry the sender's login id.
            if (action != LiveChatEntity.ACTION_TEXT) {
                jsonObject.put("IMId", "");
            } else {
                jsonObject.put("IMId", getIMIdentify());
            }

            if (StringUtils.isNotEmpty(name)) {
                jsonObject.put("name", name);
            } else {
                jsonObject.put("name", getSenderName());
            }
            jsonObject.put("roleType", roleType);
            jsonObject.put("msg", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        //将构造的json字符串发送出去
        TIMMessage TIMMessage = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(jsonStr);

        // If the element cannot be added, the method returns without calling callBack, so the
        // caller hears nothing.
        if (TIMMessage.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
            return;
        }

        sendTIMMessage(TIMMessage, callBack);
    }

    /**
     * Uses the student's name once the profile is loaded, and otherwise falls back to the IM login
     * id.
     */
    private String getSenderName() {
        StudentInfoResponse studentInfoResponse = StudentManager.GetInstance(Utils.getApp()).getStudentInfoResponse();
        if (studentInfoResponse != null) {
            return studentInfoResponse.student.name;
        } else {
            return getIMIdentify();
        }
    }

    /**
     * With no conversation yet, the message is neither sent nor reported to the callback.
     */
    private void sendTIMMessage(TIMMessage TIMMessage, TIMValueCallBack<TIMMessage> callback) {
        if (mGroupConversation != null) {
            mGroupConversation.sendMessage(TIMMessage, callback);
        }
    }

    /**
     * Parses the sender's JSON back into an entity; for example
     * {"userAction":1,"roleType":2,"msg":"hi","IMId":"u1","name":""} yields name "u1", because an
     * empty name falls back to IMId. Text that is not a JSON object, or fields of the wrong type,
     * raise ClassCastException and are dropped without a log; a missing key raises JSONException,
     * which prints a stack trace.
     */
    private void handleCustomTextMsg(TIMElem elem) {
        try {
            if (elem.getType() != TIMElemType.Text) {
                return;
            }
            String customText = ((TIMTextElem) elem).getText();
            JSONObject jsonObject = (JSONObject) new JSONTokener(customText).nextValue();

            // get returns an Object that is cast and unboxed, so these fields must arrive as JSON
            // integers that fit in an int.
            int userAction = (int) jsonObject.get("userAction");
            int roleType = (int) jsonObject.get("roleType");
            String msg = (String) jsonObject.get("msg");
            String IMId = (String) jsonObject.get("IMId");
            String nameCard = (String) jsonObject.get("name");
            if (TextUtils.isEmpty(nameCard)) {
                nameCard = IMId;
            }
            if (mTCChatRoomListener != null) {
                Log.i(TAG, "cumstom msg  " + customText);
                mTCChatRoomListener.onReceiveMsg(new LiveChatEntity(nameCard, msg, userAction, roleType, IMId));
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
     * Runs two async steps: it fetches the group's members and then the profiles of up to the
     * first 50 non-owner members. It reports through listener, or reports -1 at once when no room
     * id is set.
     */
    public void getGroupMemberInfo(final GroupMemberInfoListener listener) {
        if (mRoomId != null) {
            TIMGroupManagerExt.getInstance().getGroupMembers(mRoomId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int i, String s) {
                    listener.onError(i, s);
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                    // The member count minus the owner, floored at 0; e.g. 0 members gives 0, and
                    // 120 members gives 119.
                    final int totalCount = timGroupMemberInfos.size() - 1 < 0 ? 0 : timGroupMemberInfos.size() - 1;//去掉群主
                    List<String> imIdList = new ArrayList<>();
                    final HashMap<String,Long> imIdJoinTimeMap=new HashMap<>();
                    // Only the first 50 entries are examined, so with 120 members at most 50
                    // profiles are requested while totalCount still says 119.
                    int minCount = timGroupMemberInfos.size() > FETCH_GROUP_MEMBER_MAX_COUNT ? FETCH_GROUP_MEMBER_MAX_COUNT : timGroupMemberInfos.size();
                    for (int i = 0; i < minCount; i++) {
                        // 400 为群主角色
                        if (timGroupMemberInfos.get(i).getRole() != 400) {
                            imIdList.add(timGroupMemberInfos.get(i).getUser());
                            imIdJoinTimeMap.put(timGroupMemberInfos.get(i).getUser(),timGroupMemberInfos.get(i).getJoinTime());
                        }
                    }

                    final List<TCSimpleUserInfo> simpleUserInfos = new ArrayList<>();
                    // When no non-owner is in the window, the profile query is skipped and an
                    // empty list is reported with the count.
                    if (imIdList.size() > 0) {
                        TIMFriendshipManager.getInstance().getUsersProfile(imIdList, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                            @Override
                            public void onError(int i, String s) {
                                listener.onError(i, s);
                            }

                            @Override
                            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                for (TIMUserProfile timUserProfile : timUserProfiles) {
                                    TCSimpleUserInfo tcSimpleUserInfo = new TCSimpleUserInfo();
                                    tcSimpleUserInfo.IMId = timUserProfile.getIdentifier();
                                    tcSimpleUserInfo.nickname = timUserProfile.getNickName();
                                    tcSimpleUserInfo.faceUrl = timUserProfile.getFaceUrl();
                                    // The join time comes from the member list, matched by
                                    // identifier, because profiles do not carry it.
                                    tcSimpleUserInfo.joinTime=imIdJoinTimeMap.get(tcSimpleUserInfo.IMId);
                                    simpleUserInfos.add(tcSimpleUserInfo);
                                }
                                // Sorts by ascending joinTime through TCSimpleUserInfo.compareTo,
                                // so the earliest joiners come first.
                                Collections.sort(simpleUserInfos);
                                listener.onSuccess(simpleUserInfos, totalCount);
                            }
                        });
                    } else {
                        listener.onSuccess(simpleUserInfos, totalCount);
                    }
                }
            });
        } else {
            listener.onError(-1, Utils.getApp().getString(R.string.st_string_id970));
        }

    }


}
