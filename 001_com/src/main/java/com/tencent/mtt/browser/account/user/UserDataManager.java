/*
 * Keeps the browser's signed-in accounts and per-user data both on disk and in static memory. A
 * static list of AccountInfo records and a map from appid to account id are both guarded by
 * userListLock. getCurrentUser fills them lazily through loadUserInfo, and saveUserListToFile
 * writes them back whenever a put, update or invalidation changes them; appid 50000 holds the
 * current user. If the current-format file is absent, loadUserInfo migrates accounts once from
 * older encrypted files and preferences. Instances also manage the sync key file, per-user
 * directories and setting files, and scaled avatar bitmaps held in a weak cache.
 */
package com.tencent.mtt.browser.account.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.DBUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SerializeUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.SyncUserInfo;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.CipherUtils;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import com.tencent.xiafan.R;

public class UserDataManager {
	/**
	 * Shared preferences opened by getUserPrefs, cached together with the context they were opened
	 * for so a different context reopens them.
	 */
	private static SharedPreferences userPrefs;
	private static Context cachedContext;
	/**
	 * Monitor for currentUser, appIdToUserId and userList; every read or change of those three
	 * statics in this class happens inside it, and callers outside may lock it too since it is
	 * public.
	 */
	public static Object userListLock = new Object();

	/**
	 * Lazily set by getCurrentUser; once it has been called this is never null, because an empty
	 * AccountInfo stands in when no stored user is found.
	 */
	protected static AccountInfo currentUser = null; // 当前登录用户
	/**
	 * Maps an appid to the QQ-or-WeChat id of the account bound to it; the entry for 50000 decides
	 * which account getCurrentUser picks.
	 */
	private static Map<Integer, String> appIdToUserId = null;
	/**
	 * Stored accounts; putUserInfo and updateUserInfo move a replaced account to the end, and
	 * lookups scan from the end.
	 */
	private static List<AccountInfo> userList = null;

	/**
	 * Cached result of getUserDataDir, kept for the life of the process after the first non-null
	 * context.
	 */
	private static File userDataDir = null;

	Context context = null;
	/**
	 * In-memory copy of the sync key, filled by loadSyncKey and overwritten by saveSyncKey before
	 * the file is touched.
	 */
	private String syncKey = null;

	/**
	 * Decoded avatars keyed by file path and type; weak references let the garbage collector
	 * reclaim bitmaps no view still holds.
	 */
	private Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	private Object bitmapCacheLock = new Object();

	/**
	 * Root of the per-user subdirectories used by getUserSubDir, getDefaultUserDir and
	 * getSettingFile.
	 */
	private File userDir;

	/**
	 * Reads the sid flag first, then resolves the data directory so later instance calls can build
	 * per-user paths. The order matters: public settings are merged before user settings, and
	 * mergeUserSettings itself calls getCurrentUserId, which loads the stored accounts.
	 */
	public UserDataManager(Context context) {
		LogUtils.startTiming("UserDataManager init");
		this.context = context;
		AccountConst.sIsSidEnable = PublicSettingManager2.getInstance()
				.getPreferenceDownBoolean("key_accountcenter_is_sid_enable",
						false);
		userDir = getUserDataDir(context);
		// 合并公共设置
		mergePublicSettings();
		// 合并用户设置
		mergeUserSettings();
		// 获取当前用户
		getCurrentUser();
		LogUtils.d("UserDataManager", currentUser != null ? currentUser.toString() : "");
		LogUtils.printCostTime("UserDataManager", "UserDataManager init",
				"UserDataManager init");

	}

