/*
 * One page of Battle objects, with a long totalCount for all battles rather than this list's size.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Battle;

import java.util.List;

public class BattleFinishedListResponse extends BaseResponse {

    public long totalCount;    //战斗总数
    public List<Battle> battles;    //本页的战斗数据（纯数据，没有属性显示）

}
