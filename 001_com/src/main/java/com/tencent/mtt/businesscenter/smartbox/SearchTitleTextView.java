/*
 * A single-line text view that shows search titles with the shared title text size and colour,
 * ending in an ellipsis when the text is too long for the space it is given.
 */
package com.tencent.mtt.businesscenter.smartbox;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.xiafan.R;


public class SearchTitleTextView extends SimpleImageTextView
{
    public SearchTitleTextView(Context context)
    {
        super(context);
        setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.search_title_text_size));
        setTextColorNormalIntIds(R.color.search_title_text_color);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(true);
    }
}
