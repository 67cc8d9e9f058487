package com.tencent.mtt.external.circle.publisher;

import android.os.Bundle;

import com.tencent.mtt.browser.video.editor.facade.IVideoEditTask;

import java.util.Map;

/**
 * Uploads the media of a post as one batch of tasks, each under its own key; the batch reports
 * its overall progress and, once every task is done, the upload results by key (a bundle with
 * "filePath", "cdnUrl", "cdnMD5", "IMAGE-WIDTH", "IMAGE-HEIGHT").
 */
public interface IResourceUploader {
    /** One task of the batch. */
    interface TaskListener {
        void onStart(String key);

        void onProgress(String key, int progress);

        void onSuccess(String key);

        void onFailure(String key, String code);
    }

    /** The whole batch. */
    interface UploaderListener {
        void onProgress(int progress);

        void onSuccess(Map<String, Bundle> results);

        void onFailure(String code);
    }

    boolean addFileTask(String missionKey, String path, UploadOptions options);

    boolean addVideoMissionTask(String missionKey, IVideoEditTask editor, VideoThumbnailListener listener);

    boolean removeTask(String missionKey);

    int getTaskCount();

    void addListener(UploaderListener listener);

    void start();

    /** 0 empty, 1 tasks added, 3 uploading, 4 done, 5 failed. */
    int getState();

    int getProgress();
}
