/*
 * Uploads one local file to a CDN through UploadCommand, first recompressing photos to JPEG when a
 * quality is set, and reports start, progress, success and failure to its TaskListeners under
 * missionKey. doRun sets status 2, compresses when quality is above 0, hashes the file at
 * currentPath with MD5 and SHA-1, and starts the command with this object as its
 * CdnUploader.UploadListener. onSuccess puts the CDN URL, MD5 and image size into uploadParams and
 * sets status 3; onFailure sets 5, and cancel sets 6. When the upload ends the compressed temp
 * copy is deleted, and the source file may also be deleted, depending on the upload mode and the
 * cancelled flag.
 */
package com.tencent.mtt.external.circle.resourceuploader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.imagecache.support.MediaUtils;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.task.ITaskExecutors;
import com.tencent.mtt.external.circle.publisher.IResourceUploader;
import com.tencent.mtt.external.circle.publisher.PublishStats;
import com.tencent.mtt.external.circle.publisher.UploadOptions;
import com.tencent.mtt.external.circle.upload.CdnUploader;
import com.tencent.mtt.external.circle.upload.CdnUploader.UploadInfo;
import com.tencent.mtt.external.circle.command.UploadCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;

class FileUploadTask extends UploadTask implements CdnUploader.UploadListener {

