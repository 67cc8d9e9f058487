/*
 * Builds a vertical panel for an ad detail page. On top is a header row with a one-line title from
 * the "advTitle" bundle entry and a 48dp close icon. Below it, a web view fills the rest and loads
 * the "advDetailUrl" entry. Construction builds everything at once and then calls refreshTheme,
 * which sets the header alpha and web background from the skin state. Clicking the icon passes the
 * panel to FeedsVideoUtils.removeFromParent; the web view is released only through destroyWebView.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.video.VideoWebView;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class AdvDetailView extends QBLinearLayout implements View.OnClickListener {
    VideoWebView webView;
    private QBTextView titleView;
    private QBLinearLayout headerLayout;
    /**
     * Null until the first refreshTheme call; afterwards holds the skin name seen last, so a skin
     * switch can be detected.
     */
    private String lastSkin = null;
    /**
     * Read by buildLayout during construction, so it must be non-null when the constructor runs.
     */
    Bundle args;

    public AdvDetailView(Context context, Bundle args) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.args = args;
        buildLayout();
    }

    private void buildLayout() {
        setOrientation(LinearLayout.VERTICAL);
        headerLayout = new QBLinearLayout(getContext(), false);

        titleView = new QBTextView(getContext(), false);
        titleView.setText(args.getString("advTitle", ""));
        titleView.setTextSize(ResourceUtils.dip2px(16));
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextColorNormalIds(R.color.title_text);
        // -1 is MATCH_PARENT; weight 1 lets the title take whatever width the 48dp close icon
        // leaves.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-1, -1);
        titleLp.leftMargin = ResourceUtils.dip2px(12);
        titleLp.weight = 1;
        headerLayout.addView(titleView, titleLp);

        headerLayout.setBackgroundNormalIds(R.drawable.video_adv_header_bg, 0);
        QBImageView cancelView = new QBImageView(getContext());
        cancelView.setImageNormalIds(R.drawable.close_icon, R.color.video_adv_close_mask);
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(ResourceUtils.dip2px(48), ResourceUtils.dip2px(48));

        headerLayout.addView(cancelView, closeLp);
        cancelView.setOnClickListener(this);
        // onClick ignores the id, so any view that registers this panel as its click listener
        // closes it.
        cancelView.setId(1);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // -2 is WRAP_CONTENT, so the header is as tall as its tallest child, the 48dp icon.
        addView(headerLayout, new LinearLayout.LayoutParams(-1, -2));
        webView = new VideoWebView(getContext());
        webView.setZoomRatio(0.7f);

        webView.setFocusable(false);
        webView.setWebViewType((byte) 2);
        webView.addDefaultJavaScriptInterface();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebCoreNightModeEnabled(webView.isX5Core());
        webView.loadUrl(args.getString("advDetailUrl", null));
        // This white background is replaced by refreshTheme at the end of buildLayout, according
        // to the skin.
        webView.setBackgroundColor(0xFFFFFFFF);

        webView.setWebCoreNightModeEnabled(webView.isX5Core());
        LinearLayout.LayoutParams webLp = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 gives the web view all the height below the header.
        webLp.weight = 1;
        addView(webView, webLp);

        setBackgroundColor(Color.BLACK);
        refreshTheme();
    }

    public void refreshTheme() {
        String skinName = SkinManager.getInstance().getCurrentSkin().getSkinName();
        // The first call, made from buildLayout, only records the name; switchSkin runs only on a
        // later call that sees a different name.
        if (lastSkin == null)
            lastSkin = skinName;
        else if (!TextUtils.equals(lastSkin, skinName)) {
            lastSkin = skinName;
            webView.switchSkin();
        }
        // Default skin or dark wallpaper gives a half-transparent header over a black page
        // background; any other skin gives an opaque header over white.
        if (SkinManager.getInstance().isDefaultSkin() || SkinManager.getInstance().isDarkWallpaper()) {
            headerLayout.setAlpha(0.5f);
            webView.setBackgroundColor(0xFF000000);
        } else {
            headerLayout.setAlpha(1.0f);
            webView.setBackgroundColor(0xFFFFFFFF);
        }
    }

    @Override
    public void onClick(View v) {
        FeedsVideoUtils.removeFromParent(this);
    }

    /**
     * Nothing in this class calls this, so the owner decides when the web view is destroyed.
     */
    public void destroyWebView() {
        webView.destroy();
    }
}
