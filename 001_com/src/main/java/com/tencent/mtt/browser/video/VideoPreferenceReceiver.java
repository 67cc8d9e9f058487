/*
 * Receives preference key-value updates filtered to "ANDROID_VIDEO_BARRAGE" and passes that value
 * to the barrage switch of the VideoService it owns, with 0 as the fallback.
 */
package com.tencent.mtt.browser.video;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.wup.facade.IPreferenceReceiver;
import com.tencent.mtt.browser.video.facade.IVideoService;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IPreferenceReceiver.class,
        filters = {"ANDROID_VIDEO_BARRAGE"})
public class VideoPreferenceReceiver implements IPreferenceReceiver {

    private static VideoPreferenceReceiver instance;

    // Creates the instance on the first call and reuses it afterwards; because the constructor is
    // private, this is the only way to get one from outside the class.
    public static VideoPreferenceReceiver getInstance() {
        if (null == instance) {
            instance = new VideoPreferenceReceiver();
        }
        return instance;
    }

    private VideoPreferenceReceiver() {
        videoService = new VideoService();
    }


    private IVideoService videoService;

    @Override
    public void onPreferenceReceived(String k, String v) {
        if (StringUtils.isStringEqual(k, "ANDROID_VIDEO_BARRAGE")) {
            videoService.setBarrageSwitch(v, 0);
        }
    }
}
