/*
 * Keeps a process-wide cache of game account records and two id lookup tables, and saves each one
 * to its own file in the app's files directory. setLoginInfo updates all three maps and rewrites
 * all three files. The constructor loads them back. getGameAuthInfo resolves a login id to a
 * qbOpenId and then to the record. Maps are stored as JSON text passed through DataCodec on write
 * and read. When the account service reports a switch to an empty or "default_user" user, the maps
 * and files are wiped, while listeners and the logged-in flag live only in memory.
 */
package com.tencent.mtt.browser.openplatform.account;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.UserSwitchListener;
import com.tencent.mtt.base.utils.DataCodec;
import com.tencent.mtt.browser.openplatform.model.GameAccountRecord;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Manager class for holding {@link GameAccountRecord}
 */

public class OpenPlatformAccountManager implements UserSwitchListener {
  private final static String TAG = "OpenPlatAccount";
  /**
   * One file per map: the user-info file holds qbOpenId to record, the id map holds login id to
   * qbOpenId, and the qb id map holds QQ/WX id to qbId.
   */
  private static final String KEY_ID_MAP = "OpenPlatformIdMap.dat";
  private static final String KEY_QBID_MAP = "OpenPlatformQBIdMap.dat";
  private static final String KEY_USER_INFO = "OpenPlatformUserInfo.dat";

  /**
   * Created lazily by getInstance under the class lock.
   */
  private static OpenPlatformAccountManager INSTANCE = null;

  private Map<String, GameAccountRecord> gameUsersByQbOpenId = Collections.synchronizedMap(new HashMap<>());
  /**
   * Keys are the login ids given to setLoginInfo, which getGameAuthInfo looks up as game open ids;
   * values are qbOpenIds used to index gameUsersByQbOpenId.
   */
  private Map<String, String> gameOpenIdByQbOpenId = Collections.synchronizedMap(new HashMap<>());
  /**
   * Maps a record's qqOrWxId to its qbId; only setLoginInfo adds entries.
   */
  private Map<String, String> qbIdByQQOrWxId = Collections.synchronizedMap(new HashMap<>());

  /**
   * Insertion-ordered, so notifyListeners calls listeners in the order they were added.
   */
  private Set<GameAccountListener> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

  /**
   * Volatile so a value set on one thread is seen by isLoggedIn on another; it is never persisted
   * or cleared on user switch.
   */
  private volatile boolean loggedIn;

  /**
   * All three maps are loaded before registering for user switches, so a switch callback clears
   * data that has already been read in; the disk reads run on whichever thread first calls
   * getInstance.
   */
  private OpenPlatformAccountManager() {
    loadGameUserInfo();
    loadIdMap();
    loadQBIdMap();
    QBContext.getInstance().getService(IAccountService.class).addUserSwitchListener(this);
  }

