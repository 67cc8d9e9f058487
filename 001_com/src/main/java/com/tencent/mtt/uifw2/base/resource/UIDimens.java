package com.tencent.mtt.uifw2.base.resource;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/** The setting rows' sizes in pixels, read once from the dimension resources. */
public class UIDimens {

    public static class Values {
        public static final int itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.itemHeight);
        public static final int textOffset = ResourceUtils.getDimensionPixelSize(R.dimen.textOffset);
        public static final int sideMargin = ResourceUtils.getDimensionPixelSize(R.dimen.sideMargin);
        public static final int subTextPadding = ResourceUtils.getDimensionPixelSize(R.dimen.subTextPadding);
        public static final int itemTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.itemTextSize);
        public static final int itemSubTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.itemSubTextSize);
        public static final int itemLeftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.itemLeftMargin);
        public static final int contentGap = ResourceUtils.getDimensionPixelSize(R.dimen.contentGap);
        public static final int badgeSize = ResourceUtils.getDimensionPixelSize(R.dimen.badgeSize);
    }
}
