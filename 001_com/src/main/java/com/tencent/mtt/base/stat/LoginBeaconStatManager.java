/*
 * Tracks one login-to-exit usage session, holding a start time, a login type and the app that
 * launched it, and uploads the elapsed time as a beacon event when the session ends. setLoginType
 * records the type and, through fillBeaconParams, stamps a start time if none is set. saveOnExit,
 * or a repeat type-11 login while the boot service's main state is 0, closes the session through
 * saveUserTime, recordUsage, reportUsage and reportLoginBeacon. Each report resets the session
 * fields to -1 or empty so the next setLoginType starts afresh, while a second copy of caller name
 * and position outlives the reset.
 */
package com.tencent.mtt.base.stat;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.interfaces.ILoginStatListener;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;

import java.util.HashMap;

class LoginBeaconStatManager implements ILoginStatListener {

  private int mCurrLoginType;
  private long mUserStartTime;
  private String mCallerAppName;
  private int mCallerAppPosition;
  private String mCallAction;
  private static LoginBeaconStatManager sInstance;
  /**
   * Zero-length array used purely as the monitor for lazy creation of the shared instance.
   */
  private static byte[] sLock;
  private String mCallerAppNameCopy;
  private int mCallerPosition;

  static {
    sLock = new byte[0];
    sInstance = null;
  }

  protected static LoginBeaconStatManager getInstance() {
    if (sInstance == null) {
      synchronized (sLock) {
        if (sInstance == null) {
          sInstance = new LoginBeaconStatManager();
        }
      }
    }
    return sInstance;
  }

  private LoginBeaconStatManager() {
    // Throughout the class, -1 and the empty string mean "not set yet".
    mCurrLoginType = -1;
    mUserStartTime = -1;
    mCallerAppName = "";
    mCallerAppPosition = -1;
    mCallAction = "";

    mCallerAppNameCopy = "";
    mCallerPosition = -1;
  }

  @Override
  public void setLoginType(int nLoginType) {
    LogUtils.d("LoginBeaconStatManager", "setLoginType called, loginType=" + nLoginType);
    IBootService bootService = QBContext.getInstance().getService(IBootService.class);
    // A type-11 call while a session runs may split it: with start 10000 and now 13000, the 3000
    // ms gap exceeds 2000, so the old session is reported and a new one starts now; at 11500 the
    // 1500 ms gap keeps the old session going.
    if (nLoginType == 11 && bootService != null && bootService.getMainState() == 0) {
      if (mUserStartTime > 0) {
        long currTime = System.currentTimeMillis();
        long l = currTime - mUserStartTime;
        LogUtils.d("LoginBeaconStatManager", "save login in setLoginType, useTime = " + l);
        if (l > 2000) {
          saveUserTime();
          setUserStartTime(System.currentTimeMillis());
        }
      }
    }
    // Zero and negative types are stored as 0.
    if (nLoginType <= 0) {
      mCurrLoginType = 0;
    } else {
      mCurrLoginType = nLoginType;
    }
    fillBeaconParams();
    LogUtils.d("LoginBeaconStatManager", "setLoginType ends, mCurrLoginType=" + mCurrLoginType);
  }

  @Override
  public void saveOnExit(boolean isOnlyHaveOneWindow) {
    // Nothing is saved unless the caller reports that only one window remains.
    if (isOnlyHaveOneWindow) {
      LogUtils.d("LoginBeaconStatManager", "saveOnExit called");
      saveUserTime();
      LogUtils.d("LoginBeaconStatManager", "saveOnExit finish");
    }
  }

  @Override
  public synchronized void setUserStartTime(long startTime) {
    mUserStartTime = startTime;
    LogUtils.d("LoginBeaconStatManager", "setUserStartTime called, startTime=" + mUserStartTime);
  }

  private synchronized void saveUserTime() {
    LogUtils.d("LoginBeaconStatManager", "saveUserTime called");
    // 没有设置过起始时间， 忽略此次
    if (mUserStartTime <= 0) {
      LogUtils.d("LoginBeaconStatManager", "never set user start time, ignore");
      return;
    }
    long currTime = System.currentTimeMillis();
    // Elapsed milliseconds since the stored start; the same start value is also sent as the login
    // time.
    long useTime = currTime - mUserStartTime;
    LogUtils.d("LoginBeaconStatManager", "before save, mUserStartTime=" + mUserStartTime);
    //1. save
    recordUsage(useTime, mUserStartTime, currTime);
    //2. reset
    mUserStartTime = -1;
    LogUtils.d("LoginBeaconStatManager", "after save, mUserStartTime=" + mUserStartTime);
  }

  @Override
  public void statCallerAppInfo(String callerAppName, int callerAppPosition, String callAction) {
    // A caller name equal, after trimming, to the app's own package is ignored, so the earlier
    // caller info stays in place.
    if (!TextUtils.isEmpty(callerAppName) && callerAppName.trim().equals("com.tencent.mtt")) {
      LogUtils.d("LoginBeaconStatManager", "statCallerAppInfo: callerAppName = com.tencent.mtt, ignore");
      return;
    }
    mCallerAppName = callerAppName;
    mCallerAppPosition = callerAppPosition;
    mCallAction = callAction;

    // These copies are not cleared by recordUsage, so getCallerAppName and getCallerAppPosition
    // can still read them after a report.
    mCallerAppNameCopy = (callerAppName == null ? "" : new String(callerAppName));
    mCallerPosition = callerAppPosition;
    LogUtils.d("LoginBeaconStatManager",
        "statCallerAppInfo called, mCallerAppName=" + mCallerAppName + ", mCallerAppPosition=" + mCallerAppPosition
            + ", callAction=" + callAction);
  }

