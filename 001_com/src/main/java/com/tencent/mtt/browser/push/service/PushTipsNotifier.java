/*
 * Turns server push tips into something the user sees: a desktop tip shown only while a home
 * launcher is on top, a lock-screen notification, or a status-bar notification with optional
 * custom RemoteViews. showTipsNotify is the main entry point. It may fetch one picture, then
 * showNotificationWithImages may fetch several sub-images, and both paths end in showNotification,
 * which decodes the icon, chooses the lock-screen, styled or plain path, and posts the result
 * through NotificationManager. The create* helpers build the click, delete and settings intents,
 * and buildNotification and buildRemoteViews assemble the notification, with StyleProbe reading
 * the platform's default title and text styling. Image fetches run as PictureTask jobs on
 * TaskScheduler, so display happens later from callbacks, and the TipsMsg passed in is changed
 * along the way (iconData, hdImageUrl).
 */
package com.tencent.mtt.browser.push.service;

import MTT.AppMultiStyle;
import MTT.AppSingleStyle;
import MTT.TipsMsg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.taf.JceUtil;
import com.tencent.common.http.Apn;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.BigPictureStyle;
import com.tencent.mtt.base.notification.facade.BigTextStyle;
import com.tencent.mtt.base.notification.facade.DesktopTipCallback;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.NotificationBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.notification.facade.INotificationService;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static helpers and the nested StyleProbe, so there is no shared instance state
 * between calls; any state carried from step to step travels inside the TipsMsg argument.
 */
public class PushTipsNotifier {
    private static final String TAG = "PushNotifyUtils";
    
    /**
     * Reads only tipsType: 9 or 10 give true and every other value gives false, so a null tipsMsg
     * throws instead of returning false.
     */
    public static boolean isKeepAliveType(TipsMsg tipsMsg) {
        boolean result = false;
        if (tipsMsg.tipsType == 10 || tipsMsg.tipsType == 9){
            result = true;
        }
        
        return result;
    }
    
    /**
     * Gives true only when the package of the top activity in the first running task is one of the
     * packages that answer the HOME intent, as collected by getHomePackages.
     */
    private static boolean isHomeForeground(Context context){
        boolean ret = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        // Only the topmost task is checked; an empty list means no launcher is known to be in front.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);   
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()){
            ComponentName cn = runningTaskInfos.get(0).topActivity;   
            List<String> homePackages = getHomePackages(context);
            ret = homePackages.contains(cn.getPackageName());
        }
        
