package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The pages of a function window: a title bar over the current page of a back stack. The first
 * page shows when added; later pages are added ahead of the current one and shown by forward();
 * going back drops the pages ahead.
 */
public class FunctionController {

    /** Title bar of the current page: back button and title, from the page's style. */
    public class TitleBar extends LinearLayout {
        private final ImageView backButton;
        private final TextView titleView;

        TitleBar(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            backButton = new ImageView(context);
            backButton.setImageResource(FunctionWindowConfig.getBackIconId());
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.onKeyDown(1);
                }
            });
            int padding = FunctionWindowConfig.getHorizontalPadding();
            backButton.setPadding(padding, 0, padding, 0);
            addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleView = new TextView(context);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            refreshSkin();
        }

        void refreshSkin() {
            setBackgroundDrawable(FunctionWindowConfig.getTitleBarBackground());
            titleView.setTextColor(FunctionWindowConfig.getTitleTextColor());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FunctionWindowConfig.getTitleTextSize());
        }

        /** Shows the current page's title and buttons; the arguments name what changed (-1: all). */
        public void updateState(int page, int from, int to) {
            FunctionWindowView current = getCurrentPage();
            FunctionWindowView.PageStyle style = current != null ? current.getCurrentConfig() : null;
            boolean show = style == null || style.showTitle;
            setVisibility(show ? VISIBLE : GONE);
            if (style != null) {
                titleView.setText(TextUtils.isEmpty(style.title) ? FunctionWindowConfig.getTitleText() : style.title);
                backButton.setVisibility(style.showBackButton ? VISIBLE : GONE);
            } else {
                titleView.setText(FunctionWindowConfig.getTitleText());
            }
        }
    }

    private final Activity activity;
    private final FunctionWindow window;
    private final LinearLayout container;
    private final TitleBar titleBar;
    private final FrameLayout pageHolder;
    private final ArrayList<FunctionWindowView> pages = new ArrayList<FunctionWindowView>();
    private int current = -1;
    private BusinessContext.BackStackListener backStackListener = null;

    public FunctionController(Activity activity, FunctionWindow window, boolean animationEnabled) {
        this.activity = activity;
        this.window = window;
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(activity);
        container.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FunctionWindowConfig.getTitleBarHeight()));
        pageHolder = new FrameLayout(activity);
        container.addView(pageHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public View getContainerView() {
        return container;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    void setBackStackListener(BusinessContext.BackStackListener listener) {
        backStackListener = listener;
    }

    public void updateLayout() {
        titleBar.updateState(-1, 0, 0);
        container.requestLayout();
    }

    public void refreshSkin() {
        titleBar.refreshSkin();
    }

    /** Pages only switch at once here, so no switch is ever in progress. */
    public boolean isAnimating() {
        return false;
    }

    public boolean isAtRootPage() {
        return current <= 0;
    }

    /** Adds a page right after the current one, replacing the pages that were ahead of it. */
    FunctionWindowView addPage(View content, FunctionWindowView.PageConfig config) {
        while (pages.size() > current + 1) {
            pages.remove(pages.size() - 1);
        }
        FunctionWindowView page = new FunctionWindowView(activity, config, window);
        page.addContent(content, true);
        pages.add(page);
        // The window's first page shows at once; later ones wait for forward().
        if (current < 0) {
            show(0, 0);
        }
        return page;
    }

    public void forward(boolean animated, int type) {
        if (current + 1 < pages.size()) {
            show(current + 1, type);
        }
    }

    public void backToPreviousPage(boolean animated, int type, boolean keepAhead) {
        if (current > 0) {
            int from = current;
            show(current - 1, type);
            if (!keepAhead) {
                while (pages.size() > from) {
                    pages.remove(pages.size() - 1);
                }
            }
        }
    }

    private void show(int index, int type) {
        FunctionWindowView from = getCurrentPage();
        current = index;
        FunctionWindowView to = getCurrentPage();
        pageHolder.removeAllViews();
        View layout = to.getLayout();
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        pageHolder.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        titleBar.updateState(index, from == null ? -1 : pages.indexOf(from), index);
        if (backStackListener != null) {
            backStackListener.onBackStackChanged(type, from, index, to);
        }
    }

    public FunctionWindowView getCurrentPage() {
        return current >= 0 && current < pages.size() ? pages.get(current) : null;
    }

    public int getPageCount() {
        return pages.size();
    }

    public FunctionWindowView getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }
}
