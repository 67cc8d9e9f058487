/*
 * Static helpers that place, name and save files for the browser: they resolve per-category
 * folders under a storage root chosen from the SD-card layout and a user setting, turn URLs into
 * unique file names, and write image bytes, bitmaps or copied files there. Save work is posted to
 * the IO executor through BrowserExecutorSupplier, and a successful save usually ends in
 * notifyMediaScanner, which moves to the main thread to send a media-scan broadcast and show a
 * notice. Every download-folder lookup goes through migrateDownloadDir, so an old Download/<type>
 * folder is moved into the current root whenever it still exists. Other helpers map file names to
 * content types and category labels, resolve content and file URIs to paths, load hidden icons,
 * and fill the security page template from a check result. Three static fields hold shared state:
 * a content-type override map, the lazily compiled file-name pattern and the cached size
 * calculator.
 */
package com.tencent.mtt.businesscenter.files;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.tencent.common.data.FileTypeHelper;
import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.data.mime.MimeTypeValidator;
import com.tencent.common.http.ContentType;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.QImage;
import com.tencent.common.imagecache.imagepipeline.bitmaps.BitmapDecoder;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileSizeCalculator;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.UrlDataLoader;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.SizeHolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.tencent.xiafan.R;

public class BrowserFileUtils
{
    /**
     * Overrides keyed by lowercased extension; getContentTypeForFile checks this map before it
     * falls back to FileUtils.getContentType.
     */
    private static HashMap<String, ContentType> contentTypeMap = new HashMap<>();
    /**
     * Compiled on first use by getIllegalCharPattern and reused after that.
     */
    private static Pattern illegalCharPattern = null;
    /**
     * Cached from the host file-manager service. getFileSize retries the lookup on each call while
     * this is null, and once it is set it is never replaced.
     */
    private static FileSizeCalculator fileManager = null;

    /**
     * Builds a square size holder whose width and height both equal the placeholder_size
     * dimension, converted to whole pixels by getDimensionPixelOffset.
     */
    public static SizeHolder createPlaceholderDrawable()
    {
        int size = ContextHolder.getAppContext().getResources().getDimensionPixelOffset(R.dimen.placeholder_size);
        return new SizeHolder(size, size);
    }

    /**
     * Returns a byte size for file. For type 3 it asks the host size calculator and falls back to
     * file.length() when the calculator is absent or reports 0; every other type uses
     * file.length() directly. Example: a type 3 file for which the calculator returns 0 and which
     * is 4096 bytes long yields 4096.
     */
    public static long getFileSize(File file, byte fileType)
    {
        // A type of 0 means the caller did not supply one, so it is derived from the file name.
        if (fileType == 0)
            fileType = DownloadFileTypeUtils.getTypeByName(file.getName());
        if (fileManager == null)
        {
            IFileManagerinhost fileManagerInHost = QBContext.getInstance().getService(IFileManagerinhost.class);
            if (fileManagerInHost != null)
                fileManager = fileManagerInHost.getFileSizeCalculator();
        }
        long size;
        if (fileType == 3)
        {
            if (fileManager != null)
                size = fileManager.getSize(file);
            else
                size = 0L;
            if (size == 0L)
                size = file.length();
        }
        else
        {
            size = -1L;
        }
        // Files of other types arrive here as -1, and so does a type 3 file whose calculator
        // answered -1; both take the plain file length.
        if (size == -1L)
            size = file.length();
        return size;
    }

