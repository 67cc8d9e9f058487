package com.tencent.mtt.browser.video.editor.facade;

import android.os.Bundle;

/**
 * A running video edit (trim/compress before upload).
 */
public interface IVideoEditTask {
    void setCallback(IVideoEditCallback callback);

    void cancel();

    /** What the edit produced so far, e.g. "videoThumbnailPath". */
    Bundle getExtras();
}
