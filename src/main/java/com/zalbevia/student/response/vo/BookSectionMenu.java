/*
 * Links a named menu to its book section id and its books.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

/**
 * 用于展示书籍分类
 */
public class BookSectionMenu {

    public long id;

    public String name;

    public long bookSectionId;

    public List<Book> books;
}
