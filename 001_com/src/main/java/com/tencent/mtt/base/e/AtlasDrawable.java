/*
 * Draws one rectangle cut from a shared atlas image. setAtlas supplies the resources and the
 * rectangle and scales the rectangle to the screen density. draw then loads the whole atlas
 * through obtainAtlasBitmap, which caches it strongly by resource id in AtlasBitmapCache, and
 * stretches the rectangle over the current bounds. getBitmap renders the same region into a
 * standalone bitmap that is weakly cached under this drawable's id. Until setAtlas receives a
 * non-null AtlasInfo, draw and getBitmap do nothing and the intrinsic size is -1.
 */
package com.tencent.mtt.base.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.skin.SkinErrorReporter;

/**
 * 图集中获取Drawable的类
 *
 */
public class AtlasDrawable extends Drawable {

    /**
     * 图集信息
     *
     */
    public static class AtlasInfo {
        /**
         * Position and size of the region inside the atlas; setAtlas rescales these fields in
         * place.
         */
        public int resId;
        public int x;
        public int y;
        public int width;
        public int height;

        public AtlasInfo(int resId, int x, int y, int width, int height) {
            this.resId = resId;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
    /**
     * id
     */
    private int id;

    /**
     * 图集信息
     */
    private AtlasInfo atlasInfo;
    private Resources resources;
    /**
     * Source rectangle inside the atlas bitmap, rebuilt on every draw.
     */
    private Rect destRect;
    /**
     * Target rectangle on the canvas, filled by Gravity.apply from the bounds.
     */
    private Rect dstRect;
    private Paint paint;
    /**
     * Density ratio computed by setAtlas; it stays 0 until then.
     */
    private float scale = 0;

    private boolean isValidBitmap(Bitmap b) {
        return b != null && !b.isRecycled();
    }

    public AtlasDrawable(int id) {
        destRect = new Rect();
        dstRect = new Rect();
        // Filtering smooths the scaling that draw applies when the bounds differ from the region
        // size.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.id = id;
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    public int getIntrinsicHeight() {
        return (atlasInfo != null) ? atlasInfo.height : -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return (atlasInfo != null) ? atlasInfo.width : -1;
    }

    // 把图集中的区域绘制成独立的Bitmap，并以弱引用缓存
    public Bitmap getBitmap() {
        LogUtils.d("AtlasDrawable", "getBitmap-->id=" + id);
        if (atlasInfo == null) {
            return null;
        }

        // The weak cache is keyed by this drawable's id, not the atlas resource id, so drawables
        // with the same id share one rendered bitmap.
        Bitmap b = AtlasBitmapCache.getWeakBitmap(id);
        if (b == null || b.isRecycled()) {
            long start = System.currentTimeMillis();
            Bitmap createBitmap = null;
            try {
                // Exceptions from allocation, such as a zero width or height, end in a null
                // result.
                createBitmap = Bitmap.createBitmap(atlasInfo.width, atlasInfo.height, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
            }
            if (createBitmap == null) {
                return null;
            }
            Canvas canvas = new Canvas(createBitmap);
            // Bounds are set to the region size so that draw copies it one to one; they are left
            // at that size after the call.
            setBounds(new Rect(0, 0, atlasInfo.width, atlasInfo.height));
            draw(canvas);

            long end = System.currentTimeMillis();
            AtlasBitmapCache.putWeakBitmap(id, createBitmap);
            LogUtils.d("AtlasDrawable", "getBitmap-->id=" + id + ",costs " + (end - start) + "ms");
            return createBitmap;
        } else {
            LogUtils.d("AtlasDrawable", "getBitmap-->id=" + id + ",hit cache");
            return b;
        }
    }

    /**
     * 获取图集资源id对应的Bitmap对象
     *
     * @return Bitmap 图片id对应的Bitmap对象
     */
    private Bitmap obtainAtlasBitmap() {
        LogUtils.d("AtlasDrawable", "obtainAtlasBitmap-->id=" + id);
        Bitmap b = null;
        if (atlasInfo == null) {
            return null;
        }
        // The full atlas is cached by its resource id, so all drawables cut from the same atlas
        // share one decoded bitmap.
        b = AtlasBitmapCache.getBitmap(atlasInfo.resId);

        if (!isValidBitmap(b)) {
            LogUtils.d("AtlasDrawable", "obtainAtlasBitmap-->id=" + id + ",miss cache");
            int resId = atlasInfo.resId;
            // Resource id 0 means there is no atlas, and null is returned.
            if (resId != 0) {
                long start = System.currentTimeMillis();
                Drawable drawable = null;
                // On OutOfMemoryError the error is reported and the load is retried once; a second
                // failure or a missing resource returns null.
                try {
                    drawable = resources.getDrawable(resId);
                } catch (OutOfMemoryError e) {
                    SkinErrorReporter.reportOutOfMemory(e);
                    try {
                        drawable = resources.getDrawable(resId);
                    } catch (OutOfMemoryError e1) {
                        SkinErrorReporter.reportFatal(e1);
                        return b;
                    }
                } catch (Resources.NotFoundException e) {
                    return b;
                }
                // Only BitmapDrawable resources can be cut; any other drawable type gives null.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    b = bitmapDrawable.getBitmap();
                    long end = System.currentTimeMillis();
                    Log.d("AtlasDrawable",
                            "obtainAtlasBitmap-->id=" + id + ",costs " + (end - start) + "ms");
                } else {
                    return b;
                }
                if (b != null) {
                    AtlasBitmapCache.putBitmap(atlasInfo.resId, b);
                }
            }
        }
        return b;
    }

    public void setAtlas(final Resources resources, AtlasInfo ai) {

        this.resources = resources;
        this.atlasInfo = ai;

        if (atlasInfo != null && this.resources != null) {
            // 以3倍密度为基准，把尺寸转换到当前屏幕密度
            scale = resources.getDisplayMetrics().density / 3.0f;
            // Example: at density 2.0 the scale is 2/3, so x 300 becomes 200 and width 90 becomes
            // 60; at 3.0 the values are unchanged. The given AtlasInfo object itself is changed.
            atlasInfo.x = (int)(atlasInfo.x * scale);
            atlasInfo.y = (int)(atlasInfo.y * scale);
            atlasInfo.height = (int)(atlasInfo.height * scale);
            atlasInfo.width = (int)(atlasInfo.width * scale);
        }
    }

    /**
     * 绘制
     */
    @Override
    public void draw(Canvas canvas) {
        if (atlasInfo == null) {
            return;
        }
        LogUtils.d("AtlasDrawable", "draw-->id=" + id);
        Bitmap b = obtainAtlasBitmap();
        if (b == null) {
            return;
        }
        // FILL makes dstRect cover the whole bounds, so the region stretches to any bounds size.
        Gravity.apply(Gravity.FILL, atlasInfo.width, atlasInfo.height, getBounds(), dstRect);
        // Source rectangle in atlas pixels, taken from the values already scaled by setAtlas.
        destRect.set(atlasInfo.x, atlasInfo.y, atlasInfo.x + atlasInfo.width, atlasInfo.y + atlasInfo.height);
        canvas.drawBitmap(b, destRect, dstRect, paint);
    }

    @Override
    public int getOpacity() {
        // Reported opaque whatever the alpha or the atlas pixels are.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
        // Redraws only when the alpha actually changes.
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
