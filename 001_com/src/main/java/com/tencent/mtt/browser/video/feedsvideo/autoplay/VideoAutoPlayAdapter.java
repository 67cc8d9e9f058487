/*
 * Drives automatic video playback in a feed list by watching scroll events, data changes,
 * connectivity broadcasts and auto-play settings. Scroll and lifecycle callbacks only post delayed
 * messages to a main-looper Handler, which restarts a timer on every event. When that timer
 * finally fires, checkVisibleState picks the topmost fully visible playable item and starts it.
 * Items are located by summing item heights (getItemOffset) and comparing against the list's
 * scroll offset. Playback also flows through the PlayableView contract, whose views call back into
 * schedulePlay and scrollIntoView, and through playNext, which scrolls to and plays the next
 * eligible item.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.video.feedsvideo.view.OnStringListener;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.resource.ResourceView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

import java.util.ArrayList;

/**
 * Base adapter for feed lists whose item content views implement PlayableView; subclasses supply
 * the data and item heights. activate must be called before anything plays, and release must be
 * called to detach the setting and broadcast listeners and to drop pending messages.
 */
public abstract class VideoAutoPlayAdapter extends EditableRecyclerData implements SharedPreferences.OnSharedPreferenceChangeListener, AppBroadcastObserver, OnStringListener, RecyclerView.OnScrollListener {

    /**
     * Message codes handled by HandlerCallback; a MSG_CHECK_STATE still in the queue acts as a
     * debounce timer that the scroll, data and activation callbacks keep pushing back.
     */
    final int MSG_SETTLE = 1;
    final int MSG_CHECK_STATE = 2;
    final int MSG_PLAY_DELAYED = 3;
    final int MSG_REFRESH = 4;

    int viewHeight = 0;
    int lastOffsetY = 0;
    long settleDuration = 100;
    /**
     * With settleDuration 100 this is 0.05, compared against pixels moved per millisecond in
     * MSG_SETTLE handling.
     */
    float settleThreshold = (float) (0.0005 * settleDuration);
    int scrollState = 0;
    int scrollDirection = 0;
    Handler handler = null;
    protected boolean autoPlayEnabled = true;
    protected boolean active = false;
    protected boolean wifiAutoPlay = true;
    private int velocityY;
    /**
     * Fling speed in pixels, converted from 1000 dp, above which a settling scroll does not start
     * the centered item straight away.
     */
    private static final int scrollVelocityThreshold = ResourceUtils.dp2px(1000);
    /**
     * Delay before a visibility check; starts at 1000 ms, drops to 500 after the first check runs
     * and is set back to 1000 by onTabSwitch.
     */
    int checkDelayMs = 1000;
    String tag = "";

    public VideoAutoPlayAdapter(RecyclerViewHost host) {
        super(host);

        // The adapter registers itself as the host's scroll listener, so onScrolled and
        // onScrollStateChanged below receive every scroll event of this list.
        host.setOnScrollListener(this);

        // Auto-play needs both a Wi-Fi connection and the enabled setting; this flag is refreshed
        // on connectivity and preference changes.
        wifiAutoPlay = Apn.isWifiMode() && isAutoPlayEnabled();

        // Bound to the main looper so every message handler and delayed runnable touches the views
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper(), new HandlerCallback());

