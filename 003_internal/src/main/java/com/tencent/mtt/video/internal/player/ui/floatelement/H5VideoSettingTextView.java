/*
 * Draws one row of the settings popup: a single-line label filling the row with a pressed-state
 * background, and a check icon on the right that stays hidden until setSelectedMode. The id given
 * to setId decides the style: the root id gives the title look, a group base id gives a smaller,
 * dimmed section header, and any other id keeps the normal option look. After the children draw,
 * optional one-pixel separators are painted over the top and bottom edges.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.tbs.common.resources.TBSResources;

public class H5VideoSettingTextView extends RelativeLayout {

	private TextView mText;
	private ImageView mImage;
	private final int mTextPadding = TBSResources.getDimensionPixelSize("video_dp_18");
	private final int mTextSize = TBSResources.getDimensionPixelSize("video_dp_14");
	private final int mTextColor =  Color.parseColor("#ccfdfdfd");

	private final int mGroupTextColor =  Color.parseColor("#4cfdfdfd");	
	private final int mRootTextColor =  TBSResources.getColor("video_setting_root_text_color");
	private final ColorDrawable mPressDrawable = new ColorDrawable(TBSResources.getColor("video_pop_menu_item_press"));
	
	private boolean mTopLineEnable = false;
	private boolean mBottomLineEnable = false;
	private Paint mPaint = null;

	public H5VideoSettingTextView(Context context) {
		super(context);


		mText = new TextView(context);
		
		LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mText.setLayoutParams(textParms);
		
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		
		mText.setTextColor(mTextColor);
		mText.setTextColor(TBSResources.getColor("video_menu_text_color"));		

		mText.setSingleLine();

		mText.setGravity(Gravity.LEFT);
		mText.setGravity(Gravity.CENTER_VERTICAL);
		

		// Only the left padding comes from resources; the other sides copy this layout's own
		// padding.
		mText.setPadding(mTextPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());

		// Only the pressed state has a drawable, so the row shows no background unless pressed.
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_pressed }, mPressDrawable);
		mText.setBackgroundDrawable(sd);
		addView(mText);
		
		mImage = new ImageView(context);
		// Hidden until setSelectedMode; it sits over the right side of the label, inset by the
		// same padding as the text.
		mImage.setVisibility(View.INVISIBLE);
		mImage.setImageDrawable(TBSResources.getDrawable("video_settingview_select"));
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.setMargins(0, 0, mTextPadding, 0);
		addView(mImage, imageParams);

	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The lines are drawn after super.dispatchDraw so they sit on top of the label and its
		// pressed background.
		super.dispatchDraw(canvas);
		LogUtils.d("videodev", "dispatchDraw" + mTopLineEnable);
		
		if ( mTopLineEnable )
		{
			if ( mPaint == null )
				mPaint = new Paint();
			
			mPaint.setColor(Color.parseColor("#14ffffff"));
			// The top line runs from the text padding to the right edge and is one pixel tall.
			canvas.drawRect(mTextPadding, 0, getWidth(), 1, mPaint);
		}
		
		if ( mBottomLineEnable )
		{
			// The title row (id 0) gets a full-width bottom line, while the bottom lines of other
			// rows start at the text padding.
			if ( this.getId() == 0 )
			{
				if ( mPaint == null )
					mPaint = new Paint();
				
				mPaint.setColor( Color.parseColor("#14fdfdfd"));
				canvas.drawRect( 0, getHeight() - 1, getWidth(), getHeight(), mPaint);
			}
			else
			{
				if ( mPaint == null )
					mPaint = new Paint();
				
				mPaint.setColor(Color.parseColor("#0cfdfdfd"));
				canvas.drawRect( mTextPadding, getHeight() - 1, getWidth(), getHeight(), mPaint);
			}
		}
	}

	public void setText(String text) 
	{
		this.mText.setText(text);
	}

	@Override
	public void setId(int id) 
	{
		super.setId(id);

		// Styling is applied here, so headers and the title only look right once setId is called
		// after construction; option ids fall through unchanged.
		switch (id) 
		{
		case H5VideoSettingController.SETTINGITEM_RATIO_BASE:
		case H5VideoSettingController.SETTINGITEM_LANGUAGE_BASE:
		case H5VideoSettingController.SETTINGITEM_SUBTITLES_BASE:
		{
			mText.setTextColor(mGroupTextColor);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_12"));
			
			mText.setPadding(mTextPadding, TBSResources.getDimensionPixelSize("video_dp_10"), getPaddingRight(), getPaddingBottom());
			// Headers are disabled so that taps on them are not delivered as clicks.
			setEnabled(false);
			// The ratio header stays clickable only while logging is on, which lets the
			// controller's handler for that id run.
			if ( id == H5VideoSettingController.SETTINGITEM_RATIO_BASE )
			{
				if ( LogUtils.getIsLogged() )
				{
					setEnabled(true);
				}
			}
			break;
		}
		case H5VideoSettingController.SETTINGITEM_ROOT:
		{
			mText.setTextColor(mRootTextColor);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TBSResources.getDimensionPixelSize("video_dp_15"));
			
			setEnabled(false);
			break;
		}

		}
	}

	public void setSelectedMode() 
	{
		mImage.setVisibility(View.VISIBLE);
	}

	public void setNormalMode() {
		mImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Takes effect on the next draw; callers set it before the row is added.
	 */
	public void setTopBottomLineEnable(boolean top, boolean bottom)
	{
		mTopLineEnable = top;
		mBottomLineEnable = bottom;
	}
}
