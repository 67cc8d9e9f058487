/*
 * Extends Tinker's UpgradePatch to add app-specific steps. The custom patch hook extracts skin
 * assets from the patch's resources.apk. Alternative sources for bsdiff entries are looked up by
 * CRC, first in a shared core directory and then in a temp directory that is refilled by
 * decompressing the webview libraries. Device rules can force the vivo mode, and the patch version
 * directory tree is logged after every tryPatch attempt.
 */
package com.tencent.mtt.patch;

import android.content.Context;
import android.util.Log;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.log.access.Logs;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.shareutil.ShareBsDiffPatchInfo;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpgradeProcessor extends UpgradePatch {

	public UpgradeProcessor() {
		Logs.d("QBPatch.UpgradeProcessor", "<init> done");
	}

	/**
	 * Works in <patchDir>/<version dir>/res. Only file entries under assets/skin/ are copied;
	 * directories and names containing "../" are skipped. For example, "assets/skin/night/a.png"
	 * is written to res/assets/skin/night/a.png. A missing resources.apk returns true.
	 */
	static boolean extractSkinResources(Context context, PatchResult patchResult) {
		final File parent = SharePatchFileUtil.getPatchDirectory(context);
		final String md5 = SharePatchFileUtil.getPatchVersionDirectory(patchResult.patchVersion);
		final File dir = new File(parent.getAbsolutePath() + "/" + md5);
		final File resDir = new File(dir, "res");
		final File apk = new File(resDir, "resources.apk");

		boolean res = true;
		try {
			if (apk.exists()) {
				final ZipFile zipFile = new ZipFile(apk);
				final Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					final ZipEntry zipEntry = entries.nextElement();
					if (zipEntry.isDirectory()) {
						continue;
					}
					final String name = zipEntry.getName();
					if (name.contains("../")) {
						continue;
					}
					if (!name.startsWith("assets/skin/")) {
						continue;
					}
					final File out = new File(resDir + File.separator + name);
					final File outDir = out.getParentFile();
					if (!outDir.exists()) {
						outDir.mkdirs();
					}
					InputStream zipFis = zipFile.getInputStream(zipEntry);
					FileOutputStream fos = new FileOutputStream(out);
					long copyLen = FileUtils.copy(zipFis, fos);
					Logs.d("QBPatch.UpgradeProcessor", "extractSkinApk: " + name + " copyLen=" + copyLen);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Logs.e("QBTinkerUtils", e);
			res = false;
			// Any failure marks patchResult with code 1001 and the exception, and returns false so
			// tryPatchCustom reports failure.
			patchResult.resultCode = 1001;
			patchResult.e = e;
		}
		return res;
	}

	
	@Override
	protected boolean canUseVivoMode() {
        // When the ScreenUtils flag is set, true is returned for the listed models, for any API
        // level 24 or above, or for API 21/22 with the two listed models. For example, API 23 on
        // an unlisted model falls through to the base class decision.
        if (ScreenUtils.isVivo) {
        	final String model = ScreenUtils.getDeviceModel();
        	final int api = ScreenUtils.getApiLevel();
        	Logs.d("QBPatch.UpgradeProcessor", "found vivo: " + model + " api" + api);
        	String lcaseModel = model.toLowerCase();
        	if (lcaseModel.contains("x9s") || lcaseModel.contains("xplay6")
        		|| api >= 24
        		|| ((api == 21 || api == 22) && (lcaseModel.contains("y31") || lcaseModel.contains("x5m")))
        	) {
        		return true;
        	}
        }

        return super.canUseVivoMode();
	}
	
	
	@Override
	protected boolean tryPatchCustom(Context context, File patchFile, PatchResult patchResult, SharePatchInfo patchInfo) {
		Logs.d("QBPatch.UpgradeProcessor", "tryPatchCustom +++++++");
		boolean res = extractSkinResources(context, patchResult);
		Logs.d("QBPatch.UpgradeProcessor", "tryPatchCustom res=" + res + " -------");
		return res;
	}
	
	
	/**
	 * Logs one line per entry, recursing into subdirectories. The prefix gains a space after the
	 * last child and "|" otherwise, so the logged lines form an ASCII tree. Directories log under
	 * tag tinker.dir; files log with their size.
	 */
	void printDirectoryTree(File folder, String basePrintString) {
	      // listFiles returns null for a missing or unreadable directory, which is skipped here.
	      File[] files = folder.listFiles();
	      if (files == null) {
	          return;
	      }
	      
	      for (int i = 0; i < files.length; i++) {
	          // 迭代
	          File file = files[i];
	          if (file.isDirectory()){
	        	  Log.d("tinker.dir", basePrintString + "+- " + file.getName() + " :");

	              // 递归调用 (实参随着递归动态改变)
	              printDirectoryTree(file, basePrintString + (i==files.length-1 ? " " : "|") + "  ");
	          } else {
	        	  Logs.d("QBPatch.UpgradeProcessor", basePrintString + "+- " + file.getName() + "\t" + StringUtils.getFileSizeString(file.length()));
	          }
	     }
	}
	
	
	@Override
	public boolean tryPatch(Context context, String patchDirectoryPath, PatchResult patchResult) {
		try {
			Logs.d("QBPatch.UpgradeProcessor", "tryPatch +++++++");
			boolean res = super.tryPatch(context, patchDirectoryPath, patchResult);
			Logs.d("QBPatch.UpgradeProcessor", "tryPatch res=" + res + " -------");
			return res;
		}
		finally {
			{
				final File parent = SharePatchFileUtil.getPatchDirectory(AppHolder.appContext);
				final String md5 = SharePatchFileUtil.getPatchVersionDirectory(patchResult.patchVersion);
				final File dir = new File(parent, md5);
				
				Logs.d("QBPatch.UpgradeProcessor", "dir:    " + md5 + " :");
				printDirectoryTree(dir, "dir:    ");
			}
		}
	}
	
	
	/**
	 * Returns an open stream only when the file bsDiffInfo.name exists in dir and its computed
	 * CRC, as a decimal string, equals rawCrc. A missing file, a CRC mismatch or an IOException
	 * gives null. Closing the stream is left to the caller.
	 */
	private FileInputStream findAlternativeEntry(File dir, final ShareBsDiffPatchInfo bsDiffInfo) {
		final File target = new File(dir, bsDiffInfo.name);
		Logs.d("QBPatch.UpgradeProcessor", "alternativeEntry: try " + target.getAbsolutePath());			    		
		if (target.exists() && target.isFile()) {
			try {
				if (Long.toString(CrcUtils.computeCrc(target)).equals(bsDiffInfo.rawCrc)) {
					Logs.d("QBPatch.UpgradeProcessor", "alternativeEntry: found '" + bsDiffInfo.name + "' @ " + target.getAbsolutePath());
					return new FileInputStream(target);
				}
			} catch (IOException e) {
				Logs.e("QBPatch.UpgradeProcessor", e);
				e.printStackTrace();
			}
		}
		
		Logs.d("QBPatch.UpgradeProcessor", "alternativeEntry: return null");
		return null;
	}
	
	@Override
	protected InputStream alternativeEntry(final ShareBsDiffPatchInfo bsDiffInfo) {
		Logs.d("QBPatch.UpgradeProcessor", "lzma: alternativeEntry: info = " + bsDiffInfo);

		FileInputStream fis = null;
		File dir;
		dir = FileUtils.getTesCoreShareDir(AppHolder.appContext);
		if (dir != null) {
			fis = findAlternativeEntry(dir, bsDiffInfo);
			if (fis != null) {
				return fis;
			}
		}
	
		dir = AppManifest.getInstance().queryService(IHostFileServer.class).getZipTemp();
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			Logs.d("QBPatch.UpgradeProcessor", "lzma: no alternativeEntry found for " + bsDiffInfo.name);
			return super.alternativeEntry(bsDiffInfo);
		}

		dir = FileUtils.createDir(dir, ".patch_lzma");
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			Logs.d("QBPatch.UpgradeProcessor", "lzma: no alternativeEntry found for " + bsDiffInfo.name);
			return super.alternativeEntry(bsDiffInfo);
		}

		fis = findAlternativeEntry(dir, bsDiffInfo);
		if (fis != null) {
			return fis;
		}

		try {
			// Clearing first means a stale or mismatched file cannot linger beside the freshly
			// decompressed ones; a failure here is only printed.
			FileUtils.cleanDirectory(dir);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		Logs.d("QBPatch.UpgradeProcessor", "lzma: unzip core so to " + dir.getAbsolutePath());
		QbSdk.unLzmaWebviewSo(AppHolder.appContext, dir.getAbsolutePath());
		
		fis = findAlternativeEntry(dir, bsDiffInfo);
		if (fis != null) {
			return fis;
		}
		
		Logs.d("QBPatch.UpgradeProcessor", "lzma: no alternativeEntry found for " + bsDiffInfo.name);
		
		return super.alternativeEntry(bsDiffInfo);
	}
}
