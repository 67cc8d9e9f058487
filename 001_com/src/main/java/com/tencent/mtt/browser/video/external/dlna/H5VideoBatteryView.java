/*
 * An ImageView that, unless hidden is set, paints a filled rectangle in the battery_fill color
 * over its normal drawing. The rectangle's edges come from dimension resources read when the view
 * is built.
 */
package com.tencent.mtt.browser.video.external.dlna;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

public class H5VideoBatteryView extends ImageView {

	private final int right = ResourceUtils.getDimensionPixelSize(R.dimen.battery_right);
	private final int top = ResourceUtils.getDimensionPixelSize(R.dimen.battery_top);
	private final int bottom = ResourceUtils.getDimensionPixelSize(R.dimen.battery_bottom);
	private final int left = ResourceUtils.getDimensionPixelSize(R.dimen.battery_left);
	public boolean hidden = false;
	private Paint paint = new Paint();

	/**
	 * Left edge of the fill; it starts at left and nothing shown here changes it.
	 */
	private int batteryLeft = left;

	public H5VideoBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updatePaint();
	}

	public H5VideoBatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updatePaint();
	}

	/**
	 * Reloads the fill color, so callers can call it again after resources change.
	 */
	public void updatePaint() {
		paint.setColor(ResourceUtils.getColor(R.color.battery_fill));
	}

	@Override
	public void draw(Canvas canvas) {
		// The image is drawn first, so the rectangle lands on top of it.
		super.draw(canvas);
		if (hidden) {
			return;
		}
		canvas.drawRect(batteryLeft, top, right, bottom, paint);
	}
}
