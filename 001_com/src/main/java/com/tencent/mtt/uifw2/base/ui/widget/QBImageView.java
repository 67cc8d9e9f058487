package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * An ImageView whose image and background are given as resource ids: an image id with a colour id
 * shows the image tinted by the colour, per state (see ImageResIds).
 */
public class QBImageView extends ImageView implements QBSkinView {

    protected ImageResIds mQBImageViewResourceManager;

    /** setImageSize: the image is drawn centred at this size; 0 keeps its own size. */
    private int mImageWidth;
    private int mImageHeight;

    /** The red badge at the top right corner, with optional text, offset from that corner. */
    private boolean mNeedTopRightIcon;
    private String mTopRightText;
    private int mTopRightOffsetX;
    private int mTopRightOffsetY;
    private Paint mBadgePaint;

    public QBImageView(Context context) {
        this(context, true);
    }

    public QBImageView(Context context, boolean isSecondaryHome) {
        super(context);
        mQBImageViewResourceManager = new ImageResIds(this, isSecondaryHome);
    }

    public QBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mQBImageViewResourceManager = new ImageResIds(this, true);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBImageViewResourceManager;
    }

    public void setImageNormalIds(int image) {
        setImageNormalIds(image, 0);
    }

    public void setImageNormalIds(int image, int color) {
        mQBImageViewResourceManager.setImageIds(image, color, 0, 0, 0, 255);
    }

    public void setImageNormalIntIds(int image) {
        setImageNormalIds(image, 0);
    }

    public void setImageNormalIntIds(int image, int color) {
        setImageNormalIds(image, color);
    }

    public void setImageNormalPressIds(int image, int color, int pressImage, int pressColor) {
        mQBImageViewResourceManager.setImageIds(image, color, pressImage, pressColor, 0, 255);
    }

    public void setImageIds(int image, int color, int pressImage, int pressColor) {
        setImageNormalPressIds(image, color, pressImage, pressColor);
    }

    public void setImageNormalPressIntIds(int image, int color, int pressImage, int pressColor) {
        setImageNormalPressIds(image, color, pressImage, pressColor);
    }

    /** image, then the pressed image and the pressed colour. */
    public void setImageNormalPressIntIds(int image, int pressImage, int pressColor) {
        setImageNormalPressIds(image, 0, pressImage, pressColor);
    }

    public void setImageNormalPressDisableIds(int image, int color, int pressImage, int pressColor) {
        setImageNormalPressIds(image, color, pressImage, pressColor);
    }

    public void setImageNormalPressDisableIds(int image, int color, int pressImage, int pressColor,
                                              int disabledImage, int disabledAlpha) {
        mQBImageViewResourceManager.setImageIds(image, color, pressImage, pressColor, disabledImage, disabledAlpha);
    }

    public void setImageNormalPressDisableIntIds(int image, int color, int pressImage, int pressColor,
                                                 int disabledImage, int disabledAlpha) {
        setImageNormalPressDisableIds(image, color, pressImage, pressColor, disabledImage, disabledAlpha);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        requestLayout();
        invalidate();
    }

    public void setNeedTopRightIcon(boolean need) {
        setNeedtopRightIcon(need, null, 0, 0);
    }

    /**
     * Shows or hides the badge; text (may be null for a plain dot) is drawn in it. The badge sits
     * offsetX from the right edge and offsetY from the top.
     */
    public void setNeedtopRightIcon(boolean need, String text, int offsetX, int offsetY) {
        mNeedTopRightIcon = need;
        mTopRightText = text;
        mTopRightOffsetX = offsetX;
        mTopRightOffsetY = offsetY;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mImageWidth > 0 && mImageHeight > 0) {
            setMeasuredDimension(
                    resolveSize(mImageWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(mImageHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d != null && mImageWidth > 0 && mImageHeight > 0) {
            int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mImageWidth) / 2;
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mImageHeight) / 2;
            d.setBounds(left, top, left + mImageWidth, top + mImageHeight);
            d.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
        if (mNeedTopRightIcon) {
            drawTopRightIcon(canvas);
        }
    }

    private void drawTopRightIcon(Canvas canvas) {
        if (mBadgePaint == null) {
            mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        float radius = ResourceUtils.dpToPx(4);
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
        float width = Math.max(height, textWidth + radius * 2);
        RectF r = new RectF(right - width, top, right, top + height);
        canvas.drawRoundRect(r, height / 2, height / 2, mBadgePaint);
        mBadgePaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = mBadgePaint.getFontMetrics();
        canvas.drawText(mTopRightText, r.centerX() - textWidth / 2, r.centerY() - (fm.ascent + fm.descent) / 2, mBadgePaint);
    }
}
