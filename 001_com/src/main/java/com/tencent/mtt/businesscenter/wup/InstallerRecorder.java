package com.tencent.mtt.businesscenter.wup;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Which app installed the browser, for the first device login: the "installer" file in the app's
 * data folder when present, else the package manager's installer; "INVALIDATE" once used or when
 * unknown.
 */
class InstallerRecorder {
    private static final InstallerRecorder instance = new InstallerRecorder();

    static InstallerRecorder getInstance() {
        return instance;
    }

    private File file() {
        return new File(FileUtils.getDataDir(), "installer");
    }

    String readInstaller() {
        File f = file();
        if (f.exists()) {
            ByteBuffer buffer = FileUtils.read(f);
            if (buffer != null && buffer.position() > 0) {
                return new String(buffer.array(), 0, buffer.position()).trim();
            }
        }
        Context context = ContextHolder.getAppContext();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return TextUtils.isEmpty(installer) ? "INVALIDATE" : installer;
    }

    void writeInstaller(String installer) {
        FileUtils.save(file(), installer.getBytes());
    }
}
