/*
 * Lightweight member record filled from IM profiles and member join times; compareTo orders by
 * joinTime ascending, so sorting puts the earliest joiners first.
 */
package com.zalbevia.student.live.im;

public class TCSimpleUserInfo implements Comparable<TCSimpleUserInfo>{
    public String IMId;
    public String nickname;
    public String faceUrl;
    public long joinTime;//加入时间

    public TCSimpleUserInfo() {
    }

    public TCSimpleUserInfo(String IMId, String nickname, String faceUrl) {
        this.IMId = IMId;
        this.nickname = nickname;
        this.faceUrl = faceUrl;
    }

    @Override
    public int compareTo(TCSimpleUserInfo o) {
        return Long.compare(this.joinTime, o.joinTime);
    }
}
