/*
 * Keeps track of the signed-in account and spreads account changes to the rest of the browser. A
 * single lazily initialised instance wraps a UserDataManager that stores users, icons and
 * settings, and it keeps three listener lists: UI login listeners, head-image listeners and
 * user-switch listeners. loginWithAccount stores the account, starts an avatar download and calls
 * switchUser. doAfterLoginSuccess sends a bind-profile request, and on a successful reply
 * onBlindSuccess may copy default data into the user and switch again. logout resets to
 * "default_user" through the same switchUser path, which moves settings, databases, cookies and
 * open pages to the new user id. Static helpers build round and shadowed avatar bitmaps and the
 * getQBId requests.
 */
package com.tencent.mtt.browser.account.user;

import MTT.BindProfileRsp;
import MTT.IDCenterIdStruct;
import MTT.IDCenterTokenStruct;
import MTT.ProfileBaseReq;
import MTT.ProfileUserKey;
import MTT.QBIdRequest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTask;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.HeadImageListener;
import com.tencent.mtt.base.account.facade.UserSwitchListener;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.AccountLogoutHelper;
import com.tencent.mtt.browser.account.cookie.AccountCookieManager;
import com.tencent.mtt.browser.account.service.InnerUserLoginListener;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrameManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;


import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import com.tencent.xiafan.R;

public class UserManager implements IWUPRequestCallBack {

    private static boolean isFirstLogin = false;
    
    /**
     * UI层(activity)的登录对象
     */
    Vector<InnerUserLoginListener>  uiListeners            = new Vector<InnerUserLoginListener>();
    
    /**
     * 头像变化的回调
     */
    Vector<HeadImageListener>       headImageListeners     = new Vector<HeadImageListener>();

    /**
     * 用户切换
     */
    List<UserSwitchListener> userSwitchListeners  = new ArrayList<UserSwitchListener>();
    
    /**
     * Monitor for userSwitchListeners; every add, remove and notification of that list holds it.
     */
    Object                          lock                   = new Object();

    /**
     * 沉淀用户账户数据相关
     */
    UserDataManager accountStore = null;
    
    private boolean                 syncPending            = false;
    private boolean                 enabled                = true;
    private WUPTask                 wupTask                = null;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread after the
     * current call returns.
     */
    private Handler                 mainHandler            = new Handler(Looper.getMainLooper());
    
    /**
     * Set only by onBlindSuccess from the reply's first-bind flag, read by isFirstBlind and
     * cleared by resetFirstBlind.
     */
    private boolean                 firstBlind             = false;
    
    /**
     * Filled by init; logout uses it to check that it is running in the browser process.
     */
    private android.content.Context appContext             = null;
    
    /**
     * Makes init run its body once; accountStore stays null until that first run.
     */
    private boolean initialized = false;

    private UserManager()
    {}
    
    /**
     * The nested holder class is loaded on first use, so the instance is built then and not when
     * UserManager itself loads.
     */
    private static class SingletonHolder
    {
        public static UserManager instance = new UserManager();
    }

    /**
     * Every access goes through init, so callers always get an instance whose accountStore has
     * been built.
     */
    public static UserManager getInstance()
    {
        SingletonHolder.instance.init();
        return SingletonHolder.instance;
    }
    
    /**
     * Reading the holder field loads the holder class and creates the instance, so this returns
     * true without running init.
     */
    public static boolean hasInstance()
    {
        return SingletonHolder.instance != null;
    }
    
    public void init ()
    {
        // On later calls the whole body is skipped. On the first call the app context must already
        // be set, because the log line calls toString on it before initialized becomes true.
        if ( !initialized )
        {
            appContext = ContextHolder.getAppContext();
            accountStore = new UserDataManager(appContext);
            LogUtils.d("UserManager", "init..."+appContext.toString());
            initialized = true;
        }
    }
    
    public UserDataManager getAccountStore ()
    {
        return accountStore;
    }
    
