/*
 * Routes flow and filter reports from any thread onto one background handler, where
 * MetricsDbHelper accumulates them, and answers stats queries on that same thread. A single lazily
 * built instance owns the handler, a session id taken from its creation time, and a helper built
 * the first time a handled message needs it. Every five minutes the handler syncs cached totals to
 * the database and reschedules itself. fetchFlowStats blocks the caller on a message monitor until
 * the handler rebuilds stats from all stored rows or two seconds pass. showSavedFlowToast instead
 * reads the helper's in-memory stats directly.
 */
package com.tencent.mtt.browser.metrics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.db.pub.MetricsBean;
import com.tencent.mtt.crash.RqdHolder;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import com.tencent.xiafan.R;

public class MetricsStatisticManager implements Handler.Callback
{
	private static MetricsStatisticManager instance = null;
	/**
	 * Message codes handled by handleMessage; recordFlow uses code 0. MSG_DEL_ALL and
	 * MSG_REQUEST_CLEANUP also serve as kinds for MetricsDbHelper.deleteByKind.
	 */
	public static final int MSG_QUERY_BY_SESSIONID = 1;
	public static final int MSG_QUERY_BY_DATE = 2;
	public static final int MSG_DEL_CLEANUP = 6;
	public static final int MSG_DEL_ALL = 12;
	private static final int MSG_SYNC_INTERVAL = 7;
	public static final int MSG_SYNC = 8;
	public static final int MSG_QUERY_ALL = 9;
	public static final int MSG_FILTER_UPDATE = 10;
	public static final int MSG_REQUEST_CLEANUP = 11;
	Handler handler;
	MetricsDbHelper dbHelper;
	/**
	 * Creation time in milliseconds. It tags every record this instance stores, so each new
	 * instance starts a new session.
	 */
	long sessionId;

	private MetricsStatisticManager()
	{
		// Uses the shared long-running looper when there is one; otherwise a dedicated thread is
		// started. Either way, helper calls made from handleMessage run one at a time on a single
		// thread.
		Looper mLooper = BrowserExecutorSupplier.getLooperForRunLongTime();
		if(mLooper != null)
			handler = new Handler(mLooper,this);
		else
		{
			HandlerThread streamHandle = new HandlerThread("MetricsStatistic");
			streamHandle.start();

			handler = new Handler(streamHandle.getLooper(), this);
		}
		handler.sendEmptyMessageDelayed(MSG_SYNC_INTERVAL, 5*60*1000);
		sessionId = System.currentTimeMillis();
	}

	public static boolean hasInstance()
	{
		return instance != null;
	}

	public static synchronized MetricsStatisticManager getInstance()
	{
		if (instance == null)
		{
			instance = new MetricsStatisticManager();
		}
		return instance;
	}

	/**
	 * Lazy and unsynchronized; handleMessage calls it on the handler thread.
	 */
	public MetricsDbHelper getDbHelper()
	{
		if(dbHelper == null)
			dbHelper = new MetricsDbHelper();
		return dbHelper;
	}

	/**
	 * A null flow or null type on a row counts as 0.
	 */
	private boolean applyRecordToStats(FlowStats flowStats, MetricsBean mb)
	{
		if(flowStats != null && mb != null)
		{
			long flow = 0;
			if(mb.flow != null)
				flow = mb.flow;
			long type = 0;
			if(mb.type != null)
				type = mb.type;
			return addFlowToStats(flowStats, mb.apn, type, flow);
		}
		return false;
	}

