/*
 * Customises the schema upgrade so that the theme table is the only table rebuilt, and the rows of
 * the other tables are kept. This replaces the drop-everything behavior of DevOpenHelper, because
 * super.onUpgrade is never called.
 */
package com.vs.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.vs.browser.dataprovider.theme.ThemeProviderImpl;

import java.util.List;

import org.greenrobot.greendao.database.Database;

class AppDatabaseHelper extends AppDaoMaster.DevOpenHelper {

    private Context appContext;

    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        // Keeps the application context rather than the passed one, because it is used later to
        // read the bundled theme file during an upgrade.
        appContext = context.getApplicationContext();
    }


    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Recreate the theme table, keeping the bundled themes and user-added ones
        if (oldVersion<=10){
            List<ThemeInfo> themeInfoList = null;
            try {
                String themeJson = ThemeProviderImpl.readThemeFile(appContext);
                themeInfoList = JSON.parseArray(themeJson, ThemeInfo.class);
                // User-added themes must be read before the table is dropped below. The raw SQLite
                // handle and column indexes are used because the old table layout may not match
                // the current ThemeInfo entity.
                List<ThemeInfo> userThemeInfoList = ThemeInfoDbUtils.queryThemeInfos((SQLiteDatabase) db.getRawDatabase());
                if(userThemeInfoList !=null && !userThemeInfoList.isEmpty()){
                    themeInfoList.addAll(userThemeInfoList);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // The drop runs whether or not reading succeeded. The table is then recreated with the
            // current layout.
            ThemeInfoDao.dropTable(db, true);
            ThemeInfoDao.createTable(db, true);
            // After a read failure the table is left empty.
            if (themeInfoList!=null){
                ThemeInfoDbUtils.insertThemeInfos((SQLiteDatabase) db.getRawDatabase(), themeInfoList);
            }
        }
    }
}
