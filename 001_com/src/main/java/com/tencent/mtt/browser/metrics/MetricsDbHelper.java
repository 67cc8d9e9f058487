/*
 * Accumulates flow values keyed by date, session id, APN name and type, and keeps them in two
 * in-memory places and a database table. accumulate adds each value to flowStats, grouped by APN
 * kind and running since this helper was built. It also adds the value to cache; the first time a
 * key is seen, its cache entry is seeded from any matching database rows. syncFromRamToDB2 later
 * writes each cached total back by updating or inserting a row, then empties the cache.
 * recordByFrom turns one report into one or more accumulate calls. Database failures are printed
 * and otherwise ignored.
 */
package com.tencent.mtt.browser.metrics;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.MetricsBeanDao;
import com.tencent.mtt.browser.db.pub.PublicDaoSession;
import com.tencent.mtt.browser.db.pub.MetricsBean;
import com.tencent.mtt.common.dao.query.DeleteQuery;
import com.tencent.mtt.common.dao.query.Query;
import com.tencent.mtt.common.dao.query.QueryCondition;
import com.tencent.mtt.common.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MetricsDbHelper
{
	/**
	 * Keyed by buildCacheKey. Each value holds the full total for its key: the database rows plus
	 * the flow added since the last sync.
	 */
	private HashMap<String,MetricsRecord> cache;
	/**
	 * Running totals since construction. Only new flow is added here, never the database seeds,
	 * and getFlowStats hands this object out by reference.
	 */
	private FlowStats flowStats;

	public MetricsDbHelper()
	{
		initDb();
	}

	private void initDb()
	{
		LogUtils.d("MetricsDBHelper", "init()");
		try {
			MetricsBeanDao.createTable(DbMaster.getPublicDaoSession().getDatabase(), true);
        } catch (Exception e) {
                e.printStackTrace();
        }
		cache = new HashMap<String,MetricsRecord>();
		flowStats = new FlowStats();
	}

	public FlowStats getFlowStats()
	{
		return flowStats;
	}

	/**
	 * The cached values are copied into a list before iterating. If exactly one row matches, that
	 * row's flow is overwritten with the cached total; if none or several match, a new row is
	 * inserted. Example: a row holds 300 and accumulate adds 50 then 20, so the cache holds 370
	 * and the row is updated to 370. Always returns true.
	 */
	public boolean syncFromRamToDB2()
	{
		LogUtils.d("MetricsDBHelper", "syncFromRamToDB() start");
		Iterator<MetricsRecord> it = null;
		Collection<MetricsRecord> records;
		records = cache.values();
		ArrayList<MetricsRecord> list = new ArrayList<MetricsRecord>(records);
		it = list.iterator();
		MetricsBean cbean;
		while (it.hasNext())
		{
			cbean = toDbBean(it.next());
			if(cbean != null)
			{
				List<MetricsBean> mrs = queryMetrics(cbean.date, cbean.sessionid.longValue(), cbean.apn, cbean.type.longValue());
				if(mrs!=null && mrs.size()==1)
				{
					MetricsBean mr = mrs.get(0);
					if(mr != null)
					{
						mr.flow = cbean.flow;
						updateMetric(mr);
					}
				}
				else
					insertMetric(cbean);
			}
		}
		// After clearing, the next accumulate for a key reseeds from the row just written, so its
		// total continues from the stored value.
		cache.clear();
		LogUtils.d("MetricsDBHelper", "syncFromRamToDB. finished");
		return true;
	}

	// The used flow is always stored under type -100; the "from" code decides which extra types are recorded
	public boolean recordByFrom(String date, long sessionid, String apnName, long usedFlow, String reducedFlow, int from)
	{
		accumulate(date, sessionid, apnName, -100L, usedFlow);
		// For from 1 and 4, a nonzero parsed reducedFlow is stored under types 100 and 101. For
		// from 2 and 3, a nonzero usedFlow is stored a second time under -99 and -98. For from 0,
		// reducedFlow is parsed as shown below. Any other value records only the -100 entry. A
		// reducedFlow that fails to parse counts as 0 and is skipped.
		if(from == 1)
		{
			if(!TextUtils.isEmpty(reducedFlow))
			{
				long rFlow = 0;
				try {
    			    rFlow = Long.parseLong(reducedFlow);
    			} catch (NumberFormatException e) {
    			    e.printStackTrace();
    			}
				if(rFlow != 0)
					accumulate(date, sessionid, apnName, 100L, rFlow);
			}

		}
		else if(from == 4)
		{
			if(!TextUtils.isEmpty(reducedFlow))
			{
				long rFlow = 0;
				try {
    			    rFlow = Long.parseLong(reducedFlow);
    			} catch (NumberFormatException e) {
    			    e.printStackTrace();
    			}
				if(rFlow != 0)
					accumulate(date, sessionid, apnName, 101L, rFlow);
			}
		}
		else if(from == 2)
		{
			if(usedFlow != 0)
				accumulate(date, sessionid, apnName, -99L, usedFlow);
		}
		else if(from == 3)
		{
			if(usedFlow != 0)
				accumulate(date, sessionid, apnName, -98L, usedFlow);
		}
		else if(from == 0)
		{
			if(!TextUtils.isEmpty(reducedFlow))
			{
				// Comma separated "type=flow" pairs
				if(reducedFlow.contains("="))
				{
					// Example: "5=10,101=3" accumulates 10 under type 5 and 3 under type 101. If a
					// pair's key or value fails to parse, v stays 0 and the pair is skipped; pairs
					// whose value is 0 are dropped too.
					String fields[] = reducedFlow.split(",");
					if(fields != null && fields.length>0)
					{
						for(String s : fields)
						{
							String kv[] = s.split("=");
							long k = -100L;
							long v = 0;
							try {
								k = Long.parseLong(kv[0]);
            			    	v = Long.parseLong(kv[1]);
            			    } catch (NumberFormatException e) {
            			        e.printStackTrace();
            			    }
							if(v != 0)
								accumulate(date, sessionid, apnName, k, v);
						}
					}
				}
				else
				{
					// Without '=', the whole string is read as one number and stored under type
					// -1.
					if(!TextUtils.isEmpty(reducedFlow))
					{
						long rFlow = 0;
						try {
							rFlow = Long.parseLong(reducedFlow);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (rFlow != 0)
							accumulate(date, sessionid, apnName, -1L, rFlow);
					}
				}
			}
		}
		return true;
	}

	/**
	 * The first call for a key creates a record seeded with flow plus every matching row's flow;
	 * if the query fails and returns null, the seed is flow alone. Later calls add flow to the
	 * cached record. Example: with one row of 300, calls with 50 then 20 leave the record at 370
	 * and raise flowStats by 70. Always returns true.
	 */
	public boolean accumulate(String date, long sessionid, String apnName, long type, long flow)
	{
		addToFlowStats(date, sessionid, apnName, type, flow);

		String key = buildCacheKey(date, sessionid, apnName, type);
		MetricsRecord mr = cache.get(key);
		if(mr == null)
		{
			mr = new MetricsRecord(date, sessionid, apnName, type, flow);
			List<MetricsBean> mrs = queryMetrics(date, sessionid, apnName, type);
			if(mrs != null)
			{
				int size = mrs.size();
				for(int i=0;i<size;i++)
				{
					MetricsBean cbean = mrs.get(i);
					if(cbean != null)
					{
						mr.flow += cbean.flow;
					}
				}
			}

			cache.put(key, mr);
		}
		else
			mr.flow += flow;
		return true;
	}

	/**
	 * Picks the map from the int that Apn.getType returns: 4, 1, 2 and 0 select flowsType4,
	 * flowsType1, flowsType2 and flowsType0, and the flow is added to any existing value for the
	 * type. Any other kind returns false and is not counted here, though accumulate still caches
	 * it.
	 */
	private boolean addToFlowStats(String date, long sessionid, String apnName, long type, long flow)
	{
		int nType = Apn.getType(apnName);
		if(flowStats != null)
		{
			switch(nType)
			{
				case 4:
					if(flowStats.flowsType4.containsKey(type))
						flow += flowStats.flowsType4.get(type);
					flowStats.flowsType4.put(type, flow);
					return true;
				case 1:
					if(flowStats.flowsType1.containsKey(type))
						flow += flowStats.flowsType1.get(type);
					flowStats.flowsType1.put(type, flow);
					return true;
				case 2:
					if(flowStats.flowsType2.containsKey(type))
						flow += flowStats.flowsType2.get(type);
					flowStats.flowsType2.put(type, flow);
					return true;
				case 0:
					if(flowStats.flowsType0.containsKey(type))
						flow += flowStats.flowsType0.get(type);
					flowStats.flowsType0.put(type, flow);
					return true;
			}
		}
		return false;
	}

	/**
	 * Joins the fields with '#'; for example date D, session 7, apn "net" and type 5 give
	 * "D#7#net#5".
	 */
	private String buildCacheKey(String date, long sessionid, String apnName, long type)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(date);
		builder.append("#")
		.append(sessionid)
		.append("#")
		.append(apnName)
		.append("#")
		.append(type);
		return builder.toString();
	}

	private MetricsBean toDbBean(MetricsRecord mb)
	{
		if(mb != null)
			return new MetricsBean(null, mb.date, mb.sessionId, mb.apn, mb.type, mb.flow);
		return null;
	}

	/**
	 * Returns the new row id, or -1 when the bean is null or the insert throws. syncFromRamToDB2
	 * ignores the result.
	 */
	private long insertMetric(MetricsBean metricsBean)
	{
		long rowId = -1;
		if(metricsBean != null)
		{
			PublicDaoSession session = DbMaster.getPublicDaoSession();
			try {
				rowId = session.insert(metricsBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rowId;
	}

	/**
	 * MSG_REQUEST_CLEANUP deletes rows of types 5 and 6, MSG_DEL_ALL deletes every other type, and
	 * any other kind deletes nothing. Only table rows are removed; cache and flowStats keep their
	 * contents.
	 */
	public void deleteByKind(int kind)
	{
		QueryBuilder qb = DbMaster.getPublicDao(MetricsBeanDao.class).queryBuilder();
		DeleteQuery qDelete = null;
		if(kind == MetricsStatisticManager.MSG_REQUEST_CLEANUP)
			qDelete = qb.where( MetricsBeanDao.Properties.Type.in(5L, 6L),
					new QueryCondition[0]).buildDelete();
		else if(kind == MetricsStatisticManager.MSG_DEL_ALL)
			qDelete = qb.where( MetricsBeanDao.Properties.Type.notIn(5L, 6L),
					new QueryCondition[0]).buildDelete();
		if(qDelete != null)
			qDelete.executeDelete();
	}

	private void updateMetric(MetricsBean metricsBean)
	{
		if(metricsBean != null)
		{
			PublicDaoSession session = DbMaster.getPublicDaoSession();
			try {
				session.update(metricsBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<MetricsBean> loadAllMetrics()
	{
		List<MetricsBean> list = null;
		PublicDaoSession session = DbMaster.getPublicDaoSession();
		try {
			list = session.loadAll(MetricsBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every row that matches all four fields, or null if the query throws. In
	 * syncFromRamToDB2 a null result leads to an insert; in accumulate it means no seed.
	 */
	private List<MetricsBean> queryMetrics(String date, long sessionid, String apnName, long type)
	{
		List<MetricsBean> mrs = null;
		Query q = DbMaster.getPublicDao(MetricsBeanDao.class).queryBuilder()
				.where(MetricsBeanDao.Properties.Date.eq(date),
					MetricsBeanDao.Properties.Sessionid.eq(sessionid),
					MetricsBeanDao.Properties.Apn.eq(apnName),
					MetricsBeanDao.Properties.Type.eq(type)).build();
		try {
			mrs = q.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mrs;
	}

	/**
	 * Both bounds are inclusive.
	 */
	public List<MetricsBean> queryByDateRange(String startDate, String endDate)
	{
		List<MetricsBean> mrs = null;
		Query q = DbMaster.getPublicDao(MetricsBeanDao.class).queryBuilder()
				.where(MetricsBeanDao.Properties.Date.ge(startDate), MetricsBeanDao.Properties.Date.le(endDate)).build();
		try {
			mrs = q.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mrs;
	}
}
