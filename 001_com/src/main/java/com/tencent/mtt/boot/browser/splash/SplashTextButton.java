/*
 * Button drawn by hand in onDraw, in order: a background drawable, a centred icon, centred text,
 * an optional outline and a press overlay. shapeType 1 is a circle, 2 a rounded rectangle and 3 a
 * rectangle. When pressed, the background and icon are drawn at alpha 0x99 (153 of 255). Touch
 * down, up and cancel request a redraw so the pressed look follows the finger. onDraw needs the
 * paint field to be set.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class SplashTextButton extends View {
    private int backgroundResId;
    private Drawable background;
    private Drawable icon;
    String text;
    int textSize;
    int textColor;
    int shapeType;
    int cornerRadius;
    int strokeColor;
    int pressedColor;
    Paint paint;
    Paint.FontMetricsInt fontMetrics;
    RectF rect;

    public SplashTextButton(Context context) {
        super(context);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setBackgroundResource(int resourceId) {
        // Resource 0 always clears the background, and an unchanged non-zero id is not reloaded.
        if (resourceId == 0 || resourceId != backgroundResId) {
            setBackgroundDrawable(resourceId != 0 ? getResources().getDrawable(resourceId) : null);
            backgroundResId = resourceId;
        }
    }

    /**
     * Keeps the drawable in a field instead of passing it to View, so only onDraw paints it, with
     * the pressed alpha.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        background = d;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean superReturn = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // Press state changes on these actions, so the view is redrawn to match.
            postInvalidate();
        }
        return superReturn;
    }

    protected void onDraw(Canvas canvas) {
        Paint paint = this.paint;
        boolean isPressed = isPressed();
        int iAlpha = isPressed ? 0x99 : 0xff;

        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.setAlpha(iAlpha);
            background.draw(canvas);
        }
        if (icon != null) {
            int imgWidth = icon.getIntrinsicWidth();
            int imgHeight = icon.getIntrinsicWidth();
            // Centring example: a width of 100 and an icon 40 wide give an offset of 30, and the
            // bounds run from 30 to 70.
            int offsetx = (getWidth() - imgWidth) / 2;
            int offsety = (getHeight() - imgHeight) / 2;
            icon.setBounds(offsetx, offsety, offsetx + imgWidth, offsety + imgHeight);
            icon.setAlpha(iAlpha);
            icon.draw(canvas);
        }
        paint.setAlpha(iAlpha);
        drawText(canvas, paint);
        if (isPressed) {
            paint.setAlpha(0xff);
        }

        // A stroke colour of 0 turns the outline off. The style goes back to FILL so the overlay
        // below is filled.
        if (strokeColor != 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            drawShape(canvas, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        // Drawn last, so the overlay covers the background, icon and text while pressed.
        if (pressedColor != 0 && isPressed) {
            paint.setColor(pressedColor);
            drawShape(canvas, paint);
        }
    }

    private void drawText(Canvas canvas, Paint paint) {
        if (text != null) {
            paint.setStrokeWidth(1);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            if (fontMetrics == null) {
                fontMetrics = new Paint.FontMetricsInt();
            }
            paint.getFontMetricsInt(fontMetrics);
            // The baseline is placed so text sits vertically centred. top is negative and bottom
            // positive: with height 100, top -30 and bottom 8, (100 - 8 + 30) / 2 = 61.
            int offsety = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
            // The x value is the centre because the alignment was set to CENTER.
            canvas.drawText(text, getWidth() / 2, offsety, paint);
        }
    }

    void drawShape(Canvas canvas, Paint paint) {
        int width = getWidth();
        int height = getHeight();
        if (shapeType == 1) {
            // The radius is half the width, so in a view that is not square the circle follows the
            // width.
            canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        } else if (shapeType == 2) {
            // The RectF is allocated once and reused on later draws. Shape types other than 1, 2
            // and 3 draw nothing.
            if (rect == null) {
                rect=new RectF();
            }
            rect.set(0, 0, width, height);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else if (shapeType == 3) {
            if (rect == null) {
                rect = new RectF();
            }
            rect.set(0, 0, width, height);
            canvas.drawRect(rect, paint);
        }
    }
}
