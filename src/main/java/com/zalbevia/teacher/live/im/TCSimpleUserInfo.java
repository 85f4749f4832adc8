/*
 * Holds one group member's IM id, nickname, avatar URL and join time, filled in by
 * TCChatRoomMgr.getGroupMemberInfo and ordered by join time.
 */
package com.zalbevia.teacher.live.im;

public class TCSimpleUserInfo implements Comparable<TCSimpleUserInfo> {
    public String nickname;       //昵称
    public String faceUrl;        //头像地址
    public String IMId;      //用户Id
    public long joinTime;

    public TCSimpleUserInfo() {
    }

    public TCSimpleUserInfo(String strIMId, String strNickname, String strFaceUrl) {
        this.IMId = strIMId;
        this.nickname = strNickname;
        this.faceUrl = strFaceUrl;
    }

    @Override
    public int compareTo(TCSimpleUserInfo anotherUser) {
        // Sorts ascending by joinTime, so earlier joiners come first.
        return Long.compare(joinTime, anotherUser.joinTime);
    }
}
