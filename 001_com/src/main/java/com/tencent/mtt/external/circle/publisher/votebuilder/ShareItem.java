package com.tencent.mtt.external.circle.publisher.votebuilder;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;

/**
 * A vote as a post shows it: the title and one row per option.
 */
public class ShareItem extends QBLinearLayout {
    public ShareItem(Context context, String title, ArrayList<String> options) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        QBTextView titleView = new QBTextView(context);
        titleView.setText(title);
        addView(titleView);
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                QBTextView option = new QBTextView(context);
                option.setText((i + 1) + ". " + options.get(i));
                addView(option);
            }
        }
    }
}
