package com.tencent.mtt.video.export;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * What the video engine asks of the app that hosts it. This base serves a host that adds nothing
 * of its own: files go to the app's cache, cookies to the system cookie store, URLs to the
 * system's viewer, incognito to the app's setting. Hosts override what they provide (sign-in,
 * blacklists, stats, my-video page).
 */
public class VideoHost {
    protected final Context mContext;

    public VideoHost(Context context) {
        mContext = context;
    }

    /** 0 for a plain host; browser hosts answer 1 or 5, SDK hosts 2, 3 or 6. */
    public int getVideoHostType() {
        return 0;
    }

    /** A named host service; the result, if any, goes into the bundle. */
    public Object callHostFunction(String name, Bundle data) {
        return null;
    }

    public String getVideoCacheDir() {
        File dir = new File(mContext.getCacheDir(), "video_cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getCookie(String url, boolean isPrivate) {
        if (isPrivate) {
            return null;
        }
        return CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(URL url, List<String> cookies, boolean isPrivate) {
        if (isPrivate || cookies == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (String cookie : cookies) {
            manager.setCookie(url.toString(), cookie);
        }
    }

    public String getUa() {
        return System.getProperty("http.agent");
    }

    public String getLocalIp() {
        return null;
    }

    public boolean isIncognito() {
        return PublicSettingManager2.getInstance().isIncognito();
    }

    public boolean isNightMode() {
        return (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isEnableLoadImage() {
        return true;
    }

    public int getStatusBarHeight() {
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mContext.getResources().getDimensionPixelSize(id) : 0;
    }

    public int getDefaultFullscreenMode() {
        return 102;
    }

    public boolean checkCanSwitchScreen() {
        return true;
    }

    public void onPlayerFullScreen() {
    }

    public void onPlayerCountChanged(int count) {
    }

    public void showToast(String text, int duration) {
        Toast.makeText(mContext, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void openUrl(String url, boolean newWindow) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqSwitchProxy(IH5VideoPlayer player, H5VideoInfo videoInfo) {
    }

    public boolean isCanAttachVideoToWebView(VideoProxyDefault proxy) {
        return true;
    }

    /** True when the page's site forbids offline caching of its videos. */
    public boolean isUrlInBackList(String webUrl, String videoUrl) {
        return false;
    }

    public boolean isCacheUsing(String url) {
        return false;
    }

    public boolean supportGoToMyVideo() {
        return false;
    }

    public boolean isPlayerInMyVideo(View decorView) {
        return false;
    }

    public void jumpToFeedBack(String webUrl, long startPlayTime) {
    }

    public void onVideoCanNotSupport(String videoUrl) {
    }

    public void statThrdCallLogin() {
    }

    public void reportCatchedException(Thread thread, Throwable e, String extraMsg, byte[] extraData) {
        e.printStackTrace();
    }
}
