/*
 * Rates URLs and downloaded files for risk by combining a local result cache, a static safe/pay
 * domain list and remote checks sent over WUP. Entry points may consult local data first and then
 * call postCheckMessage, which queues the arguments as an eight-slot array to a lazily created
 * background Handler. handleMessage turns that array into a BrokerSecurityRequest with a bound
 * SecurityCheckContext. onWUPTaskSuccess sends replies for check type 0 to resolveLevel and all
 * others to buildLevelFromResponse, either of which may write the cache before callbacks run. The
 * static domain map is locked on itself and filled by server updates or, on first lookup, from a
 * bundled asset.
 */
package com.tencent.mtt.browser.security;

import com.tencent.mtt.browser.security.facade.state.InstallState;

import MTT.BrokerSecurityRequest;
import MTT.BrokerSecurityResponse;
import MTT.BrokerUserInfo;
import MTT.SoftAnalyseInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.ISecurityManager.CheckInfo;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.security.facade.SecurityResultCallback;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Qubrowser安全管理类，用于url和文件的安全校验、缓存和管理
 *
 */
@ExtensionImpl(createMethod = CreateMethod.GET, extension = IQBUrlProcessExtension.class, filters = {"rubbishclean*"})
public class MttSecurityManager implements Handler.Callback, IWUPRequestCallBack, IQBUrlProcessExtension {
    // Keyed by QBUrlUtils.getDomainKey of each entry's domain, so one list holds every entry
    // sharing that key. It is static, so all instances see the same list. updateSafeDomainList,
    // loadLocalSafeDomains and findSafeDomainEntry synchronize on this map, and addSafeDomainEntry
    // and parseSafeDomainLine rely on being called while that lock is held.
    private static HashMap<String, List<SafeDomainEntry>> safeDomainMap = new HashMap<String, List<SafeDomainEntry>>();

    // Created lazily by getInstance under the class lock.
    private static MttSecurityManager instance;

    // Read only by checkUrl; when false, checkUrl returns without looking anything up or sending a
    // request.
    private boolean checkEnabled = true;

    // Result store read by lookupSecurityLevel, getCachedSecurityLevel and getSavedSecurityLevel,
    // and written by resolveLevel, buildLevelFromResponse and saveSecurityLevel.
    private SecurityCache cache = new SecurityCache();

    // Filled by addCheckListener, which allows the same listener more than once;
    // removeCheckListener drops one reference-equal entry per call.
    private ArrayList<com.tencent.mtt.browser.security.facade.SecurityListenerAdapter> checkListeners = new ArrayList<com.tencent.mtt.browser.security.facade.SecurityListenerAdapter>();
    // Global result callbacks invoked by notifyCallbacks; addSecurityCallback keeps at most one
    // entry per equal callback.
    private ArrayList<com.tencent.mtt.browser.security.facade.SecurityResultCallback> securityCallbacks = new ArrayList<com.tencent.mtt.browser.security.facade.SecurityResultCallback>();
    // Set by checkFileSecurity to its fileUrl argument, not to its referer, and copied into the
    // referer of each result built by buildLevelFromResponse. It is shared by all file checks, so
    // a newer check overwrites it before an older reply has been handled.
    private String lastReferer;

    // Created on the first postCheckMessage call; every check request is then built and sent on
    // this handler's looper thread through handleMessage.
    private Handler handler;

    // Private, so instances come only from getInstance or from the extension framework's GET
    // create method.
    private MttSecurityManager() {
    }

    /**
     *   SecurityManager类的函数入口
     */
    @Override
    public Boolean processUrl(String fileUrl, Intent intent) {

        // The external security app is launched only when ScreenUtils reports support and its
        // install state is anything other than UNINSTALL; the numeric argument is passed through
        // unchanged. In every other case a new window of type 2 loads the internal
        // "function/tmsrubbishclean" page with no extras. Both branches return true.
        if (ScreenUtils.isSupported() && SafetyInstallHelper.getSecurityAppStatus() != InstallState.UNINSTALL) {
            SafetyInstallHelper.launchSecurityApp(ContextHolder.getAppContext(), 9502721);
        } else {
            WindowRequest windowRequest = new WindowRequest("function/tmsrubbishclean").setWindowType(2).setExtras((Bundle) null).setNewWindow(true);
            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
        }

        return true;
    }

    // Synchronized so two threads racing on the first call still end up sharing one instance.
    public static synchronized MttSecurityManager getInstance() {
        if (instance == null) {
            instance = new MttSecurityManager();
        }

        return instance;
    }

    public SecurityCache getCache() {
        return cache;
    }

    //Public API
    //============================================================================================
    public void checkUrl(String url, String referer, ISecurityManager.CheckInfo checkInfo) {
        // Does nothing when checking is off or when isCheckableUrl rejects the URL, for example an
        // empty, internal, anchor, security-cache or data:base64 URL. Otherwise verifyUrlSecurity
        // decides between answering from local data and sending a request.
        LogUtils.d("urlcheck", "check url: " + url);
        if (checkEnabled) {
            if (isCheckableUrl(url)) {
                verifyUrlSecurity(url, referer, checkInfo);
            }
        }
    }

    public void addSecurityCallback(SecurityResultCallback cb) {
        synchronized (securityCallbacks) {
            // contains compares with equals, so registering the same callback twice leaves a
            // single entry and it is notified once.
            if (!securityCallbacks.contains(cb)) securityCallbacks.add(cb);
        }
    }

