/*
 * Builds a text-to-speech settings panel in a RelativeLayout: a five-step speed picker, two voice
 * buttons where only one is selected, and a close button, stacked by view-id rules. Speed index
 * and voice type go to UserSettingManager and to the TtsCallback given through setListener. show
 * and hide slide the panel along Y, guarded by the animating and visible flags, and isShown
 * reports that flag. applySkin, called at the end of the constructor, tints the picker, colors the
 * views and reselects the stored voice.
 */
package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.wxread.tts.TtsCallback;
import com.tencent.mtt.external.wxread.tts.VoiceOptionButton;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimBuilder;
import com.tencent.mtt.uifw2.base.ui.drawable.DrawableUtils;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StepPicker;
import com.tencent.xiafan.R;

public class TtsSettingPanel extends QBRelativeLayout implements View.OnClickListener {

	BottomShadowView topDivider;
	QBTextView speedLabel;
	QBTextView voiceLabel;
	BottomShadowView bottomDivider;
	VoiceOptionButton firstVoiceButton = null;
	VoiceOptionButton secondVoiceButton = null;
	QBTextView closeButton = null;
	StepPicker speedPicker = null;
	TtsCallback listener;
	/**
	 * Replaced in the constructor by the stored index.
	 */
	int speedIndex = 2;
	
	boolean animating = false;
	/**
	 * Starts true, so show() on a new panel returns at once; only hide() followed by show()
	 * animates.
	 */
	boolean visible = true;

