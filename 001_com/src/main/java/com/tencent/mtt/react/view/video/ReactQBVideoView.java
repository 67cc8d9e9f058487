/*
 * Hosts a video player inside a FrameLayout for React Native, with a poster image and a centered
 * play button beneath it, and reports playback to JavaScript as events aimed at this view. Setters
 * such as setSrc, setLoop, setMuted and seek mostly store values until play() creates or reuses
 * the player, attaches the listener and pushes source, extra info and volume into it.
 * ReactVideoViewListener turns player callbacks into events sent through the UIManagerModule event
 * dispatcher. mPlaying and the cached time fields drop repeated play/pause and time updates.
 * Window attach and detach, the app's foreground state and a parent RecyclerViewHost's scroll end
 * decide when a play is deferred and when the player is released.
 */
package com.tencent.mtt.react.view.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.video.facade.VideoPlayer;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.react.engine.ReactEngineManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.xiafan.R;

import java.util.Iterator;
import java.util.Set;
import com.tencent.mtt.base.res.ResourceUtils;

/**
 * Listens to app state so a play asked for in the background can run on return to foreground, and
 * to list scrolling so a detach inside a scrolling list can hold off releasing the player until
 * scrolling ends.
 */
public class ReactQBVideoView extends FrameLayout implements ActivityHandler.AppStateListener, RecyclerViewHost.ScrollListener {
    public static final String TAG = "ReactQBVideoView";

