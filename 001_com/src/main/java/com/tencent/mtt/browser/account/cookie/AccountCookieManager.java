/*
 * Keeps a list of hosts that should receive account cookies, and pushes the current account's
 * details into the browser's cookie store for each of them. Entries come from addDomainCookie, are
 * saved to a file in the user data directory, are reloaded and pruned of expired ones at
 * construction, and are reapplied whenever onUserSwitch fires. Disabling the feature clears the
 * list and overwrites each stored host's cookies with empty values on a background thread. The
 * list `entries` doubles as the lock for every read, change and file write of that list.
 */
package com.tencent.mtt.browser.account.cookie;

import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.UserSwitchListener;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.account.user.UserDataManager;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A single lazily created instance is reached through getInstance. As a UserSwitchListener, its
 * onUserSwitch rewrites the cookies of every stored host for whichever account is current.
 */
public class AccountCookieManager implements UserSwitchListener {
    public static AccountCookieManager instance = null;

    /**
     * One stored host. Both times are in milliseconds, and expireTime is a duration counted from
     * startTime, not an absolute moment.
     */
    public class CookieEntry {
        String host;
        long expireTime;
        long startTime;

        /**
         * Absolute deadline as the sum of start and duration, for example start 1,000,000 plus
         * duration 2,592,000,000 gives 2,593,000,000.
         */
        public long getExpireTime() {
            return startTime + expireTime;
        }
    }

    ;

    /**
     * Shared by the UI-facing methods and the background task in expireCookies, so every method
     * that reads or changes it, or writes the file, synchronizes on this list.
     */
    ArrayList<CookieEntry> entries = new ArrayList<CookieEntry>();

    /**
     * Gates addDomainCookie and onUserSwitch. It is persisted under the same settings key that the
     * constructor reads.
     */
    protected boolean cookieEnabled = true;

    private AccountCookieManager() {
        // Defaults to true when no value has been stored yet.
        cookieEnabled = PublicSettingManager2.getInstance().getBoolean("key_accountcenter_cookie_enable", true);
        loadFromFile();
        // Runs after loading so hosts that lapsed while the app was closed are dropped, and the
        // file is rewritten without them.
        removeExpired();
    }

    @Override
    public void onUserSwitch(String oldAccoutName, String newAccountName) {
        if (cookieEnabled) {
            // Snapshot taken under the lock so the cookies can be applied without holding it.
            ArrayList<CookieEntry> copy_entries = new ArrayList<CookieEntry>();

            synchronized (entries) {
                removeExpired();
                copy_entries.addAll(entries);
            }

            // Each host gets the cookies of the newly current account, or the signed-out set if no
            // one is logged in.
            for (CookieEntry entry : copy_entries) {
                applyCookies(entry);
            }
        }
    }

    public static AccountCookieManager getInstance() {
        // The first call does file I/O in the constructor on the calling thread.
        if (instance == null) instance = new AccountCookieManager();
        return instance;
    }

