/*
 * Builds the ad detail screen for a light-window host: the content view is made from the bundle
 * and wrapped in a frame with a close button pinned to the top-left that closes the host window.
 * active, deactive and destroy forward to the content view, so createView must run before any of
 * them.
 */
package com.tencent.mtt.browser.video.external.ad.detail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.xiafan.R;


public class AdVideoDetailController {
    private AdVideoDetailContentView contentView;
    LightWindowHost page = null;
    Bundle bundle = null;

    public View createView(final LightWindowHost pageHost, Bundle bundle) {
        this.bundle = bundle;
        this.page = pageHost;
        bundle.getString("title", null);

        // The host's container activity serves as the view context.
        contentView = new AdVideoDetailContentView(page.getContainer(), bundle);

        QBFrameLayout layout = new QBFrameLayout(page.getContainer());
        layout.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        QBImageView closeButton = new QBImageView(page.getContainer());
        closeButton.setImageNormalPressIds(R.drawable.closeIcon, R.color.closeIconNormalColor, 0, R.color.closeIconPressedColor);

        int btnSize = ResourceUtils.getDimensionPixelSize(R.dimen.closeButtonSize);
        int btnMargin = ResourceUtils.getDimensionPixelSize(R.dimen.closeButtonMargin);

        // The size and margin come from dimension resources. The button is added after the content
        // view so it draws on top of it.
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                btnSize, btnSize, Gravity.LEFT | Gravity.TOP);
        closeParams.topMargin = btnMargin;
        closeParams.leftMargin = btnMargin;
        layout.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the host; the controller is not destroyed here.
                pageHost.closeWindow();
            }
        });

        return layout;
    }

    public void deactive() {
        contentView.deactive();
    }

    public void active() {
        contentView.active();
    }

    public void destroy() {
        contentView.destroy();
    }
}
