/*
 * Draws a download progress bar for a SkinItemView: a full-size rounded track, then a rounded fill
 * whose width is the item's downloadedSize fraction of skinSize. source must be set before the
 * first draw.
 */
package com.tencent.mtt.external.setting.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class SkinProgressView extends View {
    public SkinItemView source;
    private Paint progressPaint;
    private Paint trackPaint;

    public SkinProgressView(Context context) {
        super(context);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(-14382094);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(-1);
    }

    public void draw(Canvas canvas) {
        canvas.drawRoundRect(new RectF(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight()), 5.0F, 5.0F, trackPaint);
        if (source.skinSize > 0L) {
            // Example: width 200 with 30 of 120 downloaded gives 200 * 30 / 120 - 1 = 49 px using
            // long arithmetic; the skinSize check rules out division by zero.
            canvas.drawRoundRect(new RectF(1.0F, 1.0F, (float) (this.getWidth() * source.downloadedSize / source.skinSize - 1L), (float) (this.getHeight() - 1)), 5.0F, 5.0F, progressPaint);
        }

        super.draw(canvas);
    }
}
