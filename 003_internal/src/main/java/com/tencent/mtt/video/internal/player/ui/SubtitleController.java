/*
 * Displays text subtitles over an H5VideoPlayer, using a native subtitle reader that runs on its
 * own HandlerThread. The public control methods only queue messages. EventHandler makes every
 * native call and drives a polling loop: ON_SUBTITLE_TIME reads the playback position, fetches the
 * cue covering it into mSubtitleData and mOutArray, shows its text through the player and
 * schedules ON_SUBTITLE_HIDE at the cue end, which clears the text and polls again. setDataSource
 * must be processed first, because seekReset, switchSubtitle, setPause and setPlay do nothing
 * while mSubFilesNum is still zero, and releaseNativeSubSource ends the thread.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.SubtitleTextView;
import com.tencent.tbs.common.resources.TBSResources;

import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SubtitleController {
    private static final String TAG = "SubtitleController";
    /**
     * Stays null if the worker thread could not be started, and sendMessage then drops all
     * commands.
     */
    private EventHandler mEventHandler = null;
    private HandlerThread mHandlerThread = null;

    private native int getSubtitleByTime(byte[] buffer, int len, int timeStamp, boolean needDetail, int[] outArray);

    private native void interruptScan();

    private native void releaseSubSource();

    private native int setSubDataSource(String fd) throws IOException;

    private native int switchSubSource(int subtitleCount);

    // slots in mOutArray filled by getSubtitleByTime
    private static final int sStartTimeStampIdx = 0;
    private static final int sEndTimeStampIdx = 1;
    /**
     * A positive value in this slot makes the cue text decode as UTF-8; any other value decodes it
     * as GB2312.
     */
    private static final int sCharEncodeIdx = 2;

    /**
     * Receives the cue bytes from getSubtitleByTime and is one byte larger than the length passed
     * to that call. mSutitleLen holds the call's result.
     */
    byte[] mSubtitleData = null;
    int mSutitleLen = 0;
    int mSubFilesNum = 0;
    /**
     * Only slots 0 to 2 are read here. The start and end slots hold the current cue window,
     * compared against getCurrentPosition, and -1 in both means no cue is loaded.
     */
    int[] mOutArray = new int[5];
    private H5VideoPlayer mPlayer = null;

    /**
     * True from a fresh lookup until that cue's text has been shown, so repeated polls inside the
     * same window do not show it again.
     */
    boolean mCurSubNeedShow = true;
    boolean mIsUnicode = false;
    int mDelayTime = 50;
    final static int SUBTITLE_MAX_LEN = 1000;
    /**
     * -1 means no subtitle track, 0 means a source the reader rejected, and a positive value is
     * the active track. Only a positive value keeps the polling loop running.
     */
    int mCurSubtitleIdx = -1;

    final static int STATUS_PAUSE = 1;
    final static int STATUS_PLAY = 2;
    /**
     * While paused, every handler branch that would queue another poll or hide skips it, so the
     * loop stops until ON_SUBTITLE_PLAY.
     */
    int mStatus = STATUS_PLAY;
    /**
     * Fetched from the player once it reports a positive value, then passed to the native lookup
     * through the start slot of mOutArray.
     */
    int mFrameRate = 0;
    int mPreTimeStamp = -1;
    static final int ON_SUBTITLE_SOURCE = 1;
    static final int ON_SUBTITLE_TIME = 2;
    static final int ON_SUBTITLE_PAUSE = 3;
    static final int ON_SUBTITLE_RELEASE = 4;
    static final int ON_SUBTITLE_RESET = 5;
    static final int ON_SUBTITLE_DELAY = 6;
    static final int ON_SUBTITLE_HIDE = 7;
    static final int ON_SUBTITLE_SWITCH = 8;
    static final int ON_SUBTITLE_PLAY = 9;
    private SubtitleTextView mSubtitleView;
    private Context mContext;

    /**
     * A failure to start the thread is only printed, which leaves mEventHandler null. Setting both
     * window slots to -1 sends the first poll into the lookup branch, since any positive position
     * is past an end of -1.
     */
    public SubtitleController(Context ctx, H5VideoPlayer player) {
        mContext = ctx;
        try {
            mHandlerThread = new HandlerThread("SubtitleController");
            mHandlerThread.start();
            mEventHandler = new EventHandler(mHandlerThread.getLooper());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mSubtitleData = new byte[SUBTITLE_MAX_LEN + 1];
        mPlayer = player;
        mOutArray[0] = -1;
        mOutArray[1] = -1;
        mIsUnicode = false;
        mFrameRate = 0;
        // The initial font size comes from the video view's current size. A view that is not laid
        // out yet reports 0, and setAdjustSubtitleSize then falls back to the screen size.
        if (mPlayer != null && mPlayer.getVideoView() != null) {
            setAdjustSubtitleSize(mPlayer.getVideoView().getWidth(),mPlayer.getVideoView().getHeight());
        }
    }

    /**
     * The text is set at mFontSize pixels. An empty string, or a player whose video view does not
     * exist yet, hides the view instead of showing a blank line.
     */
    public void showTextSubtitle(String subtitle) {
        if (mPlayer.mVideoViewCreate && subtitle.length() > 0 && mPlayer.getVideoView()!=null) {
            addSubtitleView();
            mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
            mSubtitleView.setText(subtitle);
        } else {
            hideSubtitleView();
        }
    }

    /**
     * Creates the view once and attaches it to the player at full width along the bottom, with a
     * small bottom margin. Later calls only make the existing view visible again.
     */
    public void addSubtitleView() {
            if (mSubtitleView == null) {
                mSubtitleView = new SubtitleTextView(mContext);
                mSubtitleView.setId(54);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int bottomMargin = TBSResources
                        .getDimensionPixelSize("video_dp_10");
                lp.setMargins(0, 0, 0, bottomMargin);
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                mPlayer.addView(mSubtitleView, lp);
            } else {
                mSubtitleView.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Drops the reference only when the view was attached, so the next addSubtitleView builds a
     * new one.
     */
    public void removeSubtitleView() {
        if (mSubtitleView != null && mSubtitleView.getParent() != null) {
            mPlayer.removeView(mSubtitleView);
            mSubtitleView = null;
        }
    }

    public void hideSubtitleView() {
        if (mSubtitleView != null) {
            mSubtitleView.setVisibility(View.INVISIBLE);
        }
    }

    public TextView getSubtitleView() {
        return mSubtitleView;
    }
    /**
     * Scales a base font and padding by the video view width over the screen width, then clamps
     * the font to 10–20 sp, the side padding to 5–40 and the top padding to 1–4. Example: a
     * 1080x1920 portrait screen with a 540-wide view starts at font 20, reduces it to 16, scales
     * it to 8 and raises it to 10. The side padding becomes 25*540/1080 = 12 and the top padding
     * 3*540/1080 = 1.
     */
    private void adjustSubtitleSize(int videoViewWidth) {
        if (mSubtitleView != null && mPlayer.getTotalSubtitles() > 0) {
            int sw = VideoManager.getInstance().getWidth();
            int sh = VideoManager.getInstance().getHeight();
            float fontSp = 20;
            int paddingDp = 40;
            int paddingtopDp = 4;
            if (sw < 1000) {
                fontSp = 18;
            } else if (sw < 700) {
                fontSp = 16;
            }
            if (sw < sh) {
                fontSp = 4 * fontSp / 5;
                paddingDp = 25;
                paddingtopDp = 3;
            }
            fontSp = fontSp * videoViewWidth / sw;
            fontSp = fontSp > 10 ? fontSp : 10;
            fontSp = fontSp > 20 ? 20 : fontSp;
            paddingDp = paddingDp * videoViewWidth / sw;
            paddingDp = paddingDp > 5 ? paddingDp : 5;
            paddingDp = paddingDp > 40 ? 40 : paddingDp;
            paddingtopDp = paddingtopDp * videoViewWidth / sw;
            paddingtopDp = paddingtopDp > 0 ? paddingtopDp : 1;
            paddingtopDp = paddingtopDp > 4 ? 4 : paddingtopDp;
            LogUtils.d(TAG, "adjustSubtitleSize:" + fontSp + ", " + paddingDp + ", " + paddingtopDp);
            mSubtitleView.setPadding(paddingDp, paddingtopDp, paddingDp, paddingtopDp);
            mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSp);
        }
    }

    /**
     * Always returns 0. Whether the source loaded is known only later, when the handler reports
     * the track count to the player.
     */
    public int setDataSource(String fd) {
        LogUtils.d(TAG, "setDataSource:" + fd);
        sendMessage(ON_SUBTITLE_SOURCE, 0, fd);
        return 0;
    }

    /**
     * interruptScan runs on the calling thread because the worker may be busy inside a native
     * call. The release itself queues behind pending messages and then stops the thread.
     */
    public void releaseNativeSubSource() {
        LogUtils.d(TAG, "releaseNativeSubSource");
        interruptScan();
        sendMessage(ON_SUBTITLE_RELEASE, 0, null);
    }

    /**
     * The first argument is the message code. Pending messages with that code are removed first,
     * so only the newest command of each kind waits in the queue. Two quick switchSubtitle calls
     * apply only the second if the first has not run yet.
     */
    private void sendMessage(int timeOut, int arg, Object obj) {
        if (mEventHandler != null) {
            mEventHandler.removeMessages(timeOut);
            Message msg = mEventHandler.obtainMessage(timeOut, arg, 0);
            msg.obj = obj;
            mEventHandler.sendMessage(msg);
        }
    }

    public void seekReset() {
        if (mSubFilesNum > 0) {
            LogUtils.d(TAG, "seekReset");
            sendMessage(ON_SUBTITLE_RESET, 0, null);
        }
    }
	
	public void switchSubtitle(int subtitleCount) {
        if (mSubFilesNum > 0) {
            LogUtils.d(TAG, "switchSubtitle");
            sendMessage(ON_SUBTITLE_SWITCH, subtitleCount, null);
        }
    }

    public void setPause(){
        if (mSubFilesNum > 0) {
            LogUtils.d(TAG, "setPause");
            sendMessage(ON_SUBTITLE_PAUSE, 0, null);
        }
    }

    public void setPlay(){
        if (mSubFilesNum > 0) {
            LogUtils.d(TAG, "setPlay");
            sendMessage(ON_SUBTITLE_PLAY, 0, null);
        }
    }

    private void removeShowSubtitleMsg() {
        if (mEventHandler != null) {
            mEventHandler.removeMessages(ON_SUBTITLE_DELAY);
            mEventHandler.removeMessages(ON_SUBTITLE_TIME);
            mEventHandler.removeMessages(ON_SUBTITLE_HIDE);
        }
    }
    private float mFontSize = 50;
    /**
     * The font size in pixels is the smaller of width and height divided by 18, clamped to 10–60,
     * and the side padding is twice that. Example: 1920x1080 gives 1080/18 = 60 and 720x1280 gives
     * 40. A zero size uses the screen size from VideoManager. The integer division happens before
     * the result is stored as a float.
     */
    public void setAdjustSubtitleSize(int w, int h){
        if(w <= 0 || h <=0){
            w = VideoManager.getInstance().getWidth();
            h = VideoManager.getInstance().getHeight();
        }
        mFontSize = w > h ? h/18 : w/18;
        mFontSize = mFontSize > 10 ? mFontSize :10;
        mFontSize = mFontSize > 60 ? 60 : mFontSize;
        LogUtils.d(TAG, "setAdjustSubtitleSize:" + w + ", " + h + ", FontSize:" + mFontSize);
        if(mSubtitleView != null) {
            mSubtitleView.setPadding((int) mFontSize * 2, 0, (int) mFontSize * 2, 0);
            mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        }
    }

    private class EventHandler extends Handler {
        /**
         * Holds the position read by the previous poll, so that a backwards jump can be detected.
         */
        int timeStamp = -1;
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The result of setSubDataSource packs the selected track in the hundreds and the
                // track count in the remainder. For example, 203 gives track 2 of 3, and 3 gives
                // track 0, which is raised to 1. An IOException leaves mSubFilesNum at its
                // previous value.
                case ON_SUBTITLE_SOURCE:
                        try {
                            mSubFilesNum = setSubDataSource(msg.obj.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (mSubFilesNum > 0) {
                            mCurSubtitleIdx = mSubFilesNum / 100;
                            mCurSubtitleIdx = mCurSubtitleIdx > 0 ? mCurSubtitleIdx : 1;
                            if (mPlayer != null) {
                                mPlayer.setSubtitleCount(mSubFilesNum % 100, mCurSubtitleIdx);
                                // Polling starts only when the player reports no internal
                                // subtitles.
                                if (mPlayer.getInTotalSubtitles() <= 0) {
                                    sendEmptyMessage(ON_SUBTITLE_TIME);
                                }
                            }
                        } else if (mSubFilesNum < 0) {
                            // A negative result is treated as one track with index 0. The player
                            // is told about it, but it never starts polling, and the
                            // unsupported-format message appears only when there are no internal
                            // subtitles.
                            if (mPlayer != null) {
                                mSubFilesNum = 1;
                                mCurSubtitleIdx = 0;
                                mPlayer.setSubtitleCount(1, 0);
                                if (mPlayer.getInTotalSubtitles()==0) {
                                    mPlayer.sendMakeText(TBSResources.getString("video_subtitle_format_not_support"));
                                }
                            }
                        } else {
                            mCurSubtitleIdx = -1;
                            if (mPlayer != null) {
                                mPlayer.setSubtitleCount(0, mCurSubtitleIdx);
                            }
                        }
                    break;
                case ON_SUBTITLE_TIME:
                    // A position of zero or less means playback has not started. The poll retries
                    // in 200 without touching the cue window.
                    if (mPlayer != null && mCurSubtitleIdx > 0) {
                        mPreTimeStamp = timeStamp;
                        int currentTime = mPlayer.getCurrentPosition();
                        timeStamp = currentTime;
                        if (currentTime <= 0) {
                            sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
                            return;
                        }
                        LogUtils.d(TAG, "currentTime:" + currentTime + ", start:"
                                + mOutArray[sStartTimeStampIdx] + ", end:"
                                + mOutArray[sEndTimeStampIdx]);
                        // The position went backwards, as after a seek, so the window and text are
                        // cleared and the lookup branch runs for the new position.
                        if(mPreTimeStamp > 0 && mPreTimeStamp > currentTime){
                            mOutArray[sStartTimeStampIdx] = -1;
                            mOutArray[sEndTimeStampIdx] = -1;
                            mPlayer.showSubtitle("");
                        }
                        if (mFrameRate <= 0) {
                            mFrameRate = mPlayer.getFrameRate();
                        }
                        // Inside the current cue's window, the cue is shown once and its hide is
                        // scheduled at the end. If it is already shown, polling continues every
                        // 200 while playing.
                        if (currentTime >= mOutArray[sStartTimeStampIdx]
                                && currentTime <= mOutArray[sEndTimeStampIdx]) {
                            if (mCurSubNeedShow) {
                                mCurSubNeedShow = false;
                                LogUtils.d(TAG, "need showSubtitle currentTime:"
                                        + currentTime + ", start:"
                                        + mOutArray[sStartTimeStampIdx] + ", end:"
                                        + mOutArray[sEndTimeStampIdx]);
                                if (mIsUnicode) {
                                    mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData, 0,
                                            mSutitleLen, "UTF-8"));
                                } else {
                                    mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData, 0,
                                            mSutitleLen, "GB2312"));
                                }
                                if (mStatus == STATUS_PLAY) {// pause is canceled
                                    sendEmptyMessageDelayed(ON_SUBTITLE_HIDE,
                                            mOutArray[sEndTimeStampIdx] - currentTime);
                                }
                            } else {
                                if (mStatus == STATUS_PLAY) {
                                    mDelayTime = mOutArray[sEndTimeStampIdx] - currentTime;
                                    mDelayTime = mDelayTime > 200 ? mDelayTime : 200;
                                    sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
                                }
                            }
                        } else if (currentTime < mOutArray[sStartTimeStampIdx]) {
                            // Before the next cue, the poll waits until its start, for at least
                            // 50. For example, start 5000 and position 4980 give a wait of 50.
                            if (mStatus == STATUS_PLAY) {// pause is canceled
                                mDelayTime = mOutArray[sStartTimeStampIdx] - currentTime;
                                mDelayTime = mDelayTime > 50 ? mDelayTime : 50;
                                sendEmptyMessageDelayed(ON_SUBTITLE_TIME, mDelayTime);
                            }
                        } else {
                            // Past the end, the next cue is fetched. The frame rate goes in
                            // through the start slot, and the code then reads the start, end and
                            // encoding back from mOutArray.
                            mCurSubNeedShow = true;
                            mOutArray[sStartTimeStampIdx] = mFrameRate;
                            mSutitleLen = getSubtitleByTime(mSubtitleData, SUBTITLE_MAX_LEN,
                                    currentTime, true, mOutArray);
                            if (mSutitleLen > 0) {
                                if (mOutArray[sCharEncodeIdx] > 0) {
                                    mIsUnicode = true;
                                    LogUtils.d(TAG, "mSubtitleData:"
                                            + EncodingUtils.getString(mSubtitleData, 0,
                                            mSutitleLen, "UTF-8"));
                                } else {
                                    mIsUnicode = false;
                                    LogUtils.d(TAG, "mSubtitleData:"
                                            + EncodingUtils.getString(mSubtitleData, 0,
                                            mSutitleLen, "GB2312"));
                                }
                                // When the fetched cue starts later, ON_SUBTITLE_DELAY is queued
                                // with the decoded text, due 50 after the cue start, instead of
                                // showing it now.
                                if (currentTime < mOutArray[sStartTimeStampIdx]) {
                                    Message msg2 = obtainMessage(ON_SUBTITLE_DELAY, 0, 0);
                                    if (mIsUnicode) {
                                        msg2.obj = EncodingUtils.getString(mSubtitleData, 0,
                                                mSutitleLen, "UTF-8");
                                    } else {
                                        msg2.obj = EncodingUtils.getString(mSubtitleData, 0,
                                                mSutitleLen, "GB2312");
                                    }
                                    if (mStatus == STATUS_PLAY) {
                                        sendMessageDelayed(msg2, mOutArray[sStartTimeStampIdx]
                                                - currentTime + 50);
                                    }
                                } else {
                                    mCurSubNeedShow = false;
                                    LogUtils.d(TAG, "showSubtitle currentTime:" + currentTime
                                            + ", start:" + mOutArray[sStartTimeStampIdx]
                                            + ", end:" + mOutArray[sEndTimeStampIdx]);
                                    if (mIsUnicode) {
                                        mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData,
                                                0, mSutitleLen, "UTF-8"));
                                    } else {
                                        mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData,
                                                0, mSutitleLen, "GB2312"));
                                    }
                                    if (mStatus == STATUS_PLAY) {// pause is canceled
                                        sendEmptyMessageDelayed(ON_SUBTITLE_HIDE,
                                                mOutArray[sEndTimeStampIdx] - currentTime);
                                    }
                                }
                            } else {
                                // An empty result retries in 100 while playing. A negative result
                                // queues nothing, so polling stays stopped until another message
                                // queues a poll.
                                if (mSutitleLen == 0) {
                                    if (mStatus == STATUS_PLAY) {
                                        sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 100);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Removes pending poll, delay and hide messages so nothing fires while paused. The
                // cue window is kept, and the poll queued by play starts from it.
                case ON_SUBTITLE_PAUSE:
                    mStatus = STATUS_PAUSE;
                    if (mCurSubtitleIdx > 0) {
                        removeShowSubtitleMsg();
                    }
                    break;
                case ON_SUBTITLE_PLAY:
                    mStatus = STATUS_PLAY;
                    if (mCurSubtitleIdx > 0) {
                        sendEmptyMessage(ON_SUBTITLE_TIME);
                    }
                    break;
                case ON_SUBTITLE_RELEASE:
                    // After quit the looper handles no further messages, so commands sent after
                    // release are not processed.
                    releaseSubSource();
                    mHandlerThread.quit();
                    break;
				// arg1 is the new track, and zero or less turns subtitles off because polling
				// needs a positive index. A negative result from switchSubSource shows the
				// unsupported-format message and leaves polling stopped.
				case ON_SUBTITLE_SWITCH:
                    mOutArray[sStartTimeStampIdx] = -1;
                    mOutArray[sEndTimeStampIdx] = -1;
                    removeShowSubtitleMsg();
                    if (mPlayer != null) {
                        mPlayer.showSubtitle("");
                    }
                    mCurSubtitleIdx = Integer.valueOf(msg.arg1);
					if (mCurSubtitleIdx > 0) {
						if(switchSubSource(mCurSubtitleIdx)<0){
							if (mPlayer != null) {
								mPlayer.sendMakeText(TBSResources.getString("video_subtitle_format_not_support"));
							}
						}else{
							sendEmptyMessage(ON_SUBTITLE_TIME);
						}	
					}
                    break;
                // Clears the cue window and the shown text so that the poll 200 later looks up the
                // cue for the new position.
                case ON_SUBTITLE_RESET:
                    mOutArray[sStartTimeStampIdx] = -1;
                    mOutArray[sEndTimeStampIdx] = -1;
                    removeShowSubtitleMsg();
                    if (mPlayer != null) {
                        mPlayer.showSubtitle("");
                    }
                    if (mCurSubtitleIdx > 0) {
                        sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
                    }
                    break;
                // This fires about 50 after the cue start, so the hide delay is the cue length,
                // end minus start.
                case ON_SUBTITLE_DELAY:
                    if (mPlayer != null) {
                        mCurSubNeedShow = false;
                        LogUtils.d(TAG, "showSubtitle, start:"
                                + mOutArray[sStartTimeStampIdx] + ", end:"
                                + mOutArray[sEndTimeStampIdx]);
                        mPlayer.showSubtitle((String) msg.obj);
                    }

                    sendEmptyMessageDelayed(ON_SUBTITLE_HIDE, mOutArray[sEndTimeStampIdx]
                            - mOutArray[sStartTimeStampIdx]);
                    break;
                // Clears the text and polls at once for the next cue. This is how the loop
                // continues after each shown cue.
                case ON_SUBTITLE_HIDE:
                    if (mPlayer != null) {
                        mPlayer.showSubtitle("");
                    }
                    if (mCurSubtitleIdx > 0) {
                        sendEmptyMessage(ON_SUBTITLE_TIME);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
