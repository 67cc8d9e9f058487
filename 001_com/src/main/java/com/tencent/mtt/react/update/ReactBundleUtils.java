/*
 * Manages the on-disk layout of React bundles and extracts downloaded zip archives into it. unzip
 * streams each zip entry into a target directory and skips entries whose canonical path falls
 * outside it. Any I/O failure becomes a numeric UnzipResult code. getConfig reads a module's
 * config.json from either the dev-update directory or the regular bundle directory, chosen by the
 * dev module time kept in ReactConfig. It keeps the text in a static cache until clearCache drops
 * it.
 */
package com.tencent.mtt.react.update;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ReactBundleUtils {

    /**
     * Maps a module name to its config.json text and is filled lazily by getConfig; an entry stays
     * until clearCache removes it, so a config replaced on disk is not seen before then.
     */
    public static Map<String, String> cache = new HashMap();

    public static ReactBundleUtils.UnzipResult unzip(String srcFilePath, String desFileDir) {

        // Code 0 with an empty message means success; this value is only replaced on error paths,
        // each of which returns at once.
        ReactBundleUtils.UnzipResult result = new ReactBundleUtils.UnzipResult(0, "");
        ZipInputStream zins = null;
        try {
            zins = new ZipInputStream(new FileInputStream(srcFilePath));
            // One 32 KB buffer is reused for every entry.
            byte[] b = new byte[32768];
            ZipEntry ze = null;
            // The canonical form of this directory is the containment root checked for every
            // entry.
            File baseDir = new File(desFileDir, ".");
            while ((ze = zins.getNextEntry()) != null) {
                File entryFile = new File(desFileDir, ze.getName());
                // entries that climb out of the target directory are skipped
                if (isInsideDir(baseDir, entryFile)) {
                    if (ze.isDirectory()) {
                        entryFile.mkdirs();
                    } else {
                        File file = entryFile;
                        // An archive may list a file without a directory entry before it, so the
                        // parent directories are created here on demand.
                        file.getParentFile().mkdirs();
                        FileOutputStream bos = new FileOutputStream(file, false);
                        try {
                            int readLen = 0;
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the whole archive, so this loop copies just one file.
                            while ((readLen = zins.read(b)) != -1) {
                                bos.write(b, 0, readLen);
                            }
                        } catch (IOException ioe) {
                            // Write or inflate errors are classified by message text: "no space"
                            // gives 301, "invalid block type" 300, "invalid literal" 302, and
                            // anything else or an empty message 305; the method then returns,
                            // leaving later entries unextracted.
                            ioe.printStackTrace();
                            String msg = ioe.getMessage();
                            if (!TextUtils.isEmpty(msg)) {
                                if (msg.toLowerCase().contains("no space")) {
                                    result = new ReactBundleUtils.UnzipResult(301, msg);
                                } else if (msg.toLowerCase().contains("invalid block type")) {
                                    result = new ReactBundleUtils.UnzipResult(300, msg);
                                } else if (msg.toLowerCase().contains("invalid literal")) {
                                    result = new ReactBundleUtils.UnzipResult(302, msg);
                                } else {
                                    result = new ReactBundleUtils.UnzipResult(305, msg);
                                }
                            } else {
                                result = new ReactBundleUtils.UnzipResult(305, msg);
                            }
                            return result;
                        } finally {
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (Exception closeEx) {
                                    closeEx.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            // Reached when the archive or an output file cannot be opened, reported as 303.
            fnfe.printStackTrace();
            result = new ReactBundleUtils.UnzipResult(303, fnfe.getMessage());
            return result;
        } catch (IOException ioe) {
            // Any other I/O error outside the copy loop, including a canonical-path failure in
            // isInsideDir, is reported as 304.
            ioe.printStackTrace();
            result = new ReactBundleUtils.UnzipResult(304, ioe.getMessage());
            return result;
        } finally {
            if (zins != null) {
                try {
                    zins.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator appended to the
     * base keeps a sibling such as /x/mod2 from passing as inside /x/mod, and a path equal to the
     * base itself is rejected. Example: base /x/mod and entry "../other/a.js" resolve to
     * /x/other/a.js, which lacks the prefix /x/mod/, so the entry is skipped.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return !path.equals(base) && path.startsWith(prefix);
    }

    /**
     * Reads the stream to its end into memory and then closes it; a null stream throws
     * NullPointerException, and a read failure propagates to the caller.
     */
    private static byte[] readStream(InputStream inputStream) throws Exception {
        if (inputStream == null) {
            throw new NullPointerException("input Strem null");
        } else {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;

            while ((len = inputStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }

            }

            return bout.toByteArray();
        }
    }

    public static void clearCache(String module) {
        cache.remove(module);
    }

    /**
     * Returns the cached text when present. Otherwise a dev module time other than -1 selects the
     * dev-update directory, and any other value the regular bundle directory; config.json there is
     * read and decoded with the platform default charset. A failure such as a missing file is
     * printed and yields null without caching, so the next call tries the disk again.
     */
    public static String getConfig(String name) {
        String config = null;
        try {
            config = cache.get(name);
            if (config == null) {
                File e = null;
                if (ReactConfig.getInstance().getDevModuleTime(name, -1L) != -1L) {
                    e = getDevBundleDir(name);
                } else {
                    e = getBundleDir(name);
                }

                config = new String(readStream(new FileInputStream(new File(e, "config.json"))));
                cache.put(name, config);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return config;
    }

    /**
     * Bundles live under the public files dir in react: bundles/<module> holds extracted modules
     * and zip/<name>.zip the archives, while dev updates sit in react/dev_update/<module> under
     * FileUtils.getQQBrowserDir().
     */
    public static File getReactDir() {
        return FileUtils.createDir(FileUtils.getPublicFilesDir(), "react");
    }


    public static File getQBReactDir() {
        return FileUtils.createDir(FileUtils.getQQBrowserDir(), "react");
    }

    public static File getBundlesDir() {
        return FileUtils.createDir(getReactDir(), "bundles");
    }

    public static File getBundleDir(String module) {
        return FileUtils.createDir(getBundlesDir(), module);
    }

    public static File getZipDir() {
        return FileUtils.createDir(getReactDir(), "zip");
    }

    /**
     * Only builds the path; the zip file itself is not created here.
     */
    public static File getZipFile(String name) {
        return new File(getZipDir(), name + ".zip");
    }

    public static File getDevUpdateDir() {
        return FileUtils.createDir(getQBReactDir(), "dev_update");
    }

    public static File getDevBundleDir(String module) {
        return FileUtils.createDir(getDevUpdateDir(), module);
    }

    public static File getDevBundleFile(String module) {
        return new File(getDevBundleDir(module), "index.android.jsbundle");
    }

    public static File getBundleFile(String module) {
        return new File(getBundleDir(module), "index.android.jsbundle");
    }

    /**
     * Outcome of unzip: code 0 is success, 300 to 305 are the failures assigned there, and message
     * carries the exception text.
     */
    public static class UnzipResult {
        public int code;
        public String message;

        public UnzipResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
