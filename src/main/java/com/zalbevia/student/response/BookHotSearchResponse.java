/*
 * Holds hot search entries as a plain list of strings.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

import java.util.List;

public class BookHotSearchResponse extends BaseResponse {

    public List<String> hotSearchInfos;

}
