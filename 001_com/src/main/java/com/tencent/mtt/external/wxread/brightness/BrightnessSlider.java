package com.tencent.mtt.external.wxread.brightness;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.external.wxread.brightness.slider.ValueChangeListener;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinView;

/**
 * The reading brightness slider, 0 to 255: moving it sets the current window's brightness and
 * tells the listener.
 */
public class BrightnessSlider extends SeekBar implements QBSkinView, SeekBar.OnSeekBarChangeListener {
    private final ImageResIds resIds;
    private ValueChangeListener listener;

    public BrightnessSlider(Context context) {
        super(context);
        resIds = new ImageResIds(this, true);
        setMax(255);
        setOnSeekBarChangeListener(this);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return resIds;
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /** Gives the current window back the system brightness. */
    public static void restoreSystemBrightness() {
        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity != null) {
            ActivityUtils.setWindowBrightness(activity.getWindow(), -1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity != null) {
            ActivityUtils.setWindowBrightness(activity.getWindow(), progress);
        }
        if (listener != null) {
            listener.onValueChanged(progress, 0, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