        return ret;
    }
    
    /**
     * Queries every activity that handles ACTION_MAIN with CATEGORY_HOME under MATCH_DEFAULT_ONLY
     * and keeps their package names; a package with several home activities appears more than
     * once, which the contains() check in isHomeForeground tolerates.
     */
    private static List<String> getHomePackages(Context context) {
        List<String> names = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent,
             PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
    
    /**
     * Returns false only when no home launcher is on top; it returns true on both other branches,
     * even when the icon is still being fetched and the tip appears later from the callback, or
     * not at all if decoding fails there.
     */
    public static boolean showDesktop(final Context context, final RawPushData pushData, final TipsMsg tips){
        boolean bRet = false;
        LogUtils.d("hfpush", "enter showDesktop");
        if (!isHomeForeground(context)){
            EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                    "手机桌面未在前台","" , "pushowner", 0);
            LogUtils.d("hfpush", "showDesktop tips.bTipsType is not home");
            return bRet;
        }
        
        // A fetch is needed only for iconType 1 with a URL and no icon bytes; for example,
        // iconType 1 with a three-byte iconData skips the fetch and shows at once with those
        // bytes.
        if (tips.iconType == 1 && tips.iconUrl != null && (tips.iconData == null || tips.iconData.length == 0)){
            LogUtils.d("hfpush", "showPushAd need to pull icon.");
            // need pull icon
            PictureTask picTask = new PictureTask(tips.iconUrl, new TaskCallback() {
    
                @Override
                public void onTaskFailed(Task task) {
                    EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                            "图片拉取失败","URL："+ tips.iconUrl ,"pushowner"  , 0);
                    // The tip is still shown after a failed fetch, and because iconData is still
                    // null or empty, doShowPushAd falls back to the default large icon.
                    doShowPushAd(context, pushData, tips);
                }
    
                @Override
                public void onTaskCompleted(Task task) {
                    EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                            "图片拉取成功","URL："+ tips.iconUrl ,"pushowner"  );
                    try {
                        Bitmap b = BitmapUtils.getBitmaptemp(((PictureTask) task).getResponseData());
                        // Writes the fetched image back into tips as bytes so doShowPushAd can
                        // decode it there; if an OutOfMemoryError or another exception is thrown
                        // here, doShowPushAd is skipped and no tip appears.
                        tips.iconData = BitmapUtils.Bitmap2Bytes(b);
                        doShowPushAd(context, pushData, tips);
                    } catch (OutOfMemoryError e) {
                        QBContext.getInstance().getService(IMemoryUsageStatService.class).reportOutOfMemory(0);
                    }catch(Exception e){
                    }
                }
                
            }, false, null, (byte) 0);
            
            // Connection handling is set on the task before it is queued, because once addTask
            // runs the scheduler may start it.
            picTask.setConnectionClose();
            TaskScheduler.getInstance().addTask(picTask);
            bRet = true;
        }
        else{
            doShowPushAd(context, pushData, tips);
            bRet = true;
        }
        
        return bRet;
    }
    
    
    static void doShowPushAd(Context context, final RawPushData pushData, final TipsMsg tips){
        EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                "显示桌面广告","" , "pushowner"  );
        LogUtils.d("hfpush", "doShowPushAd.");
        // The small icon is always the fixed resource, whatever the tip data; only the large icon
        // depends on iconData.
        Drawable smallIcon = context.getResources().getDrawable(R.drawable.push_desktop_small_icon);
        
        Drawable largeIcon = null;
        // Callers reach here with iconData set or, after a failed icon pull, possibly still null
        // or empty; a null or empty array gives no bitmap and the default icon is used.
        Bitmap ic = tips.iconData != null ? BitmapFactory.decodeByteArray(tips.iconData, 0, tips.iconData.length) : null;
        if (ic != null && !ic.isRecycled()){
            largeIcon = new BitmapDrawable(ic);
        }
        else{
            largeIcon = context.getResources().getDrawable(R.drawable.push_desktop_default_icon);
        }
        
        // The tip text comes from tips.content, not tips.title, and a null content becomes an
        // empty string so showDesktopTip never receives null.
        String sTitle = "";
        if (tips.content != null){
            sTitle = tips.content;
        }
        
        // This event is reported before showDesktopTip is called, so it counts attempts to show
        // rather than confirmed displays.
        StatManager.getInstance().reportEvent("BENP00");
        // Every callback logs an event, and the delete and close callbacks also report a stat;
        // only onClick acts, by opening tips.url.
        QBContext.getInstance().getService(INotify.class).showDesktopTip(largeIcon, smallIcon, sTitle , 
                new DesktopTipCallback() {
                    
                    @Override
                    public void onAutoDismiss(String filterData) {
                        EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                                "桌面广告自动消失","" , "pushowner", 0  );
                        
                    }
                    
                    @Override
                    public void onDelete(String filterData) {
                        EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                                "桌面广告被用户删除","" , "pushowner", 0  );
                        StatManager.getInstance().reportEvent("BENP03");
                                               
                    }
                    
                    @Override
                    public boolean onClick(String filterData) {
                        EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                                "用户点击桌面广告","" , "pushowner", 0  );
                        try{
                            // Targets the custom VIEW_IN_VALID_WND action at one fixed package
                            // with tips.url as data; FLAG_ACTIVITY_NEW_TASK is needed because the
                            // context passed in need not be an Activity. Any exception is caught,
                            // so onClick returns true either way.
                            Intent intent = new Intent();

                            intent.setAction("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND");
                            intent.setData(Uri.parse(tips.url));
                            intent.setPackage("com.tencent.xiafan");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            StatManager.getInstance().reportEvent("BENP01");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        return true;                        
                    }
                    
                    @Override
                    public void onClose(String filterData) {
                        EventLogger.recordEventLegacy( "PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", 
                                "桌面广告被用户关闭","" , "pushowner", 0  );
                        StatManager.getInstance().reportEvent("BENP02");
                    }
                }
                );
    }
	
    /**
     * tipsType 1, 2 and 11 count as banner types; 11 is also the type that showNotification and
     * showTipsNotify treat as lock-screen.
     */
    public static boolean isBannerType(TipsMsg tipsMsg){
    	return tipsMsg.tipsType == 1 || tipsMsg.tipsType == 2 || tipsMsg.tipsType == 11;
    }
    
    /**
     * Returns null when QBUrlUtils.resolveUrl gives null, and every caller in this class checks
     * for that. Otherwise it builds an explicit intent to ActivityHandler.cachedClass with the
     * resolved URL and a fixed set of extras; back_url is added only when from is non-null.
     */
    public static Intent createPushIntent(int appId, int msgId, String url, String from) {
        String pushUrl = QBUrlUtils.resolveUrl(url);
        if (pushUrl == null) {
            return null;
        }
        Context c = ContextHolder.getAppContext();
        Intent intent = new Intent(c, ActivityHandler.cachedClass);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pushUrl));
        intent.putExtra("internal_back", true);
        intent.putExtra("fromWhere", (byte) 32);
        intent.putExtra("appid", appId);
        intent.putExtra("msgid", msgId);
        if (from != null) {
            LogUtils.d("PushNotifyUtils", "backUrl: " + from);
            intent.putExtra("back_url", from);
        }
        intent.putExtra("login_type", 11);
        intent.putExtra("ChannelID", "push");
        intent.putExtra("PosID", "0");
        return intent;
    }
    
    /**
     * Builds on createPushIntent, so a URL that does not resolve still gives null;
     * extra_msg_box_id is added only for a non-empty id, while extra_is_app_msg is always set.
     */
    public static Intent createMsgBoxPushIntent(int appId, int msgId, String url, String from, String msgBoxId) {
        Intent intent = createPushIntent(appId, msgId, url, from);
        if (intent == null) {
            return null;
        }
        if (!TextUtils.isEmpty(msgBoxId)) {
            intent.putExtra("extra_msg_box_id", msgBoxId);
        }
        intent.putExtra("extra_is_app_msg", true);
        return intent;
    }
    
    public static Intent createSettingIntent(int appId) {
        Context c = ContextHolder.getAppContext();
        Intent intent = new Intent(c, ActivityHandler.cachedClass);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("qb://setting/push/" + appId));
        intent.putExtra("appid", appId);
        intent.putExtra("internal_back", true);
        intent.putExtra("fromWhere", (byte) 32);
        intent.putExtra("dis_webapp_ps", true);
        return intent;
    }
    
    public static PendingIntent createCancelPendingIntent(int appId,int msgId, String msgBoxMsgId, boolean bootStart, boolean fromSetting) {
        Intent intent = new Intent("com.tencent.mtt.ACTION_NF_CANCELLED");
        String uri = "qb://" + appId + "/" + msgId;
        if (!TextUtils.isEmpty(msgBoxMsgId)) {
            uri += "?msgBoxMsgId=" + msgBoxMsgId;
        }
        intent.setData(Uri.parse(uri));
        // No extra is added unless fromSetting is true; bootStart then chooses between
        // dis_push_setting and dis_webapp_ps.
        if (fromSetting) {
            if (bootStart) {
                intent.putExtra("dis_push_setting", true);
            } else {
                intent.putExtra("dis_webapp_ps", true);
            }
        }
        return PendingIntent.getBroadcast(ContextHolder.getAppContext(), 0, intent, 0);
    }
           

    /**
     * Parameter roles as used below: largeIcon becomes the picture, headsupFlag becomes the large
     * icon, tickerText becomes the content title, and contentText and contentSubText become the
     * ticker and body after the empty-text swap. rv replaces the standard content view when it is
     * non-null.
     */
    public static Notification buildNotification(Bitmap largeIcon, int smallIcon, Bitmap headsupFlag, CharSequence tickerText,
            CharSequence contentText,CharSequence contentSubText, PendingIntent intent, boolean blight, 
            boolean isLargeTitle,Bitmap customerBigContentPicture, PendingIntent deleteIntent, Intent biPendingIntent, RemoteViews rv) {
        Context c = ContextHolder.getAppContext();
        
        NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
        
        // With a picture present, the small icon and headsupFlag are left as given. Without one, a
        // missing headsupFlag is replaced by the app icon, and on SDK 21 or later the default push
        // icon is swapped for its v21 variant with an opaque gray accent color.
        if(largeIcon != null){
            builder.setPicture(largeIcon);
        }else if (headsupFlag == null){
            if (ScreenUtils.getSdkVersion() >= 21 && smallIcon == R.drawable.push_notification_icon) { 
                smallIcon = R.drawable.push_notification_icon_v21;
                builder.setColor(0xFF9E9E9E);
            } 
            headsupFlag = QBContext.getInstance().getService(INotify.class).getAppIcon(c);
        }else{
            if (ScreenUtils.getSdkVersion() >= 21 && smallIcon == R.drawable.push_notification_icon) { 
                smallIcon = R.drawable.push_notification_icon_v21;
                builder.setColor(0xFF9E9E9E);
            } 
        }
        
        // Keeps the shown text from being empty: with contentText "" and contentSubText "Hello",
        // the ticker becomes "Hello" and the body becomes null.
        if (TextUtils.isEmpty(contentText)) {
            contentText = contentSubText;
            contentSubText = null;
        }
        
        // Tapping dismisses the notification, and every repost alerts again, because
        // setOnlyAlertOnce is false.
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(false);
        if (headsupFlag != null){
            builder.setLargeIcon(headsupFlag);
        }
        
        builder.setSmallIcon(smallIcon); 
        
        // This runs after the swap above, so when contentText was empty the ticker shows what was
        // meant as the body.
        builder.setTicker(contentText);
        
        builder.setContentTitle(tickerText);
        builder.setContentText(contentSubText);
        
        if (rv != null){
            builder.setContent(rv);
        }
        builder.setContentIntent(intent);
        builder.setDeleteIntent(deleteIntent);

        // The expanded styles are applied only for large-title mode: a big picture when
        // customerBigContentPicture is given, and big text otherwise.
        if (isLargeTitle) {
            // 大图大标题模式
            if (customerBigContentPicture != null){
                // Throwable is swallowed so that a style the builder cannot apply still leaves a
                // buildable notification without the expanded form.
                try{
                    BigPictureStyle bigPicStyle = new BigPictureStyle().bigPicture(customerBigContentPicture).setSummaryText(contentSubText);
                    builder.setBigPictureStyle(bigPicStyle);
                }catch(Throwable e){
                }
            }
            // 大标题模式
            else{
                try{
                	BigTextStyle bigTextStyle = new BigTextStyle().setBigContentTitle(contentText).bigText(contentSubText);
                	builder.setBigTextStyle(bigTextStyle);
                }catch(Throwable e){
                }
            }
        }

        builder.setLightsEnabled(blight);  // 是否闪烁

        // The optional action button wraps biPendingIntent as an activity PendingIntent with
        // request code 0 and flags 0.
        if (biPendingIntent != null) {
            builder.addAction(0, ResourceUtils.getString(R.string.push_notification_action), PendingIntent.getActivity(c, 0, biPendingIntent, 0));
        }
        return builder.build();
    }
    
    /**
     * Returns null when createPushIntent cannot resolve url. Note the argument mapping in the
     * buildNotification call below: notifyIconBitmap becomes the picture and largeIcon becomes the
     * large icon.
     */
    public static Notification buildNotificationWithIntent(Bitmap largeIcon, Bitmap notifyIconBitmap, int aID, int mID, CharSequence title, CharSequence body, String url, 
            String backUrl,boolean blight, boolean bigTitle, Bitmap bigPicture, RemoteViews rv)
    {
     
        Intent intent = createPushIntent(aID, mID, url, backUrl);
        if (intent == null) {
            return null;
        }
        Context c = ContextHolder.getAppContext();
        
        PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent, 0);
        PendingIntent deletIntent = createCancelPendingIntent(aID, mID, "", false, false);
        
        // The title is passed as both tickerText and contentText, so the ticker and the content
        // title both show it, and the body goes into contentSubText.
        return buildNotification(notifyIconBitmap, R.drawable.push_notification_icon, largeIcon,  
                title, title, body, pIntent, blight, bigTitle,
                bigPicture, deletIntent, null, rv);
    }
    
	/**
	 * Decodes the icon, drops tips with neither text nor icon, sends lock-screen tips to the lock
	 * notification when the screen is off, and otherwise builds a styled or plain notification and
	 * posts it. subImgBitmap is non-null only from the multi-image fetch and selects the sub-icon
	 * layout in buildRemoteViews.
	 */
	static void showNotification(int appId, int msgId, TipsMsg tipsMsg,
			boolean blight, Bitmap customerBitmap, String from, ArrayList<Bitmap> subImgBitmap) {
        // 把title中的${nick}替换为昵称
        String nTitle = replaceNickName(tipsMsg.title);
        String nContent = replaceNickName(tipsMsg.content);
	    Bitmap biv = null;
	    Bitmap biv1 = null;
        // When content is empty, the full decoded image becomes biv, which buildNotification uses
        // as the picture. Otherwise it is scaled to icon size as biv1, which becomes the large
        // icon, the RemoteViews icon and the heads-up image. Any decode failure nulls both and
        // sends a stat.
        if (tipsMsg.iconData != null && tipsMsg.iconData.length > 0) {
            try {
                // 如果content为空，则用大图样式
                if (TextUtils.isEmpty(nContent)) {
                    biv = BitmapFactory.decodeByteArray(tipsMsg.iconData, 0,
                            tipsMsg.iconData.length);
                } else {
                    biv1 = scaleToIcon(BitmapFactory.decodeByteArray(tipsMsg.iconData,
                            0, tipsMsg.iconData.length));
                }
            } catch (Exception e) {
                OperationStatManager.sendStat(2, appId + "_" + tipsMsg.tipsId,-1,17,0);
                biv = null;
                biv1 = null;
            } catch (Error e) {
                OperationStatManager.sendStat(2, appId + "_" + tipsMsg.tipsId,-1,18,0);
                biv = null;
                biv1 = null;
            }
        }

        // 进行内容检查，没有就不显示
        if (TextUtils.isEmpty(nContent) && (tipsMsg.iconData == null || tipsMsg.iconData.length == 0)) {
            // Reached only when content is empty and there are no icon bytes. With an icon but no
            // content, the image alone carries the notification, so display goes on.
            EventLogger.recordEventLegacy( "PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
                    "内容、图片无内容，无法显示" ,tipsMsg.getDescription(), "pushowner" , -1);
            OperationStatManager.sendStat(2, String.valueOf(appId) + "_" + tipsMsg.tipsId, -1, 19,5);
            LogUtils.d("PushNotifyUtils",
                    "showTipsNotify. content is empty, banner is empty. don't display");
            PushEventReporter2.getInstance().statShow(appId,msgId,17);
            LogUtils.d("PushNotifyUtils","showStatus:17");
            return;
        }

        Notification notification = null;
        Context c = ContextHolder.getAppContext();
        // 锁屏展示
        if (tipsMsg.tipsType == 11) {
            // Lock-screen handling applies only to tipsType 11; every other type goes straight to
            // the status-bar path below.
            StatManager.getInstance().reportEvent("BKN4");
            //判断是否锁屏状态
            PowerManager pm = (PowerManager) ContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE);
            boolean isLockedScreen = false;
            if (pm != null) {
                // Screen off is treated as locked; when pm is null, isLockedScreen stays false and
                // the tip takes the normal notification path.
                isLockedScreen = !pm.isScreenOn();
            }
         
            // 锁屏，展示锁屏
            if (isLockedScreen) {
                // 显示push震动
                if (blight) {
                    try {
                        Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    } catch (Exception e) {
                    }
                }

                // lockScreenFlags is passed on to showLockNotification. For example, flags 0x01
                // with an HD URL become 0x81, which as a byte is -127. showTipsNotify clears
                // hdImageUrl whenever it fetched the normal image instead, so the 0x80 bit marks
                // that the HD image was fetched.
                byte flag = tipsMsg.lockScreenFlags;

                // 有高清图地址时加上 0x80 标记
                if (!TextUtils.isEmpty(tipsMsg.hdImageUrl)) {
                    flag |= 0x80;
                }

                EventLogger.recordEventLegacy( "PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
                        "成功展示锁屏push" ,"" , "pushowner" ,2   );
                OperationStatManager.sendStat(2, String.valueOf(appId) + "_" + tipsMsg.tipsId, -1, 20,4);
                // 调用showLockNotification
                QBContext.getInstance().getService(INotificationService.class).showLockNotification(c, appId,
                        msgId, customerBitmap, nTitle, nContent, tipsMsg.url, flag);
                return;
            }
            // 非锁屏状态显示为普通push
            else {
            	// 显示为通知栏的通知
            	EventLogger.recordEventLegacy( "PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
                        "非锁屏状态展示为普通push？" ,"" , "pushowner"  , 0);
                // With the screen on, the lock-screen picture is dropped, so the status-bar
                // notification gets no big picture for this tip.
                customerBitmap = null;
            }
        }

        // Only logs an event; this branch does not change which icon is used.
        if ((tipsMsg.iconData == null || tipsMsg.iconData.length == 0) 
        		&& appId >= 2000) {
        	try {
				EventLogger.recordEventLegacy( "PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
				        "图标使用本地图片" ,"" , "pushowner", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        if(notification==null && tipsMsg.style != null){
        	// style.type 1 is single-image, 2 is multi-image, and any other type, or a null style,
        	// falls through to the plain notification below.
        	if(tipsMsg.style.type == 1){		
        		EventLogger.recordEventLegacy( "PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
                "显示单图通知" , "pushowner");
        		// 单图
        		AppSingleStyle appSingleStyle = JceUtil.parseRawData(
        				AppSingleStyle.class, tipsMsg.style.data);
        		// The highlight spans are built on the raw tipsMsg.title and content, not on
        		// nTitle or nContent, so the offsets index the text before ${nick} replacement.
        		// setSpan needs 0 <= start <= start+length <= text length, or it throws.
        		SpannableStringBuilder spannedTitle = new SpannableStringBuilder(tipsMsg.title);
				int startOffset = appSingleStyle.titleStart;
				int length = appSingleStyle.titleStart + appSingleStyle.titleLength;
				spannedTitle.setSpan(new ForegroundColorSpan(
						ResourceUtils.getColor(R.color.push_highlight)), startOffset, length,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				SpannableStringBuilder spannedContent = new SpannableStringBuilder(tipsMsg.content);
				startOffset = appSingleStyle.contentStart;
				length = appSingleStyle.contentStart + appSingleStyle.contentLength;
				spannedContent.setSpan(new ForegroundColorSpan(
						ResourceUtils.getColor(R.color.push_highlight)), startOffset, length,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// app name 保护，最大长度4个字，超过部分剪裁掉
				if (appSingleStyle.appName.length() > 4) {
					// Keeps at most the first four UTF-16 units; for example, a six-character name
					// loses its last two characters.
					appSingleStyle.appName = appSingleStyle.appName.substring(0, 4);
				}

				// The custom view gets the highlighted raw title and content, while the standard
				// title and body get the nickname-replaced text; false disables big-title mode
				// even when customerBitmap is non-null.
				notification = PushTipsNotifier.buildNotificationWithIntent(biv1,biv, appId,
						msgId, nTitle, nContent, tipsMsg.url, from,
						blight, false, customerBitmap,
						PushTipsNotifier.buildRemoteViews(c,biv1,
								spannedTitle, spannedContent ,appSingleStyle.appName,
								 subImgBitmap));
        		
        	}else if(tipsMsg.style.type == 2){
        		EventLogger.recordEventLegacy( "PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
                        "显示多图通知" , "pushowner");
				AppMultiStyle appMultiStyle = JceUtil.parseRawData(
						AppMultiStyle.class, tipsMsg.style.data);
				// Only the title is highlighted in the multi-image style, and the raw
				// tipsMsg.content goes to the view unchanged, but it is hidden there when
				// subImgBitmap is non-null.
				SpannableStringBuilder spanned = new SpannableStringBuilder(tipsMsg.title);
				int startOffset = appMultiStyle.titleStart;
				int length = appMultiStyle.titleStart + appMultiStyle.titleLength;

				// app name 保护，最大长度4个字，超过部分剪裁掉
				if (appMultiStyle.appName.length() > 4) {
					appMultiStyle.appName = appMultiStyle.appName.substring(0, 4);
				}

				spanned.setSpan(
						new ForegroundColorSpan(
								ResourceUtils.getColor(R.color.push_highlight)),
						startOffset, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				notification = PushTipsNotifier.buildNotificationWithIntent(biv1,biv, appId,
						msgId, nTitle, nContent, tipsMsg.url, from,
						blight, false, customerBitmap,
						PushTipsNotifier.buildRemoteViews(c,biv1, spanned, tipsMsg.content,
								appMultiStyle.appName,  subImgBitmap));
        	}
        }
        
        // Also reached when a styled build returned null because the URL did not resolve; the
        // plain build then uses the same URL and returns null too, which ends in the failure stat
        // below.
        if(notification==null){
        	// 不带格式的消息通知
    		EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
                "显示普通通知" , "pushowner"  );
    		OperationStatManager.sendStat(2, appId + "_" + tipsMsg.tipsId,-1, 23,0);
    		notification = PushTipsNotifier.buildNotificationWithIntent(biv1,biv, appId, msgId, nTitle, nContent,tipsMsg.url, from, blight ,tipsMsg.bigTitleFlag != 0,customerBitmap,null);
        }

        // The status is 10 normally and 16 when an icon was expected (iconType 1) but no bytes
        // arrived; it is reported to PushEventReporter2 as the show status.
        int status = 10;
        
        if (notification != null) {
        	if (tipsMsg.iconType == 1 && (tipsMsg.iconData == null || tipsMsg.iconData.length == 0)) {
        		status = 16;
        	}
        	LogUtils.d("PushNotifyUtils","showStatus:" + status);
            PushEventReporter2.getInstance().statShow(appId,msgId,status);
            
            // 加入APP列表
            AppPushManager.getInstance(c).addToAppList(appId, msgId);
            
            // The id defaults to 93 and is passed as a literal 93 to addTopNotification whatever
            // notifyID becomes below.
            int notifyID = 93;
            
            // A non-zero period hands the notification to AppPushManager as a top notification
            // before it is posted here.
            if (tipsMsg.period != 0) {
                AppPushManager.getInstance(c).addTopNotification(appId, msgId, 93, null, notification, tipsMsg.period, tipsMsg.periodExtra);
            } 
            
            try{
                NotificationManager notMgr = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
                String notId = String.valueOf(tipsMsg.notifyTag);
                // The tag and id depend on the app: appId 111 uses tipsMsg.notifyTag with id 93,
                // and any other app uses its appId as the tag with id 91, so each such app has one
                // slot that a new tip replaces.
                if (appId != 111) {
                    notifyID = 91;
                    notId = appId + "";
                }
                // Cancelling first removes any earlier notification in the same slot before the
                // new one is posted.
                notMgr.cancel(notId, notifyID);
                // The key is plain string concatenation, so appId 200 with id 91 gives "20091".
                QBContext.getInstance().getService(INotify.class).prepareNotification(notification, notId+notifyID);
                notMgr.notify(notId, notifyID, notification);
                
                EventLogger.recordEventLegacy( "PushTips", "aID[" + appId + "]/mID[" + msgId + "]",
                        "成功显示通知！" ,"" , "pushowner" ,2  );
                
                // Heads-up handling receives the scaled icon biv1, which is null when content was
                // empty.
                HeadsupManager.getInstance().addNotification(appId, msgId, tipsMsg, biv1);
                
                OperationStatManager.sendStat(2, appId + "_" + tipsMsg.tipsId,-1,24,4);
            }catch(Exception e){
                // A failure while posting is recorded as a stat and reported through
                // ICooperateService when that service exists; it is not rethrown.
                OperationStatManager.sendStat(2, appId + "_" + tipsMsg.tipsId,-1,25,5);
                ICooperateService mtt = QBContext.getInstance().getService(ICooperateService.class);
                if(mtt!=null){
                    mtt.reportException(Thread.currentThread(), new Exception("PushNotificationException25",e), "", null);
                }
            }
            
        } else {
            // A null notification here means the intent could not be built, which in practice
            // means the push URL did not resolve.
            OperationStatManager.sendStat(2, appId + "_" + tipsMsg.tipsId,-1,26,5);
        }
		
	}

	/**
	 * Only multi-image tips (style.type 2) need extra fetching; single-image tips, tips of other
	 * style types and tips with no style go straight to showNotification without sub-images.
	 */
	static void showNotificationWithImages(final int aID, final int mID, final TipsMsg tipsMsg,
			final boolean blight, final Bitmap customerBitmap, final String from) {

		// 处理不同格式消息的图片显示问题。
		if (tipsMsg.style != null) {
			if (tipsMsg.style.type == 1) {
				// 单图
				showNotification(aID, mID, tipsMsg, blight,
						customerBitmap, from, null);
				return;
			} else if (tipsMsg.style.type == 2) {
				// 多图

				EventLogger.recordEventLegacy("PushTips", "aID[" + aID + "]/mID[" + mID + "]",
						"拉取多图", "pushowner");

				// The style data is parsed here once, and each callback reads its subImgUrls to
				// order the results.
				final AppMultiStyle appMultiStyle = JceUtil.parseRawData(
						AppMultiStyle.class, tipsMsg.style.data);
				
				// 进行异步拉取
				final int imageCount = appMultiStyle.subImgUrls.size();
				// The results are keyed by PictureTask.mTaskId, which is set to the URL's index
				// below, so the order of the sub-images follows subImgUrls rather than the order
				// in which fetches finish.
				final HashMap<Integer, Bitmap> results = new HashMap<Integer, Bitmap>();
				final TaskCallback callback = new TaskCallback() {

					@Override
					public void onTaskFailed(Task task) {

						EventLogger.recordEventLegacy(
								"PushTips",
								"aID[" + aID + "]/mID[" + mID + "]",
								"拉取图片失败",
								"图片URL ： " + task.getTaskUrl(), "pushowner", 0);

						// this is the one callback object shared by all tasks, so the put and the
						// size check happen together across tasks; if each task reports once, the
						// size reaches imageCount on exactly one callback.
						synchronized (this) {
							results.put(((PictureTask) task).mTaskId, null);

							// If the last task to finish is a failure, the notification is shown
							// with a null sub-image list, which sends buildRemoteViews to the
							// single-icon layout even when other images loaded.
							if (results.size() >= imageCount) {
								OperationStatManager.sendStat(2, aID + "_"
										+ tipsMsg.tipsId, -1, 69, 0);

								showNotification(aID, mID, tipsMsg, blight,
										customerBitmap, from, null);
							}
						}
					}

					@Override
					public void onTaskCompleted(Task task) {

						EventLogger.recordEventLegacy(
								"PushTips",
								"aID[" + aID + "]/mID[" + mID + "]",
								"拉取图片成功", "pushowner");

						Bitmap bitmap = null;
						// A decode failure leaves bitmap null, but the entry is still stored below
						// so the count still advances toward imageCount.
						try {
							bitmap = BitmapUtils
									.getBitmaptemp(((PictureTask) task)
											.getResponseData());
						} catch (Exception e) {
							OperationStatManager.sendStat(2, aID + "_"
									+ tipsMsg.tipsId, -1, 14, 0);
						} catch (OutOfMemoryError e) {
							OperationStatManager.sendStat(2, aID + "_"
									+ tipsMsg.tipsId, -1, 15, 0);
							QBContext
									.getInstance()
									.getService(IMemoryUsageStatService.class)
									.reportOutOfMemory(0);
						}

						synchronized (this) {
							results.put(((PictureTask) task).mTaskId, bitmap);

							if (results.size() >= imageCount) {
								ArrayList<Bitmap> subImgBitmap = new ArrayList<Bitmap>();

								for (int i = 0; i < appMultiStyle.subImgUrls.size(); i++) {
									// Indexes without a usable bitmap are skipped, so the list
									// handed on can be shorter than subImgUrls.
									Bitmap subBitmap = results.get(i);
									if (subBitmap != null) {
										subImgBitmap.add(subBitmap);
									}
								}

								showNotification(aID, mID, tipsMsg, blight,
										customerBitmap, from, subImgBitmap);
							}
						}
					}

				};

				// The tasks are queued without waiting; an empty subImgUrls queues none, so no
				// callback runs and showNotification is not reached from this branch.
				for (int i = 0; i < appMultiStyle.subImgUrls.size(); i++) {

					String subImageUrl = appMultiStyle.subImgUrls.get(i);

					LogUtils.d("PushNotifyUtils", "vsSubImgUrl i=" + i + ":"
							+ subImageUrl);

					PictureTask picTask = new PictureTask(subImageUrl,
							callback, false ,null ,(byte) 0);
					picTask.mTaskId = i;
					TaskScheduler.getInstance().addTask(picTask);
				}
				return;
			}
		}
		// The no-style path, and any style type other than 1 or 2, use the standard layout without
		// sub-images.
		showNotification(aID, mID, tipsMsg, blight,
				customerBitmap, from, null);
	}

    /**
     * 显示对应的通知
     */
    public static void showTipsNotify(final int aID, final int mID, final TipsMsg tipsMsg,
            final boolean blight, final String from) {

        // Flow: fetch the lock-screen or banner picture if the conditions allow, then continue in
        // showNotificationWithImages with that bitmap, or with null on failure, as customerBitmap.
        LogUtils.d("PushNotifyUtils", "TipsMsg show notification. imageUrl:"
                + tipsMsg.imageUrl);

        OperationStatManager.sendStat(2, aID + "_" + mID,-1, 10,0);
        
        // Fetches only when imageUrl is set and either Wi-Fi is active or the tip is a lock-screen
        // type; for example, a type-1 tip on mobile data skips the picture.
        if (!TextUtils.isEmpty(tipsMsg.imageUrl)
                && (Apn.isWifiMode() || tipsMsg.tipsType == 11)) {

            EventLogger.recordEventLegacy( "PushTips", "aID[" + aID + "]/mID[" + mID + "]",
                    "锁屏通知拉取图片" , "pushowner" );
            
            String lockScreenImgUrl = tipsMsg.imageUrl;
            // The HD URL is used only on Wi-Fi for tipsType 11; in every other fetch, hdImageUrl
            // is cleared on the shared TipsMsg so that showNotification does not set the 0x80
            // flag. The no-fetch branch leaves it unchanged.
            if(Apn.isWifiMode() 
                    && tipsMsg.tipsType == 11 
                    && !TextUtils.isEmpty(tipsMsg.hdImageUrl)){
                EventLogger.recordEventLegacy( "PushTips", "aID[" + aID + "]/mID[" + mID + "]",
                                        "WiFi下拉取高清图" , "pushowner");                               
                lockScreenImgUrl = tipsMsg.hdImageUrl;
            }
            else{
                tipsMsg.hdImageUrl = "";
            }
            PictureTask picTask = new PictureTask(lockScreenImgUrl,
                    new TaskCallback() {

                        @Override
                        public void onTaskFailed(Task task) {

                            EventLogger.recordEventLegacy( "PushTips", "aID[" + aID + "]/mID[" + mID + "]",
                                    "图片拉取失败" ,"图片URL："+ task.getTaskUrl() , "pushowner" , 0 );

                            OperationStatManager.sendStat(2, aID + "_" + mID,-1,68,0);
                            // A failed fetch still shows the notification, just without the custom
                            // picture.
                            showNotificationWithImages(aID, mID, tipsMsg, blight, null, from);
                        }

                        @Override
                        public void onTaskCompleted(Task task) {
                            EventLogger.recordEventLegacy( "PushTips", "aID[" + aID + "]/mID[" + mID + "]",
                                    "图片拉取成功" , "pushowner");
                            
                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapUtils.getBitmaptemp(((PictureTask) task)
                                        .getResponseData());
                            } catch (Exception e) {
                                OperationStatManager.sendStat(2, aID + "_" + mID,-1,11,0);
                            } catch (OutOfMemoryError e) {
                                OperationStatManager.sendStat(2, aID + "_" + mID,-1,12,0);
                                QBContext.getInstance().getService(IMemoryUsageStatService.class).reportOutOfMemory(0);
                            }

                            // bitmap is null when decoding threw, so the notification continues
                            // without the picture in that case as well.
                            showNotificationWithImages(aID, mID, tipsMsg, blight, bitmap, from);
                        }
                    }, false,null,(byte) 0);

            TaskScheduler.getInstance().addTask(picTask);
        } else {
            showNotificationWithImages(aID, mID, tipsMsg, blight, null, from);
        }
    }

    /**
     * 设置Notification是否置顶
     * 
     * @param notification
     * @param ontop
     *            是否置顶
     * @return 是否置顶成功
     */
    public static boolean setOnTop(Notification notification, boolean ontop, int delayDay) {
        // Below SDK 16 it returns false and changes nothing; otherwise it returns the result of
        // setting the priority field by reflection.
        boolean result = false;

        if (ScreenUtils.getSdkVersion() >= 16) {
            LogUtils.d("PushNotifyUtils", "setOnTop delayDay: " + delayDay + " ontop:" + ontop);
            if (ontop) {
                // Moves the timestamp delayDay days ahead; the long literals keep the product from
                // overflowing int, for example delayDay 2 adds 172,800,000 ms.
                notification.when = System.currentTimeMillis() + delayDay * 24L * 60L * 60L * 1000L;
            }
            // Priority is written through reflection instead of a direct field assignment, and
            // ontop false resets it to default priority but leaves when unchanged.
            result = ReflectionUtils.setInstanceField(notification, "priority", 
                    ontop ? Notification.PRIORITY_MAX : Notification.PRIORITY_DEFAULT);

        }

        return result;
    }

    /**
     * The input bitmap is recycled unless it is itself returned; when scaling fails it is recycled
     * and null is returned. Callers must use only the result afterwards.
     */
    public static Bitmap scaleToIcon(Bitmap bitmap) {

        // The target is a square of push_icon_size pixels with filtering on, so the aspect ratio
        // is not kept: a 200x100 input becomes a square and is stretched.
        final int SMALL_ICON_PX = ContextHolder.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.push_icon_size);

        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                    SMALL_ICON_PX,
                    SMALL_ICON_PX,
                    true);

        } catch (Throwable e) {
        } finally {
            // createScaledBitmap may return the input itself when the size already matches, and in
            // that case the input must not be recycled because it is the returned bitmap.
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }
        }

        return resizedBitmap;
    }
    
    /**
     * Returns p unchanged, including null or empty, when it has no ${nick}; otherwise every
     * occurrence is replaced by the current user's nickname, or by a fixed default name when the
     * nickname is empty.
     */
    public static String replaceNickName(String p) {
        if (!TextUtils.isEmpty(p) && p.contains("${nick}")) {
            String nickName = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfoForMutiProcess().nickName;
            if (TextUtils.isEmpty(nickName)) {
                nickName = "用户";
            } else {
                // Only names longer than six characters go through StringUtils.trunc with limit
                // 12, and an ellipsis is appended only when that actually shortened the name.
                if (nickName.length() > 6) {
                    String new_nickName = StringUtils.trunc(nickName, 12);
                    if (new_nickName.length() < nickName.length()) {
                        nickName = new_nickName + '…';
                    }
                }
            }
            p = p.replace("${nick}", nickName);
        }
        return p;
    }
    
    /**
     * Returns null only for a null context. b falls back to the app icon, a null subImgBitmap
     * gives the text layout with the body, and a non-null list, even an empty one, gives the
     * sub-icon layout with up to five images.
     */
    public static RemoteViews buildRemoteViews(Context context, Bitmap b, CharSequence tTitle, CharSequence tBody, String tFoot, ArrayList<Bitmap> subImgBitmap){
    	if(context == null){
    		return null;
    	}
    	
    	Bitmap localIcon = b;
        if (localIcon == null) {
            localIcon = QBContext.getInstance().getService(INotify.class).getAppIcon(context);
        }
        
        RemoteViews view = null;
        int sdkVer = ScreenUtils.getSdkVersion();
        
        // The layout is chosen in priority order: the custom layout flag, then for SDK 14 and up
        // the isMiui layout, the v21 or the v14 layout, then the v11 layout; for example, SDK 23
        // on other builds gives push_status_bar_v21.
        if(ScreenUtils.useCustomPushLayout){
            view = new RemoteViews(context.getPackageName(),R.layout.push_status_bar_custom);
        } else if (sdkVer >= 14) {
            if(ScreenUtils.isMiui()){
                view = new RemoteViews(context.getPackageName(), R.layout.push_status_bar_miui);   
            }else{
            	if(sdkVer >= 21){
        		 view = new RemoteViews(context.getPackageName(), R.layout.push_status_bar_v21);   
            	}else{
        		 view = new RemoteViews(context.getPackageName(),R.layout.push_status_bar_v14);     
        		}
            }
        } else if (sdkVer >= 11) {
            view = new RemoteViews(context.getPackageName(),R.layout.push_status_bar_v11);
        } 
        
        // A new probe is built on every call, so each call builds and inflates a throwaway
        // notification to read the current platform styling.
        StyleProbe probe = new StyleProbe(context);
        
        // Only a null list means small-icon mode, so an empty list hides the content text and
        // shows an empty sub-icon row.
        boolean isSmallIcon = subImgBitmap == null;
        view.setViewVisibility(R.id.push_statusbar_app_icon,View.VISIBLE);
        if (isSmallIcon) {// 显示小图
            view.setImageViewBitmap(R.id.push_statusbar_app_icon,localIcon);
            view.setViewVisibility(R.id.push_statusbar_content,View.VISIBLE);
            view.setTextViewText(R.id.push_statusbar_content,
                    tBody);
            view.setViewVisibility(R.id.push_statusbar_sub_icons,View.GONE);
        } else {
            view.setViewVisibility(R.id.push_statusbar_content,View.GONE);
            view.setViewVisibility(R.id.push_statusbar_sub_icons,View.VISIBLE);
            view.setImageViewBitmap(R.id.push_statusbar_app_icon,localIcon);
        }
        
        // set title
        view.setTextViewText(R.id.push_statusbar_title, tTitle);
        
        view.setTextColor(R.id.push_statusbar_title, probe.titleColor);
        
        // The text sizes are applied only from SDK 16, where RemoteViews.setTextViewTextSize
        // exists; earlier versions keep the layout's own sizes.
        if (sdkVer >= 16) {
            view.setTextViewTextSize(R.id.push_statusbar_title, TypedValue.COMPLEX_UNIT_DIP,
                    probe.titleSize);    
            view.setTextViewTextSize(R.id.push_statusbar_content, TypedValue.COMPLEX_UNIT_DIP,
                    probe.textSize);
            view.setTextViewTextSize(R.id.push_statusbar_app_name, TypedValue.COMPLEX_UNIT_DIP,
                    probe.textSize);
            view.setTextViewTextSize(R.id.push_statusbar_more, TypedValue.COMPLEX_UNIT_DIP,
                    probe.textSize);
        }
        
        // The app name is always white, unlike the title and content, which take the probed
        // colors.
        view.setTextColor(R.id.push_statusbar_app_name, 0xffffffff);
        view.setTextColor(R.id.push_statusbar_content, probe.textColor);
        view.setTextColor(R.id.push_statusbar_more, probe.textColor);
        
        // An empty footer hides the app name with INVISIBLE rather than GONE, so it still takes up
        // layout space.
        if(!TextUtils.isEmpty(tFoot)){
            view.setTextViewText(R.id.push_statusbar_app_name, tFoot);   
        }else{
            view.setViewVisibility(R.id.push_statusbar_app_name, View.INVISIBLE); 
        }
        
        // set subicon
        ArrayList<Bitmap> validBitmapList = new ArrayList<Bitmap>();
        
        // Null entries are dropped here as well, so the slots below only ever receive real
        // bitmaps.
        if(subImgBitmap != null){
            for (Bitmap subImg : subImgBitmap) {
                if (subImg != null) {
                    validBitmapList.add(subImg);
                }
            }
        }
        
        int[] subImgViewIds = { R.id.push_statusbar_icon1,
                R.id.push_statusbar_icon2, R.id.push_statusbar_icon3,
                R.id.push_statusbar_icon4, R.id.push_statusbar_icon5 };
        
        // The more indicator appears only when there are more bitmaps than the five slots; for
        // example, 7 bitmaps show the first five plus the indicator.
        if(validBitmapList.size() > subImgViewIds.length){
            view.setViewVisibility(R.id.push_statusbar_more, View.VISIBLE);
        }else{
            view.setViewVisibility(R.id.push_statusbar_more, View.GONE);
        }
         
        int index = 0;
        // Fills the slots in order and hides the rest; for example, 3 bitmaps fill icon1 to icon3
        // and set icon4 and icon5 to GONE.
        while (index < subImgViewIds.length) {
            if (index < validBitmapList.size()) {
                view.setImageViewBitmap(subImgViewIds[index],
                        validBitmapList.get(index));
            } else {
                view.setViewVisibility(subImgViewIds[index], View.GONE);
            }
            index++;
        }

        return view;
    }

    /**
     * Learns the platform's default notification title and text color and size by rendering a
     * notification with known marker strings and finding those TextViews in the inflated content
     * view.
     */
    static class StyleProbe{
        protected final String titleKey = "SearchForTitle";
        protected final String textKey = "SearchForText";
        
        /**
         * These defaults stay in effect whenever probing finds no matching view; the colors are
         * boxed Integers, and setTextColor unboxes them.
         */
        Integer titleColor = 0xff000000;
        float titleSize = 16.0f;
        Integer textColor = 0xff888888;
        float textSize = 14.0f;
        boolean probed = false;
        
        public StyleProbe(Context context){
            // Before SDK 21 the default title color becomes white and the text color stays gray,
            // which are the fallbacks for the older dark notification background.
            if(ScreenUtils.getSdkVersion() < 21){
                textColor = 0xff888888;
                titleColor = 0xffffffff;   
            }
            this.probeStyle(context);
        }
        
        /**
         * A depth-first search over the tree that stops at the first TextView whose text equals
         * the title marker, copying its default color and its size converted to dp.
         */
        protected boolean findTitleView(ViewGroup viewGroup){
            for(int i = 0,count = viewGroup.getChildCount(); i < count; i++){
                if(viewGroup.getChildAt(i) instanceof TextView){
                    TextView textView = (TextView)viewGroup.getChildAt(i);
                    if(titleKey.equals(textView.getText().toString())){
                        titleColor = textView.getTextColors().getDefaultColor(); 
                        titleSize = textView.getTextSize();
                        // getTextSize returns pixels, so dividing by density gives dp, for example
                        // 48 px at density 3.0 gives 16 dp, which matches the unit used by
                        // setTextViewTextSize in buildRemoteViews.
                        titleSize = titleSize / ScreenUtils.getDensity();
                        return true;
                    }
                }else if(viewGroup.getChildAt(i) instanceof ViewGroup){
                    if(findTitleView((ViewGroup)viewGroup.getChildAt(i))){
                        return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * The same search as findTitleView, but it matches the content marker and fills textColor
         * and textSize.
         */
        protected boolean findTextView(ViewGroup viewGroup){
            for(int i = 0,count=viewGroup.getChildCount(); i < count; i++){
                if(viewGroup.getChildAt(i) instanceof TextView){
                    TextView textView = (TextView)viewGroup.getChildAt(i);
                    if(textKey.equals(textView.getText().toString())){
                        textColor = textView.getTextColors().getDefaultColor();
                        textSize = textView.getTextSize();
                        textSize = textSize / ScreenUtils.getDensity();
                        return true;
                    }
                }else if(viewGroup.getChildAt(i) instanceof ViewGroup){
                    if(findTextView((ViewGroup)viewGroup.getChildAt(i))){
                        return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * The probed flag makes a second call on the same instance do nothing; each new StyleProbe
         * probes again.
         */
        protected void probeStyle(Context context){
            /** 通过设置特定的字符串，查找实际样式对应的控件 */
            if(!probed){
                probed = true;
                boolean needPlanB = false;
                try{
                    NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
                    builder.setContentTitle(titleKey);
                    builder.setContentText(textKey);
                    builder.setContentIntent((PendingIntent)null);
                    
                    Notification notify = builder.build();
                    
                    // Inflating contentView needs a non-null content view on the built
                    // notification; any exception here, including a missing view, switches to plan
                    // B.
                    ViewGroup notificationContent = (ViewGroup)notify.contentView.apply(context, null);
                    
                    findTitleView(notificationContent);
                    findTextView(notificationContent);
                    
                }catch(Exception e){
                    LogUtils.d(TAG, "plan a Exception!");
                    needPlanB = true;
                }
                
                // Plan B recovers only the title color from INotificationService; the text color
                // and both sizes keep their defaults.
                if(needPlanB){
                    try{
                        titleColor = QBContext.getInstance().getService(INotificationService.class).getTitleColor(context,0);
                        LogUtils.d(TAG, "plan b mNotifyTitleColor : " + titleColor);
                    }catch(Throwable e){
                    }
                }  
            }
        }
    }
}
