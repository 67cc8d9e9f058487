package com.tencent.mtt.base.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.resources.alias.SpriteTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Images kept as regions of a larger atlas image. regions maps an image id to
 * {atlas drawable, x, y, width, height} in atlas pixels; SpriteTable fills it, its base set on
 * first use and its lazy set when an id is not found.
 */
public class SpriteAtlas {

    public static final Map<Integer, int[]> regions = new HashMap<Integer, int[]>();

    private static final Map<Integer, Bitmap> atlases = new HashMap<Integer, Bitmap>();
    private static boolean baseRegistered;

    /** The region for id, or null when id is no sprite. */
    public static synchronized int[] getRegion(int id) {
        if (!baseRegistered) {
            baseRegistered = true;
            SpriteTable.registerBaseSprites();
        }
        int[] region = regions.get(id);
        if (region == null && !SpriteTable.lazySpritesRegistered) {
            SpriteTable.registerLazySprites();
            region = regions.get(id);
        }
        return region;
    }

    /** The region's pixels cut from its atlas, or null when id is no sprite. */
    public static Bitmap getBitmap(Resources res, int id) {
        int[] region = getRegion(id);
        if (region == null) {
            return null;
        }
        Bitmap atlas = getAtlas(res, region[0]);
        if (atlas == null) {
            return null;
        }
        return Bitmap.createBitmap(atlas, region[1], region[2], region[3], region[4]);
    }

    public static Drawable getDrawable(Resources res, int id) {
        Bitmap b = getBitmap(res, id);
        if (b == null) {
            return null;
        }
        BitmapDrawable d = new BitmapDrawable(res, b);
        d.setTargetDensity(b.getDensity());
        return d;
    }

    /** Drops the decoded atlas images; they are decoded again when next needed. */
    public static synchronized void clearCache() {
        atlases.clear();
    }

    private static synchronized Bitmap getAtlas(Resources res, int atlasId) {
        Bitmap atlas = atlases.get(atlasId);
        if (atlas == null) {
            // Region offsets are atlas pixels, so the atlas is decoded unscaled.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            atlas = BitmapFactory.decodeResource(res, atlasId, opts);
            if (atlas != null) {
                atlases.put(atlasId, atlas);
            }
        }
        return atlas;
    }
}
