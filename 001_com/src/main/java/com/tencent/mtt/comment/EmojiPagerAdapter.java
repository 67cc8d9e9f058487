/*
 * Pager adapter holding one GridView per page of expression items. setPages builds all of them at
 * once, each with its own ExpressionAdapter. The page count is the number of built grids, and
 * instantiateItem reattaches the stored grid instead of making a new one. Clicks from every grid
 * go to one EmojiGridClickListener. applySpacing is called from the panel's measure pass and turns
 * leftover height into equal row gaps.
 */
package com.tencent.mtt.comment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPagerAdapter;

import java.util.ArrayList;

public class EmojiPagerAdapter extends QBPagerAdapter implements AdapterView.OnItemClickListener
{
	private int columns = 7;
	private int rows = 3;
	private boolean showDelete = true;
	private EmojiGridClickListener itemClickListener;

	private int padding = ResourceUtils.dpToPx(16);
	public interface EmojiGridClickListener
	{
		public void onGridItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private Context context;

	private ArrayList<ArrayList<ExpressionItem>> pageData = null;
	public ArrayList<EmojiGridView> gridViews;
	public ArrayList<ExpressionAdapter> adapters;

	/**
	 * Screen width less seven 11dp gaps, split ten ways with integer division: a 1080 px screen at
	 * 3x density gives (1080 - 231) / 10 = 84 px.
	 */
	int cellWidth = (ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(11) * 7) / (10);

	public EmojiPagerAdapter(Context context, int rows, int columns, boolean showDelete)
	{
		this.context = context;
		this.rows = rows;
		this.columns = columns;
		this.showDelete = showDelete;

		this.gridViews = new ArrayList<EmojiGridView>();
	    this.adapters = new ArrayList<ExpressionAdapter>();
		this.pageData = new ArrayList<ArrayList<ExpressionItem>>();
	}

	public int applySpacing(int height)
	{
		// Height left after the dot row is cut into rows+1 equal gaps, using the first page's item
		// height for every page: 600 px, a 48 px dot row and 3 rows of 120 px give (552 - 360) / 4
		// = 48 px.
		int availableSpacing = height - EmojiGrid.DOT_STRIDE;
		int baseHeight = getFirstPageSize();

		int margin = (availableSpacing - rows * baseHeight) / (rows+1);

		for (int i = 0; i < gridViews.size(); i++)
		{
			GridView grid = gridViews.get(i);
			grid.setVerticalSpacing(margin);
		}

		return margin;
	}

	private int getFirstPageSize()
	{
		// With no pages yet, the item height counts as 0.
		ExpressionAdapter firstAdapter = adapters.isEmpty() ? null : adapters.get(0);
		return (firstAdapter != null ? firstAdapter.getItemHeight() : 0);
	}

	@Override
	public int getCount()
	{
		return gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		GridView grid = gridViews.get(position);
		// A View can have only one parent, so a grid still attached elsewhere is detached before
		// being added.
		if (grid.getParent() != null)
		    ((ViewGroup)grid.getParent()).removeView(grid);

		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	public void setItemClickListener(EmojiGridClickListener listener)
	{
		itemClickListener = listener;
	}

	class EmojiGridView extends GridView
	{
		public EmojiGridView(Context context)
		{
			super(context);
		}

		public void refreshSkin()
		{
			int childs = this.getChildCount();

			for (int i = 0; i < childs; i++)
			{
				// Every cell is cast to QBSkinView, so the views from ExpressionAdapter must be of
				// that type.
				QBSkinView child = (QBSkinView) getChildAt(i);

				child.switchSkin();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		itemClickListener.onGridItemClick(parent, view, position, id);
	}

	public void setPages(ArrayList<ArrayList<ExpressionItem>> pageData)
	{
		if (pageData != null)
		{
			this.pageData = pageData;

			// Both lists are rebuilt together, so adapters.get(i) always feeds gridViews.get(i).
			gridViews.clear();
			adapters.clear();

			for (int i = 0; i < this.pageData.size(); i++)
			{
				EmojiGridView grid = new EmojiGridView(context);
				grid.setNumColumns(this.columns);
				// The 11dp spacing is only a starting value; applySpacing replaces it on the next
				// measure.
				grid.setVerticalSpacing(ResourceUtils.dpToPx(11));
				grid.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(padding, padding, padding, 0);
				grid.setOnItemClickListener(this);
				grid.setLayoutParams(params);
				ExpressionAdapter adapter = new ExpressionAdapter(this.pageData.get(i), showDelete);
				grid.setAdapter(adapter);
				gridViews.add(grid);
				adapters.add(adapter);
			}
			notifyDataSetChanged();
		}
	}
}
