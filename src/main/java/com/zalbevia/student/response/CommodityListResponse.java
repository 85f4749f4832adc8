/*
 * Holds CommodityDetails entries in commodityDetailsNodeList alongside an int totalCount value.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.CommodityDetails;

import java.util.List;

public class CommodityListResponse extends BaseResponse {

    public int totalCount;

    public List<CommodityDetails> commodityDetailsNodeList;

}
