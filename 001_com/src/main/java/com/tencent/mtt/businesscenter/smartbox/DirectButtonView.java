package com.tencent.mtt.businesscenter.smartbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.taf.JceInputStream;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.copy.MTT.SmartBox_AssociateData;
import com.tencent.mtt.copy.MTT.SmartBox_DataMoreInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * One direct-search button (item style 501 or 502): its payload is a SmartBox_DataMoreInfo whose
 * a is the label and b the page it opens.
 */
public class DirectButtonView extends QBLinearLayout implements View.OnClickListener {
    private final int style;
    private final SearchTitleLayout titleLayout;
    private String url;

    public DirectButtonView(Context context, int style) {
        super(context);
        this.style = style;
        setGravity(Gravity.CENTER_VERTICAL);
        titleLayout = new SearchTitleLayout(context, false);
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setData(SmartBox_AssociateData item) {
        SmartBox_DataMoreInfo info = new SmartBox_DataMoreInfo();
        if (item != null && item.b != null) {
            JceInputStream in = new JceInputStream(item.b);
            in.setServerEncoding("UTF-8");
            info.readFrom(in);
        }
        url = info.b;
        titleLayout.setTitle(info.a);
        titleLayout.contentView.setContent(info.c);
    }

    public int getStyle() {
        return style;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(url)) {
            DirectSearchManager.getInstance().dismissDirectView();
            new WindowRequest(url).setOpenType(1).load();
        }
    }
}
