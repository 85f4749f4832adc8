/*
 * Chat group id with a member count held in the field MemberNum.
 */
package com.zalbevia.teacher.response.vo;

public class Chatroom {
    public String groupId;
    public int MemberNum;
}
