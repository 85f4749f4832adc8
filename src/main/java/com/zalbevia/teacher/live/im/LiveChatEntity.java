/*
 * Holds one live-room chat line: the sender's name, the text, the sender's IM id, a role code and
 * an action code, plus two boolean flags about silencing.
 */
package com.zalbevia.teacher.live.im;

public class LiveChatEntity {
    //定义消息类型
    public static final int ACTION_TEXT = 1;
    public static final int ACTION_ENTER = 2;
    public static final int ACTION_EXIT = 3;
    public static final int ACTION_SILENCE = 4;
    public static final int ACTION_UN_SILENCE = 5;

    /**
     * These are the values for roleType. The chat adapter colours pusher lines yellow and never
     * offers silencing on them.
     */
    public static final int ROLE_AUDIENCE = 1;
    public static final int ROLE_PUSHER = 2;
    public static final int ROLE_SYSTEM = 3;

    private String name;
    private String msg;
    private String IMId;
    private int roleType;
    private int userAction;
    private boolean isSilenceImgShow;
    private boolean isUserSilenced;

    /**
     * Says whether the silence icon is shown for this line. The adapter flips it when the text is
     * tapped and reads it on every bind, so the state survives row recycling.
     */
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

    public LiveChatEntity() {

    }

    public LiveChatEntity( String name, String msg, int userAction, int roleType,String IMId ){
        this.name = name;
        this.msg = msg;
        this.userAction = userAction;
        this.roleType = roleType;
        this.IMId = IMId;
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
     * Two entries are equal when their action, name and message match. IM id, role and both
     * silence flags are ignored, so the same text from two users with the same name compares
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveChatEntity)) return false;

        LiveChatEntity entity = (LiveChatEntity) o;

        if (getUserAction() != entity.getUserAction()) return false;
        if (name != null ? !name.equals(entity.name) : entity.name != null) return false;
        return getMsg() != null ? getMsg().equals(entity.getMsg()) : entity.getMsg() == null;
    }

    /**
     * Combines the same three fields that equals compares, so equal entries always get the same
     * hash.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (getMsg() != null ? getMsg().hashCode() : 0);
        result = 31 * result + getUserAction();
        return result;
    }
}
