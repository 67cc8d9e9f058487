/*
 * Wraps a video edit task as an UploadTask so the uploader can track it with the file uploads. The
 * constructor makes this object the editor's callback and sets status 0. doRun only sets status 2,
 * unless the status is already 3. cancel stops the editor, sets status 11 and deletes the
 * thumbnail and output video when their paths are known.
 */
package com.tencent.mtt.external.circle.resourceuploader;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.video.editor.facade.IVideoEditCallback;
import com.tencent.mtt.browser.video.editor.facade.IVideoEditTask;
import com.tencent.mtt.external.circle.publisher.VideoThumbnailListener;

import java.io.File;
import java.io.IOException;

class VideoMissionTask extends UploadTask implements IVideoEditCallback {

    private float progress;
    /**
     * A maximum of 400 against getProgress doubling the progress field, so a progress of 200 fills
     * this task's share of the total.
     */
    private float maxProgress = 200 * 2;
    private String sourcePath;
    private String thumbnailPath;
    private String videoPath;
    private VideoThumbnailListener listener;
    /**
     * Stored but never called; MissionCallback declares no methods.
     */
    final MissionCallback callback;
    final IVideoEditTask editor;

    public interface MissionCallback {

    }

    VideoMissionTask(String path, final IVideoEditTask editor, MissionCallback cb) {
        sourcePath = path;
        this.editor = editor;
        callback = cb;

        editor.setCallback(this);

        setStatus((byte) 0);
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[taskid: ").append(mTaskId).append(":CPVideoMissionTask").append("]");
        return builder.toString();
    }

    @Override
    public float getProgress() {
        return progress * 2;
    }

    @Override
    public float getMaxProgress() {
        return maxProgress;
    }

    @Override
    public void doRun() {
        if (getStatus() != 3) {
            setStatus((byte) 2);
        }
    }

    @Override
    public void cancel() {

        editor.cancel();

        // Status 11 is not one that start requeues, so a cancelled mission stays out of later
        // runs.
        setStatus((byte) 11);
        if (!TextUtils.isEmpty(thumbnailPath)) {
            try {
                FileUtils.delete(new File(thumbnailPath));
            } catch (IOException ignored) {
            }
        }
        if (!TextUtils.isEmpty(videoPath)) {
            try {
                FileUtils.delete(new File(videoPath));
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A null listener is ignored. A known thumbnail is delivered at once; otherwise the
     * "videoThumbnailPath" from the editor's extras is cached and delivered, if present.
     */
    public void setListener(VideoThumbnailListener l) {
        if (l != null) {
            listener = l;

            if (thumbnailPath != null) {
                listener.onThumbnailReady(thumbnailPath);
            } else {
                String temp = editor.getExtras().getString("videoThumbnailPath");

                if (temp != null) {
                    thumbnailPath = temp;
                    listener.onThumbnailReady(thumbnailPath);
                }
            }
        }
    }

}
