/*
 * Tag with a boxed id that may be null, plus a name, category, book count, status and type.
 */
package com.zalbevia.teacher.response.vo;

public class BookTag {
    public Integer id;
    public String name;
    public int category;
    public int bookCount;
    public byte status;
    public byte type;
}
