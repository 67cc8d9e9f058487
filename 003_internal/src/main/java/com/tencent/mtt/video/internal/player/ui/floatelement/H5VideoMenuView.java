/*
 * A vertically scrolling list of menu text rows built from parallel label and id lists. For the
 * no-picture type, initUI adds one fixed-height H5VideoTextView per label, each with its id and
 * the shared click listener, between transparent 4dp spacers. getTotalHeight computes the same
 * total by arithmetic. onMeasure uses it to cap the view at mScreenHeight, and the scrollbar is
 * enabled only when the content is taller than that. setSelectItem recolors the rows by id.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.base.H5VideoTextView;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.ArrayList;

public class H5VideoMenuView extends ScrollView {
	private Context mContext;
	private LinearLayout mContainer;
	/**
	 * Parallel to mItemIds: label i pairs with id i, so the id list needs at least as many entries
	 * as the label list, or get(i) throws.
	 */
	private ArrayList<String> mItems;
	private ArrayList<Integer> mItemIds;
	/**
	 * Type codes; only MENUVIEW_NO_PIC adds any rows, so other types leave the container empty.
	 */
	public static int MENUVIEW_NO_PIC = 1;
	public static int MENUVIEW_PIC = 2;

	private final int mTextSize = TBSResources.getDimensionPixelSize("video_dp_15");
	private final int mTextColor = TBSResources.getColor("video_menu_text_color");
	private final int mItemHeight = TBSResources.getDimensionPixelSize("video_dp_43");
	private final int mTextPadding =  TBSResources.getDimensionPixelSize("video_dp_18");

	private final ColorDrawable mPressDrawable = new ColorDrawable(TBSResources.getColor("video_pop_menu_item_press"));
	private OnClickListener mClickListener = null;
	private IH5VideoMediaControllerInter mMediaController;
	public int mTypeId = -1;
	/**
	 * The maximum value means no height cap until the constructor sets the real value.
	 */
	public int mScreenHeight = Integer.MAX_VALUE;

	public H5VideoMenuView(Context context, ArrayList<String> items, ArrayList<Integer> itemIds, OnClickListener clickListener, int screenHeight, int type, IH5VideoMediaControllerInter mc) {
		super(context);
		mContext = context;
		mItems = items;
		mItemIds = itemIds;
		mClickListener = clickListener;
		mScreenHeight = screenHeight;
		mMediaController = mc;
		initUI(type);
	}

	private void initUI(int type) {
		mContainer = new LinearLayout(mContext);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mContainer, lp);
		if (type == MENUVIEW_NO_PIC) {
			VideoTextButton toppadding = new VideoTextButton(mContext);
			toppadding.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TBSResources.getDimensionPixelSize("video_dp_4"));
			mContainer.addView(toppadding, rlp);

			// Each id becomes the row's view id, which the click listener switches on.
			for (int i = 0; i < mItems.size(); ++i) {
				String str = mItems.get(i);
				int id = mItemIds.get(i);

				H5VideoTextView vb = getItem(str, false, false);
				vb.setId(id);
				vb.setClickable(true);
				vb.setOnClickListener(mClickListener);

				rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
				mContainer.addView(vb, rlp);
			}

			VideoTextButton overpadding = new VideoTextButton(mContext);

			rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TBSResources.getDimensionPixelSize("video_dp_4"));
			overpadding.setBackgroundColor(Color.TRANSPARENT);
			mContainer.addView(overpadding, rlp);
		}

		setHorizontalScrollBarEnabled(false);
		// Runs after the rows are added. For example, 5 rows of 43dp plus two 4dp spacers total
		// 223dp, and the scrollbar appears only if mScreenHeight is smaller than that.
		setVerticalScrollBarEnabled(mScreenHeight < getTotalHeight());
	}

	private H5VideoTextView getItem(String str, boolean borderTop, boolean borderBottom) {
		StateListDrawable bg = new StateListDrawable();
		// Only the pressed state has a drawable; in other states the row shows no background.
		bg.addState(new int[]{android.R.attr.state_pressed}, mPressDrawable);
		H5VideoTextView b = new H5VideoTextView(mContext);
		b.setText(str);
		b.setTextColor(mTextColor);
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		b.setGravity(Gravity.LEFT);
		b.setGravity(Gravity.CENTER_VERTICAL);
		// The left padding is the text padding; the other sides copy this ScrollView's own
		// padding.
		b.setPadding(mTextPadding,getPaddingTop(),getPaddingRight(),getPaddingBottom());
		b.setBackgroundDrawable(bg);
		b.setLineEnable(borderTop, borderBottom);
		return b;
	}

	public int getTotalHeight() {
		// Must mirror the layout in initUI: row count times row height plus two 4dp spacers. If
		// the rows or spacers change, this sum must change with them.
		return mItemHeight * mItems.size() + TBSResources.getDimensionPixelSize("video_dp_4") * 2;
	}

	public int getTotalWidth() {
		return mItemHeight * mItems.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int totalHeight = getTotalHeight();

		// AT_MOST with the smaller of the two heights. For example, content of 669px on a 600px
		// screen is measured at no more than 600px and the rest scrolls.
		totalHeight = Math.min(mScreenHeight, totalHeight);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
	}

	public void setSelectItem(int id) {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View v = mContainer.getChildAt(i);

			// Only H5VideoTextView children are recolored.
			if (v instanceof H5VideoTextView) {
				// The matching row gets the highlight color and every other row is reset to the
				// default, so a single highlight remains when ids are distinct.
				if (v.getId() == id) {
					((H5VideoTextView)v).setTextColor(TBSResources.getColor("video_radar_btn_color"));
				}
				else {
					((H5VideoTextView)v).setTextColor(mTextColor);
				}
			}
		}
	}
}
