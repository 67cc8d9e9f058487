/*
 * Draws a centered caption for a web view: an optional line with the current page's host put into
 * a format string, and below it an icon followed by a fixed label. draw() calls refresh() first.
 * refresh() reloads colors, icon and row height only when the night state changes or no icon is
 * loaded yet, and rebuilds the host line only when the view's URL differs from the last one seen.
 * computeY() places the block near the top or the bottom of the bounds.
 */
package com.tencent.mtt.browser.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.lang.ref.WeakReference;
import com.tencent.xiafan.R;

public class HostTitleDrawable extends Drawable {
    /**
     * Held weakly so the drawable does not keep the web view reachable; refresh() checks get() for
     * null before using it.
     */
    private WeakReference<IX5WebView> viewRef;
    private int bgColor;
    private int textColor;
    private final int padding = ResourceUtils.getDimensionPixelSize(R.dimen.host_title_padding);
    private final int gap = ResourceUtils.getDimensionPixelSize(R.dimen.host_title_icon_gap);
    private final int itemSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.host_title_line_spacing);
    private final int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.host_title_top_margin);
    private final int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.host_title_text_size);
    private final int iconSize = textSize;

    private int textWidth = 0;
    private int hostWidth = 0;
    private Drawable icon;
    private String label;
    private String hostText;
    /**
     * URL the host line was last built from; refresh() skips the rebuild while it is unchanged.
     */
    private String lastUrl;
    private boolean topAligned;
    /**
     * Height of one row, set in refresh() to the larger of the text height and the icon size.
     */
    private int lineHeight = textSize;

    private Paint paint;

    private boolean isNight = false;
    private boolean nightModeEnabled = true;

    public HostTitleDrawable(IX5WebView view, boolean top, boolean enableNightMode) {
        this.viewRef = new WeakReference<IX5WebView>(view);
        this.nightModeEnabled = enableNightMode;
        this.topAligned = top;
        label = ResourceUtils.getString(R.string.host_title_label);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        textWidth = StringUtils.getStringWidth(label, textSize);
    }

    public void refresh() {
        // Night resources are used only when night mode is enabled and the skin manager reports
        // the default skin.
        boolean night = nightModeEnabled ? SkinManager.getInstance().isDefaultSkin() : false;
        // icon starts null, so the first refresh always loads resources; if the icon resource
        // yields null, the load repeats on each refresh.
        if(isNight != night || icon == null) {
            isNight = night;
            bgColor = ResourceUtils.getColor(night ? R.color.host_title_bg_night : R.color.host_title_bg);
            textColor = ResourceUtils.getColor(night ? R.color.host_title_text_night : R.color.host_title_text);
            icon = ResourceUtils.getDrawable(night ? R.drawable.host_title_icon_night : R.drawable.host_title_icon);
            lineHeight = StringUtils.getStringHeight(textSize);

            if(icon != null) {
                icon.setBounds(0, 0, iconSize, iconSize);
                // Example: text height 34 and icon size 36 give a row height of 36.
                lineHeight = lineHeight > iconSize ? lineHeight : iconSize;
            }
        }

        if(viewRef.get() != null && !TextUtils.equals(lastUrl, viewRef.get().getUrl())) {
            lastUrl = viewRef.get().getUrl();
            String format = ResourceUtils.getString(R.string.host_title_format);
            String host = UrlUtils.getHost(viewRef.get().getUrl());
            if(!TextUtils.isEmpty(host)) {
                int formatWidth = StringUtils.getStringWidth(format, textSize);
                // The host is cut with a trailing ellipsis so that it and the format text fit
                // within the view width less padding on both sides; width 720, padding 24 and
                // format width 100 leave 572 pixels.
                int maxHostWidth = viewRef.get().getView().getWidth() - padding * 2 - formatWidth;
                hostText = StringUtils.getWrapString(host != null ? host: "", textSize, maxHostWidth, TextUtils.TruncateAt.END);
                hostText = String.format(ResourceUtils.getString(R.string.host_title_format), hostText != null ? hostText : "");
                // Measured after formatting because draw() centers the whole formatted line.
                hostWidth = StringUtils.getStringWidth(hostText, textSize);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        refresh();
        canvas.save();
        final Rect r = getBounds();

        canvas.drawColor(bgColor);

        int topY = computeY();

        paint.setColor(textColor);

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Centers the font's top-to-bottom extent in one row: with row 40, top -30 and bottom 8
        // the text spans 38, leaving 1 above, so the baseline is topY + 1 + 30 = topY + 31.
        int baseline = topY + (lineHeight - metrics.bottom + metrics.top) / 2 - metrics.top;
        int startX = (r.width() - hostWidth) / 2;
        int drawY = baseline;
        if(!TextUtils.isEmpty(hostText)) {
            canvas.drawText(hostText, startX, drawY, paint);
            // The icon row moves down only when a host line was drawn; otherwise it takes the
            // first row.
            topY += lineHeight + itemSpacing;
        }

        int width = textWidth + gap;
        int offset = 0;
        if(icon != null) {
            canvas.save();
            width += iconSize;
            // Centers icon, gap and label as one group: label 100, gap 8 and icon 30 in 720-wide
            // bounds give width 138 and startX 291, so the label starts at 291 + 30 + 8 = 329.
            startX = (r.width() - width) / 2;
            // The inner save/restore keeps this translation away from the label, which is drawn in
            // untranslated coordinates.
            canvas.translate(startX, topY);
            icon.draw(canvas);
            canvas.restore();
            offset = iconSize;
        }
        baseline = topY + (lineHeight - metrics.bottom + metrics.top) / 2 - metrics.top;
        canvas.drawText(label, startX + offset + gap, baseline, paint);

        canvas.restore();
    }

    private int computeY() {
        Rect r = getBounds();
        // Bottom alignment reserves two rows even without a host line: height 800, row 40, spacing
        // 10 and margin 20 give 800 - 110 = 690.
        return topAligned ? r.top + topMargin : r.height() - (2 * lineHeight + itemSpacing + topMargin);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
