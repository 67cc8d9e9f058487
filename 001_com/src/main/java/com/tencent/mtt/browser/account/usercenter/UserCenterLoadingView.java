package com.tencent.mtt.browser.account.usercenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A full-size cover with a spinning progress indicator, shown while a user-centre page loads. */
public class UserCenterLoadingView extends FrameLayout {
    private final ProgressBar progress;

    public UserCenterLoadingView(Context context) {
        super(context);
        setClickable(true);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoading() {
        setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        progress.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }
}
