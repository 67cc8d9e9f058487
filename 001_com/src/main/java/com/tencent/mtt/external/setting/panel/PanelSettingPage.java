package com.tencent.mtt.external.setting.panel;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.xiafan.R;

/**
 * Flow mode page (id 21, opened from the flow page's mode row): on or off.
 */
public class PanelSettingPage extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener {
    public PanelSettingPage(Context context, Bundle data) {
        super(context);
        QBRadioGroup group = createRadioGroup(this, MttResources.getString(R.string.flow_mode_on),
                MttResources.getString(R.string.flow_mode_off));
        addView(group);
        group.setSelectedIndex(SettingPanelHelper.isFlowModeEnabled() ? 0 : 1);
    }

    @Override
    public void onItemSelected(int index) {
        SettingPanelHelper.setFlowMode(index == 0);
    }
}
