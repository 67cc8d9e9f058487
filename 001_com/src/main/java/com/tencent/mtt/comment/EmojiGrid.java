/*
 * Vertical emoji panel made of a one-pixel divider, a pager showing one grid per page, and a row
 * of page dots. setEmojis cuts the flat item list into pages of itemsPerPage items, gives them to
 * EmojiPagerAdapter and rebuilds the dots when the page count changes. onPageSelected moves the
 * highlight between dots. Grid clicks come back through onGridItemClick and reach the listener as
 * either a delete press or an item click. Each measure pass first asks the adapter to space the
 * rows, then uses the returned gap as the pager's top and bottom margin.
 */
package com.tencent.mtt.comment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class EmojiGrid extends QBLinearLayout implements EmojiPagerAdapter.EmojiGridClickListener, QBViewPager.OnPageChangeListener
{
	/**
	 * Index of the highlighted dot, changed only by onPageSelected.
	 */
	private int currentPage = 0;
	private int itemsPerPage = 20;
	private static int SPACING = ResourceUtils.dpToPx(6);
	private static int DOT_SIZE = ResourceUtils.dpToPx(4);
	/**
	 * Vertical room the adapter reserves for the dot row when spacing the grid; with the 6dp and
	 * 4dp values above it is 16dp.
	 */
	public static int DOT_STRIDE = SPACING*2+DOT_SIZE;

	/**
	 * Starting at -1 makes the first createIndicators call rebuild, even when there are zero
	 * pages.
	 */
	private int pageCount = -1;
	private int columns = 7;
	private int rows = 3;
	private int displayMode = 1;
	private boolean showDelete = true;

	private LinearLayout.LayoutParams pagerParams;
	private EmojiPagerAdapter adapter;
	public QBLinearLayout indicatorLayout;

	private QBViewPager pager;

	private EmojiGridListener listener;

	public interface EmojiGridListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
		public void onDeleteClick();
	}

	public void setListener(EmojiGridListener listener)
	{
		this.listener = listener;
	}

	public EmojiGrid(Context context, int aRows, int aColumns, boolean showDelete)
	{
		super(context);

		// Negative sizes clamp to zero. With showDelete, one cell per page is kept for the delete
		// key, so the default 3 by 7 grid holds 20 items per page, or 21 without it.
		rows = Math.max(0, aRows);
		columns = Math.max(0, aColumns);

		this.showDelete = showDelete;
		if (this.showDelete)
			this.itemsPerPage = rows*columns-1;
		else
			this.itemsPerPage = rows*columns;

		this.setOrientation(VERTICAL);

		this.setBackgroundNormalIds(ImageResIds.NONE, R.color.emojiPanelBackground);

		BottomShadowView shadow = new BottomShadowView(getContext(), false);
		shadow.setBackgroundNormalIds(ImageResIds.NONE, R.color.divider);
		LinearLayout.LayoutParams shadowparams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 1);

		shadow.setLayoutParams(shadowparams);
		this.addView(shadow);

		pager = new QBViewPager(context);

		// Zero height with weight 1 gives the pager all the height left over by the divider and
		// the dot row.
		pagerParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 0);
		pagerParams.weight = 1;

		pager.setLayoutParams(pagerParams);
		this.addView(pager);
		pager.setOnPageChangeListener(this);
		adapter = new EmojiPagerAdapter(getContext(), rows, columns, this.showDelete);
		adapter.setItemClickListener(this);

		pager.setAdapter(adapter);

		indicatorLayout = new QBLinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, DOT_SIZE);
		params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		params.setMargins(0, 0, 0, ResourceUtils.dpToPx(14));
		indicatorLayout.setGravity(Gravity.CENTER);
		indicatorLayout.setLayoutParams(params);

		this.addView(indicatorLayout);
	}

	public EmojiGrid(Context context)
	{
		this(context, 3, 7, true);
	}

	public EmojiGrid(Context context, boolean showDelete)
	{
		this(context, 3, 7, showDelete);
	}

	public void setEmojis(ArrayList<ExpressionItem> items)
	{
		if (items != null)
		{
			// Page count rounds up: 45 items at 20 per page give 3 pages of 20, 20 and 5, and an
			// empty list gives 0 pages.
			int pageCount = (int) Math.ceil (1.0f * items.size () / itemsPerPage);

			ArrayList<ArrayList<ExpressionItem>> data = new ArrayList<ArrayList<ExpressionItem>>();

			for (int j = 0; j < pageCount; j++)
			{
				ArrayList<ExpressionItem> pagedata = new ArrayList<ExpressionItem>();
				for (int i = 0; i < itemsPerPage && (j * itemsPerPage + i) != items.size (); i++)
				{
					pagedata.add(items.get(j * itemsPerPage + i));
				}
				data.add(pagedata);
			}

			adapter.setPages(data);

			this.createIndicators(pageCount);
		}
	}

	private void createIndicators(int count)
	{
		// Dots are rebuilt only when the page count changes, so refilling with the same count
		// keeps the current highlight.
		if (count != this.pageCount)
		{
			this.pageCount = count;

			this.indicatorLayout.removeAllViews();

			for (int j = 0; j < this.pageCount; j++)
			{
				QBImageView img = new QBImageView(getContext());

				img.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (j == 0)
				{
					img.setImageDrawable(ResourceUtils.getDrawable(R.drawable.indicatorSelected));
				}
				else
				{
					img.setImageDrawable(ResourceUtils.getDrawable(R.drawable.indicatorNormal));
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DOT_SIZE, DOT_SIZE);
				params.setMargins(SPACING+SPACING, 0, SPACING+SPACING, 0);

				img.setLayoutParams(params);

				img.setUseMaskForNightMode(true);

				this.indicatorLayout.addView(img);
			}
		}
	}

	@Override
	public void switchSkin()
	{
		if (adapter != null)
		{
			// Each page grid re-skins its cells before the panel itself does; if adapter is null,
			// neither happens.
			for (int i = 0; i < adapter.gridViews.size(); i++)
			{
				EmojiPagerAdapter.EmojiGridView grid = adapter.gridViews.get(i);

				grid.refreshSkin();
			}

			super.switchSkin();
		}
	}

	public void highlightIndicator(int last, int current)
	{
		// getChildAt returns null for an index out of range; only the old dot is checked, so
		// current must name an existing dot.
		ImageView imgLast = ((ImageView)indicatorLayout.getChildAt(last));
		ImageView imgCurrent = ((ImageView)indicatorLayout.getChildAt(current));

		if (imgLast != null)
			imgLast.setImageDrawable(ResourceUtils.getDrawable(R.drawable.indicatorNormal));
		imgCurrent.setImageDrawable(ResourceUtils.getDrawable(R.drawable.indicatorSelected));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// The old index is passed before currentPage is overwritten, so the previously selected
		// dot is reset.
		highlightIndicator(currentPage, position);
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int oldState, int newState)
	{

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The margins are set from the offered height before super measures the pager.
		int height = MeasureSpec.getSize(heightMeasureSpec);

		this.setPagerMargin(height);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setPagerMargin(int fullHeight)
	{
		int margin = this.adapter.applySpacing(fullHeight);
		((LinearLayout.LayoutParams)pager.getLayoutParams()).topMargin = margin;
		((LinearLayout.LayoutParams)pager.getLayoutParams()).bottomMargin = margin;
	}

	@Override
	public void onGridItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			if (listener != null)
			{
				Object obj = parent.getItemAtPosition(position);

				// Anything that is not an ExpressionItem counts as type 0 and is reported as an
				// item click.
				int type = 0;
				if (obj != null && obj instanceof ExpressionItem)
					type = ((ExpressionItem)obj).getType();

				// type 为 -1 的项作为删除键处理
				if (position != 0 && type == -1 && showDelete)
				{
					// Position 0 never counts as delete, and with showDelete false a -1 item goes
					// to onItemClick instead.
					listener.onDeleteClick();
				}
				else
				{
					listener.onItemClick(parent, view, position, id);
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception from the lookup or the listener is printed and swallowed here, so it
			// never leaves the click handler.
			ex.printStackTrace();
		}
	}

	/** Keeps space free below the pager, e.g. for the tab bar drawn over it. */
	public void setBottomSpace(int space)
	{
		// Only the bottom padding changes; the other three sides are kept.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), space);
	}

	private int scrollOffset = 0;
	public void setScrollOffset(int offset)
	{
		scrollOffset = offset;
		this.forceLayout();
	}

}
