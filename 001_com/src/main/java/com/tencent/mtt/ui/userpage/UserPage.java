package com.tencent.mtt.ui.userpage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.ui.base.BasePage;
import com.tencent.mtt.ui.mcenter.MCenterSecondPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * A user of the message centre (arguments uid, uidtype, name, homePageUrl, iconurl, action): a link
 * to the user's home page and clearing the messages exchanged. Clearing tells the data change
 * listener "key_has_clear_history" 1.
 */
public class UserPage extends BasePage<Object, UserPageController> implements UserPageController.ClearListener {
    private final Bundle args;
    private MCenterSecondPage.DataChangeListener listener;

    public UserPage(Context context, FrameLayout.LayoutParams params, TempLayerContainer container,
                    UserPageController controller, Bundle args) {
        super(context, params, container, controller, args);
        this.args = args != null ? args : new Bundle();
        setPageTitle(this.args.getString("name"));
        QBLinearLayout content = new QBLinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final String homePageUrl = this.args.getString("homePageUrl");
        if (!TextUtils.isEmpty(homePageUrl)) {
            content.addView(item(context, R.string.mc_home_page, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WindowRequest(homePageUrl).setNewWindow(true).load();
                }
            }));
        }
        content.addView(item(context, R.string.mc_clear_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearHistory(UserPage.this.args.getInt("action"), UserPage.this.args.getString("uid"), UserPage.this);
            }
        }));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.content_top_margin);
        addView(content, lp);
    }

    private static QBTextView item(Context context, int textId, View.OnClickListener click) {
        QBTextView view = new QBTextView(context);
        view.setText(ResourceUtils.getString(textId));
        view.setTextColorNormalIds(R.color.title_text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMinimumHeight(ResourceUtils.getDimensionPixelSize(R.dimen.list_item_height));
        view.setOnClickListener(click);
        return view;
    }

    public void setDataChangeListener(MCenterSecondPage.DataChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCleared(boolean success) {
        if (!success) {
            MttToaster.show(R.string.mc_clear_failed, 0);
            return;
        }
        if (listener != null) {
            Bundle data = new Bundle();
            data.putInt("key_has_clear_history", 1);
            listener.onDataUpdated(data);
        }
    }

    @Override
    public String getUrl() {
        return "qb://newmessagecenter/setting";
    }
}
