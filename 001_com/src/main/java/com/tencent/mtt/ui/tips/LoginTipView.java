package com.tencent.mtt.ui.tips;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/** The bar over the message list of a signed-out user: tapping it starts the sign-in. */
public class LoginTipView extends QBTextView implements View.OnClickListener {
    public LoginTipView(Context context) {
        super(context);
        setText(ResourceUtils.getString(R.string.mc_login_tip));
        setGravity(Gravity.CENTER);
        setTextColorNormalIds(R.color.title_text);
        setMinimumHeight(ResourceUtils.getDimensionPixelSize(R.dimen.list_item_height));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        QBAccountService.getInstance().callUserLogin(getContext(), new Bundle());
    }
}
