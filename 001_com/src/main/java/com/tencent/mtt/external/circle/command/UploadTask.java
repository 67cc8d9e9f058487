/*
 * Declares an upload job that can be started, cancelled and polled for progress, together with the
 * file metadata it carries and the listener that receives progress, the uploaded URL and serial
 * number, or an error message.
 */
package com.tencent.mtt.external.circle.command;

import com.tencent.mtt.external.circle.CircleTask;

public interface UploadTask extends CircleTask, com.tencent.mtt.external.circle.upload.CdnUploader {

    class UploadInfo {
        public String uploadKey;
        public int fileType;               // 文件类型
        public String fileName;            // 文件名
        public long lastModified;          // 最后修改时间
        public String filePath;            // 文件路径
        public String mimeType;            // MIME
    }

    interface UploadListener {

        void onProgress(float progress);

        /** 上传成功的回调
         * @param url    路径
         * @param fileId 流水号
         */
        void onSuccess(String url, String fileId);

        void onFailure(String errMsg);

    }

    /**
     * UploadCommand returns the percentage of acknowledged chunks.
     */
    float getProgress();

    void cancel();

}
