package com.tencent.common.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers: decoding, scaling, tinting, encoding and looking at an image's content. */
public class BitmapUtils {
    public static final int CROP_MODE_NORMAL = 0;

    /** Image kinds by their first bytes: 1 JPEG, 2 WebP, 3 PNG, 4 GIF, 5 TIFF, 0 other. */
    public static int getImageType(String filename) {
        byte[] head = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(filename);
            int n = in.read(head);
            if (n < 12) {
                return 0;
            }
        } catch (IOException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
            return 1;
        }
        if (isWebP(head)) {
            return 2;
        }
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return 3;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return 4;
        }
        if ((head[0] == 'I' && head[1] == 'I' && head[2] == 42 && head[3] == 0)
                || (head[0] == 'M' && head[1] == 'M' && head[2] == 0 && head[3] == 42)) {
            return 5;
        }
        return 0;
    }

    /** "RIFF" .... "WEBP" */
    public static boolean isWebP(byte[] data) {
        return data != null && data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P';
    }

    public static Bitmap safeDecodeStreamTemp(InputStream in) {
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    public static Bitmap getBitmaptemp(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Decodes at the smallest power-of-two step that still covers the size asked for (none: full size). */
    public static Bitmap decodeBitmap(byte[] data, QImageParams params) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (params != null && params.mWidth > 0 && params.mHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= params.mWidth && options.outHeight / (sample * 2) >= params.mHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null && params != null && params.mScale && params.mWidth > 0 && params.mHeight > 0
                && (bitmap.getWidth() != params.mWidth || bitmap.getHeight() != params.mHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, params.mWidth, params.mHeight, true);
        }
        return bitmap;
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static BitmapDrawable getBmpDrawable(Resources res, Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }

    /** The bitmap at width x height (filtered). */
    public static Bitmap createScaleBitmap(Bitmap bitmap, int width, int height, int cropMode) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scaled down so that its longer side is at most maxSide, and turned as the file's EXIF says. */
    public static Bitmap getZoomImage(Bitmap bitmap, int maxSide, String path) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            float scale = maxSide / (float) longer;
            matrix.postScale(scale, scale);
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
            // no EXIF: kept as it is
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void reConfigureBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        bitmap.reconfigure(width, height, config);
    }

    /** The drawable's picture at its own size (1x1 when it has none); null for null. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return out;
    }

    /** A copy painted in one colour where the bitmap is opaque. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    private static int luminance(int pixel) {
        return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
    }

    /** A light picture (mean brightness over half), on which dark text reads best. */
    public static boolean isHighlightWallPaper(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        long sum = 0;
        int count = 0;
        int stepX = Math.max(1, bitmap.getWidth() / 16);
        int stepY = Math.max(1, bitmap.getHeight() / 16);
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                sum += luminance(bitmap.getPixel(x, y));
                count++;
            }
        }
        return count > 0 && sum / count > 128;
    }

    /** An empty frame: every sampled pixel near black or near white. */
    public static boolean isBlackWhite(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        }
        int stepX = Math.max(1, bitmap.getWidth() / 16);
        int stepY = Math.max(1, bitmap.getHeight() / 16);
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int l = luminance(bitmap.getPixel(x, y));
                if (l > 16 && l < 239) {
                    return false;
                }
            }
        }
        return true;
    }
}
