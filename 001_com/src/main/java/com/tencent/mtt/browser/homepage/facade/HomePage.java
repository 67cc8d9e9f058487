package com.tencent.mtt.browser.homepage.facade;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.xiafan.R;

/**
 * The browser's home page ("xf://home") in its plainest form: a native page showing the app's
 * name. It is the home page while no other home page extension builds one.
 */
public class HomePage extends NativePage implements IHomePage {
    private final TextView titleView;

    public HomePage(Context context, TempLayerContainer group) {
        super(context, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), group);
        titleView = new TextView(context);
        titleView.setText(R.string.app_name);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(28);
        addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean isHomePage() {
        return true;
    }

    @Override
    public boolean isPage(PageKind kind) {
        return kind == PageKind.HOME || kind == PageKind.NATIVE;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onSplashViewRemoved() {
        invalidate();
    }

    @Override
    public void onShutdown() {
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void destroy() {
        removeAllViews();
    }

    @Override
    public View getContentView() {
        return titleView;
    }

    /** The plain home page shows no app icons. */
    @Override
    public int[] getAppLocation(int appId) {
        return null;
    }

    @Override
    public int[] getAppIconSize() {
        return null;
    }
}
