/*
 * Builds one horizontal row of a settings list: an optional leading checkbox, a stretching
 * ContentView that paints text, sub text and icons straight onto the canvas, and an optional
 * trailing switch added on demand. Construction takes sizes from a SettingItemConfig in initViews,
 * then copies colors and the icon in applyConfig; switchSkin repeats that copy so a theme change
 * reaches the row. setText and setSubText measure their string once and store the size, which
 * dispatchDraw later uses for placement, so strings must be set through them. ContentView picks a
 * layout from its drawType code, and the outer row draws a one-pixel divider along its bottom.
 */
package com.tencent.mtt.browser.setting.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QSize;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.DrawUtils;
import com.tencent.mtt.base.res.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.CheckBoxView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;

import java.io.File;

import com.tencent.mtt.uifw2.base.resource.UIDimens;
import com.tencent.xiafan.R;

public class SettingItemView extends QBLinearLayout
{
	/**
	 * Shared by every row; its color is set right before each use.
	 */
	static Paint dividerPaint = new Paint(); 
	/**
	 * Draws with no child views of its own: strings and bitmaps are positioned from the measured
	 * sizes in textSize and subTextSize plus margins taken from config.
	 */
	public static class ContentView extends BottomShadowView
	{ 
		/**
		 * These paints are shared by all ContentViews, which is why dispatchDraw resets their text
		 * sizes on every pass before drawing.
		 */
		static Paint textPaint = new Paint(); 
		static Paint subTextPaint = new Paint(); 
		protected String text;
		protected String subText;
		public String iconPath;
		public Bitmap icon;
		public int textColor;
		public int subTextColor;
		public String rightIcon = ImageResIds.DEFAULT_ICON;
		public int rightIconMode = R.drawable.setting_item_right_icon;
		public String normalColorRes = null;
		public String disabledColorRes = null;
		public int normalColorId = R.color.setting_item_accent;
		public int disabledColorId = R.color.setting_item_accent;
		public String extraRes = null;
		/**
		 * Selects the branch in dispatchDraw; 0 and any code other than 101 to 105 use the default
		 * layout of left text, right sub text and right icon.
		 */
		int drawType = 0;
		SettingItemConfig config;
		
		public ContentView(Context context, SettingItemConfig config)
		{
			super(context);

			this.config = config;
		}

		GdiMeasure textMeasure = new GdiMeasureImpl();
		QSize textSize = new QSize(), subTextSize = new QSize();
		/**
		 * Degrees the canvas turns about the view centre in layouts 104 and 105; only the value
		 * 180 also changes which positions and strings are used.
		 */
		int rotation = 0;
		
