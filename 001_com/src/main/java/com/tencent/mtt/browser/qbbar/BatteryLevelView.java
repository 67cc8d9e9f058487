/*
 * Draws a one-line bar: a title on the left, a centred subtitle, and on the right a status icon
 * with a network icon to its left. onLayout and layoutIcons compute positions and store them in
 * the coordinate fields, and dispatchDraw paints from those stored values. setBatteryLevel and
 * setNetworkIcon swap icons, lay the icons out again when an icon instance changes, and post a
 * redraw. While the device is not charging, a filled rectangle drawn over the status icon shows
 * the battery level.
 */
package com.tencent.mtt.browser.qbbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

class BatteryLevelView extends View
{
	private int viewWidth, viewHeight;
	public String title;
	public String subtitle;
	public int titleX, titleY;
	public int subtitleX, subtitleY;
	public int networkIconX, networkIconY;
	public int statusIconX, statusIconY;
	private int titleTextSize;
	private int subtitleTextSize;
	private int padding;
	private int textColor;
	/**
	 * Shared by measureTextHeight and dispatchDraw. Each of them overwrites it, so it only holds
	 * the metrics read last.
	 */
	private Paint.FontMetricsInt fontMetrics;

	private int barColor;
	private int barTop;
	private int barBottom;
	private int barMinX;
	private int barMaxX;
	private int levelOffset;
	public Drawable networkIcon;
	private Drawable statusIcon;
	public boolean charging;
	Drawable chargingIcon;
	Drawable batteryIcon;
	private Paint paint;
	Paint measurePaint;

	BatteryLevelView(Context context)
	{
		super(context);
		paint = new Paint();
		measurePaint = new Paint();
		fontMetrics = new Paint.FontMetricsInt();
	}

	public void setNetworkIcon(Drawable icon)
	{
		if (icon != networkIcon)
		{
			networkIcon = icon;
			layoutIcons();
			postInvalidate();
		}
	}

	public void setBatteryLevel(int level, boolean charge)
	{
		// The level is clamped to 0..100, so the -1 that QBbarManager passes for an unknown level
		// draws an empty bar.
		level = Math.max(0, level);
		level = Math.min(100, level);
		// Left edge of the level bar, measured from the status icon's left side; the bar always
		// ends at barMaxX. With barMinX 4, barMaxX 24 and level 50: 24 - (int)(0.5 * 20) = 14, so
		// the bar covers 14..24, half of the 20-pixel track. Level 100 gives barMinX and level 0
		// an empty bar.
		levelOffset = barMaxX - (int) (level / 100f * (barMaxX - barMinX));
		boolean iconChanged = false;
		// Icon selection runs only when the charging state flips, or on the first call while
		// statusIcon is still null. Both drawables are loaded on first use and then reused.
		if (charging != charge || statusIcon == null)
		{
			Drawable iconToChange = null;
			if (charge)
			{
				if (chargingIcon == null)
					chargingIcon = ResourceUtils.getDrawable(R.drawable.batteryCharging);
				iconToChange = chargingIcon;
			}
			else
			{
				if (batteryIcon == null)
					batteryIcon = ResourceUtils.getDrawable(R.drawable.batteryNormal);
				iconToChange = batteryIcon;
			}
			if (iconToChange != statusIcon)
				iconChanged = true;
			statusIcon = iconToChange;
			charging = charge;
			// A new icon may have a different intrinsic size, which also moves the network icon,
			// so both are placed again.
			if (iconChanged)
				layoutIcons();
		}
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Positions are recomputed only when the bounds change; the setters that swap icons call
		// layoutIcons themselves.
		if (changed)
		{
			viewWidth = right - left;
			viewHeight = bottom - top;
			titleX = padding;
			// Centres the text box vertically. measureTextHeight returns descent minus ascent, so
			// with ascent -30 and descent 8 the box is 38 pixels tall, and in a 50-pixel view
			// titleY is 6.
			titleY = (viewHeight - measureTextHeight(titleTextSize)) / 2;
			paint.setAntiAlias(true);
			paint.setTextSize(subtitleTextSize);
			paint.setColor(textColor);
			// measureText needs subtitle to be non-null by the first layout.
			int width = (int) paint.measureText(subtitle);
			subtitleX = (viewWidth - width) / 2;
			subtitleY = (viewHeight - measureTextHeight(subtitleTextSize)) / 2;
			layoutIcons();
		}
	}

	/**
	 * Puts the status icon flush right inside the padding and the network icon to its left.
	 * Example: viewWidth 300, padding 8 and a status icon 40 wide give statusIconX 252 and
	 * iconAreaWidth 48. A network icon 20 wide then gets networkIconX 300 - 48 - 20 - 8 = 224.
	 * Without a status icon, the network icon takes the rightmost slot.
	 */
	private void layoutIcons()
	{
		int iconAreaWidth = 0;
		if (statusIcon != null)
		{
			int iconWidth = statusIcon.getIntrinsicWidth();
			int iconHeight = statusIcon.getIntrinsicHeight();
			statusIconX = viewWidth - iconWidth - padding;
			statusIconY = (viewHeight - iconHeight) / 2;
			statusIcon.setBounds(statusIconX, statusIconY, statusIconX + iconWidth, statusIconY
					+ iconHeight);
			iconAreaWidth = viewWidth - statusIconX;
		}
		if (networkIcon != null)
		{
			int iconWidth = networkIcon.getIntrinsicWidth();
			int iconHeight = networkIcon.getIntrinsicHeight();
			networkIconX = viewWidth - iconAreaWidth - iconWidth - padding;
			networkIconY = (viewHeight - iconHeight) / 2;
			networkIcon.setBounds(networkIconX, networkIconY, networkIconX + iconWidth, networkIconY
					+ iconHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.LEFT);
		paint.setStyle(Style.FILL);
		paint.getFontMetricsInt(fontMetrics);
		paint.setColor(textColor);
		paint.setTextSize(titleTextSize);
		// titleY is the top of the text box, so subtracting the negative ascent moves the baseline
		// down to the right place.
		canvas.drawText(title, titleX, titleY - paint.ascent(), paint);
		paint.setTextSize(subtitleTextSize);
		canvas.drawText(subtitle, subtitleX, subtitleY - paint.ascent(), paint);
		paint.setAntiAlias(false);
		if (networkIcon != null)
			networkIcon.draw(canvas);
		if (statusIcon != null)
		{
			statusIcon.draw(canvas);
			// The level bar is drawn only when not charging. Its coordinates are offsets into the
			// status icon, so barTop and barBottom are relative to the icon's top.
			if (!charging)
			{
				paint.setColor(barColor);
				canvas.drawRect(statusIconX + levelOffset, statusIconY + barTop, statusIconX
						+ barMaxX, statusIconY + barBottom, paint);
			}
		}

	}

	public int measureTextHeight(int textsize)
	{
		measurePaint.setTextSize(textsize);
		measurePaint.getFontMetricsInt(fontMetrics);
		measurePaint.setAntiAlias(true);
		return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
	}
}
