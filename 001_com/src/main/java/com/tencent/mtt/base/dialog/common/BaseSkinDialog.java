package com.tencent.mtt.base.dialog.common;

import android.content.Context;

import com.tencent.mtt.base.dialog.BaseDialog;
import com.tencent.mtt.base.dialog.manager.DialogRegistry;
import com.tencent.mtt.base.dialog.manager.SkinnableDialog;

/**
 * A dialog told about skin changes: while shown it is listed in DialogRegistry for its activity,
 * and onSkinChanged / onSwitchSkin are called on a skin switch.
 */
public class BaseSkinDialog extends BaseDialog implements SkinnableDialog {

    public BaseSkinDialog(Context context) {
        super(context);
    }

    public BaseSkinDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
        DialogRegistry.getInstance().add(getOwnerContext(), this);
    }

    @Override
    public void dismiss() {
        DialogRegistry.getInstance().remove(this);
        super.dismiss();
    }

    @Override
    public void onSkinChanged() {
    }

    @Override
    public void onSwitchSkin() {
    }
}
