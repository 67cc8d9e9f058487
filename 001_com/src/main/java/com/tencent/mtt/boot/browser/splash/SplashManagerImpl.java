/*
 * Chooses, loads and records operation splash screens that OperationResHub keeps under task type
 * 1. pickSplashInfo runs each stored task through a chain of filters: state, merchant skip and
 * frequency limits, show count, time window, switch interval, launch type and resource readiness.
 * It then sorts the survivors by last show time and task id and builds a SplashInfo from the first
 * one. getOperationSplashData copies that SplashInfo into a SplashData, and loadResource then
 * attaches a bitmap, web page path or video path according to the mode. Merchant day, week and
 * month counters live in BaseSettings next to SplashFrequencyUtils period marks. Per-splash reason
 * codes live in a static JSONObject guarded by statsLock, loaded lazily from splash_tmpstat.txt
 * and written back only when statsPersistEnabled is set.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashBaseRsp;
import MTT.SplashScreenAdResp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.common.imagecache.imagepipeline.bitmaps.BitmapDecoder;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.operation.res.OperationConfig;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.operation.res.OperationTask;
import com.tencent.mtt.operation.res.Res;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.tencent.xiafan.R;

/**
 * Also receives WUP callbacks, and only the response to request type 2 is acted on.
 */
public class SplashManagerImpl implements IWUPRequestCallBack
{
    /**
     * Describes the launch being served. splashType is matched against each candidate's
     * launchType, and the absolute gap between startTime and endTime is compared with the
     * candidate's intervalTime times 1000. For example, startTime 10000 and endTime 4000 give a
     * gap of 6000, which is below an intervalTime of 10 (10000), so that splash is skipped for
     * this launch.
     */
    static class SplashRequest
    {
        /**
         * Candidates whose launchType equals this value, or whose launchType is 0, pass the
         * launch-type check in pickSplashInfo.
         */
        int splashType = 1;
        long startTime = 0;
        long endTime = 0;
    }

    public boolean splashPending = false;

    public long lastPullTime = 0;

    List<Runnable> pendingTasks = null;

    public static String lastPullInfoKey = "key_last_pull_spalsh_info";

    /**
     * BaseSettings key that counts out-of-memory failures in loadSplashBitmap. At 3 or more,
     * decoding switches to the reduced-memory path.
     */
    public static String loadBmpOomCountKey = "splash_loadbmp_oom_count";

    HashSet<Integer> shownSplashIds = new HashSet<Integer>();

    /**
     * Orders candidates so that the least recently shown splash comes first. pickSplashInfo shows
     * element 0 after sorting.
     */
    private class SplashOrderComparator implements Comparator
    {        
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareBySplashTime((OperationTask)lhs,(OperationTask)rhs);
        }
        
