/*
 * One entrance entry: name, icon, deep link and the group type it belongs to.
 */
package com.zalbevia.teacher.response.vo;

public class Entrance {

    public String name;
    public String iconUrl;
    public String deepLinkUrl;
    public byte entranceGroupType;
}