  public static synchronized OpenPlatformAccountManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new OpenPlatformAccountManager();
    }
    return INSTANCE;
  }

  /**
   * 获取GameUserInfo
   */
  public GameAccountRecord getGameAccountByQbOpenId(String qbOpenId) {
    GameAccountRecord gameAccountRecord = gameUsersByQbOpenId.get(qbOpenId);
    LogUtils.d(TAG, "getGameAccountByQbOpenId " + String.format("qbOpenId:%s - GameUserInfo:%s", qbOpenId, gameAccountRecord));
    return gameAccountRecord;
  }

  /**
   * 有效登录态信息
   */
  public GameAccountRecord getGameAuthInfo(String gameOpenId) {
    // Two-step lookup, login id to qbOpenId to record; an unknown login id gives a null key, which
    // finds nothing, so the result is null. Example: after setLoginInfo("g1", record with qbOpenId
    // "q1"), getGameAuthInfo("g1") finds "q1" and returns that record.
    String qbOpenId = gameOpenIdByQbOpenId.get(gameOpenId);
    GameAccountRecord gameUserInfo = getGameAccountByQbOpenId(qbOpenId);
    LogUtils.d(TAG, "getGameAuthInfo: " + gameOpenId + " - " + gameUserInfo);
    return gameUserInfo;
  }

  /**
   * 设置登录态信息
   */
  public void setLoginInfo(String loginId, GameAccountRecord gameAccount) {
    LogUtils.d(TAG, "setLoginInfo: " + loginId + " - " + gameAccount);
    // Without a login id or qbOpenId nothing is stored or written.
    if (TextUtils.isEmpty(loginId) || gameAccount == null || TextUtils.isEmpty(gameAccount.qbOpenId))
      return;

    // Reusing a login id or qbOpenId replaces the earlier entry; each file is then rewritten in
    // full from its current map.
    gameOpenIdByQbOpenId.put(loginId, gameAccount.qbOpenId);
    gameUsersByQbOpenId.put(gameAccount.qbOpenId, gameAccount);
    qbIdByQQOrWxId.put(gameAccount.qqOrWxId, gameAccount.qbId);

    saveGameUserInfo();
    saveIdMap();
    saveQBIdMap();

  }

  /**
   * 持久化到本地磁盘
   */
  private void saveGameUserInfo() {
    LogUtils.d(TAG, "writeGameUserInfoToFile: " + gameUsersByQbOpenId);
    // getBytes here and new String in the loaders both use the platform default charset.
    writeToFile(serializeUserInfos(gameUsersByQbOpenId).getBytes(), KEY_USER_INFO);
  }

  private void loadGameUserInfo() {
    // A missing or unreadable file gives null and the map stays as it was; otherwise putAll adds
    // the parsed entries.
    byte[] content = readFromFile(KEY_USER_INFO);
    if (content != null)
      gameUsersByQbOpenId.putAll(parseUserInfos(new String(content)));
    LogUtils.d(TAG, "readGameUserInfoFromFile: " + gameUsersByQbOpenId);
  }

  private void saveIdMap() {
    LogUtils.d(TAG, "writeIdMapToFile: " + gameOpenIdByQbOpenId);
    writeToFile(serializeIdMap(gameOpenIdByQbOpenId).getBytes(), KEY_ID_MAP);
  }

  private void loadIdMap() {
    byte[] content = readFromFile(KEY_ID_MAP);
    if (content != null)
      gameOpenIdByQbOpenId.putAll(parseIdMap(new String(content)));
    LogUtils.d(TAG, "readIdMapFromFile: " + gameOpenIdByQbOpenId);
  }

  private void saveQBIdMap() {
    LogUtils.d(TAG, "writeQBIdMapToFile: " + qbIdByQQOrWxId);
    writeToFile(serializeIdMap(qbIdByQQOrWxId).getBytes(), KEY_QBID_MAP);
  }

  private void loadQBIdMap() {
    byte[] content = readFromFile(KEY_QBID_MAP);
    if (content != null)
      qbIdByQQOrWxId.putAll(parseIdMap(new String(content)));
    LogUtils.d(TAG, "readQBIdMapFromFile: " + qbIdByQQOrWxId);
  }

  /**
   * Reads the whole file into memory in 1 KB chunks, then decodes it with DataCodec; returns null
   * when the file does not exist or any step throws. Synchronized with writeToFile on the same
   * instance, so a read never overlaps a write from this object.
   */
  private synchronized byte[] readFromFile(String fileName) {
    LogUtils.d(TAG, "readFromFile: " + fileName);
    byte[] obj = null;
    FileInputStream fi = null;
    ByteArrayOutputStream bo = null;
    try {
      File qFile = new File(ContextHolder.getAppContext().getFilesDir(), fileName);
      if (qFile.exists()) {
        fi = new FileInputStream(qFile);
        bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int istart = 0;
        // read returns -1 at end of file, ending the loop.
        while ((istart = fi.read(buffer)) >= 0) {
          bo.write(buffer, 0, istart);
        }
        obj = bo.toByteArray();
        obj = DataCodec.decode(obj, obj.length);
        LogUtils.d(TAG, "readFromFile " + " obj: " + obj);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bo != null) {
        try {
          bo.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fi != null) {
        try {
          fi.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return obj;
  }

  /**
   * Truncates and replaces the file each time; errors are only printed, so callers cannot tell a
   * failed save from a good one and the in-memory maps keep their new values.
   */
  private synchronized void writeToFile(byte[] content, String fileName) {
    LogUtils.d(TAG, "writeToFile file:" + fileName);

    FileOutputStream fo = null;
    try {
      File qFile = new File(ContextHolder.getAppContext().getFilesDir(), fileName);
      fo = new FileOutputStream(qFile);
      // The bytes are turned back into a String because DataCodec.encode is called with a String.
      fo.write(DataCodec.encode(new String(content)));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fo != null) {
        try {
          fo.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * serialize/deserialize
   */
  private String serializeUserInfos(Map<String, GameAccountRecord> gameUsers) {
    // Each record's JSON goes in as a string value rather than a nested object, e.g.
    // {"q1":"{...}"}, and parseUserInfos rebuilds it with new JSONObject on that string. A record
    // whose conversion throws is skipped on its own.
    JSONObject obj = new JSONObject();
    for (String qbOpenId : gameUsers.keySet()) {
      try {
        obj.put(qbOpenId, gameUsers.get(qbOpenId).toJson().toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return obj.toString();
  }

  /**
   * One try wraps the whole loop, so the first bad entry stops parsing and only entries read
   * before it are returned; text that is not a JSON object yields an empty map.
   */
  private Map<String, GameAccountRecord> parseUserInfos(String serialized) {
    Map<String, GameAccountRecord> ret = new HashMap<>();
    try {
      JSONObject obj = new JSONObject(serialized);
      Iterator<String> iterator = obj.keys();
      while (iterator.hasNext()) {
        String qbOpenId = iterator.next();
        String gameUserInfoStr = obj.optString(qbOpenId);
        ret.put(qbOpenId, new GameAccountRecord(new JSONObject(gameUserInfoStr)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  private String serializeIdMap(Map<String, String> idMap) {
    JSONObject obj = new JSONObject();
    for (String key : idMap.keySet()) {
      try {
        obj.put(key, idMap.get(key));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return obj.toString();
  }

  /**
   * Same error handling as parseUserInfos; optString turns a non-string value into its string
   * form.
   */
  private Map<String, String> parseIdMap(String serialized) {
    Map<String, String> ret = new HashMap<>();
    try {
      JSONObject obj = new JSONObject(serialized);
      Iterator<String> iterator = obj.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        String value = obj.optString(key);
        ret.put(key, value);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * on user switch
   */
  @Override
  public void onUserSwitch(String s, String s1) {
    // Only the second argument is checked: when it is empty or equals "default_user" ignoring
    // case, all three maps are emptied and their files deleted; any other value leaves the cache
    // as it is.
    LogUtils.d(TAG, "onUserSwitch(" + s + ", " + s1);
    //reset
    if ("default_user".equalsIgnoreCase(s1) || TextUtils.isEmpty(s1)) {
      LogUtils.d(TAG, "clear");
      gameUsersByQbOpenId.clear();
      gameOpenIdByQbOpenId.clear();
      qbIdByQQOrWxId.clear();
      deleteFile(KEY_USER_INFO);
      deleteFile(KEY_ID_MAP);
      deleteFile(KEY_QBID_MAP);
    }
  }

  /**
   * Resolves the name under the app's files directory; any failure is printed and swallowed.
   */
  public void deleteFile(String fileName) {
    try {
      File qFile = new File(ContextHolder.getAppContext().getFilesDir(), fileName);
      FileUtils.deleteQuietly(qFile);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * listener
   */
  public static interface GameAccountListener {
    void onAccountChanged(String qbId, String oldGameOpenId, String newGameOpenId);
  }

  /**
   * Runs on the caller's thread; null entries are skipped.
   */
  public void notifyListeners(String qbId, String oldGameOpenId, String newGameOpenId) {
    for (GameAccountListener listener : listeners) {
      if (listener != null)
        listener.onAccountChanged(qbId, oldGameOpenId, newGameOpenId);
    }
  }

  /**
   * 游戏页是否已经登陆
   */
  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  /**
   * 通过AccountInfo补充openplatform的用户信息
   */
  public static void fillGameUserInfo(AccountInfo accountInfo, GameAccountRecord gameAccount) {
    // Copies account type, QQ/WX id, qb id, nickname and icon url onto the record; a null on
    // either side makes it a no-op.
    if (accountInfo == null || gameAccount == null)
      return;
    gameAccount.accountType = accountInfo.mType;
    gameAccount.qqOrWxId = accountInfo.getQQorWxId();
    gameAccount.qbId = accountInfo.qbId;
    gameAccount.nickName = accountInfo.nickName;
    gameAccount.iconUrl = accountInfo.iconUrl;
    gameAccount.qbId = accountInfo.qbId;
  }

  /**
   * 判断当前用户和游戏登录态是否一致
   */
  public AccountInfo getMatchingAccountInfo(String gameOpenKey, String qbOpenId) {
    // Returns the current account only when both checks pass: the record found through gameOpenKey
    // has a qbOpenId equal to the given one, and the current user's QQ/WX id equals the record's
    // qqOrWxId, both compared ignoring case. Any miss returns null.
    AccountInfo currentAccount = null;
    GameAccountRecord gameAccount = getInstance().getGameAuthInfo(gameOpenKey);
    if (gameAccount != null) {
      //1. check qb openid
      if (StringUtils.isStringEqualsIgnoreCase(qbOpenId, gameAccount.qbOpenId)) {
        currentAccount = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
        if (StringUtils.isStringEqualsIgnoreCase(currentAccount.getQQorWxId(), gameAccount.qqOrWxId)) {
          return currentAccount;
        } else {
          currentAccount = null;
        }
      }
    }
    return currentAccount;
  }

}