    /**
     * Reads the whole cached response for url into a new array. Returns null when the cache is
     * off, url is empty, there is no cached stream, or reading fails; an OutOfMemoryError is
     * swallowed the same way.
     */
    public static byte[] readCachedBytes(String url)
    {
        byte[] bytes = null;
        if (BrowserFeatureHolder.getInstance().isCacheAvailable() && !TextUtils.isEmpty(url))
        {
            InputStream input = BrowserFeatureHolder.getInstance().getCacheStream(url);
            if (input != null)
            {
                try
                {
                    ByteBuffer buffer = FileUtils.toByteArray(input);
                    // The buffer's position is used as the byte count: the array is sized by it,
                    // the buffer is rewound to 0 and that many bytes are copied. The cast to
                    // Buffer binds position(int) to the Buffer method, which every runtime has,
                    // rather than to the ByteBuffer override that newer Java versions add.
                    bytes = new byte[buffer.position()];
                    ((Buffer) buffer).position(0);
                    buffer.get(bytes);
                    // Hands the buffer back to FileUtils once its bytes have been copied out.
                    FileUtils.getInstance().releaseByteBuffer(buffer);
                }
                catch (OutOfMemoryError outOfMemoryError)
                {
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    // The stream is closed on every path, including after an error; a failing
                    // close is ignored.
                    try
                    {
                        input.close();
                    }
                    catch (IOException ioException)
                    {
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * Returns the path of the category folder for fileName under the storage root, made with
     * FileUtils.createDir. A type with no folder name gets a fixed fallback folder, and null is
     * returned when createDir returns null.
     */
    public static String getCategoryDirPath(String fileName)
    {
        String dirName = FileTypeHelper.getDirName(DownloadFileTypeUtils.getTypeByName(fileName));
        String name = TextUtils.isEmpty(dirName) ? "其他" : dirName;
        File dir = FileUtils.createDir(getQQBrowserStorageDir(), name);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /**
     * Chooses the storage root. With two or more SD cards the download-card setting decides: 0
     * selects the internal card's browser dir and any other value the external one. With fewer
     * cards, or when the chosen dir is null, FileUtils.getQQBrowserDir() is used.
     */
    public static File getQQBrowserStorageDir()
    {
        File dir;
        if (SdCardInfo.Utils.hasTwoOrMoreSdcards(ContextHolder.getAppContext()))
        {
            if (UserSettingManager.getInstance().getDownloadSdcardType() == 0)
                dir = FileUtils.getInternalAvailableQQBrowserDir();
            else
                dir = FileUtils.getExternalAvailableQQBrowserDir();
        }
        else
        {
            dir = FileUtils.getQQBrowserDir();
        }
        return dir == null ? FileUtils.getQQBrowserDir() : dir;
    }

    /**
     * Puts the .core folder under the browser dir when an SD card is present, and under the app
     * data dir otherwise.
     */
    public static File getCoreDir()
    {
        return SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext())
                ? FileUtils.createDir(FileUtils.getQQBrowserDir(), ".core")
                : FileUtils.createDir(FileUtils.getDataDir(), ".core");
    }

    /**
     * Codes 1 to 5 and 7 each map to the folder for the same type byte under the storage root; 6
     * and every other code give null. Code 2 goes through migrateDownloadDir, so a leftover old
     * folder is moved before the path is returned.
     */
    public static File getDirByType(int type)
    {
        File dir;
        switch (type)
        {
        case 1:
            dir = getImageDir();
            break;
        case 2:
            dir = migrateDownloadDir();
            break;
        case 3:
            dir = getVideoDir();
            break;
        case 4:
            dir = getAudioDir();
            break;
        case 5:
            dir = getDocumentDir();
            break;
        case 7:
            dir = getApkDir();
            break;
        default:
            dir = null;
            break;
        }
        return dir;
    }

    /**
     * Each of these getters resolves the folder name for one type byte and creates that folder
     * under the storage root as it is at call time, so a change of download card moves later
     * results.
     */
    private static File getImageDir()
    {
        String name = FileTypeHelper.getDirName((byte) 1);
        return FileUtils.createDir(getQQBrowserStorageDir(), name);
    }

    // Moves the old "Download/<type dir>" folder into the current storage dir before returning it.
    private static File migrateDownloadDir()
    {
        // The old location is <browser dir>/Download/<type 2 folder name> and the new one is
        // <storage root>/<same name>. Any exception here, for example from a null storage root, is
        // logged and the download folder is still returned.
        try
        {
            File qqBrowserDir = FileUtils.getQQBrowserDir();
            String name = FileTypeHelper.getDirName((byte) 2);
            if (qqBrowserDir != null && qqBrowserDir.exists())
            {
                StringBuilder builder = new StringBuilder();
                builder.append(qqBrowserDir.getAbsolutePath()).append(File.separator).append("Download")
                        .append(File.separator).append(name);
                final String oldPath = builder.toString();
                if (!TextUtils.isEmpty(oldPath))
                {
                    final File oldDir = new File(oldPath);
                    if (oldDir.exists())
                    {
                        File storageDir = getQQBrowserStorageDir();
                        final File newDir = new File(storageDir.getAbsolutePath() + File.separator + name);
                        // A rename can fail, for instance when the two paths lie on different
                        // volumes; then the target is created now, and the contents are copied and
                        // the old folder deleted on the IO executor.
                        if (!oldDir.renameTo(newDir))
                        {
                            if (!newDir.exists())
                                newDir.mkdirs();
                            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                            {
                                @Override
                                public void doRun()
                                {
                                    // This runs after migrateDownloadDir has returned, so callers
                                    // may write into the new folder while the copy is still in
                                    // progress.
                                    FileUtils.copyFolder(oldPath, newDir.getAbsolutePath());
                                    try
                                    {
                                        FileUtils.delete(oldDir);
                                    }
                                    catch (Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Returned whether or not a move happened or succeeded.
        return getDownloadDir();
    }

    /**
     * Only reached through migrateDownloadDir, so every lookup of the download folder also
     * attempts the migration.
     */
    private static File getDownloadDir()
    {
        String name = FileTypeHelper.getDirName((byte) 2);
        return FileUtils.createDir(getQQBrowserStorageDir(), name);
    }

    private static File getAudioDir()
    {
        String name = FileTypeHelper.getDirName((byte) 4);
        return FileUtils.createDir(getQQBrowserStorageDir(), name);
    }

    private static File getVideoDir()
    {
        String name = FileTypeHelper.getDirName((byte) 3);
        return FileUtils.createDir(getQQBrowserStorageDir(), name);
    }

    private static File getDocumentDir()
    {
        String name = FileTypeHelper.getDirName((byte) 5);
        return FileUtils.createDir(getQQBrowserStorageDir(), name);
    }

    private static File getApkDir()
    {
        String name = FileTypeHelper.getDirName((byte) 7);
        return FileUtils.createDir(getQQBrowserStorageDir(), name);
    }

    /**
     * Uses <internal card>/<DIR_EXT_MAIN>/data/.ZipTemp when an internal card exists and is
     * writable, and <app files dir>/data/.ZipTemp otherwise; each level is made with
     * FileUtils.createDir.
     */
    public static File getZipTempDir()
    {
        SdCardInfo sdCardInfo = SdCardInfo.Utils.getSDcardInfo(ContextHolder.getAppContext());
        return sdCardInfo.hasInternalSD() && sdCardInfo.internalStorage.isWritable
                ? FileUtils.createDir(FileUtils.createDir(FileUtils.createDir(new File(sdCardInfo.internalStorage.path), FileUtils.DIR_EXT_MAIN), "data"), ".ZipTemp")
                : FileUtils.createDir(FileUtils.createDir(FileUtils.getFilesDir(ContextHolder.getAppContext()), "data"), ".ZipTemp");
    }

    /**
     * Returns an empty string, not null, when the video folder is unavailable.
     */
    public static String getVideoDirPath()
    {
        File dir = getVideoDir();
        return dir != null ? dir.getAbsolutePath() : "";
    }

    /**
     * Saves bitmap on the IO executor to a .jpg file in the download folder named by the MD5 of
     * url. A taken name gets a counter: with hash m and m.jpg already present, the file becomes
     * m(1).jpg, then m(2).jpg. With an empty url or a null bitmap nothing is saved, and a failure
     * toast shows only if showToast is set.
     */
    public static void saveBitmapAsync(final Bitmap bitmap, final String url, final boolean showToast)
    {
        if (!TextUtils.isEmpty(url) && bitmap != null)
        {
            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    String md5 = Md5Utils.getMD5(url);
                    File file = new File(BrowserFileUtils.migrateDownloadDir(), md5 + ".jpg");
                    int index = 1;
                    while (file.exists())
                    {
                        file = new File(BrowserFileUtils.migrateDownloadDir(), md5 + "(" + index + ").jpg");
                        index++;
                    }
                    // The two failure codes become toasts; any other result counts as saved and is
                    // announced with the folder location.
                    int result = FileUtils.saveImage(file, bitmap);
                    if (result == FileUtils.ERR_SAVE_IMAGE_FAILED)
                        MttToaster.show(ContextHolder.getAppContext().getResources().getString(R.string.save_image_failed), 0);
                    else if (result == FileUtils.ERR_SDCARD_NOT_AVAILABLE)
                        MttToaster.show(R.string.sdcard_not_available, 0);
                    else
                        BrowserFileUtils.notifyMediaScanner(file, showToast, true);
                }
            });
        }
        else if (showToast)
        {
            MttToaster.show(R.string.save_failed, 0);
        }
    }

    /**
     * Copies the file at path into the download folder on the IO executor, under a name from
     * FileUtils.renameFileIfExist. An empty or null path shows a failure toast at once and posts
     * nothing.
     */
    public static void importFileToDir(final String path)
    {
        if ((TextUtils.isEmpty(path)) || (path == null))
        {
            MttToaster.show(R.string.save_failed, 0);
            return;
        }
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {
            @Override
            public void doRun()
            {
                String fileName = FileUtils.getFileName(path);
                String dirPath = BrowserFileUtils.migrateDownloadDir().getAbsolutePath();
                String targetName = FileUtils.renameFileIfExist(dirPath, fileName);
                File target = new File(dirPath, targetName);
                // Success is announced with the save location; a failed copy shows a save-failed
                // notice through the INotify service instead.
                if (FileUtils.copyFile(path, target.getPath()))
                {
                    BrowserFileUtils.notifyMediaScanner(target, true, true);
                    return;
                }
                String message = ContextHolder.getAppContext().getString(R.string.save_failed);
                QBContext.getInstance().getService(INotify.class).showNotify(message, null, null, false);
            }
        });
    }

    /**
     * Reads the whole asset at assetPath, passing -1 as the length to FileUtils.read, and copies
     * it out with the same position-as-length steps as readCachedBytes. Returns null if opening or
     * reading throws.
     */
    private static byte[] readAssetBytes(String assetPath)
    {
        InputStream input = null;
        byte[] bytes = null;
        try
        {
            input = FileUtils.openAssetsInput(assetPath);
            ByteBuffer buffer = FileUtils.read(input, -1);
            bytes = new byte[buffer.position()];
            ((Buffer) buffer).position(0);
            buffer.get(bytes);
            FileUtils.getInstance().releaseByteBuffer(buffer);
        }
        catch (Exception exception)
        {
            exception.fillInStackTrace();
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Saves the content behind url into the download folder and returns whether a save was
     * started. Sources are tried in order: an android_asset URL, a local file (copied
     * asynchronously, returning true at once), the image cache, the HTTP cache, and last an inline
     * data URL. Returns true whenever bytes were found, even if writeImageFile later fails.
     */
    public static boolean cacheUrlContent(String url, boolean showToast, boolean showLocation)
    {
        boolean saved = false;
        if (!TextUtils.isEmpty(url))
        {
            byte[] bytes;
            if (url.startsWith("file:///android_asset/"))
            {
                bytes = readAssetBytes(url.substring("file:///android_asset/".length(), url.length()));
            }
            else
            {
                if (FileUtils.isLocalFile(url))
                {
                    try
                    {
                        // Only the path part of the URL is copied; a URL that java.net.URL cannot
                        // parse makes the method return false.
                        importFileToDir(new URL(url).getPath());
                        return true;
                    }
                    catch (Exception exception)
                    {
                        return saved;
                    }
                }
                QImage image = ImageCacheManager.getInstance().get(url);
                if (image != null)
                {
                    // Prefers the raw bytes the cache stored and falls back to the raw data held
                    // by the image itself.
                    bytes = ImageCacheManager.getInstance().getRawData(url);
                    if (bytes == null)
                        bytes = image.getRawData();
                }
                else
                {
                    bytes = readCachedBytes(url);
                }
            }
            if (bytes != null)
            {
                writeImageFile(url, bytes, showToast, showLocation);
                saved = true;
            }
            else if (QBUrlUtils.isDataUrl(url))
            {
                try
                {
                    // Reached only when no bytes were found. The data URL header is cut off and
                    // the rest is Base64-decoded into a bitmap; the stripped payload is then
                    // passed as the url, so its MD5 names the file. A payload that does not decode
                    // to a bitmap still returns true, while saveBitmapAsync shows its failure
                    // toast.
                    String header = UrlDataLoader.getDataUrlHeader(url);
                    if (!TextUtils.isEmpty(header))
                        url = url.substring(header.length());
                    byte[] data = UrlDataLoader.decodeBase64(url, 0);
                    saveBitmapAsync(BitmapFactory.decodeByteArray(data, 0, data.length), url, true);
                    saved = true;
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
        return saved;
    }

    /**
     * Writes image data to a unique file in the download folder and returns it. Returns null with
     * a toast when there is no SD card, when data is larger than the card's free space, or when a
     * plain write fails. WebP data is decoded at full scale as ARGB_8888 and written as JPEG at
     * quality 75, and generateUniqueFile is told so that the name ends in jpg.
     */
    private static File writeImageFile(String url, byte[] data, boolean showToast, boolean showLocation)
    {
        File result = null;
        if (url != null && data != null)
        {
            if (!SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()))
            {
                MttToaster.show(R.string.sdcard_not_available, 0);
            }
            else if (data.length > FileUtils.getSdcardFreeSpace())
            {
                MttToaster.show(R.string.save_image_failed, 0);
            }
            else
            {
                boolean webP = BitmapUtils.isWebP(data);
                File target = generateUniqueFile(url, webP);
                if (webP)
                {
                    // WebP data is re-encoded as JPEG
                    FileOutputStream output = null;
                    try
                    {
                        output = new FileOutputStream(target);
                        Bitmap bitmap = BitmapDecoder.decode(data, data.length, Bitmap.Config.ARGB_8888, 1.0F);
                        if (bitmap != null)
                        {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, output);
                            bitmap.recycle();
                        }
                    }
                    catch (FileNotFoundException fileNotFoundException)
                    {
                        fileNotFoundException.printStackTrace();
                    }
                    catch (OutOfMemoryError outOfMemoryError)
                    {
                    }
                    finally
                    {
                        if (output != null)
                        {
                            try
                            {
                                output.close();
                            }
                            catch (IOException ioException)
                            {
                                ioException.printStackTrace();
                            }
                        }
                    }
                    notifyMediaScanner(target, showToast, showLocation);
                }
                else
                {
                    // Data that is not WebP is written unchanged.
                    if (!FileUtils.save(target, data))
                    {
                        MttToaster.show(R.string.save_file_failed, 0);
                        return result;
                    }
                    notifyMediaScanner(target, showToast, showLocation);
                }
                result = target;
            }
        }
        return result;
    }

    /**
     * Saves bitmap into the given file on the IO executor. A null or already recycled bitmap is
     * treated as a failed save, so the save-failed toast appears and the file is not touched.
     */
    public static void saveBitmapFileAsync(final File file, final Bitmap bitmap, final boolean showToast)
    {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {
            @Override
            public void doRun()
            {
                int result = FileUtils.ERR_SAVE_IMAGE_FAILED;
                if ((bitmap != null) && (!bitmap.isRecycled()))
                    result = FileUtils.saveImage(file, bitmap);
                if (result == FileUtils.ERR_SAVE_IMAGE_FAILED)
                    MttToaster.show(ContextHolder.getAppContext().getResources().getString(R.string.save_image_failed), 0);
                else if (result == FileUtils.ERR_SDCARD_NOT_AVAILABLE)
                    MttToaster.show(R.string.sdcard_not_available, 0);
                else
                    BrowserFileUtils.notifyMediaScanner(file, showToast, true);
            }
        });
    }

    /**
     * Writes data to file on the IO executor. Feedback depends on showToast: when set, success
     * triggers the media scan and notice and failure a toast; when clear, nothing is shown or
     * scanned either way.
     */
    public static void saveBytesFileAsync(final File file, final byte[] data, final boolean showToast)
    {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {
            @Override
            public void doRun()
            {
                boolean saved = FileUtils.save(file, data);
                if (showToast)
                {
                    if (saved)
                    {
                        BrowserFileUtils.notifyMediaScanner(file, showToast, true);
                        return;
                    }
                    MttToaster.show(R.string.save_failed, 0);
                }
            }
        });
    }

    /**
     * Runs on the main thread. Sends a media-scan broadcast for file and shows a notice: with
     * showLocation, a saved notice naming the folder and file name; otherwise a plain image-saved
     * notice.
     */
    public static void notifyMediaScanner(final File file, boolean showToast, final boolean showLocation)
    {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
        {
            @Override
            public void run()
            {
                Uri uri = Uri.fromFile(file);
                if (showLocation)
                {
                    String message = ContextHolder.getAppContext().getString(R.string.image_saved_to);
                    QBContext.getInstance().getService(INotify.class).showSavedNotify(message, file.getParent(), file.getName(), false);
                    ContextHolder.getAppContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    return;
                }
                ContextHolder.getAppContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                String message = ContextHolder.getAppContext().getString(R.string.image_saved);
                QBContext.getInstance().getService(INotify.class).showNotify(message, null, null, false);
            }
        });
    }

    /**
     * Picks a free file in the download folder for url. The extension taken from url becomes jpg
     * when it is missing, longer than 4 characters, webp while convertWebP is set, or rejected by
     * MimeTypeValidator; jpeg (4 characters) is kept, thumbnail (9) is not. The base name falls
     * back to the MD5 of url when it is empty or holds a character isValidFileName rejects.
     */
    public static File generateUniqueFile(String url, boolean convertWebP)
    {
        String name = FileUtils.generateFileOrigNameFromUrl(url);
        String ext = FileUtils.getFileExt(url);
        if ((ext == null) || ((ext != null) && (ext.length() > 4)))
            ext = "jpg";
        else if (convertWebP && ext.equalsIgnoreCase("webp"))
            ext = "jpg";
        if (!MimeTypeValidator.isSupported(ext, null))
            ext = "jpg";
        String md5 = Md5Utils.getMD5(url);
        LogUtils.d("MttFileUtils", "md5Name is " + md5);
        if ((TextUtils.isEmpty(name)) || (!isValidFileName(name)))
            name = md5;
        File file = new File(migrateDownloadDir(), name + "." + ext);
        int index = 1;
        // A taken name gets a counter, so base photo with extension jpeg moves on to
        // photo(1).jpeg. Each probe calls migrateDownloadDir again, so the migration check repeats
        // on every step.
        while (file.exists())
        {
            file = new File(migrateDownloadDir(), name + "(" + index + ")." + ext);
            index++;
        }
        return file;
    }

    /**
     * Copies sourcePath to targetPath on the IO executor. Only on success does it move to the main
     * thread to request a media scan of targetPath and show message with the target's folder and
     * name; a failed copy shows nothing.
     */
    public static void copyFileAndNotify(final String sourcePath, final String targetPath, final String message)
    {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {
            @Override
            public void doRun()
            {
                if (FileUtils.copyFile(sourcePath, targetPath))
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Uri uri = Uri.parse("file://" + targetPath);
                            ContextHolder.getAppContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                            File file = new File(targetPath);
                            QBContext.getInstance().getService(INotify.class).showNotify(message, file.getParent(), file.getName(), false);
                        }
                    });
            }
        });
    }

    public static ContentType getContentTypeForFile(String fileName)
    {
        ContentType contentType = null;
        String ext = FileUtils.getFileExt(fileName);
        // Lookup is by the lowercased extension, then by the system MIME table. Unknown or missing
        // extensions get application/octet-stream.
        if (ext != null)
            contentType = contentTypeMap.get(ext.toLowerCase());
        return contentType == null ? FileUtils.getContentType(fileName) : contentType;
    }

    /**
     * Maps the detected type byte to a label: types 1 to 6 each have their own string, and every
     * other type, including 0, gets the category_other string.
     */
    public static String getCategoryName(String fileName)
    {
        byte type = DownloadFileTypeUtils.getTypeInfo(fileName).type;
        int resId = R.string.category_other;
        switch (type)
        {
        case 1:
            resId = R.string.category_label_type1;
            break;
        case 2:
            resId = R.string.category_label_type2;
            break;
        case 3:
            resId = R.string.category_label_type3;
            break;
        case 4:
            resId = R.string.category_label_type4;
            break;
        case 5:
            resId = R.string.category_label_type5;
            break;
        case 6:
            resId = R.string.category_label_type6;
            break;
        default:
            break;
        }
        return ContextHolder.getAppContext().getResources().getString(resId);
    }

    /**
     * Types 0 and 10 count as unknown; every other type byte, for example 1, counts as known.
     */
    public static boolean isKnownFileType(String fileName)
    {
        byte type = DownloadFileTypeUtils.getTypeByName(fileName);
        return type != 0 && type != 10;
    }

    /**
     * Returns the free space of the card that holds path. If that card cannot be found, the card
     * of the storage root is tried, then FileUtils.getSDcardDir(), and the first card found is
     * measured.
     */
    public static long getFreeSpaceForPath(String path, Context context)
    {
        String sdcardDir = SdCardInfo.Utils.getSDcardDir(path, context);
        if (sdcardDir == null)
        {
            File storageDir = getQQBrowserStorageDir();
            if (storageDir != null)
                sdcardDir = SdCardInfo.Utils.getSDcardDir(storageDir.getAbsolutePath(), context);
        }
        if (sdcardDir == null)
            sdcardDir = FileUtils.getSDcardDir().getAbsolutePath();
        return FileUtils.getSdcardFreeSpace(sdcardDir);
    }

    /**
     * Lazily compiles a character class of backslash, slash, colon, asterisk, question mark,
     * double quote, bar, less-than and greater-than; flag 2 is Pattern.CASE_INSENSITIVE.
     */
    private static Pattern getIllegalCharPattern()
    {
        if (illegalCharPattern == null)
            illegalCharPattern = Pattern.compile("[\\\\\\/\\:\\*\\?\\\"\\|\\<\\>]", 2);
        return illegalCharPattern;
    }

    /**
     * True when fileName contains none of those characters: a:b is rejected and photo is accepted.
     * fileName must not be null.
     */
    public static boolean isValidFileName(String fileName)
    {
        return !getIllegalCharPattern().matcher(fileName).find();
    }

    /**
     * Returns a folder for subPath under a root chosen by storageType, creating it when missing.
     * Type 0 uses the browser dir with an SD card and the app files dir without one, 1 uses only
     * the browser dir and gives null without an SD card, 2 uses only the app files dir. Any other
     * type, or a missing files dir, gives null.
     */
    public static File getStorageDir(String subPath, int storageType)
    {
        File dir = null;
        switch (storageType)
        {
        case 0:
        {
            String rootPath;
            if (SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()))
            {
                File qqBrowserDir = FileUtils.getQQBrowserDir();
                rootPath = qqBrowserDir != null && qqBrowserDir.exists() ? qqBrowserDir.getAbsolutePath() : null;
            }
            else
            {
                File filesDir = FileUtils.getFilesDir(ContextHolder.getAppContext());
                if (filesDir == null)
                    return dir;
                rootPath = filesDir.getAbsolutePath();
            }
            // subPath is joined with exactly one slash: with root /r, both a and /a give /r/a, and
            // null gives /r itself.
            if (subPath == null)
                dir = new File(rootPath);
            else if (subPath.startsWith("/"))
                dir = new File(rootPath + subPath);
            else
                dir = new File(rootPath + "/" + subPath);
            break;
        }
        case 1:
            if (SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()))
            {
                File qqBrowserDir = FileUtils.getQQBrowserDir();
                String rootPath;
                if (qqBrowserDir != null && qqBrowserDir.exists())
                    rootPath = qqBrowserDir.getAbsolutePath();
                else
                    rootPath = null;
                if (subPath == null)
                    dir = new File(rootPath);
                else if (subPath.startsWith("/"))
                    dir = new File(rootPath + subPath);
                else
                    dir = new File(rootPath + "/" + subPath);
            }
            break;
        case 2:
        {
            File filesDir = FileUtils.getFilesDir(ContextHolder.getAppContext());
            if (filesDir == null)
                return dir;
            String rootPath = filesDir.getAbsolutePath();
            if (subPath == null)
                dir = new File(rootPath);
            else if (subPath.startsWith("/"))
                dir = new File(rootPath + subPath);
            else
                dir = new File(rootPath + "/" + subPath);
            break;
        }
        default:
            break;
        }
        // The mkdirs result is not checked, so the returned folder may still not exist.
        if ((dir != null) && (!dir.exists()))
            dir.mkdirs();
        return dir;
    }

    /**
     * Resolves uri to a file path. A null uri gives an empty string and a file uri gives its path.
     * A content uri is queried directly for column, unless on API 19 and later it is a document
     * uri; then its document id is mapped to the _data column of the matching external media
     * table. Any other scheme, or a document id that cannot be mapped, gives null.
     */
    public static String getFilePathFromUri(String column, Uri uri)
    {
        String path = null;
        if (uri != null)
        {
            if (uri.getScheme().toString().equalsIgnoreCase("content"))
            {
                Context context = ContextHolder.getAppContext();
                Class documentsContract;
                boolean isDocumentUri;
                // DocumentsContract is reached by reflection; when the class cannot be found, the
                // check below handles the uri as a plain content uri.
                if (ScreenUtils.getSdkVersion() >= 19)
                {
                    try
                    {
                        documentsContract = Class.forName("android.provider.DocumentsContract");
                    }
                    catch (ClassNotFoundException classNotFoundException)
                    {
                        LogUtils.e("MttFileUtils", classNotFoundException);
                        documentsContract = null;
                    }
                    Object isDocument = ReflectionUtils.invokeStatic(documentsContract, "isDocumentUri", new Class[] { Context.class, Uri.class }, context, uri);
                    // Any reply that is not a Boolean counts as false.
                    isDocumentUri = isDocument instanceof Boolean ? ((Boolean) isDocument).booleanValue() : false;
                }
                else
                {
                    documentsContract = null;
                    isDocumentUri = false;
                }
                if (!isDocumentUri || documentsContract == null)
                {
                    String[] projection = { column };
                    Cursor cursor = null;
                    try
                    {
                        cursor = context.getContentResolver().query(uri, projection, null, null, null);
                        // Only the first row is read, and a column absent from the result leaves
                        // path null.
                        if (cursor != null && cursor.moveToNext())
                        {
                            int columnIndex = cursor.getColumnIndex(column);
                            if (columnIndex > -1)
                                path = cursor.getString(columnIndex);
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    finally
                    {
                        if (cursor != null)
                            cursor.close();
                    }
                    return path;
                }
                Object documentId = ReflectionUtils.invokeStatic(documentsContract, "getDocumentId", new Class[] { Uri.class }, uri);
                if (documentId instanceof String)
                {
                    // Document ids look like "type:id". The part after the colon is used as the
                    // _id in the external media table for that type, so only image, video and
                    // audio ids resolve.
                    String[] parts = ((String) documentId).split(":");
                    // Example: image:42 looks up _id 42 in the external images table, while
                    // document:7 has no table, so no query runs and null is returned.
                    if ((parts != null) && (parts.length > 1))
                    {
                        String id = parts[1];
                        Uri tableUri = null;
                        if ("image".equals(parts[0]))
                            tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        else if ("video".equals(parts[0]))
                            tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        else if ("audio".equals(parts[0]))
                            tableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        String[] projection = { "_data" };
                        Cursor cursor = null;
                        try
                        {
                            if (tableUri != null)
                                cursor = context.getContentResolver().query(tableUri, projection, "_id=?", new String[] { id }, null);
                            if (cursor != null)
                            {
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                // Only the first matching row is used.
                                if (cursor.moveToFirst())
                                    path = cursor.getString(columnIndex);
                            }
                        }
                        catch (Exception exception)
                        {
                            LogUtils.e("MttFileUtils", exception);
                        }
                        finally
                        {
                            if (cursor != null)
                                cursor.close();
                        }
                        return path;
                    }
                }
            }
            else if (uri.getScheme().toString().equalsIgnoreCase("file"))
            {
                path = uri.getPath();
            }
        }
        else
        {
            path = "";
        }
        return path;
    }

    /**
     * Looks in dirPath for the hidden icon .<name>.png.icon first and .<name>.png second; for name
     * foo that is .foo.png.icon, then .foo.png. Empty arguments, exceptions and OutOfMemoryError
     * all yield null.
     */
    public static Bitmap loadHiddenIcon(String name, String dirPath)
        throws OutOfMemoryError
    {
        try
        {
            if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(dirPath)))
            {
                Bitmap image = FileUtils.getImage(new File(dirPath, "." + name + ".png.icon"));
                if (image == null)
                    image = FileUtils.getImage(new File(dirPath, "." + name + ".png"));
                return image;
            }
            return null;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
        }
        return null;
    }

    public static boolean isWebPageFile(String path)
    {
        if ((FileUtils.isLocalFile(path)) && (!path.startsWith("file:///android_asset")))
        {
            String ext = FileUtils.getFileExt(path);
            if (ext != null)
            {
                String lowerExt = ext.toLowerCase();
                if ((lowerExt.equals("mht")) || (lowerExt.equals("html")) || (lowerExt.equals("htm")) || (lowerExt.equals("xml")) || (lowerExt.equals("js")))
                    return true;
            }
        }
        return false;
    }

    /**
     * Fills the security.html asset template for address and checkResult and returns the page as a
     * stream of its bytes in the platform default charset. Returns null when address is empty,
     * checkResult is null or the asset is absent. checkResult is changed in place: a null fileName
     * becomes empty and a checkTime of 0 or less becomes 0.
     */
    public static InputStream buildSecurityPage(String address, SecurityCheckResult checkResult)
    {
        SoftAnalyseInfo info = null;
        InputStream input = null;
        if (!StringUtils.isEmpty(address) && checkResult != null)
        {
            BufferedReader reader = null;
            try
            {
                input = FileUtils.getLocalAssetsInput("security.html");
                if (input == null)
                    return input;
                reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
                StringBuilder builder = new StringBuilder();
                // Lines are joined without line breaks, so nothing in the template may rely on
                // newlines.
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                    builder.append(line);
                String template = builder.toString();
                LogUtils.d("MttFileUtils", "pageTemplate :" + template);
                // Values are HTML-escaped and then passed through Matcher.quoteReplacement,
                // because replaceAll treats $ and backslash in a replacement as group references
                // and escapes.
                String page = template.replaceAll("\\$\\{address\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(address)));
                if (checkResult != null)
                {
                    LogUtils.d("MttFileUtils", "level:" + checkResult.toString());
                    if (checkResult.fileName == null)
                        checkResult.fileName = "";
                    String checkDate;
                    // A time of 0 or less shows the check_date_none text; otherwise the time in
                    // milliseconds is formatted with the pattern in check_date_format.
                    if (checkResult.checkTime <= 0L)
                    {
                        checkResult.checkTime = 0L;
                        checkDate = ResourceUtils.getString(R.string.check_date_none);
                    }
                    else
                    {
                        checkDate = new SimpleDateFormat(ResourceUtils.getString(R.string.check_date_format)).format(new Date(checkResult.checkTime));
                    }
                    page = page.replaceAll("\\$\\{fileName\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(checkResult.fileName))).replaceAll("\\$\\{checkDate\\}", checkDate);
                    // The level, advice, description, colour and icon placeholders are filled only
                    // when analyseData holds bytes; otherwise they stay as written in the
                    // template.
                    if ((checkResult.analyseData != null) && (checkResult.analyseData.length > 0))
                    {
                        if ((checkResult.analyseData != null) && (checkResult.analyseData.length > 0))
                        {
                            // analyseData is decoded as a Jce SoftAnalyseInfo whose strings are
                            // read as UTF-8.
                            JceInputStream jceInput = new JceInputStream(checkResult.analyseData);
                            jceInput.setServerEncoding("UTF-8");
                            info = new SoftAnalyseInfo();
                            info.readFrom(jceInput);
                        }
                        if (info != null)
                        {
                            LogUtils.d("MttFileUtils", "info:" + info);
                            // Empty texts get resource defaults, and a negative level is raised to
                            // 0, which then selects the unknown icon.
                            if (StringUtils.isEmpty(info.levelDesc))
                                info.levelDesc = ResourceUtils.getString(R.string.category_other);
                            if (StringUtils.isEmpty(info.checkAdvise))
                                info.checkAdvise = ResourceUtils.getString(R.string.check_info_none);
                            if (StringUtils.isEmpty(info.checkDesc))
                                info.checkDesc = ResourceUtils.getString(R.string.check_info_none);
                            if (info.level < 0)
                                info.level = 0;
                            // The colour goes into the page as the decimal int from getLevelColor,
                            // after color:.
                            String levelColor = "" + getLevelColor(info.level);
                            String coloredPage = page.replaceAll("\\$\\{levelColor\\}", "color:" + levelColor)
                                    .replaceAll("\\$\\{level\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(info.levelDesc)))
                                    .replaceAll("\\$\\{checkAdvise\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(info.checkAdvise)))
                                    .replaceAll("\\$\\{checkDesc\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(info.checkDesc)));
                            String safeIcon;
                            // Levels 1, 2 and 3 each pick their own bundled image; 0 and any other
                            // level pick unknown.png.
                            switch (info.level)
                            {
                            case 1:
                                safeIcon = "file:///android_asset/images/" + "safety.png";
                                break;
                            case 2:
                                safeIcon = "file:///android_asset/images/" + "prudent.png";
                                break;
                            case 3:
                                safeIcon = "file:///android_asset/images/" + "hazard.png";
                                break;
                            default:
                                safeIcon = "file:///android_asset/images/" + "unknown.png";
                                break;
                            }
                            page = coloredPage.replaceAll("\\$\\{safeIcon\\}", safeIcon);
                            LogUtils.d("MttFileUtils", "pageTemplate[2] :" + page);
                        }
                    }
                }
                input = new ByteArrayInputStream(page.getBytes());
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
            finally
            {
                // Closing the reader also closes the asset stream it wraps.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ioException)
                    {
                        ioException.printStackTrace();
                    }
                }
            }
        }
        return input;
    }

    /**
     * Returns the same colour int for every level.
     */
    public static int getLevelColor(int level)
    {
        switch (level)
        {
        default:
            return -9261859;
        }
    }
}
