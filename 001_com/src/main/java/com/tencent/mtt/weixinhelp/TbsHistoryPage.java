package com.tencent.mtt.weixinhelp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.weixinhelp.db.BrowseHistoryItem;
import com.tencent.mtt.weixinhelp.db.HistoryRecordManager;
import com.tencent.xiafan.R;

import java.util.ArrayList;

/**
 * qb://wxhelper/tbshistory: the pages opened from WeChat in the last 30 days, newest first, after
 * WeChat's own records are imported. A tap opens the page.
 */
public class TbsHistoryPage extends NativePage {
    static final int MAX_ITEMS = 100;
    private final QBLinearLayout list;
    private final String url;

    public TbsHistoryPage(Context context, WindowRequest request, TempLayerContainer container) {
        super(context, new FrameLayout.LayoutParams(-1, -1), container);
        url = request != null && request.url != null ? request.url : "qb://wxhelper/tbshistory";
        ScrollView scroll = new ScrollView(context);
        list = new QBLinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            public void run() {
                HistoryRecordManager.getInstance().importRecords();
                final ArrayList<BrowseHistoryItem> items = HistoryRecordManager.getInstance().getRecentHistory(MAX_ITEMS);
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    public void run() {
                        show(items);
                    }
                });
            }
        });
    }

    void show(ArrayList<BrowseHistoryItem> items) {
        list.removeAllViews();
        if (items == null || items.isEmpty()) {
            QBTextView empty = new QBTextView(getContext());
            empty.setText(ResourceUtils.getString(R.string.wxhelper_history_empty));
            list.addView(empty);
            return;
        }
        for (BrowseHistoryItem item : items) {
            SettingItemView row = new SettingItemView(getContext(), 101, SettingItemConfig.getInstance());
            row.setText(item.title != null ? item.title : item.url);
            row.setTruncatedSubText(item.url);
            row.setTag(item.url);
            row.setOnClickListener(this);
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof String) {
            new WindowRequest((String) v.getTag()).setNewWindow(true).dispatch();
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void destroy() {
        list.removeAllViews();
    }
}
