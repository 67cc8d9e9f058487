/*
 * Shows one sticker as a fixed square image with an action icon to its right. setEntry keeps the
 * sticker and decodes its local file into the image. A tap on the action icon is passed to the
 * listener with the image view as argument; taps on the image itself are not handled here.
 */
package com.tencent.mtt.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

import java.io.File;
import com.tencent.xiafan.R;

public class TopicBar extends QBFrameLayout implements View.OnClickListener
{
	public static final int PADDING_SMALL = ResourceUtils.dpToPx(8); 
	public static final int ITEM_SIZE = ResourceUtils.dpToPx(76);
	public static final int GAP = ResourceUtils.dpToPx(6);
	
	public static interface TopicBarListener
	{
		public void onIconClick(View view);
	}
	
	QBImageView iconView;
	QBImageView actionView;
	private ExpressionItem.ExpressionStickerItem entry;
	private TopicBarListener listener;
	
	public TopicBar(Context context)
	{
		super(context);
		
		iconView = new AsyncImageView(context);
		iconView.setUseMaskForNightMode(true);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
		(
            ITEM_SIZE, ITEM_SIZE
        );
		params.gravity = Gravity.LEFT|Gravity.TOP;
		this.addView(iconView, params);
		
		actionView = new QBImageView(context);
		actionView.setUseMaskForNightMode(true);
		actionView.setImageNormalIds(R.drawable.topicActionIcon);
		actionView.setOnClickListener(this);
		
		params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The icon starts GAP past the image's right edge, 76 + 6 = 82dp from the left.
		params.leftMargin = ITEM_SIZE+GAP;
		params.gravity = Gravity.LEFT|Gravity.TOP;
		this.addView(actionView, params);
	}
	
	public void setEntry(ExpressionItem.ExpressionStickerItem entry)
	{
		this.entry = entry;
		
		// No entry or an empty path clears the image.
		if (entry == null || TextUtils.isEmpty(entry.getPath()))
		{
			iconView.setImageBitmap(null);
		}
		else
		{
			// When the file is missing, the previous image stays. decodeFile runs on the calling
			// thread and returns null for an unreadable file, which clears the image.
			if (new File(entry.getPath()).exists())
			{
				Bitmap iconBitmap = BitmapFactory.decodeFile(entry.getPath());
				iconView.setImageBitmap(iconBitmap);
			}
		}
	}
	
	public ExpressionItem.ExpressionStickerItem getEntry()
	{
		return entry;
	}
	
	public void setListener(TopicBarListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		if (v == actionView)
		{
			if (listener != null)
			{
				// The listener receives the image view, not the tapped icon.
				listener.onIconClick(iconView);
			}
		}
	}
}
