package com.tencent.mtt.ui.tips;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/** Covers the message centre of a signed-out user: why to sign in and a button that does it. */
public class LoginPromptView extends QBLinearLayout {
    public LoginPromptView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ResourceUtils.getColor(R.color.list_background_color));
        setClickable(true);
        QBTextView text = new QBTextView(context);
        text.setText(ResourceUtils.getString(R.string.mc_login_tip));
        text.setTextColorNormalIds(R.color.text_secondary);
        QBTextView button = new QBTextView(context);
        button.setText(ResourceUtils.getString(R.string.mc_login));
        button.setTextColorNormalIds(R.color.title_text);
        button.setGravity(Gravity.CENTER);
        button.setMinimumHeight(ResourceUtils.getDimensionPixelSize(R.dimen.list_item_height));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QBAccountService.getInstance().callUserLogin(getContext(), new Bundle());
            }
        });
        addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The page adds this over its whole area; it starts below the page's title, which stays shown. */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.page_top_margin);
        }
        super.setLayoutParams(params);
    }
}
