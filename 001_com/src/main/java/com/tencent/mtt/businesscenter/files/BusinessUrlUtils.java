/*
 * Decides what a web page may do based on its URL. It checks whether a script API may be called,
 * whether a host is trusted, and whether a host is on the account whitelist and which token type
 * it gets; it also turns intent URIs into implicit intents. Hosts are parsed with java.net.URL and
 * compared against lists from DomainWhiteListManager, IPListDataManager and the JS API whitelist
 * held by the config service. findAccountWhiteEntry serves both isAccountDomain and
 * getAccountTokenType.
 */
package com.tencent.mtt.businesscenter.files;

import MTT.JSApiWhitelistItem;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.serverconfig.IPListDataManager;
import com.tencent.common.serverconfig.IPListUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BusinessUrlUtils {


    /**
     * 
     * 检查可以调用js接口的白名单配置
     * 
     * @param url
     * @param jsApi
     * @return 0不可以调用
     * @return 1可以调用
     * @return -1接口不在白名单中
     */
    public static int getJsApiPermission(String url, String jsApi) {

        // A null URL or an empty API name is refused outright with 0.
        if (url == null || TextUtils.isEmpty(jsApi)) {
            return 0;
        }

        ArrayList<JSApiWhitelistItem> jsApiWhiteList = QBContext.getInstance().getService(IConfigService.class).getUserInfo().getJsApiDomainList();

        LogUtils.d("jsApi", " cached jsApiWhiteList:" + jsApiWhiteList);
        // The user-info cache is missing or empty, so the list is loaded from file and stored back
        // in the cache; later calls then skip the file read.
        if (jsApiWhiteList == null || (jsApiWhiteList != null && jsApiWhiteList.size() <= 0)) {

            jsApiWhiteList = QBContext.getInstance().getService(IWUPBusiness.class).getJsApiWhiteListFromFile();
            QBContext.getInstance().getService(IConfigService.class).getUserInfo().setJsApiDomainList(jsApiWhiteList);
        }

        LogUtils.d("jsApi", " file jsApiWhiteList:" + jsApiWhiteList);
        // When neither source yields a whitelist, every API is refused with 0 rather than reported
        // as unlisted with -1.
        if (jsApiWhiteList == null || (jsApiWhiteList != null && jsApiWhiteList.size() <= 0)) {
            return 0;
        }

        return checkJsApiPermission(jsApiWhiteList, url, jsApi);
    }

    public static boolean isTrustedUrl(String url, boolean isUrlHost) {
        // The setting defaults to true; when it is switched off, every URL counts as trusted,
        // including empty ones.
        if (!PublicSettingManager2.getInstance().getPreferenceDownBoolean(" key_is_check_jsdomain", true)) {
            return true;
        }
        else if (TextUtils.isEmpty(url)) {
            return false;
        }
        else if (url.startsWith("xf://home") || url.startsWith("qb://ext/read")) {
            return true;
        }

        String host = url;
        try {
            // When isUrlHost is true, the argument is already a host and is used as given;
            // otherwise a URL that fails to parse is untrusted.
            if (!isUrlHost) {
                URL aURL = new URL(url);
                host = aURL.getHost();
            }
        }
        catch (Exception e) {
            LogUtils.d("QBBusinessUrlUtils", "isQQDomain url:" + url);
            e.printStackTrace();
            return false;
        }

        return isTrustedHost(host);
    }

    /**
     * 判断host是否是可信任的域名
     * 
     * @param host
     * @return
     */
    public static boolean isTrustedHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // The host is lowercased once, so the endsWith checks below ignore case.
        host = host.toLowerCase();
        // The leading dot in the suffix keeps out hosts that merely end in the same letters, and
        // the equals check admits the bare domain itself.
        if (host.endsWith(".qq.com") || host.equals("qq.com")) {
            return true;
        }
        else if (host.endsWith(".myapp.com") || host.endsWith(".qzone.com")) {
            return true;
        }
        String netEnvironment = IPListUtils.getWUPNetEnvironment(ContextHolder.getAppContext());
        // A host equal to any server address listed for the current network environment is
        // trusted, ignoring case.
        ArrayList<String> ipList = IPListDataManager.getInstance(ContextHolder.getAppContext()).getServerList(netEnvironment);
        if (ipList != null && ipList.size() > 0) {
            int size = ipList.size();
            for (int i = 0; i < size; i++) {
                if (host.equalsIgnoreCase(ipList.get(i))) {
                    return true;
                }
            }
        }
        // In domain list 0, a "*." entry is cut to its dot form: "*.example.com" becomes
        // ".example.com", which matches "a.example.com" but not "example.com". Other entries must
        // match the host exactly.
        List<String> domains = DomainWhiteListManager.getInstance().getDomainList(0);
        if (domains != null && domains.size() > 0) {
            int size = domains.size();
            for (int i = 0; i < size; i++) {
                String domain = domains.get(i);
                if (domain != null) {
                    if (domain.startsWith("*.")) {
                        domain = domain.substring(1);
                        if (host.endsWith(domain.toLowerCase())) {
                            return true;
                        }
                    }
                    else if (host.equalsIgnoreCase(domain)) {
                        return true;
                    }
                }
            }
        }
        if (host.equals("http://203.0.113.10:18000") || host.equals("http://203.0.113.11:8080")) {
            return true;
        }
        return false;
    }

    /**
     * 
     * 检查url的host是否在帐号白名单中
     * 
     * @param url
     * @return
     */
    public static boolean isAccountDomain(String url) {
        // True when any account whitelist entry matches the URL's host.
        String getHitUrl = findAccountWhiteEntry(url);
        return !TextUtils.isEmpty(getHitUrl);
    }

    /**
     * Returns 0 when no entry matches or when the matched entry is malformed.
     */
    public static int getAccountTokenType(String url) {
        int result = 0;
        String getHitUrl = findAccountWhiteEntry(url);

        if (!TextUtils.isEmpty(getHitUrl)) {
            // A matched entry has the form "host|type", so "*.example.com|2" gives 2; the second
            // field must parse as an integer, or parseInt throws NumberFormatException.
            String[] args = getHitUrl.split("\\|");
            if (args.length != 2) {
                LogUtils.d("AccountDomainCheck", "getAccountTokenType whiteUrl config error!  getHitUrl:" + getHitUrl);
            }
            else {
                LogUtils.d("AccountDomainCheck", "getAccountTokenType result:" + Integer.parseInt(args[1]));
                result = Integer.parseInt(args[1]);
            }
        }
        return result;
    }

    private static String findAccountWhiteEntry(String url) {
        LogUtils.d("AccountDomainCheck", " getAccountTokenType  url :" + url);
        if (!TextUtils.isEmpty(url)) {
            LogUtils.d("AccountDomainCheck", "getAccountTokenType  url:" + url);
            String host = null;
            try {
                URL aURL = new URL(url);
                host = aURL.getHost();
            }
            catch (Exception e) {
                LogUtils.d("AccountDomainCheck", "getAccountTokenType url exception ");
                e.printStackTrace();
                return null;
            }
            LogUtils.d("AccountDomainCheck", "getAccountTokenType  host :" + host);
            if (!TextUtils.isEmpty(host)) {
                host = host.toLowerCase();
                // Domain list 223 holds the account whitelist, one "host|type" entry each.
                List<String> domains = DomainWhiteListManager.getInstance().getDomainList(223);
                LogUtils.d("AccountDomainCheck", "getAccountTokenType list" + domains);
                if (domains != null && domains.size() > 0) {
                    int size = domains.size();

                    for (int i = 0; i < size; i++) {
                        String whiteUrl = domains.get(i);
                        if (!TextUtils.isEmpty(whiteUrl)) {
                            String[] args = whiteUrl.split("\\|");
                            if (args.length != 2) {
                                LogUtils.d("AccountDomainCheck", "findAccountValidHost whiteUrl config error!");
                            }
                            else {
                                String serverHost = args[0];
                                // Unlike isTrustedHost, this strips "*." completely:
                                // "*.example.com" gives "example.com", which then matches both
                                // "example.com" and "a.example.com". "badexample.com" misses,
                                // because it does not end in ".example.com".
                                if (serverHost.startsWith("*.")) {
                                    serverHost = serverHost.substring(2);
                                }
                                // An entry that starts with a dot, such as ".example.com|1",
                                // matches only by suffix, so the bare domain does not hit.
                                boolean hit = serverHost.startsWith(".") ? host.endsWith(serverHost)
                                        : (host.equals(serverHost) || host.endsWith("." + serverHost));
                                if (hit) {
                                    LogUtils.d("AccountDomainCheck", "hit the white list serverHost:" + args[0] + "  host:" + host);
                                    // The first matching entry wins, so list order decides the
                                    // token type when entries overlap.
                                    return whiteUrl;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns 1 when some item naming the API also covers the URL's host, 0 when the API is named
     * but no host matches, and -1 when no item names the API.
     */
    private static int checkJsApiPermission(List<JSApiWhitelistItem> jsApiWhiteList, String url, String jsApi) {
        LogUtils.d("QBBusinessUrlUtils", "checkJsApiPermission url:" + url + ", apiName: " + jsApi);
        // 接口未在任何白名单项中出现时为true
        boolean apiNotFound = true;
        String host = "";
        try {
            URL aURL = new URL(url);
            host = aURL.getHost();
        }
        catch (Exception e) {
            LogUtils.d("QBBusinessUrlUtils", "isJsApiDomain url:" + url);
            e.printStackTrace();
            // A URL that cannot be parsed is refused.
            return 0;
        }

        for (int i = 0; i < jsApiWhiteList.size(); ++i) {

            if (jsApiWhiteList.get(i).apiNames != null) {
                for (int j = 0; j < jsApiWhiteList.get(i).apiNames.size(); ++j) {
                    String apiName = jsApiWhiteList.get(i).apiNames.get(j);
                    if (!TextUtils.isEmpty(apiName)) {
                        if (apiName.equals(jsApi)) {
                            List<String> domainList = jsApiWhiteList.get(i).domains;
                            // An item that names the API but lists no domains refuses it at once,
                            // without checking later items.
                            if (domainList == null || (domainList != null && domainList.size() <= 0)) {
                                return 0;
                            }

                            for (int k = 0; k < domainList.size(); ++k) {
                                String item = domainList.get(k);
                                // This marker entry opens the API to every page.
                                if (item.equalsIgnoreCase("ISOPENAPI")) {
                                    return 1;
                                }
                                else if (item.startsWith("*.")) {
                                    // "*.example.com" becomes ".example.com", so subdomains match
                                    // by suffix but the bare domain does not.
                                    item = item.substring(1);
                                    if (host != null && item != null && host.endsWith(item.toLowerCase())) {
                                        return 1;
                                    }
                                }
                                else if (item.startsWith(".")) {
                                    if (host != null && host.toLowerCase().endsWith(item.toLowerCase())) {
                                        return 1;
                                    }
                                }
                                else {
                                    // A plain entry may match either the host or the whole URL,
                                    // ignoring case.
                                    if (host != null && (host.equalsIgnoreCase(item) || url.equalsIgnoreCase(item))) {
                                        return 1;
                                    }
                                }
                            }
                            // The API is listed here, but this item allowed no host; the search
                            // continues through later items, and if none allows it the result is
                            // 0, not -1.
                            apiNotFound = false;
                        }

                    }
                }
            }
        }
        return apiNotFound ? -1 : 0;
    }

    /**
     * 解析Intent
     * 
     * @param url
     * @return
     */
    public static Intent parseIntentUri(String url) {
        Intent intent = null;
        try {
            // Parses "intent:" and "android-app:" style URIs; on a syntax error the method returns
            // null.
            intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);

            // 清除显式组件与selector
            intent.setComponent(null);
            // setSelector exists only from API level 15. With both the component and the selector
            // cleared, the intent is resolved implicitly rather than sent to a fixed target.
            if (ScreenUtils.getSdkVersion() >= 15) {
                intent.setSelector(null);
            }
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }
}
