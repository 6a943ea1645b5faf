/*
 * Maps ThemeInfo objects to the thirteen-column THEME_INFO table for greenDAO. createTable and
 * dropTable manage the schema, the two bindValues overloads write an entity's fields into
 * statement parameters, and readKey and the readEntity overloads read rows back. Columns are
 * addressed only by position, so the ordinals in Properties, the column order in createTable, the
 * bind indices and the cursor offsets must stay aligned. The two boolean fields are stored as
 * INTEGER 1 or 0. When an entity's id is null on insert, SQLite assigns the key.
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
 * DAO for table "THEME_INFO".
 */
public class ThemeInfoDao extends AbstractDao<ThemeInfo, Long> {

    public static final String TABLENAME = "THEME_INFO";

    /**
     * Properties of entity ThemeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is table column n, bind parameter n+1 and cursor offset+n; for example,
         * LoadingImgUrl is ordinal 12, parameter 13 and offset+12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property TopColor = new Property(2, String.class, "topColor", false, "TOP_COLOR");
        public final static Property BottomColor = new Property(3, String.class, "bottomColor", false, "BOTTOM_COLOR");
        public final static Property MiddleColor = new Property(4, String.class, "middleColor", false, "MIDDLE_COLOR");
        public final static Property MiddleStartColor = new Property(5, String.class, "middleStartColor", false, "MIDDLE_START_COLOR");
        public final static Property MiddleEndColor = new Property(6, String.class, "middleEndColor", false, "MIDDLE_END_COLOR");
        public final static Property MiddleRes = new Property(7, String.class, "middleRes", false, "MIDDLE_RES");
        public final static Property TextColor = new Property(8, String.class, "textColor", false, "TEXT_COLOR");
        /**
         * Declared as boolean while the column is INTEGER; the DAO converts in both directions.
         */
        public final static Property UserAdd = new Property(9, boolean.class, "userAdd", false, "USER_ADD");
        public final static Property DeleteAble = new Property(10, boolean.class, "deleteAble", false, "DELETE_ABLE");
        public final static Property AssetsImgUrl = new Property(11, String.class, "assetsImgUrl", false, "ASSETS_IMG_URL");
        public final static Property LoadingImgUrl = new Property(12, String.class, "loadingImgUrl", false, "LOADING_IMG_URL");
    }


    public ThemeInfoDao(DaoConfig config) {
        super(config);
    }

    public ThemeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only USER_ADD and DELETE_ABLE are NOT NULL, matching the two primitive boolean fields;
        // every TEXT column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TOP_COLOR\" TEXT," + // 2: topColor
                "\"BOTTOM_COLOR\" TEXT," + // 3: bottomColor
                "\"MIDDLE_COLOR\" TEXT," + // 4: middleColor
                "\"MIDDLE_START_COLOR\" TEXT," + // 5: middleStartColor
                "\"MIDDLE_END_COLOR\" TEXT," + // 6: middleEndColor
                "\"MIDDLE_RES\" TEXT," + // 7: middleRes
                "\"TEXT_COLOR\" TEXT," + // 8: textColor
                "\"USER_ADD\" INTEGER NOT NULL," + // 9: userAdd
                "\"DELETE_ABLE\" INTEGER NOT NULL," + // 10: deleteAble
                "\"ASSETS_IMG_URL\" TEXT," + // 11: assetsImgUrl
                "\"LOADING_IMG_URL\" TEXT );"); // 12: loadingImgUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes every stored theme; with ifExists false the statement fails when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeInfo entity) {
        // Clear first so that every field skipped below for being null binds as NULL, not as
        // whatever this statement held from its previous use.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving the id unbound on insert lets the AUTOINCREMENT key choose the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        // Colour strings are stored as given, without checking; ThemeInfo parses them only when
        // they are read.
        String topColor = entity.getTopColor();
        if (topColor != null) {
            stmt.bindString(3, topColor);
        }

        String bottomColor = entity.getBottomColor();
        if (bottomColor != null) {
            stmt.bindString(4, bottomColor);
        }

        String middleColor = entity.getMiddleColor();
        if (middleColor != null) {
            stmt.bindString(5, middleColor);
        }

        String middleStartColor = entity.getMiddleStartColor();
        if (middleStartColor != null) {
            stmt.bindString(6, middleStartColor);
        }

        String middleEndColor = entity.getMiddleEndColor();
        if (middleEndColor != null) {
            stmt.bindString(7, middleEndColor);
        }

        String middleRes = entity.getMiddleRes();
        if (middleRes != null) {
            stmt.bindString(8, middleRes);
        }

        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(9, textColor);
        }
        // Booleans become 1L or 0L, which readEntity turns back into booleans with != 0.
        stmt.bindLong(10, entity.getUserAdd() ? 1L: 0L);
        stmt.bindLong(11, entity.getDeleteAble() ? 1L: 0L);

        // Parameters 12 and 13 come after the two booleans, following the table's column order.
        String assetsImgUrl = entity.getAssetsImgUrl();
        if (assetsImgUrl != null) {
            stmt.bindString(12, assetsImgUrl);
        }

        String loadingImgUrl = entity.getLoadingImgUrl();
        if (loadingImgUrl != null) {
            stmt.bindString(13, loadingImgUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeInfo entity) {
        // Same binding for the platform SQLiteStatement; a change to one overload must also be
        // made to the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String topColor = entity.getTopColor();
        if (topColor != null) {
            stmt.bindString(3, topColor);
        }

        String bottomColor = entity.getBottomColor();
        if (bottomColor != null) {
            stmt.bindString(4, bottomColor);
        }

        String middleColor = entity.getMiddleColor();
        if (middleColor != null) {
            stmt.bindString(5, middleColor);
        }

        String middleStartColor = entity.getMiddleStartColor();
        if (middleStartColor != null) {
            stmt.bindString(6, middleStartColor);
        }

        String middleEndColor = entity.getMiddleEndColor();
        if (middleEndColor != null) {
            stmt.bindString(7, middleEndColor);
        }

        String middleRes = entity.getMiddleRes();
        if (middleRes != null) {
            stmt.bindString(8, middleRes);
        }

        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(9, textColor);
        }
        stmt.bindLong(10, entity.getUserAdd() ? 1L: 0L);
        stmt.bindLong(11, entity.getDeleteAble() ? 1L: 0L);

        String assetsImgUrl = entity.getAssetsImgUrl();
        if (assetsImgUrl != null) {
            stmt.bindString(12, assetsImgUrl);
        }

        String loadingImgUrl = entity.getLoadingImgUrl();
        if (loadingImgUrl != null) {
            stmt.bindString(13, loadingImgUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ThemeInfo readEntity(Cursor cursor, int offset) {
        // Text columns turn SQL NULL into Java null; each boolean column is read as a short, and
        // any non-zero value counts as true.
        ThemeInfo entity = new ThemeInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // topColor
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bottomColor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // middleColor
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // middleStartColor
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // middleEndColor
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // middleRes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // textColor
            cursor.getShort(offset + 9) != 0, // userAdd
            cursor.getShort(offset + 10) != 0, // deleteAble
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // assetsImgUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // loadingImgUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ThemeInfo entity, int offset) {
        // Refreshes an existing ThemeInfo in place, setting all thirteen fields in the same column
        // order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTopColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBottomColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMiddleColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMiddleStartColor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMiddleEndColor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMiddleRes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTextColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // getShort(...) != 0 reverses the 1L/0L encoding written by bindValues.
        entity.setUserAdd(cursor.getShort(offset + 9) != 0);
        entity.setDeleteAble(cursor.getShort(offset + 10) != 0);
        entity.setAssetsImgUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLoadingImgUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(ThemeInfo entity, long rowId) {
        // Writing the new row id into the entity makes hasKey true, so the same object can later
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ThemeInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThemeInfo entity) {
        // False for a theme built in code and never inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
