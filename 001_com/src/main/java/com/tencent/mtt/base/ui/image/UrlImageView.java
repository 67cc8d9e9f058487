package com.tencent.mtt.base.ui.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.smtt.image.gif.GifDrawable;

/**
 * An AsyncImageView that can also play an animated GIF from a URL (setGifUrl).
 */
public class UrlImageView extends AsyncImageView {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private String mGifUrl;

    public UrlImageView(Context context) {
        super(context);
    }

    /** Loads the GIF at url and plays it; onGetGifImage or onGetImageFailed tells the outcome. */
    public void setGifUrl(final String url) {
        mGifUrl = url;
        BrowserExecutorSupplier.pictureTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                Throwable error = null;
                try {
                    data = loadBytes(url);
                } catch (Exception e) {
                    error = e;
                }
                final GifDrawable gif = data != null && data.length > 0 ? new GifDrawable(data) : null;
                final Throwable failure = gif == null && error == null ? new java.io.IOException("no gif at " + url) : error;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gif != null) {
                            onGetGifImage(url, gif);
                        } else {
                            onGetImageFailed(url, failure);
                        }
                    }
                });
            }
        });
    }

    /** On the main thread: the GIF of url arrived; it is shown and started. */
    public void onGetGifImage(String url, GifDrawable gif) {
        if (url.equals(mGifUrl)) {
            setImageDrawable(gif);
            gif.start();
        }
    }

    /** Stops a playing GIF. */
    public void stopPlay() {
        Drawable d = getDrawable();
        if (d instanceof GifDrawable) {
            ((GifDrawable) d).stop();
        }
    }
}
