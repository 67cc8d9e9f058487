/*
 * Holds one feed video record together with its computed pixel height and per-item UI flags. It
 * also offers static helpers that estimate an item's height from a title string. Each height is
 * the card width plus a fixed row height. A measured two-line title block is added only when
 * isTextLayoutEnabled returns true, which it does not while MODE_TEXT_LAYOUT stays at 2.
 * computeItemHeight also turns the video's CDN expiry from relative seconds into an absolute time.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.text.SpannableString;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoHost;


import java.util.HashMap;
import java.util.regex.Pattern;
import com.tencent.xiafan.R;

public class FeedsVideoItemHeight {

    /**
     * Static and mutable: isTextLayoutEnabled returns true only after this is set to a value other
     * than 2.
     */
    public static int MODE_TEXT_LAYOUT = 2;
    public AppFeedsRecommendedVideo video;
    public int itemHeight;
    public int titleHeight = 0;
    public int summaryHeight = 0;
    public boolean visible = true;
    public boolean liked = false;
    public boolean exposed = false;
    public Context context;
    public HashMap<String, Object> extras = new HashMap<String, Object>();
    boolean fromCache = false;
    private FeedsVideoHost listener;
    private Pattern titlePattern = null;

    public FeedsVideoItemHeight(FeedsVideoHost listener, AppFeedsRecommendedVideo item, Context context, boolean fromCache) {
        this.listener = listener;
        this.video = item;
        this.fromCache = fromCache;
        this.context = context;
        // Compiled once per item. Group 1 captures the text between #title= and &talkid= inside a
        // pair of # marks.
        titlePattern = Pattern.compile("#title=(.+)&talkid=.+#");
    }

    public static boolean isTextLayoutEnabled() {
        return MODE_TEXT_LAYOUT != 2;
    }

    /**
     * Resets itemHeight and rebuilds it from an optional title block, then the card width and the
     * row height. The title block is measured at screen width minus the top bar height, in at most
     * 2 lines, plus the default top and bottom margins. A null title is replaced with an empty
     * string on the video itself.
     */
    public void computeItemHeight() {
        itemHeight = 0;
        if (isTextLayoutEnabled()) {
            String title;
            titleHeight = 0;
            int width = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.video_page_topbar_height);
            if (video.video.title == null) {
                video.video.title = "";
            }

            title = video.video.title;
            titleHeight = FeedsVideoUtils.measureTextHeight(context, FeedsVideoPageItemView.titleTextSize, width,
                    ResourceUtils.getDimensionPixelSize(R.dimen.video_page_title_lineSpace), 2, new SpannableString(title))
                    + FeedsVideoPageItemView.topMarginDefault + FeedsVideoPageItemView.bottomMargin;
            itemHeight += titleHeight;
        }

        itemHeight += FeedsVideoUtils.getCardWidth();
        itemHeight += FeedsVideoPageItemView.rowHeight;

        // Must run only once per item. The next statement adds the current time to expireTime, so
        // 300 becomes now plus 300000 ms, and a second call would scale that absolute value again.
        LogUtils.d("mItemHeight", "mItemHeight:" + itemHeight);
        // 将相对秒数转换为绝对过期时间（毫秒）
        video.video.cdnInfo.expireTime = System.currentTimeMillis() + video.video.cdnInfo.expireTime * 1000L;
    }

    /**
     * 根据标题测量视频item的高度
     *
     * @param context 用于测量文字
     * @param title   视频标题
     * @return 返回<code>item</code>占用的像素值
     */
    public static int measureItemHeight(Context context, String title) {
        // Uses the same sum as computeItemHeight but with the compact top margin, and it changes
        // no item state. With text layout off, the result is just card width plus row height.
        int height = 0;
        int itemHeight;
        if (isTextLayoutEnabled()) {
            int width = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.video_page_topbar_height);
            if (title == null) {
                title = "";
            }
            height = FeedsVideoUtils.measureTextHeight(context, FeedsVideoPageItemView.titleTextSize, width,
                    ResourceUtils.getDimensionPixelSize(R.dimen.video_page_title_lineSpace), 2, new SpannableString(title))
                    + FeedsVideoPageItemView.topMarginCompact + FeedsVideoPageItemView.bottomMargin;
            height += 0;
        }
        itemHeight = FeedsVideoUtils.getCardWidth() + height;
        itemHeight += FeedsVideoPageItemView.rowHeight;
        LogUtils.d("mItemHeight", "mItemHeight:" + itemHeight);
        return itemHeight;
    }

    /**
     * 标题高度不含上边距，另加一段固定间距
     */
    public static int measureItemHeightWithoutTitle(Context context, String title) {
        // The title block here counts only the bottom margin. The R.dimen.dp gap is added even
        // when text layout is off.
        int height = 0;
        int itemHeight = 0;
        if (isTextLayoutEnabled()) {
            int width = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.video_page_topbar_height);
            if (title == null) {
                title = "";
            }
            height = FeedsVideoUtils.measureTextHeight(context, FeedsVideoPageItemView.titleTextSize, width, ResourceUtils
                    .getDimensionPixelSize(R.dimen.video_page_title_lineSpace), 2, new SpannableString(title))
                    + FeedsVideoPageItemView.bottomMargin + 0;
        }

        itemHeight = FeedsVideoUtils.getCardWidth() + height
                + ResourceUtils.getDimensionPixelSize(R.dimen.dp);
        itemHeight += FeedsVideoPageItemView.rowHeight;
        LogUtils.d("mItemHeight", "mItemHeight:" + itemHeight);
        return itemHeight;
    }
}
