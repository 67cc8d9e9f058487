/*
 * Turns touches on the player's video view into player gestures. In full screen, vertical drags on
 * the right half change volume and on the left half change brightness. Horizontal drags build up a
 * seek position that is sent to the player 200 ms after the finger lifts. In screen modes 103 and
 * 106, one-finger drags move the lite window, drags from its bottom-right corner or two-finger
 * pinches resize it, and a fast release flings it. onTouch buffers, tracks velocity and handles
 * the pinch and corner zoom itself, then feeds single-pointer events to a GestureDetector whose
 * listener drives the seek, volume, brightness and drag methods. Deferred work goes through a
 * main-looper Handler, and the animations are three Scrollers that computeScroll steps; flags such
 * as mIsFling, mIsZooming and mTouchPending swallow new touches until restoreControlView clears
 * them.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ILiteWndGestureEventHandler;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.util.ArrayList;

/**
 * The constructor registers this instance with the player and installs it as the touch listener of
 * the player's video view, so each instance serves exactly one player.
 */
public class VideoGestureDispatcher implements View.OnTouchListener
{
    private static final String TAG = "VideoGestureDispatcher";
    /**
     * Width used to split the full-screen view into a volume half and a brightness half, and to
     * derive mAudioPercentPerPix; it is written only through setScreenSize.
     */
    private int mScreenWidth;
    int mScreenHeight;
    /**
     * Starting fling velocities and the larger of their absolute values, stored by fling and
     * handed to moveLiteWndEnd when the fling scroller finishes.
     */
    int mInitVelocityX;
    int mInitVelocityY;
    int mMaxVelocity;
    /**
     * Kind of the current gesture, one of the GESTURE_ACTION_* values. It is -1 after construction
     * and reset to GESTURE_ACTION_UNKNOWN on every detector onDown; once a kind is chosen, later
     * scroll steps keep to it.
     */
    int mGestureAction;
    Handler mHandler;
    /**
     * Seek target in milliseconds accumulated during a horizontal drag; -1 means no seek gesture
     * is in progress, and the Handler seeks only when it is not -1.
     */
    int gestureSeekPos;
    int count;
    /**
     * Distance in pixels a finger may travel from the down point and still count as a tap; the
     * constructor replaces the initial 10 with 7, 12 or 20 depending on screen density.
     */
    int mClickThreshold;
    /**
     * Set when a full-screen down lands in the status-bar strip or the right-edge strip; while
     * set, onScroll skips the volume, brightness and seek gestures. It is cleared on the next up
     * or cancel.
     */
    boolean mDownInStatusBarArea = false;

    /**
     * Number of fingers down in screen modes 103 and 106: 1 on down, one more per pointer down,
     * one less per pointer up, and 0 on up.
     */
    int mTouchMode;
    float mOldDist;//记录上一次两指时，两个指的距离
    boolean mIsTwoFingerMode;

    /**
     * View-relative down point, used as the tap-versus-drag origin and subtracted in
     * moveLiteWindow so the window keeps the same spot under the finger.
     */
    float mTouchStartX;//初次获取到latestX
    float mTouchStartY;
    /**
     * Last fling-scroller position seen by computeScroll; both are reset to 0 in fling because the
     * scroller always starts at the origin.
     */
    private int mLastScrollerX;
    private int mLastScrollerY;

    VelocityTracker mVelocityTracker;//记录手指滑动的 速度跟踪

    /**
     * Direction of the latest move step, set from raw coordinates in onTouch; fling uses this and
     * mIsRightMove to give the fling velocity its sign.
     */
    protected boolean mIsDownMove = false;

    /**
     * Set by fling and cleared only by restoreControlView. While it is set, computeScroll keeps
     * stepping the fling scroller and reports its end.
     */
    protected boolean mIsFling;
    protected boolean mIsMoved;

    /**
     * mTouchArea holds the TOUCH_AREA_* corner that a corner zoom works from; a two-finger pinch
     * sets it to TOUCH_AREA_UNKNOWN, and computeScroll passes it to revertLiteWndSize.
     */
    protected float mLastRawY = -1; int mTouchArea;

    protected long mLastClickTime;

    /**
     * GESTURE_SEEK_FINISHED shares its value 10 with GESTURE_ACTION_ZOOM_LITE_WINDOW without
     * conflict, because one is only used as a Handler msg.what and the other only as an
     * mGestureAction value.
     */
    static final int GESTURE_SEEK_FINISHED = 10;//手势缓冲完成
    static final int GESTURE_ACTION_UNKNOWN = 3;
    static final int GESTURE_ACTION_ADJUST_VOLUME_UP = 4;
    static final int GESTURE_ACTION_ADJUST_VOLUME_DOWN = 5;//相反方向
    static final int GESTURE_ACTION_ADJUST_BRIGHTNESS_UP = 6;
    static final int GESTURE_ACTION_ADJUST_BRIGHTNESS_DOWN = 7;
    static final int GESTURE_ACTION_ADJUST_PLAY_PROGRESS_FORWARD = 8;
    static final int GESTURE_ACTION_ADJUST_PLAY_PROGRESS_BACK = 9;

    static final int GESTURE_ACTION_ZOOM_LITE_WINDOW = 10;//放大缩小
    static final int GESTURE_ACTION_DRAG_LITE_WINDOW = 11;//拖动
    static final int GESTURE_ACTION_FLING_LITE_WINDOW = 12;//甩
    private boolean mIsMoveing;//手势移动
    /**
     * Last X of the size-revert scroller, kept so each computeScroll step passes only the change
     * since the previous step.
     */
    private int mLastRevertCurScrollX = 0;
    /**
     * Animation and zoom flags; together with mIsFling they decide isLiteWndChanging, and
     * restoreControlView is the only method that clears them.
     */
    private boolean mIsRevertScrolling = false;
    private boolean mIsRevertingPos = false;
    private boolean mIsZooming;
    /**
     * Side, in pixels, of the bottom-right square that starts a corner zoom; the constructor
     * replaces the 0 with the video_dp_50 resource.
     */
    protected int mZoomBoarderDimen = 0;//放大，距离边界
    /**
     * Set at the end of a lite-window gesture if an animation or zoom is still active; onTouch
     * then consumes every event until restoreControlView resets it.
     */
    protected boolean mTouchPending = false;

    /**
     * Stored by revertWndPostion; once the position revert finishes, true makes computeScroll end
     * the move with moveLiteWndEnd rather than call restoreViewAfterChangeWnd.
     */
    private boolean mIsFakeHit;
    protected int mFlingTimes;
    protected float mDeltaFlingX;
    protected float mDeltaFlingY;

    /**
     * Raw-pixel distance from the down point before a lite-window touch counts as moved; the
     * constructor replaces the 21 with the video_dp_14 resource.
     */
    protected int mTouchThreshDimen = 21;
    protected boolean mIsRightMove;

    /**
     * Message codes handled by mHandler, whose switch also handles GESTURE_SEEK_FINISHED.
     */
    static final int MSG_SINGLE_TABUP = 13;//单击会延迟，防止和双击冲突
    static final int MSG_DOUBLE_CLICK = 14;
    static final int MSG_MOVE_LITE_WND = 17;
    static final int MSG_ZOOM_LITE_WND = 18;