	public TtsSettingPanel(Context context) {
		super(context,true);
		
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		topDivider = new BottomShadowView(context);
		// The ids 201 to 208 act as anchors for the BELOW rules that stack the rows.
		topDivider.setId(201);		
		RelativeLayout.LayoutParams paramsTopDivider = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		paramsTopDivider.addRule(RelativeLayout.ALIGN_PARENT_TOP);				
		addView(topDivider, paramsTopDivider);
		
		speedLabel = new QBTextView(context);
		speedLabel.setId(202);
		speedLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		speedLabel.setFocusable(false);
		speedLabel.setClickable(false);
		speedLabel.setTextSize(ResourceUtils.getDimenPixels(R.dimen.labelTextSize));
		speedLabel.setText(ResourceUtils.getString(R.string.ttsSpeedLabel));
		RelativeLayout.LayoutParams paramsSpeedLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsSpeedLabel.topMargin = ResourceUtils.getDimen(R.dimen.itemHeight);
		paramsSpeedLabel.leftMargin = ResourceUtils.getDimen(R.dimen.sideMargin);
		paramsSpeedLabel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsSpeedLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(speedLabel, paramsSpeedLabel);
		
		QBLinearLayout pickerBar = new QBLinearLayout(context);
		pickerBar.setId(203);
		RelativeLayout.LayoutParams paramsPickBar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsPickBar.topMargin = ResourceUtils.dpToPx(3);
		paramsPickBar.addRule(RelativeLayout.BELOW, speedLabel.getId());
		paramsPickBar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(pickerBar, paramsPickBar);
		
		//create speed picker
		CharSequence[] captions = new CharSequence[]{"慢", "略慢", "适中", "略快", "快"};
		// Every step is given the same size value, one per caption.
		float[] values = new float[] {ResourceUtils.getDimenFloat(R.dimen.pickerItemSize),
				ResourceUtils.getDimenFloat(R.dimen.pickerItemSize),
				ResourceUtils.getDimenFloat(R.dimen.pickerItemSize),				
				ResourceUtils.getDimenFloat(R.dimen.pickerItemSize),
				ResourceUtils.getDimenFloat(R.dimen.pickerItemSize)};
		speedPicker = new StepPicker(context);
		speedPicker.setTextColors(ResourceUtils.getColor(R.color.pickerTextColor, false), ResourceUtils.getColor(R.color.pickerTextColor, false));
		speedPicker.setSteps(captions, values);
		speedPicker.setMode(102);
		// Stored index, default 3, selects one of the five steps, 0 to 4.
		speedIndex = UserSettingManager.getInstance().getInt(WXReadPrefKeys.voiceSpeedRankKey, 3);
		speedPicker.setSelectedStep(speedIndex);
		speedPicker.setOnStepSelectedListener(new StepPicker.OnStepSelectedListener() {
            @Override
            public void onStepSelected(int idx, String text) {
                // The index is always kept, but it is sent to the callback and saved only when a
                // listener is set.
                TtsSettingPanel.this.speedIndex = idx;

                if (listener != null) {
                    listener.onSpeedChanged(speedIndex);
                    
                    //save a record
    				UserSettingManager.getInstance().setInt(WXReadPrefKeys.voiceSpeedRankKey, speedIndex);
                }
            }
        });
		
		LinearLayout.LayoutParams paramsSpeedBar = new LinearLayout.LayoutParams(-1, -2);
		int margin = ResourceUtils.getDimen(R.dimen.pickerMargin);
		paramsSpeedBar.setMargins(margin, 0, margin, 0);
		paramsSpeedBar.weight = 1;
		pickerBar.addView(speedPicker, paramsSpeedBar);
				
		
		voiceLabel = new QBTextView(context);
		voiceLabel.setId(204);
		voiceLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		voiceLabel.setFocusable(false);
		voiceLabel.setClickable(false);
		voiceLabel.setTextSize(ResourceUtils.getDimenPixels(R.dimen.labelTextSize));
		voiceLabel.setText(ResourceUtils.getString(R.string.ttsVoiceLabel));
		RelativeLayout.LayoutParams paramsVoiceLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsVoiceLabel.topMargin = ResourceUtils.dpToPx(7);
		paramsVoiceLabel.leftMargin = ResourceUtils.getDimen(R.dimen.sideMargin);
		paramsVoiceLabel.addRule(RelativeLayout.BELOW, pickerBar.getId());
		paramsVoiceLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(voiceLabel, paramsVoiceLabel);
		
		
		firstVoiceButton = new VoiceOptionButton(context);
		firstVoiceButton.setId(205);		
		firstVoiceButton.setText(ResourceUtils.getString(R.string.ttsFirstVoice));		
		firstVoiceButton.setOnClickListener(this);		
		// Button width is 143 units and height is the item height; the second button copies both.
		RelativeLayout.LayoutParams paramsFirstButton = new RelativeLayout.LayoutParams(ResourceUtils.getDimenPixels(R.dimen.unit) * 143, ResourceUtils.getDimenPixels(R.dimen.itemHeight));
		paramsFirstButton.topMargin = ResourceUtils.getDimen(R.dimen.itemSpacing);
		paramsFirstButton.leftMargin = paramsVoiceLabel.leftMargin;
		paramsFirstButton.addRule(RelativeLayout.BELOW, voiceLabel.getId());
		paramsFirstButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(firstVoiceButton, paramsFirstButton);
		
		secondVoiceButton = new VoiceOptionButton(context);
		secondVoiceButton.setId(206);
		secondVoiceButton.setText(ResourceUtils.getString(R.string.ttsSecondVoice));
		secondVoiceButton.setOnClickListener(this);
		RelativeLayout.LayoutParams paramsSecondButton = new RelativeLayout.LayoutParams(paramsFirstButton.width, paramsFirstButton.height);
		paramsSecondButton.topMargin = paramsFirstButton.topMargin;
		// Mirrors the first button on the right edge with the same side margin.
		paramsSecondButton.rightMargin = paramsFirstButton.leftMargin;
		paramsSecondButton.addRule(RelativeLayout.BELOW, voiceLabel.getId());
		paramsSecondButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(secondVoiceButton, paramsSecondButton);
		
		bottomDivider = new BottomShadowView(context);
		bottomDivider.setId(207);
		bottomDivider.setFocusable(false);
		RelativeLayout.LayoutParams paramsBottomDivider = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		paramsBottomDivider.topMargin = ResourceUtils.getDimen(R.dimen.sideMargin);
		paramsBottomDivider.addRule(RelativeLayout.BELOW, firstVoiceButton.getId());
		paramsBottomDivider.addRule(RelativeLayout.BELOW, secondVoiceButton.getId());
		addView(bottomDivider, paramsBottomDivider);
		
		
		//close button
		closeButton = new QBTextView(context);
		closeButton.setId(208);
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setText(ResourceUtils.getString(R.string.ttsClose));
		closeButton.setTextSize(ResourceUtils.getDimen(R.dimen.closeTextSize));
		closeButton.setFocusable(true);
		closeButton.setOnClickListener(this);
		closeButton.setClickable(true);
		RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimenPixels(R.dimen.closeButtonHeight));
		paramsClose.addRule(RelativeLayout.BELOW, bottomDivider.getId());		
		addView(closeButton, paramsClose);		
		
		
		//skin
		applySkin();		
	}
	
	public void setListener(TtsCallback listener ) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			if (listener != null) {
				listener.onClose(0);
			}
			
			hide();
		} else if (v == firstVoiceButton || v == secondVoiceButton) {
			boolean pressFirst = v == firstVoiceButton;
			firstVoiceButton.setSelected(pressFirst);
			secondVoiceButton.setSelected(!pressFirst);
			
			listener.onVoiceTypeChanged(pressFirst);

			UserSettingManager.getInstance().setInt(WXReadPrefKeys.voiceTypeKey, pressFirst ? 0  : 1);
		}
	}

	
	public void show() {
		setShownAnimated(true);
	}
	
	public void hide() {
		setShownAnimated(false);
	}
	
	
	@Override
	public boolean isShown() {		
		return visible;
	}
	
	

	/**
	 * Ignored while an animation runs or when already in the requested state. Showing makes the
	 * view visible and animates translationY back to 0 over 250 ms. Hiding slides the panel down
	 * by its own height (for example, 300 px) and then makes it INVISIBLE.
	 */
	private void setShownAnimated(final boolean visibility) {
		if (animating)
			return;
		
		if (visibility) {
			if (visible)
				return;
			visible = true;
			animating = true;
			setVisibility(VISIBLE);
			ViewAnimBuilder.animate(this).translationY(0).setDuration(250).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }).start();
		} else {
			if (!visible)
				return;
			visible = false;
			// Before layout the height is 0, so there is nothing to slide: the panel is hidden at
			// once and animating stays false.
			if (getHeight() <= 0) {
				setVisibility(INVISIBLE);
			} else {
				animating = true;
				ViewAnimBuilder.animate(this).translationY(getHeight()).setDuration(250).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
		            @Override
		            public void run() {
		                animating = false;
		                setVisibility(INVISIBLE);
		            }
		        }).start();
			}
		}
	}
	
    /**
     * On the default skin, the picker thumb is tinted half-transparent black and its alpha is set
     * to 128. Otherwise it takes the highlight color.
     */
    public void applySkin() {
		Drawable drawable;
    	if (SkinManager.getInstance().isDefaultSkin()) {
			drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.pickerThumb), Color.parseColor("#80000000"));
			drawable.setAlpha(128);
    	} else {
			drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.pickerThumb), ResourceUtils.getColor(R.color.highlight));
    	}
    	
		setBackgroundIds(0, R.color.panelBackground);
		
		//skin tts close button
		closeButton.setBackgroundNormalPressIntIds(0, R.color.closeButtonBackground, 0, R.color.closeButtonPressed);
		closeButton.setTextColorNormalPressIntIds(R.color.closeText, R.color.highlight);
				
		//skin tts
		speedPicker.setThumbDrawable(drawable);
		speedPicker.setDotStyle(true, ResourceUtils.dip2px(8f), ResourceUtils.getColor(R.color.dividerColor));
		speedPicker.setLineStyle(ResourceUtils.dip2px(2f), ResourceUtils.getColor(R.color.dividerColor));
		
		firstVoiceButton.refreshSkin();
		secondVoiceButton.refreshSkin();
		
		// Selects the button for the stored voice type: 0 selects the first, any other value the
		// second.
		int voiceType = UserSettingManager.getInstance().getInt(WXReadPrefKeys.voiceTypeKey, 0);
		if (voiceType == 0) {
			firstVoiceButton.setSelected(true);
		} else {
			secondVoiceButton.setSelected(true);			
		}
		
		//skin read menu option bottom bar
		topDivider.setBackgroundNormalIds(0, R.color.topDividerColor);
		bottomDivider.setBackgroundNormalIds(ImageResIds.LINE_BACKGROUND, R.color.dividerColor);
		
		speedLabel.setTextColorNormalIds(R.color.labelTextColor);
		voiceLabel.setTextColorNormalIds(R.color.labelTextColor);
		
        // postInvalidate requests the redraw through the view's message queue, so it also works
        // off the UI thread.
        postInvalidate();
    }
}
