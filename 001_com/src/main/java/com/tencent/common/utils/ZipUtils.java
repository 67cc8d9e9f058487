package com.tencent.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip stream into a folder. */
public class ZipUtils {
    /**
     * Writes every entry (only those whose names start with prefix, when given) under dir;
     * entries that would land outside dir are skipped. False when reading or writing fails.
     */
    public static boolean unzip(InputStream in, File dir, String prefix) {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (prefix != null && !name.startsWith(prefix)) {
                    continue;
                }
                File out = new File(dir, name);
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                FileOutputStream os = FileUtils.openOutputStream(out);
                try {
                    FileUtils.copy(zip, os);
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
