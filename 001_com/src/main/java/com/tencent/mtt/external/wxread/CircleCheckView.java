/*
 * Draws a filled circle in a color resolved from a resource id and, while selected, draws a
 * 3-pixel ring in the selected-ring color at the same radius. setSelected stores the state in a
 * field that onDraw reads. setColorResId resolves the color immediately. switchSkin resolves it
 * again from the stored id and schedules a redraw.
 */
package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.xiafan.R;

public class CircleCheckView extends BottomShadowView {
	Paint paint = null;
	int colorResId = 0;
	int color = 0;
	RectF bounds = null;
	Rect rect = null;
	boolean selected = false;

	public CircleCheckView(Context context) {
		super(context);

		paint = new Paint();
		bounds = new RectF();
		rect = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		super.setSelected(selected);
	}

	public void setColorResId(int colorResId) {
		this.colorResId = colorResId;
		this.color = ResourceUtils.getColor(this.colorResId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the width minus 10 and does not depend on the height; a 100x100 view
		// gets center (50,50) and radius 40.
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.color);
		paint.setStrokeWidth(centerX - 10);

		canvas.drawCircle(centerX, centerY, centerX - 10, paint);

		paint.setStyle(Paint.Style.STROKE);

		if (selected) {
			paint.setColor(ResourceUtils.getColor(R.color.selectedRingColor));
			paint.setStrokeWidth(3);
			canvas.drawCircle(centerX, centerY, centerX - 10, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		this.color = ResourceUtils.getColor(this.colorResId);
		postInvalidate();
	}
}
