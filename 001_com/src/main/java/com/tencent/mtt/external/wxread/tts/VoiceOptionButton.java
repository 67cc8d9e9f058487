package com.tencent.mtt.external.wxread.tts;

import android.content.Context;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * A voice choice in the reading settings: highlighted while selected.
 */
public class VoiceOptionButton extends QBTextView {
    public VoiceOptionButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
        refreshSkin();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshSkin();
    }

    public void refreshSkin() {
        setTextColorNormalIds(isSelected() ? R.color.highlight : R.color.labelTextColor);
    }
}
