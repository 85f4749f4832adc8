/*
 * Holds a list of Badge objects, with no count or paging field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Badge;

import java.util.List;

public class BadgeListResponse extends BaseResponse {

    public List<Badge> badgeList;

}
