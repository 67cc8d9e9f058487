/*
 * Connects an H5VideoPlayer to a VR rendering proxy that arrives asynchronously from
 * VRPluginSession. As the player's callback, the controller forwards playback changes to the proxy
 * as numbered events; as the proxy's IVREventListener, it turns numbered VR events back into
 * player calls such as play, pause, seek and surface creation. Until the proxy exists, VR type,
 * mode and screen mode wait in fields and are pushed in onProxyCreated, while a
 * VideoVRSurfaceCreatorProxy stands in for the proxy's surface creator. After a failed creation,
 * the mode and type getters return 0 and switchVRPlayerMode returns false.
 */
package com.tencent.mtt.video.internal.controller.vr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.media.GetVideoFrame;
import com.tencent.mtt.video.internal.media.ITVKCreatePlayerRequester;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IVREventListener;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoVRProxy;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class VideoVRController implements IVREventListener, IPlayer.IPlayerCallback {
    private IVideoVRProxy mVideoVRProxy = null;
    private VideoVRSurfaceCreatorProxy mVideoSurfaceCreatorProxy;
    private ITVKCreatePlayerRequester mListener;
    private H5VideoPlayer mPlayer;
    private Context mContext;
    private Handler mHandler = null;
    /**
     * mVRType, mVRMode and mScreenMode are the values sent to the proxy when it arrives; reset
     * sets mVRType to -1, and a failed creation sets type and mode to 0.
     */
    private int mVRType = 0;
    private int mVRMode = 0;
    private int mScreenMode = 0;
    /**
     * Counts failed proxy creations; any value above zero keeps VR reporting off for the rest of
     * the controller's life, because nothing here lowers it, not even reset.
     */
    private int mErrorCount = 0;

    /**
     * Registers with the player at once, so videoPlayer must not be null; the VR proxy is not
     * requested until onVideoStartShowing or a surface request.
     */
    public VideoVRController(Context context, H5VideoPlayer videoPlayer) {
        mPlayer = videoPlayer;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mPlayer.addPlayerCallbacks(this);
    }

    public void destory() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.destory();
        }
    }

    public IWindowSurfaceListener getWindowSurfaceListener() {
        return mVideoVRProxy != null ? mVideoVRProxy.getWindowSurfaceListener() : null;
    }

    public VideoSurfaceCreatorBase getSurfaceCreator() {
        initSurfaceCreatorProxy();
        return mVideoSurfaceCreatorProxy;
    }

    private void initSurfaceCreatorProxy() {
        if (mVideoSurfaceCreatorProxy == null) {
            mVideoSurfaceCreatorProxy = new VideoVRSurfaceCreatorProxy(this);
        }
    }

    /**
     * The first call starts asynchronous proxy creation; once the proxy exists, later calls send
     * it event 1 instead.
     */
    public void onVideoStartShowing() {
        if (mVideoVRProxy == null) {
            createVRProxy();
        } else {
            mVideoVRProxy.onPlayerEvent(1, null);
        }
    }

    void createVRProxy() {
        // if in instance is init, not init VRPlayer again
        if (mVideoVRProxy == null) {
            if (mListener == null) {
                mListener = new  ITVKCreatePlayerRequester() {
                    @Override
                    public void onTVKPlayerCreated(Object playerProxy, Throwable ex, int playerType, int errorcode) {
                        onProxyCreated(playerProxy, ex, playerType, errorcode);
                    }
                    @Override
                    public Object getArgs1() {
                        return null;
                    }

                    @Override
                    public Object getArgs2() {
                        return null;
                    }

                    @Override
                    public Object getArgs3() {
                        return null;
                    }
                };
            }
            VRPluginSession.getInstance().reqCreatePlayer(mListener);
        }
    }

    /**
     * Sends event 2 to the old proxy before dropping it; mErrorCount is left as it is, and mVRType
     * becomes -1 rather than 0.
     */
    public void reset() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.onPlayerEvent(2, null);
        }
        mVRType = -1;
        mVideoVRProxy = null;
        mVideoSurfaceCreatorProxy = null;
    }

    /**
     * Maps VR event codes to player calls: 1 and 2 both request a new surface, 6 plays and 5
     * pauses with argument 1, 4 acts as back, and 7 and 8 refresh the controls and the VR mode.
     */
    @Override
    public void onVREvent(int eventType, Bundle result) {
        if (eventType == 1) {
            mPlayer.requestCreateSurface();
        } else if (eventType == 2) {
            mPlayer.requestCreateSurface();
        } else if (eventType == 6) {
            mPlayer.dispatchPlay(1);
        } else if (eventType == 5) {
            mPlayer.dispatchPause(1);
        } else if (eventType == 4) {
            mPlayer.onBackPressed();
        } else if (eventType == 3) {
            // Only event 3 reads result, so a seek event must carry a non-null Bundle holding
            // seekPos.
            int seekPosition = result.getInt("seekPos");
            mPlayer.seekTo(seekPosition, true);
        } else if (eventType == 7) {
            mPlayer.updateControlView();
        } else if (eventType == 8) {
            mPlayer.updateVRMode();
        }
    }

    /**
     * Answers the proxy's queries with a fresh Bundle holding one key for ids 1 to 4; any other id
     * gets an empty Bundle rather than null.
     */
    @Override
    public Bundle getData(int argId) {
        final Bundle data = new Bundle();
        if (argId == 1) {
            data.putInt("position", mPlayer.getCurrentPosition());
        } else if (argId == 2) {
            data.putInt("duration", mPlayer.getDuration());
        } else if (argId == 3) {
            data.putBoolean("isPlaying", mPlayer.isPlaying());
        } else if (argId == 4) {
            data.putInt("guessType", GetVideoFrame.guessVideoType(mContext, null, mPlayer.getVideoUrl()));

        }
        return data;
    }

    @Override
    public Object getObject(int argId) {
       return null;
    }

    @Override
    public void onPause() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.onPlayerEvent(3, null);
        }
    }

    @Override
    public void onSeekCompleted() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.onPlayerEvent(7, null);
        }
    }

    @Override
    public void onStart() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.onPlayerEvent(4, null);
        }
    }

    @Override
    public void onCompletion() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.onPlayerEvent(5, null);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Player data 5 and 13 are added only when non-null, so rotate and action may be missing
        // from the bundle sent as event 6.
        if (mVideoVRProxy != null) {
            //把横竖屏信息传给VR
            String rotate = mPlayer.getData(5);
            String action = mPlayer.getData(13);
            Bundle bundle = new Bundle();
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            if (rotate != null) {
                bundle.putString("rotate", rotate);
            }
            if (action != null){
                bundle.putString("action", action);
            }
            mVideoVRProxy.onPlayerEvent(6, bundle);
        }
    }

    /**
     * The screen mode is stored even when there is no proxy, so onProxyCreated can send the latest
     * value once the proxy arrives.
     */
    public void onScreenModeChanged(int screenMode) {
        mScreenMode = screenMode;
        if (mVideoVRProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("screenMode", screenMode);
            mVideoVRProxy.onPlayerEvent(9, bundle);
        }
    }

    private void onProxyCreated(Object proxy, Throwable ex, int playerType, int errorcode) {
        // A result that is not an IVideoVRProxy is ignored; if no proxy was set before, the
        // failure branch below runs.
        if (proxy instanceof IVideoVRProxy) {
            mVideoVRProxy = (IVideoVRProxy)proxy;
        }

        if (mVideoVRProxy != null) {
            mPlayer.registWindowSurfaceListener((mVideoVRProxy.getWindowSurfaceListener()));
            mVideoVRProxy.setVREventListener(this);
            Bundle bundle = new Bundle();
            bundle.putInt("vrType", mVRType);
            bundle.putInt("vrMode", mVRMode);
            bundle.putInt("screenMode", mScreenMode);
            // The same bundle, carrying all three stored values, goes out as event 9 and then as
            // event 8 before the real surface creator is handed over.
            mVideoVRProxy.onPlayerEvent(9, bundle);
            mVideoVRProxy.onPlayerEvent(8, bundle);
            VideoSurfaceCreatorBase videoSurfaceCreator = mVideoVRProxy.getSurfaceCreator();
            initSurfaceCreatorProxy();
            mVideoSurfaceCreatorProxy.onVRSurfaceCreated(videoSurfaceCreator);
        } else {
            mErrorCount++;
            setVideoVRType(0);
            setVideoVRMode(0);
            initSurfaceCreatorProxy();
            mVideoSurfaceCreatorProxy.onVRSurfaceCreateFailed(errorcode);
        }
    }

    public View getVRSettingPanel() {
        return mVideoVRProxy != null ? mVideoVRProxy.getVRSettingPanel() : null;
    }
    public void requestShowVRPanel(Activity activity, ViewGroup parentView) {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.requestShowVRPanel(activity, parentView);
        }
    }

    public void exitVRMode() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.exitVRMode();
        }
    }

    public void setVideoVRType(int vrType) {
        mVRType = vrType;
    }
    public void setVideoVRMode(int vrMode) {
        mVRMode = vrMode;
    }

    /**
     * Checks in order: any past failure gives 0, then the proxy's answer to query 1, then the
     * stored mode. For example, with mVRMode 2 and no proxy yet it returns 2, and after one
     * failure it returns 0.
     */
    public int getVRModeFromPlayer() {
        if (mErrorCount > 0) {
            return 0;
        }
        if (mVideoVRProxy != null) {
            Bundle data = mVideoVRProxy.getData(1);
            if (data != null) {
                return data.getInt("vrMode");
            }
        }
        return mVRMode;
    }

    public int getVRTypeFromPlayer() {
        if (mErrorCount > 0) {
            return 0;
        }
        if (mVideoVRProxy != null) {
            Bundle data = mVideoVRProxy.getData(2);
            if (data != null) {
                return data.getInt("vrType");
            }
        }
        return mVRType;
    }

    /**
     * Unlike getVRModeFromPlayer, returns 0 rather than the stored mode when there is no proxy.
     */
    public int getPlayingVRMode() {
        if (mErrorCount > 0) {
            return 0;
        }
        if (mVideoVRProxy != null) {
            Bundle data = mVideoVRProxy.getData(3);
            if (data != null) {
                return data.getInt("vrMode");
            }
        }
        return 0;
    }

    /**
     * true means only that event 10 was sent with the new mode, not that the proxy has switched.
     */
    public boolean switchVRPlayerMode(int newMode) {
        if (mErrorCount > 0) {
            return false;
        }
        if (mVideoVRProxy != null) {
            Bundle data = new Bundle();
            data.putInt("vrMode", newMode);
            mVideoVRProxy.onPlayerEvent(10, data);
            return true;
        }
        return false;
    }

    public boolean isVRMode() {
        return mErrorCount <= 0 && getVRModeFromPlayer() > 0;
    }

    /**
     * A negative mode counts here but not in isVRMode: mode -1 gives true from this method and
     * false from isVRMode.
     */
    public boolean isCanVRMode() {
        return mErrorCount <= 0 && getVRModeFromPlayer() != 0;
    }

    /**
     * The activity argument is not passed on; the proxy receives only event 11.
     */
    public void notifyActivityPause(Activity activity) {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.onPlayerEvent(11, null);
        }
    }

    public void notifyActivityResume() {
        if (mVideoVRProxy != null) {
            mVideoVRProxy.onPlayerEvent(12, null);
        }
    }
}
