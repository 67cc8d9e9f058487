package com.tencent.mtt.external.setting.skin;

import android.content.Context;

import com.tencent.common.task.async.base.AsyncCallback;
import com.tencent.common.task.async.base.AsyncResult;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinDataManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A page choosing among the installed skins (state 4 or 5) that a subclass accepts; choosing one
 * applies it, and the current skin is the one marked.
 */
abstract class SkinChoiceView extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener {
    private final List<SkinDownloadRecord> skins = new ArrayList<SkinDownloadRecord>();
    private QBRadioGroup group;

    SkinChoiceView(Context context) {
        super(context);
    }

    abstract boolean accepts(SkinDownloadRecord skin);

    void load() {
        new SkinDataManager().loadAllAsync().setCallback(new AsyncCallback<List<SkinDownloadRecord>>() {
            @Override
            protected void onSuccess(AsyncResult<List<SkinDownloadRecord>> result) {
                List<SkinDownloadRecord> records = result.getResult();
                List<String> names = new ArrayList<String>();
                if (records != null) {
                    for (SkinDownloadRecord r : records) {
                        int state = r != null && r.state != null ? r.state : 0;
                        if (r != null && r.name != null && (state == 4 || state == 5) && accepts(r)) {
                            skins.add(r);
                            names.add(r.title != null ? r.title : r.name);
                        }
                    }
                }
                group = createRadioGroup(SkinChoiceView.this, names.toArray(new String[names.size()]));
                addView(group);
                refreshSkin();
            }

            @Override
            protected void onFailure(AsyncResult<List<SkinDownloadRecord>> result) {
            }
        });
    }

    /** Marks the current skin. */
    public void refreshSkin() {
        if (group == null) {
            return;
        }
        String current = SkinManager.getInstance().getCurrentSkinName();
        for (int i = 0; i < skins.size(); i++) {
            if (skins.get(i).name.equals(current)) {
                group.setSelectedIndex(i);
            }
        }
    }

    @Override
    public void onItemSelected(int index) {
        if (index >= 0 && index < skins.size()) {
            SkinManager.getInstance().switchSkin(skins.get(index).name);
        }
    }
}
