package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/**
 * Options of which one is chosen; see QBSingleChoiceGroup.
 */
public class QBRadioGroup extends QBSingleChoiceGroup {

    public QBRadioGroup(Context context, OnItemSelectedListener listener) {
        super(context, listener);
    }
}
