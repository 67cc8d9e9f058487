package com.tencent.mtt.browser.security;

import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.SecurityCacheBean;
import com.tencent.mtt.browser.db.pub.SecurityCacheBeanDao;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The verdicts known per URL: the latest ones in memory, all of them in the security_cache table
 * (type = the verdict's source, 1 for a server answer). A URL missing in memory is read from the
 * table.
 */
class SecurityCache {
    private static final int MEMORY_SIZE = 200;

    private final LinkedHashMap<String, SecurityCheckResult> memory =
            new LinkedHashMap<String, SecurityCheckResult>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, SecurityCheckResult> eldest) {
                    return size() > MEMORY_SIZE;
                }
            };

    private SecurityCacheStore store;

    private synchronized SecurityCacheStore store() {
        if (store == null) {
            store = new SecurityCacheStore();
        }
        return store;
    }

    public SecurityCheckResult query(String url) {
        if (url == null) {
            return null;
        }
        synchronized (memory) {
            SecurityCheckResult result = memory.get(url);
            if (result != null) {
                return result;
            }
        }
        return queryWithType(url, 1);
    }

    public SecurityCheckResult queryWithType(String url, int type) {
        if (url == null) {
            return null;
        }
        synchronized (memory) {
            SecurityCheckResult result = memory.get(url);
            if (result != null && result.source == type) {
                return result;
            }
        }
        List<SecurityCacheBean> beans = store().findByUrlAndType(url, type);
        if (beans == null || beans.isEmpty()) {
            return null;
        }
        SecurityCheckResult result = fromBean(beans.get(0));
        synchronized (memory) {
            memory.put(url, result);
        }
        return result;
    }

    public boolean exists(SecurityCheckResult result) {
        return result != null && query(result.url) != null;
    }

    public void insert(SecurityCheckResult result) {
        if (result == null || result.url == null) {
            return;
        }
        synchronized (memory) {
            memory.put(result.url, result);
        }
        ArrayList<SecurityCacheBean> beans = new ArrayList<SecurityCacheBean>();
        beans.add(toBean(result));
        store().saveRecords(beans);
    }

    public void update(SecurityCheckResult result) {
        insert(result);
    }

    /** The server changed its verdict on these URLs: they are checked again. */
    public void updateUrls(ArrayList<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        SecurityCacheBeanDao dao = DbMaster.getPublicDao(SecurityCacheBeanDao.class);
        for (String url : urls) {
            synchronized (memory) {
                memory.remove(url);
            }
            dao.queryBuilder().where(SecurityCacheBeanDao.Properties.URL.eq(url)).buildDelete().executeDelete();
        }
    }

    static SecurityCacheBean toBean(SecurityCheckResult r) {
        SecurityCacheBean bean = new SecurityCacheBean();
        bean.url = r.url;
        bean.ctype = r.source;
        bean.level = r.level;
        bean.subLevel = r.securitySubLevel;
        bean.type = r.type;
        bean.description = r.description;
        bean.infoBytes = r.infoBytes;
        bean.fileMd5 = r.fileMd5;
        bean.flag = r.flag;
        bean.infoUrl = r.infoUrl;
        bean.time = r.timestamp;
        return bean;
    }

    static SecurityCheckResult fromBean(SecurityCacheBean bean) {
        SecurityCheckResult r = new SecurityCheckResult(bean.url, bean.level);
        r.source = bean.ctype;
        r.securitySubLevel = bean.subLevel;
        r.type = bean.type;
        r.description = bean.description;
        r.infoBytes = r.softAnalyseData = r.analyseData = r.data = bean.infoBytes;
        r.fileMd5 = bean.fileMd5;
        r.flag = bean.flag;
        r.infoUrl = bean.infoUrl;
        r.timestamp = bean.time;
        return r;
    }
}
