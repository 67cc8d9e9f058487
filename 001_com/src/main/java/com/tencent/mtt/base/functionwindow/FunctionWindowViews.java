package com.tencent.mtt.base.functionwindow;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * The views function window bars are built of: a button row, its icons and its labels.
 */
public class FunctionWindowViews {
    public static class ButtonLayout extends QBLinearLayout {
        public ButtonLayout(Context context) {
            super(context);
        }
    }

    public static class ButtonImage extends QBImageView {
        public ButtonImage(Context context) {
            super(context);
        }
    }

    public static class ButtonText extends QBTextView {
        public ButtonText(Context context) {
            super(context);
        }
    }
}
