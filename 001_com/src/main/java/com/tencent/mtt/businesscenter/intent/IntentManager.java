/*
 * Sends the browser's outside actions to Android activities: dialing, SMS, mail, contacts, barcode
 * scanning, login links and unknown URL schemes. Most simple actions build one Intent, start it
 * from the application context or the recorded foreground Activity, and print any failure. Unknown
 * schemes are handled on a background thread. The URL is parsed into an Intent and checked against
 * two rule maps (blocked and direct-allowed) that are built lazily from DomainWhiteListManager
 * lists; it is then dropped with a stat, started at once, or started after a confirm dialog shown
 * on the main thread. Both unknown-scheme paths share the dialogShowing flag, which holds back new
 * launches while a confirm dialog is open.
 */
package com.tencent.mtt.businesscenter.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlMatcher;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.CommonDialog;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.external.qrcode.facade.IQrcodeService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import com.tencent.xiafan.R;

public class IntentManager implements IExternalDispatchServer {
    /**
     * Maps each compiled scheme regex to the page matcher built from the same rule. It stays null
     * until setupSchemeBlockedMatcher first runs, and is filled only while null, so it is built
     * once per instance. isSchemeBlocked reads it without building it.
     */
    public Map<Pattern, UrlMatcher> schemeBlockedMatcher;
    /**
     * Same shape as schemeBlockedMatcher, but filled from a different domain list by
     * setupSchemeDirectAllowedMatcher. A match here lets doUnknownScheme launch without asking the
     * user.
     */
    public Map<Pattern, UrlMatcher> schemeDirectAllowedMatcher;

    /**
     * Set to true once a confirm dialog is shown, and cleared by any click in that dialog. While
     * it is true, both doUnknownScheme and doUnknownSchemeNoDlg return before resolving anything.
     */
    boolean dialogShowing = false;

