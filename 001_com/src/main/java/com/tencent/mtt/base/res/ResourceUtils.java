package com.tencent.mtt.base.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tencent.mtt.ContextHolder;

/**
 * Static access to the application's resources: strings, colours, dimensions (as pixels),
 * drawables and bitmaps, and dp to pixel conversion. Ids registered in SpriteAtlas are served as
 * regions of their atlas image. An id of 0 means "none": colours and sizes come back as 0,
 * drawables and bitmaps as null.
 */
public class ResourceUtils {

    public static Resources getResources() {
        return ContextHolder.getAppContext().getResources();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static int getDensityDpi() {
        return getDisplayMetrics().densityDpi;
    }

    // ---- strings

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String getString(int id, Object... args) {
        return getResources().getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return getString(id, args);
    }

    public static CharSequence getText(int id) {
        return getResources().getText(id);
    }

    public static String getLabel(int id) {
        return getString(id);
    }

    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    // ---- colours

    public static int getColor(int id) {
        return id == 0 ? 0 : getResources().getColor(id);
    }

    /** There is one set of colours, shared by the home screens; the flag picks nothing else. */
    public static int getColor(int id, boolean secondaryHome) {
        return getColor(id);
    }

    public static int getThemeColor(int id) {
        return getColor(id);
    }

    // ---- dimensions

    public static int getDimensionPixelSize(int id) {
        return id == 0 ? 0 : getResources().getDimensionPixelSize(id);
    }

    public static int getDimensionPixelOffset(int id) {
        return id == 0 ? 0 : getResources().getDimensionPixelOffset(id);
    }

    public static int getDimension(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimen(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimenPixels(int id) {
        return getDimensionPixelSize(id);
    }

    /** Text sizes in pixels, for setTextSize(int) of the QB text widgets. */
    public static int getFontSize(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getTextSize(int id) {
        return getDimensionPixelSize(id);
    }

    public static float getDimenFloat(int id) {
        return id == 0 ? 0f : getResources().getDimension(id);
    }

    public static float getDimensionFloat(int id) {
        return getDimenFloat(id);
    }

    public static int dipToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics()));
    }

    public static int dip(int dp) {
        return dipToPx(dp);
    }

    public static int dip2px(float dp) {
        return dipToPx(dp);
    }

    public static int dp2px(float dp) {
        return dipToPx(dp);
    }

    public static int dpToPx(float dp) {
        return dipToPx(dp);
    }

    // ---- drawables and bitmaps

    public static Drawable getDrawable(int id) {
        if (id == 0) {
            return null;
        }
        Resources res = getResources();
        Drawable sprite = SpriteAtlas.getDrawable(res, id);
        return sprite != null ? sprite : res.getDrawable(id);
    }

    /** The drawable at its own size times scale. */
    public static Drawable getDrawable(int id, float scale) {
        Drawable d = getDrawable(id);
        if (d != null) {
            d = getSizedDrawable(d, Math.round(d.getIntrinsicWidth() * scale), Math.round(d.getIntrinsicHeight() * scale));
        }
        return d;
    }

    public static Drawable getDrawable(int id, boolean secondaryHome) {
        return getDrawable(id);
    }

    /** By resource entry name ("checkbox_on"); null for an empty or unknown name. */
    public static Drawable getDrawable(String name, boolean secondaryHome) {
        return getDrawable(getIdentifier(name, "drawable"));
    }

    public static Drawable getSizedDrawable(int id, int width, int height) {
        return getSizedDrawable(getDrawable(id), width, height);
    }

    public static Drawable getSizedDrawable(int id, int width, int height, boolean secondaryHome) {
        return getSizedDrawable(id, width, height);
    }

    public static Drawable getSizedDrawable(String name, int width, int height, boolean secondaryHome) {
        return getSizedDrawable(getIdentifier(name, "drawable"), width, height);
    }

    public static Bitmap getBitmap(int id) {
        Drawable d = getDrawable(id);
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        return id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
    }

    public static Bitmap getBitmap(int id, int width, int height) {
        return getScaledBitmap(id, width, height);
    }

    public static Bitmap getScaledBitmap(int id, float scale) {
        Bitmap b = getBitmap(id);
        if (b == null) {
            return null;
        }
        return getScaledBitmap(id, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale));
    }

    public static Bitmap getScaledBitmap(int id, int width, int height) {
        Bitmap b = getBitmap(id);
        if (b == null || width <= 0 || height <= 0 || (b.getWidth() == width && b.getHeight() == height)) {
            return b;
        }
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    /** The resource id of name in the app's package, 0 when there is none. */
    public static int getIdentifier(String name, String type) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        return getResources().getIdentifier(name, type, ContextHolder.getAppContext().getPackageName());
    }

    private static Drawable getSizedDrawable(Drawable d, int width, int height) {
        if (d == null || width <= 0 || height <= 0) {
            return d;
        }
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b.getWidth() != width || b.getHeight() != height) {
                b = Bitmap.createScaledBitmap(b, width, height, true);
            }
            BitmapDrawable sized = new BitmapDrawable(getResources(), b);
            sized.setTargetDensity(b.getDensity());
            sized.setBounds(0, 0, width, height);
            return sized;
        }
        d.setBounds(0, 0, width, height);
        return d;
    }
}
