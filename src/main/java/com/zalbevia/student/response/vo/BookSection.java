/*
 * A book section with a name, books, links, a type, a visibility type, icons, a creation time and
 * a list of menus that group its books.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class BookSection {

    // 类型-1 书籍 2 页面链接
    public static final byte TYPE_BOOK = 1;
    public static final byte TYPE_LINK = 2;

    // 类型-5 口袋书入口
    public static final byte TYPE_POCKET_BOOK_ENTRANCE = 5;

    public long id;

    public String name;

    public List<Book> books;

    public String linkUrl;

    public String linkUrlV2;

    public byte type;

    public byte visibilityType;

    public String iconImageUrl;

    public long createTime;

    public List<BookSectionMenu> menuList;

    public String smallIconImageUrl;
}
