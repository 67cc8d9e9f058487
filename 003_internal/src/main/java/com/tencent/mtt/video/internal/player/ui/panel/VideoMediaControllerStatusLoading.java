package com.tencent.mtt.video.internal.player.ui.panel;

/**
 * What the loading and error view shows: its mode (VideoMediaControllerView.MODE_LOADING_*), the
 * percent, an attached line such as the speed, the error lines and the play mode (-1 for none).
 */
public class VideoMediaControllerStatusLoading {

    public interface ILoadingStatusChangedListener {
        void onLoadingStatusChanged(VideoMediaControllerStatusLoading status);
    }

    public int loadingMode = VideoMediaControllerView.MODE_LOADING_GONE;
    public int loadingPercent = 0;
    public String attachText = "";
    public String errorTipsFirst;
    public String errorTipsSecond;
    public String errorTipsThird;
    public String errorTipsFourth;
    public int playMode = -1;
}
