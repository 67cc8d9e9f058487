/*
 * Tracks, per Activity, which video players hold a rotation or fullscreen request, so the host
 * changes the screen only for players still using it. Request methods add the player's key to the
 * list for the activity the host reports, then call PlayerEnv. Exit methods remove the key and
 * undo the change only once that activity's list is empty. For rotation it also keeps the code the
 * host returned, so exitLandRotate can pass it back. Throwables from host calls are swallowed.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.video.export.PlayerEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RotateManager
{
  private static RotateManager sInstance = null;
  /**
   * Maps each activity to the player keys currently holding a rotation request;
   * mH5VideoPlayerFullscreenUsers does the same for fullscreen.
   */
  public HashMap<Activity, ArrayList<String>> mH5VideoPlayerRotateUsers = new HashMap();
  /**
   * Holds the code that requestScreen returned for each activity, kept until exitLandRotate
   * consumes it.
   */
  public HashMap<Activity, Integer> mActivityQbRotateReqCodes = new HashMap();
  public HashMap<Activity, ArrayList<String>> mH5VideoPlayerFullscreenUsers = new HashMap();

  private RotateManager()
  {
  }

  public static synchronized RotateManager getInstance()
  {
    if (sInstance == null)
      sInstance = new RotateManager();
    return sInstance;
  }

  public void requestFullscreen(String mH5VideoPlayer, PlayerEnv playerHost)
  {
    Activity activity = getActvityToExcute(this.mH5VideoPlayerFullscreenUsers, mH5VideoPlayer, playerHost);
    if (activity != null)
      try
      {
        // Status bar mode 2 is sent on every fullscreen request, even when the player was already
        // in the list.
        playerHost.reqStatusBar(activity, 2);
      }
      catch (Throwable e)
      {
      }
  }

  /**
   * Creates the activity's list on first use and adds the player key once. A null key is not
   * added, so the result is null only when there is no mounted activity, or when a null key meets
   * an empty list.
   */
  private Activity getActvityToExcute(HashMap<Activity, ArrayList<String>> users, String mH5VideoPlayer, PlayerEnv playerHost)
  {
    Activity activity = playerHost.getVideoMountedActivity();
    if (activity == null)
      activity = null;
    else
    {
      ArrayList<String> fullScreenUsers = users.get(activity);
      if (fullScreenUsers == null)
      {
        fullScreenUsers = new ArrayList();
        users.put(activity, fullScreenUsers);
      }
      if ((mH5VideoPlayer != null) && (!fullScreenUsers.contains(mH5VideoPlayer)))
        fullScreenUsers.add(mH5VideoPlayer);
      if (fullScreenUsers.size() < 1)
        activity = null;
    }
    return activity;
  }

  public Activity getActivity(PlayerEnv playerHost)
  {
    Context currentContext = playerHost.getVideoMountedActivity();
    Activity activity = null;
    if ((currentContext instanceof Activity))
      activity = (Activity)currentContext;
    return activity;
  }

  public void requestRotate(String mH5VideoPlayer, int reqCode, PlayerEnv playerHost)
  {
    Activity activity = getActvityToExcute(this.mH5VideoPlayerRotateUsers, mH5VideoPlayer, playerHost);
    if (activity != null)
      try
      {
        // -1 as the last argument and as a return value means no code. Only a real returned code
        // is stored, and it replaces any earlier code for this activity.
        int reqCodeExcuteByQbRotateMgr = playerHost.requestScreen(activity, reqCode, -1);
        if (reqCodeExcuteByQbRotateMgr != -1)
          this.mActivityQbRotateReqCodes.put(activity, Integer.valueOf(reqCodeExcuteByQbRotateMgr));
      }
      catch (Throwable e)
      {
      }
  }

  public void exitFullScreen(String mH5VideoPlayer, PlayerEnv playerHost)
  {
    Activity activity = findActvityInUse(this.mH5VideoPlayerFullscreenUsers, mH5VideoPlayer);
    if ((activity instanceof Activity))
      try
      {
        restoreScreenBrightless(activity);
        playerHost.reqStatusBar(activity, -1);
      }
      catch (Throwable e)
      {
      }
  }

  // Returns the activity only once its last user has been removed
  private Activity findActvityInUse(HashMap<Activity, ArrayList<String>> mUsers, String mH5VideoPlayer)
  {
    // Scans for the first list containing the key. Keys are compared with equals, and contains
    // checks keep each list free of duplicates, so equal keys share one slot.
    ArrayList<String> fullScreenUsers = null;
    Activity activity = null;
    Set<Map.Entry<Activity, ArrayList<String>>> entrySet = mUsers.entrySet();
    Iterator<Map.Entry<Activity, ArrayList<String>>> iterator = entrySet.iterator();
    while (iterator.hasNext())
    {
      Map.Entry<Activity, ArrayList<String>> entry = iterator.next();
      Activity key = entry.getKey();
      ArrayList<String> values = entry.getValue();
      if ((values != null) && (values.contains(mH5VideoPlayer)))
      {
        activity = key;
        fullScreenUsers = values;
        break;
      }
    }
    if ((mH5VideoPlayer != null) && (fullScreenUsers != null) && (fullScreenUsers.contains(mH5VideoPlayer)))
    {
      fullScreenUsers.remove(mH5VideoPlayer);
      if (fullScreenUsers.size() == 0)
      {
        // Dropping the activity's entry makes the next request start a fresh list.
        mUsers.remove(activity);
        return activity;
      }
    }
    return null;
  }

  public void exitLandRotate(String mH5VideoPlayer, PlayerEnv playerHost, int forceRecode)
  {
    Activity activity = findActvityInUse(this.mH5VideoPlayerRotateUsers, mH5VideoPlayer);
    if ((activity instanceof Activity))
      try
      {
        // Removing the stored code consumes it; when none was stored, forceRecode is passed
        // instead.
        Integer lastCode = this.mActivityQbRotateReqCodes.remove(activity);
        playerHost.requestScreen(activity, 1, lastCode != null ? lastCode.intValue() : forceRecode);
      }
      catch (Throwable e)
      {
      }
  }

  public void restoreScreenBrightless(Context context)
  {
    if ((context instanceof Activity))
    {
      // -1 is below zero, which Android treats as no brightness override, so the window returns to
      // the user's preferred brightness.
      setWindowBrightness(((Activity)context).getWindow(), -1.0F);
    }
  }

  public static void setWindowBrightness(Window window, float value)
  {
    // Zero leaves the window untouched. Values above 1 are clamped to 1, and negative values pass
    // through as a release of the override.
    if (value != 0.0F)
    {
      if (value > 1.0F)
        value = 1.0F;
      WindowManager.LayoutParams params = window.getAttributes();
      params.screenBrightness = value;
      window.setAttributes(params);
    }
  }
}
