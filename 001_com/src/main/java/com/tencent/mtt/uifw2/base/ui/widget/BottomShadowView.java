package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * A plain view (dividers, custom-drawn rows) whose background is given as resource ids (see
 * QBSkinView). It can show a red badge (a dot, or a text) at its top right.
 */
public class BottomShadowView extends View implements QBSkinView {

    protected ImageResIds mQBViewResourceManager;
    private boolean mNeedTopRightIcon;
    private String mTopRightText;
    private int mTopRightOffsetX;
    private int mTopRightOffsetY;
    private int mTopRightRadius;
    private Paint mBadgePaint;

    public BottomShadowView(Context context) {
        this(context, true);
    }

    public BottomShadowView(Context context, boolean isSecondaryHome) {
        super(context);
        mQBViewResourceManager = new ImageResIds(this, isSecondaryHome);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    /**
     * Shows or hides the badge: text (null for a plain dot) offsetX from the right edge and
     * offsetY from the top, with corners of radiusDp.
     */
    public void setNeedtopRightIcon(boolean need, String text, int offsetX, int offsetY, int radiusDp) {
        mNeedTopRightIcon = need;
        mTopRightText = text;
        mTopRightOffsetX = offsetX;
        mTopRightOffsetY = offsetY;
        mTopRightRadius = ResourceUtils.dpToPx(radiusDp);
        invalidate();
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (!mNeedTopRightIcon) {
            return;
        }
        if (mBadgePaint == null) {
            mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        float radius = mTopRightRadius;
        float right = getWidth() - mTopRightOffsetX;
        float top = mTopRightOffsetY;
        mBadgePaint.setColor(Color.RED);
        if (mTopRightText == null || mTopRightText.length() == 0) {
            canvas.drawCircle(right - radius, top + radius, radius, mBadgePaint);
            return;
        }
        mBadgePaint.setTextSize(ResourceUtils.dpToPx(10));
        float textWidth = mBadgePaint.measureText(mTopRightText);
        float height = mBadgePaint.getTextSize() + radius;
        RectF r = new RectF(right - Math.max(height, textWidth + radius * 2), top, right, top + height);
        canvas.drawRoundRect(r, radius, radius, mBadgePaint);
        mBadgePaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = mBadgePaint.getFontMetrics();
        canvas.drawText(mTopRightText, r.centerX() - textWidth / 2, r.centerY() - (fm.ascent + fm.descent) / 2, mBadgePaint);
    }
}