    private String mSrc;
    /**
     * Seek position held when seek() arrives before a player exists; -1 means none. onPrepared
     * applies it, and a change of source discards it.
     */
    private int mPendingSeek = -1;
    /**
     * Main-thread handler for the layout pass, the delayed release check, the deferred seek and
     * the loop replay.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Forces an exact measure and layout at the view's current bounds so children added at
     * runtime, such as the player, are sized to match; it runs from the main-thread queue after
     * requestLayout or forceLayout.
     */
    private Runnable mLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 || height > 0) {
                measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

                layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
            }
        }
    };
    /**
     * Last playback state reported to JS; playbackStateChanged only sends an event when this
     * flips.
     */
    private boolean mPlaying = false;
    private boolean mLoop;
    private boolean mMuted;
    /**
     * Last currentTime and playable time sent in onTimeUpdate, used to drop repeats.
     */
    private int mCachedCurrentTime;
    private int mCachedProgressTime;
    /**
     * Buffered percentage from onBufferingUpdate; playable time is this times mDuration / 100,
     * e.g. 40% of 90000 gives 36000.
     */
    private int mCurrentProgressInPercent;
    private int mDuration;
    private boolean mShowControlPanel;
    private VideoPlayer mVideoView;
    /**
     * Set when the view detaches inside a scrolling list; onAttachedToWindow clears it, and scroll
     * end or the 4000 ms timeout carries it out.
     */
    private boolean mPendingReleasePlayer;
    private ReactVideoViewListener mVideoListener = new ReactVideoViewListener();
    /**
     * Set when play() is called in the background; onApplicationState retries play while it is
     * set, and only pause() clears it.
     */
    private boolean mPendingPlayWhenForground;
    private ReadableMap mExtraParams;
    /**
     * True after an explicit pause so onCompletion does not restart a looping video; play() resets
     * it.
     */
    private boolean mIgnoreLoopAttribute;
    private boolean mIsReusePlayer = false;
    private AsyncImageView mPosterView;
    private final QBImageView mPlayBtn;
    private RecyclerViewHost mParentScrollableView;
    private boolean mIsAttachToWindow;
    /**
     * True while play() has started the player but onPlayed has not yet confirmed it; a pause or
     * release in that window emits a play/pause pair so JS still sees the attempt.
     */
    private boolean mWaitingPlayEvent;

    public ReactQBVideoView(Context context) {
        super(context);

        // The poster goes in first, then the button; the player is appended later in
        // initVideoPlayerIfNeed and so draws over both. The poster stays hidden until setPoster.
        mPosterView = new AsyncImageView(getContext());
        addView(mPosterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPosterView.setVisibility(GONE);

        mPlayBtn = new QBImageView(context);
        mPlayBtn.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.ip, true));
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        addView(mPlayBtn, llp);
    }

    public void setSrc(String src) {
        Log.d(TAG, "setSrc() called with: src = [" + src + "]");
        // Only a different source pauses the current player and drops a pending seek; setting the
        // same source again keeps both.
        if (!TextUtils.equals(mSrc, src)) {
            mPendingSeek = -1;
            if (mVideoView != null) {
                mVideoView.pause();
            }
        }
        mSrc = src;
        // Without a player the source is only stored, and play() applies it later.
        if (mVideoView != null) {
            mVideoView.setVideoSource(mSrc, false);
        }
    }

    public void setPoster(String posterUrl) {
        Log.d(TAG, "setPoster() called with: poster = [" + posterUrl + "]");
        mPosterView.setVisibility(VISIBLE);
        mPosterView.setUrl(posterUrl);
    }

    /**
     * Plays only when attached and in the foreground: then it makes sure a player exists,
     * re-applies source and extra info each time, and starts it. Otherwise no playback starts and
     * JS gets onPlay then onPause if mPlaying was false, or just onPause if it was true.
     */
    public void play() {
        Log.d(TAG, "ReactQBVideoView.play() mIsAttachToWindow = " + mIsAttachToWindow + ", mPlaying = " + mPlaying + ", ActivityHandler.getInstance().currentApplicationState() = " + ActivityHandler.getInstance().getAppState());
        // Resetting this lets a looping video restart again after an earlier explicit pause.
        mIgnoreLoopAttribute = false;
        boolean bBackgroud = (ActivityHandler.getInstance().getAppState() != ActivityHandler.AppState.foreground);

        // 如果play调用来时是在后台状态，那么先记录状态，表示需要前台的时候进行播放
        if (bBackgroud) {
            mPendingPlayWhenForground = true;
        }
        if (mIsAttachToWindow && !bBackgroud) {
            initVideoPlayerIfNeed();
            mVideoView.setVideoSource(mSrc, false);
            setExtraInfo(mExtraParams);
            mVideoView.play();
            // If the player already reports playing, onPlayed is run directly; it clears
            // mWaitingPlayEvent and emits onPlay.
            if (isUnderPlayerPlaying()) {
                mVideoListener.onPlayed();
            }

            // Otherwise the listener's onPlayed is awaited, and a pause before it arrives is
            // covered by syncWaitingPendingEventWhenPause.
            if (!mVideoView.isPlaying()) {
                mWaitingPlayEvent = true;
            }
        } else {
            playbackStateChanged(true);
            playbackStateChanged(false);
        }
    }

    public void setLoop(boolean loop) {
        // Read in onCompletion to decide whether to replay.
        mLoop = loop;
    }

    public void setMuted(boolean muted) {
        Log.d(TAG, "ReactQBVideoView.setMuted muted = " + muted);
        mMuted = muted;
        // Applied at once if a player exists; a later player gets it from syncVolume in
        // initVideoPlayerIfNeed.
        syncVolume();
    }

    public void setShowControlPanel(boolean showControlPanel){
        // The stored flag reaches a player only when initVideoPlayerIfNeed creates or adopts one;
        // the play button is toggled at once.
        mShowControlPanel = showControlPanel;
        mPlayBtn.setVisibility(mShowControlPanel ? VISIBLE : GONE);
    }

    public void pause() {
        Log.d(TAG, "pause() called");
        // Cancels a foreground-deferred play and stops looping; the onPause event itself comes
        // from the listener's onPaused when the player reports it.
        mIgnoreLoopAttribute = true;
        mPendingPlayWhenForground = false;
        if (mVideoView != null) {
            mVideoView.pause();
        }
        syncWaitingPendingEventWhenPause();
    }

    public void seek(int seekTo) {
        Log.d(TAG, "seek() called with: seekTo = [" + seekTo + "]");
        if (mVideoView != null) {
            // With a player the seek goes straight through; otherwise the position waits for
            // onPrepared.
            mVideoView.seek(seekTo);
            mPendingSeek = -1;
        } else {
            mPendingSeek = seekTo;
        }
    }

    @Override
    public void requestLayout() {
        LogUtils.d(TAG, "requestLayout() called");
        super.requestLayout();
        // If this override runs during the superclass constructor, field initializers have not run
        // and mUIHandler is still null. Removing before posting collapses many requests into one
        // queued layout pass.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(mLayoutRunnable);
            mUIHandler.post(mLayoutRunnable);
        }
    }

    @Override
    public void forceLayout() {
        super.forceLayout();
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(mLayoutRunnable);
            mUIHandler.post(mLayoutRunnable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        // Tells React Native a native gesture has taken the touch stream, so its JS touch handling
        // cancels the current touch.
        if (result) {
            NativeGestureUtil.notifyNativeGestureStarted(this, event);
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow() called");
        super.onDetachedFromWindow();
        mIsAttachToWindow = false;
        if (mVideoView != null) {
            mVideoView.onHostDetached();

            // Inside a scrolling list the release is deferred; outside one the player is released
            // at once and the delayed check later finds nothing pending.
            if (mParentScrollableView != null) {
                mPendingReleasePlayer = true;
            } else {
                releaseVideoPlayer();
            }

            // Releases after 4000 ms if the view is still detached and scroll end has not already
            // done it; reattaching clears the flag, so the task then does nothing.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processPendingReleasePlayer();
                }
            }, 4000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow() called");
        super.onAttachedToWindow();
        mIsAttachToWindow = true;
        // Only an existing player is notified here; a player created later gets onHostAttached
        // from initVideoPlayerIfNeed.
        if (mVideoView != null) {
            mVideoView.onHostAttached();
        }
        // The parent list is looked up once and cached; the scroll listener is registered on every
        // attach.
        if (mParentScrollableView == null) {
            mParentScrollableView = getParentScrollableView();
        }

        if (mParentScrollableView != null) {
            mParentScrollableView.addOnListScrollListener(this);
        }
        // Cancels a release deferred by an earlier detach.
        mPendingReleasePlayer = false;
    }

    /**
     * Walks up the ancestors and returns the nearest RecyclerViewHost, or null if none is found
     * before the top.
     */
    private RecyclerViewHost getParentScrollableView() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof RecyclerViewHost)) {
            parent = parent.getParent();
        }

        RecyclerViewHost result = null;
        if (parent instanceof RecyclerViewHost) {
            result = (RecyclerViewHost) parent;
        }
        return result;
    }

    /**
     * Does nothing when a player already exists. With reuse enabled it first asks VideoPlayer for
     * a reusable player for the current source, and otherwise creates a new one. The player is
     * then set up, added full size over poster and button, and registered for app state.
     */
    private void initVideoPlayerIfNeed() {
        Log.d(TAG, "ReactQBVideoView.initVideoPlayerIfNeed() mVideoView= " + mVideoView);
        if (mVideoView == null) {
            boolean reused = false;
            if (mIsReusePlayer) {
                mVideoView = VideoPlayer.findReusablePlayer(mSrc);
            }
            if (mVideoView == null) {
                mVideoView = new VideoPlayer(getContext());
            } else {
                reused = true;
            }
            mVideoView.getFeatureController().clearFeatrueFlag(1L);
            mVideoView.getFeatureController().clearFeatrueFlag(4L);
            mVideoListener.attachToVideoView(mVideoView);
            mVideoView.setShowControlPanel(mShowControlPanel);
            mVideoView.setExtraParam("disableSavePlayPosition", "true");
            addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // A player found in screen mode 103 is switched to mode 101 before use.
            if (mVideoView.getScreenMode() == 103) {
                mVideoView.switchScreen(101);
            }
            ActivityHandler.getInstance().addAppStateListener(this);
            syncVolume();
            // A reused player gets onPrepared run with its current duration and size, so JS
            // receives duration, size and playable-time events as for a fresh prepare.
            if (reused) {
                int duration = mVideoView.getDuration();
                int width = mVideoView.getVideoWidth();
                int height = mVideoView.getVideoHeight();
                mVideoListener.onPrepared(duration, width, height);
            }
            if (mIsAttachToWindow) {
                mVideoView.onHostAttached();
            }
        }
    }

    private boolean isUnderPlayerPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }


    /**
     * Emits only on a change, so two calls with true send a single onPlay.
     */
    private void playbackStateChanged(boolean playing) {
        if (mPlaying != playing) {
            mPlaying = playing;

            if (mPlaying) {
                sendEvent(new PlayEvent(getId()));
            } else {
                sendEvent(new PauseEvent(getId()));
            }
        }
    }

    private void syncVolume() {
        if (mVideoView != null) {
            // Muted sets both channels to 0, otherwise both to 1.
            float vol = mMuted ? 0.0f : 1.0f;
            mVideoView.setVolume(vol, vol);
        }
    }

    /**
     * Prefers the engine-wide host's current React context and falls back to this view's own
     * context cast to ReactContext. Any failure along the way, such as a missing context or module
     * or a failed cast, is caught and logged, and the event is dropped.
     */
    private void sendEvent(Event t) {
        Log.d(TAG, "sendEvent() called with: t = [" + t + "]");
        try {
            ReactNativeHost host = ReactEngineManager.getInstance().getReactNativeHost();
            ReactContext reactContext;
            if (host != null) {
                reactContext = host.getReactInstanceManager().getCurrentReactContext();
            } else {
                reactContext = (ReactContext) getContext();
            }

            assert (reactContext != null);

            UIManagerModule manager = reactContext.getNativeModule(UIManagerModule.class);
            manager.getEventDispatcher().dispatchEvent(t);
        } catch (Throwable ie) {
            Logs.e(TAG, t.toString());
        }
    }

    /**
     * -1 for either argument means that value is left as cached. Example: cached (5000, 20000), a
     * call with (-1, 24000) sends (5000, 24000); repeating (5000, 24000) sends nothing.
     */
    private void sendTimeUpdateEventIfNeed(int currentTime, int progressTime) {
        boolean sendTimeUpdate = false;
        if (currentTime != -1 && currentTime != mCachedCurrentTime) {
            mCachedCurrentTime = currentTime;
            sendTimeUpdate = true;
        }
        if (progressTime != -1 && progressTime != mCachedProgressTime) {
            mCachedProgressTime = progressTime;
            sendTimeUpdate = true;
        }

        if (sendTimeUpdate) {
            sendEvent(new TimeUpdateEvent(getId(), mCachedCurrentTime, mCachedProgressTime));
        }
    }

    private void releaseVideoPlayer() {
        Log.d(TAG, "releaseVideoPlayer() called");
        if (mVideoView != null) {
            // The waiting play/pause pair is flushed first, so JS sees events in order before the
            // player goes away.
            syncWaitingPendingEventWhenPause();
            // The pause is sent directly and not through playbackStateChanged, so mPlaying is
            // cleared here as well.
            if (mVideoView.isPlaying()) {
                mPlaying = false;
                sendEvent(new PauseEvent(getId()));
            }
            removeView(mVideoView);
            mVideoView.release();
            mVideoView = null;
            // The poster is shown again in place of the removed player, and the app-state listener
            // is dropped along with it.
            mPosterView.setVisibility(View.VISIBLE);
            ActivityHandler.getInstance().removeAppStateListener(this);
            // Resets currentTime to 0 and reports playable time from the last buffer state, e.g.
            // 50% of 60000 gives 30000; nothing is sent if both already match the cache.
            sendTimeUpdateEventIfNeed(0, mCurrentProgressInPercent * mDuration / 100);
        }
    }

    /**
     * Shared by scroll end and the 4000 ms timeout; the flag is cleared either way, so the first
     * of the two to run does the release.
     */
    private void processPendingReleasePlayer() {
        if (mPendingReleasePlayer) {
            releaseVideoPlayer();
        }
        mPendingReleasePlayer = false;
    }

    /**
     * Same play/pause pair as play() emits when it cannot start, used so a play that never reached
     * onPlayed still ends as paused in JS.
     */
    private void syncWaitingPendingEventWhenPause() {
        if (mWaitingPlayEvent) {
            playbackStateChanged(true);
            playbackStateChanged(false);
        }
        mWaitingPlayEvent = false;
    }

    @Override
    public void onStartDrag() {
    }

    @Override
    public void onScroll(int x, int y) {

    }

    /**
     * Of the scroll callbacks only this one acts, running a release deferred by a detach during
     * scrolling.
     */
    @Override
    public void onScrollEnd() {
        processPendingReleasePlayer();
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onStartFling() {
    }

    /**
     * This listener is registered only while a player exists. Since play() does not clear the
     * pending flag, later returns to foreground call play() again until pause() clears it.
     */
    @Override
    public void onApplicationState(ActivityHandler.AppState currentState) {
        if (currentState == ActivityHandler.AppState.foreground) {
            if (mPendingPlayWhenForground) {
                play();
            }
        }
    }

    /**
     * Event classes target this view's id and use the returned name as the JS event name; those
     * without data pass a null payload.
     */
    private class PlayEvent extends Event<PlayEvent> {

        PlayEvent(int viewId) {
            super(viewId);
        }

        @Override
        public String getEventName() {
            return "onPlay";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getId(), getEventName(), null);
        }
    }

    private class PauseEvent extends Event<PauseEvent> {

        PauseEvent(int viewId) {
            super(viewId);
        }

        @Override
        public String getEventName() {
            return "onPause";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getId(), getEventName(), null);
        }
    }

    private class VideoEndEvent extends Event<VideoEndEvent> {

        VideoEndEvent(int viewId) {
            super(viewId);
        }

        @Override
        public String getEventName() {
            return "onEnd";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getId(), getEventName(), null);
        }
    }

    private class SeekedEvent extends Event<SeekedEvent> {

        SeekedEvent(int viewId) {
            super(viewId);
        }

        @Override
        public String getEventName() {
            return "onSeeked";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getId(), getEventName(), null);
        }
    }

    /**
     * Carries the duration the player reported in onPrepared.
     */
    private class DurationChangeEvent extends Event<DurationChangeEvent> {
        private final int mDuration;

        DurationChangeEvent(int viewId, int duration) {
            super(viewId);
            mDuration = duration;
        }

        @Override
        public String getEventName() {
            return "onDurationChange";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap event = new WritableNativeMap();
            event.putInt("duration", mDuration);
            rctEventEmitter.receiveEvent(getId(), getEventName(), event);
        }
    }

    private class VideoSizeChangeEvent extends Event<VideoSizeChangeEvent> {
        private final int mWidth;
        private final int mHeight;

        VideoSizeChangeEvent(int viewId, int width, int height) {
            super(viewId);
            mWidth = width;
            mHeight = height;
        }

        @Override
        public String getEventName() {
            return "onVideoSizeChange";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap event = new WritableNativeMap();
            event.putInt("width", mWidth);
            event.putInt("height", mHeight);
            rctEventEmitter.receiveEvent(getId(), getEventName(), event);
        }
    }

    /**
     * Carries currentTime and playableTime, the latter computed as buffered percent times duration
     * / 100.
     */
    private class TimeUpdateEvent extends Event<TimeUpdateEvent> {

        private int mCurrentTime;
        private int mCurrentProgress;

        TimeUpdateEvent(int viewId, int currentTime, int currentProgress) {
            super(viewId);
            mCurrentTime = currentTime;
            mCurrentProgress = currentProgress;
        }

        @Override
        public String getEventName() {
            return "onTimeUpdate";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap event = new WritableNativeMap();
            event.putInt("currentTime", mCurrentTime);
            event.putInt("playableTime", mCurrentProgress);
            rctEventEmitter.receiveEvent(getId(), getEventName(), event);
        }
    }

    /**
     * Passes the player's error type and code through unchanged.
     */
    private class ErrorEvent extends Event<ErrorEvent> {

        private int mType;
        private int mErrorCode;

        ErrorEvent(int viewId, int type, int errorCode) {
            super(viewId);
            mType = type;
            mErrorCode = errorCode;
        }

        @Override
        public String getEventName() {
            return "onVideoError";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap event = new WritableNativeMap();
            event.putInt("type", mType);
            event.putInt("errorCode", mErrorCode);
            rctEventEmitter.receiveEvent(getId(), getEventName(), event);
        }
    }


    /**
     * Keeps its own mVideoView, which inside this class shadows the outer view's field, so
     * attaching to a new player first unregisters from the old one.
     */
    private class ReactVideoViewListener implements VideoPlayer.VideoPlayerListener {
        private VideoPlayer mVideoView = null;

        void attachToVideoView(VideoPlayer vv) {
            if (mVideoView != null) {
                mVideoView.removePlayerListener(this);
            }
            mVideoView = vv;
            if (mVideoView != null) {
                mVideoView.addPlayerListener(this);
            }
        }

        @Override
        public void onPlayerDestroyed() {
            LogUtils.d(TAG, "[onPlayerDestroyed]...");
        }

        @Override
        public void onVideoStartShowing() {
            Log.d(TAG, "onVideoStartShowing() called");
        }

        /**
         * Records the duration for playable-time math, then emits duration, size and playable
         * time. A pending seek is applied in a later main-thread task on the listener's player and
         * then cleared.
         */
        @Override
        public void onPrepared(int duration, int width, int height) {
            mDuration = duration;
            sendEvent(new DurationChangeEvent(getId(), duration));
            sendEvent(new VideoSizeChangeEvent(getId(), width, height));
            sendTimeUpdateEventIfNeed(-1, mCurrentProgressInPercent * mDuration / 100);
            if (mPendingSeek >= 0) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoView != null) {
                            mVideoView.seek(mPendingSeek);
                        }
                        mPendingSeek = -1;
                    }
                });
            }
        }

        @Override
        public void onPlayed() {
            // Reports the player's actual state rather than assuming playing.
            mWaitingPlayEvent = false;
            playbackStateChanged(isUnderPlayerPlaying());
        }

        @Override
        public void onPaused() {
            playbackStateChanged(isUnderPlayerPlaying());
        }

        @Override
        public void onCompletion() {
            sendEvent(new VideoEndEvent(getId()));

            // The replay is posted rather than run inside the callback, and is skipped after an
            // explicit pause.
            if (mLoop && !mIgnoreLoopAttribute) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                });
            }
        }

        @Override
        public void onSeekComplete(int position) {
            sendEvent(new SeekedEvent(getId()));
        }

        @Override
        public void onError(int type, int errorCode) {
            sendEvent(new ErrorEvent(getId(), type, errorCode));
        }

        @Override
        public void onTimeUpdate(int currentTimeInMs) {
            sendTimeUpdateEventIfNeed(currentTimeInMs, mCurrentProgressInPercent * mDuration / 100);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            mCurrentProgressInPercent = percent;
            sendTimeUpdateEventIfNeed(-1, mCurrentProgressInPercent * mDuration / 100);
        }

        @Override
        public void onLoseControl() {
            // Drops the outer view's reference without removing or releasing the player; the next
            // play() creates or finds another.
            ReactQBVideoView.this.mVideoView = null;
        }

        @Override
        public void onScreenModeChanged(int oldScreenMode, int newScreenMode) {
            // Entering mode 101 from a full-screen mode emits onExitFullScreen; entering any
            // full-screen mode emits onEnterFullScreen; other changes send nothing.
            if (newScreenMode == 101) {
                if (isFullScreen(oldScreenMode)) {
                    ExitFullScreenEvent event = new ExitFullScreenEvent(getId());
                    sendEvent(event);
                }
            } else {
                if (isFullScreen(newScreenMode)) {
                    EnterFullScreenEvent event = new EnterFullScreenEvent(getId());
                    sendEvent(event);
                }
            }
        }

        @Override
        public void onPlayExtraEvent(String eventName, Bundle bundle) {
            // A null bundle becomes an empty one. The eventName key is filled from the argument
            // only when missing or empty, so a name inside the bundle wins.
            if (bundle == null) {
                bundle = new Bundle();
            }
            String name = bundle.getString("eventName");
            if (TextUtils.isEmpty(name)) {
                bundle.putString("eventName", eventName);
            }
            ExtraEvent event = new ExtraEvent(bundle, getId());
            sendEvent(event);
        }
    }

    /**
     * Stores the map for play(). Only the string "true" under reusePlayer enables reuse; any other
     * value disables it, and a null map leaves the flag unchanged.
     */
    public void setExtraParams(ReadableMap extraParams) {
        mExtraParams = extraParams;
        if (mExtraParams != null) {
            String reusePlayer = mExtraParams.getString("reusePlayer");
            mIsReusePlayer = TextUtils.equals(reusePlayer, "true");
        }
    }

    public void enterFullScreen(final int videoOrientation) {
        // The value goes straight to switchScreen; without a player nothing happens.
        if (mVideoView != null) {
            mVideoView.switchScreen(videoOrientation);
        }
    }

    /**
     * Screen modes 102, 104 and 105 count as full screen; onScreenModeChanged uses this test.
     */
    private boolean isFullScreen(int screenMode) {
        return screenMode == 105
                || screenMode == 102
                || screenMode == 104;
    }

    /**
     * This static class cannot reach an enclosing view instance, so dispatch uses the id stored in
     * mId.
     */
    private static class EnterFullScreenEvent extends Event<EnterFullScreenEvent> {

        private int mId = 0;

        EnterFullScreenEvent(int viewId) {
            super(viewId);
            mId = viewId;
        }

        @Override
        public String getEventName() {
            return "onEnterFullScreen";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(mId, getEventName(), null);
        }
    }

    private static class ExitFullScreenEvent extends Event<ExitFullScreenEvent> {

        private int mId = 0;

        ExitFullScreenEvent(int viewId) {
            super(viewId);
            mId = viewId;
        }

        @Override
        public String getEventName() {
            return "onExitFullScreen";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(mId, getEventName(), null);
        }
    }

    /**
     * Forwards every bundle entry to JS as a string.
     */
    private static class ExtraEvent extends Event<ExtraEvent> {

        private int mId = 0;
        private final Bundle mData;

        ExtraEvent(Bundle data, int viewId) {
            super(viewId);
            mId = viewId;
            mData = data;
        }

        @Override
        public String getEventName() {
            return "onVideoExtraEvent";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap event = new WritableNativeMap();
            Set<String> keys = mData.keySet();
            if (keys != null && keys.size() > 0) {
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // String concatenation turns numbers into text and a null value into "null".
                    event.putString(key, "" + mData.get(key));
                }
            }
            rctEventEmitter.receiveEvent(mId, getEventName(), event);
        }
    }

    /**
     * Forwards only entries of string type to the player as extra params; other types are skipped.
     * With a non-null map it expects a player to exist, as play() ensures by calling
     * initVideoPlayerIfNeed first.
     */
    public void setExtraInfo(ReadableMap extraInfo) {
        if (extraInfo != null) {
            ReadableMapKeySetIterator it = extraInfo.keySetIterator();
            if (it != null) {
                while (it.hasNextKey()) {
                    String key = it.nextKey();
                    Object value = extraInfo.getType(key) == ReadableType.String ? extraInfo.getString(key) : null;
                    if (!(value instanceof String)) {
                        continue;
                    }
                    mVideoView.setExtraParam(key, (String) value);
                }
            }
        }
    }
}