    /**
     * The path actually uploaded: it starts as filePath and points at the compressed temp copy
     * after a successful compression.
     */
    String currentPath;
    String fileName;
    /**
     * Derived from the MIME type of the extension (3 video, 2 audio, 1 photo and anything
     * unrecognised); the uploader checks for 3 to treat a failed video separately.
     */
    final int mediaType;
    final String filePath;
    private String missionKey;
    /**
     * Command for the current run; it is null before doRun creates it and after reset, and
     * getProgress and cancel both check for that.
     */
    CdnUploader uploadTask;
    /**
     * Stays 0 until onSuccess, and toString uses it to choose between the running time and the
     * final time.
     */
    private long costTime;
    private long startTime;
    private boolean uploaded;
    /**
     * Decides in deleteTempFiles whether the source file is deleted.
     */
    private int uploadMode;
    private int quality = 50;
    /**
     * Set by compressImage; if no compression ran, the result bundle gets 0 for both sides.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;


    FileUploadTask(String key, String path, UploadOptions uploadRequest) {
        final UploadOptions request;
        if (uploadRequest == null) {
            request = new UploadOptions();
        } else {
            request = uploadRequest;
        }
        this.missionKey = key;
        filePath = path;
        currentPath = filePath;
        uploadMode = request.mode;
        // Clamped to 0–100, e.g. 150 becomes 100, -5 becomes 0 and 80 stays; 0 turns off
        // compression in doRun.
        if (request.quality > 100) {
            quality = 100;
        } else {
            if (request.quality > 0) {
                quality = request.quality;
            } else {
                quality = 0;
            }

        }

        String mimeType = DownloadFileTypeUtils.getMimeType(FileUtils.getFileExt(path), "");
        if (MediaUtils.isVideo(mimeType)) {
            mediaType = 3;
        } else if (MediaUtils.isPhoto(mimeType)) {
            mediaType = 1;
        } else if (isAudioMime(mimeType)) {
            mediaType = 2;
        } else {
            // Unrecognised types count as photos here, but compressImage checks the MIME type
            // again before compressing.
            mediaType = 1;
        }

        // Gives the base Task its retry and delivery executors.
        setTaskExecutors(new TaskExecutors());
    }

    private static boolean isAudioMime(String mime) {
        return mime != null && mime.startsWith("audio/");
    }

    /**
     * Clears the command so the next run builds a new upload and getProgress reads 0 until then;
     * the base Task's cancel flag is cleared too.
     */
    @Override
    public void reset() {
        super.reset();
        uploadTask = null;
        mCanceled = false;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[taskid: ").append(mTaskId).append(":").append(fileName).append(",t=");

        // Before onSuccess this shows the time since startTime; after it, the fixed cost.
        if (costTime == 0) {
            builder.append(System.currentTimeMillis() - startTime);
            if (uploadTask != null) {
                builder.append(",s=").append(uploadTask.toString());
            }
        } else {
            builder.append(costTime);
            builder.append(",s=").append(uploadTask.toString());
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * Only statuses 2 and 3 add progress: a running task counts 10 plus 90% of the command's
     * progress, e.g. 50 gives 10 + 45 = 55, and a finished task counts 100. Every other status
     * gives 0.
     */
    public float getProgress() {
        float progress = 0;
        switch (getStatus()) {
            case 2:
                if (uploadTask != null) {
                    progress = 10 + uploadTask.getProgress() * 0.9F;
                }
                break;
            // Falls into default, which only breaks, so the 100 is kept.
            case 3:
                progress = 100;
            default:
                break;
        }
        return progress;
    }

    /**
     * Fixed 100 scale, added to the uploader's total for each file task.
     */
    public float getMaxProgress() {
        return 100.0F;
    }

    /**
     * Listeners hear onStart before status 2 is set, so the uploader's recomputation at that
     * moment still counts this task at its queued status, with progress 0 and the full max.
     */
    @Override
    public void doRun() {

        for (IResourceUploader.TaskListener listener : listeners.getListeners()) {
            listener.onStart(missionKey);
        }

        setStatus((byte) 2);

        startTime = System.currentTimeMillis();
        // compressImage itself skips videos, non-photos and GIFs.
        if (quality > 0) {
            compressImage();
        }

        File file = new File(currentPath);
        // Checks currentPath, which may be the compressed copy rather than the source.
        if (file.exists()) {
            fileName = file.getName();

            UploadInfo fileInfo = new UploadInfo();
            fileInfo.fileName = fileName;
            fileInfo.md5 = Md5Utils.getMD5(file);
            fileInfo.sha1 = sha1Of(file);
            fileInfo.path = file.getAbsolutePath();
            fileInfo.size = (int) file.length();
            fileInfo.timestamp = System.currentTimeMillis();

            // The command reports back through onProgress, onSuccess and onFailure below, which
            // drive this task's status.
            uploadTask = new UploadCommand(currentPath, fileInfo, mediaType, this);
            uploadTask.execute();
        } else {
            // A missing file fails the task at once with code NOFILE, which goes to stats and to
            // listeners without contacting the CDN.
            PublishStats.report(1, fileName, mediaType, "NOFILE");
            setStatus((byte) 5);
            for (IResourceUploader.TaskListener listener : listeners.getListeners()) {
                listener.onFailure(missionKey, "NOFILE");
            }
        }
    }

    @Override
    public void onProgress(float progress) {
        for (IResourceUploader.TaskListener listener : listeners.getListeners()) {
            listener.onProgress(missionKey, (int) progress);
        }
    }

    /**
     * The result bundle and status 3 are set before listeners run, so the uploader's completion
     * check already sees uploadParams ready.
     */
    @Override
    public void onSuccess(String cdnUrl, String md5) {
        costTime = System.currentTimeMillis() - startTime;
        this.cdnUrl = cdnUrl;

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("cdnUrl", cdnUrl);
        bundle.putString("cdnMD5", md5);
        bundle.putInt("IMAGE-WIDTH", imageWidth);
        bundle.putInt("IMAGE-HEIGHT", imageHeight);
        uploadParams = bundle;

        setStatus((byte) 3);

        // Read by deleteTempFiles: in mode 1 the source is deleted only when this is true.
        uploaded = true;
        deleteTempFiles();

        for (IResourceUploader.TaskListener listener : listeners.getListeners()) {
            listener.onSuccess(missionKey);
        }
    }

    @Override
    public void onFailure(String code) {
        // Status 5 is set before listeners are called, so the uploader's progress and completion
        // checks see the failure.
        setStatus((byte) 5);

        uploaded = false;
        deleteTempFiles();

        for (IResourceUploader.TaskListener listener : listeners.getListeners()) {
            listener.onFailure(missionKey, code);
        }
    }

    @Override
    public void markCancelled() {
        // A finished task is cleaned up here; for an unfinished one, the later onSuccess or
        // onFailure calls deleteTempFiles with cancelled now true.
        super.markCancelled();

        if (getStatus() == 3) {
            deleteTempFiles();
        }
    }

    private void deleteTempFiles() {
        // A temp copy exists only when currentPath differs from filePath; this step deletes that
        // copy and never the source.
        try {
            //清除临时文件
            if (!TextUtils.isEmpty(currentPath) && !TextUtils.isEmpty(filePath)
                    && !TextUtils.equals(currentPath, filePath)) {
                File temp = new File(currentPath);
                if (temp.exists()) {
                    temp.delete();
                }
            }

            // 按上传模式决定是否删除源文件
            boolean needDelete = false;
            // The source is deleted only when markCancelled has run: mode 1 deletes it after a
            // successful upload, mode 2 always, and any other mode never. E.g. mode 1 with a
            // failed upload keeps the source.
            if (cancelled) {
                switch (uploadMode) {
                    case 1:
                        needDelete = uploaded;
                        break;
                    case 2:
                        needDelete = true;
                        break;
                }
            }

            if (needDelete) {
                if (!TextUtils.isEmpty(filePath)) {
                    File src = new File(filePath);
                    if (src.exists()) {
                        src.delete();
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are swallowed so cleanup never stops the listener callbacks that follow
            // it.
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

        // Stops any upload in progress; status 6 is one start treats as restartable.
        if (uploadTask != null) {
            uploadTask.cancel();
        }

        setStatus((byte) 6);

    }

    /**
     * Decodes photos other than GIF and writes them as JPEG at the set quality to a hidden file
     * next to the source named ".<name>.compress.jpg". currentPath moves to that file only after
     * the write, so after any error the original is uploaded.
     */
    private void compressImage() {
        if (MediaUtils.isPhoto(DownloadFileTypeUtils.getMimeType(FileUtils.getFileExt(filePath), ""))
                && !"gif".equalsIgnoreCase(FileUtils.getFileExt(filePath))) {
            FileOutputStream outputStream = null;
            try {
                File source = new File(filePath);

                final String tempFile = source.getParent() + File.separator + "." + source.getName() + ".compress.jpg";
                Drawable widthDrawable = Drawable.createFromPath(filePath);
                // A decode that gives null or a drawable that is not a bitmap throws here; the
                // catch swallows it and leaves currentPath unchanged.
                Bitmap bitmap = ((BitmapDrawable) widthDrawable).getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Scales only when both sides exceed 2000: the longer side becomes 2000 and the
                // ratio is kept, e.g. 4000x3000 becomes 2000x1500, while 3000x1500 is left as it
                // is.
                if (width > 2000 && height > 2000) {
                    // A square image takes the else branch, e.g. 3000x3000 becomes 2000x2000.
                    if ((float) width / (float) height > 1) {
                        imageWidth = 2000;
                        imageHeight = (int) (height * 2000.0F / width);
                    } else {
                        imageWidth = (int) (width * 2000.0F / height);
                        imageHeight = 2000;
                    }
                    bitmap = BitmapUtils.createScaleBitmap(bitmap,
                            imageWidth, imageHeight,
                            0);
                } else {
                    imageWidth = width;
                    imageHeight = height;
                }

                new File(tempFile).createNewFile();

                outputStream = new FileOutputStream(tempFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                bitmap.recycle();
                currentPath = tempFile;

            } catch (OutOfMemoryError oo) {
                // Out of memory is reported to stats as COMPRESS-OO, and the upload goes on with
                // the original file.
                PublishStats.report(1, fileName, mediaType, "COMPRESS-OO");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            } finally {
                try {
                    // outputStream is null if a step before its creation failed; the resulting
                    // exception is caught here.
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (MediaUtils.isVideo(DownloadFileTypeUtils.getMimeType(FileUtils.getFileExt(filePath), ""))) {
        }
    }

    /**
     * 获取文件的sha-1
     */
    private static String sha1Of(File file) {
        // Reads in 1 KB chunks until read returns -1; any error returns null, which becomes the
        // SHA-1 in UploadInfo.
        FileInputStream fis = null;
        MessageDigest messageDigest;
        byte[] buffer = new byte[1024];
        try {
            fis = new FileInputStream(file);
            messageDigest = MessageDigest.getInstance("SHA-1");
            int len = 0;
            while (len != -1) {
                len = fis.read(buffer);
                if (len > 0) {
                    messageDigest.update(buffer, 0, len);
                }
            }
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private static String toHex(byte[] digest) {
        String ret = "";
        int digestLen = digest.length;
        for (int i = 0; i < digestLen; i++) {
            // Adding 0x100 gives every byte three hex digits, and dropping the first keeps two
            // with a leading zero, e.g. 0x0a becomes 0x10a, then "10a", then "0a".
            ret += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }
        return ret.toLowerCase();
    }

    /**
     * Retry work goes to the core task executor and delivery to the IO executor.
     */
    private static class TaskExecutors implements ITaskExecutors {

        @Override
        public ExecutorService getRetryExecutor() {
            return BrowserExecutorSupplier.getInstance().getCoreTaskExecutor();
        }

        @Override
        public ExecutorService getDeliveryExecutor() {
            return BrowserExecutorSupplier.getInstance().getIoExecutor();
        }
    }
}
