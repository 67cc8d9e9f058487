/*
 * Wraps the security_cache table through the public DAO session. The constructor creates the
 * table, writes go through async sessions, and deletes run as raw SQL on the async path. The
 * url-and-type lookup runs synchronously on the calling thread. Null or empty input makes the
 * write methods return null or do nothing instead of touching the database.
 */
package com.tencent.mtt.browser.security;

import android.text.TextUtils;

import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.SecurityCacheBean;
import com.tencent.mtt.browser.db.pub.SecurityCacheBeanDao;
import com.tencent.mtt.common.dao.async.AsyncOperation;
import com.tencent.mtt.common.dao.query.Query;

import java.util.List;

class SecurityCacheStore
{
  public SecurityCacheStore()
  {
    createTable();
  }

  private void createTable()
  {
    try
    {
      // Errors are printed and ignored, so a store is still constructed even if table creation
      // fails.
      SecurityCacheBeanDao.createTable(DbMaster.getPublicDaoSession().getDatabase(), true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AsyncOperation insertRecord(SecurityCacheBean bean)
  {
    if (bean == null) {
      return null;
    }
    return DbMaster.getPublicDaoSession().startAsyncSession().insert(bean);
  }

  /**
   * Insert-or-replace lets rows with an existing key overwrite the stored ones. Unlike
   * insertRecordsAsync, no operation handle is returned.
   */
  public void saveRecords(List<SecurityCacheBean> beans) {
    if ((beans != null) && (beans.size() > 0)) {
      DbMaster.getPublicDaoSession().startAsyncSession().insertOrReplaceInTx(SecurityCacheBean.class, beans);
    }
  }

  // Conditions are raw SQL expressions joined with AND (matchAll) or OR.
  public void deleteByConditions(String[] conditions, boolean matchAll) {
    String whereClause;
    int i;
    // Example: {"a=1","b=2"} with matchAll gives "WHERE (a=1) AND (b=2) ". Each condition is
    // wrapped in parentheses so an OR inside one cannot change how the joined conditions group.
    if (matchAll) {
      if ((conditions == null) || (conditions.length <= 0)) {
        whereClause = "";
      } else {
        StringBuilder builder = new StringBuilder();
        builder.append("WHERE ");
        for (i = 0; i < conditions.length; i++)
        {
          if (i == conditions.length - 1)
            builder.append("(" + conditions[i] + ") ");
          else
            builder.append("(" + conditions[i] + ") AND ");
        }
        whereClause = builder.toString();
      }
    }
    else {
      if ((conditions == null) || (conditions.length <= 0)) {
        whereClause = "";
      } else {
        StringBuilder builder = new StringBuilder();
        builder.append("WHERE ");
        for (i = 0; i < conditions.length; i++)
        {
          if (i == conditions.length - 1)
            builder.append("(" + conditions[i] + ") ");
          else
            builder.append("(" + conditions[i] + ") OR ");
        }
        whereClause = builder.toString();
      }
    }

    String sql;
    // Null or empty conditions give an empty clause, and the statement then deletes every row.
    if (!TextUtils.isEmpty(whereClause)) {
      sql = "DELETE FROM security_cache " + whereClause;
    }
    else {
      sql = "DELETE FROM security_cache";
    }

    // trim removes the trailing space left after the last condition before the semicolon is added.
    DbMaster.execSqlAsync(DbMaster.getPublicDaoSession(), sql.trim() + ";");
  }

  public AsyncOperation insertRecordsAsync(List<SecurityCacheBean> beans)
  {
    if ((beans == null) || (beans.size() == 0)) {
      return null;
    }

    // A plain insert in one transaction; unlike saveRecords, it does not replace existing rows.
    return DbMaster.getPublicDaoSession().startAsyncSession().insertInTx(SecurityCacheBean.class, beans);
  }

  public AsyncOperation deleteAllRecords()
  {
    return DbMaster.getPublicDaoSession().startAsyncSession().deleteAll(SecurityCacheBean.class);
  }

  public List<SecurityCacheBean> findByUrlAndType(String url, int type)
  {
    if (url == null) {
      return null;
    }
    SecurityCacheBeanDao dao = DbMaster.getPublicDao(SecurityCacheBeanDao.class);

    // limit(1) means the returned list holds at most one row.
    Query query = dao.queryBuilder().where(SecurityCacheBeanDao.Properties.URL.eq(url), SecurityCacheBeanDao.Properties.CTYPE.eq(Integer.valueOf(type))).limit(1).build();

    List list = null;
    try {
      list = query.list();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Null when url is null or the query throws; otherwise a list that may be empty.
    return list;
  }
}
