/*
 * Exposes the statistics sink to other processes as a ContentProvider whose insert calls act as
 * remote method calls. Each supported path under the provider authority is matched to an id. The
 * named ContentValues keys are unpacked and passed to the matching StatDataSink method. The
 * outcome comes back as a marker Uri: OK, NO_MATCH, INVALID_URI or an Error string. update,
 * delete, query and getType do nothing beyond logging.
 */
package com.tencent.mtt.base.stat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.taf.HexUtil;
import com.tencent.common.utils.LogUtils;

public class StatServer extends ContentProvider {

	private UriMatcher uriMatcher = null;
	/**
	 * Assigned in onCreate from StatDispatcher; insert depends on onCreate having run first.
	 */
	private StatDataSink statSink;
	
	@Override
	public boolean onCreate() {
		Log.d("StatServer","onCreate");
 		statSink = StatDispatcher.getInstance();
		return true;
	}
	
	// 初始化 URIMatcher.
	private UriMatcher getUriMatcher() {
		// Built lazily, with a second check inside a class-level lock, so concurrent callers
		// create only one matcher.
		if (uriMatcher != null) {
			return uriMatcher;
		}

		synchronized (StatServer.class) {
			if (uriMatcher == null) {
				uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
				// Path ids run from 2 to 13 and no path uses 10; insert's switch uses the same
				// numbers, so changing one side requires changing the other.
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "save", 2);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "userBehaviorStatistics", 3);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "statCommonData", 4);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "setLoginType", 5);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "setUseStart", 6);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "entryPvStat", 7);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "statCommContentPV", 8);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "statMetrics", 9);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "statCallerAppInfo", 11);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver", "userBehaviorStatisticsForMultiValue", 12);
				uriMatcher.addURI("com.tencent.mtt.base.stat.statserver","uploadStatDataFromOtherProcess",13);
			}
		}
		return uriMatcher;	
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int tableId = getUriMatcher().match(uri);
		Log.d("StatServer","insert uri: " + uri.toString() + ", ret = " + tableId);
		
		// Unknown paths return a marker Uri instead of throwing, so the caller can read the
		// failure from the result.
		if (tableId == UriMatcher.NO_MATCH) {
			return Uri.parse("NO_MATCH");
		}

		// Any exception, including the NullPointerException from unboxing a missing integer or
		// boolean key, becomes an Error Uri carrying its message.
		try {
			switch (tableId) {
			case 3: {
				String action = values.getAsString("action");
				// pv and level must be present, since getAsInteger returns null for a missing key
				// and unboxing that null throws.
				int pv = values.getAsInteger("pv");
				boolean isAccu = values.getAsBoolean("isAccu");
				int type = values.getAsInteger("level");
				String rnExtInfo = values.getAsString("rnExtInfo");
				statSink.userBehaviorStatistics(action, pv, isAccu, type, rnExtInfo);
				LogUtils.d("ContentProviderStatServer", "userBehaviorStatistics: action =" + action + ", pv = " + pv + ", isAccu = " + isAccu + ", level = " + type);
				}
				break;
			case 12: {
				byte[] data = values.getAsByteArray("data");
				statSink.userBehaviorStatisticsForMultiValue(data);
				LogUtils.d("ContentProviderStatServer", "userBehaviorStatisticsForMultiValue: data =" + HexUtil.bytes2HexStr(data));
				}
				break;
			case 4: {
				byte[] data = values.getAsByteArray("data");
				statSink.statCommonData(data);
				LogUtils.d("ContentProviderStatServer", "statCommonData: data =" + HexUtil.bytes2HexStr(data));
				}
				break;
			case 2: {
				// The "save" path maps to saveExitState with the isExit flag.
				boolean isExit = values.getAsBoolean("isExit");
				statSink.saveExitState(isExit);
				LogUtils.d("ContentProviderStatServer", "save: isExit =" + isExit);
				}
				break;
			case 11:
			{
				String callerAppName = values.getAsString("callerAppName");
				int callerAppPosition = values.getAsInteger("callerAppPosition");
				String callerAction = values.getAsString("callerAction");
				statSink.statCallerAppInfo(callerAppName, callerAppPosition, callerAction);
				LogUtils.d("ContentProviderStatServer", "statCallerAppInfo: callerAppName =" + callerAppName + ", callerAppPosition = " + callerAppPosition + ", callerAction = " + callerAction);
				}
				break;
			case 5:
			{
				// loginType must be present for the same unboxing reason as pv.
				int logTyle = values.getAsInteger("loginType");
				statSink.setLoginType(logTyle);
				LogUtils.d("ContentProviderStatServer", "setLoginType: data =" + logTyle);
				}
				break;
			case 6:
			{
				statSink.setUseStart();
				LogUtils.d("ContentProviderStatServer", "setUseStart");
				}
				break;
			case 7:
			{
				byte[] data =  values.getAsByteArray("data");
				statSink.entryPvStat(data);
				LogUtils.d("ContentProviderStatServer", "entryPvStat: data =" + HexUtil.bytes2HexStr(data));
				}
				break;
			case 8:
			{
				byte[] data = values.getAsByteArray("data");
				statSink.statCommContentPV(data);
				LogUtils.d("ContentProviderStatServer", "statCommContentPV: data =" + HexUtil.bytes2HexStr(data));
				}
				break;
			case 9:
			{
				byte[] data = values.getAsByteArray("data");
				statSink.statMetrics(data);
				LogUtils.d("ContentProviderStatServer", "statMetrics: data =" + HexUtil.bytes2HexStr(data));
				}
				break;
			case 13:
			{
				statSink.uploadStatDataFromOtherProcess();
				LogUtils.d("ContentProviderStatServer","uploadStatDataFromOtherProcess:");
			}
			break;
			default:
				// Every id the matcher assigns has a case above, so a matched Uri does not reach
				// here.
				return Uri.parse("INVALID_URI");
			}
		} catch (Exception e) {
			return Uri.parse("Error : " + e.getMessage());
		}
		// Reached only after the sink call returned without throwing.
		return Uri.parse("OK");
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.d("StatServer","update uri: " + uri.toString());
		// Updates, deletes and queries are ignored; callers get 0 rows or a null cursor.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.d("StatServer","delete uri: " + uri.toString());
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.d("StatServer","query with uri: " + uri.toString());
		return null;
	}
}
