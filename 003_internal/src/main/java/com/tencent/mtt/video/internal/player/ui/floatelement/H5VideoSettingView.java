/*
 * Builds the scrolling list of settings rows from parallel label and id lists, one row per index,
 * and keeps at most one check mark per group. All rows share the caller's click listener, and
 * header rows are shorter than option rows. setSelectItem finds an id's group by its base bit and
 * updates only the rows in that group.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.ArrayList;

public class H5VideoSettingView extends ScrollView 
{
	
	private int gridWidth = 0;
	private final int mItemHeight = TBSResources.getDimensionPixelSize("video_dp_48");
	private View.OnClickListener mClickListener = null;
	public int mTypeId = -1;
	public int mScreenHeight = Integer.MAX_VALUE;
	/**
	 * Parallel to mItemIds: index i gives the label and the id of the same row.
	 */
	ArrayList<String> mItems;
	ArrayList<Integer> mItemIds;
	private int[] mGroupFlags;
	
	private LinearLayout mContainer;
	private Context mContext;
	
	public H5VideoSettingView(Context context, IH5VideoMediaControllerInter mediaController, View.OnClickListener itemClickListener, int screenHeight, ArrayList<String> items, ArrayList<Integer> itemIds, int [] groupFlags )
	{
		super(context);
		mContext = context;
		mClickListener = itemClickListener;
		mScreenHeight = screenHeight;		
		mGroupFlags = groupFlags;
		mItems = items;
		mItemIds = itemIds;	
		// The same 36% of the controller width that the dialog uses.
		gridWidth = mediaController.getWidth() * 36 / 100;
		initUI();
	}

	private void initUI() {
		mContainer = new LinearLayout( mContext );
		mContainer.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( gridWidth, ViewGroup.LayoutParams.MATCH_PARENT );
		addView( mContainer,  params);

		for ( int i = 0; i < mItems.size(); i++ )
		{
			String text = mItems.get(i);
			int id = mItemIds.get(i);
			
			boolean toplineEnable = false;
			boolean bottomLineEnable = false;
			
			// The first two rows get no top line, and the first and last rows get a bottom line;
			// e.g. with 7 rows, rows 2..6 have top lines and rows 0 and 6 have bottom lines.
			if ( i > 1 )
				toplineEnable = true;
			
			if ( i == 0 || ( i == mItems.size() -1 ))
				bottomLineEnable = true;		
			
			H5VideoSettingTextView item = getItem( text, toplineEnable, bottomLineEnable );
			
			item.setClickable(true);
			item.setOnClickListener( mClickListener );		
			// Row ids are the controller's group-encoded ids, which its onClick reads back from
			// the view.
			item.setId(id);
			
			LinearLayout.LayoutParams itemParams = null;
			if ( id == H5VideoSettingController.SETTINGITEM_RATIO_BASE || id == H5VideoSettingController.SETTINGITEM_LANGUAGE_BASE ||
					id == H5VideoSettingController.SETTINGITEM_SUBTITLES_BASE )
				itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TBSResources.getDimensionPixelSize("video_dp_40"));
			else
				itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
			
			mContainer.addView( item, itemParams );

		}
	
		setHorizontalScrollBarEnabled(false);
		// The scroll bar appears only when the rows, each counted at option height, exceed
		// screenHeight; e.g. 16 rows of 96 px make 1536, which is over a height of 1080.
		setVerticalScrollBarEnabled( mScreenHeight < getTotalHeight() );
	}
	
	private H5VideoSettingTextView getItem( String text, boolean toplineEnable, boolean bottomLineEnable )
	{
		H5VideoSettingTextView item = new H5VideoSettingTextView(mContext);
		item.setTopBottomLineEnable(toplineEnable, bottomLineEnable);
		item.setText(text);
		return item;
	}

    public int getTotalHeight()
    {
    	// Every row is counted at option height, headers included.
    	return mItemHeight * mItems.size();
    }
    
	public void setSelectItem( int btnId )
	{
		// -1 means the group has nothing to check.
		if ( btnId == -1 )
			return;
		
		int groupFlag = -1;
		for ( int j = 0; j < mGroupFlags.length; j++ )
		{
			// The first base whose bit is set in the id wins, tried in the order the controller
			// passed (16, 32, 64); e.g. 33 matches 32.
			if (( mGroupFlags[j] & btnId ) != 0 )
			{
				groupFlag = mGroupFlags[j];
				break;
			}			
		}
		
		if ( groupFlag != -1 )
		{
			for ( int i = 0; i < mContainer.getChildCount(); i++ )
			{
				View child = mContainer.getChildAt(i);
				// The matching row gets the check and the other rows of its group lose theirs,
				// while rows outside the group are left alone.
				if ( child.getId() == btnId )
				{
					((H5VideoSettingTextView)child).setSelectedMode();
				}				
				else if (( child.getId() & groupFlag ) != 0 )
				{
					((H5VideoSettingTextView)child).setNormalMode();
				}
			}
		}
	}
}