    /**
     * Forwards the string to the store's copyDefaultDataToCurrentUser as its argument.
     */
    public void setAccountData(String data)
    {
        accountStore.copyDefaultDataToCurrentUser(data);
    }

    /**
     * UI listener，回调底层数据变化通知UI层
     */
    public void addUiListener(final InnerUserLoginListener listener)
    {
        if (null != listener)
        {
            LogUtils.d("Jasoon", "UserManager addUIListener step1:" + listener);
            
            // This check runs on the caller's thread and only decides whether to post; the real
            // add happens later on the main thread.
            if(!uiListeners.contains(listener))
            {
                try
                {
                    mainHandler.post(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                    // Checked again on the main thread because two posts for the same listener can
                    // be queued before either runs; without it the listener would be added twice
                    // and notified twice.
                    if (!uiListeners.contains(listener))
                    {
                        LogUtils.d("Jasoon", "UserManager addUIListener step2:" + String.valueOf(listener));
                        uiListeners.add(listener);
                    }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void removeUiListener(final InnerUserLoginListener listener)
    {
        try
        {
            // If the listener is not in the list at call time, nothing is posted, so an add that
            // is still queued is not undone by this call.
            if(null != listener)
            {
                // 先检查是不是在队列中，已经注销过了就不再处理
                if(uiListeners.contains(listener))
                {
                    // Removal is posted to the main thread like the add, so the two run in the
                    // order they were requested.
                    mainHandler.post(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            // 检查列表中是否存在，如果存在删除
                            if (uiListeners.contains(listener))
                            {
                                LogUtils.d("Jasoon", "UserManager removeUIListener step2:" + String.valueOf(listener));
                                uiListeners.remove(listener);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void unregisterUiListener(InnerUserLoginListener listener)
    {
        removeUiListener(listener);
    }

    /**
     * Unlike UI listeners, head-image listeners are added at once on the caller's thread and are
     * not posted.
     */
    public void addHeadImageListener(HeadImageListener l)
    {
        if (l != null && !headImageListeners.contains(l))
        {
            headImageListeners.add(l);
        }
    }

    public void removeHeadImageListener(HeadImageListener l)
    {
        try
        {
            if (l != null && headImageListeners.contains(l))
            {
                headImageListeners.remove(l);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void addUserSwitchListener(UserSwitchListener listener)
    {
        synchronized (lock)
        {
            if ( (listener != null) && (userSwitchListeners.contains(listener) == false) )
                userSwitchListeners.add(listener);
        }    
    }
    
    /**
     * The removal runs later on the main thread, so the returned true only says it was queued, not
     * that the listener was found.
     */
    public boolean removeUserSwitchListenerAsync(final UserSwitchListener listener)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (lock)
                {
                    if ( (listener != null) && (userSwitchListeners.contains(listener)) )
                    {
                        userSwitchListeners.remove(listener);
                    }
                }
            }
        });
        
        return true;
    }
    
    /**
     * Removes at once under the lock and returns true only if the listener was present and
     * removed; a null listener gives false.
     */
    public boolean removeUserSwitchListener(UserSwitchListener listener)
    {
        boolean result = false;

        synchronized (lock)
        {
            if ( (listener != null) && (userSwitchListeners.contains(listener)) )
            {
                result = userSwitchListeners.remove(listener);
            }
        }
        
        return result;
    }
    

    /**
     * 登录成功之后 绑定帐号，调用登录的监听者
     */
    public void doAfterLoginSuccess()
    {
        LogUtils.d("UserManager", "doAfterLoginSuccess...");
        
        // The reply arrives in onWUPTaskSuccess, which may mark the account as bound and call
        // onBlindSuccess.
        sendBindProfile();

        // The service is looked up again to send the request because the first lookup only tests
        // it for null.
        if ( QBContext.getInstance().getService(IShare.class)!=null )
            QBContext.getInstance().getService(IShare.class).sendRequestBindUinDevice(getUin());
        
        /**
         * 登录成功之后 通知app层
         */
        for (int i = uiListeners.size() - 1; i >= 0; i--)
        {
            // Indices run from the end, so a listener that removes itself during onLoginSuccess
            // does not cause an unvisited listener to be skipped.
            InnerUserLoginListener listener = uiListeners.get(i);
            if (null != listener)
            {
                try
                {
                    listener.onLoginSuccess();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isLogined()
    {
        return UserDataManager.getCurrentUser().isLogined();
    }
    
    public boolean isWXLogined()
    {
        return (UserDataManager.getCurrentUser().isLogined() && UserDataManager.getCurrentUser().isWXAccount());
    }
    
    public boolean isQQLogined()
    {
        return (UserDataManager.getCurrentUser().isLogined() && UserDataManager.getCurrentUser().isQQAccount());
    }

    private void sendBindProfile()
    {
        WUPTaskProxy.send(createBindQQProfileTask());
    }

    public RawWupRequest createBindQQProfileTask()
    {
        // Registers this object as the callback, so the result is handled by onWUPTaskSuccess or
        // onWUPTaskFail and the request is tagged for those callbacks through the "req" field.
        RawWupRequest vProfile = new RawWupRequest("qbprofile", "bindQQProfile");

        ProfileBaseReq pr = buildBindProfileReq();
        vProfile.put("req", pr);
        vProfile.setRequestCallBack(this);
        return vProfile;
    }
    
    public ProfileBaseReq buildBindProfileReq()
    {
        ProfileBaseReq pr = new ProfileBaseReq();
        ProfileUserKey profileUserKey = new ProfileUserKey();
        profileUserKey.keyType = 0;
        // The key is the current user id as stored by UserDataManager at the moment the request is
        // built.
        profileUserKey.userId = getUin();

        pr.userBase = QBContext.getInstance().getService(IConfigService.class).buildUserBase(15);
        pr.userKey = profileUserKey;

        getCurrentAccountInfo();
        return pr;
    }

    public String getUin()
    {
        return UserDataManager.getCurrentUserId();
    }

    public String getAccountId()
    {
        return UserDataManager.getCurrentQbId();
    }

    /**
     * 获取当前账户信息
     */
    public AccountInfo getCurrentAccountInfo()
    {
        return UserDataManager.getCurrentUser();
    }

    /**
     * 设置并覆盖当前登录帐号信息
     */
    public boolean loginWithAccount(AccountInfo info)
    {
        boolean result = false;
        if (null == info)
        {
            return result;
        }
        else
        {
            // The old id must be read before setCurrentUser; read afterwards it would equal the
            // new id and switchUser would do nothing.
            String oldUid = getUin();
            String newUid = info.getQQorWxId();

            // The avatar download and the switch run only when the store accepted the account; a
            // false result leaves everything else untouched.
            result = accountStore.setCurrentUser(info);
            if (result)
            {
                loadQqHeadImage(newUid, info.iconUrl);
                // If the same account logs in again, old and new ids match and switchUser returns
                // without work.
                switchUser(oldUid, newUid);
            }
            return result;
        }
    }

    /**
     * 更新帐号信息
     */
    public void updateAccountInfo(AccountInfo info)
    {
        UserDataManager.updateUserInfo(info);
    }

    /**
     * 更新帐号信息（仅当与当前登录帐号一致时更新）
     */
    public void refreshAccountInfo(AccountInfo info)
    {
        // Each guard returns quietly: no info, no logged-in current user, or a different id. For
        // example, a current id "abc" matches an incoming "ABC" because the comparison ignores
        // case.
        if (info == null)
            return;
        AccountInfo tmpAccount = getCurrentAccountInfo();
        if ((tmpAccount == null) || (!tmpAccount.isLogined()))
            return;
        
        String qqid = tmpAccount.getQQorWxId();
        if ((qqid == null) || (!qqid.equalsIgnoreCase(info.getQQorWxId())))
                return;
        
        accountStore.setCurrentUser(info);
    }
    
    /**
     * 回调登录失败
     */
    public void notifyLoginFailed(String msg)
    {
        try
        {
            // Enumerates the Vector directly; any exception thrown by a listener ends the loop, so
            // later listeners are not told.
            Enumeration<InnerUserLoginListener> handlers = uiListeners.elements();
            while (handlers.hasMoreElements())
            {
                handlers.nextElement().onLoginFailed(1, msg.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public Bitmap getUserIcon( boolean isWeb, int roundoffWidth, int roundoffHeight, int roundoffRadius)
    {
        return getUserIconForUin(isWeb, getUin(),  roundoffWidth, roundoffHeight, roundoffRadius);
    }

    /**
     * 获取指定帐号的头像，取不到时返回默认头像
     */
    public Bitmap getUserIconForUin(boolean isWeb, String uin, int roundoffWidth, int roundoffHeight,
            int roundoffRadius)
    {
        // The store gets the target size and radius, so a stored icon comes back already shaped;
        // null means nothing is stored for this uin.
        Bitmap icon = accountStore.getUserIcon(isWeb, uin, roundoffWidth, roundoffHeight, roundoffRadius);
        if (icon == null)
        {
            LogUtils.d("UserManager", "icon == null");
            // Both branches return the scaled default avatar; the logged-in branch also starts a
            // download so a later call can find a saved icon.
            if (!isLogined())
            {// 如果无头像，且未登陆，用默认头像图片
                icon = ResourceUtils.getScaledBitmap(R.drawable.defaultAvatar, roundoffWidth, roundoffHeight);
            }
            else
            {
                icon = ResourceUtils.getScaledBitmap(R.drawable.defaultAvatar, roundoffWidth, roundoffHeight);

                // 获取不到头像，默认加载头像
                AccountInfo current = getCurrentAccountInfo();
                // loadQqHeadImage does nothing when the URL is empty, and this check avoids that
                // call.
                if (current != null && !TextUtils.isEmpty(current.iconUrl))
                {
                    loadQqHeadImage(current.getQQorWxId(), current.iconUrl);
                }
            }
        }

        return icon;
    }

    /**
     * 获取当前登录用户的圆角头像
     */
    public Bitmap getRoundUserIcon(boolean isWeb, int roundoffWidth, int roundoffRadius)
    {
        // The width is used for both sides, so the result is always square: roundoffWidth by
        // roundoffWidth.
        Bitmap userIcon = getUserIconForUin(isWeb, getUin(), roundoffWidth, roundoffWidth, roundoffRadius);
        if (userIcon != null)
        {
            // 平台默认头像需要重新裁剪成圆角
            Bitmap bm = null;
            // A default avatar may come back at another size. For example, with roundoffWidth 80 a
            // 120x120 bitmap is scaled to 80x80 here, while an 80x80 one is used as is.
            if (userIcon.getWidth() == roundoffWidth && userIcon.getHeight() == roundoffWidth)
            {
                bm = userIcon;
            }
            else
            {
                bm = BitmapUtils.createScaleBitmap(userIcon, roundoffWidth, roundoffWidth, 0);
            }

            // Passing 2 gives corner radii of half the width and half the height, so an 80x80
            // square becomes a circle of radius 40.
            userIcon = createRoundBitmap(bm, 2);
            return userIcon;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Draws a white stroked circle with a soft shadow and clips the source inside it. The output
     * is as wide as the source and taller by the shadow radius, leaving room for the shadow below.
     * Any exception or out-of-memory error falls back to the bundled shadow avatar, as does a null
     * source.
     */
    public static Bitmap createShadowCircleBitmap(Bitmap source)
    {
        Bitmap result = null;
        if(source != null)
        {
            try
            {
                int imageWidth = source.getWidth();
                // Only the top imageWidth by imageWidth square of the source is used later, so the
                // extra height holds only the shadow.
                result = Bitmap.createBitmap(imageWidth, source.getHeight()
                        + ResourceUtils.getDimensionPixelSize(R.dimen.avatarShadowRadius),
                        Bitmap.Config.ARGB_8888);
        
                int strokeWidth = ResourceUtils.getDimensionPixelSize(R.dimen.avatarStrokeWidth);
                final int color = 0xFFFFFFFF;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, imageWidth, imageWidth);
                // The inner box is inset by the stroke width on each side. For a 100-pixel image
                // with a 4-pixel stroke it spans 4 to 96, a 92-pixel square.
                final RectF rectF = new RectF(strokeWidth, strokeWidth, imageWidth - strokeWidth, imageWidth - strokeWidth);
        
                Canvas canvas = new Canvas(result);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                paint.setShadowLayer(ResourceUtils.getDimensionPixelSize(R.dimen.avatarShadowRadius), ResourceUtils.getDimensionPixelSize(R.dimen.avatarShadowOffsetX),
                        ResourceUtils.getDimensionPixelSize(R.dimen.avatarShadowOffsetY), Color.argb(25, 0, 0, 0));
                // Centre (50, 50) and radius 46 for the 100-pixel example, so the ring sits on the
                // same edge as the clipped picture.
                canvas.drawCircle(imageWidth/2, imageWidth/2, imageWidth/2 - strokeWidth, paint);
                
                // The mask and the picture are drawn in a separate layer so that SRC_IN only keeps
                // the picture where the mask circle was drawn, not where the ring and shadow are.
                int layerId = canvas.saveLayer(0, 0, imageWidth, imageWidth, paint, 31);
                final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                maskPaint.setAntiAlias(true);
                        
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // Radii of half the box's width and height turn the round rectangle into a circle
                // of radius 46 in the 100-pixel example.
                canvas.drawRoundRect(rectF, (rectF.right - rectF.left) / 2,
                        (rectF.bottom - rectF.top) / 2, maskPaint);
        
                // SRC_IN keeps source pixels only where the layer already has the mask, so the
                // square source is clipped to the circle.
                maskPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, rect, rectF, maskPaint);
                canvas.restoreToCount(layerId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = null;
            }
            catch (OutOfMemoryError e)
            {
                result = null;
            }
        }
        
        return (result != null) ? result : ResourceUtils.getBitmap(R.drawable.defaultShadowAvatar);
    }
    
    /**
     * Returns a same-size bitmap whose corners are clear. The x radius is width divided by
     * compress and the y radius is height divided by compress. With compress 2, a 100x100 source
     * gets radii of 50 and becomes a circle, while a 100x60 source gets 50 and 30 and becomes an
     * ellipse.
     */
    public static Bitmap createRoundBitmap(Bitmap source, float compress)
    {
        if(source == null) return null;

        Bitmap rBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = source.getWidth() / compress;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, source.getHeight() / compress, paint);

        // Set after the mask is drawn; SRC_IN then keeps source pixels only inside the rounded
        // shape, and everything outside stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rectF, paint);

        return rBitmap;
    }
    
    public void loadQqHeadImage(final String uin, final String headUrl)
    {
        LogUtils.d("UserManager", "getQqHeadImage: " + headUrl);

        // An empty URL or empty uin skips the download, so nothing is saved and no listener is
        // called.
        if (!TextUtils.isEmpty(headUrl))
        {
            if (!TextUtils.isEmpty(uin))
            {
                LogUtils.d("UserManager", "uin:"+uin +",headUrl:"+headUrl);
                PictureTask pictureTask = new PictureTask(headUrl, new TaskCallback()
                {

                    @Override
                    public void onTaskCompleted(Task task)
                    {
                        if (task != null)
                        {
                            LogUtils.d("UserManager", "onTaskCompleted");
                            byte[] data = ((PictureTask) task).getResponseData();

                            // The raw bytes are saved under the uin given to this call, not the
                            // current user, so a download that ends after a user switch still
                            // lands with its own account.
                            accountStore.saveIcon(uin, data);

                            try
                            {
                                // Any failure in a listener is swallowed, and it ends the loop for
                                // the listeners after it.
                                if (headImageListeners != null && headImageListeners.size() > 0)
                                {
                                    for (HeadImageListener headImageListener : headImageListeners)
                                    {
                                        headImageListener.onHeadImageChanged(uin, data);
                                    }
                                }
                            }
                            catch (Throwable t)
                            {
                            }
                        }
                        // Runs whether or not the task is non-null, so the scheduler drops the
                        // task once its callback finishes.
                        TaskScheduler.getInstance().removeTask(task);
                    }

                }, false, null, (byte) 0);

                TaskScheduler.getInstance().addTask(pictureTask);
            }
        }
    }
    
    /** 目前只输出日志 */
    private void doBookmarkAndHistorySync()
    {
        LogUtils.d("UserManager", "doBookmarkAndHistorySync...");
    }

    /**
     * Appends ".db" and asks the context for the database path; for example "bookmark" resolves to
     * the app's "bookmark.db". A null context or an empty name gives null.
     */
    public static File getDatabaseFile(Context context, String name)
    {
        if (context != null && !TextUtils.isEmpty(name))
            return context.getDatabasePath(name + ".db");
        return null;
    }

    public void logout()
    {
        // Only a logged-in user in the browser process is logged out; in any other case the call
        // does nothing at all.
        if (isLogined() && ThreadUtils.isQQBrowserProcess(appContext))
        {
            // Captured before resetUser, because after the reset getUin no longer returns the
            // leaving account's id.
            String prevUid = getUin();

            // 取消绑定
            if (isLogined() && QBContext.getInstance().getService(IShare.class)!=null)
            {
                if ( QBContext.getInstance().getService(IShare.class)!=null )
                {
                    QBContext.getInstance().getService(IShare.class).sendRequestUnbindUinDevice(prevUid, null);
                }
            }

            accountStore.resetUser();
            // Switches to the fixed id "default_user", so settings, databases and cookies move
            // back to the default profile.
            switchUser(prevUid, "default_user");

            syncPending = false;
            
            // A null uin and null data tell head-image listeners that the avatar is gone.
            if (headImageListeners != null && headImageListeners.size() > 0)
            {
                for (HeadImageListener headImageListener : headImageListeners)
                {
                    headImageListener.onHeadImageChanged(null, null);
                }
            }
            
            // After a logout, this flag is set to true and the later writes are skipped when it is
            // already true.
            if (UserSettingManager.getInstance().getBoolean("key_need_sync_initiative", true) == false)
            {
                UserSettingManager.getInstance().setBoolean("key_need_sync_initiative", true);
            }

            doBookmarkAndHistorySync();

            InnerUserLoginListener[] listeners;
            // Vector locks on itself, so holding its monitor gives a consistent snapshot;
            // listeners that add or remove themselves during the callbacks do not change the array
            // being looped over.
            synchronized (uiListeners)
            {
                listeners = uiListeners
                        .toArray(new InnerUserLoginListener[uiListeners.size()]);
            }
            for (InnerUserLoginListener listener : listeners)
            {
                try
                {
                    listener.onLoginSuccess();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Pages that show the signed-in account close on this event.
            EventEmiter.getDefault().emit(new EventMessage("account_logout"));
        }
    }

    public static void setFirstLogin(boolean isFirst)
    {
        isFirstLogin = isFirst;
    }
    
    public boolean isFirstBlind()
    {
        return firstBlind;
    }
    
    public void resetFirstBlind()
    {
        firstBlind = false;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
    {
        // Only a reply with return code 0, a bind status of 0 and a non-empty user id sets
        // "login_status" and goes on to onBlindSuccess; every other reply is ignored.
        if (response != null)
        {
            Integer ret = response.getReturnCode();
            if (ret != null && ret.intValue() == 0)
            {
                BindProfileRsp bindProifileResp = (BindProfileRsp) response.get("rsp");
                if (bindProifileResp != null)
                {
                    String uin = bindProifileResp.userKey.userId;
                    byte iStatus = bindProifileResp.status;
                   
                    LogUtils.d("UserManager", "onLoginBrowserCenterCompleted uin:" + uin + ",iStatus:" + iStatus);
                    if (iStatus == 0)
                    {
                        if (!TextUtils.isEmpty(uin))
                        {
                            UserSettingManager.getInstance().setBoolean("login_status", true);
                            onBlindSuccess(uin, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request)
    {
        LogUtils.d("UserManager", "onWUPTaskFail");
    }
    
    public void onBlindSuccess(String uin, boolean firstBlind)
    {
        LogUtils.d("UserManager", "doBlindSuccess..., is first: " + firstBlind);
        // A reply for a user who is no longer current is dropped, so a bind that finishes after
        // another login or a logout changes nothing.
        if ((!TextUtils.isEmpty(uin)) && uin.equals(UserDataManager.getCurrentUserId()))
        {
            this.firstBlind = firstBlind;
            if (firstBlind)
            {
                // The default profile's data and settings are copied into the new user before
                // switching, so the switch loads the copied data.
                String newUid = getUin();
                accountStore.copyDefaultDataToCurrentUser(newUid);
                accountStore.copySettingFromDefault(newUid);

                // A null old id always differs from the non-empty new id, so switchUser runs even
                // though the current user has not changed.
                switchUser(null, newUid);
            }
        }
    }

    private void switchUser(String oldUid, String newUid)
    {
       // Nothing happens for an empty new id or when old and new ids match; for example, old "123"
       // and new "123" skip the whole switch.
       if ((!TextUtils.isEmpty(newUid)) && (!newUid.equals(oldUid)))
       {
           // 取消进行中的WUP任务
           cancelWupTask();
           
           // Any exception stops the remaining steps, so a failure in settings or databases also
           // means no event and no listener calls.
           try
           {
               // 设置user id
               UserSettingManager.getInstance().setUserId(oldUid, newUid);

               // 刷新窗口
               refreshWindowsAfterSwitch();
               
               // Runs after setUserId, so the merge works on the new user's settings; the window
               // refresh posted just before runs only after this whole method returns.
               accountStore.mergeUserSettings();
               
               //切换db数据库
               DbMaster.onUserSwitch(oldUid, newUid);
               
               // 换cookie
               AccountCookieManager.getInstance().onUserSwitch(oldUid, newUid);
               
               // 发送用户切换的通知
               EventEmiter.getDefault().emit(new EventMessage(
                       "account_user_switch", new Object[] {oldUid, newUid}));
               
               // 通知监听者
               synchronized (lock)
               {
                   // Walks from the last index down under the lock; the lock is re-entrant, so a
                   // listener can remove itself synchronously without making the loop skip one
                   // that has not been called yet.
                   for (int i = userSwitchListeners.size(); i-- > 0;)
                   {
                       userSwitchListeners.get(i).onUserSwitch(oldUid, newUid);
                   }
               }
           }
           catch(Exception e)
           {
               e.printStackTrace();
           }
        }        
    }
    
    /**
     * 有些数据切换用户之后需要刷新界面显示
     */
    public void refreshWindowsAfterSwitch()
    {
        // Posted to the main thread because it touches the current Activity's window and the page
        // frames.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // With no current Activity, nothing is refreshed.
                Activity activity = ActivityHandler.getInstance().getCurrentActivity();
                if (activity != null)
                {   
                    // 全屏控制
                    if ( BaseSettings.getInstance().isFullScreen() ) {
                        // Full-screen is requested or cancelled to match the setting, which may
                        // differ after user settings changed.
                        FullScreenManager.getInstance().requestFullScreen(activity.getWindow(), 16);
                    } else {
                        FullScreenManager.getInstance().cancelRequest(activity.getWindow(), 16);
                    }
                    QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(19, 0, 0, null, 0L);
                    // 刷新pageframelist
                    PageFrameManager.getInstance().markPagesDirty(true);
                    PageFrameManager.getInstance().refreshPages();
                    IRotateScreenManagerService s = QBContext.getInstance().getService(IRotateScreenManagerService.class);
                    if ( s != null )
                        s.notifySettingChanged();
                }
            }
        });
    }
    
    public void cancelWupTask()
    {
        if (wupTask != null)
        {
            wupTask.cancel();
        }
    }
    
    public static String getAccountPath(Context context)
    {
        return UserDataManager.getCurrentUserQQ(context);
    }
    
    /**
     * 获取当前用户的私有目录
     */
    public File getUserFileDir()
    {
        return accountStore.getDefaultUserDir();
    }

    //by qq的so登录
    public static RawWupRequest createQBIdRequestByQQ(AccountInfo info, IWUPRequestCallBack callback)
    {
        // Builds a getQBId request from the QQ number and A2 token in info. The same info is bound
        // to the request so the callback can tell which account the reply belongs to.
        RawWupRequest r = new RawWupRequest("idcenter4client", "getQBId");
        r.setBindObject(info);
        r.setRequestCallBack(callback);
        QBIdRequest req = new QBIdRequest();
        
        IDCenterIdStruct idStruct = new IDCenterIdStruct();
        idStruct.idType = 1;
        idStruct.id = info.qq;
        req.idInfo = idStruct;
        
        HashMap<Integer, IDCenterTokenStruct> bindIdList = new HashMap<Integer, IDCenterTokenStruct>();
        IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
        tokenStruct.token = info.A2;
        // The app id constant is cast to int before turning it into a string, so the token's app
        // id is the decimal integer text.
        tokenStruct.appId = String.valueOf((int) AccountConst.QQ_FAST_LOGIN_APPID);
        
        bindIdList.put(4, tokenStruct);
        req.tokenMap = bindIdList;
        r.put("stReq", req);
        
        return r;
    }
    
    //by wx的so登录
    public static RawWupRequest createQBIdRequestByWx(AccountInfo info, IWUPRequestCallBack callback)
    {
        // Same request as the QQ variant, but it identifies the account by its openid and carries
        // the access token with the WX app id.
        RawWupRequest r = new RawWupRequest("idcenter4client", "getQBId");
        r.setBindObject(info);
        r.setRequestCallBack(callback);
        QBIdRequest req = new QBIdRequest();

        IDCenterIdStruct idStruct = new IDCenterIdStruct();
        idStruct.idType = 2;
        idStruct.id = info.openid;
        req.idInfo = idStruct;

        HashMap<Integer, IDCenterTokenStruct> bindIdList = new HashMap<Integer, IDCenterTokenStruct>();
        IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
        tokenStruct.token = info.access_token;
        tokenStruct.appId = AccountConst.WX_APPID;
        bindIdList.put(2, tokenStruct);
        req.tokenMap = bindIdList;
        r.put("stReq", req);

        return r;
    }
    
    /**
     * Hands the id to UserDataManager.onAccountInvalid, which decides what marking it invalid
     * means.
     */
    public void setQqId(String qqid) 
    {
        UserDataManager.onAccountInvalid(qqid);
    }
    
    /**
     * session id失效时调用
     */
    public void onSidInvalid()
    {
        checkSessionValid(false);
    }
    
    /**
     * 检查session是否有效
     * 正常session失效直接退出登录
     * @param isOnlyForIllegalSid 是否只用于sid非法，这种情况下微信也登出
     */
    public void checkSessionValid(final boolean isOnlyForIllegalSid)
    {
        LogUtils.d("UserManager", "[sidIsInvalid]: ");
        // The check runs 50 ms later on the main thread, not in the caller's stack.
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Read before logout, because after logout the current user is the default one and
                // this would be false. When the session merely expired and the user is
                // WX-logged-in, nothing happens.
                boolean isWxlogined = isWXLogined();
                // 微信登录，且是session过期，直接返回
                if(isWxlogined && !isOnlyForIllegalSid)
                {
                    return;
                }

                // 退出登录
                getInstance().logout();
                
                // Receives the negated WX flag, so it is true for a user who was not WX-logged-in,
                // including one who was not logged in at all.
                AccountLogoutHelper.onLogout(!isWxlogined);

            }
        }, 50);
    }
}