    @Override
    public void doDial(final String str) {
        // Null or empty input does nothing. The string is used as a full URI, so callers such as
        // doCall must add the scheme themselves.
        if (!StringUtils.isEmpty(str)) {
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(str));
            intent.addFlags(268435456);
            try {
                ContextHolder.getAppContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doHandleIntentUrl(final String str) {
        // Opens an arbitrary URI with a VIEW intent. Null or empty input is ignored, and a missing
        // handler only prints a stack trace.
        if (!StringUtils.isEmpty(str)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(str));
            intent.addFlags(268435456);
            try {
                ContextHolder.getAppContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doMailTo(String str) {
        if (str == null) {
            return;
        }
        if (!str.startsWith("mailto")) {
            str = "mailto:" + str;
        }
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(str));
        intent.setFlags(269484032);
        try {
            ContextHolder.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException exp) {
            LogUtils.d("IntentManager", "Not found specified activity - " + exp);
            try {
                Intent tmp = ContextHolder.getAppContext().getPackageManager().getLaunchIntentForPackage("com.android.email");
                ContextHolder.getAppContext().startActivity(tmp);
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void doCall(final String str) {
        // Prefixes "tel:" and reuses doDial, so "12345" is dialed as "tel:12345". A null argument
        // is concatenated as the text "null", so the empty check in doDial does not stop it.
        doDial("tel:" + str);
    }

    @Override
    public void doSendSms(String str) {
        // Builds an "smsto:" URI from the raw argument. Unlike doDial, there is no empty check, so
        // empty input still opens the SMS screen with no recipient.
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + str));
        intent.addFlags(268435456);
        try {
            Context context = ContextHolder.getAppContext();
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSaveContact(String str) {
        Context context = ContextHolder.getAppContext();
        Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
        // Opens the contact insert screen with the value preset under the "phone" extra. The
        // contact is not written here; the user saves it in that screen.
        intent.putExtra("phone", str);
        intent.addFlags(268435456);
        if (context != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doSaveContactEmail(String str) {
        Context context = ContextHolder.getAppContext();
        Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
        // Same as doSaveContact, except the value is passed under the "email" extra.
        intent.putExtra("email", str);
        intent.addFlags(268435456);
        if (context != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doUnknownScheme(String str) {
        // Delegates with no page URL, so the page-specific early return and the page-pattern
        // checks run with a null page.
        doUnknownScheme(null, str, 2);
    }

    @Override
    public void doUnknownScheme(final String pageUrl, final String url, final int clickType) {
        // All the work runs on a background executor. The method returns at once, and any dialog
        // is posted separately to the main thread.
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;

                // Two specific scheme prefixes are ignored when the page that triggered them is a
                // saved ".mht" file.
                if ((!StringUtils.isEmpty(pageUrl))
                        && (pageUrl.endsWith(".mht"))
                        && ((url.startsWith("weixin://private/setresult/")) || (url.startsWith("weixin://dispatch_message/")))) {
                    return;
                }
                // Empty URLs and two specific scheme prefixes are never launched, and no stat is
                // reported for them.
                if ((StringUtils.isEmpty(url)) || (url.startsWith("wyciwyg://")) || (url.startsWith("alipay://"))) {
                    return;
                }
                try {
                    // Clearing the component and, on SDK 15 and above, the selector means the
                    // parsed Intent cannot name an exact target activity. Android then resolves it
                    // only by action, data and categories. If parsing fails, intent stays null,
                    // the error is logged, and flow continues.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setComponent(null);
                    intent.addFlags(268435456);
                    if (DeviceUtils.getSdkVersion() >= 15) {
                        intent.setSelector(null);
                    }
                } catch (Exception e) {
                    Log.w("Browser", "Bad URI " + url + ": " + e.getMessage());
                }
                try {
                    int isInstalled;
                    final Activity activity = ActivityHandler.getInstance().getRecordActivity();
                    if (activity == null) {
                        return;
                    }
                    // Checked before resolving, so while a confirm dialog is open every new scheme
                    // URL is dropped without a stat.
                    if (IntentManager.this.dialogShowing) {
                        return;
                    }
                    ResolveInfo ri = activity.getPackageManager().resolveActivity(
                            intent, 0);
                    // isInstalled is 1 only when the URL parsed and some activity resolves for it.
                    // Otherwise the request is treated as having no handler.
                    if (intent != null && ri != null) {
                        isInstalled = 1;
                    } else {
                        isInstalled = 0;
                    }
                    // This must run before isSchemeBlocked, which iterates schemeBlockedMatcher
                    // without building it. isSchemeDirectAllowed builds its own map.
                    IntentManager.this.setupSchemeBlockedMatcher();
                    final String urlHost = UrlUtils.getHost(pageUrl);
                    final boolean directAllowed;
                    directAllowed = IntentManager.this.isSchemeDirectAllowed(url, pageUrl);
                    final boolean blocked;
                    blocked = IntentManager.this.isSchemeBlocked(url, pageUrl);
                    LogUtils.d("IntentManager", String
                            .format("IntentManager.isSchemeInBlackList(url = %s, pageUrl = %s) = %s", new Object[]{url, pageUrl, Boolean.valueOf(blocked)}));

                    final String scheme = url.substring(0, url.indexOf(":"));

                    // Blocking is checked before the direct-allowed list, so a URL that matches
                    // both lists is still dropped. The stat records which of the two reasons
                    // applied.
                    if ((isInstalled == 0) || (blocked)) {
                        Map<String, String> stats = new HashMap();
                        stats.put("scheme", scheme);
                        stats.put("block", blocked ? "1" : "0");
                        stats.put("install", isInstalled != 0 ? "1" : "0");
                        stats.put("click", Integer.toString(clickType));
                        stats.put("host", urlHost);
                        StatManager.getInstance().reportEvent("MTT_DEEPLINK_SCHEME", stats);

                        return;
                    }
                    intent.addCategory("android.intent.category.BROWSABLE");

                    // Adds a flag to the intent only when the resolved activity belongs to one
                    // specific package.
                    if ((!TextUtils.isEmpty(ri.activityInfo.packageName)) && (ri.activityInfo.packageName.equals("com.baidu.netdisk"))) {
                        intent.addFlags(268435456);
                    }

                    // The dialog text is built here on the background thread from the resolved
                    // app's label, and it is computed even on paths that never show a dialog.
                    final String confirmText = String.format(ResourceUtils.getString(R.string.open_app_confirm_format),
                            new Object[]{activity.getPackageManager().getApplicationLabel(ri.activityInfo.applicationInfo)});
                    // URLs starting with "mttbrowser" are pinned to this app's own package and
                    // started with no dialog and no stat, ahead of the direct-allowed check.
                    if (url.startsWith("mttbrowser")) {
                        intent.setPackage(activity.getPackageName());
                        startActivitySafely(activity, intent);
                    } else {
                        // Direct-allowed URLs launch at once and report a stat with block "0" and
                        // install "1".
                        if (directAllowed) {
                            startActivitySafely(activity, intent);

                            HashMap<String, String> stats = new HashMap();
                            stats.put("scheme", scheme);
                            stats.put("block", "0");
                            stats.put("install", "1");
                            stats.put("click", Integer.toString(clickType));
                            stats.put("host", urlHost);
                            StatManager.getInstance().reportEvent("MTT_DEEPLINK_SCHEME", stats);
                            return;
                        }
                        // The intent is copied into an effectively final local so the main-thread
                        // Runnable and the click listener can capture it.
                        final Intent intent2 = intent;
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                DialogBuilder alertManager = new DialogBuilder();
                                alertManager.setTitle(null);
                                alertManager.setPositiveButton(ResourceUtils.getString(R.string.open_app_positive_text), 1);
                                alertManager.setNegativeButton(ResourceUtils.getString(R.string.open_app_negative_text));
                                alertManager.setMessage(confirmText);
                                alertManager.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Every button click clears the flag. Only the view with
                                        // id 100 launches the app; any other id is reported as
                                        // blocked, both in the event map and through the action
                                        // code.
                                        IntentManager.this.dialogShowing = false;
                                        boolean _blocked = true;
                                        switch (view.getId()) {
                                            case 100:
                                                startActivitySafely(activity, intent2);
                                                _blocked = false;
                                                break;
                                        }

                                        HashMap<String, String> stats = new HashMap();
                                        stats.put("scheme", scheme);
                                        stats.put("block", _blocked ? "1" : "0");
                                        stats.put("install", "1");
                                        stats.put("click", Integer.toString(clickType));
                                        stats.put("host", urlHost);
                                        StatManager.getInstance().reportEvent("MTT_DEEPLINK_SCHEME", stats);
                                        StatManager.getInstance().reportAction(_blocked ? "AWNSC003" : "AWNSC002");
                                    }
                                });
                                CommonDialog dlg = alertManager.create();
                                // The flag is set and the show action reported only when the
                                // builder returned a dialog. If it returns null, nothing is shown
                                // and later requests are not held back.
                                if (dlg != null) {
                                    dlg.show();
                                    IntentManager.this.dialogShowing = true;

                                    StatManager.getInstance().reportAction("AWNSC001");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Private copy of the class-level startActivitySafely, used inside this Runnable.
            // Below SDK 16 it calls startActivity; from 16 on it calls startActivityIfNeeded. Any
            // exception is printed, not thrown.
            private void startActivitySafely(Activity activity, Intent intent) {
                try {
                    if (DeviceUtils.getSdkVersion() < 16) {
                        activity.startActivity(intent);
                    } else {
                        activity.startActivityIfNeeded(intent, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean doPtLogin(String url) {
        // Non-matching URLs return false so the caller can handle them another way. A matching URL
        // gets two resource strings appended, the second URL-encoded as UTF-8, before it is opened
        // with VIEW.
        if (QBUrlUtils.isPtLoginUrl(url)) {
            try {
                Uri uri = Uri.parse(url + ResourceUtils.getString(R.string.pt_login_url_param)
                        + URLEncoder.encode(ResourceUtils.getString(R.string.pt_login_url_value), "utf-8"));
                Intent platformLoginIntent = new Intent("android.intent.action.VIEW", uri);
                platformLoginIntent.addFlags(268435456);
                Activity activity = ActivityHandler.getInstance().getRecordActivity();
                if (activity != null) {
                    activity.startActivity(platformLoginIntent);
                }
                // Returns true once the intent is built and started, and also when no Activity is
                // recorded and nothing is started. It returns false only for a non-matching URL or
                // a thrown error.
                return true;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void doBarcodeScan(Bundle bundle) {
        IQrcodeService qrcodeService = QBContext.getInstance().getService(IQrcodeService.class);
        // Scanning is handed to the registered QR code service with the application context. If no
        // service is registered, the call does nothing.
        if (qrcodeService != null) {
            qrcodeService.startBarcodeScan(bundle, ContextHolder.getAppContext());
        }
    }

    @Override
    public void doSamsungApps(String url) {
        // Same flow as doHandleIntentUrl, but it also skips the launch when the application
        // context is null.
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent samsungAppsIntent = new Intent("android.intent.action.VIEW", uri);
            samsungAppsIntent.addFlags(268435456);
            try {
                Context context = ContextHolder.getAppContext();
                if (context != null) {
                    context.startActivity(samsungAppsIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Each rule is a scheme regex followed by '|'-separated page patterns; no page pattern means "*".
    public void setupSchemeBlockedMatcher() {
        LogUtils.d("IntentManager", "IntentManager.setupSchemeBlockedMatcher mSchemeBlockedMatcher = " + this.schemeBlockedMatcher);
        // Rule example: "^foo:|a\.com|b\.com" maps the pattern "^foo:" to a matcher holding
        // "a\.com" and "b\.com". StringTokenizer merges repeated '|' separators, and an empty rule
        // yields zero tokens and is skipped. A scheme regex that fails to compile drops only that
        // rule.
        if (this.schemeBlockedMatcher == null) {
            this.schemeBlockedMatcher = new HashMap();
            List<String> domainList = DomainWhiteListManager.getInstance().getDomainList(128);
            if (domainList != null) {
                for (String rule : domainList) {
                    StringTokenizer st = new StringTokenizer(rule, "|");
                    if (st.countTokens() >= 1) {
                        String uriRegExp = st.nextToken().trim();
                        if (!TextUtils.isEmpty(uriRegExp)) {
                            Pattern pattern = null;
                            try {
                                pattern = Pattern.compile(uriRegExp);
                            } catch (Exception e) {
                                Log.e("IntentManager", "IntentManager.setupSchemeBlockedMatcher wrong reg expr" + uriRegExp);
                            }
                            if (pattern != null) {
                                UrlMatcher urlMatcher = new UrlMatcher();
                                if (st.hasMoreTokens()) {
                                    while (st.hasMoreTokens()) {
                                        String pageRegExp = st.nextToken().trim();
                                        if (!TextUtils.isEmpty(pageRegExp)) {
                                            urlMatcher.addPattern(pageRegExp);
                                        }
                                    }
                                } else {
                                    urlMatcher.addPattern("*");
                                }
                                this.schemeBlockedMatcher.put(pattern, urlMatcher);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds schemeDirectAllowedMatcher once with the same parsing as setupSchemeBlockedMatcher,
     * reading a different domain list. A null list leaves the map empty but non-null, so it is not
     * reread.
     */
    public void setupSchemeDirectAllowedMatcher() {
        LogUtils.d("IntentManager", "IntentManager.setupSchemeDirectAllowedMatcher mSchemeBlockedMatcher = " + this.schemeDirectAllowedMatcher);
        if (this.schemeDirectAllowedMatcher == null) {
            this.schemeDirectAllowedMatcher = new HashMap();
            List<String> domainList = DomainWhiteListManager.getInstance().getDomainList(127);
            if (domainList != null) {
                for (String rule : domainList) {
                    StringTokenizer st = new StringTokenizer(rule, "|");
                    if (st.countTokens() >= 1) {
                        String uriRegExp = st.nextToken().trim();
                        if (!TextUtils.isEmpty(uriRegExp)) {
                            Pattern pattern = null;
                            try {
                                pattern = Pattern.compile(uriRegExp);
                            } catch (Exception e) {
                                Log.e("IntentManager", "IntentManager.setupSchemeDirectAllowedMatcher wrong reg expr" + uriRegExp);
                            }
                            if (pattern != null) {
                                UrlMatcher urlMatcher = new UrlMatcher();
                                if (st.hasMoreTokens()) {
                                    while (st.hasMoreTokens()) {
                                        String pageRegExp = st.nextToken().trim();
                                        if (!TextUtils.isEmpty(pageRegExp)) {
                                            urlMatcher.addPattern(pageRegExp);
                                        }
                                    }
                                } else {
                                    urlMatcher.addPattern("*");
                                }
                                this.schemeDirectAllowedMatcher.put(pattern, urlMatcher);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds its map if needed. The first scheme pattern whose find() hits the URL decides the
     * answer from that rule's page matcher, and later matching rules are not consulted. Which rule
     * comes first depends on HashMap iteration order.
     */
    public boolean isSchemeDirectAllowed(String url, String pageUrl) {
        setupSchemeDirectAllowedMatcher();
        for (Pattern regExp : this.schemeDirectAllowedMatcher.keySet()) {
            if (regExp.matcher(url).find()) {
                return this.schemeDirectAllowedMatcher.get(regExp).matches(pageUrl);
            }
        }
        return false;
    }

    /**
     * Precondition: setupSchemeBlockedMatcher must already have run, or the null map throws. As in
     * isSchemeDirectAllowed, only the first matching scheme rule decides, and no match means not
     * blocked.
     */
    public boolean isSchemeBlocked(String url, String pageUrl) {
        for (Pattern regExp : this.schemeBlockedMatcher.keySet()) {
            if (regExp.matcher(url).find()) {
                return this.schemeBlockedMatcher.get(regExp).matches(pageUrl);
            }
        }
        return false;
    }

    @Override
    public void doUnknownSchemeNoDlg(final String pageUrl, final String url, final int clickType) {
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                if ((!StringUtils.isEmpty(pageUrl))
                        && (pageUrl.endsWith(".mht"))
                        && ((url.startsWith("weixin://private/setresult/")) || (url.startsWith("weixin://dispatch_message/")))) {
                    return;
                }
                if ((StringUtils.isEmpty(url)) || (url.startsWith("wyciwyg://")) || (url.startsWith("alipay://"))) {
                    return;
                }
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setComponent(null);
                    intent.addFlags(268435456);
                    if (DeviceUtils.getSdkVersion() >= 15) {
                        intent.setSelector(null);
                    }
                } catch (Exception e) {
                    Log.w("Browser", "Bad URI " + url + ": " + e.getMessage());
                }
                try {
                    int isInstalled;
                    Activity activity = ActivityHandler.getInstance().getRecordActivity();
                    if (activity == null) {
                        return;
                    }
                    // This path shows no dialog of its own, but it still yields to one opened by
                    // doUnknownScheme.
                    if (IntentManager.this.dialogShowing) {
                        return;
                    }
                    ResolveInfo ri = activity.getPackageManager().resolveActivity(intent, 0);
                    if (intent != null && ri != null) {
                        isInstalled = 1;
                    } else {
                        isInstalled = 0;
                    }
                    IntentManager.this.setupSchemeBlockedMatcher();
                    String urlHost = UrlUtils.getHost(pageUrl);
                    boolean blocked = IntentManager.this.isSchemeBlocked(url, pageUrl);
                    LogUtils.d("IntentManager", String.format("IntentManager.isSchemeInBlackList(url = %s, pageUrl = %s) = %s", new Object[]{url, pageUrl, Boolean.valueOf(blocked)}));
                    String scheme = url.substring(0, url.indexOf(":"));
                    if ((isInstalled == 0) || (blocked)) {
                        Map<String, String> stats = new HashMap();
                        stats.put("scheme", scheme);
                        stats.put("block", blocked ? "1" : "0");
                        stats.put("install", isInstalled != 0 ? "1" : "0");
                        stats.put("click", Integer.toString(clickType));
                        stats.put("host", urlHost);
                        StatManager.getInstance().reportEvent("MTT_DEEPLINK_SCHEME", stats);
                        return;
                    }
                    intent.addCategory("android.intent.category.BROWSABLE");
                    if ((!TextUtils.isEmpty(ri.activityInfo.packageName)) && (ri.activityInfo.packageName.equals("com.baidu.netdisk"))) {
                        intent.addFlags(268435456);
                    }
                    // "mttbrowser" URLs are pinned to this app's package and then fall through to
                    // the same launch as every other URL.
                    if (url.startsWith("mttbrowser")) {
                        intent.setPackage(activity.getPackageName());
                    }
                    startActivitySafely(activity, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Below SDK 16 it uses plain startActivity; otherwise it uses startActivityIfNeeded. Failures
     * are printed and not rethrown, so callers cannot tell whether the launch happened.
     */
    public void startActivitySafely(Activity activity, Intent intent) {
        try {
            if (DeviceUtils.getSdkVersion() < 16) {
                activity.startActivity(intent);
            } else {
                activity.startActivityIfNeeded(intent, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Intent attatchDispatchActivityInfo(Intent intent) {
        // Changes the passed intent in place and returns the same object. Its explicit target
        // becomes IntentDispatcherActivity in a fixed package name.
        intent.setClass(ContextHolder.getAppContext(), IntentDispatcherActivity.class);
        intent.setPackage("com.tencent.xiafan");
        return intent;
    }

    @Override
    public boolean isDisPatchActivity(Activity activity) {
        // A type check only: subclasses of IntentDispatcherActivity also count.
        return (activity instanceof IntentDispatcherActivity);
    }
}
