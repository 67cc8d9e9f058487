package com.tencent.mtt.weixinhelp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.weixinhelp.db.HistoryRecordManager;
import com.tencent.xiafan.R;

/**
 * qb://wxhelper once signed in: the user, and an entry to the WeChat browsing history with the
 * number of pages opened in the last 30 days.
 */
public class LoggedInHelpPage extends NativePage {
    final QBTextView historyEntry;

    public LoggedInHelpPage(Context context, WindowRequest request, TempLayerContainer container, AccountInfo user) {
        super(context, new FrameLayout.LayoutParams(-1, -1), container);
        QBLinearLayout body = new QBLinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        QBTextView name = new QBTextView(context);
        name.setText(ResourceUtils.getString(R.string.wxhelper_user, user.nickName));
        body.addView(name);
        historyEntry = new QBTextView(context);
        historyEntry.setOnClickListener(this);
        body.addView(historyEntry);
        addView(body, new FrameLayout.LayoutParams(-1, -1));
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            public void run() {
                final long count = HistoryRecordManager.getInstance().countRecentItems();
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    public void run() {
                        historyEntry.setText(ResourceUtils.getString(R.string.wxhelper_history, count));
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == historyEntry) {
            new WindowRequest("qb://wxhelper/tbshistory").dispatch();
        }
    }

    @Override
    public String getUrl() {
        return "qb://wxhelper";
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
