package com.tencent.mtt.base.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A skin from a package file (a zip holding skin.properties with name, label and type, and
 * preview.png), or, with no path, the custom wallpaper saved in SkinFiles.getWallpaperDir.
 */
public class FileSkin extends Skin {

    static final String WALLPAPER_FILE = "theme_func_content_image_bkg_normal.png";

    private final String path;
    private Bitmap wallpaper;

    public FileSkin(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public String getFilePath() {
        return path;
    }

    /** Reads name, label and type from the package; false when it has no readable config. */
    public boolean loadConfig() {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            ZipEntry entry = zip.getEntry("skin.properties");
            if (entry == null) {
                return false;
            }
            Properties p = new Properties();
            InputStream in = zip.getInputStream(entry);
            try {
                p.load(in);
            } finally {
                in.close();
            }
            if (p.getProperty("name") != null) {
                setName(p.getProperty("name"));
            }
            setLabel(p.getProperty("label"));
            setType(Integer.parseInt(p.getProperty("type", "0").trim()));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    // read already done
                }
            }
        }
    }

    /**
     * The custom wallpaper: bitmap, saved to the wallpaper file when save is true; null reloads
     * the saved one.
     */
    public void setWallpaper(Bitmap bitmap, boolean save) {
        File file = new File(SkinFiles.getWallpaperDir(context), WALLPAPER_FILE);
        if (bitmap == null) {
            bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        } else if (save) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // the wallpaper still shows this session
            }
        }
        wallpaper = bitmap;
    }

    @Override
    public boolean isValid() {
        return path != null ? new File(path).isFile() : wallpaper != null;
    }

    @Override
    public Drawable getPreview() {
        if (path == null) {
            return wallpaper != null ? new BitmapDrawable(context.getResources(), wallpaper) : null;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            ZipEntry entry = zip.getEntry("preview.png");
            if (entry == null) {
                return null;
            }
            InputStream in = zip.getInputStream(entry);
            try {
                Bitmap b = BitmapFactory.decodeStream(in);
                return b != null ? new BitmapDrawable(context.getResources(), b) : null;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    // read already done
                }
            }
        }
    }
}