    public void setCookieEnabled(boolean cookieEnabled) {
        try {
            // The clearing task is only queued here and may run after this method returns and the
            // flag is saved.
            if (!cookieEnabled) {
                expireCookies();
            }

            this.cookieEnabled = cookieEnabled;
            PublicSettingManager2.getInstance().setBoolean("key_accountcenter_cookie_enable", cookieEnabled);
            PublicSettingManager2.getInstance().commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void expireCookies() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    ArrayList<CookieEntry> copy_entries = new ArrayList<CookieEntry>();
                    synchronized (entries) {
                        copy_entries.addAll(entries);
                        entries.clear();
                        saveToFile();
                    }

                    for (CookieEntry entry : copy_entries) {
                        URL url = null;

                        try {
                            // Only the host is kept, so the cookies are set against a bare http
                            // URL for that host.
                            url = new URL("http://" + entry.host);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        // These cookies carry empty values and no expires attribute, which
                        // overwrites whatever applyCookies wrote for this host.
                        String qb_account_center_uin = String.format("qb_account_center_uin=%s;domain=%s", "",
                                entry.host);
                        String qb_account_center_qbid = String.format("qb_account_center_qbid=%s;domain=%s", "",
                                entry.host);
                        String qb_account_center_head = String.format("qb_account_center_head=%s;domain=%s", "",
                                entry.host);
                        String qb_account_center_type = String.format("qb_account_center_type=%s;domain=%s", "",
                                entry.host);
                        String qb_account_center_nickname = String.format("qb_account_center_nickname=%s;domain=%s", "",
                                entry.host);

                        List<String> cookieList = new ArrayList<String>();
                        cookieList.add(qb_account_center_uin);
                        cookieList.add(qb_account_center_qbid);
                        cookieList.add(qb_account_center_head);
                        cookieList.add(qb_account_center_type);
                        cookieList.add(qb_account_center_nickname);

                        HashMap<String, List<String>> cookieMap = new HashMap<String, List<String>>();
                        cookieMap.put("set-cookie", cookieList);

                        // A host that fails to form a URL is skipped, but it has already been
                        // removed from the list and the file.
                        if (null != url) BrowserFeatureHolder.getInstance().setCookies(url.toString(), cookieMap);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        // All clearing and cookie writing happens off the calling thread.
        BrowserExecutorSupplier.forBackgroundTasks().execute(run);
    }

    public boolean addDomainCookie(String sourceURL, long timeout, int case_flg) {
        if (!TextUtils.isEmpty(sourceURL) && cookieEnabled) {
            String host = UrlUtils.getHost(sourceURL);
            if (!TextUtils.isEmpty(host)) {
                // Policy cap on how long a host keeps its cookies; a non-positive cap would turn
                // this method into a no-op that returns false.
                long expirePolicyTimeout = getExpireDuration();
                if (expirePolicyTimeout > 0) {
                    CookieEntry entry = new CookieEntry();
                    entry.host = host;
                    // The requested timeout is clamped to the cap, for example a 90-day request
                    // becomes 30 days while a 1-hour request stays 1 hour.
                    entry.expireTime = timeout > expirePolicyTimeout ? expirePolicyTimeout : timeout;
                    entry.startTime = System.currentTimeMillis();

                    synchronized (entries) {
                        // Hosts are unique, compared case-insensitively, so a repeat call keeps
                        // the first entry and its original deadline.
                        if (!containsDomain(host)) {
                            entries.add(entry);
                            saveToFile();
                        }
                    }

                    // Cookies are written even for a repeated host, using this new entry's expiry,
                    // and the method still returns true.
                    applyCookies(entry);
                    return true;
                }
            }
        }

        return false;
    }

    public boolean containsDomain(String domain) {
        synchronized (entries) {
            // An empty or null domain never matches. Calling this inside the caller's own lock on
            // entries is fine because Java monitors are reentrant.
            if (!TextUtils.isEmpty(domain)) {
                for (CookieEntry entry : entries) {
                    if (domain.equalsIgnoreCase(entry.host)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public void applyCookies(CookieEntry entry) {
        AccountInfo info = UserManager.getInstance().getCurrentAccountInfo();

        URL url = null;

        try {
            url = new URL("http://" + entry.host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HashMap<String, List<String>> cookieMap = null;

        // The expires attribute uses the absolute deadline, start plus duration, formatted as GMT
        // text.
        String expires = ActivityUtils.formatGmtTime(entry.getExpireTime()); //GMT格式
        LogUtils.d("AccountDomainCookieManager", "GMT TIME :" + expires);


        if (info.isLogined()) {
            String qb_account_center_uin = String.format("qb_account_center_uin=%s;domain=%s;expires=%s",
                    info.getQQorWxId(), entry.host, expires);
            String qb_account_center_qbid = String.format("qb_account_center_qbid=%s;domain=%s;expires=%s", info.qbId,
                    entry.host, expires);
            String qb_account_center_head = String.format("qb_account_center_head=%s;domain=%s;expires=%s",
                    info.iconUrl, entry.host, expires);
            String qb_account_center_type;

            // The type cookie holds "2" when isWXAccount() is true and "1" for any other logged-in
            // account.
            if (info.isWXAccount()) {
                qb_account_center_type = String.format("qb_account_center_type=%s;domain=%s;expires=%s", "2",
                        entry.host, expires);
            } else {
                qb_account_center_type = String.format("qb_account_center_type=%s;domain=%s;expires=%s", "1",
                        entry.host, expires);
            }

            String qb_account_center_nickname = String.format("qb_account_center_nickname=%s;domain=%s;expires=%s",
                    info.nickName, entry.host, expires);

            List<String> cookieList = new ArrayList<String>();
            cookieList.add(qb_account_center_uin);
            cookieList.add(qb_account_center_qbid);
            cookieList.add(qb_account_center_head);
            cookieList.add(qb_account_center_type);
            cookieList.add(qb_account_center_nickname);

            cookieMap = new HashMap<String, List<String>>();
            cookieMap.put("set-cookie", cookieList);
        } else {
            // When signed out, only the uin cookie gets a real value and an expiry. The other four
            // are set empty with no expires attribute.
            String qb_account_center_uin = String.format("qb_account_center_uin=%s;domain=%s;expires=%s",
                    "default_user", entry.host, expires);
            String qb_account_center_qbid = String.format("qb_account_center_qbid=%s;domain=%s", "", entry.host);
            String qb_account_center_head = String.format("qb_account_center_head=%s;domain=%s", "", entry.host);
            String qb_account_center_type = String.format("qb_account_center_type=%s;domain=%s", "", entry.host);
            String qb_account_center_nickname = String.format("qb_account_center_nickname=%s;domain=%s", "",
                    entry.host);

            List<String> cookieList = new ArrayList<String>();
            cookieList.add(qb_account_center_uin);
            cookieList.add(qb_account_center_qbid);
            cookieList.add(qb_account_center_head);
            cookieList.add(qb_account_center_type);
            cookieList.add(qb_account_center_nickname);

            cookieMap = new HashMap<String, List<String>>();
            cookieMap.put("set-cookie", cookieList);
        }

        if (null != url && null != cookieMap) BrowserFeatureHolder.getInstance().setCookies(url.toString(), cookieMap);
    }

    public void removeExpired() {
        synchronized (entries) {
            for (Iterator<CookieEntry> iter = entries.iterator(); iter.hasNext(); ) {
                CookieEntry entry = iter.next();

                // An entry expires once its deadline is strictly before now. Null entries are left
                // in place.
                if (null != entry && entry.getExpireTime() < System.currentTimeMillis()) iter.remove();
            }

            // The file is rewritten even when nothing was removed.
            saveToFile();
        }
    }

    public long getExpireDuration() {
        // 2,592,000,000 ms, which is 30 days.
        return 2592000000L;
    }

    public void saveToFile() {
        File f = null;

        f = new File(UserDataManager.getAppUserDataDir(), "user_domain_cookie");

        File f_bak = new File(UserDataManager.getAppUserDataDir(), "user_domain_cookie_bak");

        synchronized (entries) {
            DataOutputStream dos = null;

            try {
                // write to the backup file first, then move it over the real one
                if (!f_bak.exists()) {
                    f_bak.createNewFile();
                }

                dos = new DataOutputStream(FileUtils.openOutputStream(f_bak));
                LogUtils.d("AccountDomainCookieManager", "save cookie list");

                // File layout is a short count followed by, for each entry, its host as modified
                // UTF-8, then the duration, then the start time; loadFromFile reads back in
                // exactly this order.
                dos.writeShort(entries.size());

                for (CookieEntry entry : entries) {
                    String domain = entry.host;
                    long expireTime = entry.expireTime;
                    long startTime = entry.startTime;
                    dos.writeUTF(domain);
                    dos.writeLong(expireTime);
                    dos.writeLong(startTime);
                    LogUtils.d(
                            "AccountDomainCookieManager",
                            "save cookie list, host=" + domain + ", expireTime=" + expireTime + ",startTime"
                                    + startTime);
                }

                // The old file is deleted before the rename because the rename's result is not
                // checked, and it may not replace an existing target.
                if (f.exists()) {
                    f.delete();
                }

                f_bak.renameTo(f);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ee) {
            } finally {
                if (null != dos) {
                    try {
                        dos.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void loadFromFile() {
        synchronized (entries) {
            File f = new File(UserDataManager.getAppUserDataDir(), "user_domain_cookie");
            // With no saved file the list is left as it is.
            if (f == null || !f.exists()) return;
            DataInputStream dis = null;

            try {
                dis = new DataInputStream(FileUtils.openInputStream(f));
                // The count is read as a signed short, matching writeShort in saveToFile.
                int nLength = dis.readShort();

                for (int i = 0; i < nLength; i++) {
                    CookieEntry entry = new CookieEntry();
                    entry.host = dis.readUTF();
                    entry.expireTime = dis.readLong();
                    entry.startTime = dis.readLong();
                    // Entries are appended to the current list without clearing it first. If
                    // reading fails partway, the entries read before the failure are kept.
                    entries.add(entry);
                    LogUtils.d(
                            "AccountDomainCookieManager",
                            "load cookie list, host=" + entry.host + ", expireTime=" + entry.expireTime
                                    + ",startTime" + entry.startTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ee) {
            } finally {
                if (null != dis) {
                    try {
                        dis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
