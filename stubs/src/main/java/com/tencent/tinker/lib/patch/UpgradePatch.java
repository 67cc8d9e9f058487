package com.tencent.tinker.lib.patch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.shareutil.ShareBsDiffPatchInfo;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stand-in for the hot-patch library's patch step (Tinker). It rewrites no code: it refuses a
 * patch not signed with the app's own certificate, names the patch by its MD5, makes the version's
 * folder and runs the subclass's custom step.
 */
public class UpgradePatch {
    public boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult) {
        File patchFile = new File(tempPatchPath);
        String version = patchFile.isFile() ? SharePatchFileUtil.getMD5(patchFile) : null;
        patchResult.patchVersion = version;
        if (version == null || !signedAsApp(context, patchFile)) {
            patchResult.isSuccess = false;
            return false;
        }
        File dir = new File(SharePatchFileUtil.getPatchDirectory(context), SharePatchFileUtil.getPatchVersionDirectory(version));
        dir.mkdirs();
        patchResult.isSuccess = tryPatchCustom(context, patchFile, patchResult, new SharePatchInfo("", version));
        return patchResult.isSuccess;
    }

    /** Every signer of the patch archive is one of the app's own signers. */
    static boolean signedAsApp(Context context, File patchFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo patch = pm.getPackageArchiveInfo(patchFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (patch == null || patch.signatures == null || patch.signatures.length == 0 || self.signatures == null) {
                return false;
            }
            return Arrays.asList(self.signatures).containsAll(Arrays.asList(patch.signatures));
        } catch (Exception e) {
            return false;
        }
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
