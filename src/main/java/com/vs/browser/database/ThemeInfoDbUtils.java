/*
 * Reads and writes THEME_INFO with plain SQLite calls instead of the generated DAO, so they still
 * work while the table has an older layout during an upgrade. AppDatabaseHelper first calls
 * queryThemeInfos on the old table to save user-added themes, and then calls insertThemeInfos on
 * the recreated table.
 */
package com.vs.browser.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ThemeInfoDbUtils {

    public static List<ThemeInfo> queryThemeInfos(SQLiteDatabase database) {
        Cursor cursor = null;
        List<ThemeInfo> themeInfoList= null;
        try {
            // Selects only rows whose USER_ADD column equals 1, which are the themes added by the
            // user.
            cursor = database.query("THEME_INFO", null, "USER_ADD=?", new String[]{"1"}, null, null, null);
            // Returns null, not an empty list, when no row matches or the query fails, so callers
            // must check for null.
            if(cursor !=null && cursor.getCount() > 0){
                themeInfoList = new ArrayList<>();
                while (cursor.moveToNext()){
                    // Columns are read by position 0 to 11, so this relies on the old table having
                    // id, name, the colour columns, the flags and the two image URLs in exactly
                    // this order.
                    long id =   cursor.getLong(0);
                    String name =   cursor.getString(1);
                    String topColor =   cursor.getString(2);
                    String bottomColor =   cursor.getString(3);
                    String middleStartColor =   cursor.getString(4);
                    String middleEndColor =   cursor.getString(5);
                    String middleRes =   cursor.getString(6);
                    String textColor =   cursor.getString(7);
                    // Flags are stored as integers, and only 1 counts as true.
                    boolean userAdd =   cursor.getInt(8) == 1;
                    boolean deleteAble =   cursor.getInt(9) == 1;
                    String assetsImgUrl =   cursor.getString(10);
                    String loadingImgUrl =   cursor.getString(11);
                    // The fifth constructor argument is always null here. The value read from
                    // column 6 is passed as middleRes.
                    themeInfoList.add(new ThemeInfo(id, name, topColor, bottomColor, null,
                            middleStartColor, middleEndColor, middleRes, textColor, userAdd, deleteAble,
                            assetsImgUrl, loadingImgUrl));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including when the query throws.
            if(cursor!=null){
                cursor.close();
            }
        }
        return themeInfoList;
    }


    /**
     * Inserts every theme inside one transaction. setTransactionSuccessful is reached only after
     * the last row, so an exception on any row rolls back all rows written by this call.
     */
    public static void insertThemeInfos(SQLiteDatabase database, List<ThemeInfo> themeInfoList) {
        try {
            int size = themeInfoList.size();
            database.beginTransaction();
            for(int i = 0; i < size; i++) {
                ThemeInfo themeInfo = themeInfoList.get(i);
                StringBuilder sb = new StringBuilder();
                // ID is not listed, so each row gets an id from the database. The asset and
                // loading image URL columns are also not written by this insert.
                sb.append("insert into ").append("THEME_INFO").append(" (");
                sb.append("NAME,TOP_COLOR,BOTTOM_COLOR,MIDDLE_START_COLOR,")
                        .append("MIDDLE_END_COLOR,MIDDLE_RES,TEXT_COLOR,USER_ADD, DELETE_ABLE)")
                        .append(" values(");
                sb.append("?,?,?,?,?,?,?,?,?");
                sb.append(')');
                String sql = sb.toString();
                // Values are bound as text; a missing one is stored as NULL
                database.execSQL(sql, new Object[]{
                        themeInfo.getName(),
                        themeInfo.getTopColor(),
                        themeInfo.getBottomColor(),
                        themeInfo.getMiddleStartColor(),
                        themeInfo.getMiddleEndColor(),
                        themeInfo.getMiddleRes(),
                        themeInfo.getTextColor(),
                        String.valueOf(themeInfo.getUserAdd() ? 1 : 0),
                        String.valueOf(themeInfo.getDeleteAble() ? 1 : 0)});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ending the transaction commits it only if it was marked successful above; otherwise
            // the inserts are rolled back.
            database.endTransaction();
        }
    }
}
