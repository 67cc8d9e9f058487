package com.tencent.mtt.base.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.tencent.common.imagecache.imagepipeline.producers.SpareBitmapSupplierCallback;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.xiafan.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image view showing the picture at a URL (http, https, file or a plain path), loaded off the
 * main thread and kept in a shared memory cache. The placeholder shows until the picture arrives;
 * if it cannot be loaded, the spare supplier may give one. Corners can be rounded and a border
 * drawn around.
 */
public class AsyncImageView extends QBImageView {

    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected String mUrl;
    private Drawable mPlaceHolder;
    private boolean mEnableLoadImg = true;
    private boolean mFade = true;
    private SpareBitmapSupplierCallback mSpareSupplier;
    private float mRadius;
    private float mBorderWidth;
    private int mBorderColor;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private Paint mBorderPaint;

    public AsyncImageView(Context context) {
        this(context, true);
    }

    public AsyncImageView(Context context, boolean isSecondaryHome) {
        super(context, isSecondaryHome);
    }

    public String getUrl() {
        return mUrl;
    }

    /** Shows the picture at url; null shows the placeholder. */
    public void setUrl(final String url) {
        mUrl = url;
        Bitmap cached = url != null ? sCache.get(url) : null;
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        setImageDrawable(mPlaceHolder);
        if (url == null || url.length() == 0 || !mEnableLoadImg) {
            return;
        }
        BrowserExecutorSupplier.pictureTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                Bitmap b = null;
                Throwable error = null;
                try {
                    b = load(url);
                } catch (Exception e) {
                    error = e;
                }
                if (b == null && mSpareSupplier != null) {
                    b = mSpareSupplier.getBitmapFromOtherSource(url, null);
                }
                final Bitmap bitmap = b;
                final Throwable failure = b == null && error == null ? new java.io.IOException("no picture at " + url) : error;
                final long time = System.currentTimeMillis() - start;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            sCache.put(url, bitmap);
                            onGetImageSuccess(url, bitmap, time, 0);
                        } else {
                            onGetImageFailed(url, failure);
                        }
                    }
                });
            }
        });
    }

    /** Drops the pending load: a picture arriving later is not shown. */
    public void cancel() {
        mUrl = null;
    }

    /** Told when the image loading setting changed: the current url is loaded again under it. */
    public void onImageLoadConfigChanged() {
        if (mUrl != null) {
            setUrl(mUrl);
        }
    }

    /** On the main thread: the picture of url arrived after timeToDecode ms. */
    public void onGetImageSuccess(String url, Bitmap bitmap, long timeToDecode, int durationHint) {
        if (url.equals(mUrl)) {
            setImageBitmap(bitmap);
            if (mFade) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(200).start();
            }
        }
    }

    /** On the main thread: the picture of url could not be had; the placeholder stays. */
    public void onGetImageFailed(String url, Throwable error) {
    }

    /** The bitmap at url (http, https, file:// or a path), or null. */
    protected static Bitmap load(String url) throws Exception {
        byte[] data = loadBytes(url);
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /** The bytes at url (http, https, file:// or a path), or null for an http error. */
    protected static byte[] loadBytes(String url) throws Exception {
        InputStream in;
        HttpURLConnection conn = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** false: no picture is fetched, only the placeholder and cached pictures show. */
    public void setEnableLoadImg(boolean enable) {
        mEnableLoadImg = enable;
    }

    public void setPlaceHolderDrawable(Drawable placeHolder) {
        mPlaceHolder = placeHolder;
        if (getDrawable() == null) {
            setImageDrawable(placeHolder);
        }
    }

    /** The plain placeholder colour of the app's image slots. */
    public void initDefaultBg() {
        setPlaceHolderDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.ui_image_placeholder)));
    }

    public void setSpareSupplier(SpareBitmapSupplierCallback supplier) {
        mSpareSupplier = supplier;
    }

    /** Pictures appear at once instead of fading in. */
    public void forceDisableFadeAnimation() {
        mFade = false;
    }

    /** A colour laid over the picture. */
    public void setImageMaskColorId(int colorId) {
        setColorFilter(ResourceUtils.getColor(colorId), PorterDuff.Mode.SRC_ATOP);
    }

    public void superSetScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    /** Rounded corners of radius and a border of width in color (a colour value). */
    public void updateBorder(float radius, float width, int color) {
        mRadius = radius;
        mBorderWidth = width;
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        if (mRadius > 0) {
            canvas.save();
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (mBorderWidth > 0) {
            if (mBorderPaint == null) {
                mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mBorderPaint.setStyle(Paint.Style.STROKE);
            }
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            float half = mBorderWidth / 2;
            mRect.inset(half, half);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
        }
    }
}
