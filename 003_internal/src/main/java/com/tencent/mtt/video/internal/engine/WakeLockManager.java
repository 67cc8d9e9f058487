/*
 * Keeps the screen on while at least one caller needs it, by counting distinct user objects and
 * combining a window flag on the given activity with a screen-bright wake lock. One shared
 * instance holds the user list and the single wake lock. The public acquire and release calls
 * update the list, and only an acquire with no lock held or a release that empties the list
 * changes the wake lock. Each acquire should be paired with a release for the same user object.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;

public class WakeLockManager
{
    /**
     * Shared instance, created by the first getInstance call and reused afterwards; the context
     * passed to later calls is ignored.
     */
    private static WakeLockManager mInstance;
    private PowerManager mPm;
    /**
     * Result of the WAKE_LOCK permission check, compared with PERMISSION_GRANTED before a wake
     * lock is created.
     */
    private int mWakeLockGrount;
    /**
     * Distinct objects currently asking for the screen to stay on; an empty list lets the lock and
     * flag be dropped.
     */
    ArrayList<Object> mForgruondWakeLockUsers = new ArrayList<Object>();;
    /**
     * Non-null only between an acquire and the next full release; acquire checks it to avoid
     * acquiring twice, and release sets it back to null.
     */
    PowerManager.WakeLock mBackGroundWakeLock = null;
    
    private WakeLockManager(Context ctx)
    {
        mPm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);

        try
        {
            mWakeLockGrount = ctx.getPackageManager().checkPermission(android.Manifest.permission.WAKE_LOCK,
                    ctx.getPackageName());
        }
        catch (Exception e)
        {

        }
    }

    public void initWakeLock()
    {
        if (mWakeLockGrount == PackageManager.PERMISSION_GRANTED)
        {
            // Creates the lock only; acquiring it is left to the caller.
            mBackGroundWakeLock = mPm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "QQBrowserVideo");
        }
    };

    public static WakeLockManager getInstance(Context ctx)
    {
        if (mInstance == null)
        {
            mInstance = new WakeLockManager(ctx);
        }

        return mInstance;
    }

    public void acquireWakeLock(Object userObject,Activity activity)
    {
        // A null or already-registered user is not added, so repeated acquires from one user count
        // once.
        if(userObject != null && !mForgruondWakeLockUsers.contains(userObject))
            mForgruondWakeLockUsers.add(userObject);
            
        if(mForgruondWakeLockUsers.size() > 0)
            acquireWakeLock(activity);

        LogUtils.d("WakeLock", "Forgruond wakeLock  acquire user count = " + mForgruondWakeLockUsers.size());
    }
    
    public void releaseWakeLock(Object userObject,Activity activity)
    {
        if(userObject != null && mForgruondWakeLockUsers.contains(userObject))
            mForgruondWakeLockUsers.remove(userObject);
            
        // Releases only when no user remains; e.g. if two users acquire, the first release leaves
        // a size of 1 and keeps the screen on.
        if(mForgruondWakeLockUsers.size() <= 0)
            releaseWakeLock(activity);   
        
        LogUtils.d("WakeLock", "Forgruond wakeLock release user count = " + mForgruondWakeLockUsers.size());

    }
          
    
    private void acquireWakeLock(Activity activity)
    {
        LogUtils.d("WakeLock", "wakeLock acquire");

        if(activity != null)
        {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();            
            boolean hasWakeLockFlag = (attrs.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? true : false;  
            LogUtils.d("WakeLock", "activity hasWakeLockFlag = " + hasWakeLockFlag);            
            
            // The flag is set only when missing, so an activity that already keeps its screen on
            // is left unchanged.
            if(hasWakeLockFlag == false)            
                activity.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                
        }
        
        // When a lock is already held nothing more is acquired, so the system lock is taken at
        // most once until it is released.
        if (mBackGroundWakeLock == null)
        {
            initWakeLock();
            if (mBackGroundWakeLock != null)
                try
                {
                    mBackGroundWakeLock.acquire();
                }
                catch (Exception e)
                {
                }
        }
    }

    private void releaseWakeLock(Activity activity)
    {
        try
        {
            if(activity != null)
                activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(IncompatibleClassChangeError e)
        {}
        
        if(mBackGroundWakeLock != null)
        {
            try
            {
            mBackGroundWakeLock.release();
            } catch (Exception e)
            {
            }
            // Cleared so the next acquire creates and acquires a fresh lock.
            mBackGroundWakeLock = null;
        }
    }
}
