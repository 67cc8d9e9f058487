package com.tencent.mtt.browser.intent.facade;

import android.graphics.Bitmap;

/** Home-screen shortcuts of the browser, its web apps and pages. */
public interface IShortcutInstallerService {
    void installShortcut();

    void installShortcut(int from);

    void installShortcut(String url, String title, Bitmap icon);

    void installShortcut(String url, String title, Bitmap icon, int appId, boolean toast, boolean force);

    void createBrowserShortcut(int from);

    void createShortcut(String url, String title, Bitmap icon);

    void installAppShortcut(int appId);

    boolean isShortcutInstalled(int appId);

    boolean[] checkShortcutsExist(String[] urls);
}
