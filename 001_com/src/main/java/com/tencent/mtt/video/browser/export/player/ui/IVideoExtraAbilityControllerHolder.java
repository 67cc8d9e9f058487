package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

import com.tencent.mtt.video.browser.export.media.IDlnaUpnpListener;

import java.util.ArrayList;

/**
 * The host's extra player features. Controllers are asked for by key (1 cache, 2 collect,
 * 3 episodes, 4 DLNA, 5 live), other abilities by their interface; null when the host has none.
 */
public interface IVideoExtraAbilityControllerHolder {

    VideoMediaAbilityControllerBase getExtraAbilityController(int type, IH5VideoMediaController controller);

    Object getExtraAbility(Class<?> abilityClass, Object owner);

    /** Offline caching of the playing video. */
    abstract class VideoMediaCacheAbilityController extends VideoMediaAbilityControllerBase {
        public VideoMediaCacheAbilityController(Context context, IH5VideoMediaController controller) {
            super(context, controller);
        }

        public abstract void showDownloadController();
    }

    /** Playing the video on a DLNA device found by a search (devices by their index in the list). */
    abstract class VideoMediaDlnaAbilityController extends VideoMediaAbilityControllerBase
            implements IDlnaUpnpListener {
        public VideoMediaDlnaAbilityController(Context context, IH5VideoMediaController controller) {
            super(context, controller);
        }

        public abstract ArrayList<String> getDeviceList();

        public abstract void searchDlnaDevice();

        public abstract void dlnaPlay(int device, int type);

        public abstract void setSearchStartStatus(boolean started);

        public abstract boolean getSearchStartStatus();

        public abstract void removeDevice(int index);
    }

    /** Host handling of playback errors. */
    interface IH5VideoErrorController {
        void onSdcardNoSpace(boolean fromSetting);

        void onNotFoundVideoUrl(String videoUrl);
    }
}
