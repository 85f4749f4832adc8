/*
 * Groups the books of one class under its id and name.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class ClazzBook {
    public int classId;
    public String className;
    public List<Book> books;
}
