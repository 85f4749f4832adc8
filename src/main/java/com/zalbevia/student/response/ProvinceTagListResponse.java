/*
 * Pairs a provinceName string with a list of BookTag entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.BookTag;

import java.util.List;

public class ProvinceTagListResponse extends BaseResponse{
    public String provinceName;
    public List<BookTag> tags;
}
