/*
 * Carries a book id and book text.
 */
package com.zalbevia.student.response.vo;

/**
 * 额外的异常信息vo
 */
public class ExtraExceptionInfo {

    public int bookId;
    public String bookInfo;

}
