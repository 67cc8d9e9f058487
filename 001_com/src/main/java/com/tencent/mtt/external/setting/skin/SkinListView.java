package com.tencent.mtt.external.setting.skin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import java.util.List;

/**
 * Skin list (page 28): every skin record from the skin database. A tap applies an installed or
 * preset skin (state 4 or 5) and downloads any other one, the item showing the progress.
 */
public class SkinListView extends SettingPage implements EditableRecyclerData.RecyclerItemClickListener {
    /** Selection marks are not shown while hidden (during the page's own animations). */
    public boolean selectionHidden = false;
    public SkinDownloadRecord selectedSkin;
    /** The skin whose download the list waits on, to apply it when done. */
    public String pendingSkinName;
    final SkinListAdapter listAdapter;
    private final RecyclerViewHost list;

    public SkinListView(Context context, Bundle data, BusinessContext window) {
        super(context);
        list = new RecyclerViewHost(context);
        listAdapter = new SkinListAdapter(this, list);
        listAdapter.setQBItemClickListener(this);
        list.setAdapter(listAdapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The records are the skin manager's, loaded once for the app; shown when they are there.
        final SkinManager skins = SkinManager.getInstance();
        SkinManager.PendingAction show = new SkinManager.PendingAction() {
            @Override
            public void execute() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showSkins(skins.getSkinInfos());
                    }
                });
            }
        };
        skins.addPendingAction(show);
        skins.getSkinInfos();
        if (skins.isSkinDataReady()) {
            skins.removePendingAction(show);
            show.execute();
        }
    }

    private boolean skinsShown = false;

    void showSkins(List<SkinDownloadRecord> records) {
        if (skinsShown || records == null) {
            return;
        }
        skinsShown = true;
        for (SkinDownloadRecord record : records) {
            if (record != null && record.name != null) {
                listAdapter.addSkin(record);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position, EditableItemData item) {
        SkinDownloadRecord skin = listAdapter.getSkin(position);
        if (skin == null) {
            return;
        }
        SkinItemView itemView = findItemView(view);
        int state = skin.state != null ? skin.state : 0;
        if (state == 4 || state == 5) {
            if (SkinManager.getInstance().switchSkin(skin.name)) {
                selectedSkin = skin;
                refreshSkin();
            }
        } else if (itemView != null && !itemView.skinDownloading && skin.fileUrl != null) {
            pendingSkinName = skin.name;
            itemView.startDownload();
            DownloadInfo info = new DownloadInfo();
            info.url = skin.fileUrl;
            info.skinName = skin.name;
            info.hasChooserDlg = false;
            info.hasToast = false;
            QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(info);
        }
    }

    private static SkinItemView findItemView(View view) {
        if (view instanceof SkinItemView) {
            return (SkinItemView) view;
        }
        if (view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0) {
            return findItemView(((android.view.ViewGroup) view).getChildAt(0));
        }
        return null;
    }

    /** Redraws the items, so the selection mark follows the current skin. */
    public void refreshSkin() {
        listAdapter.notifyDataSetChanged();
    }
}
