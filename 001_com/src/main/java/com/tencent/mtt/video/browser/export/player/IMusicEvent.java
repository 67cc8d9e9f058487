package com.tencent.mtt.video.browser.export.player;

/**
 * What a music player reports to its reader: decoder plugin download and preparation, playback.
 */
public interface IMusicEvent {
    void onNeedDownloadWonderPlayer(String ext, String soSize, boolean isUpdate);

    void onDownloadWillStart();

    void onDownloadStart(int totalSize);

    void onDownloadProgress(int loadedSize);

    void onPrepareFinished(int status, int tag);

    void onMusicPrepare();

    void onMusicBufferingUpdate(int percent);

    void onMusicSeekCompletion(int position);

    void onMusicCompletion();

    void onMusicError(int what, int extra);
}
