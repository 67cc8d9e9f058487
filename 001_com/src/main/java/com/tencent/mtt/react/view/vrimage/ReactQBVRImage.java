/*
 * Shows a bitmap mapped onto a sphere that the user looks around in, as a React Native view. A
 * render timer owns an OpenGL context on the view's surface texture, and on each tick it rotates
 * the world by a yaw/pitch pair and draws. One-finger drags change that pair, and so does device
 * rotation when the sensor is on; sensor changes are averaged over four samples. Two-finger
 * pinches change the field of view instead. The bitmap comes from a delayed network fetch or a
 * cache-only task, and results are posted back through a Handler whose messages also start the
 * engine, switch sensors and show or hide a cover image. Surface availability, window attachment
 * and setActive must all line up before rendering starts, and load results reach JavaScript as
 * events.
 */
package com.tencent.mtt.react.view.vrimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.common.imagecache.QImage;
import com.tencent.common.imagecache.QImageManagerBase;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.qb2d.engine.QB2DEngine;
import com.tencent.mtt.qb2d.engine.data.QB2DMatrix;
import com.tencent.mtt.qb2d.engine.data.QB2DVector;
import com.tencent.mtt.qb2d.engine.node.QB2DSphere;
import com.tencent.mtt.qb2d.engine.node.QB2DWorld;
import com.tencent.mtt.qb2d.sensor.QBSensorSingleton;
import com.tencent.mtt.qbgl.opengl.QBGLContext;
import com.tencent.mtt.qbgl.opengl.QBGLSurface;
import com.tencent.mtt.qbgl.utils.QBSize;
import com.tencent.mtt.qbgl.utils.QBTimer;
import com.tencent.mtt.qbgl.view.IPreviewTextureListener;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollHelper;

import java.util.Arrays;
import java.util.Map;

/**
 * Implements the handler callback, the image-request listener, the render-timer callback, the
 * surface listener and the nested-scroll callback itself, so every asynchronous result ends in a
 * method of this one object and shares its fields.
 */
public class ReactQBVRImage extends ReactQBVRImageBase implements android.os.Handler.Callback, QImageManagerBase.RequestPicListener ,QBTimer.QBTimerCallback , IPreviewTextureListener , ScrollHelper.NestedScrollCallback {
    private static final String TAG = "ReactQBVRImage";

    /**
     * Used both as the render timer's loop interval and as the step given to the engine's pumpOnce
     * on each frame, so the two stay in step.
     */
    private static final float RENDER_FREQUENCY = 0.025f;

    /**
     * Handler message codes, all handled in handleMessage; most senders remove a pending code
     * before sending it again, so only one of that code is queued.
     */
    private static final int START_ENGINE = 1;
    private static final int CHANGE_SENSOR = 2;
    private static final int FETCH_PIC_URL = 3;
    private static final int FETCH_PIC_URL_SUCCESS = 4;
    private static final int FETCH_PIC_URL_FAIL = 5;
    private static final int SET_ACTIVE = 6;
    private static final int SEND_ROTATECHANGE_EVENT = 7;
    private static final int RELEASE_LOCK_TOUCH = 8;
    private static final int SHOW_COVER_IMAGE = 9;

    /**
     * Delay in milliseconds before a queued FETCH_PIC_URL starts the network fetch; re-queuing
     * within it restarts the wait because the pending message is removed first.
     */
    private static final long FETCH_IMG_DELAY = 300l;


    /**
     * Touch modes: NONE until a drag passes the touch slop, MOVE while dragging, SCALE once a
     * second finger is down; sensor motion is applied only in NONE.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_MOVE = 1;
    private static final int TOUCH_STATE_SCALE = 2;

    /**
     * Change in pinch distance, in pixels, that maps to the full field-of-view range; larger
     * changes are clamped to it.
     */
    private static final int DISTANCE_MAX = ResourceUtils.dpToPx(60);

    /**
     * Narrowest field of view (π/5 ≈ 0.628 rad), reached by spreading the fingers or by
     * setScale(true).
     */
    private static final float MAX_PERSPECTIVE_FOVY = (float)Math.PI / 5.0f;
    /**
     * Widest field of view (π/3 ≈ 1.047 rad) and the starting value; pinching closed or
     * setScale(false) returns to it.
     */
    private static final float MIN_PERSPECTIVE_FOVY = (float)Math.PI / 3.0f;

    /**
     * VR图片加载回调接口
     */
    public interface LoadingCallBack {
        /**
         * 加载成功
         * @param url 当前图片URL
         */
        void onLoadSucess(String url);

        /**
         * 加载失败
         * @param url 当前图片URL
         */
        void onLoadFailed(String url);
    }

    private QBSize mPreviewSize = null;
    /**
     * Surface texture last given by onSurfaceTextureAvailable, and the Surface wrapping it that
     * the GL surface is created on.
     */
    private SurfaceTexture mVideoTexture = null;
    private Surface mVideoSurface = null;
    /**
     * Set when a surface texture is ready and cleared when it is destroyed; START_ENGINE and
     * SET_ACTIVE do nothing while it is false.
     */
    private volatile boolean mSurfaceIsReady = false;
    /**
     * Bound to the looper of the thread that constructs the view, so every message, including
     * results posted from fetch callbacks, is handled on that thread.
     */
    Handler mHandler = new Handler(this);
    /**
     * Current image URL; volatile because fetch callbacks and the cache task compare against it,
     * ignoring case, from other code paths.
     */
    volatile String mUrl = "";
    /**
     * Pixel distance a drag or a pinch must exceed before it changes the view.
     */
    int mEdgeSlop = ViewConfiguration.getTouchSlop();
    /**
     * Yaw and pitch captured at the start of a drag; each move sets the angle to this base minus
     * the drag's angle.
     */
    float mLastYrate = 0;
    float mTempXrate = 0;
    float mLastXrate = 0;
    /**
     * Whether vertical drags change the pitch; it is also the answer given to verticalCanScroll.
     */
    boolean mEnableVsroll = true;