		public void dispatchDraw(Canvas canvas)
		{
			super.dispatchDraw(canvas);
			textPaint.setTextSize(config.textSize);
			subTextPaint.setTextSize(config.subTextSize);
			
			switch(drawType)
			{
			// centered text, colored by enabled state
			case 101: {
				if (!TextUtils.isEmpty(text))
				{
					// Layout 101 ignores the stored textColor and looks the color up on each draw;
					// a name in normalColorRes or disabledColorRes takes precedence over the
					// matching id.
					if (isEnabled()) {
						if (this.normalColorRes != null) {
							textColor = ResourceHelper.getColorByName(this.normalColorRes);
						} else {
							textColor = ResourceHelper.getColor(this.normalColorId);
						}
					} else {
						if (this.disabledColorRes != null) {
							textColor = ResourceHelper.getColorByName(this.disabledColorRes);
						} else {
							textColor = ResourceHelper.getColor(this.disabledColorId);
						}
					}
					textPaint.setColor(textColor);
					// Centred on both axes: in a 300-wide view, a text 100 wide starts at x = 100.
					DrawUtils.drawText(canvas, textPaint, (getWidth() - textSize.mWidth)/ 2, (getHeight() - textSize.mHeight) / 2, UIDimens.Values.textOffset, text);
				}
				break;
			}
			// text placed after the checkbox gap
			case 102:
				if (!TextUtils.isEmpty(text))
				{
					textPaint.setColor(textColor);
					// Uses iconLeftMargin as its left offset, where layout 103 and the default
					// layout use leftMargin.
					DrawUtils.drawText(canvas, textPaint, getPaddingLeft() + config.iconLeftMargin, (getHeight() - textSize.mHeight) / 2, UIDimens.Values.textOffset, text);
				}
				break;
			// left-aligned text only
			case 103:
				if (!TextUtils.isEmpty(text))
				{
					textPaint.setColor(textColor);
					DrawUtils.drawText(canvas, textPaint, getPaddingLeft() + config.leftMargin, (getHeight() - textSize.mHeight) / 2, UIDimens.Values.textOffset, text);
				}
				break;
			// centered icon, optionally rotated
			case 104: {
				if (icon != null && rightIcon != null)
				{
					int xxx = (getWidth() - (icon != null ? icon.getWidth(): 0))/2;
					canvas.rotate(rotation, (getWidth() / 2), (getHeight() / 2));
					int yyy = config.iconMargin; 
					// Rotating 180 degrees about the centre maps a top y of H - h - iconMargin to
					// iconMargin, so the icon ends up at the same top margin as in the unrotated
					// case, drawn upside down.
					if(rotation==180)
						yyy = getHeight() - (icon != null ? icon.getHeight(): 0) - config.iconMargin;
					DrawUtils.drawBitmap(canvas, textPaint, xxx, yyy , icon);
				}
				break;
			}
			// text followed by an icon, centered as a group
			case 105: {
				int textWidth;
				// When rotated, subText is drawn and its width is read from subTextSize, and
				// text with textSize otherwise. The group width tw matches the drawn string.
				if(rotation==180)
					textWidth = subTextSize.mWidth;
				else
					textWidth = textSize.mWidth;
				// Group width is icon, gap and text together; for example, icon 24, iconLeftMargin
				// 8 and text 100 in a 300-wide view give tw 132 and left 84, so the text starts at
				// 84 and the icon at 84 + 100 + 8 = 192.
				int tw = (icon != null ? icon.getWidth(): 0) + config.iconLeftMargin + textWidth;
				int left = (getWidth() - tw )/2;
				
				if (!TextUtils.isEmpty(text))
				{
					textPaint.setColor(textColor);
					String tmpText = text;
					if(rotation==180)
						tmpText = subText;
						
					DrawUtils.drawText(canvas, textPaint, left, (getHeight() - textSize.mHeight) / 2, UIDimens.Values.textOffset, tmpText);
				}

				if (icon != null && rightIcon != null)
				{
					int ll=0;
					// With rotation 180 the icon is drawn at the group's left edge before the
					// half-turn, which maps it to x = W - ll - iconWidth: 300 - 84 - 24 = 192 in
					// the example above, the same spot as the unrotated case.
					if(rotation==180)
						ll = (getWidth() - tw) / 2;
					else
						ll = left + textWidth + config.iconLeftMargin;
					canvas.rotate(rotation, (getWidth() / 2), (getHeight() / 2));
					int xxx = ll;
					DrawUtils.drawBitmap(canvas, textPaint, xxx, (getHeight() - icon.getHeight()) / 2, icon);
				}
				break;
			}
			default:{
				if (!TextUtils.isEmpty(text))
				{
					textPaint.setColor(textColor);
					DrawUtils.drawText(canvas, textPaint, getPaddingLeft() + config.leftMargin,  (getHeight() - textSize.mHeight) / 2, UIDimens.Values.textOffset, text);
				}

				if (!TextUtils.isEmpty(subText))
				{
					subTextPaint.setColor(subTextColor);
					// Right-aligns the sub text so it ends rightMargin before the icon column, or
					// before the right padding when there is no icon; for example, width 300, icon
					// 24, rightMargin 16 and sub text 60 give x = 200.
					DrawUtils.drawText(canvas, subTextPaint, getWidth() - getPaddingRight() - (icon != null ? icon.getWidth(): 0) - config.rightMargin - subTextSize.mWidth,  (getHeight() - subTextSize.mHeight) / 2, UIDimens.Values.textOffset, subText);
				}

				// Drawn whenever icon is set, since rightIconMode starts as a nonzero drawable id;
				// showSwitch and setTextWithColor clear icon, rightIcon and rightIconMode together
				// to hide it.
				if (icon != null && (rightIcon != null || this.rightIconMode != 0))
				{
					DrawUtils.drawBitmap(canvas, textPaint, getWidth() - getPaddingRight() - (icon != null ? icon.getWidth(): 0) - config.rightMargin, (getHeight() - icon.getHeight()) / 2, icon);
				}
				
				break;
			}
			}
			
			 // The file is decoded again on every draw pass. The image is placed just left of the
			 // right icon column, and the badge dot is drawn relative to the image's top-right
			 // corner.
			 if(iconPath!=null&&(new File(iconPath).exists()))
			 {
				 Bitmap specialBmp  = BitmapFactory.decodeFile(iconPath);
				 if (specialBmp == null)
					 return;
				 int xxx = getWidth() - getPaddingRight() - (icon != null ? icon.getWidth(): 0) - config.rightMargin - 0-specialBmp.getWidth();
		    	 int yyy = (getHeight() - specialBmp.getWidth()) / 2;

		    	 DrawUtils.drawBitmap(canvas, textPaint, xxx, yyy , specialBmp);
		    	 
		    	 int masize = UIDimens.Values.badgeSize;
		    	// badge dot on the icon's top-right corner
		    	 
		    	 xxx+=specialBmp.getWidth()-masize/2;
		    	 yyy-=masize/2;
			     Bitmap bmp = ResourceHelper.getBitmap(R.drawable.badge_dot);
			     DrawUtils.drawBitmap(canvas, textPaint, xxx, yyy, bmp);
			 }
		}
	}
	/**
	 * Created only for row type 102 and null otherwise; setChecked and isChecked then do nothing
	 * and return false.
	 */
	CheckBoxView checkBox;
	
