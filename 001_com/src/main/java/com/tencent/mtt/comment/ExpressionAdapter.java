/*
 * Supplies the cells of an expression grid from a list of ExpressionItem. Each item's type picks
 * its cell: -1 is an add button, 0 an emoji drawn from a resource id, and 1 a sticker decoded from
 * a file path with a name label below. When showAddButton is set and the list is not empty, one
 * add item is appended after the real items. Cells are reused through holder objects kept in the
 * view tag, and sticker bitmaps are cached by file path for the adapter's lifetime.
 */
package com.tencent.mtt.comment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import app.resources.alias.ResourceAliasesC;

public class ExpressionAdapter extends BaseAdapter{

	
	private ArrayList<ExpressionItem> items = null;
	private boolean showAddButton = true;
	
	
	static class ItemHolder {
		QBImageView image;
		QBTextView label;
	};
	
	static class ImageHolder {
		QBImageView image;
	};
	
	
	
	/**
	 * Keyed by sticker file path and filled by loadBitmap.
	 */
	private HashMap<String, Bitmap> bitmapCache;	
	/**
	 * Emoji and add icons are iconSize square, centered in a cell twice that size. Stickers use
	 * thumbSize plus a text row of labelHeight.
	 */
	public final static int iconSize = ResourceUtils.dip2px(28);
	public final static int iconBoxSize = ResourceUtils.dip2px(28);
	public final static int thumbSize = ResourceUtils.dip2px(58);
	public final static int labelHeight= ResourceUtils.dip2px(16);
	public static int labelTextSize = ResourceUtils.dip2px(12);
	
	
	public ExpressionAdapter(ArrayList<ExpressionItem> items, boolean showAddButton)
	{
		this.items = items;
		this.showAddButton = showAddButton;
		
		bitmapCache = new HashMap<String, Bitmap>();
	}

	/**
	 * Example: 5 items with the add button give 6. A null or empty list gives 0, even with the
	 * button on.
	 */
	@Override
	public int getCount() {
		
		int count = 0;
		
		if (items != null && items.size() > 0) {
			count = items.size();
			
			if (showAddButton) {
				count++;
			}
		}		
		
		return count;	
		
	}

	@Override
	public Object getItem(int index) {
		
		// The add item sits at index items.size() and is created anew on each call. items must not
		// be null here.
		if (showAddButton && index == items.size()) {
			return new ExpressionItem(-1, new ExpressionItem.ExpressionAddItem());
		}
		
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;	
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		LogUtils.d("CommentExpressionAdapter", "getView start");
	
		ExpressionItem item = (ExpressionItem)getItem(index);		
		
		int viewType = item.getType();
		
		ItemHolder holder = null;
		ImageHolder imageholder = null;
		
		// New cells are built per type. Any type other than -1 and 0 gets the checkbox-style
		// sticker cell.
		if (view == null){
			
			if (viewType == -1) { //adding button
				imageholder = new ImageHolder();
				QBImageView addingbtn = new QBImageView(parent.getContext());
				imageholder.image = addingbtn;
				
				QBFrameLayout v1 = new QBFrameLayout(parent.getContext());
				v1.setLayoutParams(new AbsListView.LayoutParams(iconSize*2,iconSize*2));
				
				v1.setTag(imageholder);
				addingbtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				addingbtn.setUseMaskForNightMode(true);
				
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(iconSize,iconSize);
				
				flp.gravity = Gravity.CENTER;			
				addingbtn.setLayoutParams(flp);
				v1.addView(addingbtn);
				
				view = v1;
			}
			else if (item.getType() == 0) {
				imageholder = new ImageHolder();
				QBImageView emoji = new QBImageView(parent.getContext());
				imageholder.image = emoji;
				
				QBFrameLayout v = new QBFrameLayout(parent.getContext());
				v.setLayoutParams(new AbsListView.LayoutParams(iconSize*2,iconSize*2));
				v.setTag(imageholder);
				
				emoji.setScaleType(ImageView.ScaleType.CENTER_CROP);
				emoji.setUseMaskForNightMode(true);
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(iconSize,iconSize);
				flp.gravity = Gravity.CENTER;			
				emoji.setLayoutParams(flp);
				
				v.addView(emoji);
				
				
				view = v;
				
			} else {			
				holder = new ItemHolder();
				
				final QBCheckBox v = new QBCheckBox(parent.getContext(),3,false);
				
				view = v;
				
				v.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				AbsListView.LayoutParams llp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT);
				v.imageView.setLayoutParams(new LinearLayout.LayoutParams(thumbSize,thumbSize));
				v.imageView.setUseMaskForNightMode(true);
				v.textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,labelHeight));
				v.textView.setTextSize(ResourceUtils.dip2px(11));
				v.textView.setGravity(Gravity.CENTER);
				
				v.textView.setTextColorNormalIds(ResourceAliasesC.resAliasC03);
				v.setLayoutParams(llp);
				holder.image = v.imageView;
				holder.label = v.textView;
				view.setTag(holder);
			}
		} else {
			
			// A recycled view is taken to hold the holder for this type. -1 equals
			// AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not hand back add-button views
			// for reuse.
			if (viewType == -1 || viewType == 0) //adding button
			{
				imageholder = (ImageHolder)view.getTag();
				
			} else if (viewType ==  1) {
				holder = (ItemHolder)view.getTag();
				
			}
		}
		
		if (viewType == -1)// adding button
		{
			imageholder.image.setImageNormalIds(R.drawable.input_media_add_button_icon);
			
		} else if (viewType == 0) {//emoji
			ExpressionItem.ExpressionTextItem textItem = (ExpressionItem.ExpressionTextItem)item.getData();
			
			imageholder.image.setImageNormalIds(textItem.getResId());
			
		}
		else if(viewType == 1){//sticker
			ExpressionItem.ExpressionStickerItem stickerItem = (ExpressionItem.ExpressionStickerItem)item.getData();
			Bitmap bitmap = loadBitmap(stickerItem);
			// A missing or undecodable file yields a null bitmap, which clears the image.
			holder.image.setImageBitmap(bitmap);
			holder.label.setText(stickerItem.getName());
		}
		
		
		LogUtils.d("CommentExpressionAdapter", "getView end");
		return view;
	}

	@Override
	public int getItemViewType(int index) {		
		ExpressionItem item = (ExpressionItem)getItem(index);
		return item.getType();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Uses the first cell's type for the whole grid. An emoji or add cell gives iconSize*2, that
	 * is 56dp, and a sticker gives thumbSize+labelHeight, that is 58+16 = 74dp.
	 */
	public int getItemHeight()
	{
		
		int itemType = getItemViewType(0);
		if (itemType == 0 || itemType == -1) {
			return iconSize*2;
		} else {
			return thumbSize +labelHeight;
		}
	}
	
	/**
	 * Returns null for a null item, an empty path or a missing file. A failed decode caches null,
	 * so the next call for that path decodes again.
	 */
	private Bitmap loadBitmap(ExpressionItem.ExpressionStickerItem stickerItem)
	{
		Bitmap bitmap = null;
		String path = null;
		
		
		if(stickerItem != null)
		{
			path = stickerItem.getPath();
		}
		
		if(!TextUtils.isEmpty(path) && new File(path).exists())
		{
			bitmap = bitmapCache.get(path);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(path);
				bitmapCache.put(path, bitmap);
			}
		}
		
		return bitmap;
	}
	
}
