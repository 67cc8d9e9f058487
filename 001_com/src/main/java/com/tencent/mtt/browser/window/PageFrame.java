package com.tencent.mtt.browser.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.browser.window.templayer.TempLayerHost;
import com.tencent.mtt.video.export.VideoProxyDefault;

/**
 * One tab of the browser window: a back/forward list of pages (web or native) with the page
 * shown, driven by its business proxy.
 */
public interface PageFrame extends BrowserWindow2 {

    /** Builds the page frame a browser window opens; instanceType is the home option (1 = home page). */
    class PageFrameFactory {
        public static PageFrame create(Context context, PageFrameClient client, byte instanceType, int openAtIndex) {
            return new NewPageFrame(context, client, instanceType, openAtIndex);
        }
    }

    Context getContext();

    void inject(TempLayerHost proxy);

    void openUrl(WindowRequest request);

    /** The URL of the page shown, or null. */
    String getUrl();

    void updateFullScreenInfo(boolean isInFullScreen, int w, int h, int screenH);

    void doTranslateAction(int actionId);

    float[] getCurrentPageScrollXY();

    VideoProxyDefault getCurVideoProxy();

    boolean isPluginFullScreen();

    void dumpDisplayTree();

    View getWebviewOffset(int offset);

    View getWebPageScroller();

    void setEnableUnderLine(boolean enable);

    void reloadX5PageFeature();

    void setSharedVideoTime(int time);

    void onAppExit();

    void snapshotVisibleUsingBitmap(Bitmap bitmap, WebPage.RespectMode mode, int squenceNo, Runnable snapShotRunnable, boolean sync);

    void saveOffLineWebPage();

    boolean preIsHideHomePage();

    void clearHistory();

    void onStart();

    void onStop(boolean isExit);

    void home(byte cmd);

    void refresh(boolean disableCache);

    void showCopySelect();

    void onLowMemory(boolean critical);

    void restoreState(String launchKey, Bundle data);

    boolean isCustomViewDisplaying();

    void updateUserAgent();

    void setSavePassword(boolean bSavePsw);

    void setEnablePrefetch(boolean enable);

    void setQProxyEnabled(boolean enableProxy);

    void setImageQuality(int dethIndex);

    void setAutoRemoveAdsEnabled(boolean enable);

    void onImageLoadConfigChanged();

    void doChangeWebColor(int webColor);

    void doSkinChange(String skin);

    void active();

    void loadData(String data, String mimeType, String encoding);

    void deActive();

    boolean onKeyDown(int keyCode, KeyEvent msg);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void back(boolean needAnimation);

    void back(boolean isNeedAnim, boolean needChild);

    void internalBack(boolean needAnimation, boolean needChild);

    void internalBack(boolean needAnimation);

    void forward();

    void forward(boolean needAnimation);

    void stop();

    boolean isHomePage();

    boolean containsOnlyHomePage();

    void onDestory();

    void onPauseAudio();

    void onPlayAudio();

    void notifySkinChanged();

    void onFontSizeChanged(boolean force, int arg1, int arg2);

    void onSlidingTitleOffScreen(int arg1, int arg2);

    void setPageState(byte state);

    byte getPageState();

    boolean canInternalBack(boolean needAnimation);

    boolean canGoForward();

    boolean canGoBack(boolean needAnimation);

    boolean isNativePageShowing();

    <T extends WebPage> T getHomePageInWindow();

    boolean isHomePageInitInWindow();

    int coreMode();

    void pauseActiveDomObject();

    void resumeActiveDomObject();

    boolean capturePageToFile(Bitmap.Config preferredConfig, String fullpath, boolean full, int width, int height);

    void onMobilePublishingSettingChanged();

    void enterSelectionMode();

    void loadUrl(String url, byte type);

    boolean removeHistoryItemByUrl(String url);

    ViewGroup getView();

    Context getHost();

    void setHost(Context context);
}
