/*
 * Builds a vertical reading-settings panel with three rows: brightness (two sun icons, a slider
 * and a skin toggle), two font buttons, and six round theme swatches. Brightness lives in a static
 * field shared by every panel and by the static applyBrightness, so slider changes reach the
 * window only when applyBrightness is called. The constructor's click listener receives
 * font-button clicks (ids 1 and 2) and theme clicks (ids 20 to 25). The preselected theme is also
 * sent to that listener 100 ms after construction. switchSkin reapplies the skin-dependent alpha
 * and the toggle's text and icon.
 */
package com.tencent.mtt.external.wxread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.wxread.brightness.BrightnessSlider;
import com.tencent.mtt.external.wxread.brightness.slider.ValueChangeListener;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewTransformHelper;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

public class ReadSettingPanel extends QBLinearLayout {


    static int smallUnit = ResourceUtils.getDimenPixels(R.dimen.readPanelSmallUnit);

    /**
     * Base pixel unit read once at class load; almost every size, margin and padding in the panel
     * is a multiple of it.
     */
    public final static int baseUnit = ResourceUtils.getDimen(R.dimen.unit);
    
	/**
	 * Swatch currently drawn as selected; theme clicks clear it before selecting the clicked
	 * swatch, so at most one is selected.
	 */
	CircleCheckView selectedTheme;
	
	QBCheckBox smallSunIcon;
	BrightnessSlider brightnessBar;
	QBCheckBox bigSunIcon;
	
	QBCheckBox nightModeToggle;


	BottomShadowView divider;
	QBLinearLayout brightnessRow;
	
	QBLinearLayout fontRow;
	QBCheckBox leftButton;
	QBCheckBox rightButton;
	
	QBLinearLayout themeRow;
	CircleCheckView themeOne;
	CircleCheckView themeTwo;
	CircleCheckView themeThree;
	CircleCheckView themeFour;
	CircleCheckView themeFive;
	CircleCheckView themeSix;

	View.OnClickListener listener;
	/**
	 * Shared by all panels: -2 until a constructor runs (applyBrightness then does nothing), -1 to
	 * follow system light, and 0 or more for an explicit value from the slider.
	 */
	private static int brightness = -2;

