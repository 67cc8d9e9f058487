package com.tencent.mtt.video.export;

import android.os.Bundle;

/**
 * The player as a page's media element (through its VideoProxyDefault) drives it.
 */
public interface IX5VideoPlayer extends IH5VideoPlayer {
    void play(H5VideoInfo videoInfo, int actionFrom);

    void pause(int actionFrom);

    void seek(int pos);

    Object onMiscCallBack(String key, Bundle bundle);

    void onSurfaceTextureCreated(Object surfaceTexture);
}
