/*
 * Forwards statistics calls to a content provider by turning each call into a ContentResolver
 * insert: the URI path names the operation and a ContentValues object carries its arguments under
 * fixed keys. Every method follows the same steps: build the values, log them, insert them and
 * check the reply. No state is shared between calls beyond the application context. One lazily
 * created instance holds that context, so callers go through getInstance and never construct the
 * class. A call counts as successful only when the provider answers with a Uri whose text is "OK".
 */
package com.tencent.mtt.base.stat;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.taf.HexUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;

public class StatClient implements StatDataSink
{
    /**
     * Fetched once from ContextHolder when the singleton is built and reused for every insert; its
     * content resolver is what routes each call to the provider.
     */
    private Context appContext;
    private static StatClient instance;

    private StatClient()
    {
        appContext = ContextHolder.getAppContext();
    }

    /**
     * Synchronized on the class so concurrent first callers still create just one instance; the
     * debug line is logged on every call, not only on creation.
     */
    public static synchronized StatClient getInstance()
    {
        Log.d("StatClient", "StatClient.getInstance()");
        if(instance == null)
            instance = new StatClient();
         return instance;
    }

    @Override
    public void saveExitState(boolean isExit)
    {
        Log.d("StatClient", "StatClient.save()");
        // Every method targets the same provider authority and differs only in the last path
        // segment, so that segment is what selects the operation on the receiving side.
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/save");
        ContentValues cv = new ContentValues();
        // Stored boxed under the key "isExit"; the receiving side has to read the same key name.
        cv.put("isExit", Boolean.valueOf(isExit));
        LogUtils.d("ContentProviderStat", "save: isExit =" + isExit);
        // The provider replies through the returned Uri, and the text "OK" means success. Any
        // other text is only logged. A null result is logged as the text "null".
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        // String.valueOf on the returned Uri yields its toString, so success needs a Uri whose
        // text is exactly "OK"; a reply of "ok" or "OK/" takes the error branch. The empty branch
        // means success needs no further action.
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "save error : " + responseCntvalues);
        }
    }

    @Override
    public void userBehaviorStatistics(String action, int pv, boolean isAccu, int level, String rnExtInfo)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/userBehaviorStatistics");
        ContentValues cv = new ContentValues();
        // The five arguments travel as separate keys; rnExtInfo is put as given, and ContentValues
        // accepts a null string value.
        cv.put("action", action);
        cv.put("pv", Integer.valueOf(pv));
        cv.put("isAccu", Boolean.valueOf(isAccu));
        cv.put("level", Integer.valueOf(level));
        cv.put("rnExtInfo", rnExtInfo);
        LogUtils.d("ContentProviderStat", "userBehaviorStatistics: action =" + action + ", pv = " + pv + ", isAccu = " + isAccu + ", level = " + level + ", rnExtInfo=" + rnExtInfo);
        // ContentResolver.insert blocks the caller's thread until the provider returns, so every
        // method here waits for the provider before it returns.
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "userBehaviorStatistics error : " + responseCntvalues);
        }
    }

    @Override
    public void statCommonData(byte [] buffer)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/statCommonData");
        ContentValues cv = new ContentValues();
        // Raw bytes are stored as a blob under "data". entryPvStat, statCommContentPV, statMetrics
        // and userBehaviorStatisticsForMultiValue use the same key, so only the path tells the
        // provider how to decode the bytes.
        cv.put("data", buffer);
        // The whole buffer is hex-encoded for the debug log, so the log line is twice the buffer
        // length in characters.
        LogUtils.d("ContentProviderStat", "statCommonData: data =" + HexUtil.bytes2HexStr(buffer));
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "statCommonData error : " + responseCntvalues);
        }
    }

    @Override
    public void setLoginType(int loginType)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/setLoginType");
        ContentValues cv = new ContentValues();
        // The login type goes under "loginType" as a boxed Integer; a failed reply is only logged,
        // so callers get no feedback either way.
        cv.put("loginType", Integer.valueOf(loginType));
        LogUtils.d("ContentProviderStat", "setLoginType: data =" + loginType);
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "setLoginType error : " + responseCntvalues);
        }
    }

    @Override
    public void setUseStart()
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/setUseStart");
        // The ContentValues stay empty, so the path alone carries the request.
        ContentValues cv = new ContentValues();
        LogUtils.d("ContentProviderStat", "setUseStart");
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "setUseStart error : " + responseCntvalues);
        }
    }

    @Override
    public void entryPvStat(byte [] buffer)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/entryPvStat");
        ContentValues cv = new ContentValues();
        cv.put("data", buffer);
        LogUtils.d("ContentProviderStat", "entryPvStat: data =" + HexUtil.bytes2HexStr(buffer));
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "entryPvStat error : " + responseCntvalues);
        }
    }

    @Override
    public void statCommContentPV(byte [] buffer)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/statCommContentPV");
        ContentValues cv = new ContentValues();
        cv.put("data", buffer);
        LogUtils.d("ContentProviderStat", "statCommContentPV: data =" + HexUtil.bytes2HexStr(buffer));
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "statCommContentPV error : " + responseCntvalues);
        }
    }

    @Override
    public void statMetrics(byte [] buffer)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/statMetrics");
        ContentValues cv = new ContentValues();
        cv.put("data", buffer);
        LogUtils.d("ContentProviderStat", "statMetrics: data =" + HexUtil.bytes2HexStr(buffer));
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "statMetrics error : " + responseCntvalues);
        }
    }

    @Override
    public void statCallerAppInfo(String callerAppName, int callerAppPosition, String action)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/statCallerAppInfo");
        ContentValues cv = new ContentValues();
        cv.put("callerAppName", callerAppName);
        cv.put("callerAppPosition", Integer.valueOf(callerAppPosition));
        // The action argument is stored under "callerAction", not "action" as in
        // userBehaviorStatistics, so the two key names must not be swapped.
        cv.put("callerAction", action);
        LogUtils.d("ContentProviderStat", "statCallerAppInfo: callerAppName =" + callerAppName + ", callerAppPosition = " + callerAppPosition + ", callerAction = " + action);
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "statCallerAppInfo error : " + responseCntvalues);
        }
    }

    @Override
    public void userBehaviorStatisticsForMultiValue(byte [] buffer)
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/userBehaviorStatisticsForMultiValue");
        ContentValues cv = new ContentValues();
        cv.put("data", buffer);
        LogUtils.d("ContentProviderStat", "userBehaviorStatisticsForMultiValue: data =" + HexUtil.bytes2HexStr(buffer));
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "userBehaviorStatisticsForMultiValue error : " + responseCntvalues);
        }
    }

    /**
     * Like setUseStart, this sends an empty value set, so the path segment alone selects what the
     * provider does.
     */
    @Override
    public void uploadStatDataFromOtherProcess()
    {
        Uri uri = Uri.parse("content://com.tencent.mtt.base.stat.statserver/uploadStatDataFromOtherProcess");
        ContentValues cv = new ContentValues();
        LogUtils.d("ContentProviderStat", "uploadStatDataFromOtherProcess:");
        String responseCntvalues = String.valueOf(appContext.getContentResolver().insert(uri, cv));
        if(responseCntvalues.equals("OK"))
        {
        }
        else
        {
            Log.d("StatClient", "uploadStatDataFromOtherProcess error : " + responseCntvalues);
        }
    }
}