	/**
	 * 合并已有的用户设置
	 */
	public void mergeUserSettings() {
		UserSettingManager um = UserSettingManager.getInstance();
		// One-time migration guarded by a flag that defaults to true, so on first run every key of
		// the old prefs file prefixed with the current user id is copied into UserSettingManager.
		if (um.getBoolean(
				"key_need_merge_settings_from_userdatamanager",
				true)) {
			LogUtils.d("UserDataManager",
					"Merge User Settings from UserdataManager start...");
			SharedPreferences sp = getUserPrefs(context);
			if (sp != null) {
				Map<String, ?> all = sp.getAll();
				if (all != null && all.size() > 0) {
					String currUser = getCurrentUserId();
					// Builds the prefix that is stripped from each key; for current user "12345"
					// the stored key "12345_font" is written as "font", and keys of other users
					// are skipped.
					currUser = currUser + "_";
					int pLen = currUser.length();
					try {
						for (Map.Entry<String, ?> entry : all.entrySet()) {
							String key = entry.getKey();
							Object value = entry.getValue();
							if (key != null && key.startsWith(currUser)) {
								key = key.substring(pLen);
							} else {
								continue;
							}
							// Only String, Integer, Long, Boolean and Float values are carried
							// over; other value types are dropped silently.
							if (value instanceof String) {
								um.setString(key, (String) value);
							} else if (value instanceof Integer) {
								um.setInt(key, (Integer) value);
							} else if (value instanceof Long) {
								um.setLong(key, (Long) value);
							} else if (value instanceof Boolean) {
								um.setBoolean(key, (Boolean) value);
							} else if (value instanceof Float) {
								um.setFloat(key, (Float) value);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The flag is cleared even if the loop threw part-way, so a partial merge is never
			// retried.
			um.setBoolean(
					"key_need_merge_settings_from_userdatamanager",
					false);
			LogUtils.d("UserDataManager",
					"Merge User Settings from UserdataManager end.");
		}
	}

	/**
	 * 把UserDataManager公共sp文件中的公共设置合并到公共设置中
	 */
	public static void mergePublicSettings() {
		PublicSettingManager2 ps = PublicSettingManager2.getInstance();
		// One-time copy guarded by its own flag in the public settings; it runs at most once per
		// install however many times getCurrentUser calls it.
		if (ps.getPreferenceDownBoolean(
				"key_need_merge_settings_from_userdatamanager",
				true)) {
			LogUtils.d("UserDataManager",
					"Merge Public Settings from UserdataManager start...");
			PublicSettingManager2 noUserSetting = PublicSettingManager2
					.getInstance();
			SharedPreferences sp = getUserPrefs(ContextHolder
					.getAppContext());
			if (sp != null) {
				Map<String, ?> all = sp.getAll();
				if (all != null && all.size() > 0) {
					try {
						for (Map.Entry<String, ?> entry : all.entrySet()) {
							String key = entry.getKey();
							if (key == null)
								continue;
							Object value = entry.getValue();
							// Only the legacy version flag, the legacy current-user key and
							// per-user icon URL and stWxWeb keys are public settings; the empty
							// statement lets matching keys fall through to the copy while every
							// other key is skipped.
							if ("key_need_update_from_previus_version"
									.equals(key)
									|| "current_user".equals(key)
									|| key.contains("_iconurl")
									|| key.contains("_stWxWeb"))
								;
							else
								continue;
							if (value instanceof String) {
								noUserSetting.setPreferenceDownString(key,
										(String) value);
							} else if (value instanceof Integer) {
								noUserSetting.setPreferenceDownInt(key,
										(Integer) value);
							} else if (value instanceof Long) {
								noUserSetting.setPreferenceDownLong(key,
										(Long) value);
							} else if (value instanceof Boolean) {
								noUserSetting.setPreferenceDownBoolean(key,
										(Boolean) value);
							} else if (value instanceof Float) {
								noUserSetting.setPreferenceDownFloat(key,
										(Float) value);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			PublicSettingManager2
					.getInstance()
					.setPreferenceDownBoolean(
							"key_need_merge_settings_from_userdatamanager",
							false);
			LogUtils.d("UserDataManager",
					"Merge Public Settings from UserdataManager end.");
		}
	}

	/**
	 * 返回当前账号信息
	 */
	public static AccountInfo getCurrentUser() {
		// On the first call with no user in memory, public settings are merged first so that the
		// legacy keys used by migration can be read, then the stored list is loaded and the
		// account bound to appid 50000 becomes current.
		synchronized (userListLock) {
			if (currentUser != null) {
			} else {
				mergePublicSettings();
				if (currentUser == null) {
					loadUserInfo();
					currentUser = getUserInfoByAppId(50000);
				}
				// No stored current user, or a file that failed to load, yields an empty
				// AccountInfo, so callers never see null.
				if (currentUser == null) {
					LogUtils.d("UserDataManager", "current user is default user");
					currentUser = new AccountInfo();
				}
			}
			return currentUser;
		}
	}

	/**
	 * 设置当前账号信息
	 */
	public boolean setCurrentUser(AccountInfo accountInfo) {
		boolean result = false;
		// An account without a QQ-or-WeChat id is refused and the current user is left unchanged.
		if (accountInfo == null || TextUtils.isEmpty(accountInfo.getQQorWxId())) {
			return false;
		}

		synchronized (userListLock) {
			currentUser = accountInfo;
		}
		// Also binds the account to appid 50000 in the map and persists the whole list, so the
		// next process start restores it as current.
		result = saveUserInfoForced(50000, accountInfo);

		return result;
	}

	/**
	 * 保存账号信息
	 */
	public void saveUserInfo(int appid, AccountInfo accountInfo) {
		saveUserInfoForced(appid, accountInfo);
	}

	private static boolean saveUserInfoForced(int appid, AccountInfo accountInfo) {
		return putUserInfo(appid, accountInfo, true);
	}

	/**
	 * Rejects a negative appid or an account without id. Otherwise it binds the appid to the id,
	 * replaces any stored entry with the same id compared case-insensitively by appending the new
	 * object, and writes the whole list to disk. The needAddToList argument does not change what
	 * happens.
	 */
	private static boolean putUserInfo(int appid, AccountInfo accountInfo,
			boolean needAddToList) {
		boolean result = false;
		if (appid < 0 || accountInfo == null
				|| TextUtils.isEmpty(accountInfo.getQQorWxId())) {
			LogUtils.d("UserDataManager", "saveUserInfo, param invalidate, appid="
					+ appid);
			return false;
		}

		LogUtils.d("UserDataManager", "saveUserInfo, appid=" + appid
				+ ", userinfo=" + accountInfo);
		synchronized (userListLock) {
			if (appIdToUserId == null) {
				appIdToUserId = new HashMap<Integer, String>();
			}
			if (userList == null) {
				userList = new ArrayList<AccountInfo>();
			}
			appIdToUserId.put(appid, accountInfo.getQQorWxId());
			// Scans backwards so removing index i leaves the indices still to visit valid; entries
			// without an id are pruned on the way, and the scan stops at the first match from the
			// end.
			for (int i = userList.size() - 1; i >= 0; i--) {
				AccountInfo info = userList.get(i);
				if (info == null || TextUtils.isEmpty(info.getQQorWxId())) {
					LogUtils.d("UserDataManager",
							"saveUserInfo, find an empty user info, remove it");
					userList.remove(i);
				} else if (accountInfo.getQQorWxId().equalsIgnoreCase(
								info.getQQorWxId())) {
					LogUtils.d("UserDataManager",
							"saveUserInfo, find an match info");
					userList.remove(i);
					break;
				}
			}
			userList.add(accountInfo);
		}
		// Saved outside the lock; saveUserListToFile takes the lock itself while writing the map
		// and the list.
		saveUserListToFile();
		result = true;

		return result;
	}

	/**
	 * Replaces a stored account only when some appid is already bound to its id; an empty map, an
	 * empty list or no binding returns without changing or saving anything.
	 */
	public static void updateUserInfo(AccountInfo accountInfo) {
		synchronized (userListLock) {
			if (appIdToUserId == null || appIdToUserId.size() <= 0) {
				LogUtils.d("UserDataManager",
						"update user info: businiss map is empty, WRONG!!!");
				return;
			}
			if (userList == null || userList.size() <= 0) {
				LogUtils.d("UserDataManager",
						"update user info: user list is empty, WRONG!!!");
				return;
			}
			boolean matchBussiness = false;
			for (Entry<Integer, String> entry : appIdToUserId.entrySet()) {
				if (StringUtils.isStringEqualsIgnoreCase(
						accountInfo.getQQorWxId(), entry.getValue())) {
					matchBussiness = true;
					break;
				}
			}
			if (!matchBussiness) {
				LogUtils.d("UserDataManager",
						"update user info: no businiss found, WRONG!!!");
				return;
			} else {
				LogUtils.d("UserDataManager",
						"update user info: businiss found, update!!!");
			}
			for (int i = userList.size() - 1; i >= 0; i--) {
				AccountInfo info = userList.get(i);
				if (info == null || TextUtils.isEmpty(info.getQQorWxId())) {
					LogUtils.d("UserDataManager",
							"update user info, find an empty user info, remove it");
					userList.remove(i);
				} else if (accountInfo.getQQorWxId().equalsIgnoreCase(
						info.getQQorWxId())) {
					LogUtils.d("UserDataManager",
							"update user info, find an match info");
					userList.remove(i);
					break;
				}
			}
			userList.add(accountInfo);
		}
		saveUserListToFile();
	}

	/**
	 * Writes the map and the list to a side file and then puts it in place of the main file, so an
	 * exception while writing leaves the previous main file untouched. The layout is: short map
	 * size; per entry an int appid and a UTF id; short list size; per account a short byte length
	 * and the encrypted serialized AccountInfo.
	 */
	public static void saveUserListToFile() {
		boolean saveSuccess = false;
		DataOutputStream dos = null;
		try {
			File on = new File(getAppUserDataDir(), "user_ticket_info_54");
			File nn = new File(getAppUserDataDir(), "user_ticket_info_54_bak");
			if (!nn.exists()) {
				nn.createNewFile();
			}
			dos = new DataOutputStream(FileUtils.openOutputStream(nn));
			// The lock is held only while the two collections are serialized, so the file holds
			// one consistent snapshot of map and list.
			synchronized (userListLock) {
				LogUtils.d("UserDataManager", "save businiss user map");
				dos.writeShort(appIdToUserId.size());
				Iterator<Entry<Integer, String>> biter = appIdToUserId
						.entrySet().iterator();
				while (biter.hasNext()) {
					Entry<Integer, String> entry = biter.next();
					int appid = entry.getKey();
					String userName = entry.getValue();
					dos.writeInt(appid);
					dos.writeUTF(userName);
					LogUtils.d("UserDataManager", "save businiss user map, appid="
							+ appid + ", userName=" + userName);
				}
				LogUtils.d("UserDataManager", "save user list");
				dos.writeShort(userList.size());
				Iterator<AccountInfo> iter = userList.iterator();
				while (iter.hasNext()) {
					AccountInfo info = iter.next();
					if (info == null || TextUtils.isEmpty(info.getQQorWxId())) {
						LogUtils.d("UserDataManager",
								"save user list, find an empty user info");
						continue;
					}
					// Each account is serialized and then encrypted separately, and its length is
					// written as a short, so one record must stay within 32767 bytes.
					byte[] bytes = SerializeUtils.serialize(info);
					byte[] resultBytes = CipherUtils.encrypt(bytes);
					dos.writeShort(resultBytes.length);
					dos.write(resultBytes, 0, resultBytes.length);
					LogUtils.d("UserDataManager", "save user list, user=" + info);
				}
			}
			if (on.exists()) {
				on.delete();
			}
			nn.renameTo(on);
			saveSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			saveSuccess = false;
		} catch (OutOfMemoryError e) {
			saveSuccess = false;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After a successful save the legacy-version flag is cleared, so loadUserInfo will not
		// attempt the old-format migration again.
		if (true == saveSuccess) {
			PublicSettingManager2
					.getInstance()
					.setPreferenceDownBoolean(
							"key_need_update_from_previus_version",
							false);
		}
	}

	/**
	 * Reads the file written by saveUserListToFile into the two collections the caller passes in,
	 * in the same field order. It returns true only when at least one account other than
	 * "default_user" was read; a missing file, any exception or running out of memory gives false.
	 */
	private static boolean loadUserListFromFile(
			HashMap<Integer, String> userMap, ArrayList<AccountInfo> userList) {
		boolean bLoadSucc = false;
		File on = new File(getAppUserDataDir(), "user_ticket_info_54");
		if (null == on || false == on.exists()) {
			return false;
		}
		if (null == userMap) {
			userMap = new HashMap<Integer, String>();
		}
		if (null == userList) {
			userList = new ArrayList<AccountInfo>();
		}
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(FileUtils.openInputStream(on));
			LogUtils.d("UserDataManager", "load user map");
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				int appid = dis.readInt();
				String userName = dis.readUTF();
				userMap.put(appid, userName);
				LogUtils.d("UserDataManager", "load user map, appid=" + appid
						+ ", username=" + userName);
			}

			LogUtils.d("UserDataManager", "load user list");
			short count = dis.readShort();
			for (int i = 0; i < count; i++) {
				// Each record is a short length followed by that many encrypted bytes; the
				// buffer's position gives how many bytes were actually read for decryption.
				int size = dis.readShort();
				ByteBuffer buf = FileUtils.read(dis, size);
				byte[] tmpBytes = buf.array();
				int len2 = buf.position();
				tmpBytes = CipherUtils.decrypt(tmpBytes, len2);
				FileUtils.getInstance().releaseByteBuffer(buf);
				AccountInfo info = (AccountInfo) SerializeUtils
						.deserialize(tmpBytes);
				if (info != null
						&& !StringUtils.isStringEqualsIgnoreCase(info.getQQorWxId(),
								"default_user")) {
					userList.add(info);
					LogUtils.d("UserDataManager", "load user list, userinfo=" + info);
				}
			}
			bLoadSucc = userList.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			bLoadSucc = false;
		} catch (OutOfMemoryError e) {
			bLoadSucc = false;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bLoadSucc;
	}

	/**
	 * Loads into fresh collections and swaps them into the statics only on success, so a failed
	 * read never replaces lists already in memory. On failure, while the legacy flag is still
	 * true, it tries the single-user and per-appid legacy files, and after that the older
	 * "usersetting" list looked up by the legacy current_user key.
	 */
	public static void loadUserInfo() {
		LogUtils.d("UserDataManager", "load user info");
		HashMap<Integer, String> userMap = new HashMap<Integer, String>();
		ArrayList<AccountInfo> userList = new ArrayList<AccountInfo>();
		boolean bLoadSucc = loadUserListFromFile(userMap, userList);
		if (true == bLoadSucc) {
			synchronized (userListLock) {
				appIdToUserId = userMap;
				UserDataManager.userList = userList;
			}
			LogUtils.d("UserDataManager", "load user info from 54 succ");
		} else {
			LogUtils.d("UserDataManager", "load user info from 54 failed");
			// 需要进行版本升级处理
			if (PublicSettingManager2.getInstance().getPreferenceDownBoolean(
					"key_need_update_from_previus_version", true)) {
				SyncUserInfo userInfo53 = loadLegacyUserInfo();
				HashMap<Integer, SyncUserInfo> authUserInfo53Map = loadLegacyAuthUserInfo();
				// Migration counts as possible when the legacy single-user file decoded or the
				// per-appid legacy file gave at least one entry.
				bLoadSucc = false;
				if (userInfo53 != null
						|| (authUserInfo53Map != null && authUserInfo53Map.size() > 0)) {
					bLoadSucc = true;
				}
				if (true == bLoadSucc) {
					LogUtils.d("UserDataManager", "load user info from 53 succ, go update");
					migrateUserInfo(userInfo53, authUserInfo53Map);
				} else {
					LogUtils.d("UserDataManager", "load user info from 53 failed");
					// 需要进行版本升级处理
					String qqId = getLegacyCurrentUser();
					SyncUserInfo userInfoBefore53 = findLegacyUser(qqId);
					if (userInfoBefore53 == null
							|| TextUtils.isEmpty(userInfoBefore53.getQQorWxId())) {
						LogUtils.d("UserDataManager",
								"load user info before from 53 failed");
					} else {
						LogUtils.d("UserDataManager",
								"load user info from before 53 succ, go update");
						migrateUserInfo(userInfoBefore53, null);
					}
				}
			}
		}
	}

	/**
	 * Converts the legacy records and binds the single user to appid 50000 and each auth entry to
	 * its own appid. A final save runs once anything was converted, and a successful save clears
	 * the legacy flag.
	 */
	private static void migrateUserInfo(SyncUserInfo legacyUserInfo,
			HashMap<Integer, SyncUserInfo> multiAuthLegacyMap) {
		LogUtils.d("UserDataManager", "updateUserInfoTo54");
		boolean needUpdate = false;
		if (legacyUserInfo != null
				&& !TextUtils.isEmpty(legacyUserInfo.getQQorWxId())) {
			LogUtils.d("UserDataManager",
					"updateUserInfoTo54, update account center userinfo");
			AccountInfo ai = toAccountInfo(legacyUserInfo);
			putUserInfo(50000, ai, false);
			needUpdate = true;
		}
		if (multiAuthLegacyMap != null && multiAuthLegacyMap.size() > 0) {
			LogUtils.d("UserDataManager", "updateUserInfoTo54, update auth user info");
			for (Entry<Integer, SyncUserInfo> entry : multiAuthLegacyMap
					.entrySet()) {
				putUserInfo(entry.getKey(), toAccountInfo(entry.getValue()),
						false);
				needUpdate = true;
			}
		}
		if (true == needUpdate) {
			saveUserListToFile();
		}
	}

	/**
	 * loginType 2 matches against qbId, loginType 1 against the QQ-or-WeChat id, both ignoring
	 * case; any other type finds nothing and returns null. Null entries met during the scan are
	 * removed from the shared list.
	 */
	public AccountInfo getUserInfoByUin(String uin, int loginType) {
		LogUtils.d("UserDataManager", "get user info by appid");
		AccountInfo info = null;
		if (TextUtils.isEmpty(uin)) {
			LogUtils.d("UserDataManager", "getUserInfoByUIN, uin is invalidate");
			return null;
		}
		synchronized (userListLock) {
			if (userList == null || userList.size() <= 0) {
				LogUtils.d("UserDataManager", "getUserInfoByUIN, mUserList is empty");
				return null;
			}
			for (int i = userList.size() - 1; i >= 0; i--) {
				info = userList.get(i);
				if (info == null) {
					LogUtils.d("UserDataManager",
							"getUserInfoByUIN, find an empty userinfo");
					userList.remove(i);
				} else {
					if (loginType == 2) {
						if (uin.equalsIgnoreCase(info.qbId)) {
							LogUtils.d("UserDataManager",
									"getUserInfoByUIN, find match userinfo, info="
											+ info);
							return info;
						}
					} else if (loginType == 1) {
						if (uin.equalsIgnoreCase(info.getQQorWxId())) {
							LogUtils.d("UserDataManager",
									"getUserInfoByUIN, find match userinfo, info="
											+ info);
							return info;
						}
					}
				}
			}
			LogUtils.d("UserDataManager",
					"getUserInfoByUIN, can not find match userinfo, somethind wrong during save user info");
		}
		return null;
	}

	/**
	 * Resolves the appid to an account id through the map, then scans the list from the end so the
	 * most recently stored entry with that id wins.
	 */
	public static AccountInfo getUserInfoByAppId(int appid) {
		LogUtils.d("UserDataManager", "get user info by appid");
		if (appid < 0) {
			LogUtils.d("UserDataManager",
					"getUserInfoByID, appid is invalidate, appid=" + appid);
			return null;
		}
		AccountInfo info = null;
		synchronized (userListLock) {
			if (appIdToUserId == null || appIdToUserId.size() <= 0) {
				LogUtils.d("UserDataManager",
						"getUserInfoByID, mBusinissUserMap is empty");
				return null;
			}
			if (userList == null || userList.size() <= 0) {
				LogUtils.d("UserDataManager", "getUserInfoByID, mUserList is empty");
				return null;
			}
			String userName = appIdToUserId.get(appid);
			if (TextUtils.isEmpty(userName)) {
				LogUtils.d("UserDataManager", "getUserInfoByID, appid:" + appid
						+ " has no user related");
				return null;
			}
			for (int i = userList.size() - 1; i >= 0; i--) {
				info = userList.get(i);
				if (info == null) {
					LogUtils.d("UserDataManager",
							"getUserInfoByID, find an empty userinfo");
					userList.remove(i);
				} else {
					if (userName.equalsIgnoreCase(info.getQQorWxId())) {
						LogUtils.d("UserDataManager",
								"getUserInfoByID, find match userinfo, info=" + info);
						return info;
					}
				}
			}
			LogUtils.d("UserDataManager",
					"getUserInfoByID, can not find match userinfo, somethind wrong during save user info");
		}
		return null;
	}
	
	/**
	 * Because getCurrentUser never returns null, only an empty id needs the "default_user"
	 * fallback used to name per-user files and prefs.
	 */
	public static String getCurrentUserId() {
		String currUserId = getCurrentUser().getQQorWxId();
		if (TextUtils.isEmpty(currUserId)) {
			currUserId = "default_user";
		}
		return currUserId;
	}

	public static String getCurrentQbId() {
		String qbId = getCurrentUser().qbId;
		if (TextUtils.isEmpty(qbId)) {
			qbId = "";
		}
		return qbId;
	}

	/**
	 * Reads the file fresh each time into local collections and leaves the statics untouched, so a
	 * process can see what another process last saved. Every failure path returns an empty
	 * AccountInfo instead of null.
	 */
	public static AccountInfo getCurrentUserInfoForMultiProcess() {
		HashMap<Integer, String> userMap = new HashMap<Integer, String>();
		ArrayList<AccountInfo> userList = new ArrayList<AccountInfo>();
		boolean bLoadSucc = loadUserListFromFile(userMap, userList);
		if (true == bLoadSucc) {
			String userName = null;
			if (userMap == null || userMap.size() <= 0) {
				LogUtils.d("UserDataManager",
						"getCurrentUserInfoForMutiProcess, userMap is empty");
				return new AccountInfo();
			}
			if (userList == null || userList.size() <= 0) {
				LogUtils.d("UserDataManager",
						"getCurrentUserInfoForMutiProcess, userList is empty");
				return new AccountInfo();
			}
			userName = userMap.get(50000);
			if (TextUtils.isEmpty(userName)) {
				LogUtils.d("UserDataManager",
						"getCurrentUserInfoForMutiProcess, has no user related");
				return new AccountInfo();
			}
			for (int i = userList.size() - 1; i >= 0; i--) {
				AccountInfo info = userList.get(i);
				if (info == null) {
					LogUtils.d("UserDataManager",
							"getCurrentUserInfoForMutiProcess, find an empty userinfo");
					userList.remove(i);
				} else {
					if (userName.equalsIgnoreCase(info.getQQorWxId())) {
						LogUtils.d("UserDataManager",
								"getCurrentUserInfoForMutiProcess, find match userinfo, info="
										+ info);
						return info;
					}
				}
			}
		}
		return new AccountInfo();
	}

	/**
	 * The legacy single-user file holds one whole encrypted, serialized SyncUserInfo; a missing
	 * file or running out of memory gives null.
	 */
	private static SyncUserInfo loadLegacyUserInfo() {
		SyncUserInfo user = null;
		FileInputStream fscurrentuser = null;
		try {
			File file = new File(getAppUserDataDir(), "user_ticket_info");
			if (file == null || !file.exists()) {
				return null;
			}
			ByteBuffer buf = FileUtils.read(file);
			byte[] tmpBytes = buf.array();
			int len = buf.position();
			tmpBytes = CipherUtils.decrypt(tmpBytes, len);
			FileUtils.getInstance().releaseByteBuffer(buf);
			user = (SyncUserInfo) SerializeUtils.deserialize(tmpBytes);
		} catch (OutOfMemoryError e) {
			user = null;
		} finally {
			try {
				if (fscurrentuser != null) {
					fscurrentuser.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Legacy layout: short count; per entry an int appid, a short length and that many encrypted
	 * serialized bytes. A missing file gives null, while a read error part-way returns the entries
	 * read so far.
	 */
	private static HashMap<Integer, SyncUserInfo> loadLegacyAuthUserInfo() {
		HashMap<Integer, SyncUserInfo> infos = new HashMap<Integer, SyncUserInfo>();
		File file = new File(getAppUserDataDir(), "user_auth_info");
		if (file == null || !file.exists()) {
			return null;
		}
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(FileUtils.openInputStream(file));
			short count = dis.readShort();
			for (int i = 0; i < count; i++) {
				int appid = dis.readInt();
				int size = dis.readShort();
				ByteBuffer buf = FileUtils.read(dis, size);
				byte[] tmpBytes = buf.array();
				int len = buf.position();
				tmpBytes = CipherUtils.decrypt(tmpBytes, len);
				FileUtils.getInstance().releaseByteBuffer(buf);
				SyncUserInfo user = (SyncUserInfo) SerializeUtils
						.deserialize(tmpBytes);
				infos.put(appid, user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * Reads the legacy current_user public key, with an empty value treated as "default_user".
	 */
	private static String getLegacyCurrentUser() {
        PublicSettingManager2 psm = PublicSettingManager2.getInstance();
		String qqId = psm.getPreferenceDownValue("current_user",
				"default_user");
		if (TextUtils.isEmpty(qqId)) {
			qqId = "default_user";
		}
		return qqId;
	}

	/**
	 * The first non-null context fixes the directory for the rest of the process; later calls
	 * return the cached File whatever context they pass.
	 */
	public static File getUserDataDir(Context context) {
		if (context == null) {
			return null;
		}

		if (userDataDir != null) {
			return userDataDir;
		}

		userDataDir = context.getDir("userdata", Context.MODE_PRIVATE);

		return userDataDir;
	}

	public static File getAppUserDataDir() {
		return getUserDataDir(ContextHolder.getAppContext());
	}

	/**
	 * Field-by-field conversion from the legacy type; isLogined is copied here, unlike in
	 * copyAccountInfo.
	 */
	public static AccountInfo toAccountInfo(SyncUserInfo legacyInfo) {
		AccountInfo newInfo = new AccountInfo();
		newInfo.nickName = legacyInfo.nickName;
		newInfo.iconUrl = legacyInfo.iconUrl;
		newInfo.qbId = legacyInfo.qbId;
		newInfo.mType = legacyInfo.mType;
		newInfo.qq = legacyInfo.qq;
		newInfo.password = legacyInfo.password;
		newInfo.sid = legacyInfo.sid;
		newInfo.stWxWeb = legacyInfo.stWxWeb;
		newInfo.isLogined = legacyInfo.isLogined;
		newInfo.A2 = legacyInfo.A2;
		newInfo.skey = legacyInfo.skey;
		newInfo.access_token = legacyInfo.access_token;
		newInfo.expires_in = legacyInfo.expires_in;
		newInfo.refresh_token = legacyInfo.refresh_token;
		newInfo.openid = legacyInfo.openid;
		newInfo.scope = legacyInfo.scope;
		newInfo.sex = legacyInfo.sex;
		newInfo.language = legacyInfo.language;
		newInfo.city = legacyInfo.city;
		newInfo.province = legacyInfo.province;
		newInfo.country = legacyInfo.country;
		newInfo.provilege = legacyInfo.provilege;
		newInfo.unionid = legacyInfo.unionid;
		return newInfo;
	}

	/**
	 * Overwrites toInfo in place, including refresh_token_setTime, while leaving its isLogined
	 * unchanged.
	 */
	public static void copyAccountInfo(AccountInfo toInfo,
			AccountInfo newInfo) {
		toInfo.nickName = newInfo.nickName;
		toInfo.iconUrl = newInfo.iconUrl;
		toInfo.qbId = newInfo.qbId;
		toInfo.mType = newInfo.mType;
		toInfo.qq = newInfo.qq;
		toInfo.password = newInfo.password;
		toInfo.sid = newInfo.sid;
		toInfo.stWxWeb = newInfo.stWxWeb;
		toInfo.A2 = newInfo.A2;
		toInfo.skey = newInfo.skey;
		toInfo.access_token = newInfo.access_token;
		toInfo.expires_in = newInfo.expires_in;
		toInfo.refresh_token = newInfo.refresh_token;
		toInfo.openid = newInfo.openid;
		toInfo.scope = newInfo.scope;
		toInfo.sex = newInfo.sex;
		toInfo.language = newInfo.language;
		toInfo.city = newInfo.city;
		toInfo.province = newInfo.province;
		toInfo.country = newInfo.country;
		toInfo.provilege = newInfo.provilege;
		toInfo.unionid = newInfo.unionid;
		toInfo.refresh_token_setTime = newInfo.refresh_token_setTime;
	}

	/**
	 * Matches the legacy qq field with case-sensitive equals, unlike the case-insensitive lookups
	 * on the new list.
	 */
	private static SyncUserInfo findLegacyUser(String qqid) {
		SyncUserInfo legacyUser = null;
		if (TextUtils.isEmpty(qqid)) {
			return null;
		}
		ArrayList<SyncUserInfo> infos = loadLegacyUserList();
		if (infos == null) {
			return null;
		}
		Iterator<SyncUserInfo> iter = infos.iterator();
		while (iter.hasNext()) {
			legacyUser = iter.next();
			if (qqid.equals(legacyUser.qq)) {
				return legacyUser;
			}
		}
		return null;
	}

	/**
	 * Turns every failure into null so loadUserInfo logs and skips this migration step; running
	 * out of memory is also reported to the memory statistics service.
	 */
	private static ArrayList<SyncUserInfo> loadLegacyUserList() {
		ArrayList<SyncUserInfo> userList = null;
		Context context = ContextHolder.getAppContext();
		File file = new File(getAppUserDataDir(), "usersetting");
		try {
			userList = readUserList(context, file);
		} catch (IOException e) {
			e.printStackTrace();
			userList = null;
		} catch (OutOfMemoryError e) {
			IMemoryUsageStatService service = QBContext.getInstance()
					.getService(IMemoryUsageStatService.class);
			service.reportOutOfMemory(0);
			userList = null;
		}catch (Exception e){
	    	
	    }
		return userList;
	}

	/**
	 * Legacy layout: int count; per user an int length plus encrypted qq, an int length plus
	 * encrypted password, then UTF nickname, UTF sid and a boolean login state. An empty file
	 * yields an empty list.
	 */
	private static ArrayList<SyncUserInfo> readUserList(Context context, File file)
			throws IOException {
		LogUtils.d("UserDataManager", "loadUserList...");
		ArrayList<SyncUserInfo> userList = new ArrayList<SyncUserInfo>();
		if (file != null && file.exists()) {
			InputStream is = null;
			DataInputStream dis = null;
			try {
				is = FileUtils.openInputStream(file);
				if (is != null) {
					dis = new DataInputStream(is);
					if (dis.available() == 0) {
						return userList;
					}
					PublicSettingManager2 pref = PublicSettingManager2
							.getInstance();
					int curSize = dis.readInt();
					for (int i = 0; i < curSize; i++) {
						SyncUserInfo user = new SyncUserInfo();
						int size = dis.readInt();
						byte[] tmpBytes = new byte[size];
						dis.readFully(tmpBytes, 0, size);
						byte[] qqnum = CipherUtils.decrypt(tmpBytes, tmpBytes.length);
						user.qq = new String(qqnum);
						size = dis.readInt();
						tmpBytes = new byte[size];
						dis.readFully(tmpBytes, 0, size);
						byte[] pwd = CipherUtils.decrypt(tmpBytes, tmpBytes.length);
						user.password = new String(pwd);
						user.nickName = dis.readUTF();
						user.sid = dis.readUTF();
						user.isLogined = dis.readBoolean();
						// Icon URL and stWxWeb come from public prefs only for real users;
						// "default_user" or an empty qq gets nulls.
						if (!TextUtils.isEmpty(user.qq)
								&& !"default_user".equals(user.qq)) {
							user.iconUrl = pref.getPreferenceDownValue(
									user + "_iconurl", "");
							user.stWxWeb = pref.getPreferenceDownValue(user
									+ "_stWxWeb", "");
						} else {
							user.iconUrl = null;
							user.stWxWeb = null;
						}
						userList.add(user);
					}
				}
			} catch (IOException e) {
				throw e;
			} catch (OutOfMemoryError e) {
				throw e;
			} finally {
				if (is != null) {
					is.close();
				}
				if (dis != null) {
					dis.close();
				}
			}

			// A2 and skey live in the separate extended file and are joined to users by qq.
			if (userList != null && userList.size() > 0) {
				HashMap<String, SyncUserInfo> mapUserEx = readUserListEx(context);
				if (mapUserEx != null) {
					Iterator<SyncUserInfo> iter = userList.iterator();
					SyncUserInfo user = null;
					while (iter.hasNext()) {
						user = iter.next();
						if (!TextUtils.isEmpty(user.qq)) {
							SyncUserInfo userex = mapUserEx.get(user.qq);
							if (userex != null) {
								user.A2 = userex.A2;
								user.skey = userex.skey;
							}
						}
					}
				}
			}
		}
		return userList;
	}

	/**
	 * Extended legacy layout per record: an encrypted qq, a visibility flag, UTF icon URL, UTF
	 * stWxWeb, encrypted A2 and skey, two UTF strings, then two length-prefixed blocks. The last
	 * four are read only so the stream reaches the next record.
	 */
	private static HashMap<String, SyncUserInfo> readUserListEx(Context context)
			throws IOException {
		LogUtils.d("UserDataManager", "loadUserListEx...");
		HashMap<String, SyncUserInfo> mapUserEx = new HashMap<String, SyncUserInfo>();
		File file = new File(getAppUserDataDir(), "usersetting_ex");
		if (file != null && file.exists()) {
			InputStream is = null;
			DataInputStream dis = null;
			try {
				is = FileUtils.openInputStream(file);
				if (is != null) {
					dis = new DataInputStream(is);
					if (dis.available() == 0) {
						return mapUserEx;
					}
					int curSize = dis.readInt();
					for (int i = 0; i < curSize; i++) {
						SyncUserInfo user = new SyncUserInfo();
						int size = dis.readInt();
						byte[] tmpBytes = new byte[size];
						dis.readFully(tmpBytes, 0, size);
						byte[] qqnum = CipherUtils.decrypt(tmpBytes, tmpBytes.length);
						user.qq = new String(qqnum);
						user.isVisibled = dis.readBoolean();
						user.iconUrl = dis.readUTF();
						user.stWxWeb = dis.readUTF();
						size = dis.readInt();
						tmpBytes = new byte[size];
						dis.readFully(tmpBytes, 0, size);
						byte[] A2 = CipherUtils.decrypt(tmpBytes, tmpBytes.length);
						user.A2 = new String(A2);
						size = dis.readInt();
						tmpBytes = new byte[size];
						dis.readFully(tmpBytes, 0, size);
						byte[] sKey = CipherUtils.decrypt(tmpBytes, tmpBytes.length);
						user.skey = new String(sKey);
						dis.readUTF();
						dis.readUTF();
						size = dis.readInt();
						tmpBytes = new byte[size];
						dis.read(tmpBytes, 0, size);
						size = dis.readInt();
						tmpBytes = new byte[size];
						dis.read(tmpBytes, 0, size);
						if (!TextUtils.isEmpty(user.qq)) {
							mapUserEx.put(user.qq, user);
						}
					}
				}
			} catch (IOException e) {
				throw e;
			} finally {
				if (is != null) {
					is.close();
				}
				if (dis != null) {
					dis.close();
				}
			}
		}
		return mapUserEx;
	}

	private static SharedPreferences getUserPrefs(Context context) {
		if (context == null) {
			return null;
		}

		// The legacy prefs file kept in the data directory is copied into the shared_prefs
		// directory once, only when no copy exists yet, before being opened in multi-process mode.
		if (cachedContext != context || userPrefs == null) {
			File srcFile = new File(getUserDataDir(context),
					"usersetting_pref");
			if (srcFile != null && srcFile.exists()) {
				File dstFile = FileUtils.getSharedPrefsFile(context,
						"usersetting_pref.xml");
				if (dstFile != null && !dstFile.exists()) {
					FileUtils.copyFileToSharePrefsDir(context, srcFile, dstFile);
				}
			}
			userPrefs = QBSharedPreferences.getSharedPreferences(context,
					"usersetting_pref", Context.MODE_MULTI_PROCESS);
			cachedContext = context;
		}

		return userPrefs;
	}
	
	/**
	 * Returns the cached key when set; otherwise the "userdata" file holds an int length and that
	 * many encrypted bytes. The decrypted result is cached only when the file exists and reading
	 * reaches the end of the try block, so a missing file is checked again on the next call.
	 */
	public String loadSyncKey() {
		String resultStr = null;
		if(syncKey != null) {
			resultStr = syncKey;
		} else {
			File file = new File(getAppUserDataDir(), "userdata");
			if(file != null && file.exists()) {
				InputStream is = null;
				DataInputStream is2 = null;
				try {
					is = FileUtils.openInputStream(file);
					if(is != null) {
						is2 = new DataInputStream(is);
						if(is2.available() == 0) {
							return null;
						}
						int length = is2.readInt();
						byte[] key = new byte[length];
						is2.readFully(key, 0, length);
						byte[] plaintext = CipherUtils.decrypt(key, key.length);
						resultStr = new String(plaintext);
					}
				} catch (Exception e) {
					e.printStackTrace(); 
				} catch (OutOfMemoryError e) {
				}finally {
					try {
						if(is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if(is2 != null) {
								is2.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
							
					}
				}
				syncKey = resultStr;
			}
		}
		return resultStr;
	}
	
	/**
	 * The cache is updated before any disk work, so loadSyncKey returns the new key even if
	 * writing fails. An empty key deletes the file and returns false; otherwise the encrypted
	 * UTF-8 bytes are written with an int length prefix.
	 */
	public boolean saveSyncKey(String key) {
		boolean result = false;
		LogUtils.d("UserDataManager", "saveSyncKey");
		syncKey = key;
		File file = new File(getAppUserDataDir(), "userdata");
		if (TextUtils.isEmpty(key)) {
			if (file.exists()) {
				file.delete();
			}
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				byte[] keyBuffer = CipherUtils.encrypt(key.getBytes("UTF-8"));
				dos.writeInt(keyBuffer.length);
				dos.write(keyBuffer, 0, keyBuffer.length);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					dos.flush();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}

			// The whole record is built in memory first and written to the file in a single save.
			byte [] buf = baos.toByteArray();
			if(buf != null) {
				try{
					if(!file.exists()) {
						file.createNewFile();
					}
					FileUtils.save(file, buf);
				}catch(Exception e){
					e.printStackTrace();
					result = false;
				}
			}
			
		}
		return result;
	}

    @Deprecated
	public static String getCurrentUserQQ(Context context) {
		String currUserId = getCurrentUser().getQQorWxId();
		if (TextUtils.isEmpty(currUserId)) {
			currUserId = "default_user";
		}
		return currUserId;
	}

	/**
	 * type 0 reads "accounticon", type 1 "settingicon" and any other "icon"; a missing variant
	 * falls back to "icon". A live cached bitmap is returned as is, otherwise the file is decoded,
	 * scaled to size by size and cached. An empty user or a failed decode gives null.
	 */
	public Bitmap getUserIcon(boolean big, String currentUser, int size,
			int view, int type) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(currentUser)) {
			Bitmap origin = null;
			File file = null;
			try {
				String name;
				switch (type) {
				case 0:
					name = "accounticon";
					break;
				case 1:
					name = "settingicon";
					break;
				default:
					name = "icon";
					break;
				}
				file = new File(getUserSubDir(currentUser), name);
				if (!file.exists()) {
					file = new File(getUserSubDir(currentUser), "icon");
				}
				if (file.exists()) {
					Bitmap cachedBitmap = getCachedIcon(file.getAbsolutePath(),
							type, size, view);
					if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
						return cachedBitmap;
					}
				}
				Log.d("TMYACCOUNT", "sizeType=" + type + " file size="
						+ file.length());
				origin = FileUtils.getImage(file, size, view);
			} catch (OutOfMemoryError e) {
				origin = null;
			}
			if (origin != null) {
				// scaleBitmap recycles the decoded original when it makes a new bitmap, so only
				// the returned bitmap may be used after this.
				bitmap = scaleBitmap(origin, size, size);
				if (file != null) {
					cacheIcon(file.getAbsolutePath(), type, bitmap);
				}
			}
		}
		return bitmap;
	}

	private void cacheIcon(String path, int type, Bitmap original) {
		if (path == null || path.equals("") || original == null
				|| original.isRecycled())
			return;
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(path);
		keyBuilder.append("_");
		keyBuilder.append(type);
		synchronized (bitmapCacheLock) {
			WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(original);
			bitmapCache.put(keyBuilder.toString(), bitmapRef);
		}
	}

	/**
	 * The first decode reads only the bounds. Casting the ratio to int and clamping it leaves
	 * inSampleSize at 1 every time; for a 96-pixel target and a 192-pixel source, 96/192=0.5
	 * becomes 0 and is then set to 1. The full decode uses RGB_565 to halve memory, and the result
	 * is scaled to exactly w by h.
	 */
	private Bitmap decodeScaledIcon(int w, int h, String path, int type) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap original = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int ow = options.outWidth;
		int oh = options.outHeight;
		int scale = (int) Math.max(w / (float) ow, h / (float) oh);
		if (scale <= 0 || scale > 1)
			scale = 1;
		options.inSampleSize = scale;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			original = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			IMemoryUsageStatService service = QBContext.getInstance()
					.getService(IMemoryUsageStatService.class);
			service.reportOutOfMemory(0);
		}
		return scaleBitmap(original, w, h);
	}

	/**
	 * Builds its key by appending path, "_", type, size and view with no separators between the
	 * last three, and removes an entry whose bitmap has been collected or recycled.
	 */
	private Bitmap getCachedIcon(String path, int type, int size, int view) {
		Bitmap result = null;
		if (path == null || path.equals(""))
			return null;
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(path);
		keyBuilder.append("_");
		keyBuilder.append(type);
		keyBuilder.append(size);
		keyBuilder.append(view);
		String key = keyBuilder.toString();
		synchronized (bitmapCacheLock) {
			WeakReference<Bitmap> bitmapRef = bitmapCache.get(keyBuilder
					.toString());
			if (bitmapRef != null) {
				result = bitmapRef.get();
				if (result == null || result.isRecycled()) {
					bitmapCache.remove(key);
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Writes the raw bytes to the user's "icon" file and, when that succeeds, derives the
	 * account-sized and setting-sized PNG variants that getUserIcon reads, caching each under type
	 * 0 or 1. Any Throwable is swallowed, so a failed variant leaves earlier files in place.
	 */
	public void saveIcon(String userId, byte[] data) {
		if (!TextUtils.isEmpty(userId) && data != null && data.length >= 1) {
			Log.d("TMYACCOUNT", "save icon original size=" + data.length);
			try {
				File file = new File(getUserSubDir(userId), "icon");
				boolean result = FileUtils.save(file, data);
				if (result) {
					String path = file.getAbsolutePath();
					int accountIconSize = ResourceUtils
							.getDimensionPixelSize(R.dimen.accountIconSize);
					int settingIconSize = ResourceUtils
							.getDimensionPixelSize(R.dimen.settingIconSize);
					Bitmap tmp = decodeScaledIcon(accountIconSize,
							accountIconSize, path,
							0);
					Bitmap scaledbp = null;
					if (tmp != null) {
						Log.d("TMYACCOUNT", "save icon account w=" + tmp.getWidth()
								+ ",h=" + tmp.getHeight() + "size=");
						file = new File(getUserSubDir(userId), "accounticon");
						if (FileUtils.saveImage(file, tmp,
								Bitmap.CompressFormat.PNG)) {
							cacheIcon(file.getAbsolutePath(),
									0, tmp);
						}
					}
					scaledbp = decodeScaledIcon(settingIconSize,
							settingIconSize, path,
							1);
					if (scaledbp != null) {
						Log.d("TMYACCOUNT", "save icon setting w="
								+ scaledbp.getWidth() + ",h=" + scaledbp.getHeight()
								+ "size=");
						file = new File(getUserSubDir(userId), "settingicon");
						if (FileUtils.saveImage(file, scaledbp,
								Bitmap.CompressFormat.PNG)) {
							cacheIcon(file.getAbsolutePath(),
									1, scaledbp);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns source untouched for null or non-positive sizes, on failure, or when it already has
	 * the size. Otherwise the source is recycled and the scaled copy returned, so the caller gives
	 * up the bitmap it passed in.
	 */
	private Bitmap scaleBitmap(Bitmap source, int v, int h) {
		if (source == null || v <= 0 || h <= 0)
			return source;
		try {
			if (source.getWidth() != v || source.getHeight() != h) {
				Bitmap bp = Bitmap.createScaledBitmap(source, v, h, true);
				if (bp != source) {
					source.recycle();
					source = bp;
				}
			}
		} catch (OutOfMemoryError e) {
			IMemoryUsageStatService service = QBContext.getInstance()
					.getService(IMemoryUsageStatService.class);
			service.reportOutOfMemory(0);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return source;
	}

	public void copyDefaultDataToCurrentUser(String currUser) {
		LogUtils.d("UserDataManager", "copyDefaultDataToCurrentUser...");
		// Opens and then closes the default user's database, logging the user it was called for.
		File userdata = ContextHolder.getAppContext().getDatabasePath("default_user.db");
		
		SQLiteDatabase db = null;
		try {
			db = DBUtils.openDatabase(userdata.getAbsolutePath());
			LogUtils.t("bm-UserDataManager", "copyDefaultDataToCurrentUser() currUser = " + currUser + ", 导入默认用户书签");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		LogUtils.d("UserDataManager", "copyDefaultDataToCurrentUser... end!");
	}


	/**
	 * Creates the subdirectory under userDir on demand; an empty name gives null, so callers that
	 * build files from the result need a non-empty name.
	 */
	public File getUserSubDir(String userName) {
		File dir = null;
		if (TextUtils.isEmpty(userName))
			return dir;
		dir = new File(userDir, userName);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	public void resetUser() {
		clearSyncMd5();
		UserSettingManager.getInstance().setString("bookmark_sync_md5", "");
		// setCurrentUser refuses an account without id, so the empty user is set here and the
		// current-user mapping (appid 50000) is dropped from the file.
		synchronized (userListLock) {
			currentUser = new AccountInfo();
			if (appIdToUserId != null) appIdToUserId.remove(50000);
		}
		// saveUserListToFile dereferences both the map and the list, so the save is skipped when
		// either was never created.
		if (appIdToUserId != null && userList != null) saveUserListToFile();
		clearSyncMd5();
	}

	/**
	 * Names the file after getCurrentUserId, so with no logged-in user it resolves to
	 * "default_user" inside the data directory.
	 */
	public static File getUserDataFile(Context context) {
		return context == null ? null : new File(getUserDataDir(context),
				getCurrentUserId());
	}

	public File getDefaultUserDir() {
		return new File(userDir, "default_user");
	}

	public void clearSyncMd5() {
		UserSettingManager usm = UserSettingManager.getInstance();
		LogUtils.d("UserSettingManager", "setSyncMD5: ");
		usm.setString("sync_md5", "");
		LogUtils.d("UserSettingManager", "setSyncOpMD5: ");
		usm.setString("sync_opmd5", "");
	}

	/**
	 * 拷贝默认用户的设置文件
	 */
	public void copySettingFromDefault(String userName) {
		File file = getSettingFile(userName);
		if (!file.exists()) {
			File defaultUserFile = getSettingFile("default_user");
			if (defaultUserFile.exists()) {
				try {
					file.createNewFile();
					FileUtils.copyFile(defaultUserFile.getAbsolutePath(),
							file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public File getSettingFile(String userName) {
		File file = getUserSubDir(userName);
		return new File(file, "setting.xml");
	}

	/**
	 * Removes every stored account whose id matches ignoring case, with no early stop, and drops
	 * the appid bindings to it except the one for 50000. The current-user binding therefore still
	 * names the invalid id, and getUserInfoByAppId(50000) returns null from then on.
	 */
	public static void onAccountInvalid(String uin) {
        if (TextUtils.isEmpty(uin)) {
            LogUtils.d("UserDataManager", "onAccountInvalid, uin is invalidate");
            return;
        }
        synchronized (userListLock) {
            if (userList == null || userList.size() <= 0) {
                LogUtils.d("UserDataManager", "onAccountInvalid, mUserList is empty");
                return;
            }
            Iterator<AccountInfo> iter = userList.iterator();
            while(iter.hasNext()) {
                AccountInfo info = iter.next();
                if (info == null) {
                    LogUtils.d("UserDataManager",
                            "onAccountInvalid, find an empty userinfo");
                    iter.remove();
                } else {
                    if (uin.equalsIgnoreCase(info.getQQorWxId())) {
                        LogUtils.d("UserDataManager",
                                "onAccountInvalid, find match userinfo, info="
                                        + info);
                        iter.remove();
                    }
                }
            }

            Iterator<Entry<Integer, String>> biter = appIdToUserId
                    .entrySet().iterator();
            while (biter.hasNext()) {
                Entry<Integer, String> entry = biter.next();
                String userName = entry.getValue();
                if (uin.equalsIgnoreCase(userName)) {
                    LogUtils.d("UserDataManager",
                            "onAccountInvalid map print" + entry.getValue());
                    Integer i = entry.getKey();
                    // 公共账户信息不删除
                    if (i != null && i != 50000) {
                        biter.remove();
                        LogUtils.d("UserDataManager",
                                "onAccountInvalid map remove"+ entry.getKey());
                    }

                }

            }
            LogUtils.d("UserDataManager", "onAccountInvalid finish");
        }
        // Persists outside the lock, as putUserInfo does; it runs only when the list held entries.
        saveUserListToFile();
    }
}
