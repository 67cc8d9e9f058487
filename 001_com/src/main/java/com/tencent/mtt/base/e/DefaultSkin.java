/*
 * Serves the built-in skin from the app's base resources. Colors pass through an LRU map of 200
 * ids and drawables through DrawableCache. Bitmaps are taken from the loaded drawable, which is
 * either a plain bitmap or an atlas region. getColor and getDrawable ignore isNight, and failed
 * lookups return 0 or null instead of throwing.
 */
package com.tencent.mtt.base.e;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.tencent.common.imagecache.support.QBLruCache;
import com.tencent.mtt.base.skin.SkinUtils;

/**
 * 默认皮肤类
 *
 */
public final class DefaultSkin extends SkinBase {

    /**
     * drawable缓存
     */
    private DrawableCache drawableCache;
    private QBLruCache<Integer, Integer> colorCache;
    private Resources resources;

    /**
     * Sets a fixed key, an empty path and mode 0, and marks the skin as not loaded.
     */
    public DefaultSkin(Context context) {
        super(context, null);
        drawableCache = new DrawableCache(100);
        colorCache = new QBLruCache<Integer, Integer>(200);
        Log.d("performance test", "default skin init 1");
        resources = SkinUtils.getBaseResources(context);
        Log.d("performance test", "default skin init 2");
        setKey("lsjd");
        setPath("");
        setMode(0);
        loaded = false;
    }

    @Override
    public Bitmap getBitmap(int id, BitmapFactory.Options opts) {
        return getBitmap(id, opts, false);
    }

    /**
     * loadDrawable comes from SkinBase; a drawable of any type other than BitmapDrawable or
     * AtlasDrawable gives null.
     */
    @Override
    public Bitmap getBitmap(int id, BitmapFactory.Options opts, boolean isNight) {
        Bitmap b = null;
        final Drawable drawable = loadDrawable(id);
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            b = bitmapDrawable.getBitmap();
        } else if (drawable instanceof AtlasDrawable) {
            AtlasDrawable atlasDrawable = (AtlasDrawable)drawable;
            b = atlasDrawable.getBitmap();
        }
        return b;
    }

    @Override
    public int getColor(int processedId, boolean isNight) {
        try {
            // Each id is read from resources once and then served from colorCache; a failed read
            // returns 0, which cannot be told apart from a real color value of 0.
            Integer colorValue = colorCache.get(processedId);
            if (colorValue == null) {
                int color = resources.getColor(processedId);
                colorCache.put(processedId, color);
                return color;
            } else {
                return colorValue;
            }
        } catch (IllegalArgumentException e) {
            return 0;
        } catch (Resources.NotFoundException e) {
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Drawable getDrawable(int id, boolean isNight) {
        Drawable drawable = null;
        try {
            // The cache is checked first; on a miss the resource is loaded and its constant state
            // is stored for later calls.
            drawable = getCachedDrawable(id);
            if (drawable != null) {
                return drawable;
            }

            drawable = resources.getDrawable(id);
            if (drawable == null) {
                return null;
            }

            // Plain color drawables are refused and never cached.
            if (drawable instanceof ColorDrawable) {
                return null;
            }
            drawableCache.add(drawable);
            return drawable;
        } catch (IllegalArgumentException e) {
            // no need to handle the two exceptions
        } catch (Resources.NotFoundException e) {
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        // Empties the drawable cache after the base release; the color cache keeps its entries.
        drawableCache.shrink();
    }
}
