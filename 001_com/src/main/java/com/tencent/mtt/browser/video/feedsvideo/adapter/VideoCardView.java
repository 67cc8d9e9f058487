/*
 * Builds one row of the vertical video list in code. On the left is a weighted text column with a
 * title of up to two lines and a single-line author. On the right is a fixed-size cover frame
 * whose image fills it, with a duration badge in the bottom-end corner on a translucent dark
 * backing. The adapter fills the public child views directly when binding, and the row draws its
 * own thin bottom divider.
 */
package com.tencent.mtt.browser.video.feedsvideo.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import com.tencent.xiafan.R;

public class VideoCardView extends QBLinearLayout {

    /**
     * horizontalPadding 水平内边距，titleTopMargin 作者的上外边距，sideMargin 右和左外边距
     */
    public static final int horizontalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.video_item_padding);
    /**
     * Like every static size here, this is read in pixels once when the class is initialised and
     * shared by all rows.
     */
    public static final int titleTopMargin = ResourceUtils.getDimensionPixelSize(R.dimen.video_author_top_margin);
    public static final int sideMargin = ResourceUtils.getDimensionPixelSize(R.dimen.video_cover_side_margin);
    /**
     * 时长文字左右内边距
     */
    public static final int textPadding = ResourceUtils.getDimensionPixelSize(R.dimen.video_duration_padding);
    /**
     * 标题字体大小
     */
    public static final int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.video_list_title_text_size);
    public static final int durationTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.video_small_text_size);
    /**
     * 高度：封面高度，标题高度，时长高度
     */
    public static final int coverHeight = ResourceUtils.getDimensionPixelSize(R.dimen.video_list_cover_height);
    public static final int titleHeight = ResourceUtils.getDimensionPixelSize(R.dimen.video_title_height);
    public static final int durationHeight = ResourceUtils.getDimensionPixelSize(R.dimen.video_duration_height);

    /**
     * 宽度
     */
    public static final int baseWidth = ResourceUtils.getDimensionPixelSize(R.dimen.video_list_base_width);
    public static final int coverWidth = ResourceUtils.getDimensionPixelSize(R.dimen.video_list_cover_width);
    /**
     * Aliases baseWidth, not coverWidth; BaseVideoListAdapter reads it as its cardPadding.
     */
    public static final int coverWidthAlias = baseWidth;

    /**
     * Read from the same dimension as horizontalPadding, so the divider starts in line with the
     * padded content.
     */
    private int dividerStartX = ResourceUtils.getDimensionPixelOffset(R.dimen.video_item_padding);
    /**
     * Reused across draws; its colour is set in onDraw.
     */
    private Paint dividerPaint = new Paint();

    /**
     * Public so the adapter can bind text and the cover URL without accessors.
     */
    public QBTextView titleView;
    public QBTextView authorView;
    public AsyncImageView coverImage;
    public QBTextView durationView;

    public VideoCardView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        setBackgroundNormalIds(0, R.color.video_light_color);

        QBLinearLayout contentLayout = new QBLinearLayout(context);
        // Width 0, height -1 (match parent) and weight 1: the column takes whatever width is left
        // after the fixed cover.
        LinearLayout.LayoutParams contentLp = new LayoutParams(0, -1, 1);
        // This right margin plus the cover's left margin leaves a gap of 2 × sideMargin between
        // text and cover.
        contentLp.setMargins(0, horizontalPadding, sideMargin, 0);
        contentLayout.setLayoutParams(contentLp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);

        titleView = new QBTextView(context);
        // Fixed height, with two lines and end ellipsis, so a long title does not push the author
        // line down.
        LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        titleView.setLayoutParams(titleLp);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setMaxLines(2);
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(titleTextSize);
        titleView.setTextColorNormalIds(R.color.video_title_text_color);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        contentLayout.addView(titleView);

        authorView = new QBTextView(context);
        LayoutParams authorLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        authorLp.topMargin = titleTopMargin;
        authorView.setLayoutParams(authorLp);
        authorView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        authorView.setMaxLines(1);
        authorView.setSingleLine();
        authorView.setIncludeFontPadding(false);
        authorView.setTextSize(durationTextSize);
        authorView.setTextColor(0xff4a4a4a);
        contentLayout.addView(authorView);

        QBFrameLayout coverLayout = new QBFrameLayout(context);
        LinearLayout.LayoutParams coverLp = new LayoutParams(coverWidth, coverHeight);
        coverLp.leftMargin = sideMargin;
        // The cover is centred vertically, while the text column stretches to the full row height.
        coverLp.gravity = Gravity.CENTER_VERTICAL;
        coverLayout.setLayoutParams(coverLp);
        addView(coverLayout);

        coverImage = new AsyncImageView(context);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        coverImage.setLayoutParams(imageParams);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        coverImage.initDefaultBg();
        coverLayout.addView(coverImage);

        durationView = new QBTextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, durationHeight);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        durationView.setLayoutParams(params);
        durationView.setPadding(textPadding, 0, textPadding, 0);
        // A half-transparent black backing keeps the duration readable over any cover image.
        durationView.setBackgroundColor(0x80000000);
        durationView.setGravity(Gravity.CENTER);
        durationView.setTextColorNormalIds(R.color.video_duration_text_color);
        durationView.setTextSize(durationTextSize);
        coverLayout.addView(durationView);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 底部分割线
        dividerPaint.setColor(0xffd0d8e4);
        // Draws across the bottom pixel row, from dividerStartX to the right edge, before the
        // children are drawn.
        canvas.drawLine(dividerStartX, getHeight() - 1, getWidth() - 1, getHeight() - 1, dividerPaint);
        super.onDraw(canvas);
    }
}
