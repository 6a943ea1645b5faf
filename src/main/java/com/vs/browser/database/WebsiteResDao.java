/*
 * Maps WebsiteRes objects to the two-column SQLite table WEBSITE_RES, the same way WebsiteDao does
 * for WEBSITE. AbstractDao calls bindValues to fill statements, readKey and readEntity to load
 * rows, and updateKeyAfterInsert to store the new row id. The order id, host is shared by the
 * Properties ordinals, the CREATE TABLE text, bind positions 1 and 2, and cursor offsets 0 and 1.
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
 * DAO for table "WEBSITE_RES".
 */
public class WebsiteResDao extends AbstractDao<WebsiteRes, Long> {

    /**
     * createTable and dropTable write the table name out themselves and do not read this constant.
     */
    public static final String TABLENAME = "WEBSITE_RES";

    /**
     * Properties of entity WebsiteRes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Host = new Property(1, String.class, "host", false, "HOST");
    }


    public WebsiteResDao(DaoConfig config) {
        super(config);
    }

    public WebsiteResDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false the CREATE fails when the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"WEBSITE_RES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"HOST\" TEXT );"); // 1: host
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEBSITE_RES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebsiteRes entity) {
        // Cleared first because a null host is skipped below; otherwise a reused statement would
        // keep the previous entity's host.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id binds nothing, so _id stays NULL and SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebsiteRes entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WebsiteRes readEntity(Cursor cursor, int offset) {
        WebsiteRes entity = new WebsiteRes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // host
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebsiteRes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHost(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(WebsiteRes entity, long rowId) {
        // Writing the row id back lets a later update or delete of this object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WebsiteRes entity) {
        // A null entity yields a null key; hasKey below has no such check and needs a non-null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebsiteRes entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
