package com.tencent.smtt.audio.export;

import android.app.Activity;

/** Stand-in for the engine's background audio player: it keeps the host's bridge for opening pages. */
public class TbsAudioEngine {
    /** The host side: opens a page, gives the activity and the current page id. */
    public interface TbsAudioUIBridge {
        void onStartNewPage(String url);

        Activity getUIActivity();

        int getCurrentId();
    }

    private static final TbsAudioEngine instance = new TbsAudioEngine();
    private TbsAudioUIBridge bridge;

    public static TbsAudioEngine getsInstance() {
        return instance;
    }

    public void setNewPageLisener(TbsAudioUIBridge bridge) {
        this.bridge = bridge;
    }

}
