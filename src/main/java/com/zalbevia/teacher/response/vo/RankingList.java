/*
 * One titled ranking board whose students are kept in list order.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class RankingList {
    public String title;    //当前列表的标题: 本周明星/本周答题榜单/本周点赞榜单
    public List<StudentRankingBrief> studentList;
}
