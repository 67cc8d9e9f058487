package com.tencent.mtt.browser.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.intent.facade.IShortcutInstallerService;
import com.tencent.mtt.businesscenter.intent.IntentDispatcherActivity;
import com.tencent.xiafan.R;

import java.util.HashSet;
import java.util.List;

/**
 * Puts shortcuts to the browser, its light apps and pages on the home screen: as pinned shortcuts
 * where the launcher takes them (API 26 and up), else through the launcher's install broadcast.
 * A page's shortcut is known by its URL, a light app's by "qb://app/id/" + its id.
 */
public class ShortcutInstaller implements IShortcutInstallerService {
    static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    static final String BROWSER_SHORTCUT_ID = "browser";

    @Override
    public void installShortcut() {
        createBrowserShortcut(0);
    }

    @Override
    public void installShortcut(int from) {
        createBrowserShortcut(from);
    }

    /** The browser's own launcher icon; from is where the request came from, kept as PosID. */
    @Override
    public void createBrowserShortcut(int from) {
        Context c = ContextHolder.getAppContext();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(c, SplashActivity.class);
        launch.putExtra("ChannelID", "shotcut").putExtra("PosID", String.valueOf(from));
        install(c, BROWSER_SHORTCUT_ID, c.getString(R.string.app_name), null, launch, false);
    }

    @Override
    public void installShortcut(String url, String title, Bitmap icon) {
        installShortcut(url, title, icon, -1, false, false);
    }

    @Override
    public void createShortcut(String url, String title, Bitmap icon) {
        installShortcut(url, title, icon, -1, false, false);
    }

    @Override
    public void installAppShortcut(int appId) {
        installShortcut(appUrl(appId), null, null, appId, false, false);
    }

    /**
     * A shortcut opening url in the browser, named title (the URL when empty). Unless force is set,
     * nothing happens when the launcher already shows it; toast tells the user it was added.
     */
    @Override
    public void installShortcut(String url, String title, Bitmap icon, int appId, boolean toast, boolean force) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context c = ContextHolder.getAppContext();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(c, IntentDispatcherActivity.class);
        view.putExtra("ChannelID", "shotcut").putExtra("PosID", String.valueOf(appId));
        String name = TextUtils.isEmpty(title) ? url : title;
        if (install(c, url, name, icon, view, force) && toast) {
            MttToaster.show(ResourceUtils.getString(R.string.svca_shortcut_installed, new Object[]{name}), 0);
        }
    }

    @Override
    public boolean isShortcutInstalled(int appId) {
        return checkShortcutsExist(new String[]{appUrl(appId)})[0];
    }

    /** Which of the URLs have a pinned shortcut; the launcher is not asked before API 26. */
    @Override
    public boolean[] checkShortcutsExist(String[] urls) {
        boolean[] exist = new boolean[urls == null ? 0 : urls.length];
        HashSet<String> pinned = pinnedIds(ContextHolder.getAppContext());
        for (int i = 0; i < exist.length; i++) {
            exist[i] = urls[i] != null && pinned.contains(urls[i]);
        }
        return exist;
    }

    static String appUrl(int appId) {
        return "qb://app/id/" + appId;
    }

    private static ShortcutManager pinManager(Context c) {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        ShortcutManager sm = c.getSystemService(ShortcutManager.class);
        return sm != null && sm.isRequestPinShortcutSupported() ? sm : null;
    }

    private static HashSet<String> pinnedIds(Context c) {
        HashSet<String> ids = new HashSet<String>();
        ShortcutManager sm = pinManager(c);
        if (sm != null) {
            List<ShortcutInfo> pinned = sm.getPinnedShortcuts();
            for (ShortcutInfo info : pinned) {
                ids.add(info.getId());
            }
        }
        return ids;
    }

    /** True when the launcher was asked to add the shortcut. */
    private static boolean install(Context c, String id, String name, Bitmap icon, Intent target, boolean force) {
        ShortcutManager sm = pinManager(c);
        if (sm != null) {
            if (!force && pinnedIds(c).contains(id)) {
                return false;
            }
            ShortcutInfo info = new ShortcutInfo.Builder(c, id).setShortLabel(name).setIntent(target)
                    .setIcon(icon != null ? Icon.createWithBitmap(icon) : Icon.createWithResource(c, R.drawable.app_icon))
                    .build();
            return sm.requestPinShortcut(info, null);
        }
        Intent add = new Intent(ACTION_INSTALL_SHORTCUT);
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        if (icon != null) {
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(c, R.drawable.app_icon));
        }
        add.putExtra("duplicate", force);
        c.sendBroadcast(add);
        return true;
    }
}
