package com.tencent.mtt.ui.messagecenter;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.browser.window.BrowserWindow2;

/** qb://friendcenter: the message centre home, whose list holds the letters of friends. */
public class FriendCenterPage extends MessageCenterPage {
    public FriendCenterPage(Context context, BrowserWindow2 window) {
        super(context, new Bundle(), window);
    }
}
