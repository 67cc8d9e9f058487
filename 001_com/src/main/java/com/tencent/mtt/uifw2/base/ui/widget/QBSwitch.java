package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/**
 * The on/off switch under the name its callers use; see SwitchButton.
 */
public class QBSwitch extends SwitchButton {

    public QBSwitch(Context context) {
        super(context);
    }
}