        AppBroadcastReceiver.getInstance().register(host.getContext());
        AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
        PublicSettingManager2.getInstance().addPreferenceListener(this);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(int oldState, int newState) {
        // Stored so MSG_SETTLE keeps rescheduling itself only while scrolling and
        // handlePlayMessage acts only when the list is idle (state 0).
        scrollState = newState;

        if (viewHeight == 0) {
            viewHeight = mParentRecyclerView.getHeight();
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            handler.removeMessages(MSG_SETTLE);
            // On idle an already pending check is kept as is, so a stop does not push the check
            // further back.
            if (!handler.hasMessages(MSG_CHECK_STATE)) {
                LogUtils.d("VideoAutoPlayAdapter", "MSG_CHECK_STATE (" + checkDelayMs + ") : onScrollStateChanged(1)");
                handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, checkDelayMs);
            }
        }

        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            LogUtils.d("VideoAutoPlayAdapter", "MSG_CHECK_STATE (" + checkDelayMs + ") : onScrollStateChanged(2)");
            // Records the offset where the fling begins, as the baseline for the next MSG_SETTLE
            // speed measurement.
            lastOffsetY = mParentRecyclerView.getOffsetY();
            handler.removeMessages(MSG_CHECK_STATE);
            handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, checkDelayMs);
        }

        LogUtils.d("VideoAutoPlayAdapter", "state : " + newState);
        LogUtils.d("VideoAutoPlayAdapter", "mVelocityY : " + velocityY);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            playCenteredItem();
        } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            // A slow fling is treated like a stop and the centered item starts at once; a fast
            // fling waits for idle or the delayed check.
            if (Math.abs(velocityY) < scrollVelocityThreshold) {
                playCenteredItem();
            }
        }
    }

    /**
     * The first argument is ignored; only the vertical velocity is kept, for the fling test in
     * onScrollStateChanged.
     */
    public void setVelocityY(int i, int velocity) {
        this.velocityY = velocity;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        LogUtils.d("VideoAutoPlayAdapter", "MSG_CHECK_STATE (" + checkDelayMs + ")  : notifyDataSetChanged(1)");
        // All pending playback work refers to the old data, so it is dropped before scheduling a
        // fresh check.
        handler.removeMessages(MSG_SETTLE);
        handler.removeMessages(MSG_PLAY_DELAYED);
        handler.removeMessages(MSG_CHECK_STATE);

        handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, checkDelayMs);

        // Gives the list 50 ms to lay out the new data before MSG_REFRESH runs playCenteredItem.
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 50);
    }

    @Override
    public void onScrolled(int i, int i1) {
        LogUtils.d("VideoAutoPlayAdapter", "MSG_CHECK_STATE (" + checkDelayMs + ")  : onScrolled");
        if (i1 != 0) {
            // Reduces the delta to its sign: dy 37 gives 1 and dy -12 gives -1; a zero delta
            // leaves the previous direction.
            scrollDirection = i1 / Math.abs(i1);
        }
        // Every scroll step cancels a scheduled play and restarts the check timer, so the check
        // runs only after scrolling has been quiet for checkDelayMs.
        handler.removeMessages(MSG_PLAY_DELAYED);
        handler.removeMessages(MSG_CHECK_STATE);

        handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, checkDelayMs);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder u) {
        // Any holder detached from the window is reset, which stops its player when its view
        // scrolls out of the list.
        releaseHolder((RecyclerViewHost.ViewHolderWrapper) u);
    }

    public void releaseHolder(RecyclerViewHost.ViewHolderWrapper origHolder) {
        // The framework detach handling runs first, then a PlayableView content view is reset; a
        // null holder is still passed to the superclass.
        super.onViewDetachedFromWindow(origHolder);
        if (origHolder != null && origHolder.mContentHolder.mContentView instanceof PlayableView) {
            PlayableView playableView = (PlayableView) origHolder.mContentHolder.mContentView;
            playableView.reset();
        }
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // The Wi-Fi and setting lookup runs on a background task, so the flag changes some
                // time after the broadcast arrives.
                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        wifiAutoPlay = Apn.isWifiMode() && isAutoPlayEnabled();
                    }
                });
            }
        }
    }

    /**
     * Called with a target position; the play is skipped while a visibility check is pending, so
     * the check decides first what plays.
     */
    public void schedulePlay(int position, long delay) {
        if (!handler.hasMessages(MSG_CHECK_STATE)) {
            Message message = handler.obtainMessage(MSG_PLAY_DELAYED);
            message.arg1 = position;
            // Only one delayed play exists at a time; a newer request replaces the older one.
            handler.removeMessages(MSG_PLAY_DELAYED);
            // A delay of -1 means use the current check delay, 1000 or 500 ms.
            handler.sendMessageDelayed(message, delay == -1 ? checkDelayMs : delay);
        }
    }

    public void activate() {
        LogUtils.d("VideoAutoPlayAdapter", "MSG_CHECK_STATE (" + checkDelayMs + ") : active");
        active = true;
        // Clears the remembered direction; it is also reset when the list becomes active again.
        scrollDirection = 0;

        handler.removeMessages(MSG_SETTLE);
        handler.removeMessages(MSG_CHECK_STATE);

        handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, checkDelayMs);

        // Plays immediately rather than waiting for the delayed check, which then runs with the
        // list already playing.
        playCenteredItem();
    }

    public void deactivate() {
        active = false;
        handler.removeMessages(MSG_CHECK_STATE);
        handler.removeMessages(MSG_PLAY_DELAYED);
        // Pauses without reset, so the players keep their state for a later activate.
        stopVisibleItems(false);
    }

    public void onTabSwitch() {
        LogUtils.d("VideoAutoPlayAdapter", "MSG_CHECK_STATE (" + checkDelayMs + ")  : onTabSwitchToThis");
        // Cancels pending work without scheduling a new check; the next scroll, data change or
        // activate starts the timer again with the full one-second delay.
        checkDelayMs = 1000;
        handler.removeMessages(MSG_PLAY_DELAYED);
        handler.removeMessages(MSG_CHECK_STATE);
    }

    void stopVisibleItems(boolean isRelease) {
        // Views are collected first and paused afterwards, in a separate loop over the list.
        ArrayList<PlayableView> stopList = new ArrayList<PlayableView>();
        int childCount = mParentRecyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mParentRecyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                    RecyclerView.ViewHolder holderv2 = lp.mViewHolder;
                    if (holderv2 != null && holderv2 instanceof RecyclerViewHost.ViewHolderWrapper) {
                        ItemViewHolder contentHolder = ((RecyclerViewHost.ViewHolderWrapper) holderv2).mContentHolder;
                        // Only children whose item view is a ResourceView and whose content is a
                        // PlayableView count as players; headers, footers and other items are
                        // ignored.
                        if (holderv2.itemView instanceof ResourceView
                                && contentHolder != null
                                && contentHolder.mContentView instanceof PlayableView) {
                            stopList.add((PlayableView) contentHolder.mContentView);
                        }
                    }
                }
            }
        }

        for (PlayableView view : stopList) {
            view.pause();
            // With isRelease the players are also reset, which release uses when the adapter goes
            // away.
            if (isRelease) {
                view.reset();
            }
        }
    }

    @Override
    public void onBindContentView(ItemViewHolder holder, int position, int type) {
        super.onBindContentView(holder, position, type);
        if (holder.mContentView instanceof PlayableView) {
            PlayableView playableView = (PlayableView) holder.mContentView;
            // Gives each playable view its adapter position and a back reference to this adapter,
            // so it can call schedulePlay, scrollIntoView or playNext.
            playableView.setPosition(position);
            playableView.bindAdapter(this);
        }

        // Fires when the second-to-last item is bound, e.g. position 18 in a list of 20 items.
        if (position == getDataHolderList().size() - 2) {
            notifyLastFooterAppeared();
        }
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder, int position) {
        super.onViewRecycled(holder, position);

        // Recycled players are reset so a reused view does not keep playing old content.
        if (holder != null
                && holder.mContentView instanceof PlayableView) {
            ((PlayableView) holder.mContentView).reset();
        }
    }

    /**
     * Scrolls the list so that the given item is centered, if it is not fully inside the viewport.
     */
    /**
     * The top of the item at position within the list's content: the heights of the items before
     * it added up.
     */
    int getItemOffset(int position) {
        int offset = 0;
        // Bounded by the item count, so a position past the end yields the total height; heights
        // 300 and 400 give offset 700 for position 2. Cost grows linearly with position and each
        // call repeats the sum.
        for (int i = 0; i < position && i < getItemCount(); i++) {
            offset += getItemHeight(i);
        }
        return offset;
    }

    /**
     * The sum of all item heights, used by PositionScroller to keep the target scroll inside the
     * content.
     */
    int getTotalHeight() {
        return getItemOffset(getItemCount());
    }

    public void scrollIntoView(PlayableView view, boolean withoutAnim) {
        if (view != null) {
            int position = view.getPlayPosition();
            // Item top in content coordinates: summed heights of earlier items plus the view's own
            // top fraction.
            int top = getItemOffset(position) + view.getItemTopFraction();
            int bottom = view.getItemView().getHeight() + top;
            int height = mParentRecyclerView.getHeight();
            // Scrolls only when the item sticks out above or below the visible window of the list.
            if (top < mParentRecyclerView.getOffsetY() || bottom > mParentRecyclerView.getOffsetY() + height) {
                int[] location = new int[2];
                mParentRecyclerView.getLocationOnScreen(location);
                // The offset centers the item, also accounting for the list's screen Y: list
                // height 1800, item 600, list top at 200 gives (1800 - 600 - 200) / 2 = 500.
                int offset = (mParentRecyclerView.getHeight() - getDataHolder(position).mItemHeight - location[1]) / 2;
                if (withoutAnim) {
                    mParentRecyclerView.scrollToPosition(position, offset);
                } else {
                    // The scroller keeps the centering offset and a fixed duration of 300 ms.
                    PositionScroller scroller = new PositionScroller(mParentRecyclerView.getContext(), position, offset, 300);
                    mParentRecyclerView.smoothScrollToPosition(position, scroller);
                }
            }
        }
    }

    public void release() {
        // Stops and resets visible players before unregistering listeners and clearing every
        // pending message and posted runnable.
        stopVisibleItems(true);
        AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);
        PublicSettingManager2.getInstance().removePreferenceListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    public String getTag() {
        return tag;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Prepares items that are mostly out of view and, if allowed, switches playback
     * to the topmost fully visible item.
     */
    private void checkVisibleState() {
        LogUtils.d("VideoAutoPlayAdapter", "---====DO MSG_CHECK_STATE====---");
        // After the first check runs, later checks use the shorter 500 ms delay.
        checkDelayMs = 500;
        boolean needPlay = false;
        PlayableView playViewNext = null;
        // Tracks the smallest top offset seen so far among fully visible items; MAX_VALUE makes
        // the first fully visible item win.
        int offsetYNext = Integer.MAX_VALUE;

        ArrayList<ItemViewHolder> holders = new ArrayList<ItemViewHolder>();
        ArrayList<Integer> positions = new ArrayList<Integer>();
        int childCount = mParentRecyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mParentRecyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                    RecyclerView.ViewHolder holderv2 = lp.mViewHolder;
                    if (holderv2 != null && holderv2 instanceof RecyclerViewHost.ViewHolderWrapper) {
                        ItemViewHolder contentHolder = ((RecyclerViewHost.ViewHolderWrapper) holderv2).mContentHolder;
                        if (holderv2.itemView instanceof ResourceView
                                && contentHolder != null
                                && contentHolder.mContentView instanceof PlayableView) {
                            holders.add(contentHolder);
                            positions.add(holderv2.getPosition());
                            PlayableView view = (PlayableView) contentHolder.mContentView;
                            int position = holderv2.getPosition();
                            // Items mostly out of view are asked to prepare, while the loop also
                            // gathers holders and adapter positions for the second pass.
                            if (isMostlyHidden(view, position)) {
                                view.prepare();
                            }
                        }
                    }
                }
            }
            int playPosition = -1;
            PlayableView playingView = null;
            for (int i = 0; i < holders.size(); i++) {
                PlayableView view = (PlayableView) holders.get(i).mContentView;
                if (view.isVideoPlaying()) {
                    // At most one visible item may be playing at a time; a second one found during
                    // this pass throws at once.
                    if (playingView != null) {
                        throw new RuntimeException("列表里有两个正在播放的视频？？");
                    }
                    playingView = view;
                    playPosition = positions.get(i);
                }
                View itemView = view.getItemView();
                int position = positions.get(i);
                float topFract = view.getItemTopFraction();
                int height = itemView.getHeight();
                int offsetY = (int) (getItemOffset(position) + topFract);
                int yMin = mParentRecyclerView.getOffsetY();
                int yMax = yMin + mParentRecyclerView.getHeight();
                int max = offsetYNext;
                // Fully visible means the top is at or below the scroll offset and the bottom is
                // strictly above the window end: window 0 to 1920 with top 200 and height 600
                // passes because 1920 > 800.
                if (yMin <= offsetY && yMax > offsetY + height) {
                    if (max > offsetY) {
                        playViewNext = view;
                        max = offsetY;
                    }
                }
                offsetYNext = max;
            }

            // Nothing changes when the topmost fully visible item is already the one playing or
            // when no item is fully visible.
            if ((playingView != playViewNext) && playViewNext != null) {
                // The current player is paused and replaced only if it is now mostly hidden; a
                // player still half visible keeps playing.
                if (playingView != null && playPosition >= 0 && playingView.getItemView() != null) {
                    if (isMostlyHidden(playingView, playPosition)) {
                        playingView.pause();
                        needPlay = true;
                    }
                } else {
                    needPlay = true;
                }
                // Starting also requires the adapter enabled and active and the Wi-Fi auto-play
                // flag; needPlay alone only records that a switch is due.
                if (needPlay && autoPlayEnabled && active) {
                    if (wifiAutoPlay) {
                        playViewNext.setPlaying(true);
                    }
                }
            }
        }
    }

    /**
     * True when more than half of the item lies above or below the viewport.
     */
    private boolean isMostlyHidden(PlayableView view, int position) {
        int yMin = mParentRecyclerView.getOffsetY();
        int yMax = yMin + mParentRecyclerView.getHeight();
        int offset = getItemOffset(position);
        int offsetY = offset + view.getItemTopFraction();
        int height = view.getItemView().getHeight();
        // Measures the hidden fraction on each side: scroll offset 1000, item top 600, height 600
        // gives (1000 - 600) / 600 = 0.67 hidden above, so it counts as mostly hidden.
        boolean topHidden = ((float) (yMin - offsetY) / height) > 0.5;
        return topHidden || ((float) (offsetY + height - yMax) / height) > 0.5;
    }

    public void playNext(int currentPosition, boolean withoutAnim) {
        LogUtils.d("VideoAutoPlayAdapter_playNext", "playNext[" + currentPosition + "][" + withoutAnim + "]");
        ArrayList<EditableRecyclerItem> items = getDataHolderList();
        // Looks only at items after currentPosition; on the last item nothing happens.
        if (items.size() > currentPosition + 1) {
            for (int i = currentPosition + 1; i < items.size(); i++) {
                EditableRecyclerItem item = items.get(i);
                boolean result = true;
                // Items whose data carries an AutoPlayFlag are skipped when its enabled is false;
                // any other data counts as eligible.
                if (item.mData instanceof AutoPlayFlag) {
                    result = ((AutoPlayFlag) item.mData).enabled;
                }
                if (result) {
                    // Visible players are paused before scrolling so only the target can start
                    // afterwards.
                    stopVisibleItems(false);
                    int[] location = new int[2];
                    mParentRecyclerView.getLocationOnScreen(location);

                    int height = mParentRecyclerView.getHeight();
                    // Same centering offset as in scrollIntoView, but taken from the item's stored
                    // height in the data list.
                    int offset = (height - item.mItemHeight - location[1]) / 2;
                    LogUtils.d("VideoAutoPlayAdapter_playNext", "height[" + height + "]" + "location[1][" + location[1] + "]" + "offset[" + offset + "]");
                    if (withoutAnim) {
                        // The jump is immediate, and after 100 ms the target view, if laid out and
                        // playable, is told setPlaying(false).
                        mParentRecyclerView.scrollToPosition(i, offset);
                        final int position = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ItemViewHolder holder = findContentAt(position);
                                if (holder != null && holder.mContentView instanceof PlayableView) {
                                    ((PlayableView) holder.mContentView).setPlaying(false);
                                }
                            }
                        }, 100);
                        break;
                    } else {
                        // The animated branch only scrolls; nothing here starts the target, which
                        // is left to the scroll callbacks and delayed checks.
                        PositionScroller sroller = new PositionScroller(mParentRecyclerView.getContext(), i, offset, 300);
                        mParentRecyclerView.smoothScrollToPosition(i, sroller);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Smooth scroller that scrolls to a position while keeping a fixed pixel offset, with a fixed
     * duration when one is given.
     */
    private class PositionScroller extends com.tencent.mtt.uifw2.base.ui.recyclerview.LinearSmoothScroller {

        int offset = 0;
        int duration = 0;
        int targetPosition = 0;

        public PositionScroller(Context context, int targetPosition, int offset, int duration) {
            super(context);
            this.offset = offset;
            this.duration = duration;
            this.targetPosition = targetPosition;
        }

        @Override
        protected void onTargetFound(final View targetView, final RecyclerView.State state, final RecyclerView.SmoothScroller.Action action) {
            final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
            final int dy;
            // offsetY is the target's top in content coordinates and contentHeight the sum of all
            // item heights.
            int offsetY = getItemOffset(targetPosition);
            int contentHeight = getTotalHeight();
            // Shrinks the offset so the scroll does not end past the content end: top 5000, offset
            // 500, list 1800, content 6000 gives 6300 > 6000, so offset becomes 800 and the window
            // ends exactly at 6000.
            if (offsetY - offset + mParentRecyclerView.getHeight() > contentHeight) {
                offset = offsetY + mParentRecyclerView.getHeight() - contentHeight;
            }
            // The snap distance for preference -1 plus the centering offset gives the final
            // vertical move.
            dy = calculateDyToMakeVisible(targetView, -1) + offset;
            final int distance = (int) Math.sqrt(dx * dx + dy * dy);
            final int time = calculateTimeForDeceleration(distance);
            // Deceleration time is computed from the straight-line distance; the action is only
            // updated when that time is positive, and the given duration wins when it is zero or
            // more.
            if (time > 0) {
                action.update(-dx, -dy, duration >= 0 ? duration : time, mDecelerateInterpolator);
            }
        }

        @Override
        protected void updateActionForInterimTarget(RecyclerView.SmoothScroller.Action action) {
            // The scroll vector here is always (0, -1) as overridden below, so this path never
            // reaches the stop branch.
            PointF scrollPosition = computeScrollVectorForPosition(getTargetPosition());
            if (scrollPosition == null || (scrollPosition.x == 0.0f && scrollPosition.y == 0.0f)) {
                final int target = getTargetPosition();

                stop();

                instantScrollToPosition(target);
                return;
            }
            normalize(scrollPosition);
            mTargetVector = scrollPosition;

            // Interim target is 10000 px along the unit vector, and the action asks for 1.2 times
            // that, 12000 px, over the fixed duration or 1.2 times the computed time.
            mInterimTargetDx = (int) (scrollPosition.x * 10000.0f);
            mInterimTargetDy = (int) (scrollPosition.y * 10000.0f);
            final int time = calculateTimeForScrolling(10000);
            action.update((int) (mInterimTargetDx * 1.2f), (int) (mInterimTargetDy * 1.2f),
                    duration < 0 ? (int) (time * 1.2f) : duration, mLinearInterpolator);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return new PointF(0, -1);
        }
    }

    public static boolean isAutoPlayEnabled() {
        // Two integer settings decide: the user value, where -1 means unset, and a cloud value
        // used only while the user value is unset.
        int cloudControlled = PublicSettingManager2.getInstance().getInt("key_xia_fan_clould_auto_play", 0);
        int mineSelected = PublicSettingManager2.getInstance().getInt("key_video_app_auto_play_new", -1);

        boolean userOption = false;
        // Unset user value (-1): cloud value 1 enables; with a user value, any non-zero value
        // enables, e.g. user 0 disables even when the cloud value is 1.
        if (mineSelected == -1) {
            userOption = cloudControlled == 1;
        } else {
            userOption = mineSelected != 0;
        }
        return userOption;
    }

    /**
     * Starts every playable item whose vertical center lies within the viewport.
     */
    void playCenteredItem() {
        if (active) {
            // Content scroll offset; item positions below are compared against it, in content
            // coordinates from getItemOffset.
            int scrollY = mParentRecyclerView.getOffsetY();
            // Upper bound for the center test, equal to the list height: offset 1000, list 1800,
            // item at 2200 with height 600 has center 2500, and 2500 - 1000 = 1500 falls within 0
            // to 1800.
            int mainCenterY = mParentRecyclerView.getHeight() - 0;
            for (int i = 0; i < mParentRecyclerView.getChildCount(); i++) {
                View child = mParentRecyclerView.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Items without a positive fixed layout height are skipped, since the center is
                // computed from lp.height.
                if (lp == null || lp.height <= 0) {
                    continue;
                }
                int y = getItemOffset(lp.mViewHolder.getPosition());
                int childCenterY = y + lp.height / 2;
                int childBottom = y + lp.height;
                if (!(child instanceof EditableItemView)) {
                    continue;
                }
                View content = ((EditableItemView) child).mContentView;
                if (content instanceof PlayableView) {
                    // Starts the first playable child whose center lies between the scroll offset
                    // and one list height below it, after pausing the other visible items.
                    if ((childCenterY - scrollY) >= 0 && (childCenterY - scrollY) <= mainCenterY) {
                        stopVisibleItems(false);
                        ((PlayableView) content).startPlay();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two auto-play keys matter; any other preference change is ignored.
        if (TextUtils.equals("key_video_app_auto_play_new", key)
                || TextUtils.equals("key_xia_fan_clould_auto_play", key)) {
            wifiAutoPlay = Apn.isWifiMode() && isAutoPlayEnabled();
        }
    }

    /**
     * Contract every playable item content view must implement; the adapter uses the content
     * view's position, its item view and top fraction for geometry and the play, pause, prepare
     * and reset calls for control.
     */
    public interface PlayableView {

        void setPlaying(boolean isPlaying);

        int getPlayPosition();

        boolean isVideoPlaying();

        void prepare();

        void pause();

        void reset();

        void startPlay();

        int getItemTopFraction();

        View getItemView();

        void setPosition(int groupIndex);

        void bindAdapter(VideoAutoPlayAdapter adapter);

        boolean isPlayingState();

        void updatePlayer();

        boolean isBlocked();

        void onLeave();

    }

    /**
     * Returns the content holder of the attached child at an adapter position, or null when that
     * position is not currently laid out.
     */
    private ItemViewHolder findContentAt(int position) {
        int childCount = mParentRecyclerView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mParentRecyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                    RecyclerView.ViewHolder holderv2 = lp.mViewHolder;
                    if (holderv2 != null
                            && holderv2 instanceof RecyclerViewHost.ViewHolderWrapper
                            && holderv2.getPosition() == position) {
                        ItemViewHolder contentHolder = ((RecyclerViewHost.ViewHolderWrapper) holderv2).mContentHolder;
                        if (holderv2.itemView instanceof ResourceView
                                && contentHolder != null) {
                            return contentHolder;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Marker that list data can carry to opt an item out of playNext; enabled defaults to false,
     * so a fresh flag makes the item ineligible.
     */
    public class AutoPlayFlag {
        boolean enabled;
    }

    /**
     * Dispatches the message codes posted by the adapter; all run on the main looper.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SETTLE:
                    int offset = mParentRecyclerView.getOffsetY();
                    // Measures the move since the last tick: 3 px over settleDuration 100 is 0.03
                    // px per ms, below 0.05, so the check is pulled forward to 50 ms.
                    float distance = offset - lastOffsetY;
                    if (Math.abs(distance / settleDuration) < settleThreshold) {
                        handler.removeMessages(MSG_CHECK_STATE);
                        handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, 50);
                    }

                    // While the list is not idle the tick reschedules itself every settleDuration
                    // and moves the baseline forward.
                    if (scrollState != 0) {
                        lastOffsetY = offset;
                        handler.removeMessages(MSG_SETTLE);
                        handler.sendEmptyMessageDelayed(MSG_SETTLE, settleDuration);
                    }
                    break;
                case MSG_CHECK_STATE:
                    checkVisibleState();
                    break;
                case MSG_PLAY_DELAYED:
                    handlePlayMessage(message);
                    break;
                case MSG_REFRESH:
                    playCenteredItem();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler run its own handleMessage too, which is the Handler
            // default.
            return false;
        }

    }

    private void handlePlayMessage(Message msg) {
        // Delayed plays need all three flags, auto-play enabled, adapter active and Wi-Fi
        // auto-play; otherwise the message is dropped.
        if (!(autoPlayEnabled && active && wifiAutoPlay)) {
            return;
        }
        // A play arriving during a scroll is dropped, so the user's scroll is not overridden by
        // the smooth scroll in playNext.
        if (scrollState == 0) {
            final int pos = msg.arg1;
            playNext(pos, false);
        }
    }

}
