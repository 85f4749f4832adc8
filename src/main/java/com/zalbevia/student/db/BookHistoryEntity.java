/*
 * Holds one row of the BOOK_HISTORY_ENTITY table as a plain object, which BookHistoryEntityDao
 * fills from a cursor and binds back into SQL statements. Every field is a boxed type, so a null
 * field maps to a NULL column and back.
 */
package com.zalbevia.student.db;

/**
 * 书籍最后浏览记录
 */
public class BookHistoryEntity {
    /**
     * Null until the row is inserted; the DAO then writes the database row id into it.
     */
    private Long id;
    private Integer bookId;//书籍id
    private String bookInfo; //书籍名称
    /**
     * A Byte, so only -128 to 127 survive. The DAO stores it in an integer column and narrows it
     * back to a byte on read.
     */
    private Byte bookType; //书籍类型
    private String bookCoverUrl; //书籍封面
    private String bookCoverLandscapeUrl; //书籍封面（横版）
    private Long bookBrowseTime; //书籍浏览时间
    /**
     * Null means no value was stored, which is not the same as false. The DAO writes true as 1 and
     * false as 0.
     */
    private Boolean isCopyrightOfCoverImage; //专辑版权的封面 不用自动压缩 保持尺寸

    public BookHistoryEntity() {
    }

    public BookHistoryEntity(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order in which the DAO's readEntity passes values.
     * Reordering these parameters would silently swap same-typed values, such as the three String
     * fields.
     */
    public BookHistoryEntity(Long id, Integer bookId, String bookInfo, Byte bookType, String bookCoverUrl, String bookCoverLandscapeUrl, Long bookBrowseTime,
            Boolean isCopyrightOfCoverImage) {
        this.id = id;
        this.bookId = bookId;
        this.bookInfo = bookInfo;
        this.bookType = bookType;
        this.bookCoverUrl = bookCoverUrl;
        this.bookCoverLandscapeUrl = bookCoverLandscapeUrl;
        this.bookBrowseTime = bookBrowseTime;
        this.isCopyrightOfCoverImage = isCopyrightOfCoverImage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public String getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(String bookInfo) {
        this.bookInfo = bookInfo;
    }

    public Byte getBookType() {
        return bookType;
    }

    public void setBookType(Byte bookType) {
        this.bookType = bookType;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookCoverLandscapeUrl() {
        return bookCoverLandscapeUrl;
    }

    public void setBookCoverLandscapeUrl(String bookCoverLandscapeUrl) {
        this.bookCoverLandscapeUrl = bookCoverLandscapeUrl;
    }

    public Long getBookBrowseTime() {
        return bookBrowseTime;
    }

    public void setBookBrowseTime(Long bookBrowseTime) {
        this.bookBrowseTime = bookBrowseTime;
    }

    public Boolean getIsCopyrightOfCoverImage() {
        return isCopyrightOfCoverImage;
    }

    public void setIsCopyrightOfCoverImage(Boolean isCopyrightOfCoverImage) {
        this.isCopyrightOfCoverImage = isCopyrightOfCoverImage;
    }
}
