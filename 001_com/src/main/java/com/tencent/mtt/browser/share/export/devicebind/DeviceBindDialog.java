package com.tencent.mtt.browser.share.export.devicebind;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/** Shows the code another device scans to bind to this one. */
public class DeviceBindDialog extends Dialog implements DialogInterface.OnDismissListener {
    public DeviceBindDialog(Context context, String qrCode) {
        super(context);
        TextView code = new TextView(context);
        code.setText(qrCode);
        setContentView(code);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDismissed();
    }

    protected void onDismissed() {
    }

    public void close() {
        dismiss();
    }

    public void destroy() {
        setOnDismissListener(null);
        dismiss();
    }
}
