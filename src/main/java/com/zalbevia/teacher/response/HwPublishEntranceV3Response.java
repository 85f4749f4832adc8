/*
 * Response holding a list of EntranceGroup entries, the same single field as
 * HwPublishEntranceV4Response.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.EntranceGroup;

import java.util.List;

public class HwPublishEntranceV3Response extends BaseResponse{

    public List<EntranceGroup> entranceGroups;
}
