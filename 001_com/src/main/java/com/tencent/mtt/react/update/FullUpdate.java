/*
 * Supplies the full-package details of a JsBundleModule to the ReactUpdateTask steps: size, URL
 * and retry URL from totalPkg, a download into the QB React directory, and a checksum check
 * against totalPkg.md5. The downloaded file itself is extracted into the bundle directory.
 * applyPatch always reports success with an empty message. moveZipFile keeps the download at the
 * bundle's zip path, the same file DiffUpdate.unzip later extracts.
 */
package com.tencent.mtt.react.update;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;

import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.react.update.MTT.JsBundleModule;

import java.io.File;

/**
 * 全量更新任务
 *
 */
public class FullUpdate extends ReactUpdateTask {
    FullUpdate(JsBundleModule model) {
        super(model);
    }

    @Override
    long getFileSize() {
        return module.totalPkg.size;
    }

    @Override
    String getDownloadUrl() {
        return module.totalPkg.url;
    }

    @Override
    String getRetryUrl() {
        return module.totalPkg.url;
    }

    @Override
    String getFileFolderPath() {
        return ReactBundleUtils.getQBReactDir().getAbsolutePath();
    }

    @Override
    CheckResult checkMd5(File dstFile) {
        String fileMd5 = Md5Utils.getMD5(dstFile);
        Logs.d("ReactUpdateBase", module.name + " filemd5:" + fileMd5);
        Logs.d("ReactUpdateBase", module.name + "sTotalPkgMd5:"+module.totalPkg.md5);
        // This matches only when both are equal strings or both are null.
        boolean md5Check = TextUtils.equals(module.totalPkg.md5, fileMd5);
        String msg = "fileMD5:" + fileMd5 + " sTotalPkgMd5:"+module.totalPkg.md5;
        return new CheckResult(md5Check, msg);
    }

    @Override
    ReactBundleUtils.UnzipResult unzip(File existingFile) {
        return ReactBundleUtils.unzip(existingFile.getAbsolutePath(), ReactBundleUtils.getBundleDir(module.name).getAbsolutePath());
    }

    @Override
    CheckResult applyPatch(File existingFile) {
        return new CheckResult(true, "");
    }

    @Override
    boolean moveZipFile(File dstFile) {
        File oldZip = ReactBundleUtils.getZipFile(module.name);
        File newZip = dstFile;
        // Returns copyMoveFile's result, so a failed move counts as a failure of this step.
        return FileUtils.copyMoveFile(newZip.getAbsolutePath(), oldZip.getAbsolutePath());
    }
}
