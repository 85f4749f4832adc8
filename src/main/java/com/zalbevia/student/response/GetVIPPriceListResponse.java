/*
 * Wraps a list of VIPPrice entries in a BaseResponse subclass; vipPriceList stays null until
 * assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.VIPPrice;

import java.util.List;

public class GetVIPPriceListResponse extends BaseResponse {
    public List<VIPPrice> vipPriceList;

}
