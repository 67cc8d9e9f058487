/*
 * Wraps a bitmap, scaled for the app's display density, and returns it to the pool given at
 * construction when releaseToPool() is called.
 */
package com.tencent.mtt.browser.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.common.imagecache.imagepipeline.memory.GenerticBitmapPool;
import com.tencent.mtt.base.res.ResourceUtils;

public class PooledBitmapDrawable extends BitmapDrawable {
    private final GenerticBitmapPool pool;

    public PooledBitmapDrawable(Bitmap bmp, GenerticBitmapPool pool) {
        super(bmp);
        this.pool = pool;
        setTargetDensity(ResourceUtils.getDensityDpi());
    }

    public void releaseToPool() {
        pool.release(getBitmap());
    }
}