	public ReadSettingPanel(Context context, View.OnClickListener listener) {
		super(context,false);
		this.listener = listener;

		setOrientation(QBLinearLayout.VERTICAL);

		setBackgroundNormalIds(R.drawable.readPanelBackground, 0);

		// 创建Brightness row
		boolean bSysLight = UserSettingManager.getInstance().getBoolean(
				WXReadPrefKeys.followSysLightKey, true);
		// Following system light is the default, and a missing stored value also reads as -1, so a
		// first run follows the system either way.
		if (bSysLight) {
			brightness = -1;
		} else {
			brightness = UserSettingManager.getInstance().getInt(WXReadPrefKeys.lightValueKey, -1);
		}

		//亮度设置项
		brightnessRow = new QBLinearLayout(context);		
		brightnessRow.setOrientation(HORIZONTAL);
		brightnessRow.setClickable(true);
		
		//小太阳
		smallSunIcon =new QBCheckBox(context);
		smallSunIcon.setEnabled(false);
		ViewTransformHelper.applyTransform(smallSunIcon, 177.0f);

		Bitmap bitmap = ResourceUtils.getBitmap(R.drawable.sunIcon);
		// Falls back to 50 units when the bitmap cannot be loaded. The small sun is 7 units
		// smaller than the big one: with a 60 px bitmap and a 2 px unit it is 46x46, while the big
		// sun is 60 px wide.
		int bitmapwidth = baseUnit*50;
		if (bitmap != null) {
			bitmapwidth = bitmap.getWidth();
		}
		
		smallSunIcon.setImageIds(R.drawable.sunIcon, 0, 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				bitmapwidth-baseUnit*7, bitmapwidth-baseUnit*7);
		lp.leftMargin = baseUnit*20;
		lp.gravity = Gravity.CENTER;
		
		brightnessRow.addView(smallSunIcon, lp);//小太阳
		
		brightnessBar = new BrightnessSlider(context);
		// At -1 the slider keeps its own default position.
		if (brightness >= 0)
			brightnessBar.setValue(brightness);		
		// The default skin dims the slider to 60% alpha; switchSkin repeats this when the skin
		// changes.
		if (SkinManager.getInstance().isDefaultSkin()) {
			brightnessBar.setAlpha(0.6f);
		}
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the slider take whatever width the fixed-size icons and the toggle leave
		// over.
		lp.weight = 1;
		lp.gravity = Gravity.CENTER_VERTICAL;
		brightnessBar.setUseMaskForNightMode(true);
		brightnessRow.addView(brightnessBar, lp);//亮度滑条
		brightnessBar.setValueChangeListener(new ValueChangeListener() {
			@Override
			public void onValueChanged(float value, int mode, int reason) {
				// The float is truncated to int both in the preference and in the static field, so
				// a later applyBrightness(true) uses the new value.
				UserSettingManager.getInstance().setInt(WXReadPrefKeys.lightValueKey, (int)value);
				ReadSettingPanel.brightness = (int)value;
				
			};
		});
		
		//大太阳
		bigSunIcon = new QBCheckBox(context);
		bigSunIcon.setImageId(R.drawable.sunIcon);
		ViewTransformHelper.applyTransform(bigSunIcon, 177.0f);
		lp = new LinearLayout.LayoutParams(bitmapwidth, LayoutParams.MATCH_PARENT);
		lp.rightMargin = baseUnit*20;
		brightnessRow.addView(bigSunIcon, lp);//大太阳
		
		nightModeToggle = new QBCheckBox(context, 0x01, true);
		nightModeToggle.textView.setTextSize(ResourceUtils
				.getDimenPixels(R.dimen.toggleTextSize));
		nightModeToggle.textView.setTextColorNormalPressIds(
				R.color.textNormal, R.color.pressedColor);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin=baseUnit*3;
		nightModeToggle.textView.setLayoutParams(lp);
			
		nightModeToggle.imageView.setUseMaskForNightMode(true);
		// Text and icon depend on the current skin; switchSkin makes the same choice again.
		if (SkinManager.getInstance().isDefaultSkin()) {
			nightModeToggle.textView.setText(R.string.toggleTextActive);
			nightModeToggle.imageView.setImageNormalPressIntIds(
					R.drawable.toggleIconActive, 0, 0,
					R.color.pressedColor);
		} else {
			nightModeToggle.textView.setText(R.string.toggleTextInactive);
			nightModeToggle.imageView.setImageNormalPressIntIds(
					R.drawable.toggleIconInactive, 0, 0,
					R.color.pressedColor);
		}
		
		// This click only reports a statistics event; the panel changes nothing itself.
		nightModeToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatManager.getInstance().reportEvent("BVWX05");
			}


		});

		nightModeToggle.setPadding(0, 0, baseUnit*20, 0);


		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		
		brightnessRow.addView(nightModeToggle, lp);


		
		// 创建fontRow
		fontRow = new QBLinearLayout(context);
		fontRow.setOrientation(QBLinearLayout.HORIZONTAL);
		
				// These sizes are overwritten in the layout section below: the outer margins and
				// the divider width become 25 units.
				int fontFunctionPadding = baseUnit*8;
				int buttonWidth = baseUnit*144;
				int buttonHeight= baseUnit*32;
				
				leftButton =new QBCheckBox(context);
				leftButton.setUseMaskForNightMode(true);
				leftButton.setFocusable(true);
				// The ids let the shared listener tell the two font buttons apart.
				leftButton.setId(0x01);
				if (this.listener != null) {
					leftButton.setOnClickListener(this.listener);
				}
				leftButton.setBackgroundNormalPressIds(R.drawable.fontButtonBackground, 0 ,
				 		R.drawable.fontButtonBackgroundPressed, 0);
				leftButton.setImageIds(R.drawable.fontButtonLeftIcon, 0, 0, R.color.highlight);
				leftButton.setContentDescription(ResourceUtils.getString(R.string.fontButtonLeftDescription));
				LayoutParams pl =new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
				pl.leftMargin=fontFunctionPadding;
				pl.weight=1;
				pl.gravity = Gravity.CENTER_VERTICAL;
				fontRow.addView(leftButton, pl);

				// Height 0 becomes MATCH_PARENT and weight 0 leaves the weight unset, so this is a
				// fixed 8-unit gap.
				divider=createSpacer(context, fontFunctionPadding, 0, 0);
				fontRow.addView(divider);

				rightButton=new QBCheckBox(context);
				rightButton.setUseMaskForNightMode(true);
				rightButton.setFocusable(true);
				rightButton.setId(0x02);
				if (this.listener != null) {
					rightButton.setOnClickListener(this.listener);
				}
				rightButton.setBackgroundNormalPressIds(R.drawable.fontButtonBackground, 0 ,
				 		R.drawable.fontButtonBackgroundPressed, 0);
				rightButton.setImageIds(R.drawable.fontButtonRightIcon, 0, 0, R.color.highlight);
				rightButton.setContentDescription(ResourceUtils.getString(R.string.fontButtonRightDescription));
				pl =new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
				pl.rightMargin=fontFunctionPadding;
				pl.weight=1;
				pl.gravity = Gravity.CENTER_VERTICAL;
				fontRow.addView(rightButton, pl);


		// 创建主题切换Row
		themeRow = new QBLinearLayout(context);		
		themeRow.setOrientation(HORIZONTAL);

		// Swatch diameter is 32 units, or 45 units when the screen's smaller side is 600 px or
		// less.
		int legalUnit=baseUnit*32;
		int minScreen = Math.min(GdiMeasureImpl.getScreenWidth(getContext()), GdiMeasureImpl.getScreenHeight(getContext()));
		if(minScreen<=600)
		{
			legalUnit=baseUnit*45;
		}
		int m = 0;
		// The stored int is narrowed to a byte. Any value outside 20..25, including the default 0,
		// falls back to 20, so exactly one swatch starts selected.
		byte t = (byte) UserSettingManager.getInstance().getInt(WXReadPrefKeys.eyeProtectColorKey, m);
		if (t < 20 || t > 25) {
			t = 20;
		}
		// pos 1 adds a left margin, pos 3 a right margin, and pos 2 neither. The stored value
		// becomes each swatch's view id, which the listener receives.
		themeOne = createThemeButton(context, 1, 20,legalUnit, t == 20);
		themeFive = createThemeButton(context, 2,24,legalUnit, t == 24);
		themeFour = createThemeButton(context, 2,23,legalUnit, t == 23);
		themeThree = createThemeButton(context, 2,22,legalUnit, t == 22);
		themeSix = createThemeButton(context, 2,25,legalUnit, t == 25);
		themeTwo = createThemeButton(context, 3,21,legalUnit, t == 21);

		//=========布局=========

		//-----brightnessRow-----
		int brightRowHeight = baseUnit*48;
		int brightRowPadding= baseUnit*10;

		LayoutParams pl1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, brightRowHeight);
		addView(brightnessRow,pl1);

		//-----fontRow-----
		int marginSpace= baseUnit*25;
		// Rewrites the params the buttons were added with; the same objects are changed and set
		// again, so the new margins apply at the next layout.
		LayoutParams leftpl = (LayoutParams) leftButton.getLayoutParams();
		leftpl.width=baseUnit*144;
		leftpl.gravity = Gravity.CENTER_VERTICAL;
		leftpl.leftMargin=marginSpace;
		leftButton.setLayoutParams(leftpl);

		LayoutParams dpl = (LayoutParams)  divider.getLayoutParams();
		dpl.width=marginSpace;
		dpl.gravity = Gravity.CENTER_VERTICAL;
		divider.setLayoutParams(dpl);

		LayoutParams rightpl = (LayoutParams)  rightButton.getLayoutParams();
		rightpl.rightMargin=marginSpace;
		rightpl.width=baseUnit*144;
		rightpl.gravity = Gravity.CENTER_VERTICAL;
		rightButton.setLayoutParams(rightpl);

		LayoutParams pl2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,brightRowHeight);
		addView(fontRow,pl2);

		//-----themeRow-----
		themeRow.removeAllViews();
		int themeRowHeight=brightRowHeight;
		LayoutParams pl3=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, themeRowHeight);
		pl3.bottomMargin=brightRowPadding;
		themeRow.addView(themeOne);
		// Each spacer has MATCH_PARENT width and weight 1, so the five spacers share the leftover
		// width equally. Left to right, the swatches are 20, 23, 24, 22, 25, 21.
		themeRow.addView(createSpacer(context,0,0,1));//1度弹性空间~~
		themeRow.addView(themeFour);
		themeRow.addView(createSpacer(context,0,0,1));
		themeRow.addView(themeFive);
		themeRow.addView(createSpacer(context,0,0,1));
		themeRow.addView(themeThree);
		themeRow.addView(createSpacer(context,0,0,1));
		themeRow.addView(themeSix);
		themeRow.addView(createSpacer(context,0,0,1));
		themeRow.addView(themeTwo);

		addView(themeRow,pl3);
	}
	
	/**
	 * Creates one swatch whose view id is skinColor, sized unit x unit. If bSelected, it becomes
	 * selectedTheme and is reported to the listener 100 ms later.
	 */
	private CircleCheckView createThemeButton(Context context, int pos,int skinColor,
			int unit, boolean bSelected) {
		final CircleCheckView themeType = new CircleCheckView(context);
		themeType.setUseMaskForNightMode(true);
		themeType.setFocusable(true);
		if (this.listener != null) {
			themeType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {        
				
                    // Click order: deselect the previous swatch, select this one, reset the skin,
                    // then forward the click so the listener sees the new selection.
                    if (selectedTheme != null) {
                        selectedTheme.setSelected(false);
                    }
                    themeType.setSelected(true);
                    selectedTheme = themeType;

                    SkinManager.getInstance().resetSkin(false);
                    	
                    listener.onClick(v);
				}
			});
		}
		themeType.setId(skinColor);

		if (SkinManager.getInstance().isDefaultSkin()) {
			themeType.setAlpha(0.6f);
		}

		themeType.setSelected(bSelected);
		if (bSelected) {
			this.selectedTheme = themeType;
			postDelayed(new Runnable() {
	            @Override
	            public void run() {
					if (listener != null) {
						listener.onClick(selectedTheme);
					}
                }
            },100);
		}
		// Maps each value 20..25 to its color resource; any other id gets no color.
		switch (skinColor) {
			case 20:
				themeType.setColorResId(R.color.theme0);
				break;
			case 21:
				themeType.setColorResId(R.color.theme1);
				break;
			case 22:
				themeType.setColorResId(R.color.theme2);
				break;
			case 23:
				themeType.setColorResId(R.color.theme3);
				break;
			case 24:
				themeType.setColorResId(R.color.theme4);
				break;
			case 25:
				themeType.setColorResId(R.color.theme5);
				break;
		}

		// Gravity and margins are set after setLayoutParams, which still works because the view
		// holds this same params object.
		LayoutParams lp = new LinearLayout.LayoutParams(unit, unit);
		themeType.setLayoutParams(lp);
		lp.gravity = Gravity.CENTER_VERTICAL;

		if (pos == 3) {
			lp.rightMargin = baseUnit*20;
		} else if (pos == 1) {
			lp.leftMargin = baseUnit*20;
		}

		return themeType;
	}


	/**
	 * Zero width or height means MATCH_PARENT, and zero weight leaves the weight unset. Every
	 * spacer is clickable and masked in night mode.
	 */
	private BottomShadowView createSpacer(Context context, int width, int height,int weight) {
		BottomShadowView btn = new BottomShadowView(context);
		btn.setUseMaskForNightMode(true);
		btn.setClickable(true);

			if(width==0){
				width=LayoutParams.MATCH_PARENT;
			}
			if(height==0){
				height=LayoutParams.MATCH_PARENT;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			if(weight!=0)
			{
				lp.weight=weight;
			}
		btn.setLayoutParams(lp);
		return btn;
	}

	/**
	 * Does nothing while brightness is -2. With f true and a value of 0 or more, it sets that
	 * brightness on the current activity's window (skipped when there is no activity). With f
	 * false or a value of -1, it restores system brightness.
	 */
	public static void applyBrightness(boolean f) {
		if (brightness >= -1) {
			if (f && brightness != -1) {
				Activity activity = ActivityHandler.getInstance().getCurrentActivity();				
				if (activity != null)
					ActivityUtils.setWindowBrightness(activity.getWindow(), brightness);
			} else {
				BrightnessSlider.restoreSystemBrightness();
			}
		}
	}
	
	/**
	 * Keeps the alpha and toggle state in step with the skin: 60% alpha and the active toggle on
	 * the default skin, full alpha and the inactive toggle otherwise.
	 */
	@Override
	public void switchSkin() {
		super.switchSkin();

		if (SkinManager.getInstance().isDefaultSkin()) {
			brightnessBar.setAlpha(0.6f);
			themeThree.setAlpha(0.6f);
			themeFour.setAlpha(0.6f);
			themeFive.setAlpha(0.6f);
			themeOne.setAlpha(0.6f);
			themeTwo.setAlpha(0.6f);
			themeSix.setAlpha(0.6f);
			themeSix.setAlpha(0.6f);
			nightModeToggle.textView.setText(R.string.toggleTextActive);
			nightModeToggle.imageView.setImageNormalPressIntIds(
					R.drawable.toggleIconActive, 0, 0,
					R.color.pressedColor);
		} else {
			brightnessBar.setAlpha(1f);
			themeThree.setAlpha(1f);
			themeFour.setAlpha(1f);
			themeFive.setAlpha(1f);
			themeOne.setAlpha(1f);
			themeTwo.setAlpha(1f);
			themeSix.setAlpha(1f);
			themeSix.setAlpha(1f);

			nightModeToggle.textView.setText(R.string.toggleTextInactive);
			nightModeToggle.imageView.setImageNormalPressIntIds(
					R.drawable.toggleIconInactive, 0, 0,
					R.color.pressedColor);
		}
	}
}
