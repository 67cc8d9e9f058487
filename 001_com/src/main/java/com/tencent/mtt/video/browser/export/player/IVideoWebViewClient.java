package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

/**
 * Page events of a web view the player shows (recommendations, operations).
 */
public interface IVideoWebViewClient {
    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