    public void removeSecurityCallback(SecurityResultCallback cb) {
        synchronized (securityCallbacks) {
            securityCallbacks.remove(cb);
        }
    }

    // Holds the list lock for the whole loop and passes true as the second argument to each
    // callback. An exception thrown by one callback ends the loop, so the callbacks after it are
    // not called for that result.
    private void notifyCallbacks(SecurityCheckResult level) {
        synchronized (securityCallbacks) {
            try {
                for (SecurityResultCallback cb : securityCallbacks) {
                    cb.onSecurityResult(level, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Null listeners are ignored. The method locks both the manager and the list, so it serializes
    // with removeCheckListener on both monitors.
    public synchronized void addCheckListener(com.tencent.mtt.browser.security.facade.SecurityListenerAdapter listener) {
        synchronized (checkListeners) {
            if (null != listener)
                checkListeners.add(listener);
        }
    }

    public synchronized void removeCheckListener(com.tencent.mtt.browser.security.facade.SecurityListenerAdapter listener) {
        synchronized (checkListeners) {
            if (null == listener || checkListeners.size() <= 0)
                return;

            // Searches by reference identity rather than equals, so only the exact object passed
            // in is removed, and only its first occurrence when it was added twice.
            int idx = -1;
            for (int i = 0; i < checkListeners.size(); i++) {
                if (listener == checkListeners.get(i)) {
                    idx = i;
                    break;
                }
            }

            if (idx != -1) {
                checkListeners.remove(idx);
            }
        }
    }

    // Returns null for an empty URL or a cache miss. Otherwise the URL is stripped of its custom
    // prefix and converted by StringUtils.convertString, then looked up with cache.queryWithType
    // using type 1; checkFileSecurity uses this form of lookup.
    public com.tencent.mtt.browser.security.facade.SecurityCheckResult getCachedSecurityLevel(String url) {
        com.tencent.mtt.browser.security.facade.SecurityCheckResult checkResult = null;
        if (TextUtils.isEmpty(url))
            return checkResult;
        String u = UrlUtils.deleteCustomPrefix(url);
        u = StringUtils.convertString(u);
        checkResult = cache.queryWithType(u, 1);
        return checkResult;
    }

    // Tries sources in a fixed order and stops at the first hit. A data:base64 URL yields level 0
    // with an empty URL; a URL that isCheckableUrl rejects yields null; a trusted URL yields level
    // 4; then the cache is queried with the prefix-stripped URL; then the safe-domain list is
    // checked by host. The result is null when the URL is empty or nothing matches.
    public com.tencent.mtt.browser.security.facade.SecurityCheckResult lookupSecurityLevel(String url) {
        com.tencent.mtt.browser.security.facade.SecurityCheckResult secCheckResult = null;
        if (!TextUtils.isEmpty(url)) {
            // Tested before isCheckableUrl because that method rejects data:base64 URLs, which
            // would otherwise return null instead of a level 0 result.
            if (UrlUtils.isDataBase64Url(url)) {
                secCheckResult = new com.tencent.mtt.browser.security.facade.SecurityCheckResult("", 0);
            } else {
                if (!isCheckableUrl(url)) {
                    LogUtils.d("MttSecurityManager", "url is invalidate, security check canceled! url: " + url);
                    return null;
                } else if (QBUrlUtils.isTrustedUrl(url)) {
                    secCheckResult = new com.tencent.mtt.browser.security.facade.SecurityCheckResult(url, 4);
                } else {
                    String dUrl = UrlUtils.deleteCustomPrefix(url);
                    if (!TextUtils.isEmpty(dUrl)) {
                        secCheckResult = cache.query(dUrl);

                        if (secCheckResult != null) {
                            LogUtils.d("MttSecurityManager", "get security level in cache: " + secCheckResult.toString());
                        } else {
                            // The path-stripped URL is what findSafeDomainEntry receives and what
                            // is stored as the result's host.
                            String host = UrlUtils.stripPath(dUrl);
                            SafeDomainEntry safeDomainEntry = findSafeDomainEntry(host);
                            if (safeDomainEntry != null) {
                                // A domain hit is reported as level 4. securitySubLevel becomes 0
                                // for type 19 and 1 for type 52 and stays untouched for any other
                                // type.
                                secCheckResult = new com.tencent.mtt.browser.security.facade.SecurityCheckResult(null);
                                secCheckResult.url = dUrl;
                                secCheckResult.host = host;
                                secCheckResult.level = 4;
                                // 19: safe domain, 52: pay domain
                                if (safeDomainEntry.type == 19) {
                                    secCheckResult.securitySubLevel = 0;
                                } else if (safeDomainEntry.type == 52) {
                                    secCheckResult.securitySubLevel = 1;
                                }
                                // Server-fed safe entries carry the value " ", which isEmpty
                                // treats as non-empty, so their description becomes "" after trim.
                                // A pay entry such as "Bank&x" becomes the description unchanged.
                                if (!TextUtils.isEmpty(safeDomainEntry.value))
                                    secCheckResult.description = safeDomainEntry.value.trim();
                            }
                        }
                    }
                }
            }
        }
        return secCheckResult;
    }

    public com.tencent.mtt.browser.security.facade.SecurityCheckResult getSavedSecurityLevel(String url) {
        String dUrl = UrlUtils.deleteCustomPrefix(url);
        return !TextUtils.isEmpty(dUrl) ? cache.query(dUrl) : null;
    }

    // A null or empty map changes nothing. Otherwise the in-memory domains are cleared and rebuilt
    // from keys 19 and 52, key 20 only updates the stored report address, and any other key is
    // skipped. Each accepted entry is also appended in its file form "type;domain;value/r/n", and
    // that combined text then overwrites the safedomain_2 data file.
    public void updateSafeDomainList(Map<Integer, ArrayList<String>> inSafeDomainMap) {
        LogUtils.d("MttSecurityManager", "setSafeDomainList...");
        if (inSafeDomainMap == null || inSafeDomainMap.size() <= 0)
            return;

        StringBuilder sb = new StringBuilder();
        synchronized (safeDomainMap) {
            safeDomainMap.clear();
            for (Map.Entry<Integer, ArrayList<String>> entry : inSafeDomainMap.entrySet()) {
                Integer type = entry.getKey();
                ArrayList<String> values = entry.getValue();
                if (type == 19) {
                    if (values != null && values.size() > 0) {
                        for (String s : values) {
                            if (!TextUtils.isEmpty(s)) {
                                LogUtils.d("MttSecurityManager", "| Safe Domain: " + s);
                                // Semicolons, which separate fields in the file form, and the
                                // literal text "/r/n", which separates records, are removed, so a
                                // domain cannot split a saved line. A leading "*" is also cut:
                                // "*.example.com;" becomes ".example.com", which
                                // findSafeDomainEntry then matches as a suffix.
                                s = s.trim().replaceAll(";", "").replaceAll("/r/n", "");
                                if (s.startsWith("*")) {
                                    s = s.substring(1);
                                }
                                // Safe entries always get the value " ", so their saved line reads
                                // "19;domain; /r/n".
                                SafeDomainEntry safeDomainEntry = new SafeDomainEntry(19, s, " ");
                                addSafeDomainEntry(safeDomainEntry);
                                sb.append(safeDomainEntry.toString());
                            }
                        }
                    }

                } else if (type == 20) {
                    // Only the first value is used as the report address. An empty list or an
                    // empty first value leaves the previously stored setting unchanged.
                    String address = "";
                    if (values == null || values.size() == 0) {
                        address = "";
                    } else {
                        address = values.get(0);
                    }
                    LogUtils.d("MttSecurityManager", "| get safe report address: " + address);
                    if (!TextUtils.isEmpty(address)) {
                        PublicSettingManager2.getInstance().setString("key_security_report_address", address);
                    }
                } else if (type == 52) {
                    if (values != null && values.size() > 0) {
                        for (String s : values) {
                            if (!TextUtils.isEmpty(s)) {
                                LogUtils.d("MttSecurityManager", "| Pay Domain: " + s);
                                s = s.trim().replaceAll(";", "").replaceAll("/r/n", "");
                                if (s.startsWith("*")) {
                                    s = s.substring(1);
                                }
                                // Pay values have the form domain$value or domain$value$extra. For
                                // example, "pay.example.com$Bank$x" gives the domain
                                // "pay.example.com" and the value "Bank&x". An entry with fewer
                                // than two fields or an empty domain or value is skipped, and
                                // fields after the third are dropped.
                                String[] arr = s.split("\\$");
                                if (arr == null || arr.length < 2)
                                    continue;
                                String domain = arr[0];
                                String value = arr[1];
                                if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(value))
                                    continue;
                                if (arr.length > 2 && !TextUtils.isEmpty(arr[2])) {
                                    value += ("&" + arr[2]);
                                }
                                SafeDomainEntry safeDomainEntry = new SafeDomainEntry(52, domain, value);
                                addSafeDomainEntry(safeDomainEntry);
                                sb.append(safeDomainEntry.toString());
                            }
                        }
                    }
                }
            }
        }
        // Counts domain keys, not entries, so several domains sharing one key count once.
        LogUtils.d("MttSecurityManager", "safe domain count: " + safeDomainMap.size());

        // The file is rewritten only when at least one 19 or 52 entry was accepted. An update
        // carrying only key 20 still empties the in-memory map but leaves the saved file as it
        // was.
        if (sb.length() > 0) {
            LogUtils.d("MttSecurityManager", "| Safe Domain file: " + sb.toString());
            saveSafeDomainFile(sb.toString());
        }
    }

    // Returns false for empty text or on an IOException and true otherwise. Any existing file is
    // deleted and recreated before the text is written as bytes in the platform default charset,
    // and the stream is closed in finally even if the write fails.
    public static boolean saveSafeDomainFile(String safeDomain) {
        boolean ret = false;
        if (!TextUtils.isEmpty(safeDomain)) {
            FileOutputStream fos = null;
            try {
                File file = getSafeDomainFile();
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                byte bytes[] = safeDomain.getBytes();
                if (bytes != null) {
                    fos = new FileOutputStream(file);
                    fos.write(bytes, 0, bytes.length);
                }
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    // A fixed name inside the app data directory; it is the same name loadLocalSafeDomains passes
    // to FileUtils.getLocalAssetsInput.
    public static File getSafeDomainFile() {
        return new File(FileUtils.getDataDir(), "safedomain_2");
    }

    // Parses one record of the form "type;domain[;value]", for example
    // "52;pay.example.com;Bank&x". A record with fewer than two fields, an empty type or domain,
    // or a non-numeric type is skipped silently, and a missing value becomes "". The caller must
    // hold the safeDomainMap lock.
    private static void parseSafeDomainLine(String line) {
        if (!TextUtils.isEmpty(line)) {
            String[] arr = line.split(";");
            if (arr == null || arr.length < 2) {
                return;
            }
            if (TextUtils.isEmpty(arr[0]) || TextUtils.isEmpty(arr[1])) {
                return;
            }
            int type = 0;
            try {
                type = Integer.parseInt(arr[0]);
            } catch (NumberFormatException e) {
                return;
            }
            String domain = arr[1];
            String value = "";
            if (arr.length >= 3 && arr[2] != null) {
                value = arr[2];
            }
            SafeDomainEntry safeDomainEntry = new SafeDomainEntry(type, domain, value);
            addSafeDomainEntry(safeDomainEntry);
        }
    }

    // Entries with an empty domain are dropped. A new key gets a fresh list holding the entry
    // whatever its type. For an existing key, type 52 goes to the front, type 19 to the end, and
    // any other type is not stored. Because findSafeDomainEntry returns the first match, a pay
    // entry added to an existing key wins over safe entries under that key.
    private static void addSafeDomainEntry(SafeDomainEntry safeDomainEntry) {
        if (safeDomainEntry == null) {
            return;
        }
        if (TextUtils.isEmpty(safeDomainEntry.domain)) {
            return;
        }
        HashMap<String, List<SafeDomainEntry>> map = safeDomainMap;
        String key = QBUrlUtils.getDomainKey(safeDomainEntry.domain);
        List<SafeDomainEntry> entryList = map.get(key);
        if (entryList == null) {
            entryList = new ArrayList<SafeDomainEntry>();
            entryList.add(safeDomainEntry);
            map.put(key, entryList);
        } else {
            // pay domains go first, safe domains are appended
            if (safeDomainEntry.type == 52) {
                entryList.add(0, safeDomainEntry);
            } else if (safeDomainEntry.type == 19) {
                entryList.add(safeDomainEntry);
            }
        }
    }

    // Reads the bundled "safedomain_2" asset as UTF-8 and splits it on the literal "/r/n" text
    // that SafeDomainEntry.toString writes. The map is cleared and refilled only when the text is
    // non-empty, so a read failure, including OutOfMemoryError, leaves the current entries in
    // place. findSafeDomainEntry calls this while holding the map lock; the nested synchronized
    // block re-enters that same lock.
    public void loadLocalSafeDomains() {
        LogUtils.d("MttSecurityManager", "*** get safe domains localed!");
        InputStream is = FileUtils.getLocalAssetsInput("safedomain_2");
        String list = "";
        try {
            ByteBuffer bb = FileUtils.toByteArray(is);
            if (bb != null) {
                // Only the bytes before position() hold data. The String copies them, so the
                // buffer can be handed to releaseByteBuffer right afterwards.
                list = new String(bb.array(), 0, bb.position(), "utf-8");
            }
            FileUtils.getInstance().releaseByteBuffer(bb);
        } catch (OutOfMemoryError e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(list)) {
            String[] records = list.split("/r/n");
            if (records != null && records.length >= 1) {
                synchronized (safeDomainMap) {
                    safeDomainMap.clear();
                    for (String line : records) {
                        parseSafeDomainLine(line);
                    }
                }

            }
        }
    }

    // With no CheckInfo, any local result goes to the global callbacks and no request is sent.
    // With a CheckInfo, a local result that matchesUrl its url and referer ends the check.
    // Otherwise the CheckInfo URL is looked up: an invalid result there ends the check. A valid
    // one is merged into the first result, with the callbacks notified only if the merged result
    // is not valid. The request is posted whenever the lookup misses, the second lookup misses, or
    // the merge ran.
    public void verifyUrlSecurity(String url, String referer, ISecurityManager.CheckInfo callerListener) {
        SecurityCheckResult secCheckResult = lookupSecurityLevel(url);
        if (secCheckResult != null) {
            if (callerListener == null) {
                //公共缓存机制直接返回结果 添加公共列表
                notifyCallbacks(secCheckResult);
                return;
            } else {
                if (secCheckResult.matchesUrl(callerListener.url, callerListener.referer)) {
                    return;
                } else {
                    SecurityCheckResult cacheRet = lookupSecurityLevel(callerListener.url);
                    if (cacheRet != null) {
                        if (!cacheRet.isValid()) {
                            return;
                        }
                        secCheckResult.level = cacheRet.level;
                        // The chained assignment makes all four data fields refer to the same byte
                        // array taken from the second lookup.
                        secCheckResult.infoBytes = secCheckResult.softAnalyseData = secCheckResult.analyseData = secCheckResult.data = cacheRet.infoBytes;
                        secCheckResult.applyCheckInfo(callerListener);
                        if (!secCheckResult.isValid()) {
                            notifyCallbacks(secCheckResult);
                        }
                    }
                }
            }
        }
        postCheckMessage(0, url, null, 0, 2, false, referer, callerListener);
    }

    // True only for non-empty URLs that are not internal, anchor, security-cache or data:base64
    // URLs.
    public static boolean isCheckableUrl(String url) {
        return !TextUtils.isEmpty(url) && !QBUrlUtils.isInternalUrl(url) && !UrlUtils.isAnchorUrl(url) && !UrlUtils.isSecurityCacheUrl(url) && !UrlUtils.isDataBase64Url(url);
    }

    // For cType 2 or 5 the request is posted at once, skipping the checkability test, lastReferer
    // and the cache. Other types stop on an uncheckable ID. A cached result whose source is not 2
    // is then returned through the callback with false and no request is sent. For example, cType
    // 4 with a cached entry is sent as a recheck with the cache ignored, while cType 4 with no
    // cached entry is sent as cType 3.
    void checkFileSecurity(int status, String docID, String referer, String fileUrl, int cType, SecurityResultCallback callback, boolean recheck) {
        LogUtils.d("MttSecurityManager", "securityFileCheck, URL: " + docID + "cType: " + cType);
        if (cType == 2 || cType == 5)
        //直接进行服务器交互请求
        {
            postCheckMessage(status, docID, callback, cType, 0, recheck, referer, null);
        } else {
            if (!isCheckableUrl(docID)) {
                LogUtils.d("MttSecurityManager", "url is invalidate, security check canceled! url: " + docID);
                return;
            }

            // Updated only on this path, so file checks of cType 2 or 5 leave the previous value
            // in place.
            lastReferer = fileUrl;

            SecurityCheckResult cacheRet = getCachedSecurityLevel(docID);

            if (cType == 4) {
                if (cacheRet == null) {
                    cType = 3;
                } else {
                    recheck = true;
                    cacheRet = null;
                }
            }

            // A cached result with source 2 is not returned but requested again. Results built
            // from server replies carry source 1 and are served from the cache.
            if (cacheRet == null || cacheRet.source == 2) {
                LogUtils.d("MttSecurityManager", "Send Security Request To Sever");
                postCheckMessage(status, docID, callback, cType, 0, recheck, referer, null);
            } else {
                LogUtils.d("MttSecurityManager", "Security Data is In DataBase");
                if (callback != null)
                    callback.onSecurityResult(cacheRet, false);
            }
        }
    }

    // Posts a check type 0 with client preference 1, no referer and no CheckInfo. The reply goes
    // through resolveLevel in direct mode, and then the global callbacks and this callback run.
    void requestSecurityCheck(String docID, SecurityResultCallback securityCallback) {
        postCheckMessage(0, docID, securityCallback, 0, 1, false, null, null);
    }

    // An empty docID is dropped without a callback. The URL is stripped of its custom prefix
    // before it is queued, and clientPref becomes the request's source field. The array order must
    // match the indexes 0 to 7 that handleMessage reads.
    private void postCheckMessage(int status, String docID, SecurityResultCallback callback, int cType, int clientPref, boolean recheck, String referer, CheckInfo callerListener) {
        if (!TextUtils.isEmpty(docID)) {
            String url = UrlUtils.deleteCustomPrefix(docID);
            // The handler runs on the short-task looper when BrowserExecutorSupplier provides one
            // and otherwise on the TaskRunner looper, and is kept for every later message.
            if (handler == null) {
                Looper bgLooper;
                if (BrowserExecutorSupplier.getLooperForRunShortTime() != null) {
                    bgLooper = BrowserExecutorSupplier.getLooperForRunShortTime();
                } else {
                    bgLooper = TaskRunner.getInstance().looper;
                }
                handler = new Handler(bgLooper, this);
            }

            Message msg = handler.obtainMessage(1);
            // Ints and booleans are boxed here, which is what the instanceof Integer and
            // instanceof Boolean tests in handleMessage expect.
            msg.obj = new Object[]{url, callback, cType, clientPref, recheck, referer, callerListener, status};
            msg.sendToTarget();
        }
    }

    // Returns the first entry in the host's key list that matches. A domain starting with "."
    // matches any host ending with it, with case respected; any other domain matches a host equal
    // to it ignoring case or ending with "." plus the domain. For example, "example.com" matches
    // "example.com" and "m.example.com" but not "badexample.com".
    private SafeDomainEntry findSafeDomainEntry(String urlString) {
        SafeDomainEntry safeDomainEntry = null;
        synchronized (safeDomainMap) {

            String host = UrlUtils.getHost(urlString);
            // An empty map is filled from the local safe-domain list before the lookup.
            if (TextUtils.isEmpty(host))
                return safeDomainEntry;
            if (safeDomainMap.size() == 0) {
                loadLocalSafeDomains();
            }
            // The same key function as addSafeDomainEntry, so the host and the stored entries fall
            // into the same bucket.
            String key = QBUrlUtils.getDomainKey(host);
            List<SafeDomainEntry> entryList = safeDomainMap.get(key);
            if (entryList != null && entryList.size() > 0) {
                for (SafeDomainEntry tmp : entryList) {
                    if (tmp != null) {
                        String domain = tmp.domain;
                        if (!TextUtils.isEmpty(domain)) {
                            if (domain.startsWith(".")) {
                                if (host.endsWith(domain)) {
                                    safeDomainEntry = tmp;
                                    break;
                                }
                            } else {
                                if (host.equalsIgnoreCase(domain) || host.endsWith("." + domain)) {
                                    safeDomainEntry = tmp;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return safeDomainEntry;
    }

    // Any exception stops filling at that point but still returns the object, so the request goes
    // out with the remaining fields left at their defaults. cpuFlag is 1 when the device is
    // reported as arm7 and 0 otherwise.
    private BrokerUserInfo buildUserInfo() {
        BrokerUserInfo ui = new BrokerUserInfo();
        try {
            ui.guid = GuidManager.getInstance().getGuidBytes();
            ui.qua = QBContext.getInstance().getService(IConfigService.class).getQUA();
            ui.lc = QBContext.getInstance().getService(IConfigService.class).getLC();
            ui.channel = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_CURRENT_CHANNEL_ID);
            ui.cpuFlag = (byte) (PublicSettingManager2.getInstance().isArm7() ? 1 : 0);
            ui.apnName = Apn.getApnName(Apn.getApnTypeS());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ui;
    }

    // cType 0, 2 and 5 are sent unchanged and every other value is sent as checkType 1; for
    // example, a cType 4 recheck goes out as 1. The source is the client preference: 2 from
    // verifyUrlSecurity, 1 from requestSecurityCheck and 0 from file checks.
    private BrokerSecurityRequest buildSecurityRequest(String referer, String url, int cType, int source) {
        BrokerSecurityRequest sr = new BrokerSecurityRequest();
        sr.userInfo = buildUserInfo();
        if (cType == 0)
            sr.checkType = 0;
        else if (cType == 2)
            sr.checkType = 2;
        else if (cType == 5)
            sr.checkType = 5;
        else
            sr.checkType = 1;
        sr.url = url;

        sr.referer = referer;
        sr.source = source;

        LogUtils.d("MttSecurityManager", "url:" + sr.url + " refer:" + referer);
        return sr;
    }

    // Only the per-request callback bound in handleMessage hears about the failure; the global
    // callbacks are not told. A missing or wrongly typed bind object is caught and logged.
    private void onCheckFailed(WUPRequestBase request) {
        if (request != null) {
            try {
                SecurityCheckContext checkContext = (SecurityCheckContext) request.getBindObject();
                if (checkContext.callback != null)
                    checkContext.callback.onCheckFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtils.d("MttSecurityManager", "Security Check Failed");
    }

    // Runs for every reply that buildLevelFromResponse handles and does nothing when no
    // SoftAnalyseInfo could be decoded.
    private void promptIfDownloading(String sUrl, SoftAnalyseInfo info) {
        if (info != null && !TextUtils.isEmpty(sUrl)) {
            if (info.analyseType == 3) {
                DownloadTask dlTask = DownloadproviderHelper.getDownloadTask(sUrl);
                // The download prompt appears only for analyse type 3, an ".apk" URL, and a task
                // that is running.
                if (sUrl.contains(".apk") && dlTask != null && dlTask.getStatus() == Task.STATUS_RUNNING)
                    QBContext.getInstance().getService(IBussinessDownloadService.class).postIsGoingDownloadDialog(sUrl);
            }
        }
    }

    // Fills a result from the reply with source 1 and the current time, and decodes infoBytes as a
    // SoftAnalyseInfo when present. For check types 2 and 5 the result is inserted or updated
    // every time. A recheck is written only when info exists and its resultFlag is not 1. A first
    // check is skipped when info is missing or resultFlag is 1; otherwise a non-zero level not yet
    // cached is inserted. For example, level 2 with resultFlag 0 is stored, while level 0 is not.
    public SecurityCheckResult buildLevelFromResponse(WUPRequestBase request, BrokerSecurityResponse rsp) {
        SecurityCheckResult checkResult = null;
        SoftAnalyseInfo info = null;
        SecurityCheckContext checkContext = (SecurityCheckContext) request.getBindObject();
        if (checkContext != null && !TextUtils.isEmpty(checkContext.url)) {
            String url = UrlUtils.deleteCustomPrefix(checkContext.url);
            url = StringUtils.convertString(url);
            checkResult = new SecurityCheckResult(url, 0);
            if (rsp != null) {
                checkResult.level = rsp.level;
                checkResult.type = rsp.type;
                checkResult.infoBytes = checkResult.softAnalyseData = checkResult.analyseData = checkResult.data = rsp.infoBytes;
                checkResult.source = 1;
                checkResult.timestamp = System.currentTimeMillis();
                checkResult.fileMd5 = rsp.fileMd5;
                checkResult.fileName = rsp.fileName;
                checkResult.extra = rsp.extra;
                checkResult.pkgName = rsp.pkgName;
                checkResult.appName = rsp.appName;
                checkResult.fileDesc = rsp.fileDesc;
                checkResult.versionName = rsp.versionName;
                checkResult.appId = rsp.appId;
                checkResult.dataSource = rsp.dataSource;
                checkResult.fileSize = rsp.fileSize;
                checkResult.linkUrl = rsp.linkUrl;
                checkResult.fileType = rsp.fileType;
                checkResult.extra = rsp.extraInfo;
                checkResult.extraFlag = rsp.extraFlag;

                if (checkResult.infoBytes != null && checkResult.infoBytes.length > 0) {
                    // The info bytes are read as a Jce structure with UTF-8 strings.
                    JceInputStream reply = new JceInputStream(checkResult.infoBytes);
                    reply.setServerEncoding("UTF-8");
                    info = new SoftAnalyseInfo();
                    info.readFrom(reply);

                }

                // Comes from the latest checkFileSecurity call, not from the request being
                // answered.
                if (lastReferer != null) {
                    checkResult.referer = lastReferer;
                }

                LogUtils.d("MttSecurityManager", "FileCheckInfo.description:");
                promptIfDownloading(url, info);

                // Uses the cType recorded in the context; for example, a cType 4 recheck is stored
                // under 4 even though buildSecurityRequest sent it as 1.
                if (checkContext.checkType == 2 || checkContext.checkType == 5) {
                    if (!cache.exists(checkResult)) {
                        LogUtils.d("MttSecurityManager", "insert Level to DataBase");
                        cache.insert(checkResult);
                    } else {
                        LogUtils.d("MttSecurityManager", "update Level to DataBase");
                        cache.update(checkResult);
                    }
                } else if (checkContext.recheck || info == null || info.resultFlag == 1) {
                    if (checkContext.recheck && info != null && info.resultFlag != 1) {
                        LogUtils.d("MttSecurityManager", "Recheck");
                        if (!cache.exists(checkResult)) {
                            LogUtils.d("MttSecurityManager", "insert Level to DataBase");
                            cache.insert(checkResult);
                        } else {
                            LogUtils.d("MttSecurityManager", "update Level to DataBase");
                            cache.update(checkResult);
                        }
                    }
                } else {
                    if (checkResult.level != 0)
                        if (!cache.exists(checkResult))
                            cache.insert(checkResult);
                }
            }
        }
        return checkResult;
    }

    // The result URL is taken from checkContext.url with its prefix stripped, replacing the url
    // argument. Direct mode, with no CheckInfo, starts from the saved result and caches it if its
    // level is non-zero. Caller mode starts from lookupSecurityLevel, copies reply fields only for
    // levels 1 to 3 and never writes the cache. For example, a saved level 3 followed by a level 0
    // reply keeps level 3.
    public SecurityCheckResult resolveLevel(String url, BrokerSecurityResponse inputRspData, SecurityCheckContext checkContext) {
        SecurityCheckResult level = null;
        boolean updateVal = true;

        url = UrlUtils.deleteCustomPrefix(checkContext.url);

        if (TextUtils.isEmpty(url))
            return level;

        // A reply whose checked fields are all zero or empty yields a level 0 result that is
        // neither cached nor merged with saved data.
        if (isEmptyResponse(inputRspData)) {
            level = new SecurityCheckResult(url, 0);
            return level;
        }

        boolean directMode = checkContext.callerListener == null;
        if (directMode) {
            //计算默认级别
            level = getSavedSecurityLevel(url);
            if (level == null)
                level = new SecurityCheckResult(url, 0);
            else {
                // A saved result is overwritten only by a reply with a non-zero level; with no
                // saved result, the reply fields are always copied onto a fresh level 0 result.
                updateVal = inputRspData.level != 0;
            }
            if (updateVal) {
                level.level = inputRspData.level;
                level.type = inputRspData.type;
                level.infoBytes = level.softAnalyseData = level.analyseData = level.data = inputRspData.infoBytes;
                level.securitySubLevel = inputRspData.subLevel;
                level.description = inputRspData.description;
                level.fileMd5 = inputRspData.fileMd5;
                level.flag = inputRspData.flag;
                level.infoUrl = inputRspData.infoUrl;
                level.applyCheckInfo(checkContext.callerListener);
            }

            if (level.level != 0) {
                if (!cache.exists(level)) {
                    cache.insert(level);
                }
            }

            LogUtils.d("MttSecurityManager", level.toString());
        } else {
            level = lookupSecurityLevel(url);
            if (level == null)
                level = new SecurityCheckResult(url, 0);

            // A valid local result clears notifyOnComplete, so onWUPTaskSuccess skips both the
            // global and the per-request callbacks for this reply.
            if (level.isValid()) {
                checkContext.notifyOnComplete = false;
            }

            if (inputRspData.level == 1 || inputRspData.level == 2 || inputRspData.level == 3) {
                level.level = inputRspData.level;
                level.type = inputRspData.type;
                level.infoBytes = level.softAnalyseData = level.analyseData = level.data = inputRspData.infoBytes;
                level.securitySubLevel = inputRspData.subLevel;
                level.description = inputRspData.description;
                level.fileMd5 = inputRspData.fileMd5;
                level.flag = inputRspData.flag;
                level.infoUrl = inputRspData.infoUrl;
                level.applyCheckInfo(checkContext.callerListener);
            }

            LogUtils.d("MttSecurityManager", level.toString());
        }

        return level;
    }

    // True for null, or when the level, sub-level, detail type and flag are 0 and every text field
    // tested here is empty.
    private boolean isEmptyResponse(BrokerSecurityResponse rsp) {
        return rsp == null || (rsp.level == 0 && TextUtils.isEmpty(rsp.type)
                && rsp.subLevel == 0 && TextUtils.isEmpty(rsp.description) && TextUtils.isEmpty(rsp.fileMd5) && TextUtils.isEmpty(rsp.fileName)
                && TextUtils.isEmpty(rsp.detail) && rsp.detailType == 0 && TextUtils.isEmpty(rsp.extra)
                && TextUtils.isEmpty(rsp.pkgName) && TextUtils.isEmpty(rsp.fileDesc) && TextUtils.isEmpty(rsp.versionName)
                && TextUtils.isEmpty(rsp.appName) && rsp.flag == 0
        );
    }

    // Accepts exactly the levels -1 through 4; for example, 5 returns false.
    public boolean isKnownLevel(int level) {
        return level == -1 || level == 4
                || level == 0
                || level == 3 || level == 2
                || level == 1;
    }

    // Inserts without the exists check that the other cache writers do first.
    public void saveSecurityLevel(SecurityCheckResult value) {
        cache.insert(value);
    }

    // A decode exception returns after logging, without calling onCheckFailed, while a null
    // "stResp" does go to onCheckFailed. For check type 0 the resolved level, which can be null,
    // reaches the global callbacks and then the per-request callback, but only while
    // notifyOnComplete is set. For other types only the per-request callback gets the result.
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        if (request != null && response != null) {
            LogUtils.d("MttSecurityManager", "onGetSecurityCompleted...");
            BrokerSecurityResponse securityResponse;
            SecurityCheckContext checkContext = (SecurityCheckContext) request.getBindObject();
            try {
                securityResponse = (BrokerSecurityResponse) response.getResponseData("stResp");
            } catch (Exception e) {
                LogUtils.d("MttSecurityManager", "decode Exception:" + e.toString());
                return;
            }
            if (securityResponse == null)
                onCheckFailed(request);
            else {
                // Type 0 covers URL checks from verifyUrlSecurity and requestSecurityCheck as well
                // as file checks posted with cType 0.
                if (checkContext.checkType == 0) {
                    SecurityCheckResult level = null;
                    if (securityResponse != null) {
                        level = resolveLevel(checkContext.url, securityResponse, checkContext);
                        LogUtils.d("MttSecurityManager", "==> get security level in UrlSecurityManager (direct mode)!");

                    }

                    //通过callback方式通知外层
                    if (checkContext.notifyOnComplete) {
                        notifyCallbacks(level);
                        if (checkContext.callback != null)
                            checkContext.callback.onSecurityResult(level, true);
                    }
                } else {
                    SecurityCheckResult sc = buildLevelFromResponse(request, securityResponse);
                    if (checkContext.callback != null)
                        checkContext.callback.onSecurityResult(sc, true);
                }
            }
        } else {
            onCheckFailed(request);
        }
    }

    // Transport failures use the same path as a reply that fails to carry a response.
    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        onCheckFailed(request);
    }


    // Handles only message 1 and returns false for other codes. Arrays whose length is not 8 are
    // ignored, and a slot of the wrong type keeps its default instead of throwing. Any exception
    // is logged and the message is still reported as handled.
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                try {
                    if (msg.obj instanceof Object[]) {
                        Object args[] = (Object[]) msg.obj;
                        if (args.length == 8) {
                            String url = null;
                            SecurityResultCallback callback = null;
                            int cType = 0;
                            int clientPref = 0;
                            boolean recheck = false;
                            String referer = null;
                            CheckInfo callerListener = null;
                            int status = 0;
                            if (args[0] instanceof String)
                                url = (String) args[0];
                            if (args[1] instanceof SecurityResultCallback)
                                callback = (SecurityResultCallback) args[1];
                            if (args[2] instanceof Integer)
                                cType = (Integer) args[2];
                            if (args[3] instanceof Integer)
                                clientPref = (Integer) args[3];
                            if (args[4] instanceof Boolean)
                                recheck = (Boolean) args[4];
                            if (args[5] instanceof String)
                                referer = (String) args[5];
                            if (args[6] instanceof CheckInfo)
                                callerListener = (CheckInfo) args[6];
                            if (args[7] instanceof Integer)
                                status = (Integer) args[7];

                            BrokerSecurityRequest securityRequest;
                            // The server is asked about the CheckInfo URL when one is present, but
                            // the context keeps the queued URL, which is the one resolveLevel and
                            // buildLevelFromResponse report.
                            if (callerListener != null) {
                                LogUtils.d("MttSecurityManager", "checkUrl: " + callerListener.url + ", cType: " + cType);
                                securityRequest = buildSecurityRequest(referer, callerListener.url, cType, clientPref);
                            } else {
                                LogUtils.d("MttSecurityManager", "checkUrl: " + url + ", cType: " + cType);
                                securityRequest = buildSecurityRequest(referer, url, cType, clientPref);
                            }

                            // Carries the status passed to checkFileSecurity; URL checks pass 0.
                            securityRequest.status = status;

                            SecurityCheckContext checkContext = new SecurityCheckContext();
                            checkContext.url = url;
                            checkContext.checkType = cType;
                            checkContext.recheck = recheck;
                            checkContext.callback = callback;
                            checkContext.referer = referer;
                            checkContext.callerListener = callerListener;
                            if (securityRequest != null) {
                                // The request is stored under "stReq" and the reply is read from
                                // "stResp". This manager is the callback, and the context is bound
                                // so the reply handlers can recover it.
                                RawWupRequest rawWupRequest = new RawWupRequest("Security", "doSecurityReqest");
                                rawWupRequest.put("stReq", securityRequest);
                                rawWupRequest.setRequestCallBack(this);
                                rawWupRequest.setBindObject(checkContext);
                                WUPTaskProxy.send(rawWupRequest);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                return false;
        }
        return true;
    }

    // One domain rule with its type, the domain or suffix it matches, and a value used as the
    // description.
    public static class SafeDomainEntry {
        public int type;
        public String domain;
        public String value;

        public SafeDomainEntry() {
        }

        public SafeDomainEntry(int inType, String inDomain, String inValue) {
            type = inType;
            domain = inDomain;
            value = inValue;
        }

        /**
         * Produces the record format parseSafeDomainLine reads, for example 52, "pay.example.com",
         * "Bank&x" gives "52;pay.example.com;Bank&x/r/n".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(type).append(";").append(domain).append(";").append(value).append("/r/n");
            return sb.toString();
        }
    }

    // Per-request state created in handleMessage and bound to the WUP request, so the reply
    // handlers know the queued URL, the check type, the recheck flag and whom to notify.
    private class SecurityCheckContext {
        public String url;
        public int status = 0;
        public SecurityResultCallback callback = null;
        public int checkType = 0;
        public boolean recheck = false;
        public String referer = null;
        public CheckInfo callerListener = null;
        /**
         * Starts true and is cleared only by resolveLevel in caller mode.
         */
        public boolean notifyOnComplete = true;

        public SecurityCheckContext() {
        }
    }
}
