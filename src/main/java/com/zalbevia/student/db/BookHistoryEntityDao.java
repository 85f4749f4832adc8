/*
 * Maps BookHistoryEntity objects to rows of the BOOK_HISTORY_ENTITY table for the greenDAO runtime
 * supplied by AbstractDao. The Properties ordinals, the column order in createTable, the bind
 * indexes in bindValues and the cursor offsets in readEntity all follow one order, from id to
 * isCopyrightOfCoverImage, and must change together. DaoMaster creates and drops the table through
 * the static methods, and DaoSession builds the instance with its own config.
 */
package com.zalbevia.student.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BookHistoryEntityDao extends AbstractDao<BookHistoryEntity, Long> {

    public static final String TABLENAME = "BOOK_HISTORY_ENTITY";

    /**
     * Properties of entity BookHistoryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. Only Id is marked as the key, and its column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, Integer.class, "bookId", false, "BOOK_ID");
        public final static Property BookInfo = new Property(2, String.class, "bookInfo", false, "BOOK_INFO");
        public final static Property BookType = new Property(3, Byte.class, "bookType", false, "BOOK_TYPE");
        public final static Property BookCoverUrl = new Property(4, String.class, "bookCoverUrl", false, "BOOK_COVER_URL");
        public final static Property BookCoverLandscapeUrl = new Property(5, String.class, "bookCoverLandscapeUrl", false, "BOOK_COVER_LANDSCAPE_URL");
        public final static Property BookBrowseTime = new Property(6, Long.class, "bookBrowseTime", false, "BOOK_BROWSE_TIME");
        public final static Property IsCopyrightOfCoverImage = new Property(7, Boolean.class, "isCopyrightOfCoverImage", false, "IS_COPYRIGHT_OF_COVER_IMAGE");
    }

    public BookHistoryEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BookHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into both the table statement and the BOOK_ID index statement. With
        // ifNotExists true, a repeated call succeeds instead of failing on the existing table or
        // index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's row id. An insert with a
        // null id therefore gets a new id from the database.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_HISTORY_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" INTEGER," + // 1: bookId
                "\"BOOK_INFO\" TEXT," + // 2: bookInfo
                "\"BOOK_TYPE\" INTEGER," + // 3: bookType
                "\"BOOK_COVER_URL\" TEXT," + // 4: bookCoverUrl
                "\"BOOK_COVER_LANDSCAPE_URL\" TEXT," + // 5: bookCoverLandscapeUrl
                "\"BOOK_BROWSE_TIME\" INTEGER," + // 6: bookBrowseTime
                "\"IS_COPYRIGHT_OF_COVER_IMAGE\" INTEGER);"); // 7: isCopyrightOfCoverImage
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOK_HISTORY_ENTITY_BOOK_ID" +
                " ON BOOK_HISTORY_ENTITY" +
                " (\"BOOK_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_HISTORY_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BookHistoryEntity entity) {
        // Clearing first matters when the statement is reused. A null field skips its bind below,
        // and without the clear it would keep the previous row's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions start at 1, one more than the matching Property ordinal; for example,
            // id has ordinal 0 and binds at 1.
            stmt.bindLong(1, id);
        }
 
        Integer bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }
 
        String bookInfo = entity.getBookInfo();
        if (bookInfo != null) {
            stmt.bindString(3, bookInfo);
        }
 
        Byte bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindLong(4, bookType);
        }
 
        String bookCoverUrl = entity.getBookCoverUrl();
        if (bookCoverUrl != null) {
            stmt.bindString(5, bookCoverUrl);
        }
 
        String bookCoverLandscapeUrl = entity.getBookCoverLandscapeUrl();
        if (bookCoverLandscapeUrl != null) {
            stmt.bindString(6, bookCoverLandscapeUrl);
        }
 
        Long bookBrowseTime = entity.getBookBrowseTime();
        if (bookBrowseTime != null) {
            stmt.bindLong(7, bookBrowseTime);
        }
 
        Boolean isCopyrightOfCoverImage = entity.getIsCopyrightOfCoverImage();
        if (isCopyrightOfCoverImage != null) {
            // Written as 1 or 0. readEntity treats any non-zero value as true, so a stored 2 also
            // reads back as true.
            stmt.bindLong(8, isCopyrightOfCoverImage ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. offset marks where this entity's columns start in the cursor
        // row, so the id sits at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookHistoryEntity readEntity(Cursor cursor, int offset) {
        // Values are passed in the constructor's parameter order. bookType is read as a short and
        // cast to byte, so a stored 200 comes back as -56.
        BookHistoryEntity entity = new BookHistoryEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookInfo
            cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3), // bookType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookCoverUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookCoverLandscapeUrl
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // bookBrowseTime
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isCopyrightOfCoverImage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookHistoryEntity entity, int offset) {
        // Uses the same column mapping as the other overload but overwrites an existing object,
        // setting each field to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBookInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookType(cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3));
        entity.setBookCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookCoverLandscapeUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBookBrowseTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setIsCopyrightOfCoverImage(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BookHistoryEntity entity, long rowId) {
        // Copies the row id returned by SQLite into the entity, so the object in memory carries
        // the key of the row just inserted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookHistoryEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that rows of this entity may be updated in place.
        return true;
    }
    
}
