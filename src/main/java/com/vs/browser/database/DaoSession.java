/*
 * greenDAO session that owns one DAO per entity table over a single Database. The constructor
 * clones each DAO's config from the shared map, gives the clone an identity scope of the requested
 * type, builds the DAO on it and registers it by entity class, so the session's generic methods
 * can route an entity to its DAO. The getters hand out the instances made there.
 */
package com.vs.browser.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so this session's identity scopes stay apart from other sessions built
     * from the same map.
     */
    private final DaoConfig adblockMarkAdDaoConfig;
    private final DaoConfig offlinePageDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig themeInfoDaoConfig;
    private final DaoConfig websiteDaoConfig;
    private final DaoConfig websiteResDaoConfig;

    private final AdblockMarkAdDao adblockMarkAdDao;
    private final OfflinePageDao offlinePageDao;
    private final SearchHistoryDao searchHistoryDao;
    private final ThemeInfoDao themeInfoDao;
    private final WebsiteDao websiteDao;
    private final WebsiteResDao websiteResDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the six DAO classes; a missing one makes get
        // return null and clone throw NullPointerException.
        adblockMarkAdDaoConfig = daoConfigMap.get(AdblockMarkAdDao.class).clone();
        // With IdentityScopeType.None no object cache is set up; Session gives the DAO a cache
        // keyed by id, so loading the same row twice in this session returns the same object.
        adblockMarkAdDaoConfig.initIdentityScope(type);

        offlinePageDaoConfig = daoConfigMap.get(OfflinePageDao.class).clone();
        offlinePageDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        themeInfoDaoConfig = daoConfigMap.get(ThemeInfoDao.class).clone();
        themeInfoDaoConfig.initIdentityScope(type);

        websiteDaoConfig = daoConfigMap.get(WebsiteDao.class).clone();
        websiteDaoConfig.initIdentityScope(type);

        websiteResDaoConfig = daoConfigMap.get(WebsiteResDao.class).clone();
        websiteResDaoConfig.initIdentityScope(type);

        // DAOs are built after every config is ready, and each gets this session.
        adblockMarkAdDao = new AdblockMarkAdDao(adblockMarkAdDaoConfig, this);
        offlinePageDao = new OfflinePageDao(offlinePageDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        themeInfoDao = new ThemeInfoDao(themeInfoDaoConfig, this);
        websiteDao = new WebsiteDao(websiteDaoConfig, this);
        websiteResDao = new WebsiteResDao(websiteResDaoConfig, this);

        // Registering by entity class lets session-level calls such as insert(entity) find the
        // matching DAO.
        registerDao(AdblockMarkAd.class, adblockMarkAdDao);
        registerDao(OfflinePage.class, offlinePageDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(ThemeInfo.class, themeInfoDao);
        registerDao(Website.class, websiteDao);
        registerDao(WebsiteRes.class, websiteResDao);
    }

    public AdblockMarkAdDao getAdblockMarkAdDao() {
        return adblockMarkAdDao;
    }

    public OfflinePageDao getOfflinePageDao() {
        return offlinePageDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public ThemeInfoDao getThemeInfoDao() {
        return themeInfoDao;
    }

    public WebsiteDao getWebsiteDao() {
        return websiteDao;
    }

    public WebsiteResDao getWebsiteResDao() {
        return websiteResDao;
    }

}
