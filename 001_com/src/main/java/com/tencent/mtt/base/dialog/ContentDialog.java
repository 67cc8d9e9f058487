package com.tencent.mtt.base.dialog;

import android.content.Context;

/**
 * An alert with no title or buttons: only the content the caller adds.
 */
public class ContentDialog extends AlertDialog2 {

    public ContentDialog(Context context) {
        super(context, null, null, null);
    }
}
