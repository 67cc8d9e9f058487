/*
 * Shows a video cover image with drawn overlays: a background colour when no drawable has loaded,
 * a bottom-right item chosen by `subState`, and a centre item chosen by `state`. All paints and
 * the play bitmap are static and shared by every instance; `initPaints()` reloads their colours
 * from resources. The drawing rectangles are recomputed in `onLayout()` only when the size
 * changes, and `onDraw()` paints the overlays on top of the image. `setImageUrl()` loads only
 * while no URL is set, so a different cover needs `clearUrl()` first.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.xiafan.R;

public class FeedsCoverView extends com.tencent.mtt.base.ui.image.AsyncImageView
{
	/**
	 * `sidePadding` and `edgePadding` are the width and height of `playRect`, and `playIconSize`
	 * and `playIconOffset` those of `titleRect`; `onLayout()` anchors both rectangles at the
	 * bottom-right corner.
	 */
	private static final int sidePadding = ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_icon_size);
	private static final int edgePadding = ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_icon_size);
	private static final int playIconSize = ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_title_width);
	private static final int playIconOffset = ResourceUtils.getDimensionPixelOffset(R.dimen.feeds_cover_title_height);

	private static final int timeOffset = -ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_title_text_offset);
	private static final int barHeight = ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_bottom_height);

	private static final int textSize = com.tencent.mtt.base.res.ResourceUtils
			.getDimensionPixelSize(R.dimen.feeds_cover_text_size);
	private static final int textOffset = -ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_text_offset);
	private static final int loadingTextSize = com.tencent.mtt.base.res.ResourceUtils
			.getDimensionPixelSize(R.dimen.feeds_cover_time_text_size);
	private static final int centerWidth = com.tencent.mtt.base.res.ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_center_icon_size);
	private static final int centerHeight = com.tencent.mtt.base.res.ResourceUtils
			.getDimensionPixelOffset(R.dimen.feeds_cover_center_icon_size);
	private static final int loadingIconSize = ResourceUtils
			.getDimensionPixelSize(R.dimen.feeds_cover_loading_text_size);

	private static final String loadingText = ResourceUtils
			.getString(R.string.feeds_play_network_loading);

	/**
	 * Loaded on first use by `getBitmapForState()` and cached for all instances.
	 */
	private static Bitmap playBitmap = null;

	private static Bitmap pauseBitmap = null;
	private static Bitmap loadingBitmap = null;

	/**
	 * Static, so any colour or alpha change made through `initPaints()` affects every cover at
	 * once.
	 */
	private static Paint shadowPaint = new Paint();
	private static Paint textPaint = new Paint();
	private static Paint titlePaint = new Paint();
	private static Paint timePaint = new Paint();
	private static Paint bitmapPaint = new Paint();
	private static Paint loadingPaint = new Paint();
	private static Paint centerPaint = new Paint();
	private static Paint backgroundPaint = new Paint();

	static
	{
		// `initPaints()` sets only colours and alpha, so text sizes and anti-aliasing are set once
		// here and survive later calls.
		initPaints();
		timePaint.setTextSize(loadingTextSize);
		timePaint.setAntiAlias(true);

		loadingPaint.setTextSize(loadingIconSize);
		loadingPaint.setAntiAlias(true);

		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
	}

	public static void initPaints()
	{
		titlePaint.setColor(com.tencent.mtt.base.res.ResourceUtils
				.getColor(R.color.feeds_cover_bg));
		timePaint.setColor(com.tencent.mtt.base.res.ResourceUtils
				.getColor(R.color.feeds_cover_text_color));
		textPaint.setColor(com.tencent.mtt.base.res.ResourceUtils
				.getColor(R.color.feeds_cover_text_color));

		// Bitmaps are drawn at alpha 102 of 255, which is 40% opacity, in the default skin and
		// fully opaque in any other skin.
		int alpha = 255;
		if (SkinManager.getInstance().isDefaultSkin())
		{
			alpha = 102;
		}

		bitmapPaint.setAlpha(alpha);

		centerPaint.setColor(com.tencent.mtt.base.res.ResourceUtils
				.getColor(R.color.feeds_cover_bitmap_border_color));
		shadowPaint.setColor(0x80000000);
		backgroundPaint.setColor(com.tencent.mtt.base.res.ResourceUtils.getColor(R.color.feeds_background));
	}

	private String titleText = "";
	private int titleOffset = 0;
	private Rect playRect = new Rect();
	private Rect titleRect = new Rect();
	private Rect centerRect = new Rect();
	private Rect bottomRect = new Rect();

	private int loadingX = 0;
	private int loadingY = 0;
	private int reservedX = 0;
	private int reservedY = 0;

	public FeedsCoverView(Context context)
	{
		this(context, false);
	}

	public FeedsCoverView(Context context, boolean needTile)
	{
		super(context, needTile);

		// Sets the placeholder colour before any image loads; `switchSkin()` reapplies the stored
		// type.
		setPlaceHolderType((byte) 2);
		onImageLoadConfigChanged();
	}

	public void setImageUrl(String url)
	{
		// Loads only while no URL is set. Example: `setImageUrl("a")` then `setImageUrl("b")`
		// keeps "a" until `clearUrl()` empties `mUrl`.
		if (TextUtils.isEmpty(mUrl))
		{
			loadUrl(url);
		}
	}

	private void loadUrl(String url)
	{
		// Overlay states go back to their defaults first. A non-empty URL is trimmed and its start
		// time recorded, and `setUrl()` is skipped when the URL is unchanged, so the same cover is
		// not fetched again.
		reset();

		if (!TextUtils.isEmpty(url))
		{
			loadStartTime = System.currentTimeMillis();
			url = url.trim();
		}

		if (!TextUtils.equals(mUrl, url))
		{
			setUrl(url);
		}
	}

	public void clearUrl()
	{
		loadUrl(null);
	}

	private byte state = 1;

	/**
	 * `drawOverlay()` draws a corner item only for `subState` 17 or 18, and a centre item only for
	 * `state` 2 to 4; the defaults 16 and 1 draw neither.
	 */
	private byte subState = 16;
	private byte flags = 32;

	public void setState(byte newState)
	{
		byte oldState = this.state;

		if (newState == 4)
		{
			// Centres the loading text: x moves left by half the text width measured at
			// `loadingIconSize`, which is also `loadingPaint`'s text size, and y moves down by
			// half that size.
			loadingX = -StringUtils
					.getStringWidth(loadingText, loadingIconSize) / 2;
			loadingY = loadingIconSize / 2;
		}

		this.state = newState;
		// Redraws only on a real change; `postInvalidate()` can be called from a thread other than
		// the UI thread.
		if (newState != oldState)
		{
			postInvalidate();
		}
	}

	public void reset()
	{
		state = 1;
		// Only `state` and `subState` are reset; `flags` and the title text keep their values.
		subState = 16;
	}

	@Override
	public void cancel()
	{
		super.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// 没有图片时画上背景色
		if (getDrawable() == null)
		{
			canvas.drawRect(0, 0, getWidth(), getHeight(),
					backgroundPaint);
		}

		drawOverlay(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Rectangles change only when the layout bounds do. Example for `centerRect`: a width of
		// 400 and `centerWidth` 100 give left 150 and right 250.
		if (changed)
		{
			playRect.set((getWidth() - sidePadding) + reservedX, (getHeight()
					- edgePadding + reservedY), (getWidth() + reservedX),
					(getHeight() + reservedY));
			titleRect.set((getWidth() - playIconSize),
					(getHeight() - playIconOffset), getWidth(), getHeight());
			centerRect.set((getWidth() - centerWidth) / 2,
					(getHeight() - centerHeight) / 2,
					(getWidth() + centerWidth) / 2,
					(getHeight() + centerHeight) / 2);
			bottomRect.set(0, getHeight() - barHeight, getWidth(), getHeight());
		}

	}

	@Override
	public void onImageLoadConfigChanged()
	{
		super.onImageLoadConfigChanged();
	}

	private void drawOverlay(Canvas canvas)
	{

		if (subState > 16 && subState < 19)
		{
			// `subState` 17 draws the title strip with `titleText` in `timePaint`. 18 asks for a
			// bitmap, but `getBitmapForState()` returns one only for 2, so nothing is drawn.
			if (subState == 17)
			{
				canvas.drawRect(titleRect, titlePaint);
				canvas.drawText(titleText, titleRect.left + titleOffset,
						titleRect.bottom + timeOffset, timePaint);
			} else
			{
				Bitmap bitmap = getBitmapForState(subState);
				if (bitmap != null)
				{
					canvas.drawBitmap(bitmap, null, playRect, bitmapPaint);
				}
			}
		}

		if (state > 1 && state < 5)
		{
			if (state == 4)
			{
				// The loading text colour depends on the placeholder type: type 3 has the feeds
				// background as placeholder, so it uses the second loading text colour.
				if (placeHolderType == 3)
				{
					loadingPaint.setColor(com.tencent.mtt.base.res.ResourceUtils
							.getColor(R.color.feeds_loading_text_second_color));
				} else
				{
					loadingPaint.setColor(com.tencent.mtt.base.res.ResourceUtils
							.getColor(R.color.feeds_background));
				}
				canvas.drawText(loadingText, getWidth() / 2 + loadingX,
						getHeight() / 2 + loadingY, loadingPaint);
			} else
			{
				Bitmap bitmap = getBitmapForState(state);
				if (bitmap != null)
				{
					canvas.drawBitmap(bitmap, null, centerRect, bitmapPaint);
				}
			}
		}

	}

	private byte placeHolderType = 0;

	public void setPlaceHolderType(byte type)
	{
		ColorDrawable drawable;

		// Type 2 uses the cover placeholder colour, 3 the feeds background, and any other value a
		// transparent `ColorDrawable`. The type is stored for `switchSkin()` and for the loading
		// text colour.
		switch (type)
		{
		case 2:
			drawable = new ColorDrawable(
					com.tencent.mtt.base.res.ResourceUtils
							.getColor(R.color.feeds_cover_placeholder_color));
			break;
		case 3:
			drawable = new ColorDrawable(
					com.tencent.mtt.base.res.ResourceUtils
							.getColor(R.color.feeds_background));
			break;
		default:
			drawable = new ColorDrawable(0);
			break;
		}
		setPlaceHolderDrawable(drawable);
		placeHolderType = type;

	}

	@Override
	public void switchSkin()
	{
		// Rebuilds the placeholder so it picks up the new skin's colours.
		super.switchSkin();
		setPlaceHolderType(placeHolderType);
	}

	private long loadStartTime = 0;

	private static Bitmap getBitmapForState(byte state)
	{
		// Only state 2 has a bitmap, which is cached in a static field after the first load; every
		// other state returns null and the callers skip drawing.
		switch (state)
		{
		case 2:
			if (playBitmap == null)
			{
				playBitmap = ResourceUtils
						.getBitmap(R.drawable.feeds_player_play);
			}
			return playBitmap;
		}
		return null;
	}
}
