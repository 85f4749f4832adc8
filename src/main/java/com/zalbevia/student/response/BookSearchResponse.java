/*
 * Carries a page of books with totalCount, plus a byte type flag separating search results
 * (STATUS_UNNORMAL, -1) from grade or subject listings (STATUS_NORMAL, 1).
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Book;

import java.util.List;

public class BookSearchResponse extends BaseResponse {

    public List<Book> books;

    public int totalCount;

    // 根据 页数、关键字，获取所需搜索书架列表相关字段
    // 根据年级，科目获取数据的操作是 type:1
    // 搜索是 type:-1  (根据这个字段把数据置灰)
    public byte type;
    public static final byte STATUS_UNNORMAL = -1;
    public static final byte STATUS_NORMAL = 1;

}
