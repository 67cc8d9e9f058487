/*
 * Deletes stale entries from a video cache directory on a background executor. startClean decides
 * per entry: every entry is a candidate when the device is short of space (checkIfNoSpace),
 * otherwise only entries last modified over two hours ago, and every entry when the user asked for
 * the clean. Each candidate still needs the cache manager's isNeedDelete approval. cleanDir
 * applies only that approval, to a single directory on its own thread.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class WonderCahceCleaner {
	public final static String TAG = "WonderCacheManager";

    /**
     * Orders files oldest first by lastModified, comparing the sign of the long difference instead
     * of casting it to int, which could overflow.
     */
    static class CompratorByLastModified implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            long diff = o1.lastModified() - o2.lastModified();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else
                return -1;
        }
    }

    /**
     *  mediaPath：    目录
     *  userDelete ：     是否由用户主动清理，而非系统定时任务
     *          true 由用户主动清理，那么清理掉所有可删除的文件
     *          false 只清理超过2小时的文件，空间不足时全部清理
     *
     */
    public final void startClean(final String mediaPath, final boolean userDelete){
        LogUtils.d(TAG, "WonderCahceCleaner startClean being");
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable(){

            public void run() {
                /**
                 * 清理逻辑：
                 * 1，当空间不足的时候全部清理cache中的文件
                 * 2，当空间充足的时候，清理掉2个小时以上的文件
                 * 3，如果是由用户主动清理，那么清理掉所有可删除的文件
                 */
                if (TextUtils.isEmpty(mediaPath))
                    return;
                File wcDir = new File(mediaPath);
                if (wcDir.exists() && wcDir.isDirectory()) {

                    // Computed once before the loop, so every entry in this pass gets the same
                    // space verdict.
                    boolean noSpaceCheck = checkIfNoSpace(mediaPath);

                    File[] subFiles = wcDir.listFiles();
                    if (subFiles != null && subFiles.length > 0) {

                        try {
                            // A sort failure is only logged; the loop then runs over the unsorted
                            // array.
                            Arrays.sort(subFiles, new CompratorByLastModified());
                        } catch (Throwable e) {
                            LogUtils.e(TAG, e);
                        }

                        LogUtils.d(TAG, "WonderCahceCleaner subfiles Num = " + subFiles.length + " folderPath = " + wcDir.getPath());
                        for (int j = 0; j < subFiles.length; j++) {
                            boolean cleanFlag = false;
                            if (noSpaceCheck) {                                     //全部清理
                                cleanFlag = true;
                            } else {                                                //2小时以上的文件
                                if(isFileExpired2Hours(subFiles[j]))
                                    cleanFlag = true;
                            }

                            // A user-requested clean makes every entry a candidate regardless of
                            // age or free space.
                            if(userDelete)                                          //人工
                                cleanFlag |= userDelete;

                            if (cleanFlag &&                   //2小时以上的文件 或 全部清理
                                VideoManager.getInstance().getWonderCacheManager().isNeedDelete(subFiles[j])) {
                                LogUtils.d(TAG, "WonderCahceCleaner forceDelete: " + subFiles[j].getName());
                                FileUtils.deleteQuietly(subFiles[j]);
                            }
                        }
                    }
                }

                LogUtils.d(TAG, "WonderCahceCleaner startClean end");
            }
        });

    }

    /**
     * True when the file is over 7,200,000 ms (2 × 3600 × 1000) old; null gives false. A file that
     * does not exist has lastModified 0, so it counts as expired.
     */
    boolean isFileExpired2Hours(File file) {
        if(file != null && System.currentTimeMillis() - file.lastModified() > 2 * 3600 * 1000) {
            return true;
        }
        return false;
    }

    boolean checkIfNoSpace(String mediaPath) {
        LogUtils.d(TAG, "clearIfNoSpace in");
        boolean needCleanFlag = false;
        if (TextUtils.isEmpty(mediaPath))
            return needCleanFlag;

        File wcDir = new File(mediaPath);
        if (!wcDir.exists() || !wcDir.isDirectory())
            return needCleanFlag;

        long cacheCardSize = 0;
        long downloadSdcardFreeSpace = 0;
        try {
            StatFs sf = new StatFs(mediaPath);
            // The cast to long before multiplying avoids int overflow: 4096-byte blocks ×
            // 1,000,000 blocks is 4,096,000,000 bytes, above Integer.MAX_VALUE.
            cacheCardSize = sf.getBlockSize() * (long) sf.getBlockCount();
            if (cacheCardSize <= 0) {
                return needCleanFlag;
            }
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for an unusable path; that case is treated as
            // no shortage.
            return needCleanFlag;
        }

        downloadSdcardFreeSpace = VideoManager.getInstance().getWonderCacheManager()
                .getDownloadSdcardFreeSpace(mediaPath);
        // Below 3221225472 bytes of total size, a shortage means free space under a third: a
        // 2147483648-byte card triggers below 715827882 free bytes. Larger volumes use a fixed
        // floor of 1073741824 bytes, inclusive.
        if (cacheCardSize < 3221225472L) {
            needCleanFlag = downloadSdcardFreeSpace < cacheCardSize / 3 ? true : false;
            LogUtils.d(TAG, "clearIfNoSpace getDownloadSdcardFreeSpace < cacheCardSize / 3 = " + needCleanFlag);
        } else {
            //3G及以上的卡，如果剩余空间不超过1024M，就进行清理
            if (downloadSdcardFreeSpace <= 1024 * 1024 * 1024) {
                needCleanFlag = true;
                LogUtils.d(TAG, "clearIfNoSpace getDownloadSdcardFreeSpace < 1024M = " + needCleanFlag);
            }
        }

        LogUtils.d(TAG, "WonderCahceCleaner checkIfNoSpace needCleans = " + needCleanFlag);
        return needCleanFlag;
    }

	/**
	 * Runs on a new named thread rather than the shared executor; the whole directory is deleted
	 * only if the cache manager approves it, otherwise nothing happens.
	 */
	public final void cleanDir(final File dirFile){
		new Thread(new Runnable(){

			public void run() {
				if(VideoManager.getInstance().getWonderCacheManager().isNeedDelete(dirFile)){
					LogUtils.d(TAG, "WonderCahceCleaner cleanDir: "+dirFile.getName());
					FileUtils.deleteQuietly(dirFile);
				}
			}
		
		},"WonderCacheManager::WonderCahceCleaner 2").start();
	}
}
