package com.tencent.mtt.operation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.event.EventRecord;
import com.tencent.mtt.operation.event.EventRecorder;
import com.tencent.mtt.operation.facade.OperationInfo;
import com.tencent.mtt.operation.facade.OperationItem;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * qb://info: the operation debug panel. It shows the events logged through EventLogger, a tab per
 * business (in name order) whose panel lists each category with its records, newest first.
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IUrlDispatherExtension.class, filters = {"qb://info*"})
public class OperationUrlProcessor implements IUrlDispatherExtension {
    @Override
    public boolean handleUrl(String url, boolean pageOpen, Bundle extra) {
        Activity activity = ActivityHandler.getInstance().getRecordActivity();
        if (activity == null) {
            return false;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollNotifyFrameLayout tabs = new ScrollNotifyFrameLayout(activity);
        tabs.setScrollMode(ScrollNotifyFrameLayout.SCROLL_HORIZONTAL);
        root.addView(tabs, new LinearLayout.LayoutParams(-1, -2));
        final FrameLayout pages = new FrameLayout(activity);
        root.addView(pages, new LinearLayout.LayoutParams(-1, 0, 1));
        int padding = ResourceUtils.getDimensionPixelSize(R.dimen.horizontalPadding);
        for (OperationInfo info : loadInfos()) {
            final OperationPanel panel = new OperationPanel(activity);
            panel.bindOperation(info);
            panel.setVisibility(pages.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            pages.addView(panel, new FrameLayout.LayoutParams(-1, -1));
            QBTextView tab = new QBTextView(activity);
            tab.setTextColorNormalIds(R.color.textColor);
            tab.setTextSize(ResourceUtils.getFontSize(R.dimen.textSize));
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(info.title);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < pages.getChildCount(); i++) {
                        View page = pages.getChildAt(i);
                        page.setVisibility(page == panel ? View.VISIBLE : View.GONE);
                    }
                }
            });
            tabs.addView(tab);
        }
        FullScreenDialog dialog = new FullScreenDialog(activity);
        dialog.setContentView(root);
        dialog.show();
        return true;
    }

    /** One type-1 info per business that logged events, keyed and titled by the business. */
    static List<OperationInfo> loadInfos() {
        List<OperationInfo> infos = new ArrayList<OperationInfo>();
        Map<String, HashMap<String, ArrayList<EventRecord>>> all =
                new TreeMap<String, HashMap<String, ArrayList<EventRecord>>>(EventLogger.getAllEvents());
        for (Map.Entry<String, HashMap<String, ArrayList<EventRecord>>> business : all.entrySet()) {
            OperationInfo info = new OperationInfo();
            info.type = 1;
            info.business = business.getKey();
            info.title = business.getKey();
            info.key = business.getKey();
            info.items = new ArrayList<OperationItem>();
            for (Map.Entry<String, ArrayList<EventRecord>> category : business.getValue().entrySet()) {
                OperationItem item = new OperationItem();
                item.title = category.getKey();
                item.records.addAll(category.getValue());
                Collections.sort(item.records, new EventRecorder.EventComparator());
                info.items.add(item);
            }
            infos.add(info);
        }
        return infos;
    }
}
