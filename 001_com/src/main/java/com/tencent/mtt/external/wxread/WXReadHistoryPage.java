package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.db.pub.WXReadHistoryData;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.util.ArrayList;

/**
 * Reading history (qb://wxread/history/): the articles read in the reading mode, newest first. A
 * tap reads the article again; a long press removes it from the history.
 */
public class WXReadHistoryPage extends NativePage implements View.OnClickListener, View.OnLongClickListener {
    static final int PAGE_SIZE = 50;
    private final QBLinearLayout list;

    public WXReadHistoryPage(Context context, FrameLayout.LayoutParams params, WXReadContainer container) {
        super(context, params, container);
        ScrollView scroll = new ScrollView(context);
        list = new QBLinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        refresh();
    }

    void refresh() {
        list.removeAllViews();
        ArrayList<WXReadHistoryData> items = WXReadHistoryManager.getInstance().queryPage(null, PAGE_SIZE);
        if (items == null) {
            return;
        }
        for (WXReadHistoryData item : items) {
            SettingItemView row = new SettingItemView(getContext(), 101, SettingItemConfig.getInstance());
            row.setText(item.title != null ? item.title : item.url);
            row.setTruncatedSubText(item.url);
            row.setTag(item);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof WXReadHistoryData) {
            new WindowRequest(WxReadUrl.buildArticleUrl(((WXReadHistoryData) v.getTag()).url)).setNewWindow(true).dispatch();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getTag() instanceof WXReadHistoryData) {
            WXReadHistoryManager.getInstance().deleteHistory((WXReadHistoryData) v.getTag());
            refresh();
            return true;
        }
        return false;
    }

    @Override
    public void active() {
        super.active();
        refresh();
    }

    @Override
    public String getUrl() {
        return "qb://wxread/history/";
    }

    @Override
    public void destroy() {
        list.removeAllViews();
    }
}
