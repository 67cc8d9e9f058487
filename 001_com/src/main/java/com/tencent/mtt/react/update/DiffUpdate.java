/*
 * Supplies the diff-package details of a JsBundleModule to the ReactUpdateTask steps. Size and URL
 * come from diffPkg, the same URL doubles as the retry URL, the download goes under the QB React
 * directory, and the checksum is compared with diffPkg.md5. Its unzip step does not read the
 * downloaded file. Instead it extracts the bundle's stored zip, the path FullUpdate.moveZipFile
 * writes to, into the bundle directory.
 */
package com.tencent.mtt.react.update;

import android.text.TextUtils;

import com.tencent.common.utils.Md5Utils;

import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.react.update.MTT.JsBundleModule;

import java.io.File;

/**
 * 增量更新任务
 *
 */
public class DiffUpdate extends ReactUpdateTask {
    DiffUpdate(JsBundleModule model) {
        super(model);
    }

    @Override
    long getFileSize() {
        return module.diffPkg.size;
    }

    @Override
    String getDownloadUrl() {
        return module.diffPkg.url;
    }

    @Override
    String getRetryUrl() {
        return module.diffPkg.url;
    }

    @Override
    String getFileFolderPath() {
        return ReactBundleUtils.getQBReactDir().getAbsolutePath();
    }

    @Override
    CheckResult checkMd5(File dstFile) {
        String fileMd5 = Md5Utils.getMD5(dstFile);
        Logs.d("ReactUpdateBase",module.name + " filemd5:"+fileMd5);
        Logs.d("ReactUpdateBase",module.name + " sDiffPkgMd5:"+module.diffPkg.md5);
        // TextUtils.equals treats two nulls as equal, so a missing server MD5 matches only when
        // getMD5 also gives null. The message carries both values.
        return new CheckResult(TextUtils.equals(module.diffPkg.md5, fileMd5), "filemd5:"+fileMd5 + " sDiffPkgMd5:"+module.diffPkg.md5);
    }

    @Override
    ReactBundleUtils.UnzipResult unzip(File existingFile) {

        File diffZip = ReactBundleUtils.getZipFile(module.name);
        File dstFolder = ReactBundleUtils.getBundleDir(module.name);
        return ReactBundleUtils.unzip(diffZip.getAbsolutePath(), dstFolder.getAbsolutePath());
    }

    @Override
    CheckResult applyPatch(File existingFile) {
        return new CheckResult(false, "");
    }

    @Override
    boolean moveZipFile(File dstFile) {
        // The step's result is whether deleting the downloaded diff file succeeded.
        return dstFile.delete();
    }
}