	/**
	 * Same grouping as MetricsDbHelper, but keyed by the Apn constants; an unmatched kind returns
	 * false and is dropped.
	 */
	private boolean addFlowToStats(FlowStats flowStats, String apnName, long type, long flow)
	{
		int nType = Apn.getType(apnName);
		if(flowStats != null)
		{
			switch(nType)
			{
				case Apn.APN_WIFI:
					if(flowStats.flowsType4.containsKey(type))
						flow += flowStats.flowsType4.get(type);
					flowStats.flowsType4.put(type, flow);
					return true;
				case Apn.APN_2G:
					if(flowStats.flowsType1.containsKey(type))
						flow += flowStats.flowsType1.get(type);
					flowStats.flowsType1.put(type, flow);
					return true;
				case Apn.APN_3G:
					if(flowStats.flowsType2.containsKey(type))
						flow += flowStats.flowsType2.get(type);
					flowStats.flowsType2.put(type, flow);
					return true;
				case Apn.APN_UNKNOWN:
					if(flowStats.flowsType0.containsKey(type))
						flow += flowStats.flowsType0.get(type);
					flowStats.flowsType0.put(type, flow);
					return true;
			}
		}
		return false;
	}

	/**
	 * msg is locked before it is sent, so the handler's synchronized notify cannot run until this
	 * thread is inside wait, which releases the lock; the wakeup is therefore not lost. After a
	 * wakeup or the two-second timeout, the object is returned as it is, which is empty if the
	 * handler hasn't finished or there are no rows. If called on the handler thread, the message
	 * can't be handled until the wait times out.
	 */
	public FlowStats fetchFlowStats()
	{
		FlowStats flowStats = new FlowStats();
		Message msg = handler.obtainMessage(MSG_QUERY_ALL, flowStats);
		synchronized(msg)
		{
			msg.sendToTarget();
			try {
				msg.wait(2*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return flowStats;
		}
	}

	/**
	 * Drops any pending periodic and manual syncs, then queues one immediate sync, but only if a
	 * helper exists. MSG_SYNC_INTERVAL is not resent here, so periodic syncing stops after this
	 * call.
	 */
	public void flushSync()
	{
		handler.removeMessages(MSG_SYNC_INTERVAL);
		handler.removeMessages(MSG_SYNC);
		if(dbHelper != null)
			handler.sendEmptyMessage(MSG_SYNC);
	}

	/**
	 * Returns the helper's live object, not a copy, or null before any helper exists.
	 */
	public FlowStats getCachedFlowStats()
	{
		if(dbHelper != null)
			return dbHelper.getFlowStats();
		return null;
	}

	public void requestRecordCleanup()
	{
		handler.obtainMessage(MSG_REQUEST_CLEANUP).sendToTarget();
	}

	/**
	 * The date and session are captured on the calling thread, so a report is dated when it is
	 * made, not when it is handled.
	 */
	public void recordFlow(String apnName, long usedFlow, String reducedFlow, int from)
	{
		Message msg = handler.obtainMessage(0);
		Bundle bd = msg.getData();
		bd.putString("date", currentDate());
		bd.putLong("sessionid", sessionId);
		bd.putString("apnName", apnName);
		bd.putLong("usedFlow", usedFlow);
		bd.putString("reducedflow", reducedFlow);
		bd.putInt("from", from);
		msg.sendToTarget();
	}

	/**
	 * Builds yyyy-MM-dd from the default Calendar. Calendar.MONTH counts from 0, so a raw value of
	 * 2 becomes "03".
	 */
	private String currentDate() {
		Calendar cal = Calendar.getInstance();
		StringBuilder builder = new StringBuilder(10);
		int digit = 4;
		int value = cal.get(Calendar.YEAR);
		toStringBuilder(value, digit, builder);
		builder.append('-');
		digit = 2;
		value = cal.get(Calendar.MONTH) + 1;
		toStringBuilder(value, digit, builder);
		builder.append('-');
		digit = 2;
		value = cal.get(Calendar.DATE);
		toStringBuilder(value, digit, builder);
		return builder.toString();
	}

	/**
	 * Left-pads with zeros up to digit characters; for example val 7 with digit 2 appends "07". A
	 * number that is already as long or longer is appended unchanged.
	 */
	private void toStringBuilder(int val, int digit, StringBuilder builder) {
		String number = String.valueOf(val);
		if ((digit - number.length()) > 0) {
			builder.append("0000".substring(0, digit - number.length()));
		}
		builder.append(number);
	}

	public void recordAdAndPopup(String apnName, int adFiltered, int popupBlocked)
	{
		Message msg = handler.obtainMessage(MSG_FILTER_UPDATE);
		Bundle bd = msg.getData();
		bd.putString("apnName", apnName);
		bd.putInt("adFiltered", adFiltered);
		bd.putInt("popupBlocked", popupBlocked);
		msg.sendToTarget();
	}

	public void showSavedFlowToast()
	{
		FlowStats stats = getCachedFlowStats();
		if(stats != null)
		{
			// Sums every non-reserved type in flowsType1, flowsType2 and flowsType0; flowsType4 is
			// not included.
			long todaySave = stats.sumType1Flows() + stats.sumType2Flows() + stats.sumType0Flows();

			if(todaySave >= 1024)
			{
				long totalSaved = stats.getReducedFlowTotal();
				totalSaved += stats.getOtherFlowTotal();

				long totalUsed = stats.getType1Total() + stats.getType0Total();
				long totalFlow = totalUsed + todaySave + stats.getType2Total();
				// percent is todaySave's share of all flow, and the -99 and -98 totals are scaled
				// by it and added. Example: todaySave 4096, -100 in maps 1 and 0 totalling 8192,
				// and -100 in map 2 of 4096 give totalFlow 16384 and percent 0.25. With 8192 in
				// -99 and -98 combined, savedFlow is 4096 + 2048 = 6144.
				float percent = (float)todaySave / totalFlow;

				long savedFlow = (long)(todaySave + totalSaved * percent);

				// Shifting right by 10 divides by 1024 and rounds down, so 6144 becomes 6. The
				// toast needs at least 200 after this. Values below 1024 are shown as integers
				// with the kb unit string; from 1024 up they are divided again and shown with one
				// decimal and the mb unit, so 1536 shows "1.5".
				savedFlow = savedFlow >> 10;
				if(savedFlow >= 200)
				{
					String value, unit;
					if(savedFlow < 1024)
					{
						value = String.valueOf(savedFlow);
						unit = ResourceUtils.getString(R.string.metrics_unit_kb);
					}
					else
					{
						DecimalFormat df = new DecimalFormat("0.0");
						value = df.format((double)savedFlow / 1024d);
						unit = ResourceUtils.getString(R.string.metrics_unit_mb);
					}
					String info = ResourceUtils.getString(R.string.metrics_toast_prefix) + value + unit + ResourceUtils.getString(R.string.metrics_toast_suffix);

					try {
						// Shown only when the screen is not full-screen, not landscape and not a
						// tablet. Logging failures are caught separately so they don't stop the
						// toast.
						if(!ScreenUtils.isFullScreen && !ScreenUtils.isLandscape && !ScreenUtils.isTablet)
						{
							try {
								RqdHolder.addUserAction(10002);
								RqdHolder.rqdLog("MetricsStatisticManager", "show metrics stat toast");
							} catch (Throwable e) {
								e.printStackTrace();
							}

							com.tencent.mtt.uifw2.base.ui.widget.ToastWidget.dismiss();
							Toast.makeText(ContextHolder.getAppContext(), info, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Runs on the handler thread. The three query cases sync the cache first, and each
		// notifies the message monitor whatever it finds, which wakes a waiter such as
		// fetchFlowStats.
		switch (msg.what)
		{
			case MSG_SYNC:
				LogUtils.d("dev-MetricsStatisticManager", "MSG_SYNC");
				getDbHelper().syncFromRamToDB2();
				return true;
			case 0:
				{
					Bundle bd = msg.getData();
					String date = bd.getString("date");
					long sessionid = bd.getLong("sessionid");
					String apnName = bd.getString("apnName");
					long usedFlow = bd.getLong("usedFlow");
					String reducedflow = bd.getString("reducedflow");
					int from = bd.getInt("from");
					getDbHelper().recordByFrom(date, sessionid, apnName, usedFlow, reducedflow, from);
				}
				return true;
			case MSG_SYNC_INTERVAL:
				LogUtils.d("dev-MetricsStatisticManager", "MSG SYNC_INTERVAL");
				getDbHelper().syncFromRamToDB2();
				// Rescheduling after each sync keeps the five-minute cycle going.
				handler.sendEmptyMessageDelayed(MSG_SYNC_INTERVAL, 5*60*1000);
				return true;
			case MSG_QUERY_BY_SESSIONID:
				{
					LogUtils.d("dev-MetricsStatisticManager", "QUERY_BY_SESSIONID start at " + System.currentTimeMillis());
					getDbHelper().syncFromRamToDB2();
					// Copies the helper's in-memory totals instead of reading the table, so the
					// result covers only flow added since the helper was built. msg.obj must be a
					// FlowStats.
					FlowStats flowStats = (FlowStats)msg.obj;
					FlowStats sourceFlow = getDbHelper().getFlowStats();
					flowStats.copyFrom(sourceFlow);

					synchronized(msg)
					{
						LogUtils.d("dev-MetricsStatisticManager", "QUERY_BY_SESSIONID notify at " + System.currentTimeMillis());
						msg.notify();
					}
				}
				return true;
			case MSG_QUERY_BY_DATE:
				{
					getDbHelper().syncFromRamToDB2();
					String startDate = msg.getData().getString("startdate");
					String endDate = msg.getData().getString("enddate");
					List<MetricsBean> metrics = getDbHelper().queryByDateRange(startDate, endDate);
					if(metrics != null)
					{
						int i;
						int size = metrics.size();
						if(size > 0)
						{
							FlowStats flowStats = new FlowStats();
							for(i=0;i<size;i++)
								applyRecordToStats(flowStats, metrics.get(i));
							// The caller's object is filled only when rows exist; otherwise it
							// keeps whatever it held.
							FlowStats tCurrent = (FlowStats)msg.obj;
							tCurrent.copyFrom(flowStats);
						}
					}
					synchronized(msg)
					{
						msg.notify();
					}
				}
				return true;
			case MSG_DEL_CLEANUP:
				// Deletes every row except those of types 5 and 6.
				getDbHelper().deleteByKind(MSG_DEL_ALL);
				return true;
			case MSG_QUERY_ALL:
				{
					getDbHelper().syncFromRamToDB2();

					List<MetricsBean> metrics = getDbHelper().loadAllMetrics();
					if(metrics != null)
					{
						int i;
						int size = metrics.size();
						if(size > 0)
						{
							FlowStats flowStats = new FlowStats();
							for(i=0;i<size;i++)
								applyRecordToStats(flowStats, metrics.get(i));
							FlowStats tCurrent = (FlowStats)msg.obj;
							tCurrent.copyFrom(flowStats);
						}
					}
					synchronized(msg)
					{
						msg.notify();
					}
				}
				return true;
			case MSG_FILTER_UPDATE:
				{
					Bundle bd = msg.getData();
					String apnName = bd.getString("apnName");
					int adFiltered = bd.getInt("adFiltered");
					int popupBlocked = bd.getInt("popupBlocked");
					// java.sql.Date.toString gives yyyy-mm-dd, the same date form currentDate
					// produces for flow records.
					Date today = new Date(System.currentTimeMillis());
					String todayStr = today.toString();
					getDbHelper().accumulate(todayStr, sessionId, apnName, 5L, adFiltered);
					getDbHelper().accumulate(todayStr, sessionId, apnName, 6L, popupBlocked);
				}
				return true;
			case MSG_REQUEST_CLEANUP:
				// Deletes only rows of types 5 and 6.
				getDbHelper().deleteByKind(MSG_REQUEST_CLEANUP);
				return true;
		}
		return false;
	}
}