    private GestureDetector mGestureDetector;
    private WonderVideoView mWonderVideoView;
    /**
     * Copies of the events of an undecided touch in screen mode 101; clearEventArray either
     * replays them to the player or drops them, and recycles each copy either way.
     */
    ArrayList<MotionEvent> mEventArray = new ArrayList<MotionEvent>();

    /**
     * The size revert uses the default interpolator; the position revert and the fling decelerate.
     */
    private Scroller mRevertSizeScroller;
    private Scroller mRevertPosScroller;//位置滚动
    private Scroller mScroller;
    private H5VideoMediaController mMediaController;
    private H5VideoPlayer mPlayerController;
    private Context mAppContext;
    /**
     * Event time of the last down that started a gesture. A down with the same time is treated as
     * the same down delivered again and does not reset state.
     */
    long mLastDownEventTime = -1;
    /**
     * Set on each new down; onTouch handles events only while it is true. In screen mode 101 it
     * turns false once the finger passes mClickThreshold, and from then on onTouch returns false
     * for the rest of that touch.
     */
    boolean mDisableTouch = true;

    /**
     * System-scaled fling velocities: the minimum decides whether a lite-window release flings,
     * and the maximum caps what the velocity tracker reports.
     */
    int mMinimumVelocity;
    int mMaximumVelocity;
    /**
     * Raw down point in screen modes 103 and 106, used for the move threshold; during a corner
     * zoom it is overwritten on each move, so it becomes the previous move point.
     */
    protected float mStartRawX = -1;
    protected float mStartRawY = -1;
    protected float mLastRawX = -1;
    /**
     * Latest drag target in screen coordinates minus getBoarderDimen(). MSG_MOVE_LITE_WND reads it
     * when the message is handled, and the fling adds its steps to it.
     */
    float mRawX;
    float mRawY;
    private int mLiteWindowBoarderDimen;
    private ILiteWndGestureEventHandler mLiteWndGestureEventHandler = null;
    private boolean mIsPositionChangeEnabled = true;
    /**
     * Visible frame of the video view, filled asynchronously by onConfigurationChanged; while
     * right is 0, onTouch skips the edge-strip check.
     */
    private Rect mVideoViewDisplayRect = new Rect(0, 0, 0, 0);
	/**
	 * When false, onSingleTapUp runs the single tap at once instead of waiting 275 ms for a second
	 * tap.
	 */
	private boolean mDubbleClickEnabled = true;//双击

    public void setLiteWndGestureEventHandler(ILiteWndGestureEventHandler handler)
    {
        mLiteWndGestureEventHandler = handler;
    }

    /**
     * Returns true only when the buffer held events and was emptied without an exception. Each
     * copy is replayed to the player before it is recycled, because a recycled event must not be
     * used again. On an exception the list is cleared and false is returned.
     */
    boolean clearEventArray(boolean dispatchEventToPage){
        try{
	    	if(!mEventArray.isEmpty()){
	    		for(MotionEvent eItem : mEventArray){
	    			if(dispatchEventToPage){
                        LogUtils.d(TAG, "dispatchTouchEvent eItem= "+eItem);
	    				mPlayerController.dispatchTouchEvent(eItem);
	    			}
	    			eItem.recycle();
	    		}
	    		mEventArray.clear();
	    		return true;
	    	}
        }catch (Exception e){
            e.printStackTrace();
            mEventArray.clear();
        }
    	return false;
    }

    /* 将拖动位置限制在0到视频时长之间 */
    private void checkGestureSeekPosValidity() {
        // A backward step past the start lands here: for example, 3000 minus a 5000 step is set to
        // 0.
        if (gestureSeekPos < 0) {
            gestureSeekPos = 0;
        }
        else if (mPlayerController != null && gestureSeekPos > mPlayerController.getDuration()) {
            gestureSeekPos = mPlayerController.getDuration();
            LogUtils.d(TAG, "gestureSeek, checkGestureSeekPosValidity gestureSeekPos = "+gestureSeekPos);
        }
    }

    /**
     * Removing any queued move before posting keeps at most one move pending. Because the handler
     * reads mRawX and mRawY only when it runs, rapid scroll steps merge into one move to the
     * newest point.
     */
    void sendMoveWndMsg(){
        if (mHandler.hasMessages(MSG_MOVE_LITE_WND)) {
            mHandler.removeMessages(MSG_MOVE_LITE_WND);
            LogUtils.d(TAG, "has MSG_MOVE_LITE_WND");
        }
        mHandler.obtainMessage(MSG_MOVE_LITE_WND).sendToTarget();
    }
    
    /**
     * Takes the top of the decor view's visible frame as the status-bar height. If that exceeds
     * the video_dp_40 resource, it uses the system value instead. A null activity leaves the rect
     * empty and gives 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frameRect = new Rect();
        if(activity != null)
        	activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
        int statusBarHeight = frameRect.top > 0 ? frameRect.top : 0;
        if(statusBarHeight > TBSResources.getDimensionPixelSize("video_dp_40")){
        	statusBarHeight = DeviceUtils.getStatusBarHeightFromSystem();
        }
        LogUtils.d(TAG, "statusbar height: " + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * Turns a screen point into a window offset: the status-bar height is subtracted from y, then
     * the view-relative down point is subtracted. Example: raw y 500, status bar 60 and a down 40
     * px below the view top give a y offset of 400. computeScroll stops the fling when this
     * returns false.
     */
    boolean moveLiteWindow(int _x, int _y, int gestureAction){
    	int y = _y - getStatusBarHeight(mPlayerController.getActivity());//状态栏的高度，减去平移位置
        LogUtils.d(TAG, "moveLiteWindow,mRawX = "+_x+",mTouchStartX = "+mTouchStartX);
        LogUtils.d(TAG, "moveLiteWindow,mRawY = "+y+",mTouchStartY = "+mTouchStartY);

        boolean ret =
                mLiteWndGestureEventHandler.moveLiteWnd((int) (_x - mTouchStartX), (int) (y - mTouchStartY), false);
        mGestureAction = gestureAction;
        return ret;
    }

    /**
     * Clears mIsMoved so isMoved() reports false before the handler finishes the move with the
     * given fling flag and velocities.
     */
    void moveLiteWndEnd(boolean endFlingWnd, int initVelocityX, int initVelocityY){
        LogUtils.d(TAG, "moveLiteWndEnd");
        mIsMoved = false;
        mLiteWndGestureEventHandler.moveLiteWndEnd(endFlingWnd, initVelocityX, initVelocityY);
    }

