/*
 * Inherits totalCount and books from BookListResponse and adds an int bookShowType.
 */
package com.zalbevia.teacher.response;

public class BookCollectionResponse extends BookListResponse {

    // 公司级别配置
    public static final int BOOK_SETTING_TYPE_COMPANY = 1;
    // 组织级别配置
    public static final int BOOK_SETTING_TYPE_ORG = 2;

    /**
     * Defaults to 0, which matches neither constant above.
     */
    public int bookShowType;

}
