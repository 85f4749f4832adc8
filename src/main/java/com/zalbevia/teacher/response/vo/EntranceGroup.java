/*
 * A named group of entrances whose type is GROUP_TYPE_NORMAL (1), GROUP_TYPE_CUSTOM (2) or
 * GROUP_TYPE_MIX_HW (3).
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class EntranceGroup {

    public byte type;
    public String name;
    public List<Entrance> entrances;

    //普通分组
    public static final byte GROUP_TYPE_NORMAL = 1;
    //定制分组
    public static final byte GROUP_TYPE_CUSTOM = 2;
    //混合作业分组
    public static final byte GROUP_TYPE_MIX_HW = 3;
}
