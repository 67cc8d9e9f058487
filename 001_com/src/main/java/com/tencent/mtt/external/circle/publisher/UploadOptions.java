package com.tencent.mtt.external.circle.publisher;

/**
 * How one file is uploaded: mode, image compression quality (0 keeps the file as it is, up to
 * 100), a listener for the task, and whether it starts at once (optionally half a second later).
 */
public class UploadOptions {
    public int mode = 0;
    public int quality = 50;
    public IResourceUploader.TaskListener listener;
    public boolean autoStart = false;
    public boolean delayStart = false;
}