        /**
         * Returns -1 when lhs should come first. A null config sorts after a non-null one, and two
         * null configs compare as 0. A smaller last_show_time wins. For example, lhs at 100 and
         * rhs at 200 gives -1. Equal times fall through to the numeric task id, and ids that fail
         * to parse count as 0. So with equal times, ids "5" and "7" give -1, and "7" against "5"
         * gives 1.
         */
        public int compareBySplashTime(OperationTask lhs, OperationTask rhs)
        {
            int ret = 1;
            if (lhs.config == null)
                ret = (rhs.config == null) ? 0 : 1;
            else if (rhs.config == null)
                ret = -1;
            else if (lhs.config.getLong("last_show_time",0L) < rhs.config.getLong("last_show_time",0L))
                ret = -1;
            else if (lhs.config.getLong("last_show_time",0L) <= rhs.config.getLong("last_show_time",0L))
            {
                if (!(StringUtils.parseInt(lhs.getTaskId(),0) < StringUtils.parseInt(rhs.getTaskId(),0)))
                    ret = 1;
                else
                    ret = -1;
            }
            return ret;
        }
    }

    /**
     * 备选开屏数据的选择
     */
    SplashData getOperationSplashData(SplashRequest request)
    {
        SplashData data = null;
        LogUtils.d("OperationSplashInfo", "getOperationSplashData");
        SplashInfo splashInfo = pickSplashInfo(request);
        if (splashInfo != null)
        {
            if (splashInfo != null && splashInfo.baseRsp != null)
                SplashReporter.reportScreen(splashInfo.baseRsp.splashId, SplashReporter.ACTION_CODE_15);

            if (ActivityHandler.getInstance().isInMultiWindowMode())
            {
                LogUtils.d("OperationSplashInfo","canceled for MultiWindow mode");

                SplashReporter.reportCancel("isInMutilWindow");
                if (splashInfo != null && splashInfo.baseRsp != null)
                    SplashReporter.reportScreen(splashInfo.baseRsp.splashId, SplashReporter.ACTION_CODE_12);

                SplashStatistics.record("展示逻辑","QB运营闪屏未展示原因","当前处于分屏模式");
                // Stores reason code 2025 under this splash id. When the splash later expires,
                // pickSplashInfo or filterValidSplashes sends the stored code.
                putSplashStat(String.valueOf(splashInfo.baseRsp.splashId),2025);

            }
            else
            {
                data = new SplashData();
                SplashBaseRsp rsp = splashInfo.baseRsp;
                // SplashData fields are filled by position, not by matching names. The splash id
                // goes to showType, duration times 1000 goes to startTime (5 becomes 5000),
                // intervalTime times 1000 goes to shownCount, launchType goes to maxShowTimes, and
                // splashType goes to templateType. Consumers of SplashData read them under these
                // names.
                data.showType = rsp.splashId;
                // The byte returned here decides which branch loadResource takes: 8 for the web
                // page resource, 9 for video, and anything else for a plain bitmap.
                data.mode = getSplashType(splashInfo.baseRsp);
                data.startTime = rsp.duration * 1000;
                data.shownCount = rsp.intervalTime * 1000;
                data.leftButton = rsp.leftButton;
                data.centerButton = rsp.centerButton;
                data.rightButton = rsp.rightButton;
                data.actionUrl = rsp.actionUrl;
                data.skipButton = rsp.skipButton;
                data.richButton = rsp.richButton;
                data.imageUrl = rsp.imageUrl;
                data.maxShowTimes = rsp.launchType;
                data.subtitle = rsp.subtitle;
                data.title = rsp.title;
                data.buttonText = rsp.buttonText;
                data.extra = rsp.extra;
                data.position = rsp.position;
                data.templateType = rsp.splashType;
                data.imagePath = rsp.imagePath;
                data.closeType = rsp.closeType;
                data.splashInfo = splashInfo;
            } 
        }

        return data;
    }

    /**
     * Maps rsp.mode to the display mode byte. Mode 1 gives 8 and mode 2 gives 9. Any other mode
     * falls back to 2, and a null rsp gives 0.
     */
    byte getSplashType(SplashBaseRsp rsp)
    {
        int eMode = 2;
        if (rsp == null)
            eMode = 0;
        else if (rsp.mode == 1)
            eMode = 8;
        else if (rsp.mode == 2)
            eMode = 9;
        return (byte)eMode;
    }

    /**
     * Accepts any splash type.
     */
    public static boolean canShowSplashType(int splashType)
    {
        return true;
    }

    /**
     * Only splash type 3 can be skipped here. It returns true when the skip counter belongs to the
     * current month and has reached SPLASH_MECHANT_SKIPTIMES, which defaults to 3. For example, 3
     * skips this month against an unset limit gives 3 >= 3, so the splash is dropped. A count left
     * over from an earlier month is ignored because the month mark no longer matches.
     */
    public static boolean isMechantSplashSkipped(int splashType)
    {
        LogUtils.d("OperationSplashInfo","[isMechantSplashSkiped] iSplashType: " + splashType);

        boolean isMechantSplashSkipped = false;
        if(splashType == 3)
        {
            LogUtils.d("OperationSplashInfo","[isMechantSplashSkiped] isMonthMarked: " + SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SKIPIMES"));
            //月，判断商业闪屏跳过次数
            if (SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SKIPIMES"))
            {
                int skipTimes = BaseSettings.getInstance().getInt("MECHANTSPLASH_MONTH_SKIPIMES", 0);
                int SKIP_CONFIG_TIMES = BaseSettings.getInstance().getInt("SPLASH_MECHANT_SKIPTIMES", 3);
                LogUtils.d("OperationSplashInfo","[isMechantSplashSkiped] SKIP_CONFIG_TIMES: " + SKIP_CONFIG_TIMES);

                if (skipTimes >= SKIP_CONFIG_TIMES)
                {
                    isMechantSplashSkipped = true;
                }
            }
        }
        return isMechantSplashSkipped;
    }

    /**
     * Records one user skip of a type 3 splash. The first skip in a new month resets the counter
     * to 1 and stamps the month mark, so isMechantSplashSkipped starts counting afresh. Later
     * skips in the same month increment the counter. Once the counter reaches the limit, a
     * business stat event fires, and it fires again on each further skip that month.
     */
    public static void updateMechantSplashSkipTimes(int splashType)
    {
        LogUtils.d("OperationSplashInfo","[updateMechantSplashSkipTimes] iSplashType: " + splashType);

        if(splashType == 3)
        {
            LogUtils.d("OperationSplashInfo","[updateMechantSplashSkipTimes] isMonthMarked: " + SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SKIPIMES"));
            //月，更新商业闪屏跳过次数
            if (!SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SKIPIMES"))
            {
                BaseSettings.getInstance().setInt("MECHANTSPLASH_MONTH_SKIPIMES", 1);
                SplashFrequencyUtils.recordMonth("MECHANTSPLASH_MONTH_SKIPIMES");
            }
            else
            {
                // With a default limit of 3, the third skip this month reads 2, stores 3 and fires
                // SPLASH_BUSINESS_CODE_2.
                int skipTimes = BaseSettings.getInstance().getInt("MECHANTSPLASH_MONTH_SKIPIMES", 0);
                skipTimes++;
                LogUtils.d("OperationSplashInfo","[updateMechantSplashSkipTimes] skipCount:" + skipTimes);
                BaseSettings.getInstance().setInt("MECHANTSPLASH_MONTH_SKIPIMES", skipTimes);

                int SKIP_CONFIG_TIMES = BaseSettings.getInstance().getInt("SPLASH_MECHANT_SKIPTIMES", 3);
                LogUtils.d("OperationSplashInfo","[updateMechantSplashSkipTimes] SKIP_CONFIG_TIMES: " + SKIP_CONFIG_TIMES);
                if (skipTimes >= SKIP_CONFIG_TIMES)
                {
                    StatManager.getInstance().statEvent(SplashReporter.SPLASH_BUSINESS_CODE_2);
                }
            }
        }
    }

    /*
    -1 其他闪屏今日已经展示
    -2 超出当日
    -3 超出当周
    -4 超出当月
    */
    public static int isMechantSplashShowTimesCanDisplay(int splashType)
    {
        LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] iSplashType: " + splashType);

        int error = 0;
        if(splashType == 3)
        {
            //是否展示过其他闪屏，如果有，返回展示不成功
            LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] OTHER_OPERATESPLASH_DAY_MARK isTodyMarked: " + SplashFrequencyUtils.isToday("OTHER_OPERATESPLASH_DAY_MARK"));
            if (SplashFrequencyUtils.isToday("OTHER_OPERATESPLASH_DAY_MARK"))
                error = -1;
            else
            {
                //当日，判断MECHANTSPLASH_DAY_SHOWTIMES 
                LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] isTodyMarked MECHANTSPLASH_DAY_SHOWTIMES: " + SplashFrequencyUtils.isToday("MECHANTSPLASH_DAY_SHOWTIMES"));
                if (SplashFrequencyUtils.isToday("MECHANTSPLASH_DAY_SHOWTIMES"))
                {
                    // For example, one merchant show today against the default daily limit of 1
                    // gives 1 >= 1, so -2 is returned and the week and month checks never run.
                    int showCountDay = BaseSettings.getInstance().getInt("MECHANTSPLASH_DAY_SHOWTIMES", 0);
        
                    LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] MECHANTSPLASH_DAY_SHOWTIMES showCount:" + showCountDay);
                    int MECHANTSPLASH_DAY_SHOWTIMES = BaseSettings.getInstance().getInt("SPLASH_MECHANT_DAY_SHOWTIMES", 1);
                    LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] MECHANT_DAY_SHOWTIMES: " + MECHANTSPLASH_DAY_SHOWTIMES);
        
                    if (showCountDay >= MECHANTSPLASH_DAY_SHOWTIMES)
                        error = -2;
                }
                if (error == 0)
                {
                    //当周，判断MECHANTSPLASH_WEEK_SHOWTIMES 
                    LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] isWeekMarked MECHANTSPLASH_WEEK_SHOWTIMES: " + SplashFrequencyUtils.isThisWeek("MECHANTSPLASH_WEEK_SHOWTIMES"));
                    if (SplashFrequencyUtils.isThisWeek("MECHANTSPLASH_WEEK_SHOWTIMES"))
                    {
                        int showCountWeek = BaseSettings.getInstance().getInt("MECHANTSPLASH_WEEK_SHOWTIMES", 0);
        
                        LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] MECHANTSPLASH_WEEK_SHOWTIMES showCountWeek:" + showCountWeek);
                        int MECHANTSPLASH_WEEK_SHOWTIMES = BaseSettings.getInstance().getInt("SPLASH_MECHANT_WEEK_SHOWTIMES", 3);
                        LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] MECHANT_WEEK_SHOWTIMES: " + MECHANTSPLASH_WEEK_SHOWTIMES);        
                        if (showCountWeek >= MECHANTSPLASH_WEEK_SHOWTIMES)
                            error = -3;
                    }
                    if (error == 0)
                    {
                        //当月，判断MECHANTSPLASH_MONTH_SHOWTIMES 
                        LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] isMonthMarked MECHANTSPLASH_MONTH_SHOWTIMES: " + SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SHOWTIMES"));
                        if (SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SHOWTIMES"))
                        {
                            int showCountMonth = BaseSettings.getInstance().getInt("MECHANTSPLASH_MONTH_SHOWTIMES", 0);
                            LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] MECHANTSPLASH_MONTH_SHOWTIMES showCountMonth:" + showCountMonth);
        
                            int MECHANTSPLASH_MONTH_SHOWTIMES = BaseSettings.getInstance().getInt("SPLASH_MECHANT_MONTH_SHOWTIMES", 10);
                            LogUtils.d("OperationSplashInfo","[isMechantSplashShowTimesCanDisplay] MECHANT_MONTH_SHOWTIMES: " + MECHANTSPLASH_MONTH_SHOWTIMES);
                            if (showCountMonth >= MECHANTSPLASH_MONTH_SHOWTIMES)
                                error = -4;
                        }
                    }
                }
            }
        }
        return error;
    }

    /**
     * Types 3 and 0 are counted as merchant shows. The daily counter is bumped for both. The week
     * and month counters are bumped too, except when isMechantShow is true and showSplash is
     * false. Any other type only stamps the day mark that makes isMechantSplashShowTimesCanDisplay
     * return -1 for type 3 for the rest of that day.
     */
    public static void updateMechantSplashShowTime(int splashType, boolean isMechantShow, boolean showSplash)
    {
        LogUtils.d("OperationSplashInfo","[updateMechantSplashShowTime] iSplashType: " + splashType);

        if(splashType == 3 || splashType == 0)
        {
            updateMechantSplashDayTime();

            // isMechantShow 且不展示闪屏时，只更新当日次数，不更新周和月的次数
            if (isMechantShow && !showSplash)
                return;

            updateMechantSplashWeekTime();
            updateMechantSplashMonthTime();
        }
        else //非商业闪屏，当日标识为 当天展示过其他闪屏
            SplashFrequencyUtils.recordDay("OTHER_OPERATESPLASH_DAY_MARK");
    }

    //当月，更新MECHANTSPLASH_MONTH_SHOWTIMES 
    static void updateMechantSplashMonthTime()
    {
        LogUtils.d("OperationSplashInfo","[updateMechantSplashMonthTime] isMonthMarked:" + SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SHOWTIMES"));
        if (!SplashFrequencyUtils.isThisMonth("MECHANTSPLASH_MONTH_SHOWTIMES"))
        {
            //保存MECHANTSPLASH_MONTH_SHOWTIMES的次数为1 
            //同时保存MECHANTSPLASH_MONTH_SHOWTIMES的月标志
            BaseSettings.getInstance().setInt("MECHANTSPLASH_MONTH_SHOWTIMES", 1);

            LogUtils.d("OperationSplashInfo","[updateMechantSplashMonthTime] MECHANTSPLASH_MONTH_SHOWTIMES: 1");

            SplashFrequencyUtils.recordMonth("MECHANTSPLASH_MONTH_SHOWTIMES");
        }
        else
        {
            int showCountMonth = BaseSettings.getInstance().getInt("MECHANTSPLASH_MONTH_SHOWTIMES", 0);
            showCountMonth++;
            LogUtils.d("OperationSplashInfo","[updateMechantSplashMonthTime] showCountMonth:" + showCountMonth);

            //保存MECHANTSPLASH_MONTH_SHOWTIMES的次数为showCountMonth++ 
            BaseSettings.getInstance().setInt("MECHANTSPLASH_MONTH_SHOWTIMES", showCountMonth);
        }
    }

    //当周，更新MECHANTSPLASH_WEEK_SHOWTIMES 
    static void updateMechantSplashWeekTime()
    {
        LogUtils.d("OperationSplashInfo","[updateMechantSplashWeekTime] isWeekMarked:" + SplashFrequencyUtils.isThisWeek("MECHANTSPLASH_WEEK_SHOWTIMES"));
        if (!SplashFrequencyUtils.isThisWeek("MECHANTSPLASH_WEEK_SHOWTIMES"))
        {
            //保存MECHANTSPLASH_WEEK_SHOWTIMES的次数为1 
            //同时保存MECHANTSPLASH_WEEK_SHOWTIMES的周标志
            BaseSettings.getInstance().setInt("MECHANTSPLASH_WEEK_SHOWTIMES", 1);

            LogUtils.d("OperationSplashInfo","[updateMechantSplashWeekTime] MECHANTSPLASH_WEEK_SHOWTIMES: 1");

            SplashFrequencyUtils.recordWeek("MECHANTSPLASH_WEEK_SHOWTIMES");
        }
        else
        {
            int showCountWeek = BaseSettings.getInstance().getInt("MECHANTSPLASH_WEEK_SHOWTIMES", 0);
            showCountWeek++;
            LogUtils.d("OperationSplashInfo","[updateMechantSplashWeekTime] showCountWeek:" + showCountWeek);

            //保存MECHANTSPLASH_WEEK_SHOWTIMES的次数为showCountWeek++ 
            BaseSettings.getInstance().setInt("MECHANTSPLASH_WEEK_SHOWTIMES", showCountWeek);
        }
    }

    //当日，设置MECHANTSPLASH_DAY_SHOWTIMES 
    static void updateMechantSplashDayTime()
    {
        LogUtils.d("OperationSplashInfo","[updateMechantSplashDayTime] isTodyMarked: " + SplashFrequencyUtils.isToday("MECHANTSPLASH_DAY_SHOWTIMES"));
        if (!SplashFrequencyUtils.isToday("MECHANTSPLASH_DAY_SHOWTIMES"))
        {
            //保存MECHANTSPLASH_DAY_SHOWTIMES的次数为1 
            //同时保存MECHANTSPLASH_DAY_SHOWTIMES的日标志
            BaseSettings.getInstance().setInt("MECHANTSPLASH_DAY_SHOWTIMES", 1);

            LogUtils.d("OperationSplashInfo","[updateMechantSplashDayTime] showCount: 1");

            SplashFrequencyUtils.recordDay("MECHANTSPLASH_DAY_SHOWTIMES");
        }
        else
        {

            int showCountDay = BaseSettings.getInstance().getInt("MECHANTSPLASH_DAY_SHOWTIMES", 0);
            showCountDay++;
            LogUtils.d("OperationSplashInfo","[updateMechantSplashDayTime] showCountDay:" + showCountDay);

            //保存MECHANTSPLASH_DAY_SHOWTIMES的次数为showCountDay++ 
            BaseSettings.getInstance().setInt("MECHANTSPLASH_DAY_SHOWTIMES", showCountDay);
        }

    }

    /**
     * Returns the SplashInfo of the splash to show, or null. Each type 1 task is filtered, and
     * every rejection appends an "id:reason, " entry to noShowReason, which is recorded in
     * SplashStatistics. Expired or exhausted tasks are removed from the hub on the way. The
     * survivors are sorted by SplashOrderComparator and the first one is chosen. The other
     * survivors get reason code 2030.
     */
    private SplashInfo pickSplashInfo(SplashRequest request)
    {
        HashMap<String, OperationTask> tasks = OperationResHub.getInstance().getTasks(1);
        if (tasks == null || tasks.isEmpty())
        {
            SplashStatistics.record("展示逻辑","QB运营闪屏未展示原因","本地没有运营闪屏信息");
            return null;
        }

        List<OperationTask> vecOperationTask = new ArrayList<OperationTask>();

        // Read once before the loop and written back at the end only when the chosen id differs
        // from it.
        int lastSplashId = BaseSettings.getInstance().getInt("key_splash_last_splash_id", 0);
        ArrayList<String> disabledIDs;

        StringBuilder noShowReason = new StringBuilder();
        noShowReason.append("[");

        Collection<OperationTask> vals = tasks.values();

        // A copy of the values is recorded, so the statistics entry does not follow later changes
        // to the hub's map.
        SplashStatistics.record("本地存储","数据详情",new ArrayList<OperationTask>(vals));

        Iterator<OperationTask> iter = vals.iterator();
        while (iter.hasNext())
        {
            OperationTask task = iter.next();
            OperationConfig conf = task.config;

            // A task whose config is null gives a null rsp and is skipped by the check on rsp
            // below.
            SplashBaseRsp rsp = conf != null ? conf.getData(SplashBaseRsp.class) : null;

            LogUtils.d("OperationSplashInfo", "[getOpearationSplashInfo] splashId: " + (rsp != null ? String.valueOf(rsp.splashId) : "null"));

            if (rsp != null)
            {
                // Only state 1 is eligible. onSplashShow moves a task to state 2 once its show
                // limit is reached, so such a task stops here until the hub drops it.
                if (conf.getState() != 1)
                {
                    noShowReason.append(rsp.splashId + ":state unable, ");
                    continue;
                }

                // 判断当前开屏是否为商业闪屏并且当前用户跳过次数是否超限，若是，则跳过该闪屏
                if (isMechantSplashSkipped(rsp.splashType))
                {
                    LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo 商业闪屏，用户本月已经跳过过3次 disable it: " + rsp.splashId);
                    SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_13);
                    noShowReason.append(rsp.splashId + ":QB商业闪屏 & 跳过次数已超过本月允许的阈值, ");
                    putSplashStat(String.valueOf(rsp.splashId), 2014);
                    continue;
                }

                //判断当前商业闪屏次数是否符合展示
                int noDisplay = isMechantSplashShowTimesCanDisplay(rsp.splashType);

                // When splash_disable_merchant is true, the result of the frequency check is
                // ignored and merchant splashes pass regardless of their day, week and month
                // counts.
                boolean disableMerchant = BaseSettings.getInstance().getBoolean("splash_disable_merchant", false);

                LogUtils.d("OperationSplashInfo", "[getOpearationSplashInfo] noDisplay: " + noDisplay + ", disableMerchant:" + disableMerchant);

                if (noDisplay != 0 && !disableMerchant)
                {
                    LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo 商业闪屏，用户当日展示次数已超限 disable it: " + rsp.splashId);
                    SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_14);
                    String reason = "";
                    int reasonCode = -1;
                    // Translates the frequency result into a stored reason code: -1 gives 2015, -2
                    // gives 2018, -3 gives 2017 and -4 gives 2016. Any other non-zero value would
                    // leave the code at -1 and the reason text empty.
                    if(noDisplay == -1)
                    {
                        reason = "当天已展示过其他QB运营闪屏, ";
                        reasonCode = 2015;
                    }
                    else if (noDisplay == -2)
                    {
                        reason = "已超过商业闪屏一天能展示的最大次数, ";
                        reasonCode = 2018;
                    }
                    else if (noDisplay == -3)
                    {
                        reason = "已超过商业闪屏一周能展示的最大次数, ";
                        reasonCode = 2017;
                    }
                    else if (noDisplay == -4)
                    {
                        reason = "已超过商业闪屏一月能展示的最大次数, ";
                        reasonCode = 2016;
                    }
                    noShowReason.append(rsp.splashId + ":QB商业闪屏 & " + reason);
                    putSplashStat(String.valueOf(rsp.splashId),reasonCode);
                    continue;
                }
                //检查闪屏的展示次数
                if (rsp.maxShowTimes > 0 && conf.getInt("show_times", 0) >= rsp.maxShowTimes)
                {
                    LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo out of times, disable it: " + rsp.splashId);
                    disabledIDs = new ArrayList<String>();
                    disabledIDs.add(task.getTaskId());
                    OperationResHub.getInstance().removeTasks(1, disabledIDs, true);

                    noShowReason.append(rsp.splashId + ":展示次数已超配置次数, ");
                    continue;
                }
                //检查展示的时间段
                if (!isInTimeRange(rsp.startTime, rsp.endTime))
                {
                    LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo time not valid: " + rsp.splashId);
                    long now = System.currentTimeMillis() / 1000;
                    if (now > rsp.endTime)
                    {
                        LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo out of date, disable it: " + rsp.splashId);
                        disabledIDs = new ArrayList<String>();
                        disabledIDs.add(task.getTaskId());
                        OperationResHub.getInstance().removeTasks(1, disabledIDs, true);

                        SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_16);
                        SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_8);

                        noShowReason.append(rsp.splashId + ":已过期, ");

                        String splashId = String.valueOf(rsp.splashId);
                        // The reason code stored for this splash decides the final stat. A missing
                        // code (0) or 2000 is sent as 2020. Any other stored code, such as 2021,
                        // is sent as it is and then deleted from the cache.
                        int code = getSplashStat(splashId);
                        if (code == 0 || code == 2000)
                            OperationStatManager.sendStat(1, splashId, 2, 2020, 5);
                        else
                        {
                            OperationStatManager.sendStat(1, splashId, 2, code, 5);
                            removeSplashStat(splashId);
                        }
                    }
                    else
                        noShowReason.append(rsp.splashId + ":未到展示时间, ");
                    continue;
                }

                //闪屏的时间间隔
                if (rsp.intervalTime > 0 && Math.abs(request.startTime - request.endTime) < (rsp.intervalTime * 1000))
                {
                    SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_9);
                    LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo splash canceled for INTERVAL_TIME: " + rsp.splashId);
                    noShowReason.append(rsp.splashId + ":不满足最小前后台切换时间, ");
                    putSplashStat(String.valueOf(rsp.splashId),2021);
                    continue;
                }

                // A launchType of 0 matches any request type. A mismatch stores code 2022 but adds
                // no text to noShowReason.
                if (rsp.launchType == request.splashType || rsp.launchType == 0)
                {
                    // Only tasks whose resources have all finished downloading are kept as
                    // candidates. An unready task stores code 2023 and may pass on a later launch.
                    if (isResourceReady(task))
                    {
                        SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_15);
                        LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo all the canshow Splash ResouceOK: " + rsp.splashId);
                        vecOperationTask.add(task);
                        continue;
                    }
                    else
                    {
                        LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo all the canshow Splash ResourceNotOk: " + rsp.splashId);
                        SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_5);
                        SplashReporter.reportStat(rsp.splashId, SplashReporter.SPLASH_PREFIX_6);
                        noShowReason.append(rsp.splashId + ":资源没准备好, ");
                        putSplashStat(String.valueOf(rsp.splashId),2023);
                    }
                }
                else
                    putSplashStat(String.valueOf(rsp.splashId),2022);
            }
        }
        noShowReason.append("]");

        // With no candidates, the collected reasons are recorded and null is returned, so
        // getOperationSplashData shows nothing.
        if (vecOperationTask.size() <= 0)
        {
            LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo 没有找到一个可以展示的闪屏");
            StringBuilder options = new StringBuilder();
            options.append("本地有运营闪屏，但没有一个可用，详情").append(noShowReason.toString());
            SplashStatistics.record("展示逻辑","QB运营闪屏未展示原因",options.toString());
            return null;
        }

        {
            StringBuilder options = new StringBuilder();
            options.append("其他运营闪屏不展示原因详情:").append(noShowReason.toString());
            SplashStatistics.record("展示逻辑","QB运营闪屏未展示原因",options.toString());
        }

        // 按照上次展示时间、闪屏id进行排序
        Collections.sort(vecOperationTask, new SplashOrderComparator());
        SplashStatistics.record("展示逻辑","备选数据",vecOperationTask);
        
        OperationTask toShowTask = vecOperationTask.get(0);

        {
            // Each candidate whose task id differs from the chosen one gets reason code 2030. That
            // code is later sent if the splash expires without ever being shown.
            int index = 1;
            Iterator<OperationTask> iterator = vecOperationTask.iterator();
            while (iterator.hasNext())
            {
                OperationTask shownTask = iterator.next();
                LogUtils.d("OperationSplashInfo",">>> getOpearationSplashInfo " + "当前闪屏轮播的顺序:第" + (index++) + "个，闪屏id："
                        + toShowTask.getTaskId() + " 上一次闪屏展示的时间=" + shownTask.config.getLong("last_show_time", 0L));

                if (!TextUtils.equals(shownTask.getTaskId(), toShowTask.getTaskId()))
                    putSplashStat(String.valueOf(shownTask.getTaskId()),2030);
            }
        }

        final SplashInfo splashInfo = buildSplashInfo(toShowTask);
        SplashStatistics.record("展示逻辑","展示数据",splashInfo);
        if(splashInfo == null)
            return null;
        else if (lastSplashId != splashInfo.baseRsp.splashId)
        {
            LogUtils.d("OperationSplashInfo", ">>> getOpearationSplashInfo  getTheShowSplash:" + splashInfo.baseRsp.splashId);
            BaseSettings.getInstance().setInt("key_splash_last_splash_id", splashInfo.baseRsp.splashId);
        }

        return splashInfo;
    }

    /**
     * Copies the task's stored counters into a SplashInfo, using the field names that consumers
     * read: flow_ctrl_num into duration, the numeric task id into position, last_show_time into
     * timestamp, and show_times into resultCode. showFlag is 0 for state 1 and 1 for any other
     * state. A null task yields an empty SplashInfo.
     */
    private SplashInfo buildSplashInfo(OperationTask task)
    {
        SplashInfo splashInfo = new SplashInfo();
        if (task != null)
        {
            splashInfo.baseRsp = task.config.getData(SplashBaseRsp.class);
            splashInfo.duration = task.config.getInt("flow_ctrl_num", 0);
            splashInfo.position = StringUtils.parseInt(task.getTaskId(), 0);
            splashInfo.timestamp = task.config.getInt("last_show_time", 0);
            splashInfo.resultCode = task.config.getInt("show_times", 0);
            splashInfo.showFlag = (byte) (task.config.getState() == 1 ? 0 : 1);
        }
        return splashInfo;
    }

    /**
     * Compares the current epoch time in seconds with an inclusive window. With start 100 and end
     * 200, a current time of exactly 200 still counts as inside.
     */
    final static boolean isInTimeRange(long startTime, long endTime)
    {
        long now = System.currentTimeMillis() / 1000;
        return (now >= startTime) && (now <= endTime);
    }

    /**
     * Fills data with what the chosen mode needs, and returns false when that resource is missing.
     * Mode 8 needs the unpacked web resource directory and a type 8 layout from SplashManager.
     * Mode 9 needs a completed download whose key is data.extra. Any other mode needs a bitmap
     * found by the MD5 of data.title.
     */
    boolean loadResource(SplashData data)
    {
        LogUtils.d("OperationSplashInfo", "loadResource...");
        SplashData resData = null;

        if (data.mode == 8)
        {
            OperationTask task = OperationResHub.getInstance().getTask(1,
                    String.valueOf(data.showType));
            File resourceFile = null;
            if (task != null && task.operationRes != null)
            {
                HashMap<String, Res> resMap = task.operationRes.getResMap();
                if (resMap != null && !resMap.isEmpty())
                {
                    // OK, 资源已经存在了，只用填充URL就可以了
                    ArrayList<Res> list = new ArrayList<Res>(resMap.values());
                    Iterator<Res> it = list.iterator();
                    while (it.hasNext())
                    {
                        Res res = it.next();
                        // The first resource of type 2 is taken as the directory holding
                        // index.html. Any further type 2 entries are ignored.
                        if (res.type == 2)
                        {
                            resourceFile = res.getFile();
                            break;
                        }
                    }
                }
            }
            if (resourceFile == null || resourceFile.exists() == false)
            {
                LogUtils.d("OperationSplashInfo", ">>> splash is webview but resource not exist!!!");
                return false;
            }
            resData = SplashManager.loadSplashOfType(ContextHolder.getAppContext(),
                    (byte) 8);
            if (resData == null)
                return false;
            // The page is loaded from the local directory through a file URL. The layout's bitmap
            // is moved to backgroundBitmap, so it sits behind the page rather than being drawn as
            // the main image.
            resData.shareUrl = "file://" + new File(resourceFile, "index.html").getAbsolutePath();
            resData.backgroundBitmap = resData.bitmap;
            resData.bitmap = null;
        }
        else if (data.mode == 9)
        {
            // For video, extra must name a download that is complete in the download database. An
            // empty extra fails straight away.
            if (TextUtils.isEmpty(data.extra) == false)
            {
                DownloadTask videoTask = BaseDownloadManager.getInstance()
                        .getDownloadCompletedTaskFromDatabase(data.extra);
                if (videoTask == null)
                {
                    LogUtils.d("OperationSplashInfo", ">>> load splash video failed!!!");
                    return false;
                }
                else
                {
                    resData = new SplashData();
                    resData.backgroundBitmap =
                            BitmapFactory.decodeStream(ContextHolder.getAppContext().getResources().openRawResource(R.drawable.splash_video_bg));
                    // The video path is written onto data.templateId directly, not through
                    // resData. Only the background image is passed back through resData below.
                    data.templateId = videoTask.mFileFolderPath + "/" + videoTask.mFileName;

                    if (new File(data.templateId).exists() == false)
                        return false;
                }
            }
            else
                return false;

        }
        else
        {
            Bitmap bitmap = loadSplashBitmap(data.showType, data.title);
            if (null == bitmap)
            {
                LogUtils.d("OperationSplashInfo", ">>> load splash bitmap failed!!!");
                return false;
            }
            else
            {
                resData = new SplashData();
                resData.bitmap = bitmap;
            }
        }

        // The copy-back is shared by all three branches. Fields a branch did not set, such as
        // viewWidth in the bitmap branch, come across as whatever a new SplashData holds.
        data.bitmap = resData.bitmap;
        data.backgroundBitmap = resData.backgroundBitmap;
        data.viewWidth = resData.viewWidth;
        data.viewHeight = resData.viewHeight;
        data.scale = resData.scale;
        data.items = resData.items;
        data.shareUrl = resData.shareUrl;

        // resData's references to the bitmap and items are dropped once data holds them.
        resData.bitmap = null;
        resData.items = null;
        return true;
    }

    /**
     * Decodes the splash image stored under the MD5 of title in the task's resource map. It
     * returns null for an empty title, a missing task or resource, an empty file, or a failed
     * decode. The buffer's position() is used as the length of the bytes read.
     */
    public static Bitmap loadSplashBitmap(int splashId, String title)
    {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(title) == true)
        {
            return null;
        }

        OperationTask task = OperationResHub.getInstance().getTask(1, String.valueOf(splashId));
        if (task != null && task.operationRes != null)
        {
            // OK, 资源已经存在了，只用填充URL就可以了
            HashMap<String, Res> resMap = task.operationRes.getResMap();

            Res resource = null;
            if (resMap != null)
                resource = resMap.get(Md5Utils.getMD5(title));

            if (resource == null)
                return null;

            ByteBuffer resDatas = FileUtils.read(new File(resource.getPath()));

            if (resDatas != null && resDatas.position() >= 1)
            {
                boolean isWebp = BitmapUtils.isWebP(resDatas.array());

                // After 3 or more recorded out-of-memory failures, decoding switches to lower
                // memory use. WebP is decoded as ARGB_4444, and other formats use inSampleSize 2,
                // which halves width and height and so uses a quarter of the pixels. The reduced
                // branch leaves the count unchanged, so later calls keep decoding this way.
                final int OOM_COUNT = 3;
                int loadBmpOomCount = BaseSettings.getInstance().getInt(loadBmpOomCountKey, 0);

                try
                {
                    if (loadBmpOomCount >= OOM_COUNT)
                    {
                        if (isWebp)
                            bitmap = BitmapDecoder.decode(resDatas.array(), resDatas.position(),
                                    Bitmap.Config.ARGB_4444, 1.0F);
                        else
                        {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 2;

                            bitmap = BitmapFactory.decodeByteArray(resDatas.array(), 0,
                                    resDatas.position(), options);
                        }
                    }
                    else
                    {
                        if (isWebp)
                            bitmap = BitmapDecoder.decode(resDatas.array(), resDatas.position(),
                                    Bitmap.Config.ARGB_8888, 1.0F);
                        else
                            bitmap = BitmapFactory.decodeByteArray(resDatas.array(), 0,
                                    resDatas.position());

                        // The out-of-memory count is cleared once a full-quality decode finishes
                        // without throwing, even if the decoder returned null.
                        BaseSettings.getInstance().setInt(loadBmpOomCountKey, 0);
                    }
                }
                catch (OutOfMemoryError ex)
                {
                    StatManager.getInstance().statEvent("AWNWF51_SPLASH");
                    StatManager.getInstance().statEvent("AWNWF51_SPLASH_" + (loadBmpOomCount > 0 ? "1" : "0"));

                    // Each out-of-memory failure adds 1 to the persisted count. Three failures in
                    // a row therefore make the next call take the reduced path. The stat suffix is
                    // 1 when failures were already recorded and 0 for the first.
                    BaseSettings.getInstance().setInt(loadBmpOomCountKey, ++loadBmpOomCount);
                    bitmap = null;
                }
                catch (Throwable e)
                {
                    // Other errors are reported under suffix 2 and do not change the out-of-memory
                    // count.
                    StatManager.getInstance().statEvent("AWNWF51_SPLASH");
                    StatManager.getInstance().statEvent("AWNWF51_SPLASH_2");
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Failures are only logged. No retry or state change happens here.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase conn)
    {
        LogUtils.d("OperationSplashInfo", "[onWUPTaskFail] reqId:" + (int) conn.getType() + ", errorCode:"
                + conn.getErrorCode());
    }

    /**
     * Only request type 2 with error code 0 is handled. Its stResp carries the merchant inventory
     * switch, which is stored under splash_key_merchant_open. A missing or mistyped stResp throws
     * inside the try block and is only printed.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase conn, WUPResponseBase rsp)
    {
        if (rsp == null)
        {
            SplashReporter.reportLoad("wup_response_null");
            return;
        }

        byte reqId = conn.getType();
        LogUtils.d("OperationSplashInfo", "[onWUPTaskSuccess] reqId:" + (int) reqId);

        int errorCode = rsp.getErrorCode();
        LogUtils.d("OperationSplashInfo", "[onWUPTaskSuccess] errorCode:" + errorCode);

        switch (reqId)
        {
            case 2:
                if (errorCode == 0)
                {
                    SplashScreenAdResp rsp2 = null;
                    try
                    {
                        rsp2 = (SplashScreenAdResp) rsp.get("stResp");
                        
                        BaseSettings.getInstance().setBoolean("splash_key_merchant_open", rsp2.bOpen);
                        SplashStatistics.record("协议请求","最近一次收到后台商业闪屏库存开关数据时间",System.currentTimeMillis());
                        SplashStatistics.record("协议请求","最近一次收到后台商业闪屏库存开关状态", ""+rsp2.bOpen);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    if(rsp2!= null)
                        LogUtils.d("OperationSplashInfo", "[onWUPTaskSuccess] rsp.bOpen:" + rsp2.bOpen);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the hub to fetch type 1 tasks. The results arrive through the hub, not through this
     * class's WUP callbacks.
     */
    public void requestSplash()
    {
        LogUtils.d("OperationSplashInfo", "requestSplash...");

        OperationResHub.getInstance().requestTasks(1);
    }

    /**
     * Removes the given splash tasks on an IO thread. Any id whose splash is currently on screen
     * is kept. A null list does nothing. The input list is copied first, so ids can be dropped
     * from the copy while the loop walks the original.
     */
    void deleteResource(final ArrayList<String> splashIds)
    {
        LogUtils.d("OperationSplashInfo", "[deleteResource] splashIds:" + splashIds);
        if (splashIds != null)
        {
            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    ArrayList<String> needRemoved = new ArrayList<String>(splashIds);

                    for(String id : splashIds)
                    {
                        LogUtils.d("OperationSplashInfo", "[deleteResource] id:" + id);
                        // Ids that are not numbers parse to 0 and are checked as showing type 0.
                        int showId = StringUtils.parseInt(id, 0);

                        if (SplashManager.getInstance().getSplashViewManager().isSplashShowingType(showId) == true)
                        {
                            LogUtils.d("OperationSplashInfo", ">>> splash is showing, cancel delete resource: " + id);
                            needRemoved.remove(id);
                            continue;
                        }
                        SplashStatistics.recordDetail("资源拉取","资源下载",id,"资源被CMD清理时间",System.currentTimeMillis());
                    }

                    LogUtils.d("OperationSplashInfo", "[deleteResource] needRemoved size:" + needRemoved.size());

                    Iterator<String> iter = needRemoved.iterator();
                    while (iter.hasNext())
                        LogUtils.d("OperationSplashInfo", "[deleteResource] needRemoved id:" + iter.next());
                    OperationResHub.getInstance().removeTasks(1, needRemoved, true);
                }
            });
        }
    }

    /**
     * Ids below 1 are ignored, so 0 and negative ids never reach deleteResource.
     */
    void onSplashDisable(int splashId)
    {
        LogUtils.d("OperationSplashInfo", "onSplashDisable: " + splashId);
        if (splashId >= 1)
        {
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(String.valueOf(splashId));
            deleteResource(arrayList);
        }
    }

    /**
     * Returns false as soon as one resource reports that it is not ready. A null task, a task
     * without resources, or an empty map counts as ready.
     */
    private boolean isResourceReady(OperationTask task)
    {
        if (task != null && task.operationRes != null)
        {
            HashMap<String, Res> resources = task.operationRes.getResMap();
            if (resources != null && !resources.isEmpty())
            {
                Iterator<Map.Entry<String, Res>> it = resources.entrySet().iterator();
                while (it.hasNext())
                {
                    Res res = it.next().getValue();
                    if (!res.isReady())
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates the splash directory under the app data directory if it does not exist. The stats
     * file and mutisplash.inf are kept there.
     */
    public static File getSplashDir()
    {
        return FileUtils.createDir(FileUtils.getDataDir(), "splash");
    }

    public static File getMutiSplashFile()
    {
        return new File(getSplashDir(), "mutisplash.inf");
    }
    
    /**
     * Maps a splash id string to the last reason code recorded for it. All access goes through
     * putSplashStat, getSplashStat and removeSplashStat, which load the cache first.
     */
    static JSONObject statsCache;
    /**
     * Set once the first load attempt finishes, whether or not the file could be parsed, so the
     * file is read at most once per process.
     */
    static boolean statsLoaded = false;
    /**
     * While false, saveSplashStat writes nothing. Changes then stay in memory only until something
     * sets this flag true.
     */
    public static boolean statsPersistEnabled = false;
    
    /**
     * Guards statsCache reads and writes, both in the accessors and in the background write.
     */
    public static Object statsLock = new Object();
    
    /**
     * Stores a reason code for a splash id and schedules a write of the whole cache. A later code
     * for the same id replaces the earlier one. For example, 2021 followed by 2023 leaves 2023.
     */
    public static void putSplashStat(String key, int val)
    {
        loadSplashStat();
        try
        {
            synchronized(statsLock)
            {
                if (statsCache != null)
                {
                    statsCache.put(key, val);
                    saveSplashStat();
                }
            }
        }
        catch (Throwable te)
        {
            te.printStackTrace();
        }
    }
    
    /**
     * Returns 0 when the id has no code or the lookup fails. Callers treat 0 the same as 2000.
     */
    public static int getSplashStat(String key)
    {
        loadSplashStat();
        try
        {
            synchronized(statsLock)
            {
                if (statsCache != null)
                    return statsCache.optInt(key, 0);
            }
        }
        catch (Throwable te)
        {
            te.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Deletes the id's code once its final stat has been sent. The file is rewritten as with put.
     */
    public static void removeSplashStat(String key)
    {
        loadSplashStat();
        try
        {
            synchronized(statsLock)
            {
                if (statsCache != null)
                {
                    statsCache.remove(key);
                    saveSplashStat();
                }
            }
        }
        catch (Throwable te)
        {
            te.printStackTrace();
        }
    }
    
    /**
     * Runs only on the first call. It reads the whole stats file into a JSONObject. A missing,
     * unreadable or unparsable file leaves an empty object, and that object is then saved over the
     * file on the next write. It is synchronized on the class rather than on statsLock.
     */
    static synchronized void loadSplashStat()
    {
        if (statsLoaded == false)
        {
            File statDir = getSplashDir();
            if (statDir != null)
            {
                File statFile = new File(statDir, "splash_tmpstat.txt");
                if (statFile.exists())
                {
                    try
                    {
                        FileInputStream inputStream = new FileInputStream(statFile);
                        // available() is taken as the file length, and a single read() is trusted
                        // to fill the array.
                        int len = inputStream.available();
                        byte[] bytes = new byte[len];
                        inputStream.read(bytes);

                        String content = new String(bytes,"UTF-8");
                        if (content != null)
                            statsCache = new JSONObject(content);
                        
                        if (inputStream != null)
                            inputStream.close();
                    }
                    catch (Throwable te)
                    {
                        te.printStackTrace();
                    }
                }
            }
            
            if (statsCache == null)
                statsCache = new JSONObject();
            
            statsLoaded = true;
        }
    }
    
    
    /**
     * Posts a background task that writes the full JSON cache, taken under statsLock, to
     * splash_tmpstat.txt. The file is created first if missing, and the task gives up if creation
     * fails. put and remove call this while holding statsLock, so the posted write waits for that
     * block to finish before it can enter its own.
     */
    public static void saveSplashStat()
    {
        if (statsPersistEnabled == true)
        {
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    loadSplashStat();
                    synchronized(statsLock)
                    {
                        File statDir = getSplashDir();
                        if (statDir != null)
                        {
                            File statFile = new File(statDir, "splash_tmpstat.txt");
                            if (!statFile.exists())
                            {
                                boolean flag = false;
                                try
                                {
                                    flag = statFile.createNewFile();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                if (!flag)
                                    return;
                            }
                            
                            try
                            {
                                if (statsCache != null)
                                    FileUtils.saveStringToFile(statFile, statsCache.toString(), "UTF-8");
                            }
                            catch (Throwable te)
                            {
                                te.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * splash展示的时候，更新splash的展示次数、展示时间
     */
    public void onSplashShow(int splashId)
    {
        LogUtils.d("OperationSplashInfo", "[onSplashShow] splashId:" + splashId);

        OperationTask task = OperationResHub.getInstance().getTask(1,
                String.valueOf(splashId));
        if (task != null && task.config != null)
        {
            int i = task.config.getInt("show_times", 0);
            task.config.putInt("show_times", i + 1);
            task.config.putLong("last_show_time", System.currentTimeMillis());

            SplashBaseRsp rsp = task.config.getData(SplashBaseRsp.class);
            // 如果达到最大展示次数，则将状态置为手动禁用
            if (rsp != null)
            {
                // i now holds the count just stored, so the limit check sees this show too.
                i = i + 1;

                if (rsp.maxShowTimes > 0 && i >= rsp.maxShowTimes && task.config.getState() == 1)
                    task.config.setState(2);

                if ((rsp.richButton != null) && (rsp.richButton.action != null) && (rsp.richButton.action.type == 1))
                    SplashReporter.reportSplashAction(splashId, 1);
            }
        }

        // 当没有/没有可显示/显示完毕，的splash时，disable掉所有配置型的splash
        HashMap<String, OperationTask> tasks = OperationResHub.getInstance().getTasks(1);
        // The same pruning test runs in onBootComplete. When the map is empty, or when
        // filterValidSplashes finds nothing still showable, disableConfigSplash(null) targets
        // every stored task.
        if (tasks == null
                || tasks.isEmpty()
                || (!filterValidSplashes(new ArrayList<OperationTask>(tasks.values()))))
        {
            disableConfigSplash(null);
        }

        SplashReporter.reportScreen(splashId, SplashReporter.ACTION_CODE_2);
        SplashReporter.reportLoad("splash_show");
    }

    /**
     * Returns true if at least one task is still showable. Tasks in state 2 or without a config
     * are skipped without being removed. Tasks that have used up their show times or passed their end time are removed
     * in one batch at the end.
     */
    boolean filterValidSplashes(List<OperationTask> tasks)
    {
        boolean ret = false;
        if(tasks != null)
        {
            ArrayList<String> disabledIDs = new ArrayList<String>();
            
            Iterator<OperationTask> iter = tasks.iterator();
            while (iter.hasNext())
            {
                OperationTask task = iter.next();
                // State 2 tasks are left alone here. onSplashRemoved and onSplashDisable handle
                // their removal.
                if (task.config == null || task.config.getState() == 2)
                    continue;
                
                SplashBaseRsp rsp = task.config.getData(SplashBaseRsp.class);
                if (rsp != null)
                {
                    boolean bDisabled = false;
                    // As in pickSplashInfo, a maxShowTimes of 0 or less means no show limit.
                    if (rsp.maxShowTimes > 0 && rsp.maxShowTimes <= task.config.getInt("show_times", 0))
                        bDisabled = true;
                    else if (task.getEndTime() < System.currentTimeMillis())
                    {
                        // An expired task that was shown at least once is removed without a stat.
                        // One that expired unseen first sends its stored reason code, or 2020 when
                        // none (or 2000) is stored, and is then removed.
                        if (task.config.getInt("show_times", 0) > 0)
                            bDisabled = true;
                        else 
                        {
                            
                            String splashId = String.valueOf(rsp.splashId);
                            int code = getSplashStat(splashId);
                            if (code == 0 || code == 2000)
                                OperationStatManager.sendStat(1, splashId, 2, 2020, 5);
                            else
                            {
                                OperationStatManager.sendStat(1, splashId, 2, code, 5);
                                removeSplashStat(splashId);
                            }
                            
                            bDisabled = true;
                        }
                    }
                    // A task with a config but no SplashBaseRsp is neither counted as valid nor
                    // removed.
                    if (bDisabled)
                        disabledIDs.add(task.getTaskId());
                    else
                        ret = true;
                }
            }
            // Removal happens once after the loop, so the list being iterated is not changed
            // during the walk.
            if (!disabledIDs.isEmpty())
                OperationResHub.getInstance().removeTasks(1, disabledIDs,
                        true);
        }
        return ret;
    }

    /**
     * Only a task already in state 2 is passed on for deletion. Any other state, a missing task,
     * or an id below 1 leaves storage untouched.
     */
    void onSplashRemoved(int splashId)
    {
        LogUtils.d("OperationSplashInfo", "onSplashRemoved...");
        if (splashId >= 1)
        {
            OperationTask task = OperationResHub.getInstance().getTask(1,
                    String.valueOf(splashId));
            if (task != null && task.config != null && task.config.getState() == 2)
                onSplashDisable(splashId);
        }
    }

    /**
     * Runs on TaskRunner with no delay. The ids in extras["extmsg"] (comma separated) are removed.
     * Every stored task is removed when extras is null or empty, when extmsg is empty, or when
     * splitting yields no ids, as with ",". When the number of ids equals the number of stored
     * tasks, splash config is turned off in IBootService before deletion is queued.
     */
    void disableConfigSplash(final Map<String, String> extras)
    {
        LogUtils.d("OperationSplashInfo", "[disableConfigSplash]...");
        TaskRunner.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                LogUtils.d("OperationSplashInfo", "[disableConfigSplash]...");
                try
                {
                    HashMap<String, OperationTask> tasks = OperationResHub.getInstance()
                            .getTasks(1);
                    if (tasks != null)
                    {
                        ArrayList<String> rmTaskId = new ArrayList<String>();
                        if (extras != null && extras.size() > 0)
                        {
                            String splashIds = extras.get("extmsg");
                            SplashStatistics.record("协议请求","收到清理闪屏CMD",splashIds);
                            if (TextUtils.isEmpty(splashIds) == false)
                            {
                                String[] array = splashIds.split(",");
                                LogUtils.d("OperationSplashInfo", "[disableConfigSplash] splashIds:" + array);
                                if (array != null && array.length > 0)
                                {
                                    // Ids are taken as given, so names absent from the hub still
                                    // count toward the size comparison below.
                                    for (String id : array)
                                        rmTaskId.add(id);
                                }
                                else
                                {
                                    Iterator<OperationTask> it = tasks.values().iterator();
                                    while (it.hasNext())
                                        rmTaskId.add(it.next().getTaskId());
                                }
                            }
                            else
                            {
                                Iterator<OperationTask> it = tasks.values().iterator();
                                while (it.hasNext())
                                    rmTaskId.add(it.next().getTaskId());
                            }
                        }
                        else
                        {
                            Iterator<OperationTask> it = tasks.values().iterator();
                            while (it.hasNext())
                                rmTaskId.add(it.next().getTaskId());
                        }

                        LogUtils.d("OperationSplashInfo", "[disableConfigSplash] rmTaskId:" + rmTaskId);

                        if (rmTaskId.size() == tasks.size())
                        {
                            QBContext.getInstance().getService( IBootService.class).setSplashConfigEnable(false);
                        }
                        // deleteResource itself moves the removal to an IO thread and keeps any
                        // splash that is currently showing.
                        deleteResource(rmTaskId);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 0L);
    }

    /**
     * On a background thread, deletes mutisplash.inf and then disables the splashes named in
     * extras. A failed delete is printed and does not stop the disable step.
     */
    void resetSplashConfig(final Map<String, String> extras)
    {
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    FileUtils.delete(SplashManagerImpl.getMutiSplashFile());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                disableConfigSplash(extras);
            }
        });
    }

    /**
     * Does nothing while splash config is disabled. Otherwise it prunes stored tasks the same way
     * onSplashShow does. The flag is then read again, because the pruning may turn it off, and a
     * refresh of type 1 tasks is requested only while it is still on.
     */
    public void onBootComplete()
    {
        LogUtils.d("OperationSplashInfo", "onBootComplete...");

        if (QBContext.getInstance().getService( IBootService.class).isSplashConfigEnable())
        {
            HashMap<String, OperationTask> tasks = OperationResHub.getInstance().getTasks(1);
            if (tasks == null
                    || tasks.isEmpty()
                    || (!filterValidSplashes(new ArrayList<OperationTask>(tasks.values()))))
            {
                disableConfigSplash(null);
            }

            if (QBContext.getInstance().getService( IBootService.class).isSplashConfigEnable())
                OperationResHub.getInstance().refreshTasks(1);
        }
    }
}
