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
    /** The context it was built for; a subclass may put the activity it shows over here. */
    protected Context mContext;

    public BaseSkinDialog(Context context) {
        super(context);
        mContext = getOwnerContext();
    }

    public BaseSkinDialog(Context context, int theme) {
        super(context, theme);
        mContext = getOwnerContext();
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
