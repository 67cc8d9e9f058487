package com.tencent.mtt.base.resource;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where skin packages and the custom wallpaper live: files/skins/NAME.apk and files/wallpaper.
 * The built-in packs (night_mode, wallpaper_dark, wallpaper_light) come from assets/skins.
 */
public class SkinFiles {

    public static File getSkinDir(Context context) {
        File dir = new File(context.getFilesDir(), "skins");
        dir.mkdirs();
        return dir;
    }

    public static String getSkinPath(Context context, String skinName) {
        return new File(getSkinDir(context), skinName + ".apk").getPath();
    }

    public static File getWallpaperDir(Context context) {
        File dir = new File(context.getFilesDir(), "wallpaper");
        dir.mkdirs();
        return dir;
    }

    /** A downloaded package to install: a non-empty file. */
    public static boolean isSourceValid(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.length() > 0;
    }

    /** Makes room for a package at path: its folder exists and no old file is left. */
    public static boolean prepareTarget(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        return (!f.exists() || f.delete()) && dir != null && dir.isDirectory();
    }

    /** true for the packs that ship in assets/skins. */
    public static boolean isBuiltinSkin(String skinName) {
        return "night_mode".equals(skinName) || "wallpaper_dark".equals(skinName) || "wallpaper_light".equals(skinName);
    }

    /**
     * Copies the built-in pack skinName from assets/skins into the skin folder when it is missing
     * (or always, with overwrite); true when the pack is then in place.
     */
    public static boolean prepareSkin(Context context, String skinName, boolean overwrite) {
        File target = new File(getSkinPath(context, skinName));
        if (target.isFile() && target.length() > 0 && !overwrite) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("skins/" + skinName + ".apk");
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
        return target.isFile() && target.length() > 0;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
