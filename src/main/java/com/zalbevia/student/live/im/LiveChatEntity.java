/*
 * Holds one chat line of a live room: the sender's display name, the text, an action code and a
 * role code from the constants below, the sender's IM id and two display flags. TCChatRoomMgr
 * builds these from received JSON text messages, and TCChatMsgListAdapter reads the action and
 * role to pick a text color. Equality and hashing use only name, msg and userAction, so two lines
 * with the same name, text and action are equal even when role, IM id or flags differ.
 */
package com.zalbevia.student.live.im;

/**
 * Module: 直播间聊天消息的实体对象
 *
 */
public class LiveChatEntity {
    /**
     * These action codes travel as the "userAction" JSON field; everything other than ACTION_TEXT
     * is drawn in the system-notice color by the adapter.
     */
    public static final int ACTION_TEXT = 1;// 文本消息
    public static final int ACTION_ENTER = 2;// 进入直播间
    public static final int ACTION_EXIT = 3;// 退出直播间
    public static final int ACTION_SILENCE = 4;// 禁言
    public static final int ACTION_UN_SILENCE = 5;// 取消禁言

    /**
     * Role codes travel as the "roleType" JSON field; enter and exit notices are always sent with
     * ROLE_SYSTEM, and only ROLE_PUSHER text gets its own color.
     */
    public static final int ROLE_AUDIENCE = 1;// 观众
    public static final int ROLE_PUSHER = 2;// 主播
    public static final int ROLE_SYSTEM = 3;// 系统

    private String name;
    private String msg;
    private int userAction;
    private boolean isUserSilenced;//标记用户是否是禁言状态
    private boolean isSilenceImgShow;//控制禁言图片的显隐

    private int roleType;//角色类别
    private String IMId;

    public boolean isSilenceImgShow() {
        return isSilenceImgShow;
    }

    public void setSilenceImgShow(boolean silenceImgShow) {
        isSilenceImgShow = silenceImgShow;
    }

    public boolean isUserSilenced() {
        return isUserSilenced;
    }

    public void setUserSilenced(boolean userSilenced) {
        isUserSilenced = userSilenced;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public String getIMId() {
        return IMId;
    }

    public void setIMId(String IMId) {
        this.IMId = IMId;
    }

    /**
     * Both display flags start false here and in the no-argument constructor.
     */
    public LiveChatEntity(String name, String msg, int userAction, int roleType, String IMId) {
        this.name = name;
        this.msg = msg;
        this.userAction = userAction;
        this.roleType = roleType;
        this.IMId = IMId;
    }

    public LiveChatEntity() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getUserAction() {
        return userAction;
    }

    public void setUserAction(int userAction) {
        this.userAction = userAction;
    }

    /**
     * Null fields compare equal only to null, so two entities with null name and null msg and the
     * same action are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveChatEntity)) return false;

        LiveChatEntity that = (LiveChatEntity) o;

        if (getUserAction() != that.getUserAction()) return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        return getMsg() != null ? getMsg().equals(that.getMsg()) : that.getMsg() == null;
    }

    /**
     * Combines the same three fields as equals, so equal entities hash alike; a null field
     * contributes 0, e.g. null name, null msg and action 1 give 31*(31*0+0)+1 = 1.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (getMsg() != null ? getMsg().hashCode() : 0);
        result = 31 * result + getUserAction();
        return result;
    }
}
