/*
 * A vertical container for one feeds-video page that builds itself lazily: nothing is laid out
 * until the first onActive, which adds a spacer view at the top and creates a FeedsVideoPager that
 * builds the feed. Host lifecycle calls for pause, resume, start, stop, detach and back are passed
 * on to that pager once it exists. switchContent places a content view and then, depending on
 * display mode, either the spacer or an extra view above it. setTopMargin keeps the content's top
 * margin and the spacer's height equal.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.autoplay.FeedsVideoPager;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsItemView;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoHost;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

public class H5FeedsVideoRootView extends QBLinearLayout implements FeedsItemView {

    //是否初始化view
    private boolean mIsInited = false;
    private boolean mIsVisibleToUser = true;
    private Context mContext;
    /**
     * Layout params given to the content view; their topMargin holds the current offset, and
     * initSpacer reads it to size a rebuilt spacer.
     */
    private LinearLayout.LayoutParams mOffsetLayoutParams;
    /**
     * Despite the name, these are the spacer's layout params; their height follows the same offset
     * as the content's top margin.
     */
    private LinearLayout.LayoutParams mContentLayoutParams;

    /**
     * Null until the first onActive, so every lifecycle method checks it before use.
     */
    private FeedsVideoPager mPresenter;
    private final FeedsVideoHost mManager;
    private View mContent;
    private View mOffsetView;
    private int mIndex = 0;
    private int mDisplayMode;

    private final VideoPageParams mOwner;

    public H5FeedsVideoRootView(VideoPageParams owner) {
        super(owner.context);
        this.mContext = owner.context;
        this.mManager = owner.host;
        this.mIndex = owner.displayMode;
        this.mOwner = owner;
    }

    private void initContent() {
        LogUtils.d("jdoe-H5FeedsVideoRootView", "initContent|mIsInited:" + mIsInited);
        // The flag makes repeated onActive calls cheap, because the spacer and pager are built
        // only once per view instance.
        if (!mIsInited) {
            mIsInited = true;
            setOrientation(LinearLayout.VERTICAL);
            initSpacer();
            initPresenter();
        }
    }

    private void initPresenter() {
        if (mPresenter == null) {
            mPresenter = new FeedsVideoPager(mOwner, this);
            mPresenter.initFeedView();
        }
    }

    private void initSpacer() {
        if (mOffsetView == null) {
            mOffsetView = new View(getContext());
        }
        // Before any setTopMargin call the spacer gets height 0; after setTopMargin(48), a rebuild
        // gives a 48px spacer.
        updateSpacerHeight(mOffsetLayoutParams != null ? mOffsetLayoutParams.topMargin : 0);
        // Prevents adding the spacer twice; removeSpacer detaches it so switchContent can insert
        // it again at index 0.
        if (mOffsetView.getParent() == null) {
            addView(mOffsetView, 0);
        }
    }

    private void updateSpacerHeight(int height) {
        // One params object is created lazily and reused, so later calls only change its height;
        // -1 is MATCH_PARENT, so the spacer spans the full width.
        if (mContentLayoutParams == null) {
            mContentLayoutParams = new LinearLayout.LayoutParams(-1, height);
        }
        mContentLayoutParams.height = height;
        if (mOffsetView != null) {
            mOffsetView.setLayoutParams(mContentLayoutParams);
        }
    }

    private void removeSpacer() {
        removeView(mOffsetView);
    }

    @Override
    public View getExtraView() {
        return null;
    }

    @Override
    public void onDetach() {
        if (mPresenter != null) {
            mPresenter.pause();
        }
    }

    @Override
    public void onPause() {
        mIsVisibleToUser = false;
        // The stop is skipped until the view has been built on its first activation.
        if (mIsInited && mPresenter != null) {
            mPresenter.stopCurrent();
        }
    }

    @Override
    public void onResume() {
        mIsVisibleToUser = true;
        if (mPresenter != null) {
            mPresenter.resumeCurrent();
        }
    }

    @Override
    public void onActive() {
        LogUtils.d("jdoe-H5FeedsVideoRootView", "active");
        initContent();

        if (mPresenter != null) {
            mPresenter.showCurrent();
        }
    }

    @Override
    public void onDeActive() {
        LogUtils.d("jdoe-H5FeedsVideoRootView", "deActive");
        if (mPresenter != null) {
            mPresenter.hideCurrent();
        }
    }

    @Override
    public void onStart() {
        if (mPresenter != null) {
            mPresenter.resumeCurrent();
        }
    }

    @Override
    public void onStop() {
        if (mPresenter != null) {
            mPresenter.stopCurrent();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mPresenter != null) {
            mPresenter.handleBack();
        }
        // Always returns false, whatever the pager did with the back press.
        return false;
    }

    @Override
    public int getDefaultHeight() {
        return ResourceUtils.getColor(R.color.feedsRootDefault);
    }

    public void switchContent(View content, View extraView, int displayMode, int offset) {
        // Only a new, non-null content view evicts the old one; passing null keeps the current
        // content, which must then already be set.
        if (mContent != content && content != null) {
            removeView(mContent);
        }
        mDisplayMode = displayMode;
        if (content != null) {
            mContent = content;
        }
        // A view can have only one parent, so it is detached from any other parent before being
        // inserted at index 0.
        if (mContent.getParent() != this) {
            FeedsVideoUtils.removeFromParent(mContent);
            addView(mContent, 0);
        }

        setTopMargin(offset);

        // mode 1 keeps the spacer above the content; modes 2 and 3 put the extra view there instead
        if (mDisplayMode == 1) {
            // Removing and re-adding the spacer moves it back to index 0, ahead of the content
            // that was just inserted there.
            removeSpacer();
            initSpacer();
        } else if (mDisplayMode == 2 || mDisplayMode == 3) {
            removeSpacer();
            if (extraView != null) {
                FeedsVideoUtils.removeFromParent(extraView);
                // The extra view gets full width and its own height at index 0; any other mode
                // leaves the children as they are.
                extraView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(extraView, 0);
            }
        }
    }

    public void setTopMargin(int offset) {
        if (mOffsetLayoutParams == null) {
            mOffsetLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        mOffsetLayoutParams.topMargin = offset;
        // The margin is stored even when there is no content yet, and switchContent applies it
        // when it next calls this method.
        if (mContent != null) {
            mContent.setLayoutParams(mOffsetLayoutParams);
        }
        // For example, setTopMargin(60) gives the content a 60px top margin and the spacer a 60px
        // height in one step.
        updateSpacerHeight(offset);
    }
}
