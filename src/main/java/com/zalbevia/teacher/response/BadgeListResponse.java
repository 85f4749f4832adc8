/*
 * Extends BaseResponse with a list of Badge objects, null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Badge;

import java.util.List;

public class BadgeListResponse extends BaseResponse {

    public List<Badge> badgeList;

}
