package com.tencent.mtt.external.circle.upload;

/**
 * An upload of one local file to the circle file servers, as the publisher's upload tasks run it:
 * progress from 0 to 100, started by execute, stopped by cancel.
 */
public interface CdnUploader {
    /** The file handed to the uploader, with the digests and size taken when it was queued. */
    class UploadInfo extends com.tencent.mtt.external.circle.command.UploadTask.UploadInfo {
        public String md5;
        public String sha1;
        public String path;
        public int size;
        public long timestamp;
    }

    interface UploadListener extends com.tencent.mtt.external.circle.command.UploadTask.UploadListener {
    }

    float getProgress();

    void execute();

    void cancel();
}
