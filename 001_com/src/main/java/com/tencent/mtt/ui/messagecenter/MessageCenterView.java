package com.tencent.mtt.ui.messagecenter;

import android.content.Context;
import android.view.Gravity;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/** The bar over a message list saying that new messages came; tapping it refreshes the list. */
public class MessageCenterView extends QBTextView {
    public MessageCenterView(Context context) {
        super(context);
        setText(ResourceUtils.getString(R.string.mc_refresh_hint));
        setGravity(Gravity.CENTER);
        setTextColorNormalIds(R.color.title_text);
        setMinimumHeight(ResourceUtils.getDimensionPixelSize(R.dimen.list_item_height));
    }
}
