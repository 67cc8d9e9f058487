package com.tencent.mtt.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexClassLoader;

/**
 * Creates an object of a class shipped in a separate dex (a plugin jar kept in the app's "dex"
 * directory, fetched from dexUrl by the plugin download). Classes are looked up parent first, as
 * class loaders do; a jar that is present must, when asked, be signed with the app's own
 * certificate.
 */
public class DexLoader<T> {
    private final String dexName;
    private final String className;
    private final String libPath;
    private final Context context;
    private ClassLoader parent = DexLoader.class.getClassLoader();
    private boolean verifySignature = false;

    public DexLoader(String dexUrl, String dexName, String className, String libPath, Context context) {
        this.dexName = dexName;
        this.className = className;
        this.libPath = libPath;
        this.context = context != null ? context : ContextHolder.getAppContext();
    }

    public void setParentClassLoader(ClassLoader parent) {
        this.parent = parent;
    }

    public void setVerifySignature(boolean verify) {
        verifySignature = verify;
    }

    /** A new object of the class, or null when the jar fails the signature check or has no such class. */
    @SuppressWarnings("unchecked")
    public T createInstance() {
        try {
            ClassLoader loader = parent;
            File dex = new File(context.getDir("dex", Context.MODE_PRIVATE), dexName);
            if (dex.exists()) {
                if (verifySignature && !isSignedByApp(dex)) {
                    return null;
                }
                loader = new DexClassLoader(dex.getPath(), context.getDir("dex_opt", Context.MODE_PRIVATE).getPath(),
                        libPath, parent);
            }
            return (T) loader.loadClass(className).newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    /** Every entry of the jar carries a certificate that the app is signed with. */
    boolean isSignedByApp(File jar) throws Exception {
        Signature[] appSignatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        if (appSignatures == null || appSignatures.length == 0) {
            return false;
        }
        JarFile jarFile = new JarFile(jar, true);
        try {
            byte[] buffer = new byte[8192];
            boolean any = false;
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jarFile.getInputStream(entry);
                while (in.read(buffer) > 0) {
                    // the certificates are known only once the entry is read through
                }
                in.close();
                if (!signedByOneOf(entry.getCertificates(), appSignatures)) {
                    return false;
                }
                any = true;
            }
            return any;
        } finally {
            jarFile.close();
        }
    }

    private static boolean signedByOneOf(Certificate[] certificates, Signature[] signatures) throws Exception {
        if (certificates == null) {
            return false;
        }
        for (Certificate certificate : certificates) {
            for (Signature signature : signatures) {
                if (Arrays.equals(certificate.getEncoded(), signature.toByteArray())) {
                    return true;
                }
            }
        }
        return false;
    }
}
