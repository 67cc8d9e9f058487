package com.tencent.mtt.ui.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.ui.base.BaseMsgItemView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A system message: its text, and when it came (time in milliseconds). */
public class SystemMsgItemView extends BaseMsgItemView {
    final QBTextView contentView;
    final QBTextView timeView;
    String url;

    public SystemMsgItemView(Context context) {
        super(context);
        int pad = ResourceUtils.getDimensionPixelSize(R.dimen.message_item_padding);
        setPadding(pad * 2, pad, pad * 2, pad);
        contentView = new QBTextView(context);
        contentView.setTextColorNormalIds(R.color.title_text);
        timeView = new QBTextView(context);
        timeView.setTextColorNormalIds(R.color.text_secondary);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(timeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindMessage(McSystemMessageBean message) {
        url = message != null ? message.url : null;
        contentView.setText(message != null ? message.content : null);
        timeView.setText(message != null && message.time != null
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(message.time)) : null);
    }

    @Override
    public String getUrl() {
        return url;
    }
}
