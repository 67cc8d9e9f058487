package com.tencent.mtt.businesscenter.smartbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/** The short text shown after a search title (e.g. the site of a direct result); gone when empty. */
public class SearchTitleContentView extends QBTextView {
    public SearchTitleContentView(Context context) {
        super(context);
        setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.search_title_text_size));
        setTextColorNormalIntIds(R.color.search_title_text_color);
        setSingleLine(true);
        setVisibility(View.GONE);
    }

    public void setContent(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
