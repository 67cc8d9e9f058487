package com.tencent.mtt.uifw2.base.ui.container;

import android.view.View;

/**
 * Holds views of which one is shown.
 */
public interface ViewContainer {

    View getCurrentView();
}
