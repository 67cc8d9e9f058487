/*
 * Builds the black header bar shown above a circle's feed. It is a 54dp row with the title on the
 * left and, when circle details exist, a "more" link on the right, followed by a one-pixel shadow
 * line. Clicks on the bar, the title and the link all land in onClick. State changes store an
 * alpha value that dispatchDraw paints as a black overlay over all children. While that overlay is
 * visible, clicks dismiss the action bar instead of opening the link.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoPlayController;
import com.tencent.mtt.browser.video.feedsvideo.view.OnStateListener;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class CircleHeaderView extends QBLinearLayout implements View.OnClickListener, OnStateListener  {
    private final CircleHeaderInfo headerData;
    private FeedsVideoPlayController actionBar;
    private final QBLinearLayout titleRow;
    /**
     * Reused on every draw so dispatchDraw allocates nothing; shadowAlpha comes from
     * onStateChanged and may lie outside 0..255.
     */
    private Paint shadowPaint = new Paint();
    private Rect shadowRect = new Rect();
    private int shadowAlpha = 0;



    public CircleHeaderView(Context context, CircleHeaderInfo headerData) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        this.headerData = headerData;

        titleRow = new QBLinearLayout(getContext());
        titleRow.setOrientation(HORIZONTAL);
        addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FeedsVideoPager.headerHeight));

        // The title is added first so it sits left of the more link; its weight of 1 lets it take
        // whatever width the link leaves.
        addTitle();
        addMoreLink();

        BottomShadowView bottomShadow = new BottomShadowView(getContext());
        LayoutParams bottomShadowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        bottomShadow.setBackgroundNormalIds(0, R.color.bottomShadow);
        addView(bottomShadow, bottomShadowParams);

        // The bar as a whole is clickable too; its id is never set here, so a tap on it only
        // matters while the overlay shows.
        setOnClickListener(this);

    }

    private void addMoreLink() {
        // Without circle info no link is added at all. With info but an empty circleDesc, an empty
        // clickable container is still added, and onClick ignores taps on it because it checks
        // circleDesc again.
        if (headerData.circleInfo != null) {
            QBLinearLayout moreLink = new QBLinearLayout(getContext());
            moreLink.setOrientation(HORIZONTAL);
            moreLink.setClickable(true);
            moreLink.setOnClickListener(this);
            moreLink.setId(1);
            moreLink.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            LayoutParams moreLinkParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            moreLinkParams.rightMargin = ResourceUtils.dip2px(8);
            titleRow.addView(moreLink, moreLinkParams);

            if (!TextUtils.isEmpty(headerData.circleInfo.circleDesc) ) {
                QBTextView more = new QBTextView(getContext());

                more.setTextSize(ResourceUtils.dip2px(14));
                more.setTextColor(ResourceUtils.getColor(R.color.primaryText));
                more.setMaxLines(1);
                more.setText("更多相关资讯");
                more.setGravity(Gravity.CENTER_VERTICAL);
                // Capped at half the window width, e.g. 540px on a 1080px window, and cut in the
                // middle when longer.
                more.setMaxWidth(ScreenUtils.getWindowWidth() / 2);
                more.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                moreLink.addView(more, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                QBImageView arrow = new QBImageView(getContext());
                arrow.setAlpha(0.8f);
                arrow.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.moreArrow));

                LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                arrowParams.leftMargin = ResourceUtils.dip2px(5);
                moreLink.addView(arrow, arrowParams);
            }


        }
    }

    private void addTitle() {
        QBTextView title = new QBTextView(getContext());
        title.setTextSize(ResourceUtils.dip2px(18));
        title.setTextColor(ResourceUtils.getColor(R.color.primaryText));
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER_VERTICAL);

        title.setText(headerData.title);
        // Title taps reach onClick but the title has no id 1, so they only dismiss the action bar
        // while the overlay shows.
        title.setOnClickListener(this);

        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        LayoutParams titleParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.weight = 1;
        titleParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.horizontalMargin);
        titleParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.horizontalMargin);
        titleRow.addView(title, titleParams);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A positive alpha means the overlay is visible; the tap then only closes the action bar,
        // if one is set, and never opens the link.
        if (shadowAlpha > 0) {
            if (actionBar != null) {
                actionBar.dismiss();
            }
        } else {
            if (viewId == 1 && headerData.circleInfo != null && !TextUtils.isEmpty(headerData.circleInfo.circleDesc)) {
                StatManager.getInstance().statUserBehavior("AWSP087");
                FeedsVideoUtils.openFeedsUrl(headerData.circleInfo.circleDesc);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Dark overlay on top of the children, its alpha set through onStateChanged
        canvas.save();
        // Clamp to a valid colour alpha: 300 becomes 255 and -20 becomes 0; at 0 the rectangle
        // draws fully transparent.
        int alpha = Math.max(0, Math.min(255, shadowAlpha));
        shadowPaint.setColor(Color.argb(alpha, 0, 0, 0));

        shadowRect.set(0, 0, getWidth(), getHeight());

        canvas.drawRect(shadowRect, shadowPaint);

        canvas.restore();
    }

    @Override
    public void onStateChanged(int alpha, boolean isSelected) {
        // postInvalidate rather than invalidate, so the call works off the UI thread; the next
        // dispatchDraw picks up the new alpha.
        this.shadowAlpha = alpha;
        postInvalidate();
    }
}
