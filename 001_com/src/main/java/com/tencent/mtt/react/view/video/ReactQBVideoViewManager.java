/*
 * Exposes a native video view to React Native JavaScript as the component RCTQBVideoView. Props
 * set from JS are forwarded to the view's setters, and the map and string props skip null or empty
 * values. JS commands arrive in receiveCommand as the integer ids published by getCommandsMap, and
 * are turned into play, pause, seek or full-screen calls on the view. The event map registers
 * direct event names, so that events dispatched under those names reach the JS callback props with
 * the same names.
 */
package com.tencent.mtt.react.view.video;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

@ReactModule(name = ReactQBVideoViewManager.REACT_CLASS)
public class ReactQBVideoViewManager extends SimpleViewManager<ReactQBVideoView> {

    protected static final String REACT_CLASS = "RCTQBVideoView";

    /**
     * These ids are handed to JS by getCommandsMap and matched again in receiveCommand's switch,
     * so each value must stay distinct from the others.
     */
    private final int COMMAND_PLAY = 1;
    private final int COMMAND_PAUSE = 2;
    private final int COMMAND_SEEK = 3;
    private final int COMMAND_ENTER_FULLSCREEN = 4;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactQBVideoView createViewInstance(ThemedReactContext themedReactContext) {
        return new ReactQBVideoView(themedReactContext);
    }

    @ReactProp(name = "src")
    public void setSrc(final ReactQBVideoView videoView, final ReadableMap srcDict) {
        Log.d(REACT_CLASS, "ReactQBVideoViewManager.setSrc srcDict = " + srcDict);
        if (srcDict != null) {
            // A map without a "uri" key still calls setSrc, with null, while a null map skips the
            // call entirely.
            String uri = srcDict.hasKey("uri") ? srcDict.getString("uri") : null;
            videoView.setSrc(uri);
        }
    }

    @ReactProp(name = "extraParams")
    public void setExtraParams(final ReactQBVideoView videoView, final ReadableMap extraParams) {
        Log.d(REACT_CLASS, "ReactQBVideoViewManager.setSrc srcDict = " + extraParams);
        if (extraParams != null) {
            videoView.setExtraParams(extraParams);
        }
    }

    @ReactProp(name = "poster")
    public void setPoster(final ReactQBVideoView videoView, final String posterUrl) {
        Log.d(REACT_CLASS, "setPoster() called with: videoView = [" + videoView + "], poster = [" + posterUrl + "]");
        // A null or empty poster URL does not reach the view, so setPoster is never called with an
        // empty value.
        if (!TextUtils.isEmpty(posterUrl)) {
            videoView.setPoster(posterUrl);
        }
    }

    @ReactProp(name = "loop")
    public void setLoop(final ReactQBVideoView videoView, final boolean enable) {
        Log.d(REACT_CLASS, "setLoop() called with: videoView = [" + videoView + "], loop = [" + enable + "]");
        videoView.setLoop(enable);
    }

    @ReactProp(name = "muted")
    public void setMuted(final ReactQBVideoView videoView, final boolean mute) {
        Log.d(REACT_CLASS, "setMute() called with: videoView = [" + videoView + "], muted = [" + mute + "]");
        videoView.setMuted(mute);
    }

    @ReactProp(name = "controls")
    public void setControls(final ReactQBVideoView videoView, final boolean controls) {
        Log.d(REACT_CLASS, "setShowControlPanel() called with: videoView = [" + videoView
                + "], controls = [" + controls + "]");
        videoView.setShowControlPanel(controls);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("play", COMMAND_PLAY,
                             "pause", COMMAND_PAUSE,
                             "seek", COMMAND_SEEK,
                             "enterFullScreen", COMMAND_ENTER_FULLSCREEN);
    }

    @Override
    public void receiveCommand(ReactQBVideoView videoView, int commandId,
                               @Nullable ReadableArray readableArray) {
        Log.d(REACT_CLASS, "ReactQBVideoViewManager.receiveCommand commandId = " + commandId);
        Assertions.assertNotNull(videoView);
        // The args array must be non-null for every command, even play and pause, which never read
        // it; assertNotNull throws otherwise.
        Assertions.assertNotNull(readableArray);
        switch (commandId) {
            case COMMAND_PLAY:
                videoView.play();
                break;
            case COMMAND_PAUSE:
                videoView.pause();
                break;
            case COMMAND_SEEK:
                // The seek target is the first argument, read as an int and passed to the view
                // unchanged.
                videoView.seek(readableArray.getInt(0));
                break;
            case COMMAND_ENTER_FULLSCREEN:
                videoView.enterFullScreen(toFullScreenMode(readableArray));
                break;
            default:
                // Ids not listed in getCommandsMap fail with an exception that names the command
                // id and this class, rather than being ignored.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
        }
    }

    /**
     * Turns the first JS argument into a full-screen mode code. It returns 104 only when that
     * argument is 0, and 102 otherwise, because the default is kept whenever getInt throws and the
     * exception is swallowed. For example, [0] gives 104, [1] gives 102, and [] gives 102.
     */
    private int toFullScreenMode(ReadableArray readableArray) {
        int fullScreenMode = 102;
        try {
            int mode = readableArray.getInt(0);
            if (mode == 0) {
                fullScreenMode = 104;
            }
        } catch (Throwable e) {
        }
        return fullScreenMode;
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each entry maps an event name to the JS prop under registrationName, and here the two
        // are identical. MapBuilder.of takes at most seven pairs, so the last four events are
        // added with put on the map it returns.
        Map eventTypeConstants = MapBuilder.of("onPlay", MapBuilder.of("registrationName", "onPlay"),
                                               "onPause", MapBuilder.of("registrationName", "onPause"),
                                               "onDurationChange", MapBuilder.of("registrationName", "onDurationChange"),
                                               "onVideoSizeChange", MapBuilder.of("registrationName", "onVideoSizeChange"),
                                               "onEnd", MapBuilder.of("registrationName", "onEnd"),
                                               "onTimeUpdate", MapBuilder.of("registrationName", "onTimeUpdate"),
                                               "onSeeked", MapBuilder.of("registrationName", "onSeeked")
        );
        eventTypeConstants.put("onVideoError", MapBuilder.of("registrationName", "onVideoError"));
        eventTypeConstants.put("onVideoExtraEvent", MapBuilder.of("registrationName", "onVideoExtraEvent"));
        eventTypeConstants.put("onExitFullScreen", MapBuilder.of("registrationName", "onExitFullScreen"));
        eventTypeConstants.put("onEnterFullScreen", MapBuilder.of("registrationName", "onEnterFullScreen"));
        return eventTypeConstants;
    }
}