    private int mTouchState = TOUCH_STATE_NONE;
    volatile boolean mIsAttachToWindow = false;;
    /**
     * True once this view has asked its parent not to intercept touches in the current gesture, so
     * the request is made and undone only once.
     */
    private boolean mHasRequestLock = false;
    int mFirstPointerId = -1;
    int mSecondPointerId = -1;
    /**
     * Non-null while rendering is set up; its callbacks create, drive and tear down the GL context
     * and the engine.
     */
    private QBTimer mRenderTimer = null;
    int mStartX = 0;
    int mStartY = 0;
    /**
     * Finger distance when the second pointer went down, and the field of view at that moment;
     * pinch changes are measured against both.
     */
    float mStartDistance = 0;
    float mStartPerspectFovy = 0;
    private ImageCacheManager mImageCacher = ImageCacheManager.getInstance();
    LoadingCallBack mCallBack;

    private QBGLContext mRenderContext = null;
    private QBGLSurface mRenderSurface = null;
    private QB2DEngine mRenderEngine = null;
    Bitmap mVRbitmap;
    /**
     * Effective active state, cleared when the surface is destroyed; mUserSetActive keeps what
     * setActive last asked for, so rendering can resume when a new surface arrives.
     */
    private volatile boolean mCurrActive = false;
    private volatile boolean mUserSetActive = false;
    /**
     * Current vertical field of view in radians, kept between MAX_PERSPECTIVE_FOVY and
     * MIN_PERSPECTIVE_FOVY.
     */
    private float mPerspectiveFovy = MIN_PERSPECTIVE_FOVY;
    /**
     * Whether the cover has already been dealt with for the current render timer; onTimerStart
     * resets it to false so the first drawn frame hides the cover.
     */
    private volatile boolean mHasCoverRemoved = false;
    /**
     * Set when a new bitmap is ready; the render loop then rebuilds the sphere with it while the
     * GL context is current, and clears the flag.
     */
    private volatile boolean mWorldDirty = false;
    /**
     * Pending cache-only load; cancelled and dropped when the URL, the attachment or the download
     * path changes.
     */
    private FetchCacheImageTask mCurrFecthTask = null;
    private ReactQBVRImageController mImageController = ReactQBVRImageController.getInstance();
    private boolean mScale = false;
    private boolean mEnableSensor = false;
    private boolean mAutoDownload = true;
    /**
     * Latest head-view matrix from the sensor and the one from the previous frame; the rotation
     * between them drives the view.
     */
    private QB2DMatrix.M4x4 mSensorResultCurr = new QB2DMatrix.M4x4();
    private QB2DMatrix.M4x4 mSensorResultLast = new QB2DMatrix.M4x4();
    /**
     * Slot last written in mSensorAverager, a ring of four [yaw, pitch, roll] deltas that are
     * averaged to smooth sensor motion.
     */
    private int mCurrSensorIndex = 0;
    private static final int SENSOR_AVERAGE_SIZE = 4;
    private float[][] mSensorAverager = new float[SENSOR_AVERAGE_SIZE][3];
    /**
     * View angles in radians: [0] is the yaw applied as a Y rotation, [1] the pitch applied as an
     * X rotation and clamped to ±π/2; [2] is only reset.
     */
    private float[] mHeadOrientationHV = new float[3];
    /**
     * Frames rendered since the last detach; sensor deltas are ignored for the first 10.
     */
    private long mHeadSensorCount = 0;
    private float[] mSmoothifiedOffset = new float[3];
    /**
     * Scratch vectors that computeOffsetHVWithMatrix overwrites on each frame instead of
     * allocating new ones.
     */
    private QB2DVector.V4 mP1 = new QB2DVector.V4();
    private QB2DVector.V4 mP2 = new QB2DVector.V4();
    private QB2DVector.V4 mH1 = new QB2DVector.V4();
    private QB2DVector.V4 mH2 = new QB2DVector.V4();
    private QBSensorSingleton mSensorTracker = QBSensorSingleton.getInstance();
    /**
     * Full-size image laid over the GL view until the first frame with a bitmap is drawn, and
     * shown again when the surface goes away.
     */
    private AsyncImageView mCoverImage;
    public ReactQBVRImage(Context ctx) {
        super(ctx);
        // Registers this view for surface texture callbacks; the cover starts with no URL until
        // setCoverUrl is called.
        setTextureViewListener(this);
        mCoverImage = new AsyncImageView(getContext());
        mCoverImage.setUrl(null);
        addView(mCoverImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Posts the visibility change instead of applying it, so the render loop can call this too;
     * the handler applies only the newest request because older pending ones are removed.
     */
    private void setShowCover(boolean show) {
        Message msg = mHandler.obtainMessage(SHOW_COVER_IMAGE, show ? 1 : 0, 0);
        mHandler.removeMessages(SHOW_COVER_IMAGE);
        mHandler.sendMessage(msg);
    }

    @Override
    public void enableVscroll(boolean enable) {
        mEnableVsroll = enable;
    }

    @Override
    public boolean verticalCanScroll(int deltY) {
        return mEnableVsroll;
    }

    @Override
    public boolean horizontalCanScroll(int deltx) {
        return true;
    }

    @Override
    public void onSkinChanged(SkinChangeEvent event) {
        super.onSkinChanged(event);

        // Re-applies the skin to the cover image after the base class has handled the change.
        mCoverImage.switchSkin();
    }

    /**
     * 设置回调接口
     * @param callBack ：回调接口对象
     */
    public void setLoadingCallBack(LoadingCallBack callBack) {
        mCallBack = callBack;
    }




    /**
     * Turns a one-finger drag from the down point into absolute angles: each axis maps pixels to
     * radians, with 2024 px equal to π. Example: a 506 px drag to the right gives 506/2024·π ≈
     * 0.785 rad, so the yaw becomes its touch-down value minus 0.785; a 2530 px drag wraps through
     * the modulo to the same 506. Does nothing while inactive.
     */
    private void handleTouchMove(MotionEvent event) {
        if(mCurrActive)
        {
            int distance = (int) event.getX(0) - mStartX;
            // Below the slop the yaw is left as it is and the state stays NONE, so small jitters
            // neither rotate the view nor lock the parent.
            if (Math.abs(distance) >= mEdgeSlop) {
                final int sp = 2024;
                float xrate = (float) (((float) (distance % sp) / (float) sp) * Math.PI);
                mTempXrate = mLastXrate - xrate;
                mHeadOrientationHV[0] = mTempXrate;

                mTouchState = TOUCH_STATE_MOVE;
            }
            // Pitch changes only when vertical scrolling is enabled, and it is clamped to ±π/2 so
            // the view cannot tip past straight up or straight down.
            if (mEnableVsroll) {
                distance = (int) event.getY(0) - mStartY;

                if (Math.abs(distance) >= mEdgeSlop) {
                    final int sp = 2024;
                    float yrate = (float) (((float) (distance % sp) / (float) sp) * Math.PI);
                    mHeadOrientationHV[1] = mLastYrate - yrate;
                    mHeadOrientationHV[1] = (float) Math.max(-Math.PI / 2, mHeadOrientationHV[1]);
                    mHeadOrientationHV[1] = (float) Math.min(Math.PI / 2, mHeadOrientationHV[1]);

                    mTouchState = TOUCH_STATE_MOVE;
                }
            }

        }
    }

    /**
     * Maps the change in distance between the first two pointers to the field of view. The change
     * divided by DISTANCE_MAX, clamped to ±1, scales the range π/3 − π/5 = 2π/15 ≈ 0.419 rad.
     * Spreading the fingers by the full DISTANCE_MAX from π/3 gives π/3 − 0.419 = π/5, a narrower
     * view; the result is clamped to [π/5, π/3].
     */
    private void handleTouchScale(MotionEvent event) {
        if(mCurrActive)
        {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float dis  =  (float) Math.sqrt(dx * dx + dy * dy);
            if(Math.abs(dis - mStartDistance) > mEdgeSlop)
            {
                float radio = (dis - mStartDistance) / DISTANCE_MAX;
                if (Math.abs(radio) > 1) {
                    radio = radio > 0 ?  1.0f : -1.0f;
                }
                mPerspectiveFovy = mStartPerspectFovy + (-(MIN_PERSPECTIVE_FOVY - MAX_PERSPECTIVE_FOVY) * radio);
                if (mPerspectiveFovy < MAX_PERSPECTIVE_FOVY) {
                    mPerspectiveFovy = MAX_PERSPECTIVE_FOVY;
                }
                else if (mPerspectiveFovy > MIN_PERSPECTIVE_FOVY) {
                    mPerspectiveFovy = MIN_PERSPECTIVE_FOVY;
                }

                LogUtils.d(TAG, "handleTouchScale: " + mPerspectiveFovy + ", ratio=" + radio);
                setPerspectiveFovy(mPerspectiveFovy);
            }

        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Captures the start point and the current angles as the drag base, marks a native
            // gesture as pending through NativeGestureUtil, and cancels any queued release of that
            // mark.
            case MotionEvent.ACTION_DOWN:
                mStartX = (int) event.getX(0);
                mStartY = (int) event.getY(0);
                mFirstPointerId = event.getPointerId(0);
                mLastXrate = mHeadOrientationHV[0];
                mLastYrate = mHeadOrientationHV[1];
                mTouchState = TOUCH_STATE_NONE;
                mHasRequestLock = false;
                mStartDistance = 0;
                mStartPerspectFovy = 0;
                NativeGestureUtil.setChildPendingNativeGesture(this, true);
                mHandler.removeMessages(RELEASE_LOCK_TOUCH);
                LogUtils.d(TAG, "onTouchEvent: ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                if(mTouchState == TOUCH_STATE_NONE || mTouchState == TOUCH_STATE_MOVE) {
                    handleTouchMove(event);
                }else if (mTouchState == TOUCH_STATE_SCALE) {
                    handleTouchScale(event);
                }
                // Once an active drag or pinch has begun, asks the parent, one time only, not to
                // intercept further touches.
                if(mCurrActive && mTouchState != TOUCH_STATE_NONE && !mHasRequestLock)
                {
                    mHasRequestLock = true;

                    requestDisallowInterceptTouchEvent(true);
                }
                LogUtils.d(TAG, "onTouchEvent: ACTION_MOVE");
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the gesture: drops the parent lock, then clears the pending-gesture mark
                // through RELEASE_LOCK_TOUCH on a later handler turn rather than at once.
                mTouchState = TOUCH_STATE_NONE;
                if(mHasRequestLock)
                {
                    requestDisallowInterceptTouchEvent(false);
                    mHasRequestLock = false;
                }
                NativeGestureUtil.setChildPendingNativeGesture(this, true);
                mHandler.removeMessages(RELEASE_LOCK_TOUCH);
                mHandler.sendEmptyMessage(RELEASE_LOCK_TOUCH);
                mStartDistance = 0;
                LogUtils.d(TAG, "onTouchEvent: ACTION_UP");
                break;
            // A second finger switches to pinch mode and stores the baseline distance and field of
            // view that handleTouchScale measures against.
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchState = TOUCH_STATE_SCALE;
                mSecondPointerId = event.getPointerId(1);
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                mStartDistance =  (float) Math.sqrt(dx * dx + dy * dy);
                mStartPerspectFovy = mPerspectiveFovy;
                LogUtils.d(TAG, "onTouchEvent: ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Leaving a pinch falls back to dragging, and the start point and angles are
                // rebased on the remaining finger so the view does not jump.
                if (mTouchState == TOUCH_STATE_SCALE) {
                    mTouchState = TOUCH_STATE_MOVE;
                    int first = event.findPointerIndex(mFirstPointerId);
                    int second = event.findPointerIndex(mSecondPointerId);
                    int pointureIndex = first;
                    if (event.getPointerId(event.getActionIndex()) == first) {
                        pointureIndex = second;
                    }
                    if (pointureIndex != -1) {
                        mStartX = (int) event.getX(pointureIndex);
                        mStartY = (int) event.getY(pointureIndex);
                        mLastXrate = mHeadOrientationHV[0];
                        mLastYrate = mHeadOrientationHV[1];
                    }
                }
                mStartDistance = 0;
                LogUtils.d(TAG, "onTouchEvent: ACTION_POINTER_UP");
                break;
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachToWindow = true;
        if (mCurrFecthTask != null) {
            LogUtils.d(TAG, "DEBUG RUNNABLE(onAttachedToWindow): this="+this.hashCode()+", remove="+mCurrFecthTask.hashCode());
            TaskRunner.getInstance().cancel(mCurrFecthTask);
            mCurrFecthTask = null;
        }

        if (mAutoDownload || mImageController.isRequesting(mUrl)) {
            mHandler.removeMessages(FETCH_PIC_URL);
            mHandler.sendEmptyMessageDelayed(FETCH_PIC_URL, FETCH_IMG_DELAY);
        }else {
            if (mUserSetActive && !TextUtils.isEmpty(mUrl)) {
                mCurrFecthTask = new FetchCacheImageTask(this, mUrl);
                LogUtils.d(TAG, "DEBUG RUNNABLE(onAttachedToWindow) start: this="+this.hashCode()+", mUrl="+mUrl);
                TaskRunner.getInstance().executeDelayed(mCurrFecthTask, 1500L);
            }
        }
        // Sensor tracking resumes here because onDetachedFromWindow stops it.
        if (mEnableSensor) {
            mSensorTracker.startTracking(this);
        }

        LogUtils.d(TAG, "onAttachToWindow, this = " + this.hashCode() + ", has cache="+mImageCacher.hasCached(mUrl) + ", url="+mUrl);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVRbitmap = null;
        mImageCacher.onReleaseRequestPicture(mUrl, getContext());
        mIsAttachToWindow = false;
        mSensorTracker.stopTracking(this);
        if (mCurrFecthTask != null) {
            LogUtils.d(TAG, "DEBUG RUNNABLE(onDetachedFromWindow): this="+this.hashCode()+", remove="+mCurrFecthTask.hashCode());
            TaskRunner.getInstance().cancel(mCurrFecthTask);
            mCurrFecthTask = null;
        }
        resetViewPoint();
        mHeadSensorCount = 0;
        LogUtils.d(TAG, "onDetachedFromWindow, this = " + this.hashCode()+", url="+mUrl);
    }

    @Override
    public void destory() {
        super.destory();
        mCurrActive = false;
        if (mRenderTimer != null) {
            mRenderTimer.stopLooping();
            mRenderTimer.stopTimer(true);
            mRenderTimer =     null;
        }
        mSensorTracker.stopTracking(this);
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
        mVRbitmap = null;
        release();
        LogUtils.d(TAG, "destory, this = " + this.hashCode()+", url="+mUrl);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case START_ENGINE:
                // START_ENGINE is ignored if the surface went away after the message was queued.
                if (mSurfaceIsReady) {
                    createRenderTimer();
                }
                break;
            case CHANGE_SENSOR:
                // Refreshes the orientation for the recorded activity before starting or stopping
                // tracking, so rotation or size changes are taken into account.
                mSensorTracker.refereshOrientation(ActivityHandler.getInstance().getRecordActivity());
                if (mEnableSensor) {
                    mSensorTracker.startTracking(this); // start in ui thread
                } else {
                    mSensorTracker.stopTracking(this);
                }
                break;
            case FETCH_PIC_URL: {
                // An empty URL stops here, so no fetch is made.
                if (TextUtils.isEmpty(mUrl)) {
                    return false;
                }
                LogUtils.d(TAG, "start Fetch " + mUrl +", this="+this.hashCode());
                mImageCacher.fetchPicture(mUrl, this.getContext(), this);
            }
            break;
            case FETCH_PIC_URL_SUCCESS: {

                Object objUrl = msg.obj;
                // Stale results are dropped: the URL of the request must still equal mUrl,
                // ignoring case, because setUrl may have run in between.
                if (!(objUrl instanceof String) || !StringUtils.isStringEqualsIgnoreCase((String) objUrl, mUrl)) {
                    return false;
                }
                dispatchEvent(new DownloadComplect(getId(), mUrl, 1));
                mImageController.setRequesting(mUrl, false);
                // Without a render timer the load callback is told of the success directly; with
                // one, the world is marked dirty so the next frame rebuilds the sphere.
                if (mRenderTimer == null) {
                    if (mCallBack != null) {
                        mCallBack.onLoadSucess(mUrl);
                    }
                    return false;
                }
                if (mRenderEngine != null) {
                    mWorldDirty = true;
                }
            }
            break;
            case FETCH_PIC_URL_FAIL: {
                Object objUrl = msg.obj;
                if (!(objUrl instanceof String) || !StringUtils.isStringEqualsIgnoreCase((String) objUrl, mUrl)) {
                    return false;
                }

                mImageController.setRequesting(mUrl, false);

                if (mCallBack != null) {
                    mCallBack.onLoadFailed(mUrl);
                }
                dispatchEvent(new DownloadComplect(getId(), mUrl, 0));
            }
            break;
            case SET_ACTIVE: {
                // Acts only with a ready surface: starts the engine when it should run and no
                // timer exists; otherwise pauses or resumes the existing loop to match
                // mCurrActive, and restarts sensor tracking when active.
                if (mSurfaceIsReady) {
                    if (mIsAttachToWindow && mCurrActive && mRenderTimer == null) {
                        mHandler.removeMessages(START_ENGINE);
                        mHandler.sendEmptyMessage(START_ENGINE);
                    } else {
                        if (mRenderTimer != null) {
                            mRenderTimer.pauseLooping(!mCurrActive);
                        }
                        if (mCurrActive)
                            mSensorTracker.startTracking(this);// only start in ui thread
                    }
                }
            }
            break;
            case SEND_ROTATECHANGE_EVENT:
                // Reports the current yaw and pitch as a string of the form x:<yaw>y:<pitch>.
                dispatchEvent(new OnRotateChange(getId(), "x:"+mHeadOrientationHV[0]+"y:"+mHeadOrientationHV[1]));
                break;
            case RELEASE_LOCK_TOUCH:
                // Clears the pending native gesture mark set on touch up.
                NativeGestureUtil.setChildPendingNativeGesture(this, false);
                break;
            case SHOW_COVER_IMAGE: {
                // arg1 is 1 to show the cover; hiding uses INVISIBLE, so the cover keeps its place
                // in the layout.
                boolean show = msg.arg1 == 1;
                if (show && mCoverImage.getVisibility() != VISIBLE) {
                    LogUtils.d(TAG, "setCoverImg show");
                    mCoverImage.setVisibility(VISIBLE);
                }
                else if (!show && mCoverImage.getVisibility() == VISIBLE){
                    LogUtils.d(TAG, "setCoverImg gone");
                    mCoverImage.setVisibility(INVISIBLE);
                }
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Sends an event through the React UI manager; if the context is not a ReactContext or any
     * step throws, the event is dropped.
     */
    protected void dispatchEvent(Event event) {
        try {
            ((ReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
        }catch (Throwable throwable) {
            // ignore
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.d(TAG, "onSurfaceTextureDestroyed, this = " + this.hashCode());
        setShowCover(true);
        mHasCoverRemoved = true;
        if (mRenderTimer != null) {
            mRenderTimer.stopLooping();
            mRenderTimer.stopTimer(true);
            mRenderTimer =     null;
        }

        mSurfaceIsReady = false;
        mCurrActive = false;

        mHandler.removeMessages(START_ENGINE);
        mHandler.removeMessages(SET_ACTIVE);
        mHandler.removeMessages(FETCH_PIC_URL);

        return super.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mVideoTexture == null || mVideoTexture != surface) {
            LogUtils.d(TAG, "onSurfaceTextureAvailable, init surface, this = " + this.hashCode());
            mPreviewSize = new QBSize(width, height);
            mVideoTexture = surface;
            mVideoSurface = new Surface(mVideoTexture);
            mSurfaceIsReady = true;
            if (mRenderTimer != null) {
                mRenderTimer.stopLooping();
                mRenderTimer.stopTimer(true);
                mRenderTimer =     null;
            }
            if (mUserSetActive) {
                mCurrActive = true;
                mHandler.removeMessages(START_ENGINE);
                mHandler.sendEmptyMessage(START_ENGINE);
                mHandler.removeMessages(CHANGE_SENSOR);
                mHandler.sendEmptyMessage(CHANGE_SENSOR);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(int newWidth, int newHeight) {
        if (mRenderEngine != null) {
            mPreviewSize = new QBSize(newWidth, newHeight);
            applyScale(mScale);
            mRenderEngine.setViewportSize((int)mPreviewSize.mWidth, (int)mPreviewSize.mHeight);
            mHandler.removeMessages(CHANGE_SENSOR);
            mHandler.sendEmptyMessage(CHANGE_SENSOR);
        }
        LogUtils.d(TAG, "onSurfaceTextureSizeChanged, this = " + this.hashCode() + ", newWidth=" + newWidth + ", newHeight=" + newHeight);
    }

    /**
     * Synchronized and null-checked, so repeated START_ENGINE messages create at most one timer;
     * onTimerStart then sets up GL, and the loop calls onTimerLooping at RENDER_FREQUENCY.
     */
    private synchronized void createRenderTimer() {
        if (mRenderTimer == null) {
            mRenderTimer = new QBTimer("render-time");
            mRenderTimer.setCallback(this);
            mRenderTimer.startTimer(false);
            mRenderTimer.startLooping(RENDER_FREQUENCY);
            LogUtils.d(TAG, "createRenderContext, this = " + this.hashCode() + ", mRenderTimer = " + mRenderTimer);
        }
    }

    @Override
    public void onTimerStart(QBTimer timer) {
        LogUtils.d(TAG, "onTimerStart, this = " + this.hashCode());
        createGLContext();
        create2DEngine();
        // Lets the first drawn frame of this timer hide the cover.
        mHasCoverRemoved = false;
        if (mUserSetActive && mIsAttachToWindow && mSurfaceIsReady) {
            mCurrActive = true;
            mHandler.removeMessages(SET_ACTIVE);
            mHandler.sendEmptyMessage(SET_ACTIVE);
        }
    }

    /**
     * Requires mVideoSurface from onSurfaceTextureAvailable; the context is made current on the GL
     * surface so later GL calls draw there.
     */
    private void createGLContext() {
        mRenderContext = new QBGLContext();
        mRenderContext.create(2);

        mRenderSurface = new QBGLSurface();
        mRenderSurface.create(mRenderContext, mVideoSurface);

        mRenderContext.makeCurrent(mRenderSurface);
    }

    /**
     * Requires mPreviewSize and runs after createGLContext; sets the viewport, the projection for
     * the current scale and an initial sphere.
     */
    private void create2DEngine()
    {
        mRenderEngine = QB2DEngine.create();
        mRenderEngine.setViewportSize((int)mPreviewSize.mWidth, (int)mPreviewSize.mHeight);
        applyScale(mScale);
        refreshQB2DWorld();
    }

    /**
     * Replaces everything in the world with a single sphere textured with mVRbitmap, which may
     * still be null here; it is called again when mWorldDirty marks a new bitmap.
     */
    private void refreshQB2DWorld()
    {
        if (mRenderEngine != null) {
            QB2DSphere sphere = new QB2DSphere(100, 30);
            sphere.setBitmap(mVRbitmap);
            QB2DWorld world = mRenderEngine.getWorld();
            if(world != null)
            {
                world.removeAll();
                world.addChild(sphere);
            }
        }
    }

    @Override
    public void setUrl(String url) {
        if (!TextUtils.equals(url, mUrl)) {
            if (!TextUtils.isEmpty(this.mUrl)) {
                mImageCacher.onReleaseRequestPicture(mUrl, getContext());
                if (mCurrFecthTask != null) {
                    LogUtils.d(TAG, "DEBUG RUNNABLE(setUrl): this="+this.hashCode()+", remove="+mCurrFecthTask.hashCode());
                    TaskRunner.getInstance().cancel(mCurrFecthTask);
                    mCurrFecthTask = null;
                }
            }
            this.mUrl = url;
        }
    }

    @Override
    public void setCoverUrl(String url) {
        mCoverImage.setUrl(url);
    }

    /**
     * Default viewpoint: yaw −π/2 and no pitch.
     */
    private void resetViewPoint() {
        mHeadOrientationHV[0] = (float)(-Math.PI / 2);
        mHeadOrientationHV[1] = 0;
        mHeadOrientationHV[2] = 0;
    }

    @Override
    public void onTimerLooping(QBTimer timer) {
        if(mEnableSensor && mCurrActive)
        {
            // A rotate event is posted on every tick while the sensor is on and the view is
            // active.
            mSensorTracker.getLastHeadView(mSensorResultCurr.mat, 0);
            mHandler.sendEmptyMessage(SEND_ROTATECHANGE_EVENT);
        }
        // guard against NaN values from the sensor
        checkForNaN(mSensorResultCurr.mat);

        // update world rotate
        // dont compute for the first 10 frames
        if (mHeadSensorCount < 10) {
            // During warm-up only the baseline is updated, so no delta is taken from the sensor's
            // first readings.
            mSensorResultLast.copyFrom(mSensorResultCurr);
        }else{
            QB2DMatrix.M4x4 lastSensorvertors = new QB2DMatrix.M4x4();
            QB2DMatrix.M4x4 deltaMatrixs = new QB2DMatrix.M4x4();
            // delta = current × inverse(last), the rotation that took place since the previous
            // frame.
            QB2DMatrix.invert(lastSensorvertors, mSensorResultLast);
            QB2DMatrix.multiplyMM(deltaMatrixs, mSensorResultCurr, lastSensorvertors);

            mSensorResultLast.copyFrom(mSensorResultCurr);

            float[] offsets = computerSmoothySensorOffset(deltaMatrixs);

            // Sensor deltas are ignored during a touch so the drag keeps control; roll is folded
            // into the yaw.
            if(mTouchState == TOUCH_STATE_NONE) {
                mHeadOrientationHV[0] -= offsets[0];
                mHeadOrientationHV[0] -= offsets[2];
                mHeadOrientationHV[1] -= offsets[1];
            }
            mHeadOrientationHV[1] = (float) Math.max(-Math.PI / 2, mHeadOrientationHV[1]);
            mHeadOrientationHV[1] = (float) Math.min(Math.PI / 2, mHeadOrientationHV[1]);
        }

        if (mRenderEngine != null && mRenderContext != null) {
            // The frame count rises only when the engine exists, so the warm-up counts rendered
            // frames.
            mHeadSensorCount ++;
            mRenderContext.makeCurrent(mRenderSurface);
            // The sphere is rebuilt here with the GL context current, because mWorldDirty may be
            // set outside the render loop.
            if (mWorldDirty) {
                mWorldDirty = false;
                refreshQB2DWorld();
            }
            QB2DWorld world = mRenderEngine.getWorld();
            if(world != null)
            {
                world.makeIdentity();
                world.applyRotateYLeft(mHeadOrientationHV[0]);
                world.applyRotateXLeft(mHeadOrientationHV[1]);
            }
            try {
                if (mVRbitmap == null || mVRbitmap.isRecycled()) {
                    // The requesting flag set by startDownload keeps later frames from queuing the
                    // same download again.
                    if (mAutoDownload && mCurrActive && !TextUtils.isEmpty(mUrl) && !mImageController.isRequesting(mUrl)) {
                        startDownload();
                    }
                } else {
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    mRenderEngine.pumpOnce(RENDER_FREQUENCY);
                    mRenderContext.swapBuffers(mRenderSurface);
                    // The first drawn frame with a bitmap resets the viewpoint and hides the
                    // cover; mHasCoverRemoved makes this happen once per timer.
                    if (!mHasCoverRemoved && mSurfaceIsReady && mIsAttachToWindow) {
                        resetViewPoint();
                        setShowCover(false);
                        mHasCoverRemoved = true;
                    }
                }
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

        /**
         * Euclidean length of the vector; a null vector gives 0.
         */
        private float computeSqltDelta(float[] offset) {
            float delta = 0f;
            if (offset != null) {
                for (float f : offset) {
                    delta += f * f;
                }
            }
            return (float)Math.sqrt(delta);
        }

        /**
         * Stores this frame's [yaw, pitch, roll] delta in the next ring slot and returns the
         * average of all four slots, always dividing by four. Example: a new slot of (0.002, 0, 0)
         * with three zero slots averages to 0.0005; that length is below 0.001, so the result is
         * zeroed, and a NaN length is zeroed too. The returned array is a field that each call
         * rewrites.
         */
        private float[] computerSmoothySensorOffset(QB2DMatrix.M4x4 delter) {

            // store incoming results to averager array
            mCurrSensorIndex = (mCurrSensorIndex + 1) % SENSOR_AVERAGE_SIZE;
            float[] currOffset = mSensorAverager[mCurrSensorIndex];
            computeOffsetHVWithMatrix(delter, currOffset);
            formatOffset(currOffset);

            // average over the arrays
            float offsetH = 0, offsetV = 0, offsetZ = 0;
            for (float[] averager : mSensorAverager) {
                if (averager != null) {
                    offsetH += averager[0];
                    offsetV += averager[1];
                    offsetZ += averager[2];
                }
            }
            mSmoothifiedOffset[0] = offsetH / SENSOR_AVERAGE_SIZE;
            mSmoothifiedOffset[1] = offsetV / SENSOR_AVERAGE_SIZE;
            mSmoothifiedOffset[2] = offsetZ / SENSOR_AVERAGE_SIZE;
            float delta = computeSqltDelta(mSmoothifiedOffset);
            if (delta < 0.001 || Float.isNaN(delta)) {
                Arrays.fill(mSmoothifiedOffset, 0);
            }
            return mSmoothifiedOffset;
        }

        /**
         * Pulls angles beyond ±1.5π back by one turn of 2π, so a small rotation read as 2π − 0.01
         * becomes −0.01. Example: 5.0 exceeds 1.5π ≈ 4.712, giving 5.0 − 6.283 ≈ −1.283.
         */
        private void formatOffset(float[] offset) {
            for (int i = 0; i < offset.length; i++) {
                if (offset[i] > 0.75 * (float) (2 * Math.PI)) {
                    offset[i] -= (float) (2 * Math.PI);
                } else if (offset[i] < -0.75 * (float) (2 * Math.PI)) {
                    offset[i] += (float) (2 * Math.PI);
                }
            }
        }

    /**
     * Zeroes the whole array if any entry is NaN, so one bad sensor reading does not feed NaN into
     * the later matrix math.
     */
    private void checkForNaN(float[] vec) {
        boolean hasNaN = false;
        if(vec != null && vec.length > 0) {
            for (int i = 0; i < vec.length; i++) {
                if (Float.isNaN(vec[i])) {
                    hasNaN = true;
                    break;
                }
            }
            if(hasNaN){
                Arrays.fill(vec, 0);
            }
        }
    }

    @Override
    public void onTimerMessage(QBTimer timer, int sec, Map<String, Object> params) {

    }

    /**
     * Releases what onTimerStart created: the GL surface, then the engine's objects, then the
     * context.
     */
    @Override
    public void onTimerStop(QBTimer timer) {
        LogUtils.d(TAG, "onTimerStop, this = " + this.hashCode() + ", mRenderTimer = " + mRenderTimer);
        if (mRenderSurface != null) {
            mRenderSurface.destroy();
        }
        if (mRenderEngine != null) {
            mRenderEngine.releaseAllObjects();
            mRenderEngine = null;
        }
        if (mRenderContext != null) {
            mRenderContext.destroy();
            mRenderContext = null;
        }
    }

    /**
     * Loads the bitmap from the cache for url, but only while url still matches mUrl ignoring
     * case; on success it stores the bitmap and marks the world dirty. Returns false for a changed
     * URL, a missing entry, or a null or recycled bitmap.
     */
    protected boolean startFetchFromCache(String url) {
        QImage currImg = null;
        boolean hasCache = false;
        if(!StringUtils.isStringEqualsIgnoreCase(url, mUrl)) {
            return hasCache;
        }

        currImg = mImageCacher.get(url);

        if (currImg != null) {
            Bitmap bmp = currImg.getBitmap();
            if (bmp != null && !bmp.isRecycled() ) {
                if(StringUtils.isStringEqualsIgnoreCase(url, mUrl))
                {
                    mVRbitmap = bmp;
                    LogUtils.d(TAG, "debug-vr-img: set mVRBitmap: startFetchFromCache, this="+this.hashCode());
                    mWorldDirty = true;
                    hasCache = true;
                }else{
                    LogUtils.d(TAG, "debug-vr-img: set mVRBitmap: but url changed already, this="+this.hashCode());
                }
            }
        }

        return hasCache;
    }

    @Override
    public void setActive(boolean active) {
        mUserSetActive = active;
        mCurrActive = mUserSetActive;
        if (!mAutoDownload && mUserSetActive) {
            if (mCurrFecthTask != null) {
                LogUtils.d(TAG, "DEBUG RUNNABLE(setActive): this="+this.hashCode()+", remove="+mCurrFecthTask.hashCode());
                TaskRunner.getInstance().cancel(mCurrFecthTask);
            }
            if ((mVRbitmap == null || mVRbitmap.isRecycled()) && mUrl != null) {
                // 从缓存读取
                mCurrFecthTask = new FetchCacheImageTask(this, mUrl);
                TaskRunner.getInstance().execute(mCurrFecthTask);
            }
        }

        mHandler.removeMessages(SET_ACTIVE);
        mHandler.sendEmptyMessage(SET_ACTIVE);
        LogUtils.d(TAG, "VRCONTROL: setActive: active=" + active + ", currActive=" + mCurrActive + ", this=" + this.hashCode());
    }

    @Override
    public void setScale(boolean scale) {
        mScale = scale;
        if (mRenderEngine != null) {
            applyScale(mScale);
        }
    }

    /**
     * Chooses by mScale (both callers pass mScale itself): true selects the narrow π/5 field and
     * false the wide π/3 field, and the projection is updated.
     */
    private void applyScale(boolean scale) {
        if (mScale) {
            mPerspectiveFovy = MAX_PERSPECTIVE_FOVY;
            setPerspectiveFovy(mPerspectiveFovy);
            mScale = scale;
        } else {
            mPerspectiveFovy = MIN_PERSPECTIVE_FOVY;
            setPerspectiveFovy(mPerspectiveFovy);
            mScale = scale;
        }
    }

    /**
     * Perspective with the preview's width/height as aspect ratio, near plane 0.1 and far plane
     * 1000; skipped while no engine exists.
     */
    private void setPerspectiveFovy(float fovy) {
        if (mRenderEngine != null) {
            mRenderEngine.setPerspectiveMatrix(fovy, mPreviewSize.mWidth/mPreviewSize.mHeight, 0.1F, 1000F);
        }
    }

    @Override
    public void setEnableSensor(boolean enableSensor) {
        // The handler starts or stops tracking on its own thread.
        mEnableSensor = enableSensor;
        mHandler.sendEmptyMessage(CHANGE_SENSOR);
    }

    @Override
    public void setAutoDownload(boolean autodownload) {
        mAutoDownload = autodownload;
    }

    // 网络下载回调
    @Override
    public void onRequestSuccess(Bitmap result, String url) {
        if (StringUtils.isStringEqualsIgnoreCase(url, mUrl)) {
            if (result == null || result.isRecycled()) {
                Log.d(TAG, "VRCONTROL: onRequestSuccess url: " + url + ", but bitmap is not ok!!!!!!");
                Message msg = mHandler.obtainMessage(FETCH_PIC_URL_FAIL, url);
                mHandler.sendMessage(msg);
                return;
            }
            mVRbitmap = result;
            LogUtils.d(TAG, "debug-vr-img: set mVRBitmap: onRequestSuccess" + this.hashCode());
            Log.d(TAG, "VRCONTROL: onRequestSuccess url: " + url);
            // 回调ui线程执行
            Message msg = mHandler.obtainMessage(FETCH_PIC_URL_SUCCESS, url);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRequestFail(Throwable error, String url) {
        if (StringUtils.isStringEqualsIgnoreCase(url, mUrl)) {
            Log.d(TAG, "onRequestFail url: " + url);
            error.printStackTrace();
            Message msg = mHandler.obtainMessage(FETCH_PIC_URL_FAIL, url);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Derives [yaw, pitch, roll] from a rotation by sending the forward vector (0,0,−1) and the up
     * vector (0,1,0) through the inverse matrix. Yaw is atan(|x/z|) of the moved forward vector
     * placed in its quadrant, pitch is asin of its y, and roll is atan(|x/y|) of the moved up
     * vector placed by sign. With the identity, forward stays (0,0,−1) and up stays (0,1,0), so
     * all three come out 0.
     */
    private void computeOffsetHVWithMatrix(QB2DMatrix.M4x4 matrix, float[] offset) {

        mP1.set(0, 0, -1, 1);
        mP2.set(0, 0, 0, 0);
        QB2DVector.V4 p1 = mP1;
        QB2DVector.V4 p2 = mP2;
        QB2DMatrix.M4x4 invMatrix = new QB2DMatrix.M4x4();
        QB2DMatrix.invert(invMatrix, matrix);
        QB2DMatrix.multiplyMV(p2, invMatrix, p1);

        float valueAbs = Math.abs(p2.v[0] / p2.v[2]);
        float valueUsedArctan1 = (float) Math.atan(valueAbs);

        // horizontal angle
        if( p2.v[0] < 0 && p2.v[2] < 0)
        {
            valueUsedArctan1 = (float)(valueUsedArctan1);
        }else if( p2.v[0] < 0 && p2.v[2] > 0)
        {
            valueUsedArctan1 = (float)(Math.PI - valueUsedArctan1);
        }else if( p2.v[0] > 0 && p2.v[2] > 0)
        {
            valueUsedArctan1 = (float)(Math.PI + valueUsedArctan1);
        }else if( p2.v[0] > 0 && p2.v[2] < 0)
        {
            valueUsedArctan1 = (float)(Math.PI * 2 - valueUsedArctan1);
        }
        float valueASin = (float)Math.asin(p2.v[1]);
        offset[0] = valueUsedArctan1;
        offset[1] = valueASin;

        mH1.set(0, 1, 0, 1);
        mH2.set(0, 0, 0, 0);
        QB2DVector.V4 h1 = mH1;
        QB2DVector.V4 h2 = mH2;
        QB2DMatrix.multiplyMV(h2, invMatrix, h1);
        valueAbs = Math.abs(h2.v[0] / h2.v[1]);
        valueUsedArctan1 = (float) Math.atan(valueAbs);

        // rotate angle
        if(h2.v[0] <= 0 && h2.v[1] > 0)
        {
            valueUsedArctan1 = (float)(+valueUsedArctan1);
        }else if(h2.v[0] <= 0 && h2.v[1] < 0)
        {
            valueUsedArctan1 = (float)(Math.PI - valueUsedArctan1);
        }else if(h2.v[0] > 0 && h2.v[1] < 0)
        {
            valueUsedArctan1 = -(float)(Math.PI * 2 - valueUsedArctan1);
        }else if(h2.v[0] > 0 && h2.v[1] > 0)
        {
            valueUsedArctan1 = (float)(-valueUsedArctan1);
        }
        offset[2] = valueUsedArctan1;
    }

    @Override
    public void startDownload() {
        LogUtils.d(TAG, "VRCONTROL: startDownload: "+ this.hashCode()+", has cache="+mImageCacher.hasCached(mUrl));
        mHandler.removeMessages(FETCH_PIC_URL);
        mHandler.sendEmptyMessageDelayed(FETCH_PIC_URL, FETCH_IMG_DELAY);
        if (mCurrFecthTask != null) {
            TaskRunner.getInstance().cancel(mCurrFecthTask);
            mCurrFecthTask = null;
        }
        mImageController.setRequesting(mUrl, true);
    }

    /**
     * Cache-only load run by TaskRunner. It holds its own copy of the URL and, when run, goes on
     * only if that URL is still current and the view is active and attached; otherwise it logs and
     * returns. A miss or an unusable cached bitmap is reported to JavaScript as onSetActiveFail.
     */
    private static class FetchCacheImageTask implements Runnable {
        private ReactQBVRImage mVRImage;
        private String mCacheUrl;
        public FetchCacheImageTask(ReactQBVRImage vrImage, String url){
            mVRImage = vrImage;
            mCacheUrl = new String(url);
        }

        @Override
        public void run() {
            boolean hasCache = false;
            if (StringUtils.isStringEqualsIgnoreCase(mVRImage.mUrl, mCacheUrl)
                    && mVRImage.mUserSetActive && mVRImage.mIsAttachToWindow){
                if (!mVRImage.mImageCacher.hasCached(mCacheUrl)) {
                    mVRImage.dispatchEvent(new SetActiveFailEvent(mVRImage.getId(), mCacheUrl));
                }
                else if (!mVRImage.startFetchFromCache(mCacheUrl)) {
                    mVRImage.dispatchEvent(new SetActiveFailEvent(mVRImage.getId(), mCacheUrl));
                }
                else {
                    hasCache = true;
                }
                LogUtils.d(TAG, "VRCONTROL: FetchCacheImageTask: has cache="+ hasCache + ", this=" + mVRImage.hashCode());
            }else{
                LogUtils.d(TAG, "VRCONTROL: FetchCacheImageTask: canceld!!!this=" + mVRImage.hashCode());
            }
        }
    }

    /**
     * Event onSetActiveFail, carrying the URL under the key url.
     */
    public static class SetActiveFailEvent extends Event<SetActiveFailEvent> {
        private String mUrl;

        @Override
        public String getEventName() {
            return "onSetActiveFail";
        }

        public SetActiveFailEvent(int viewTag, String url) {
            super(viewTag);
            mUrl = url;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap parms = Arguments.createMap();
            parms.putString("url", mUrl);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), parms);
        }
    }

    /**
     * Event onDownloadComplete, carrying the URL under uri and a result of 1 for success or 0 for
     * failure.
     */
    public static class DownloadComplect extends Event<DownloadComplect> {
        private String mUrl;
        private int mResult;

        @Override
        public String getEventName() {
            return "onDownloadComplete";
        }

        public DownloadComplect(int viewTag, String url, int result) {
            super(viewTag);
            mUrl = url;
            mResult = result;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap parms = Arguments.createMap();
            parms.putString("uri", mUrl);
            parms.putInt("result", mResult);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), parms);
        }
    }

    /**
     * Event onRotateChange, whose key holds the angle string built in handleMessage.
     */
    public static class OnRotateChange extends Event<OnRotateChange> {
        private String key;

        @Override
        public String getEventName() {
            return "onRotateChange";
        }

        public OnRotateChange(int viewTag, String _key) {
            super(viewTag);
            key = _key;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap parms = Arguments.createMap();
            parms.putString("key", key);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), parms);
        }
    }
}
