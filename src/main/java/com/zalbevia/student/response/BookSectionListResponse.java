/*
 * Holds a list of BookSection objects together with an int totalCount value.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.BookSection;

import java.util.List;

public class BookSectionListResponse extends BaseResponse {

    public List<BookSection> bookSections;

    public int totalCount;

}
