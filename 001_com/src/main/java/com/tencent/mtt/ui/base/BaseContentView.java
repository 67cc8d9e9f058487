package com.tencent.mtt.ui.base;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/** A row of a message list that links to a page (getUrl, null when it links nowhere). */
public abstract class BaseContentView extends QBLinearLayout {
    public BaseContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public abstract String getUrl();

    /** The row's height at the width of the screen, as it is now filled. */
    protected int measureAtScreenWidth() {
        measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
