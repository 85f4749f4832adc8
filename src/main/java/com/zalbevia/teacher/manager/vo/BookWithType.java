/*
 * Pairs a GradeBook with a byte type and bases equality and hashing on the book id alone, which
 * matches how TeacherManager removes repeated history entries. The no-argument constructor leaves
 * book null, and TeacherManager filters such entries out.
 */
package com.zalbevia.teacher.manager.vo;

import com.zalbevia.teacher.response.vo.GradeBook;

public class BookWithType {

    public GradeBook book;
    public byte bookType;
    public BookWithType() {
    }

    public BookWithType(GradeBook book, byte bookType) {
        this.book = book;
        this.bookType = bookType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        BookWithType bookWithType = (BookWithType) obj;
        // bookType is ignored; both books must be non-null.
        if(bookWithType.book.bookId != book.bookId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal objects get the same hash.
        return book.bookId;
    }
}
