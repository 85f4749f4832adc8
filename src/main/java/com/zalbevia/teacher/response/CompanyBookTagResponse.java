/*
 * Maps Integer keys to lists of BookTag, so each key groups several tags under one entry.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.BookTag;

import java.util.HashMap;
import java.util.List;

public class CompanyBookTagResponse extends BaseResponse {

    public HashMap<Integer, List<BookTag>> tagMap;

}
