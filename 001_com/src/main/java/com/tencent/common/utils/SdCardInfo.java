package com.tencent.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's shared storages: the built-in one (internalStorage) and a removable card
 * (externalStorage), found from the app's external files folders.
 */
public class SdCardInfo {
    public static class StorageInfo {
        public String path;
        public boolean isWritable;

        StorageInfo(File root) {
            path = root.getAbsolutePath();
            isWritable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root));
        }
    }

    public static class SdcardSizeInfo {
        public long total;
        public long rest;
    }

    public StorageInfo internalStorage;
    public StorageInfo externalStorage;

    public boolean hasInternalSD() {
        return internalStorage != null;
    }

    public boolean hasExternalSD() {
        return externalStorage != null;
    }

    public static class Utils {
        /** The roots of the mounted shared storages, the built-in one first. */
        public static ArrayList<File> getAvailableSDcardDirs(Context context) {
            ArrayList<File> roots = new ArrayList<File>();
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                        continue;
                    }
                    String path = dir.getAbsolutePath();
                    int cut = path.indexOf("/Android/data/");
                    roots.add(cut > 0 ? new File(path.substring(0, cut)) : dir);
                }
            }
            return roots;
        }

        public static SdCardInfo getSDcardInfo(Context context) {
            SdCardInfo info = new SdCardInfo();
            List<File> roots = getAvailableSDcardDirs(context);
            if (roots.size() > 0) {
                info.internalStorage = new StorageInfo(roots.get(0));
            }
            if (roots.size() > 1) {
                info.externalStorage = new StorageInfo(roots.get(1));
            }
            return info;
        }

        public static boolean hasSdcard(Context context) {
            return !getAvailableSDcardDirs(context).isEmpty();
        }

        public static boolean hasTwoOrMoreSdcards(Context context) {
            return getAvailableSDcardDirs(context).size() >= 2;
        }

        /** The total and free bytes of the given storages together. */
        public static SdcardSizeInfo getSdcardSpace(List<String> paths) {
            SdcardSizeInfo size = new SdcardSizeInfo();
            for (String path : paths) {
                try {
                    StatFs stat = new StatFs(path);
                    size.total += stat.getTotalBytes();
                    size.rest += stat.getAvailableBytes();
                } catch (IllegalArgumentException e) {
                    // not a mounted storage: not counted
                }
            }
            return size;
        }

        /** The root of the storage that holds the path, or null. */
        public static String getSDcardDir(String path, Context context) {
            if (path == null) {
                return null;
            }
            for (File root : getAvailableSDcardDirs(context)) {
                String rootPath = root.getAbsolutePath();
                if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
                    return rootPath;
                }
            }
            return null;
        }

        /** The path with its storage root written as "/sdcard" (or "/sdcard2" for a card). */
        public static String replaceSdcardName(String path, Context context) {
            String root = getSDcardDir(path, context);
            if (root == null) {
                return path;
            }
            int index = getAvailableSDcardDirs(context).indexOf(new File(root));
            return (index <= 0 ? "/sdcard" : "/sdcard" + (index + 1)) + path.substring(root.length());
        }
    }
}
