package com.tencent.mtt.browser.video.feedsvideo.userhome;

import MTT.GetZXCircleInfoRsp;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsItemView;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoHost;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.view.FollowButton;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.LightWindowBuilder;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimation;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.tencent.xiafan.R;

public class VideoUserHomePage
        implements View.OnClickListener, FeedsItemView
{
    /**
     * Created once in the constructor and handed to the adapter together with titleView.
     */
    private FollowButton followButton = null;

    LightWindowStyle lightWindowParams = null;
    View rootView = null;

    EditableRecyclerView recyclerView = null;

    VideoUserHomeAdapter adapter = null;

    FeedsVideoHost listener = null;

    /**
     * The light window's back view, which is the only view whose click leads to a back request.
     */
    View maskView = null;

    QBLinearLayout headerLayout = null;

    QBTextView titleView = null;

    public VideoUserHomePage(Context context, VideoPageParams pageParams, FeedsVideoHost feedsVideoHost, GetZXCircleInfoRsp zxCircleInfoRsp) {
        listener = feedsVideoHost;
        lightWindowParams = new LightWindowStyle();

        headerLayout = new QBLinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 1 lets the title area take whatever width is left after the follow area, which is
        // sized by getButtonAreaWidth.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.weight = 1;

        QBFrameLayout titleLayout = new QBFrameLayout(context);
        headerLayout.addView(titleLayout, titleParams);
        titleView = new QBTextView(context);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine(true);
        // Long titles stay on one line and are cut in the middle, so both ends remain visible.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.titleTextSize));
        titleView.setTextColor(0xFF000000);
        titleView.setIncludeFontPadding(false);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvParams.gravity = Gravity.CENTER;
        titleLayout.addView(titleView, tvParams);

        QBFrameLayout followParent = new QBFrameLayout(context);
        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(lightWindowParams.getButtonAreaWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        headerLayout.addView(followParent, flParams);

        followButton = new FollowButton(context);
        followButton.resetClickTime();
        followButton.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonPadding), 2, ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonPadding), 0);
        followButton.setOnClickListener(this);
        followButton.getLabel().setSingleLine();
        followButton.getLabel().setText("关注");
        followButton.setBorderColor(ResourceUtils.getColor(R.color.followButtonColor));

        followButton.getLabel().setIncludeFontPadding(false);
        followButton.getLabel().setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonWidth), ResourceUtils.getDimensionPixelSize(R.dimen.followButtonHeight));
        // The follow button is centred vertically and pushed to the right of its area, inset by
        // the style's button right margin.
        fParams.gravity = Gravity.CENTER | Gravity.RIGHT;
        fParams.rightMargin = lightWindowParams.getButtonRightMargin();
        followParent.addView(followButton, fParams);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        headerParams.weight = 1;
        headerLayout.setLayoutParams(headerParams);
        // The header starts shifted down by the title bar height and fully transparent. It stays
        // hidden until the scroll callback animates it to translationY 0 and alpha 1.
        headerLayout.setTranslationY(lightWindowParams.getTitleBarHeight());
        headerLayout.setAlpha(0);

        recyclerView = new EditableRecyclerView(context, false, false)
        {
            @Override
            public boolean fling(int velocityX, int velocityY) {
                // The adapter field is assigned only after this list is created, so the null check
                // covers flings before then. The velocities are reported before the default fling
                // runs.
                if (adapter != null) {
                    adapter.setVelocityY(velocityX, velocityY);
                }
                return super.fling(velocityX, velocityY);
            }
        };

        recyclerView.setBackgroundColor(0xFFFFFFFF);
        recyclerView.setDividerEnabled(true);
        recyclerView.getDividerInfo().leftMargin = 0;

        // Set before the adapter is built, so the adapter is constructed with pageParams already
        // holding the host.
        pageParams.host = feedsVideoHost;
        final int scrollThreshold = ResourceUtils.getDimensionPixelSize(R.dimen.headerScrollThreshold);
        adapter = new VideoUserHomeAdapter(recyclerView, pageParams, this, zxCircleInfoRsp, titleView, followButton) {
            final int NORMAL = -1;
            final int END = 1;
            final int animDuration = 300;
            // Remembers which side of the threshold the last scroll landed on. An animation
            // therefore starts only when the threshold is crossed, not on every scroll step.
            int state = NORMAL;
            @Override
            public void onScrolled(int dx, int dy)
            {
                super.onScrolled(dx, dy);

                // Slide the header in once the list is scrolled past the threshold, and out again below it
                int scrolledY = recyclerView.getOffsetY();
                int preState = state;
                // The test is strictly greater. With a threshold of 100 px, an offset of 120 gives
                // END, and a later offset of exactly 100 gives NORMAL.
                state = scrolledY > scrollThreshold ? END : NORMAL;
                if(preState != state){
                    LogUtils.d("VideoUserHomePage","State changed : " + state);
                    switch (state) {
                        case NORMAL: {
                            // Duration scales with the distance still to travel. At a translationY
                            // of half the height, (1 - 0.5) * 300 = 150 ms; already at full height
                            // it is 0 ms.
                            int duration = (int) ((1 - headerLayout.getTranslationY() / headerLayout.getHeight()) * animDuration);
                            ViewPropertyAnimation.animate(headerLayout).translationY(headerLayout.getHeight()).alpha(0f).setDuration(duration).start();
                            break;
                        }
                        case END:{
                            // Mirror of the case above: the time is proportional to how far the
                            // header still sits below 0. From full height it takes 300 ms, and
                            // from half height 150 ms.
                            int duration = (int) ((headerLayout.getTranslationY() / headerLayout.getHeight()) * animDuration);
                            ViewPropertyAnimation.animate(headerLayout).translationY(0f).alpha(1f).setDuration(duration).start();
                            break;
                        }
                    }
                }
            }
        };
        // The loading status is set and the adapter attached before startRefresh, so the refresh
        // starts with the adapter already in place.
        adapter.setLoadingStatus(1);
        recyclerView.setAdapter(adapter);
        recyclerView.startRefresh(true);
        QBFrameLayout contentLayout = new QBFrameLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(recyclerView, contentParams);

        LightWindowBuilder lightWindow = new LightWindowBuilder(context, null);
        lightWindow.setStyle(lightWindowParams).setIcon(R.drawable.lightWindowIcon).setTitle("", R.color.lightWindowTitleColor).setClickListener(this).setContent(contentLayout);
        lightWindow.setMovable(false);
        // maskView is the view onClick checks against, and rootView is what getContentView
        // returns.
        maskView = lightWindow.getBackView();
        rootView = lightWindow.getContainerView();
        // The builder's own title and icon views are taken out of its title bar, and the
        // scroll-driven header is added in their place.
        lightWindow.titleBar.removeView(lightWindow.titleView);
        lightWindow.titleBar.removeView(lightWindow.iconView);
        lightWindow.titleBar.addView(headerLayout);
        contentLayout.setBackgroundColor(0xffffffff);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void destroy() {
        // Releases the adapter. The other lifecycle methods only toggle it: onStart, onResume and
        // active call activate, while onStop, onPause and deactive call deactivate.
        adapter.release();
    }

    @Override
    public void onStop() {
        adapter.deactivate();
    }

    @Override
    public void onStart() {
        adapter.activate();
    }

    @Override
    public void onPause() {
        adapter.deactivate();
    }

    @Override
    public void onResume() {
        adapter.activate();
    }

    @Override
    public void deactive() {
        adapter.deactivate();
    }

    @Override
    public void active() {
        adapter.activate();
    }

    @Override
    public boolean onBackPressed() {
        // Always false, so back presses are not consumed by this page.
        return false;
    }

    @Override
    public int getPageType() {
        return -1;
    }

    @Override
    public void onClick(View view) {
        // Only the mask view leads to a back request. The follow button and the light window also
        // report clicks to this listener, but their clicks do nothing here.
        if (view == maskView) {
            listener.onBackRequested(this);
        }
    }

    public static String buildUserHomeUri(String uid, String name, String icon) {
        String uri = "";
        if (!TextUtils.isEmpty(uid)) {
            uri = "xf://video/userhome?uid=" + uid;
            if (!TextUtils.isEmpty(name)) {
                try {
                    uri += "&name=" + URLEncoder.encode(name, "UTF-8");
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(icon)) {
                try {
                    uri += "&icon=" + URLEncoder.encode(icon, "UTF-8");
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }
}