	public int leftOffset;
	public int rightOffset;
	public int contentGap;
	
	protected int dividerColor;
	protected boolean showDivider = false; 
	
	@Override
    public boolean isOpaque() {
        return false;
    }
    
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (showDivider)
		{
			dividerPaint.setColor(dividerColor);
			// A one-pixel strip on the bottom row of pixels, starting leftOffset past the left
			// padding and ending at the right padding; it is drawn after the children, so it lies
			// over them.
			canvas.drawRect(getPaddingLeft() + leftOffset, getHeight() - 1, getWidth() - getPaddingRight(), getHeight(), dividerPaint);
		}
	}

	/**
	 * Keeps the switch's id equal to the row's id; showSwitch also copies the id when it shows the
	 * switch.
	 */
	public void setId(int id)
	{
		super.setId(id);
		if (switchView != null)
			switchView.setId(id);
	}
	protected SettingItemConfig config;

	public SettingItemView(Context context, int type, int drawType,	SettingItemConfig config)
	{
		this(context, type, drawType, config, true);
	}
	public SettingItemView(Context context, int drawType,	SettingItemConfig config)
	{
		// 100: plain item type
		this(context, 100,drawType, config);

	}
	/**
	 * Order matters: initViews creates contentView, which applyConfig then writes to; both read
	 * config, so it must not be null.
	 */
	public SettingItemView(Context context, int type, int drawType,	SettingItemConfig config, boolean isNightModeEnable)
	{
		super(context, isNightModeEnable);

		this.config = config;
		
		initViews(type, drawType);

		applyConfig();
	
		setBackgroundNormalPressDisableIds(0, this.config.backgroundNormalId,0, this.config.backgroundPressId, 0, 255);
		setFocusable(true);
	}
	
	public ContentView contentView;
	private void applyConfig()
	{
		// Sub text takes the config's disabledColor. Calling this again overwrites colors or icons
		// set since construction, such as setTextWithColor's sub text color or the null icon left
		// by showSwitch.
		this.contentView.textColor = this.config.normalColor;
		this.contentView.subTextColor = this.config.disabledColor;
		this.contentView.icon = this.config.icon;    
		this.dividerColor = this.config.dividerColor;
	}

	private void initViews(int type, int drawType)
	{		
		this.leftOffset = this.config.leftMargin;
		this.rightOffset = this.config.rightMargin;
		this.contentGap = this.config.iconLeftMargin;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.config.itemHeight);
		setLayoutParams(lp);
		setOrientation(LinearLayout.HORIZONTAL);
		
		// 102: item with a leading checkbox
		if (type == 102)
		{
			// If building the checkbox throws, the error is logged and the row carries on,
			// possibly with checkBox still null.
			try
			{
				checkBox = new CheckBoxView(getContext());
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.leftMargin = this.config.leftMargin;
				checkBox.setLayoutParams(lp);
				checkBox.setFocusable(false);
				addView(checkBox);
			}
			catch (Exception e)
			{
				LogUtils.e("SettingItem", e);
			}
		}
		
		contentView = new ContentView(getContext(), this.config);
		
		// Weight 1 gives the content all the width left over by the checkbox and by a switch added
		// later.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		contentView.setLayoutParams(lp);
		addView(contentView);
		contentView.drawType = type;
		if (drawType != 103
				&& drawType != 102)
			showDivider = true;
		
		setPadding(0, 0, 0, 0);
	}

	/**
	 * Assumes LinearLayout params, as set in initViews. A layout pass is requested only when some
	 * margin actually changes, so repeating the same values costs nothing.
	 */
	public void setMargins(int left, int top, int right, int bottom)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
	
		if(left != params.leftMargin
				|| top != params.topMargin
				|| right != params.rightMargin
				|| bottom != params.bottomMargin)
		{
			params.setMargins(left, top, right, bottom);	
			requestLayout();
		} 
		

	}
	
	/**
	 * Measures at config.textSize into contentView.textSize before invalidating, so the next draw
	 * positions the text by its new width; the text also becomes the row's content description.
	 */
	public void setText(String text)
	{
		contentView.text = text;
		contentView.textMeasure.setFontSize(config.textSize);
		contentView.textMeasure.getStringWidthHeight(contentView.text, contentView.textSize);
		contentView.invalidate();
		this.setContentDescription(text);
	}
	
	
	
	/**
	 * Shows the string as untruncated sub text in the given color and removes the right icon; a
	 * later applyConfig, as in switchSkin, restores the icon and the configured sub text color.
	 */
	public void setTextWithColor(String text,int subTextColor)
	{
		setSubText( text,  false );
		contentView.rightIcon =null;
		contentView.rightIconMode =0;
		contentView.icon=null;
		contentView.subTextColor = subTextColor;
	}
	public void setTruncatedSubText(String text)
	{
		setSubText( text,  true );
	}
	
	/**
	 * Empty or null input clears the string without remeasuring, so subTextSize keeps its old
	 * values. Truncation applies only above 18 characters: a 20-character string becomes its first
	 * 15 characters plus three dots, 18 in total, while an 18-character string is kept whole.
	 */
	public void setSubText(String subText, boolean truncated)
	{
		if (TextUtils.isEmpty(subText))
		{
			contentView.subText = "";
			contentView.invalidate();
		}
		else
		{
			if(	truncated && subText.length()>18)
				contentView.subText = subText.substring(0,15)+"...";
			else
				contentView.subText = subText;
			contentView.textMeasure.setFontSize(config.subTextSize);
			contentView.textMeasure.getStringWidthHeight(contentView.subText, contentView.subTextSize);
			contentView.invalidate();
		}
	}

	public SwitchButton switchView;

	/**
	 * The switch is created on the first call with bshow true and then kept; a later call with
	 * false only hides it. Every call clears the right icon, so hiding the switch does not bring
	 * the icon back until applyConfig runs again.
	 */
	public void showSwitch(boolean bshow, final SwitchButton.OnSwitchListener listener)
	{
		if (bshow && switchView == null)
		{
			switchView = new SwitchButton(getContext());
			switchView.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.rightMargin = this.config.rightMargin;
			switchView.setLayoutParams(lp);
			addView(switchView);
		}

		if (switchView != null)
		{
			switchView.setId(getId());
			switchView.setVisibility(bshow ? View.VISIBLE : View.GONE);
			// A null listener keeps whichever listener was set earlier.
			if (listener != null)
				switchView.setSwitchListener(listener);
		}

		contentView.rightIcon =null;
		contentView.rightIconMode =0;
		contentView.icon=null;
	}
	public void setSwitchOn(boolean on)
	{
		if (switchView != null)
			switchView.setOn(on);
	}
	
	public void toggleSwitch()
	{
		if (switchView != null)
			switchView.toggle();
	}
	
	public boolean isSwitchOn()
	{
		return switchView != null ? switchView.isOn() : false;
	}

	public void setChecked(boolean checked)
	{
		if (checkBox != null)
			checkBox.setChecked(checked);
	}
	
	public boolean isChecked()
	{
		return checkBox != null ? checkBox.isChecked() : false;
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkBox.setOnCheckedChangeListener(listener);
	}
	public void setRightIcon(boolean isVisible, String subText)
	{
		if(null!=contentView)
		{
			if(null!=contentView.subTextSize)				
				contentView.setNeedtopRightIcon(isVisible, subText, 0, ResourceUtils.getDimension(R.dimen.topRightIconSize), 3);
		}
	}
	/**
	 * A null or nonexistent path is ignored and any earlier path stays. Unlike clearIconPath, this
	 * does not invalidate, so the image appears on the next redraw.
	 */
	public void setIconPath(String path)
	{
		 if(null!=contentView)
		 {
			 if(null!=path&&(new File(path).exists()))
				 contentView.iconPath = path;
		 }
	}
	
	public void clearIconPath()
	{
		 if(null!=contentView)
		 {
			 contentView.iconPath =null;
			 contentView.invalidate();
		 }
	}

	@Override
	public void switchSkin()
	{
		super.switchSkin();
		applyConfig();
		setPadding(0,0,0,0);
		invalidate();
		contentView.invalidate();
	}
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (contentView != null)
			contentView.setEnabled(enabled);
		
		if (switchView != null)
			switchView.setEnabled(enabled);
		
		if (checkBox != null)
			checkBox.setEnabled(enabled);
		
	}
}
