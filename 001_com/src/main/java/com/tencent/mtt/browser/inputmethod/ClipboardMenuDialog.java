package com.tencent.mtt.browser.inputmethod;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.ui.base.IEditTextHelper;
import com.tencent.mtt.browser.inputmethod.facade.ExtInputTarget;

import java.util.List;

/** The clipboard panel over the input method: a list of texts, a tap pastes one into the field. */
public class ClipboardMenuDialog extends Dialog {
    public ClipboardMenuDialog(Context context, final ExtInputTarget target, List<String> texts) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final String text : texts) {
            TextView item = new TextView(context);
            item.setText(text);
            item.setSingleLine(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (target instanceof IEditTextHelper) {
                        ((IEditTextHelper) target).insertText(text);
                    }
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
