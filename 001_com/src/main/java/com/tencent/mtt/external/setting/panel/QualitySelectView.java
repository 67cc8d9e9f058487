/*
 * Shows a three-item single-choice list for image quality, with a tip below it, and saves the
 * choice. The items run in the reverse order of the stored value: index 0 is option 2, index 1 is
 * option 1 (labelled as the default) and index 2 is option 0. The constructor maps the stored
 * option to a selected index, and onItemSelected maps the index back, saves it under
 * "KeyImageQualityOption" and posts the change.
 */
package com.tencent.mtt.external.setting.panel;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.xiafan.R;


public final class QualitySelectView extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener
{
    public QualitySelectView(Context context) {
        super(context);
        
        QBSingleChoiceGroup settingButton = new QBSingleChoiceGroup(context, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = contentTopMargin;
        settingButton.setLayoutParams(lp);
        
        settingButton.setBackgroundNormalIds(ImageResIds.ITEM_BACKGROUND, R.color.theme_setting_item_bg);
        
        addView(settingButton);
        
        settingButton.addItem(MttResources.getString(R.string.image_quality_2));
        settingButton.addItem(MttResources.getString(R.string.image_quality_1) + MttResources.getString(R.string.default_suffix));
        settingButton.addItem(MttResources.getString(R.string.image_quality_0));
        
        settingButton.getItem(0).textView.setTextColorNormalIds(R.color.theme_setting_text_color);
        settingButton.getItem(1).textView.setTextColorNormalIds(R.color.theme_setting_text_color);
        settingButton.getItem(2).textView.setTextColorNormalIds(R.color.theme_setting_text_color);
        
        settingButton.getItem(0).setBackgroundIds(0, 0, 0, R.color.theme_setting_item_pressed, 0, 255);
        settingButton.getItem(1).setBackgroundIds(0, 0, 0, R.color.theme_setting_item_pressed, 0, 255);
        settingButton.getItem(2).setBackgroundIds(0, 0, 0, R.color.theme_setting_item_pressed, 0, 255);
        // The first two items get the inherited divider padding.
        applyDividerPadding(settingButton.getItem(0));
        applyDividerPadding(settingButton.getItem(1));
        // 关闭最后一个分割线
        settingButton.getItem(2).setPadding(0, 0, 0, 0);
        
        // A stored value outside 0 to 2 leaves no item selected.
        switch (UserSettingManager.getInstance().getInt("KeyImageQualityOption", 1))
        {
            case 1:
                settingButton.setSelectedIndex(1);
                break;
            case 0:
                settingButton.setSelectedIndex(2);
                break;
            case 2:
                settingButton.setSelectedIndex(0);
                break;
        }
        
        tipText = new QBTextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = MttResources.getDimen(R.dimen.tip_horizontal_margin);
        lp2.rightMargin = lp2.leftMargin;
        lp2.topMargin = MttResources.getDimen(R.dimen.tip_top_margin);
        tipText.setLayoutParams(lp2);
        tipText.setGravity(Gravity.LEFT | Gravity.TOP);
        tipText.setIncludeFontPadding(false);
        tipText.setTextColorNormalIntIds(R.color.theme_common_color_c2);
        tipText.setTextSize(MttResources.getDimen(R.dimen.d_21));
        tipText.setText(MttResources.getString(R.string.image_quality_tip));
        this.addView(tipText);
    }

    private QBTextView tipText;
    
    @Override
    public void onItemSelected(int itemIndex)
    {
        // Starts at 1, so an index outside 0 to 2 saves the default option 1. Example: tapping
        // index 0 saves 2 and posts postImageQualityChanged(2).
        int qualityOption = 1;
        switch (itemIndex)
        {
            case 0:
                qualityOption = 2;
                break;
            case 1:
                qualityOption = 1;
                break;
            case 2:
                qualityOption = 0;
                break;
        }
        
        UserSettingManager.getInstance().setInt("KeyImageQualityOption", qualityOption);
        BrowserWindowManager.getInstance().postImageQualityChanged(qualityOption);
    }
}
