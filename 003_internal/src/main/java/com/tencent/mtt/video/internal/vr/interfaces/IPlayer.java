package com.tencent.mtt.video.internal.vr.interfaces;

/**
 * The player as the VR plugin sees it.
 */
public interface IPlayer {

    /** Playback events passed on to the VR renderer. */
    interface IPlayerCallback {
        void onStart();

        void onPause();

        void onCompletion();

        void onSeekCompleted();

        void onVideoSizeChanged(int width, int height);
    }
}