  private void recordUsage(long useTime, long startTime, long endTime) {
    String userTime = "" + mUserStartTime;
    // A login type never set (-1) is reported as 0.
    if (mCurrLoginType < 0) {
      mCurrLoginType = 0;
    }
    LogUtils.d("LoginBeaconStatManager",
        "before save, mCurrLoginType=" + mCurrLoginType + ", mUserStartTime=" + userTime);
    reportUsage(userTime, mCurrLoginType, useTime, mCallerAppName, mCallerAppPosition, mCallAction, startTime, endTime);
    //reset
    mCallerAppName = "";
    mCallerAppPosition = -1;
    mCallAction = "";
    mCurrLoginType = -1;
  }

  private void reportUsage(String loginTime, int loginType, long useTime, String channelId, int position,
                           String callAction, long startTime, long endTime) {
    // Empty channel or action becomes "qb" and a negative position becomes 0 before upload.
    reportLoginBeacon(loginTime, loginType, useTime, (TextUtils.isEmpty(channelId) ? "qb" : channelId),
        (position < 0 ? 0 : position),
        (TextUtils.isEmpty(callAction) ? "qb" : callAction),
        startTime, endTime);
  }

  private void fillBeaconParams() {
    HashMap<String, String> info = new HashMap<String, String>();

    // Stamps the session start only when none exists, so repeated setLoginType calls keep the
    // first start time.
    if (mUserStartTime == -1) {
      mUserStartTime = System.currentTimeMillis();
    }
    info.put("loginTime", "" + mUserStartTime);

    info.put("loginType", Integer.toString((mCurrLoginType > 0 ? mCurrLoginType : 0)));

    if (!TextUtils.isEmpty(mCallerAppName)) {
      info.put("ChannelID", mCallerAppName);
    } else {
      info.put("ChannelID", "qb");
    }

    if (mCallerAppPosition >= 0) {
      info.put("PosID", Integer.toString(mCallerAppPosition));
    } else {
      info.put("PosID", "0");
    }
    if (TextUtils.isEmpty(mCallAction)) {
      info.put("action", "qb");
    } else {
      info.put("action", mCallAction);
    }
  }

  private void reportLoginBeacon(String loginTime, int loginType, long userTime,
                                 String channelId, int position,
                                 String callAction, long startTime, long endTime) {
    LogUtils.d("LoginBeaconStatManager", "===================上报下饭视频使用情况======================");
    // Any empty login time, negative type or use time, or non-positive start or end aborts the
    // report with only a log line.
    if (TextUtils.isEmpty(loginTime) || loginType < 0 || userTime < 0
        || startTime <= 0 || endTime <= 0) {
      LogUtils.d("LoginBeaconStatManager", "参数校验出bug，请检查数据或者告诉alex, loginTime="
          + loginTime + ", loginType=" + loginType + ", userTime=" + userTime);
      return;
    }
    HashMap<String, String> info = new HashMap<String, String>();

    info.put("loginTime", loginTime);
    info.put("loginType", Integer.toString(loginType));
    // Integer division truncates: 65400 ms is reported as 65.
    info.put("useTime", Long.toString(userTime / 1000));// 将ms转换成s
    // Reads the stored "user_info" setting, sending -1 when it is absent.
    info.put("userCount", Long.toString(BaseSettings.getInstance().getLong("user_info", -1)));

    //additional
    info.put("ChannelID", channelId);
    info.put("PosID", Integer.toString(position));
    info.put("action", callAction);
    info.put("start_time", Long.toString(startTime));
    info.put("end_time", Long.toString(endTime));

    // The event is sent under the "MTT_STAT_LOGIN_TIME" name with the map built above.
    BeaconUploader.getInstance().uploadToBeacon("MTT_STAT_LOGIN_TIME", true, -1, -1, info, true, true);
    LogUtils.d("LoginBeaconStatManager", "上报使用情况成功， info=" + info.toString());
  }

  /**
   * With isUseCopy true the copy that survives report resets is read; either source falls back to
   * "qb" when empty.
   */
  protected String getCallerAppName(boolean isUseCopy) {
    return (isUseCopy ? (TextUtils.isEmpty(mCallerAppNameCopy) ? "qb" : mCallerAppNameCopy)
        : (TextUtils.isEmpty(mCallerAppName) ? "qb" : mCallerAppName));
  }

  /**
   * Picks the live or copied position by isUseCopy and maps any negative value to 0.
   */
  protected int getCallerAppPosition(boolean isUseCopy) {
    int result = 0;
    if (isUseCopy == false) {
      if (mCallerAppPosition >= 0) {
        result = mCallerAppPosition;
      } else {
        result = 0;
      }
    } else {
      if (mCallerPosition >= 0) {
        result = mCallerPosition;
      } else {
        result = 0;
      }
    }
    return result;
  }
}
