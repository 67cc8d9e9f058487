package com.tencent.mtt.video.internal.player.ui;

import android.view.View;

/**
 * A panel that shows and hides a menu view inside itself.
 */
public interface IMenuContainer {
    void reqShowMenu(View menu);

    void reqHideMenu(View menu);

    int getContainerHeight();
}
