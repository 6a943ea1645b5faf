/*
 * Maps OfflinePage objects to the OFFLINE_PAGE table for greenDAO: it creates or drops the table,
 * binds an entity's fields to statement parameters, and rebuilds entities from cursor rows. Four
 * places use one shared column order: the ordinals in Properties, the column order in createTable,
 * the bind indices (ordinal plus one) and the cursor offsets. Adding or reordering a column means
 * changing all four together. A null id lets SQLite assign the key, which updateKeyAfterInsert
 * copies back into the entity.
 */
package com.vs.browser.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "OFFLINE_PAGE".
 */
public class OfflinePageDao extends AbstractDao<OfflinePage, Long> {

    public static final String TABLENAME = "OFFLINE_PAGE";

    /**
     * Properties of entity OfflinePage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; each ordinal here must equal the cursor offset used for
         * that column in readKey and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property FileSize = new Property(4, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Created = new Property(5, long.class, "created", false, "CREATED");
    }


    public OfflinePageDao(DaoConfig config) {
        super(config);
    }

    public OfflinePageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_PAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"URL\" TEXT," + // 3: url
                "\"FILE_SIZE\" INTEGER NOT NULL," + // 4: fileSize
                "\"CREATED\" INTEGER NOT NULL );"); // 5: created
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_PAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflinePage entity) {
        // Clearing first means any parameter skipped below for a null field is bound as NULL,
        // instead of keeping the value this statement held for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert the AUTOINCREMENT column chooses the
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        // The two primitive fields are bound on every call, matching their NOT NULL columns;
        // fileSize is ordinal 4, so it is parameter 5.
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getCreated());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflinePage entity) {
        // Same binding as the DatabaseStatement overload above, for the platform statement type;
        // the two must be kept identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getCreated());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the id is read at offset
        // and the other columns follow it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OfflinePage readEntity(Cursor cursor, int offset) {
        // A NULL text column becomes a null String; the two NOT NULL integer columns are read with
        // getLong and need no null check.
        OfflinePage entity = new OfflinePage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getLong(offset + 4), // fileSize
            cursor.getLong(offset + 5) // created
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OfflinePage entity, int offset) {
        // Overwrites every stored field of an existing object in place; the in-memory checked flag
        // is left as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSize(cursor.getLong(offset + 4));
        entity.setCreated(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(OfflinePage entity, long rowId) {
        // The row id returned by the insert becomes the entity's key, so hasKey turns true for
        // this object.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OfflinePage entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OfflinePage entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
