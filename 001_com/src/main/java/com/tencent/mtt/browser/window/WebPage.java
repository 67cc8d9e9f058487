/*
 * Contract for a page shown in a browser window. It adds to the WindowPage lifecycle and IWebView
 * a page kind check, key and paging input, skin and memory callbacks, audio control, selection and
 * state restore, and snapshots of the visible area or the whole page.
 */
package com.tencent.mtt.browser.window;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public interface WebPage extends WindowPage, IWebView {

    /**
     * Kinds tested through isPage.
     */
    public enum PageKind {
        HTML,
        NATIVE,
        HOME,
        AGENT
    }

    /**
     * Passed to the snapshot methods together with the target size and flags.
     */
    public enum RespectMode {
        RESPECT_NONE,
        RESPECT_WIDTH,
        RESPECT_HEIGHT,
        RESPECT_BOTH
    }

    void actionHome(byte b);

    boolean can(int i);

    boolean canHandleUrl(String str);

    void clearBackForwardListFromCur();

    IX5WebView getIX5WebView();

    LaunchMode getInstType();

    View getPageView();

    String getRestoreUrl();

    ShareBundle getShareBundle();

    @Deprecated
    boolean isHomePage();

    boolean isPage(PageKind pageKind);

    boolean isSelectMode();

    void onImageLoadConfigChanged();

    boolean onKeyDown(int i, KeyEvent keyEvent);

    boolean onKeyUp(int i, KeyEvent keyEvent);

    void onSkinChanged();

    void onTrimMemory(int i);

    void onWebColorChanged();

    boolean pageDown(boolean z);

    boolean pageUp(boolean z);

    void pauseAudio();

    void playAudio();

    void pruneMemory();

    void refreshSkin();

    void removeSelectionView();

    void restoreState(String str, Bundle bundle);

    void setWebViewClient(BrowserWindow2 browserWindow2);

    /**
     * Overloads differ in result form: a Picture, a new Bitmap, or drawing into a given Bitmap.
     */
    Picture snapshotVisible(int width, int height, RespectMode mode, int flags);

    Bitmap snapshotVisibleUsingBitmap(int width, int height, RespectMode mode, int flags);

    void snapshotVisibleUsingBitmap(Bitmap bitmap, RespectMode mode, int flags);

    Picture snapshotWholePage(int width, int height, RespectMode mode, int flags);

    Bitmap snapshotWholePageUsingBitmap(int width, int height, RespectMode mode, int flags);
}
