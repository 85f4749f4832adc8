/*
 * Holds the list of HwTypeAndMode entries in a BaseResponse subclass.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.HwTypeAndMode;

import java.util.List;

public class HwTypeResponse extends BaseResponse{
    public List<HwTypeAndMode> hwTypeAndModeList;
}
