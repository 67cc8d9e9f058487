package com.tencent.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.common.http.ContentType;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * File helpers: the app's directories, reading and writing files, streams and assets. Data read
 * into a ByteBuffer fills array()[0, position()).
 */
public class FileUtils {
    public static final int SUCCESS = 0;
    public static final int ERR_SAVE_IMAGE_FAILED = 1;
    public static final int ERR_SDCARD_NOT_AVAILABLE = 2;
    public static final String DIR_EXT_MAIN = "xiafan";
    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";
    private static final FileUtils sInstance = new FileUtils();

    public static FileUtils getInstance() {
        return sInstance;
    }

    /** Gives back a buffer from read/toByteArray once the caller is done with it. */
    public void releaseByteBuffer(ByteBuffer buffer) {
        if (buffer != null) {
            buffer.clear();
        }
    }

    private static Context context() {
        return ContextHolder.getAppContext();
    }

    // ---- directories

    public static File createDir(File parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        File dir = new File(parent, name);
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
            return null;
        }
        return dir;
    }

    public static void forceMkdir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("File " + dir + " exists and is not a directory");
            }
        } else if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory " + dir);
        }
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getDataDir(Context context) {
        return context.getDir("data", Context.MODE_PRIVATE);
    }

    public static File getDataDir() {
        return getDataDir(context());
    }

    public static File getCacheDir() {
        return context().getCacheDir();
    }

    public static File getPublicFilesDir() {
        return context().getDir("public", Context.MODE_PRIVATE);
    }

    public static File getWebViewCacheDir() {
        return createDir(getCacheDir(), "webviewCache");
    }

    public static File getTesCoreShareDir(Context context) {
        return context.getDir("tbs", Context.MODE_PRIVATE);
    }

    public static String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    public static String getQBNativeLibPath(Context context) {
        return getNativeLibraryDir(context);
    }

    public static File getSharedPrefsFile(Context context, String name) {
        return new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), name);
    }

    public static boolean copyFileToSharePrefsDir(Context context, File src, File dst) {
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
    }

    public static boolean hasSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSDcardDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** The app's main folder: on the SD card when one is mounted, else in the app's files. */
    public static File getQQBrowserDir() {
        File dir = getExternalAvailableQQBrowserDir();
        return dir != null ? dir : getInternalAvailableQQBrowserDir();
    }

    public static File getExternalAvailableQQBrowserDir() {
        return hasSDcard() ? createDir(getSDcardDir(), DIR_EXT_MAIN) : null;
    }

    public static File getInternalAvailableQQBrowserDir() {
        return createDir(context().getFilesDir(), DIR_EXT_MAIN);
    }

    public static long getSdcardFreeSpace() {
        return hasSDcard() ? getSdcardFreeSpace(getSDcardDir().getAbsolutePath()) : 0;
    }

    public static long getSdcardFreeSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getDataFreeSpace(Context context) {
        return getSdcardFreeSpace(context.getFilesDir().getAbsolutePath());
    }

    // ---- names

    public static boolean isLocalFile(String url) {
        return url != null && (url.startsWith("/") || url.toLowerCase().startsWith("file://"));
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /** The extension after the last '.' of the name (without the dot), or null. */
    public static String getFileExt(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }

    public static boolean checkFileName(String name) {
        if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** The name with each character a file name may not hold replaced by '_'. */
    public static String fixIllegalPath(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(INVALID_NAME_CHARS.indexOf(c) >= 0 || c < 0x20 ? '_' : c);
        }
        return sb.toString();
    }

    /** The name itself when no such file is in the folder, else "name(1).ext", "name(2).ext"... */
    public static String renameFileIfExist(String dir, String name) {
        if (dir == null || name == null || !new File(dir, name).exists()) {
            return name;
        }
        String ext = getFileExt(name);
        String base = ext != null ? name.substring(0, name.length() - ext.length() - 1) : name;
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + (ext != null ? "." + ext : "");
            if (!new File(dir, candidate).exists()) {
                return candidate;
            }
        }
    }

    /** The last path segment of the URL, without query, fragment or extension. */
    public static String generateFileOrigNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return TextUtils.isEmpty(name) ? null : name;
    }

    public static ContentType getContentType(String uri) {
        String ext = getFileExt(uri);
        String mime = ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()) : null;
        if (mime == null || mime.indexOf('/') < 0) {
            return new ContentType("application", "octet-stream", "binary");
        }
        int slash = mime.indexOf('/');
        return new ContentType(mime.substring(0, slash), mime.substring(slash + 1), "binary");
    }

    // ---- streams

    public static InputStream openInputStream(File file) throws IOException {
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' is a directory");
        }
        return new FileInputStream(file);
    }

    public static FileOutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Unable to create directory " + parent);
        }
        return new FileOutputStream(file);
    }

    public static RandomAccessFile openRandomAccessFile(File file) throws FileNotFoundException {
        return new RandomAccessFile(file, "r");
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing quietly
            }
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Reads up to len bytes (all when len < 0) into a buffer whose position is the count read. */
    public static ByteBuffer read(InputStream in, int len) throws IOException {
        if (len < 0) {
            return toByteArray(in);
        }
        ByteBuffer buffer = ByteBuffer.allocate(len);
        byte[] array = buffer.array();
        int off = 0;
        while (off < len) {
            int n = in.read(array, off, len - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        buffer.position(off);
        return buffer;
    }

    public static ByteBuffer read(DataInputStream in, int len) throws IOException {
        return read((InputStream) in, len);
    }

    public static ByteBuffer toByteArray(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        byte[] data = out.toByteArray();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.position(data.length);
        return buffer;
    }

    /** The whole file, or null when it cannot be read. */
    public static ByteBuffer read(File file) {
        InputStream in = null;
        try {
            in = openInputStream(file);
            return toByteArray(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean save(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = openOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveStringToFile(File file, String text, String charset) {
        try {
            return save(file, text.getBytes(charset));
        } catch (IOException e) {
            return false;
        }
    }

    // ---- assets

    public static InputStream openAssetsInput(String path) throws IOException {
        return context().getAssets().open(path);
    }

    /** The asset's stream, or null when the asset is missing. */
    public static InputStream getLocalAssetsInput(String path) {
        try {
            return openAssetsInput(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static Properties loadPropertiesFromAsset(String path) throws IOException {
        InputStream in = openAssetsInput(path);
        try {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyAssetsFileTo(Context context, String asset, File dst) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(asset);
            out = openOutputStream(dst);
            copy(in, out);
            return true;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    // ---- copy, move, delete

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = openInputStream(new File(src));
            out = openOutputStream(new File(dst));
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Moves the file by renaming, or by copying and deleting when renaming fails. */
    public static boolean copyMoveFile(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        if (from.renameTo(to)) {
            return true;
        }
        File tmp = new File(dst + ".tmp");
        if (copyFile(src, tmp.getAbsolutePath())) {
            deleteQuietly(to);
            if (tmp.renameTo(to)) {
                deleteQuietly(from);
                return true;
            }
        }
        deleteQuietly(tmp);
        return false;
    }

    public static boolean copyFolder(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        if (!to.exists() && !to.mkdirs()) {
            return false;
        }
        File[] children = from.listFiles();
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            String target = new File(to, child.getName()).getAbsolutePath();
            ok &= child.isDirectory() ? copyFolder(child.getAbsolutePath(), target)
                    : copyFile(child.getAbsolutePath(), target);
        }
        return ok;
    }

    /** Renames the file, replacing any file already at the destination. */
    public static boolean renameTo(File from, File to) {
        if (from == null || to == null) {
            return false;
        }
        if (to.exists() && !to.delete()) {
            return false;
        }
        return from.renameTo(to);
    }

    /** Deletes the file, or the folder with all it holds; a missing file is no error. */
    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            cleanDirectory(file);
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public static void deleteQuietly(File file) {
        try {
            delete(file);
        } catch (Exception e) {
            // deleting quietly
        }
    }

    /** Deletes everything in the folder; throws when something stays. */
    public static void cleanDirectory(File dir) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("Failed to list contents of " + dir);
        }
        for (File child : children) {
            delete(child);
        }
    }

    public static void deleteFileOnThread(final File file) {
        BrowserExecutorSupplier.postForIoTasks(new Runnable() {
            @Override
            public void run() {
                deleteQuietly(file);
            }
        });
    }

    // ---- images

    public static Bitmap getImage(File file) {
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** The image decoded at the smallest power-of-two step that still covers width x height. */
    public static Bitmap getImage(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static int saveImage(File file, Bitmap bitmap) {
        return saveImage(file, bitmap, Bitmap.CompressFormat.PNG) ? SUCCESS : ERR_SAVE_IMAGE_FAILED;
    }

    public static boolean saveImage(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (file == null || bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = openOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }
}
