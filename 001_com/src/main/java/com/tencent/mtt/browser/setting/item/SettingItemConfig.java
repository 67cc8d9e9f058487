/*
 * Holds the row dimensions, colors, background resource ids and tinted arrow bitmap that setting
 * rows read when they are built and drawn. getInstance returns one shared object, while create
 * returns a separate object whose public fields a caller can change without affecting the shared
 * one. Every constructed object registers itself as a skin-change listener. On a skin change its
 * colors and icon are reloaded, while dimensions, the two resource strings and the background ids
 * keep their constructor values.
 */
package com.tencent.mtt.browser.setting.item;

import android.graphics.Bitmap;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.base.res.ResourceHelper;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.resource.UIDimens;
import com.tencent.xiafan.R;

public class SettingItemConfig implements QBUIAppEngine.SkinChangeListener
{
	public int iconLeftMargin;
	public int iconMargin;
	public int titleMargin;
	public int leftMargin;
	public int rightMargin;
	public int dividerColor;
	public int itemHeight;
	public int textSize;
	public int subTextSize; 
	public int subTextPadding;
	public int normalColor;
	public int disabledColor;
	public int accentColor; 
	public Bitmap icon;
	public String titleRes;
	public String subTitleRes;
	public int backgroundNormalId;
	public int backgroundPressId;

	/**
	 * Built eagerly when the class initialises, so the constructor's resource and dimension
	 * lookups run at that point.
	 */
	private final static SettingItemConfig instance = new SettingItemConfig();
	
	public static SettingItemConfig getInstance()
	{
		return instance;
	}
	
	public static SettingItemConfig create()
	{
		return new SettingItemConfig();
	}
	
	/**
	 * Protected, so objects come from getInstance, create or a subclass; the registration on the
	 * last line hands this object to the engine as a listener.
	 */
	protected SettingItemConfig()
	{
		iconMargin = 0;
		titleMargin = UIDimens.Values.sideMargin;
		textSize = UIDimens.Values.itemTextSize;
		itemHeight = UIDimens.Values.itemHeight;
		iconLeftMargin = UIDimens.Values.contentGap;
		rightMargin = UIDimens.Values.sideMargin;
		leftMargin = UIDimens.Values.itemLeftMargin;
		dividerColor = ResourceHelper.getColor(R.color.setting_item_divider);
		disabledColor = ResourceHelper.getColor(R.color.setting_item_sub_text);
		normalColor = ResourceHelper.getColor(R.color.setting_item_text);
		accentColor = ResourceHelper.getColor(R.color.setting_item_accent);
		subTextSize = UIDimens.Values.itemSubTextSize;
		subTextPadding = UIDimens.Values.subTextPadding;
		titleRes = ImageResIds.DEFAULT_ICON;
		subTitleRes = ImageResIds.DEFAULT_ICON;
		backgroundNormalId=R.color.setting_item_bg_normal;
		backgroundPressId=R.color.setting_item_bg_pressed;
		// The arrow bitmap is tinted with the theme tint color here and again in onSkinChanged, so
		// the two lines must be changed together.
		icon = BitmapUtils.tintBitmap(ResourceHelper.getBitmap(R.drawable.setting_item_right_icon), ResourceHelper.getColor(R.color.setting_item_right_icon_tint));
		
		QBUIAppEngine.getInstance().addSkinChangeListener(this);
	}
	
	@Override
	public void onSkinChanged()
	{
		dividerColor = ResourceHelper.getColor(R.color.setting_item_divider);
		disabledColor = ResourceHelper.getColor(R.color.setting_item_sub_text);
		normalColor = ResourceHelper.getColor(R.color.setting_item_text);
		accentColor = ResourceHelper.getColor(R.color.setting_item_accent);
		icon = BitmapUtils.tintBitmap(ResourceHelper.getBitmap(R.drawable.setting_item_right_icon), ResourceHelper.getColor(R.color.setting_item_right_icon_tint));
	}
}
