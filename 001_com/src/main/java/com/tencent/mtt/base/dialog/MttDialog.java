package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * The alert DialogBuilder builds, with a content text and a line showing a page address.
 */
public class MttDialog extends AlertDialog2 {

    public MttDialog(Context context, String title, String positive, int positiveStyle, String negative,
                     int negativeStyle, String neutral, int neutralStyle, boolean cancelable) {
        super(context, title, positive, positiveStyle, negative, negativeStyle, neutral, neutralStyle,
                Style.WHITE_WITHOUT_HEADER, cancelable, (byte) 0, -1, null, false);
    }

    public MttDialog(Context context, String title, String positive, String negative) {
        super(context, title, positive, negative);
    }

    public void setContent(String text) {
        setMessage(text);
    }

    /** A line with url under the message, underlined when underline is true. */
    public void setUrlText(String url, boolean underline) {
        QBTextView urlView = new QBTextView(getContext());
        urlView.setText(url);
        urlView.setSingleLine(true);
        urlView.setGravity(Gravity.CENTER);
        if (underline) {
            urlView.setPaintFlags(urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        addContent(urlView);
    }
}
