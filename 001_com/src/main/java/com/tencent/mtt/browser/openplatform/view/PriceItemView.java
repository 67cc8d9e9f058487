/*
 * A single price tile: a hidden badge, a count label and a price label placed by QBAutoLayout
 * params, drawn over a rounded box that the tile paints itself. bindInfo writes a GQBInfo's count
 * and price, each with a unit string, into the labels, and keeps the info for
 * OpenPlatformRechargeView.onClick to read. index holds the position passed in at construction.
 * switchSkin reloads the border and fill colors and redraws.
 */
package com.tencent.mtt.browser.openplatform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.openplatform.MTT.GQBInfo;
import com.tencent.mtt.uifw2.base.resource.TypefaceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.layout.QBAutoLayout;
import com.tencent.xiafan.R;


public class PriceItemView extends QBAutoLayout
{
    public QBAutoLayout.Params leftParams;
    public QBAutoLayout.Params centerParams;
    public QBAutoLayout.Params rightParams;

    QBTextView badgeView = null;
    QBTextView countView = null;
    QBTextView priceView = null;

    /**
     * Serves as both the inset of the box and the width of the border stroke in onDraw.
     */
    private final int padding = ResourceUtils.getDimensionPixelOffset(R.dimen.priceItemBorderWidth);
    /**
     * The Paint and RectF are reused on every draw, so onDraw allocates nothing.
     */
    Paint paint = new Paint();
    RectF rect = new RectF();
    int strokeColor = ResourceUtils.getColor(R.color.priceItemBorderColor);
    int cornerRadius = ResourceUtils.getDimensionPixelSize(R.dimen.priceItemCornerRadius);
    int fillColor = ResourceUtils.getColor(R.color.priceItemFillColor);

    public GQBInfo info = null;
    public int index = 0;

    public PriceItemView (Context context, int index)
    {
        super(context);
        QBAutoLayout.applyLayout(context, this, "com.tencent.mtt.browser.account");
        // A transparent background leaves the rounded box from onDraw as the only fill.
        setBackgroundColor(0);
        this.index = index;
        initViews();
    }

    private void initViews()
    {
        badgeView = new QBTextView(getContext());
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setPadding(0,0,0,0);
        badgeView.setFocusable(false);
        badgeView.setIncludeFontPadding(false);
        badgeView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.priceItemBadgeTextSize));
        badgeView.setTextColorNormalIds(R.color.priceItemBadgeTextColor);
        // Starts hidden, and bindInfo does not show it.
        badgeView.setVisibility(View.GONE);
        badgeView.setBackgroundNormalIds(R.drawable.priceItemBadgeBackground, 0);
        badgeView.setUseMaskForNightMode(true);
        addView(badgeView, leftParams);

        countView = new QBTextView(getContext());
        countView.setGravity(Gravity.CENTER);
        countView.setFocusable(false);
        countView.setTypeface(TypefaceUtils.getTypeface(getContext(), "QBNumber-Regular"));
        countView.setIncludeFontPadding(false);
        countView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.priceItemCountTextSize));
        countView.setTextColorNormalIds(R.color.priceItemCountTextColor);
        addView(countView, centerParams);

        priceView = new QBTextView(getContext());
        priceView.setTypeface(TypefaceUtils.getTypeface(getContext(), "QBNumber-Regular"));
        priceView.setGravity(Gravity.CENTER);
        priceView.setFocusable(false);
        priceView.setIncludeFontPadding(false);
        priceView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.priceItemPriceTextSize));
        priceView.setTextColorNormalIds(R.color.priceItemPriceTextColor);
        addView(priceView, rightParams);
    }

    public void bindInfo(GQBInfo inf)
    {
        // Price 6 becomes "6" followed by the priceUnit string; the count is joined to countUnit
        // the same way.
        String price = inf.price + ResourceUtils.getString(R.string.priceUnit);
        String count = inf.count + ResourceUtils.getString(R.string.countUnit);
        countView.setText(count);
        priceView.setText(price);
        // Stored after the labels are set; before the first bind, info is null and onClick treats
        // the tile as not ready.
        info = inf;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The stroke is centred on the rect edge, so with padding 2 on a 100 px wide tile the box
        // spans 2 to 98 and the border covers 1 to 3 and 97 to 99.
        rect.set(padding, padding, getWidth() - padding, getHeight() - padding);
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // The fill is drawn first and the border over it, so the stroke covers the edge of the
        // fill.
        rect.set(padding, padding, getWidth() - padding, getHeight() - padding);
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(padding);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        // The border switches to a skin-specific color while the fill is re-read from the same
        // resource; invalidate makes onDraw use the new values.
        strokeColor = ResourceUtils.getColor(R.color.priceItemBorderSkinColor);
        fillColor = ResourceUtils.getColor(R.color.priceItemFillColor);
        invalidate();
    }
}
