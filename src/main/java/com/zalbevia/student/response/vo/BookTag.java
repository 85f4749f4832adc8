/*
 * A tag that groups books, with a type, icons, a status, a local selection flag that defaults to
 * false, and default book ids held as one string.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class BookTag {

    public static final byte TYPE_ORG = 4;
    public static final byte TYPE_VIP = 7;

    public int id;

    public String name;

    public byte type;

    public String iconUrl;

    public String imgUrl;

    public byte status;

    public List<Book> books;

    public boolean isSelected = false;

    public String defaultBookIds;
}
