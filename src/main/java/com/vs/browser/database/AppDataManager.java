/*
 * Provides the app's data operations over a single greenDAO session on the database named "app":
 * search history, shortcut websites, website resources, offline pages, ad-block rules and themes.
 * init must run before any other method because it opens the database through AppDatabaseHelper
 * and caches one DAO per table; the public constructor calls it. Search history, offline pages and
 * ad-block rules are written as upserts keyed by keyword, file path and host, so an existing row
 * is updated and no duplicate is added. Many methods catch exceptions and then print or ignore
 * them, so a failure leaves the data unchanged and returns null or nothing.
 */
package com.vs.browser.database;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class AppDataManager {

    private DaoSession daoSession;
    private SearchHistoryDao searchHistoryDao;
    private WebsiteDao websiteDao;
    private OfflinePageDao offlinePageDao;
    private WebsiteResDao websiteResDao;
    private AdblockMarkAdDao adblockMarkAdDao;
    private ThemeInfoDao themeInfoDao;
    /**
     * Guards init, so a second call keeps the existing session and does not open the database
     * again.
     */
    private boolean initialized;

    private AppDataManager() {
    }

    public AppDataManager(Context context) {
        init(context);
    }

    public void init(Context context) {
        if (!initialized) {
            // Opening the writable database runs AppDatabaseHelper's onCreate or onUpgrade when
            // the stored schema version requires it.
            AppDaoMaster.DevOpenHelper helper = new AppDatabaseHelper(context, "app", null);
            AppDaoMaster master = new AppDaoMaster(helper.getWritableDatabase());
            daoSession = master.newDaoSession();
            searchHistoryDao = daoSession.getSearchHistoryDao();
            websiteDao = daoSession.getWebsiteDao();
            offlinePageDao = daoSession.getOfflinePageDao();
            websiteResDao = daoSession.getWebsiteResDao();
            adblockMarkAdDao = daoSession.getAdblockMarkAdDao();
            themeInfoDao = daoSession.getThemeInfoDao();
            initialized = true;
        }
    }

    //记录搜索
    public void recordSearch(String keyword) {
        try {
            QueryBuilder<SearchHistory> qb = searchHistoryDao.queryBuilder();
            // A keyword that is already stored gets its timestamp refreshed instead of a second
            // row. Searching "news" at t=100 and again at t=200 leaves one row with Created=200,
            // which puts it first in getSearchHistory.
            qb.where(SearchHistoryDao.Properties.Keyword.eq(keyword)).limit(1);
            if (qb.count() > 0) {
                SearchHistory history = qb.list().get(0);
                history.setCreated(System.currentTimeMillis());
                searchHistoryDao.update(history);
            } else {
                SearchHistory history = new SearchHistory(null, keyword, System.currentTimeMillis());
                searchHistoryDao.insert(history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取搜索历史
    public ArrayList<SearchHistory> getSearchHistory() {
        // Newest first by Created, the timestamp that recordSearch refreshes on each repeated
        // search.
        List<SearchHistory> historyList = searchHistoryDao.queryBuilder().
                orderDesc(SearchHistoryDao.Properties.Created).list();
        return (ArrayList<SearchHistory>) historyList;
    }

    //清除搜索历史
    public void clearSearchHistory() {
        searchHistoryDao.deleteAll();
    }

    public void updateWebsite(long id, String title, String url, String bgColor) {
        try {

            QueryBuilder<Website> qb = websiteDao.queryBuilder().where(WebsiteDao.Properties.Id.eq(id));
            // An unknown id leaves the table untouched. Title and url are overwritten with
            // whatever is passed, but an empty or null bgColor keeps the stored color.
            if (qb.count() > 0) {
                Website website = qb.list().get(0);
                website.setTitle(title);
                website.setUrl(url);
                if(!TextUtils.isEmpty(bgColor))
                    website.setBgColor(bgColor);
                websiteDao.update(website);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addWebsite(Website website){
        websiteDao.insert(website);
    }

    public void deleteWebsite(Website website){
        websiteDao.delete(website);
    }

    public void addWebsites(ArrayList<Website> websiteList){
        // Inserts the whole list in one transaction.
        websiteDao.insertInTx(websiteList);
    }

    public void updateWebsites(List<Website> websiteList){
        websiteDao.updateInTx(websiteList);
    }

    public int getMaxWebsiteSort(){
        int maxSort = 0;
        // Sorting descending and taking one row yields the highest Sort value. Stored sorts 1, 4
        // and 2 return 4; an empty table returns 0.
        QueryBuilder<Website> qb = websiteDao.queryBuilder().orderDesc(WebsiteDao.Properties.Sort).limit(1);
        if (qb.count()>0){
            maxSort =  qb.list().get(0).getSort().intValue();
        }
        return maxSort;
    }

    //是否有此网站
    public boolean hasWebsite(String webUrl) {
        // Exact string match on Url, so URLs that differ in any character count as different
        // websites.
        long count = websiteDao.queryBuilder().where(WebsiteDao.Properties.Url.eq(webUrl)).count();
        return count > 0;
    }

    //获取快捷方式/常用网址
    public ArrayList<Website> getWebsites() {
        // Ascending Sort gives the display order of the shortcuts.
        List<Website> websiteList = websiteDao.queryBuilder().
                orderAsc(WebsiteDao.Properties.Sort).list();
        return (ArrayList<Website>) websiteList;

    }

    public boolean isWebsiteResEmpty(){
        QueryBuilder<WebsiteRes> qb = websiteResDao.queryBuilder();
        // Only whether any row exists matters, so one row is enough to decide.
        qb.limit(1);
        long count = qb.count();
        return count <=0;
    }

    public void addWebsiteRes(ArrayList<WebsiteRes> websiteResList){
        websiteResDao.insertInTx(websiteResList);
    }

    public WebsiteRes findWebsiteRes(String host){
        QueryBuilder<WebsiteRes> qb = websiteResDao.queryBuilder();
        // Substring match: the stored Host must contain the given host, so "example.com" matches a
        // stored "m.example.com". The query has no ordering, so when several rows match, the first
        // one returned is used. Returns null when nothing matches.
        qb.where(WebsiteResDao.Properties.Host.like("%" + host + "%"));
        return qb.count() > 0 ? qb.list().get(0) : null;
    }

    /**
     * 保存离线网页
     */
    public void saveOfflinePage(OfflinePage offlinePage){
        try {
            QueryBuilder<OfflinePage> qb = offlinePageDao.queryBuilder().
                    where(OfflinePageDao.Properties.FilePath.eq(offlinePage.getFilePath()));
            if (qb.count() > 0) {
                OfflinePage storedPage = qb.list().get(0);
                storedPage.setCreated(offlinePage.getCreated());
                storedPage.setFileName(offlinePage.getFileName());
                storedPage.setUrl(offlinePage.getUrl());
                storedPage.setFileSize(offlinePage.getFileSize());
                offlinePageDao.update(storedPage);
            } else {
                offlinePageDao.insert(offlinePage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 查询所有离线网页
     */
    public ArrayList<OfflinePage> getOfflinePages() {
        // Newest saved page first.
        List<OfflinePage> offlinePageList = offlinePageDao.queryBuilder().
                orderDesc(OfflinePageDao.Properties.Created).list();
        return (ArrayList<OfflinePage>) offlinePageList;

    }

    /**
     * 删除离线网页
     */
    public void deleteOfflinePage(OfflinePage offlinePage){
        offlinePageDao.delete(offlinePage);
    }

    public void deleteOfflinePages(ArrayList<OfflinePage> offlinePages){
        // All the given pages are deleted in one transaction.
        offlinePageDao.deleteInTx(offlinePages);
    }

    public void clearOfflinePages(){
        offlinePageDao.deleteAll();
    }

    /**
     * Keeps one row per host whose rules column is a JSON array. Each call appends ruleJson
     * without checking for duplicates, and Total tracks the array length. Stored [a,b] plus c
     * gives [a,b,c] with total 3. Returns null on empty input or any parse or database error.
     */
    public AdblockMarkAd addAdblockRule(String host, String ruleJson){
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ruleJson)) {
            try {
                AdblockMarkAd adblockMarkAd = null;
                QueryBuilder<AdblockMarkAd> qb = adblockMarkAdDao.queryBuilder().
                        where(AdblockMarkAdDao.Properties.Host.eq(host));
                if (qb.count() > 0) {
                    adblockMarkAd = qb.list().get(0);
                    // The new rule is parsed first; if it or the stored array fails to parse, the
                    // exception skips the update, so the row stays as it was.
                    JSONObject subJSONObject = JSON.parseObject(ruleJson);
                    JSONArray ruleArray = JSONArray.parseArray(adblockMarkAd.getRules());
                    ruleArray.add(subJSONObject);
                    adblockMarkAd.setTotal(ruleArray.size());
                    adblockMarkAd.setRules(ruleArray.toJSONString());
                    adblockMarkAdDao.update(adblockMarkAd);
                } else {
                    JSONObject subJSONObject = JSON.parseObject(ruleJson);
                    // A new host starts with an array holding only this rule.
                    JSONArray jsonArray = new JSONArray(1);
                    jsonArray.add(subJSONObject);
                    adblockMarkAd = new AdblockMarkAd(null, host, jsonArray.toJSONString(),
                            System.currentTimeMillis(), 0, 1);
                    adblockMarkAdDao.insert(adblockMarkAd);
                }
                return adblockMarkAd;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public void increaseAdblockCount(String host, int count){
        if(!TextUtils.isEmpty(host)){
            try {
                AdblockMarkAd adblockMarkAd = null;
                QueryBuilder<AdblockMarkAd> qb = adblockMarkAdDao.queryBuilder().
                        where(AdblockMarkAdDao.Properties.Host.eq(host));
                // A host with no rule row is ignored; the count is added to the existing Block
                // value.
                if (qb.count() > 0) {
                    adblockMarkAd = qb.list().get(0);
                    adblockMarkAd.setBlock(adblockMarkAd.getBlock() + count);
                    adblockMarkAdDao.update(adblockMarkAd);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public List<AdblockMarkAd> getAdblockRules(){
        return adblockMarkAdDao.queryBuilder().list();
    }

    public void deleteAdblockRule(String host){
        adblockMarkAdDao.queryBuilder().where(AdblockMarkAdDao.Properties.Host.eq(host)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<ThemeInfo> getThemeInfos(){
        List<ThemeInfo> themeInfoList = null;
        try {
            // Returns null if loading fails, because the exception is swallowed here.
            themeInfoList = themeInfoDao.loadAll();
        } catch (Exception e){

        }
        return themeInfoList;
    }

    public void addThemeInfo(ThemeInfo themeInfo){
        try {
            // Errors are swallowed without logging, so a failed insert is silent to the caller.
            themeInfoDao.insert(themeInfo);
        } catch (Exception e){

        }
    }

    public void addThemeInfos(List<ThemeInfo> themeInfoList){
        try {
            // The list is inserted in one transaction, and an error is ignored like the one in
            // addThemeInfo.
            themeInfoDao.insertInTx(themeInfoList);
        } catch (Exception e){

        }
    }

    public void deleteThemeInfos(List<ThemeInfo> themeInfoList){
        try {
            themeInfoDao.deleteInTx(themeInfoList);
        } catch (Exception e){

        }
    }
}
