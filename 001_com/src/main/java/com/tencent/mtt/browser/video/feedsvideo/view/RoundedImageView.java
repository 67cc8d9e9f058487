/*
 * Frames an AsyncImageView inset by borderWidth on every side. dispatchDraw fills a circle or
 * rounded rectangle in maskColor behind it, so the uncovered inset shows as a ring. The image's
 * own corner radius is kept at radius minus borderWidth so the inner edge follows the outer one.
 * setUrl hands the address to the async image.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.xiafan.R;

public class RoundedImageView extends QBFrameLayout {
    Paint paint = new Paint();
    public AsyncImageView imageView = null;
    /**
     * Default ring color, replaced by setMaskColor.
     */
    int maskColor = 0xffe1e6ef;
    int borderWidth = ResourceUtils.getDimensionPixelSize(R.dimen.imageBorderWidth);
    float radius = 0;
    /**
     * 2 draws the ring as a circle; any other mode draws a rectangle rounded at radius.
     */
    int roundMode = 2;

    public RoundedImageView(Context context) {
        super(context);
        paint.setAntiAlias(true);

        imageView = new AsyncImageView(getContext(), true);
        imageView.setPlaceHolderDrawable(new ColorDrawable(0xff9b9b9b));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, params);
        // Applies the default border to the image just added, turning that width into its margins.
        setBorderWidth(borderWidth);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // For example, radius 20 with border 2 gives the image radius 18. setBorderWidth
        // recomputes the same difference, so the two setters can be called in either order.
        imageView.setRadius(radius - borderWidth);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        imageView.setRadius(radius - this.borderWidth);

        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imageParams.rightMargin = this.borderWidth;
        imageParams.leftMargin = this.borderWidth;
        imageParams.topMargin = this.borderWidth;
        imageParams.bottomMargin = this.borderWidth;
        // Removing and re-adding the image makes the changed margin params take effect.
        removeView(imageView);
        addView(imageView, imageParams);
    }

    public void setRoundMode(int mode) {
        roundMode = mode;
        invalidate();
    }

    public void setMaskColor(int color) {
        // Unlike setRoundMode this does not invalidate, so the new color shows on the next draw.
        maskColor = color;
    }

    // Fills a circle behind the inset image so it shows as a ring of borderWidth
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // For example, a 100×80 view gives cx 50 and cy 40, and a circle of radius min(50, 40) =
        // 40.
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        paint.setColor(maskColor);
        if (roundMode == 2) {
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        } else {
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
        }
        // Children are drawn after the mask so the image sits on top of it.
        super.dispatchDraw(canvas);
    }

    public void setUrl(String url) {
        imageView.setUrl(url);
    }

}
