package com.tencent.mtt.video.internal.media;

/**
 * Asks a dex plugin factory (TVK player, VR proxy) for an object and receives it, or the
 * failure, on the main thread. The three arguments are handed to the plugin class's constructor.
 */
public interface ITVKCreatePlayerRequester {
    void onTVKPlayerCreated(Object player, Throwable lastError, int errorType, int errorCode);

    Object getArgs1();

    Object getArgs2();

    Object getArgs3();
}
