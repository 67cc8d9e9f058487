package com.tencent.mtt.browser.homepage.facade;

import com.tencent.common.manifest.annotation.Extension;

/**
 * A page that can stand as the browser's home page.
 */
@Extension
public interface IHomePageExtension {
    void onHomeEnter();

    void onHomeLeave();

    void onHomeRefresh();

    void onHomeReset();

    android.view.View getExtensionView();

    int[] getExtensionBounds(int index);

    int[] getExtensionInsets();
}
