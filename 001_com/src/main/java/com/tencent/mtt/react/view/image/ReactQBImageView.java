package com.tencent.mtt.react.view.image;

import android.content.Context;

import com.facebook.react.views.IReactViewCreater;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

/**
 * Image view of React pages, built from the host's image widget so it takes the host's skins.
 */
public class ReactQBImageView extends QBImageView {
    public ReactQBImageView(Context context) {
        super(context);
    }

    /** Lets the engine create this view where a page shows an image. */
    public static class Creater implements IReactViewCreater {
        @Override
        public Object create(Context context) {
            return new ReactQBImageView(context);
        }
    }
}
