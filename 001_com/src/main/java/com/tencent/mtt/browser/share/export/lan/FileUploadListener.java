package com.tencent.mtt.browser.share.export.lan;

/** An upload listener by the finished/progress/failed names: onSuccess is onUploadFinished, and so on. */
public abstract class FileUploadListener implements UploadListener {
    public abstract void onUploadFinished(Object object, String newPath, String fileUrl);

    public abstract void onUploadProgress(Object object, int progress);

    public abstract void onUploadFailed(Object object, String state);

    @Override
    public void onSuccess(Object object, String fileName, String fileUrl) {
        onUploadFinished(object, fileName, fileUrl);
    }

    @Override
    public void onProgress(Object object, int progress) {
        onUploadProgress(object, progress);
    }

    @Override
    public void onFailure(Object object, String fileName) {
        onUploadFailed(object, fileName);
    }
}
