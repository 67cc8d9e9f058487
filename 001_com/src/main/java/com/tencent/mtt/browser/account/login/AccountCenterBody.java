package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.xiafan.R;

/**
 * Body of the account centre (qb://accountcenter): the signed-in account's name and id, the way
 * to its bound devices (qb://accountdevice) and sign-out; signed out, a sign-in button.
 */
public class AccountCenterBody {
    public final Panel panel;

    public AccountCenterBody(Context context) {
        panel = new Panel(context);
    }

    public static class Panel extends LinearLayout implements View.OnClickListener, AccountUIListener {
        private final TextView nameView;
        private final TextView idView;
        private final Button devicesButton;
        private final Button actionButton;
        private boolean signedIn;

        public Panel(Context context) {
            super(context);
            setOrientation(VERTICAL);
            nameView = new TextView(context);
            idView = new TextView(context);
            devicesButton = new Button(context);
            devicesButton.setText(ResourceUtils.getString(R.string.acct_bound_devices));
            devicesButton.setOnClickListener(this);
            actionButton = new Button(context);
            actionButton.setOnClickListener(this);
            addView(nameView);
            addView(idView);
            addView(devicesButton);
            addView(actionButton);
            refreshData();
        }

        public void refreshData() {
            AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();
            signedIn = info != null && info.isLogined();
            nameView.setText(signedIn ? info.nickName : ResourceUtils.getString(R.string.acct_not_signed_in));
            idView.setText(signedIn ? info.getQQorWxId() : "");
            devicesButton.setVisibility(signedIn ? VISIBLE : GONE);
            actionButton.setText(ResourceUtils.getString(signedIn ? R.string.acct_sign_out : R.string.acct_sign_in));
        }

        public void onActive() {
            QBAccountService.getInstance().addUIListener(this);
        }

        public void onDeactive() {
            QBAccountService.getInstance().removeUIListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == devicesButton) {
                new WindowRequest("qb://accountdevice").open();
            } else if (signedIn) {
                QBAccountService.getInstance().logout();
                refreshData();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("FROM_HOST", "accountcenter");
                QBAccountService.getInstance().callUserLogin(getContext(), bundle);
            }
        }

        @Override
        public void onLoginSuccess() {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }

        @Override
        public void onLoginFailed(int errorCode, String message) {
        }
    }
}
