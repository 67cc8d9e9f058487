package com.tencent.mtt.video.internal.vr.interfaces;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * The VR renderer loaded from the VR plugin.
 */
public interface IVideoVRProxy {
    void onPlayerEvent(int event, Bundle data);

    Bundle getData(int argId);

    void setVREventListener(IVREventListener listener);

    IWindowSurfaceListener getWindowSurfaceListener();

    VideoSurfaceCreatorBase getSurfaceCreator();

    View getVRSettingPanel();

    void requestShowVRPanel(Activity activity, ViewGroup parentView);

    void exitVRMode();

    /** 0 for a plain video, otherwise the VR layout the frame shows. */
    int guessVideoType(Bitmap frame);

    void destory();
}
