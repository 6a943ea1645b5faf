package com.vs.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.vs.browser.dataprovider.theme.ThemeProviderImpl;

import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Replaces the drop-everything upgrade of DevOpenHelper. super.onUpgrade is never called, so
 * tables other than the theme table keep their data.
 */
class AppDatabaseHelper extends AppDaoMaster.DevOpenHelper {

    private Context appContext;

    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        appContext = context.getApplicationContext();
    }


    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Recreate the theme table, keeping the bundled themes and user-added ones
        if (oldVersion<=10){
            List<ThemeInfo> queryThemeInfoList1 = null;
            try {
                String assetsTheme = ThemeProviderImpl.readThemeFile(appContext);
                queryThemeInfoList1 = JSON.parseArray(assetsTheme, ThemeInfo.class);
                // User-added rows must be read before dropTable below, or they are lost.
                List<ThemeInfo> queryThemeInfoList2 = ThemeInfoDbUtils.queryThemeInfos((SQLiteDatabase) db.getRawDatabase());
                if(queryThemeInfoList2 !=null && !queryThemeInfoList2.isEmpty()){
                    queryThemeInfoList1.addAll(queryThemeInfoList2);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            ThemeInfoDao.dropTable(db, true);
            ThemeInfoDao.createTable(db, true);
            // After a read failure the table is left empty.
            if (queryThemeInfoList1!=null){
                ThemeInfoDbUtils.insertThemeInfos((SQLiteDatabase) db.getRawDatabase(), queryThemeInfoList1);
            }
        }
    }
}