    /**
     * Steps run in order: clear the status-bar flag, swallow events while a switch or animation is
     * pending, mark an edge-strip down, feed the velocity tracker and start a new gesture on down.
     * Events are then handled only while mDisableTouch is set: the screen mode 101 buffering, the
     * lite-window pinch and corner zoom, the release handling and the GestureDetector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event){
    	
    	// This reset runs before the early returns, so an up that is swallowed below still clears
    	// the flag.
    	if( event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP ){
    		mDownInStatusBarArea = false;
    	}

        // While screen mode 103 has a full-screen switch pending, every event is consumed and
        // ignored.
        if (mPlayerController.getScreenMode() == 103 && mPlayerController.isSwitchFullScreenPending()) {
            return true;
        }

        if (mTouchPending) {
            LogUtils.d(TAG, "onTouch mTouchPending = true  return.");
            return true;
        }
        if(mMediaController.isFullscreen() && event.getAction() == MotionEvent.ACTION_DOWN){
        	// A full-screen down above the host's status-bar height, or within video_dp_26 of the
        	// frame's right edge, suppresses the drag gestures for this touch.
        	if(mVideoViewDisplayRect.right != 0 && (event.getY() < VideoManager.getInstance().getVideoHost().getStatusBarHeight() ||
        			event.getX() > mVideoViewDisplayRect.right - TBSResources.getDimensionPixelSize("video_dp_26"))){
        		mDownInStatusBarArea = true;
        	}
        	LogUtils.d(TAG, "onDown,downInStatusBarArea");
        }
        // Created lazily; it is recycled and nulled on up in screen modes 103 and 106, so the next
        // gesture there gets a fresh tracker.
        if(mVelocityTracker == null){
            mVelocityTracker = VelocityTracker.obtain();//取velocityTracker实例来追踪所有事件的滑动速度。
        }
        mVelocityTracker.addMovement(event);

        // Comparing event times keeps a repeated delivery of the same down from resetting the
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mLastDownEventTime != event.getEventTime()) {
            mTouchStartX = event.getX();
            mTouchStartY = event.getY();
            mIsMoved = false;
            mDisableTouch = true;
            mLastDownEventTime = event.getEventTime();
            // Leftover copies from an earlier touch are dropped without being replayed.
            clearEventArray(false);
        }
        
        if(mDisableTouch){
            /*
             * 防止btn单击和窗口拖拽等事件冲突
             */
        	 if(mPlayerController.getScreenMode() == 101){
        		 float endX = event.getX();
        		 float endY = event.getY();
        		 mEventArray.add(MotionEvent.obtainNoHistory(event));
                LogUtils.d(TAG, "dispatchTouchEvent mClickThreshold= " + mClickThreshold);
                if (Math.abs(endX - mTouchStartX) > mClickThreshold
                        || Math.abs(endY - mTouchStartY) > mClickThreshold) {
                    LogUtils.d(TAG, "dispatchTouchEvent mTouchStartX= " + mTouchStartX
                            + ",mTouchStartY = " + mTouchStartY);
                    mDisableTouch = false;
        			if(clearEventArray(true)){
        				return true;
        			}
        		}
        	}

            float latestX = event.getX(); //手指滑动到新的点
            float latestY = event.getY();
        	// Lite-window handling; pinch and corner zoom are resolved here before the
        	// GestureDetector sees the event.
        	if (mPlayerController.getScreenMode() == 103 || mPlayerController
                    .getScreenMode() == 106) {
                LogUtils.d(TAG, "ACTION MASK = " + (event.getAction() & MotionEvent.ACTION_MASK));
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                    	// A new gesture starts with one finger, no fling velocity, the raw down
                    	// point as both the start and the last point, and no chosen gesture.
                    	mTouchMode = 1;

                        mMaxVelocity = 0;
                        mInitVelocityX = 0;
                        mInitVelocityY = 0;
                        mStartRawX= event.getRawX();
                        mStartRawY= event.getRawY();
                        mLastRawX = event.getRawX();
                        mLastRawY = event.getRawY();
                        mGestureAction = GESTURE_ACTION_UNKNOWN;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                        mTouchMode--;
                        break;
                    // A second finger records the finger spacing as the base for the pinch and
                    // starts a zoom.
                    case MotionEvent.ACTION_POINTER_DOWN:{
                        mOldDist = spacing(event);//两个手指按下时记录距离
                        mTouchMode += 1;//模式变为两个手指点击
                        if (mTouchMode >= 2) {
                        	mIsTwoFingerMode = true;
                        	zoomLiteWndBegin();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                    	// Direction since the previous move, not since the down; fling relies on
                    	// the last step's direction.
                    	mIsRightMove = event.getRawX() - mLastRawX >= 0;
                        mIsDownMove = event.getRawY() - mLastRawY >= 0;

                    	mLastRawX = event.getRawX();
                    	mLastRawY = event.getRawY();
                        
                        // The first move beyond mTouchThreshDimen on either axis marks the touch
                        // as moved, and if no gesture has been chosen yet, checks whether it
                        // started a corner zoom.
                        if(Math.abs(event.getRawX() - mStartRawX) > mTouchThreshDimen || Math.abs(event.getRawY() - mStartRawY) > mTouchThreshDimen){
                            mIsMoved = true;
                            if (mGestureAction == GESTURE_ACTION_UNKNOWN) {
                                findZoomTouchArea(latestX, latestY);
                            }
                        }
                        
                        // Corner zoom step: the size of the change is the larger of the absolute x
                        // and y deltas since the previous move. Its sign depends on the corner,
                        // and it is positive when the finger moves outward. For the bottom-right
                        // corner, deltas (6, 4) give +6 and (-6, -4) give -6. Mixed signs such as
                        // (6, -4) give 0, and nothing is sent.
                        if(mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW){
	                        float tempX = event.getRawX();
	    	               	float tempY = event.getRawY();

                            float distance = 0;
    	                	float deltaX = tempX - mStartRawX;
    	                	float deltaY = tempY - mStartRawY;

    	                	mStartRawX= tempX;
	    	               	mStartRawY= tempY;
		                    float newDist = (float) Math.sqrt(Math.max(deltaX * deltaX, deltaY * deltaY));

                            switch(mTouchArea){
                            case VideoGestureDispatcher.TOUCH_AREA_LEFT_TOP:
                                if (deltaX <= 0 && deltaY <= 0) {// if increase
                                    distance = newDist;
                                } else if (deltaX > 0 && deltaY > 0) {// decrease
                                    distance = 0 - newDist;
                                }
                                break;
                            case VideoGestureDispatcher.TOUCH_AREA_RIGHT_TOP:
                                if (deltaX >= 0 && deltaY <= 0) {// if increase
                                    distance = newDist;
                                } else if (deltaX < 0 && deltaY > 0) {// decrease
                                    distance = 0 - newDist;
                                }
                                break;
                            case VideoGestureDispatcher.TOUCH_AREA_RIGHT_BOTTOM:
                                if (deltaX >= 0 && deltaY >= 0) {// if increase
                                    distance = newDist;
                                } else if (deltaX < 0 && deltaY < 0) {// decrease
                                    distance = 0 - newDist;
                                }
                                break;
                            case VideoGestureDispatcher.TOUCH_AREA_LEFT_BOTTOM:
                                if (deltaX <= 0 && deltaY >= 0) {// if increase
                                    distance = newDist;
                                } else if (deltaX > 0 && deltaY < 0) {// decrease
                                    distance = 0 - newDist;
                                }
                                break;
                            }
                            LogUtils.d(TAG, "distanceaaa = " + distance);
		                    if(Math.abs(distance) > 0){
		                    	Message temMsg = mHandler.obtainMessage(MSG_ZOOM_LITE_WND);
		                    	temMsg.obj = distance;
	                            // Put at the front of the queue so the zoom step runs before any
	                            // queued window move; the event is consumed.
	                            mHandler.sendMessageAtFrontOfQueue(temMsg);
	                            return true;
		                    }
	                    }
	                    
                        // Pinch: the change in finger spacing since the previous move is applied
                        // at once, and mOldDist moves forward each time, so steps are incremental,
                        // for example 200 to 210 px gives +10.
                        if (mTouchMode >= 2) {//等于2，两个手指 down
                            float newDist = spacing(event);
                            float distance = newDist - mOldDist;
                            if(Math.abs(distance) > 0){
                            	mTouchArea = TOUCH_AREA_UNKNOWN;
		                    	zoomLiteWindow(distance, mTouchArea);
		                    }
		                    mOldDist = newDist;
                            return true;
                        }
                        break;

                    }
                    case MotionEvent.ACTION_UP: {
                        VelocityTracker velocityTracker = mVelocityTracker;
                        //初始化，设置速度的单位，这里设置为1000，则速度单位为像素／1000ms，如果为1，单位为像素／毫秒
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);//最大速度，拖到以及fling的速度都有限定值
                        int initX = (int) velocityTracker.getXVelocity();//只有computeCurrentVelocity调用之后getXVelocity才有意义
                        int initY = (int) velocityTracker.getYVelocity();
                        LogUtils.d(TAG, "ACTION_UP,VelocityY= "+initY+",VelocityX = "+initX);
                        LogUtils.d(TAG, "ACTION_UP,mIsMoved = "+mIsMoved);
                        LogUtils.d(TAG, "ACTION_UP,mGestrueAction = "+mGestureAction);
                        if (mVelocityTracker != null) {
                            // 需要在运动结束后回收VelocityTracker
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        
                        // Ending a pinch clears the finger count and returns false; the up skips
                        // the fling check, the seek scheduling and the GestureDetector.
                        if (mIsTwoFingerMode) {
                            mTouchMode = 0;
                            mIsTwoFingerMode = false;
                            zoomLiteWndFinish();
                            if(isLiteWndChanging()){
                                mTouchPending = true;
                            }
                            return false;
                        }
                        
                        mTouchMode = 0;
                        mIsTwoFingerMode = false;
                        // Ending a corner zoom consumes the up without a fling.
                        if(mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW){
                            zoomLiteWndFinish();
                            if(isLiteWndChanging()){
                                mTouchPending = true;
                            }
                            return true;
                        }

                        // A moved touch released faster than the system minimum fling velocity on
                        // either axis flings the window. A slower drag is ended directly with zero
                        // velocity.
                        if (mIsMoved && (Math.abs(initY) > mMinimumVelocity || Math
                                .abs(initX) > mMinimumVelocity)) {
                            fling(initX, initY);
                        }else if(mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW){
                        	moveLiteWndEnd(true, 0, 0);
                        }
                        
                        // If a fling or zoom is still running, later touches are swallowed until
                        // restoreControlView.
                        if(isLiteWndChanging()){
                            mTouchPending = true;
                        }
                        
                        break;
                    }
                }
                
                // Pinch and corner-zoom events are consumed here so the GestureDetector never
                // treats them as scrolls.
                if (mIsTwoFingerMode) {
                    return true;
                }

                if(mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW){
                   return true;
                }
        	}

