package com.tencent.mtt.weixinhelp;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * qb://wxhelper before sign-in: asks the user to sign in with WeChat. A successful sign-in marks
 * the helper opened and shows the signed-in page instead.
 */
public class LoginHelpPage extends NativePage implements AccountUIListener {
    final QBTextView loginButton;

    public LoginHelpPage(Context context, TempLayerContainer container) {
        super(context, new FrameLayout.LayoutParams(-1, -1), container);
        QBLinearLayout body = new QBLinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER);
        QBTextView tip = new QBTextView(context);
        tip.setText(ResourceUtils.getString(R.string.wxhelper_login_tip));
        body.addView(tip);
        loginButton = new QBTextView(context);
        loginButton.setText(ResourceUtils.getString(R.string.wxhelper_login));
        loginButton.setOnClickListener(this);
        body.addView(loginButton);
        addView(body, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            Bundle extras = new Bundle();
            extras.putInt("LOGIN_CUSTOM_TYPE", 2);
            QBContext.getInstance().getService(IAccountService.class)
                    .callUserLogin(ActivityHandler.getInstance().getRecordActivity(), extras, this);
        }
    }

    @Override
    public void onLoginSuccess() {
        AccountInfo user = QBContext.getInstance().getService(IAccountService.class).getAuthUserInfo(130);
        if (user != null && user.isLogined()) {
            PublicSettingManager2.getInstance().setBoolean("key_wx_helper_opened", true);
            TempLayerContainer container = getNativeGroup();
            container.replacePage(this, new LoggedInHelpPage(getContext(), null, container, user));
        }
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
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
