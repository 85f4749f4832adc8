/*
 * Book series summary with a name, book count, type, status and whether it was added to a company.
 */
package com.zalbevia.teacher.response.vo;

public class BookSeries {
    public int id;
    public String name;
    public long createTime;
    public int bookCount;
    public byte type;
    public byte status;
    public boolean addedToCompany;
}
