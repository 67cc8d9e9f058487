/*
 * Adapts a FeedsVideoHomePageView to the FeedsItemView contract for the feeds video home tab. The
 * constructor fills the shared VideoPageParams with the host and its arguments, builds the view,
 * parses the arguments and records usage statistics. Each lifecycle and back call is logged and
 * forwarded to the view, and a title click asks the host to close this page.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoHomePageView;
import com.tencent.xiafan.R;

public class H5FeedsVideoHomePage implements FeedsItemView {
    private FeedsVideoHost host;
    private FeedsVideoHomePageView pageView;

    public H5FeedsVideoHomePage(VideoPageParams params, FeedsVideoHost host) {
        this.host = host;
        // Arguments and host must be in params before the view is built and before parseArguments
        // reads them. The container is set only after the view exists.
        params.arguments = this.host.getArguments();
        params.host = this.host;
        pageView = new FeedsVideoHomePageView(params);
        params.container = pageView;
        params.parseArguments();
        String id = params.tabId;
        if (TextUtils.equals("202", id)) {
            StatManager.getInstance().statUserAction("ADNP12");
        }
        // The statistic key carries the tab id. So tabId 202 gives ADHP22_202 in addition to
        // ADNP12, and a null tabId gives ADHP22_null.
        StatManager.getInstance().statUserAction(String.format("ADHP22_%s", id));
        StatManager.getInstance().statUserAction("AWSP001");
        
        pageView.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (H5FeedsVideoHomePage.this.host != null) {
                    H5FeedsVideoHomePage.this.host.onBackRequested(H5FeedsVideoHomePage.this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (pageView != null) {
            pageView.destroy();
        }
    }

    @Override
    public View getView() {
        // Tagging the view with this page lets code that holds only the view find its page.
        pageView.setTag(this);
        return pageView;
    }

    @Override
    public void onWindowDeActive() {
        LogUtils.d("ealay-H5FeedsVideoHomePage", "onWindowDeActive");
        pageView.onWindowDeActive();
    }

    @Override
    public void onWindowActive() {
        LogUtils.d("ealay-H5FeedsVideoHomePage", "onWindowActive");
        pageView.onWindowActive();
    }

    @Override
    public void deActive() {
        LogUtils.d("ealay-H5FeedsVideoHomePage", "deActive");
        pageView.deactivate();
    }

    @Override
    public void active() {
        LogUtils.d("ealay-H5FeedsVideoHomePage", "active");
        pageView.activate();
    }

    @Override
    public void onStop() {
        LogUtils.d("ealay-H5FeedsVideoHomePage", "onStop");
        pageView.onStop();
    }

    @Override
    public void onStart() {
        LogUtils.d("ealay-H5FeedsVideoHomePage", "onStart");
        pageView.onStart();
    }

    @Override
    public boolean onBackPressed() {
        return pageView.handleBackPressed();
    }

    @Override
    public int getPageColor() {
        return MttResources.getColor(R.color.feeds_video_home_color);
    }
}
