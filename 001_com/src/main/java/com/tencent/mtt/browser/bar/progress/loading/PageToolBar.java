package com.tencent.mtt.browser.bar.progress.loading;

import android.content.Context;
import android.view.Gravity;

import com.tencent.mtt.browser.bar.indicator.widget.IndicatorBarController;
import com.tencent.mtt.browser.bar.indicator.widget.IndicatorBarView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

/**
 * The strip at the top of a page that shows it is loading: its indicator runs while the page's
 * load state is 0 and disappears at 1.
 */
public class PageToolBar extends QBFrameLayout implements PageLoadState.Listener {
    private final IndicatorBarView indicator;
    private final IndicatorBarController controller = new IndicatorBarController();
    private PageLoadState loadState;

    public PageToolBar(Context context) {
        super(context);
        indicator = new IndicatorBarView(context);
        controller.attachView(indicator);
        indicator.setController(controller);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, indicator.getIndicatorHeight());
        lp.gravity = Gravity.BOTTOM;
        addView(indicator, lp);
    }

    public int getBarHeight() {
        return indicator.getIndicatorHeight();
    }

    public void setLoadState(PageLoadState state) {
        if (loadState != null) {
            loadState.removeListener(this);
        }
        loadState = state;
        state.addListener(this);
        onLoadStateChanged(state.getState());
    }

    @Override
    public void onLoadStateChanged(byte state) {
        controller.setMode(state == 0 ? (byte) 1 : (byte) 0);
        controller.setValue(state == 0 ? 30 : 100, true);
    }
}