            // On up, the buffer is dropped unreplayed, a pending seek is scheduled 200 ms later,
            // and the media controller is asked to remove its tips with 200.
            if (event.getAction() == MotionEvent.ACTION_UP) {
            	clearEventArray(false);
                if (gestureSeekPos != -1) {
                    Message gestureSeekMsg = mHandler.obtainMessage(GESTURE_SEEK_FINISHED);
                    mHandler.sendMessageDelayed(gestureSeekMsg, 200);
                }
                mMediaController.removeTips(200);
            }
            // The detector only gets single-pointer events. In screen modes 103 and 106, events
            // inside the bottom-right zoom square are kept from it unless a drag is already under
            // way.
            if (event.getPointerCount() == 1) {
                if (mPlayerController.getScreenMode() == 103 || mPlayerController
                        .getScreenMode() == 106) {
                    if(mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW || !donwInZoomArea(latestX, latestY)){
                      mGestureDetector.onTouchEvent(event);
                    }
                }
                else {
                    mGestureDetector.onTouchEvent(event);
                }
            }
            
            LogUtils.d(TAG, "onTouch return true");
            return true;
            
        }else {
            
            return false;
        }
    }

    /**
     * 计算两根手指间的距离，通过ACTION_POINTER_DOWN回中的event
     * @param event
     * @return
     */
    protected float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        //手指之间距离会持续改变
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        }catch(IllegalArgumentException exception){
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * mIsMoveing makes the player and media controller hear about a move only once;
     * restoreControlView is the only place it is cleared.
     */
    void moveLiteWndBegin(){
    	if(!mIsMoveing){
            mIsMoveing = true;
            if (mPlayerController.getScreenMode() == 106) {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNP9");
            }
            mPlayerController.changeLiteWndBegin();
            mMediaController.removeControlView();
    	}
    }

    /**
     * Each scroll step's horizontal distance becomes a seek step in 10 px bands: under 10 px gives
     * 1 s, 20 to 30 px gives 5 s, and 90 px or more gives 20 s. GestureDetector reports distanceX
     * as previous minus current x, so a positive dltX subtracts. For example, 30000 with dltX 25
     * becomes 25000, which is clamped and shown but not sought until the Handler runs after the
     * up.
     */
    void changePostion(float dltX) {
        if (mPlayerController.isLiveStreaming()) {
            return;
        }
        if (!mIsPositionChangeEnabled) {
            return;
        }
        if (mPlayerController.getDuration() > 0) {
            if (gestureSeekPos == -1) {
                gestureSeekPos = mPlayerController.getCurrentPosition();
                LogUtils.d(TAG, "gestureSeek,getCurrentPosition = "+gestureSeekPos);
            }
            int delta = 1000;
                    if (Math.abs(dltX) < 10f)
                delta = 1 * 1000;
            else if (Math.abs(dltX) < 20f)
                delta = 3 * 1000;
            else if (Math.abs(dltX) < 30f)
                delta = 5 * 1000;
            else if (Math.abs(dltX) < 40f)
                delta = 7 * 1000;
            else if (Math.abs(dltX) < 50f)
                delta = 9 * 1000;
            else if (Math.abs(dltX) < 60f)
                delta = 12 * 1000;
            else if (Math.abs(dltX) < 70f)
                delta = 14 * 1000;
            else if (Math.abs(dltX) < 80f)
                delta = 16 * 1000;
            else if (Math.abs(dltX) < 90f)
                delta = 18 * 1000;
            else
                delta = 20 * 1000;

            boolean isForward = true;
            if (dltX > 0) {
                mGestureAction = GESTURE_ACTION_ADJUST_PLAY_PROGRESS_FORWARD;
                isForward = false;
                gestureSeekPos -= delta;
            } else if (dltX < 0) {
                mGestureAction = GESTURE_ACTION_ADJUST_PLAY_PROGRESS_BACK;
                isForward = true;
                gestureSeekPos += delta;
            }
            checkGestureSeekPosValidity();
            mMediaController.updateCurrentTimeTextView(gestureSeekPos, true, isForward);
        }
    }

    /**
     * Once a direction is chosen, small reverse steps still do nothing. A step must go more than 5
     * px the other way before the direction switches. Each accepted distance is passed unchanged
     * to the tips controller.
     */
    void changeVolumn(float dltY) { //手势调整音量
        if(mGestureAction == GESTURE_ACTION_UNKNOWN){
            if (dltY > 0) {// 上滑手势
            	mMediaController.mPanelView.refreshMuteBtn();
            	mMediaController.getTipsController().changeVolumnFromGesture(dltY);
                mGestureAction = GESTURE_ACTION_ADJUST_VOLUME_UP;
            } else {// 下滑手势
            	mMediaController.getTipsController().changeVolumnFromGesture(dltY);
                mGestureAction = GESTURE_ACTION_ADJUST_VOLUME_DOWN;
            }
        }else if (mGestureAction == GESTURE_ACTION_ADJUST_VOLUME_UP){
            if (dltY > 0) {// 上滑手势
            	mMediaController.mPanelView.refreshMuteBtn();
            	mMediaController.getTipsController().changeVolumnFromGesture(dltY);
            } else if (dltY < -5f){// 下滑手势
            	mMediaController.getTipsController().changeVolumnFromGesture(dltY);
                mGestureAction = GESTURE_ACTION_ADJUST_VOLUME_DOWN;
            }
            
        }else if (mGestureAction == GESTURE_ACTION_ADJUST_VOLUME_DOWN){
            if (dltY < 0) {// 下滑手势
            	mMediaController.getTipsController().changeVolumnFromGesture(dltY);
            } else if(dltY > 5f){
            	mMediaController.mPanelView.refreshMuteBtn();
            	mMediaController.getTipsController().changeVolumnFromGesture(dltY);
                mGestureAction = GESTURE_ACTION_ADJUST_VOLUME_UP;
            }
        }
    }

    public static final int TOUCH_AREA_UNKNOWN = -1;
    public static final int TOUCH_AREA_LEFT_TOP = 0;
    public static final int TOUCH_AREA_LEFT = 1;
    public static final int TOUCH_AREA_TOP = 2;
    public static final int TOUCH_AREA_RIGHT_TOP = 4;
    public static final int TOUCH_AREA_RIGHT = 5;
    public static final int TOUCH_AREA_LEFT_BOTTOM = 6;
    public static final int TOUCH_AREA_BOTTOM = 7;
    public static final int TOUCH_AREA_RIGHT_BOTTOM = 8;

    /**
     * The new percent is the window brightness plus y times mAudioPercentPerPix, with 1 more in
     * the direction of the drag so that even tiny steps change it. With a 1080 px width, y = 20
     * gives (int) 1.85 = 1, so 50 becomes 52. The value is clamped to 10 to 100 and applied as
     * 0.52. Reversing needs more than 3 px, and nothing happens unless the player's context is an
     * Activity.
     */
    void changeBrightness(float y){ //手势调整亮度
        if (mGestureAction == GESTURE_ACTION_UNKNOWN) {
            Context activityContext = mPlayerController.getActivity();
            if(activityContext instanceof Activity){
                Activity activity = (Activity) activityContext;
                Window window = activity.getWindow();
                if (y > 0) {// 上滑手势
                	int newBrightnessValue = ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * y) +1;
                	showBrightNess(newBrightnessValue);
                    float newBrightField = correctPercent(newBrightnessValue) / 100f;
                    LogUtils.d(TAG, "brightness = "+newBrightField);
                    ScreenBrightnessManager.setWindowBrightness(window, newBrightField);
                    mGestureAction = GESTURE_ACTION_ADJUST_BRIGHTNESS_UP;
                } else if (y < 0) {// 下滑手势
                	int newBrightnessValue = ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * y) - 1;
                	showBrightNess(newBrightnessValue);
                    float newBrightField = correctPercent(newBrightnessValue) / 100f;
                    ScreenBrightnessManager.setWindowBrightness(window, newBrightField);
                    mGestureAction = GESTURE_ACTION_ADJUST_BRIGHTNESS_DOWN;
                }
            }
               
        } else if (mGestureAction == GESTURE_ACTION_ADJUST_BRIGHTNESS_UP) {
            Context activityContext = mPlayerController.getActivity();
            if(activityContext instanceof Activity){
                Activity activity = (Activity) activityContext;
                Window window = activity.getWindow();
                if (y > 0) {// 上滑手势
                	int newBrightnessValue = ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * y) +1;
                	showBrightNess(newBrightnessValue);
                    float newBrightField = correctPercent(newBrightnessValue) / 100f;
                    LogUtils.d(TAG, "brightness = "+newBrightField);
                    ScreenBrightnessManager.setWindowBrightness(window, newBrightField);
                } else if (y < -3f) {// 下滑手势
                	int newBrightnessValue = ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * y) - 1;
                	showBrightNess(newBrightnessValue);
                    float newBrightField = correctPercent(newBrightnessValue) / 100f;
                    ScreenBrightnessManager.setWindowBrightness(window, newBrightField);
                    mGestureAction = GESTURE_ACTION_ADJUST_BRIGHTNESS_DOWN;
                }
            }
               
        }else if (mGestureAction == GESTURE_ACTION_ADJUST_BRIGHTNESS_DOWN) {
            Context activityContext = mPlayerController.getActivity();
            if(activityContext instanceof Activity){
                Activity activity = (Activity) activityContext;
                Window window = activity.getWindow();
                if (y < 0) {// 下滑手势
                	int newBrightnessValue = ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * y) -1;
                	showBrightNess(newBrightnessValue);
                    float newBrightField = correctPercent(newBrightnessValue) / 100f;
                    ScreenBrightnessManager.setWindowBrightness(window, newBrightField);
                } else if(y > 3f) {// 上滑手势
                	int newBrightnessValue = ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * y) + 1;
                	showBrightNess(newBrightnessValue);
                    float newBrightField = correctPercent(newBrightnessValue) / 100f;
                    LogUtils.d(TAG, "brightness = "+newBrightField);
                    ScreenBrightnessManager.setWindowBrightness(window, newBrightField);
                    mGestureAction = GESTURE_ACTION_ADJUST_BRIGHTNESS_UP;
                }
            }
        }
    }

    /**
     * Applied brightness is clamped to 10 through 100 percent, so it is never set below 0.1.
     */
    public int  correctPercent(int percent){
        if(percent > 100){
            percent=100;
        }
        if(percent < 10){
            percent=10;
        }
        return percent;
    }
    
    /**
     * Shows tip type 2 with the value capped at 100; values below 10 are shown as 0.
     */
    private void showBrightNess(int percent){
		if(percent > 100){
			percent=100;
        }
        if(percent < 10){
        	percent=0;
        }
		
		mMediaController.getTipsController().showTextTip(2,"","",percent,false);
    }

    /**
     * Each call advances the animations by one step and invalidates the view to ask for the next
     * frame. A position revert is handled on its own. Otherwise, while the window is changing, the
     * size revert and the fling are stepped in the same call.
     */
    public void computeScroll(View view) {
        LogUtils.d(TAG, "computeScroll");
        if (mIsRevertingPos) {//恢复位置
            if (mRevertPosScroller.computeScrollOffset()) {
                int currX = mRevertPosScroller.getCurrX();
                int currY = mRevertPosScroller.getCurrY();
                mLiteWndGestureEventHandler.revertLiteWndPostion(currX, currY);
                view.invalidate();
            } else if (mIsFakeHit) {
                moveLiteWndEnd(false, 0, 0);
                view.invalidate();
            } else {
                mLiteWndGestureEventHandler.restoreViewAfterChangeWnd();
            }
        } else if (isLiteWndChanging()) {
            if (mRevertSizeScroller.computeScrollOffset()) {//恢复大小
                // The scroller reports total progress, so the previous value is subtracted to give
                // the handler only this step's change.
                int deltX = mRevertSizeScroller.getCurrX() - mLastRevertCurScrollX;
                mLastRevertCurScrollX = mRevertSizeScroller.getCurrX();
                LogUtils.d(TAG, "RevertSize,deltX = " + deltX);
                LogUtils.d(TAG, "RevertSize,mLastCurScrollX = " + mLastRevertCurScrollX);
                // If the handler refuses a size step, the animation is cut short.
                if (!mLiteWndGestureEventHandler.revertLiteWndSize(deltX, mTouchArea)
                        && !mRevertSizeScroller.isFinished()) {
                    mRevertSizeScroller.abortAnimation();
                }
                view.invalidate();
            } else if (mIsRevertScrolling && mRevertSizeScroller.isFinished()) {
                mLiteWndGestureEventHandler.revertLiteWndEnd();
            }

            // The fling scroller starts at 0, so the change since the last step is added to mRawX
            // and mRawY and the window is moved the same way as a drag.
            if (mScroller.computeScrollOffset()) {//甩动小窗口
                int currX = mScroller.getCurrX();
                int currY = mScroller.getCurrY();
                LogUtils.d(TAG, "computeScroll,getCurrX = " + currX + ",getCurrY=" + currY);
                int deltaY = currY - mLastScrollerY;
                int deltaX = currX - mLastScrollerX;
                mLastScrollerX = currX;
                mLastScrollerY = currY;
                LogUtils.d(TAG, "computeScroll,deltaX = " + deltaX + ",deltaY=" + deltaY);
                if (deltaX != 0 || deltaY != 0) {
                    mRawX += deltaX;
                    mRawY += deltaY;
                    if (!moveLiteWindow((int) mRawX, (int) mRawY, GESTURE_ACTION_FLING_LITE_WINDOW)
                            && !mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                view.invalidate();
            } else {
                LogUtils.d(TAG, "endFlingWnd = " + mIsFling);
                // When the fling ends, a peak velocity below 250 px/s asks moveLiteWndEnd to end
                // the fling. This repeats on each call until mIsFling is cleared.
                if (mIsFling && mScroller.isFinished()) {
                    moveLiteWndEnd(mMaxVelocity < 250, mInitVelocityX, mInitVelocityY);
                }
            }
        }
    }

    /**
     * x and y are the current move point, not the down point. A zoom starts only inside the
     * bottom-right square, and the corners are then tested in order to set mTouchArea.
     */
    void findZoomTouchArea(float x, float y) {
        int width = 0;
        int height = 0;
        if (mWonderVideoView != null) {
            width = mWonderVideoView.getWidth();
            height = mWonderVideoView.getHeight();
        }
        if (donwInZoomArea(x, y)) {
            zoomLiteWndBegin();
            mGestureAction = GESTURE_ACTION_ZOOM_LITE_WINDOW;
            if (x < mZoomBoarderDimen && y < mZoomBoarderDimen) {
                mTouchArea = TOUCH_AREA_LEFT_TOP;
            } else if (x > width - mZoomBoarderDimen && y < mZoomBoarderDimen) {
                mTouchArea = TOUCH_AREA_RIGHT_TOP;
            } else if (x > width - mZoomBoarderDimen && y > height - mZoomBoarderDimen) {
                mTouchArea = TOUCH_AREA_RIGHT_BOTTOM;
            } else if (y > height - mZoomBoarderDimen && x < mZoomBoarderDimen) {
                mTouchArea = TOUCH_AREA_LEFT_BOTTOM;
            }
        }
    }

    /**
     * True inside the bottom-right square of side mZoomBoarderDimen. For example, a 400 by 300
     * view with a 150 px border accepts x > 250 and y > 150.
     */
    boolean donwInZoomArea(float x, float y) {//只有右下角区域可以缩放
        int width = 0;
        int height = 0;
        if (mWonderVideoView != null) {
            width = mWonderVideoView.getWidth();
            height = mWonderVideoView.getHeight();
        }
        return x > width - mZoomBoarderDimen && y > height - mZoomBoarderDimen;
    }

    /**
     * Used by both the pinch and the corner zoom. mIsZooming keeps isLiteWndChanging true until
     * restoreControlView.
     */
    void zoomLiteWndBegin() {
        mPlayerController.changeLiteWndBegin();
        mIsZooming = true;
        mMediaController.removeControlView();
    }

    /**
     * The distance is truncated to int, so a step under 1 px reaches the handler as 0.
     */
    void zoomLiteWindow(float distance, int touchArea) {
        mLiteWndGestureEventHandler.zoomLiteWindow((int) distance, touchArea);
    }

    void zoomLiteWndFinish() {
        mLiteWndGestureEventHandler.zoomLiteWindowFinish();
        TBSStatManager.getInstance().userBehaviorStatistics("ADNP19");
    }

    /**
     * Velocities take their sign from the last move direction, not from the tracker. Only the
     * bound in the moving direction is set, at the point where a tenth of the window stays on
     * screen. A 400 px window at x 300 moving right on a 1080 px screen gets maxX 1080 - 40 - 300
     * = 740. Bounds are multiplied by FLING_SPEED_SCALAR, so the scroller allows 2960;
     * computeScroll stops earlier if moveLiteWindow fails.
     */
    protected void fling(int velocityX, int velocityY) {
        LogUtils.d(TAG, "onFlingAA velocityX = " + velocityX + ",velocityY = " + velocityY);
        LogUtils.d(TAG, "onFling,mIsDownMove = " + mIsDownMove+",mIsRightMove = " + mIsRightMove);
        int tempY = mIsDownMove?Math.abs(velocityY) : -Math.abs(velocityY);
        int tempX = mIsRightMove?Math.abs(velocityX) : -Math.abs(velocityX);
        mMaxVelocity = Math.max(Math.abs(tempX), Math.abs(tempY));
        mInitVelocityX = tempX;
        mInitVelocityY = tempY;
        LogUtils.d(TAG, "onFlingAB velocityX = " + tempX + ",velocityY = " + tempY);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        int maxWidth = VideoManager.getInstance().getWidth();
        int maxHeight =  VideoManager.getInstance().getHeight();

        mIsFling = true;
        moveLiteWndBegin();
        mLastScrollerY = 0;
        mLastScrollerX = 0;

        int maxX = 0;
        int minX = 0;
        int maxY = 0;
        int minY = 0;
        float tempMargin = 10f;
        int initX = 0;
        int initY = 0;
        int initWidth = 0;
        int initHeight = 0;

        LogUtils.d(TAG, "onFlingABC maxWidth = " + maxWidth + ",maxHeight = " + maxHeight);
        // Window and frame layout params keep the window's position in different fields; any other
        // params type leaves position and size at 0.
        ViewGroup.LayoutParams layoutParams = mPlayerController.getLiteWndParams();
        if(layoutParams instanceof WindowManager.LayoutParams){
        	WindowManager.LayoutParams lp = (WindowManager.LayoutParams)layoutParams;
            initX = lp.x;
            initY = lp.y;
            initWidth = lp.width;
            initHeight = lp.height;
        }else if(layoutParams instanceof FrameLayout.LayoutParams){
        	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)layoutParams;
            initX = lp.leftMargin;
            initY = lp.topMargin;
            initWidth = lp.width;
            initHeight = lp.height;
        }

        if (mIsRightMove) {
            maxX = (int) (maxWidth - initWidth / tempMargin - initX);
        } else {
            minX = (int) (-(initX) - initWidth * (1 - 1.0f / tempMargin));
        }
        if (mIsDownMove) {
            maxY = (int) (maxHeight - initHeight / tempMargin - initY);
        } else {
            minY = (int) (-(initY) - initHeight * (1 - 1.0f / tempMargin));
        }
        mScroller.fling(0, 0, tempX, tempY, FLING_SPEED_SCALAR * minX, FLING_SPEED_SCALAR * maxX, FLING_SPEED_SCALAR * minY, FLING_SPEED_SCALAR * maxY);//滑的快，速度会加快。
        
        mWonderVideoView.invalidate();
    }
    
    /**
     * Sets up state in order: no seek pending, attach to the player and view, create the
     * scrollers, read the system fling velocities and dimension resources, create the Handler and
     * GestureDetector, then derive the click threshold and screen size from the display.
     */
    public VideoGestureDispatcher(Context context, H5VideoPlayer pc, H5VideoMediaController mc) {
        mGestureAction = -1;
        mHandler = null;
        gestureSeekPos = -1;
        count = 0;
        mClickThreshold = 10;
        
        mAppContext = context;
        mPlayerController = pc;
        mPlayerController.setGestrueDispatcher(this);
        mMediaController = mc;
        // The player's video view must be a WonderVideoView, or the cast throws
        // ClassCastException.
        mWonderVideoView = (WonderVideoView) pc.getVideoView();
        mWonderVideoView.setOnTouchListener(this);

        mScroller = new Scroller(mAppContext, new DecelerateInterpolator()); //动画结束的时候减速

        mRevertPosScroller = new Scroller(mAppContext, new DecelerateInterpolator());

        mRevertSizeScroller = new Scroller(mAppContext);

        final ViewConfiguration configuration = ViewConfiguration.get(mAppContext); //跟android系统配置常量有关的类
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        
        mTouchThreshDimen = TBSResources.getDimensionPixelSize("video_dp_14");
        mZoomBoarderDimen = TBSResources.getDimensionPixelSize("video_dp_50");

        mLiteWindowBoarderDimen = TBSResources.getDimensionPixelSize("video_dp_9");

        // Runs on the main looper. Move and zoom messages read mRawX, mRawY and mTouchArea when
        // handled, not when posted.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // gestureSeekPos is not reset after seeking; the next onDown sets it back to
                    // -1.
                    case GESTURE_SEEK_FINISHED: {
                        if (gestureSeekPos != -1) {
                            count = 0;
                            LogUtils.d(TAG, "gestureSeek,seekTo(gestureSeekPos) = "+gestureSeekPos);
                            mPlayerController.seekTo(gestureSeekPos, true);
                        }
                        break;
                    }
                    case MSG_SINGLE_TABUP:{
                    	mMediaController.doSigleTapUp();
                        break;
                    }
                    case MSG_DOUBLE_CLICK:{
                    	mMediaController.doDoubleClick();
                        break;
                    }
                    case MSG_MOVE_LITE_WND:{//拖动小窗口
                    	moveLiteWindow((int)mRawX, (int)mRawY, GESTURE_ACTION_DRAG_LITE_WINDOW);
                        break;
                    }
                    case MSG_ZOOM_LITE_WND:{//放大或缩小小窗口
                    	// The zoom distance was boxed into a Float when the message was built in
                    	// onTouch.
                    	float distance = (Float) msg.obj;

                        zoomLiteWindow(distance, mTouchArea);
                        break;
                    }

                }
            }
        };
        mGestureDetector = new GestureDetector(mAppContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                LogUtils.d(TAG, "onDown");
                // Each gesture starts undecided, with no seek pending.
                mGestureAction = GESTURE_ACTION_UNKNOWN;
                gestureSeekPos = -1;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                LogUtils.d(TAG, "onLongPress");
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtils.d("jdoe", "onScroll distanceX:" + distanceX + ";distanceY:" + distanceY);
                // In screen modes 103 and 106, scrolls are always consumed. A drag starts once the
                // border-adjusted raw point is more than mClickThreshold from the view-relative
                // down point, and after that each step only queues a move.
                if (mPlayerController.getScreenMode() == 103 || mPlayerController.getScreenMode() == 106){
                	if(e2 != null) {
                        mRawX = e2.getRawX() - getBoarderDimen();
                        mRawY = e2.getRawY() - getBoarderDimen();

                        LogUtils.d(TAG, "onScroll sss,mRawX = "+mRawX+",mRawY:"+mRawY);

                        if (mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW) {
                            sendMoveWndMsg();
                        } else if (Math.abs(mRawX - mTouchStartX) > mClickThreshold
                                || Math.abs(mRawY - mTouchStartY) > mClickThreshold) {
                            mGestureAction = GESTURE_ACTION_DRAG_LITE_WINDOW;
                            moveLiteWndBegin();
                            sendMoveWndMsg();
                        }
                    }
                	return true;
                }

                // 统一拦截没有拖动权限时候的滑动事件
                if (!mMediaController.isLocked() && !mDownInStatusBarArea) {
                    // 检查是否全屏状态
                    if (mMediaController.isFullscreen()) {
                        // 检查事件的合法性
                        if (e2 != null && e1 != null) {
                            // 是否是纵向滑动
                            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                                // 是否是右侧
                                if (e1.getX() > mScreenWidth / 2) {
                                    // The down point's x chooses the side: the right half of
                                    // mScreenWidth controls volume and the left half controls
                                    // brightness. Steps with equal absolute dx and dy do neither.
                                    changeVolumn(distanceY);
                                } else {
                                    changeBrightness(distanceY);
                                }
                            } else if (Math.abs(distanceX) > Math.abs(distanceY)) {
                                // 检查状态是否适合横向滑动
                                if (mPlayerController.isPlayedState()) {
                                    // Seek steps continue only a seek or undecided gesture, and a
                                    // reverse step of 5 px or less is ignored once a direction is
                                    // chosen. A gesture already set to volume or brightness
                                    // ignores horizontal steps.
                                    if (mGestureAction == GESTURE_ACTION_UNKNOWN) {
                                        changePostion(distanceX);
                                    } else if (mGestureAction == GESTURE_ACTION_ADJUST_PLAY_PROGRESS_FORWARD) {
                                        if (distanceX <= 0 && distanceX >= -5) {
                                            //ugly hack
                                        } else {
                                            changePostion(distanceX);
                                        }
                                    } else if (mGestureAction == GESTURE_ACTION_ADJUST_PLAY_PROGRESS_BACK) {
                                        if (distanceX >= 0 && distanceX <= 5) {
                                            //ugly hack
                                        } else {
                                            changePostion(distanceX);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                return true;
            }

            // Tap-ups less than 275 ms apart by wall clock make a double click, which cancels the
            // delayed single tap. A lone tap posts the single tap 275 ms later, so it can still be
            // cancelled.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtils.d(TAG, "onSingleTapUp");
                // A tap's buffered copies are dropped so they are not replayed to the player.
                clearEventArray(false);
                
                if(mDubbleClickEnabled){
                    boolean isDoubleClick = Math.abs(System.currentTimeMillis()
                            - mLastClickTime) < 275;
                    if (isDoubleClick) {
                        mHandler.removeMessages(MSG_SINGLE_TABUP);
                        mHandler.removeMessages(MSG_DOUBLE_CLICK);
                        mHandler.sendEmptyMessage(MSG_DOUBLE_CLICK);//双击时也会响应singTapUp
                        return true;
                    } else {
                        mLastClickTime = System.currentTimeMillis();
                        mHandler.sendEmptyMessageDelayed(MSG_SINGLE_TABUP, 275);
                    }
                    return false;
                }else{
                	mMediaController.doSigleTapUp();
                }

            	return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                LogUtils.d(TAG, "onShowPress");

            }

            // Lite-window flings are started from onTouch's release handling with the tracker's
            // velocity, so the detector's fling is ignored.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            	return false;
            }
        });

        WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        LogUtils.d(TAG, "densityDpi" + densityDpi);
        // Screens up to high density get 7 px, up to extra-high density 12 px, and denser screens
        // 20 px.
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            mClickThreshold = 7;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            mClickThreshold = 12;
        } else {
            mClickThreshold = 20;
        }

        int w = 0;
        int h = 0;
        // Screen mode 102 takes the longer display side as the width and 104 the shorter; other
        // modes use the display as reported.
        if (mPlayerController.getScreenMode() == 102) {
            w = Math.max(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            h = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        } else if (mPlayerController.getScreenMode() == 104) {
            w = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            h = Math.max(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        } else {
            w = wm.getDefaultDisplay().getWidth();
            h = wm.getDefaultDisplay().getHeight();
        }

        setScreenSize(w, h);
    }

    /**
     * Used only when the screen width is 0.
     */
    private static final float AUDIO_PERCENT_PER_PIX = 0.125f;
    private float mAudioPercentPerPix;

    public boolean isMoved() {
        return mIsMoved;
    }

    /**
     * mAudioPercentPerPix makes a drag across the full width equal 100 percent; a 1920 px width
     * gives about 0.052 per pixel.
     */
    public void setScreenSize(int w, int h) {
        mScreenHeight = h;
        mScreenWidth = w;
        if (mScreenWidth != 0)
            mAudioPercentPerPix = 100f / mScreenWidth;
        else
            mAudioPercentPerPix = AUDIO_PERCENT_PER_PIX;
    }

    /**
     * Keeps the same two sides but orders them: in full screen the longer side becomes the width,
     * otherwise the shorter one. A stored 1080 by 1920 with fullscreen true becomes 1920 by 1080.
     */
    public void updateParams(boolean fullscreen) {
        if(fullscreen)
        	setScreenSize(Math.max(mScreenHeight, mScreenWidth), Math.min(mScreenHeight, mScreenWidth));
        else
        	setScreenSize(Math.min(mScreenHeight, mScreenWidth), Math.max(mScreenHeight, mScreenWidth));
    }

    private static final int LITE_WINDOW_REVERT_POS_DURATION = 400;
    /**
     * Any running position revert is aborted before the 400 ms animation starts. mIsRevertingPos
     * then gives computeScroll's position branch priority until restoreControlView.
     */
    public void revertWndPostion(boolean isFakeTouch, int startX, int startY, int dltX, int dltY) {//恢复位置
        this.mIsFakeHit = isFakeTouch;
        if (!mRevertPosScroller.isFinished()) {
            mRevertPosScroller.abortAnimation();
        }
        mRevertPosScroller.startScroll(startX, startY, dltX, dltY, LITE_WINDOW_REVERT_POS_DURATION);
        this.mIsRevertingPos = true;
        mWonderVideoView.invalidate();
    }
    
    private static final int LITE_WINDOW_REVERT_SIZE_DURATION = 300;
    /**
     * Animates only along x over 300 ms; mLastRevertCurScrollX is reset so the first step's change
     * is measured from 0.
     */
    public void revertWndSize(int dltX) {
        LogUtils.d(TAG, "revertWndSize = "+dltX);
        mIsRevertScrolling = true;
        mLastRevertCurScrollX = 0;
        mRevertSizeScroller.startScroll(0, 0, dltX, 0, LITE_WINDOW_REVERT_SIZE_DURATION);
        mWonderVideoView.invalidate();
    }

    
    /**
     * True while a fling, a size revert or a zoom is active and not yet cleared by
     * restoreControlView; onTouch uses it to set mTouchPending.
     */
    boolean isLiteWndChanging(){
    	return mIsFling || mIsRevertScrolling || mIsZooming;
    }

    /**
     * The only place the animation, zoom and pending-touch flags are cleared; until it is called
     * after an animated change, onTouch keeps swallowing touches.
     */
    public void restoreControlView() {
        this.mIsFling = false;
        this.mIsMoveing = false;
        this.mIsRevertScrolling = false;
        this.mIsRevertingPos = false;
        this.mIsZooming = false;
        this.mTouchPending = false;
        mMediaController.restoreControlView();
    }

    public void setPositionChangedEnable(boolean isEanble) {
        mIsPositionChangeEnabled = isEanble;
        LogUtils.d(TAG, "rsmith - Gesture Position Change Status: " + isEanble);
    }

    private static final int FLING_SPEED_SCALAR = 4;

    /**
     * Only screen mode 103 offsets drag positions by the video_dp_9 border; mode 106 uses 0.
     */
    private int getBoarderDimen() {
        return mPlayerController.getScreenMode() == 103 ? mLiteWindowBoarderDimen : 0;
    }

    /**
     * The visible frame is read on VideoAsyncExecutor, so onTouch uses the old rect until it
     * finishes; an exception leaves the old values in place.
     */
    public void onConfigurationChanged() {
    	VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
			@Override
			public void run() {
				try {
					mWonderVideoView.getWindowVisibleDisplayFrame(mVideoViewDisplayRect);
				} catch (Exception e) {
				}
			    LogUtils.d(TAG, "getWindowVisibleDisplayFrame.right = "+mVideoViewDisplayRect.right);
			}
		});
    }

    /**
     * When disabled, single taps are delivered at once and double clicks are never reported.
     */
    public void enableDubbleClick(boolean enable) {
    	mDubbleClickEnabled = enable;
    }

}
