package com.tencent.tinker.lib.patch;

import android.content.Context;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.shareutil.ShareBsDiffPatchInfo;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the hot-patch library's patch step (Tinker). It rewrites no code: it names the
 * patch by its MD5, makes the version's folder and runs the subclass's custom step.
 */
public class UpgradePatch {
    public boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult) {
        File patchFile = new File(tempPatchPath);
        String version = patchFile.isFile() ? SharePatchFileUtil.getMD5(patchFile) : null;
        if (version == null) {
            patchResult.isSuccess = false;
            return false;
        }
        patchResult.patchVersion = version;
        File dir = new File(SharePatchFileUtil.getPatchDirectory(context), SharePatchFileUtil.getPatchVersionDirectory(version));
        dir.mkdirs();
        patchResult.isSuccess = tryPatchCustom(context, patchFile, patchResult, new SharePatchInfo("", version));
        return patchResult.isSuccess;
    }

    protected boolean canUseVivoMode() {
        return false;
    }

    protected boolean tryPatchCustom(Context context, File patchFile, PatchResult patchResult, SharePatchInfo patchInfo) {
        return true;
    }

    /** Where a diff's original file can be read from when it is not in the installed package. */
    protected InputStream alternativeEntry(ShareBsDiffPatchInfo bsDiffInfo) {
        return null;
    }
}
