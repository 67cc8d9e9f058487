/*
 * Static helpers for the feeds video screens: text measuring, view detaching, page opening, bundle
 * extras, sizes, text truncation, video links, type checks and a play button factory. The two
 * measuring methods each reuse one cached text view, created on first use from the app context,
 * and reset its text, size and layout on every call. Only measureTextHeight is synchronized.
 */
package com.tencent.mtt.browser.video.feedsvideo;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.business.MultiLineTextView;
import com.tencent.xiafan.R;


public class FeedsVideoUtils {
    private static MultiLineTextView multiLineTextView = null;
    private static QBTextView measureTextView = null;

    /**
     * Measures the single-line width the text would take, capped by the device width because the
     * width spec is AT_MOST (0x80000000). Empty text is measured as a placeholder word, so the
     * result is that word's width rather than 0. Any exception during measuring gives 0.
     */
    public static int measureTextWidth(int textSize, String text) {
        if (measureTextView == null) {
            measureTextView = new QBTextView(ContextHolder.getAppContext());
            measureTextView.setPadding(0, 0, 0, 0);
        }
        int width = 0;
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(spannable))
            spannable = new SpannableString("fixed");
        try {
            measureTextView.setTextSize(textSize);
            measureTextView.setText(spannable);
            measureTextView.setMaxLines(1);
            measureTextView.setEllipsize(TextUtils.TruncateAt.END);
            measureTextView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getDeviceWidth(), 0x80000000);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getDeviceHeight(), 0x80000000);
            measureTextView.measure(widthSpec, heightSpec);
            width = measureTextView.getMeasuredWidth();
            return width;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Measures the height of text wrapped to exactly width pixels (1073741824 is EXACTLY), with up
     * to maxLines lines and lineSpacing extra per line; the height spec is AT_MOST 32767. Returns
     * 0 when textSize or width is below 1 or measuring throws. The context is used only to create
     * the cached view on the first call.
     */
    public static synchronized int measureTextHeight(Context context, int textSize, int width, float lineSpacing, int maxLines, SpannableString text) {
        int height = 0;
        if (multiLineTextView == null) {
            multiLineTextView = new MultiLineTextView(context.getApplicationContext());
            multiLineTextView.setPadding(0, 0, 0, 0);
        }
        if ((textSize < 1) || (width < 1))
            return 0;
        SpannableString spannable = text;
        if (TextUtils.isEmpty(text))
            spannable = new SpannableString("fixed");
        if (multiLineTextView != null)
            try {
                multiLineTextView.setTextSize(textSize);
                multiLineTextView.setText(spannable);
                multiLineTextView.setLineSpacing(lineSpacing, 1.0F);
                multiLineTextView.setMaxLines(maxLines);
                multiLineTextView.setEllipsize(TextUtils.TruncateAt.END);
                multiLineTextView.setLayoutParams(new ViewGroup.LayoutParams(width, -2));
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, 1073741824);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(32767, 0x80000000);
                multiLineTextView.measure(widthSpec, heightSpec);
                height = multiLineTextView.getMeasuredHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return height;
    }

    /**
     * Detaches the view only when its parent is a ViewGroup; null views and other parents are left
     * alone.
     */
    public static void removeFromParent(View view) {
        if ((view == null) || (view.getParent() == null))
            return;
        ViewParent parent = view.getParent();
        if ((parent instanceof ViewGroup))
            ((ViewGroup) parent).removeView(view);
    }

    /**
     * Empty URLs are ignored; otherwise the framework delegate loads the URL with no extra bundle
     * and no animation.
     */
    public static void openFeedsUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;
        IFrameworkDelegate frameworkDelegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
        WindowRequest windowRequest = new WindowRequest(url);
        frameworkDelegate.doLoad(windowRequest.setFromWhere(33).setExtra((Bundle) null).setNeedAnimation(false).setOrigin((byte) 10));
    }

    /**
     * Both putters do nothing when either argument is missing, so a null or empty value never
     * clears an existing entry.
     */
    public static void putFeedsVideoExtra(Bundle bundle, Bundle extra) {
        if ((bundle == null) || (extra == null))
            return;
        bundle.putBundle("feedsVideoExtra", extra);
    }

    public static void putFeedsVideoUrl(Bundle bundle, String url) {
        if ((bundle == null) || (TextUtils.isEmpty(url)))
            return;
        bundle.putString("feedsVideoQbUrl", url);
    }

    public static int getTopBarHeight() {
        return ResourceUtils.getDimensionPixelSize(R.dimen.video_page_topbar_height);
    }

    /**
     * Scales the shorter screen side by 612/1080. For example, a 720 x 1280 screen gives 720 * 612
     * / 1080 = 408 pixels, and a 1080-wide screen gives 612.
     */
    public static int getCardWidth() {
        return (int) (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * 612 / 1080.0F);
    }

    public static String truncateText(String text, int maxLength) {
        return truncateTextWithEllipsis(text, maxLength, false);
    }

    /**
     * Cuts text to maxLength chars and optionally adds one ellipsis char after the cut. For
     * example, ("abcdef", 4, true) gives "abcd…", and null or empty input gives an empty string.
     */
    public static String truncateTextWithEllipsis(String text, int maxLength, boolean withEllipsis) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (text.length() > maxLength) {
            if (withEllipsis)
                text = text.substring(0, maxLength) + "…";
            else
                text = text.substring(0, maxLength);
        }
        return text;
    }

    public static String getVideoUrl(AppRecommendedVideo video) {
        String url = null;
        String videoId = "" + video.videoId;
        String author = video.author;
        if ((videoId != null) && (videoId.length() > 4)) {
            url = String.format("%s?vid=%s", new Object[]{"qb://video/feedsvideo", videoId});
        }
        if ((TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(author)))
            return author;
        return url;
    }

    /**
     * True for exactly five type codes: 102, 104, 105, 107 and 108.
     */
    public static boolean isFeedsVideoType(int type) {
        return (105 == type) || (102 == type) || (104 == type) || (107 == type) || (108 == type);
    }

    /**
     * Returns an image view showing the play icon, with separate normal and pressed tints and the
     * given click listener.
     */
    public static QBImageView createPlayButton(Context context, View.OnClickListener listener) {
        QBImageView imageView = new QBImageView(context, false);
        imageView.setImageNormalPressIds(R.drawable.videoPlayIcon, R.color.playButtonNormalTint, 0, R.color.playButtonPressedTint);
        imageView.setOnClickListener(listener);
        return imageView;
    }
}
