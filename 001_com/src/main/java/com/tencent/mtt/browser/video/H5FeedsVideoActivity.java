/*
 * Activity page that hosts feeds video content. On creation it records its own class as the page
 * class, takes its window listener from the IInjectServer service and its key handler from
 * IFrameworkDelegate. Back presses go first to the IInternalDispatchServer service, and the page
 * finishes with animation only when that service does not consume the key.
 */
package com.tencent.mtt.browser.video;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.nativeframework.ActivityPage;
import com.tencent.mtt.browser.BrowserFragmentController;
import com.tencent.mtt.browser.window.BrowserWindowListener;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IInjectServer;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

public class H5FeedsVideoActivity extends ActivityPage {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageClass(H5FeedsVideoActivity.class);
    }

    @Override
    protected BrowserWindowListener createWindowParams() {
        return QBContext.getInstance().getService(IInjectServer.class).createWindowInitListener();
    }

    @Override
    protected BrowserFragmentController createKeyHandler() {
        IFrameworkDelegate delegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
        // Returns null when the IFrameworkDelegate service is not available.
        if (delegate != null) return delegate.createBrowserFragmentController();
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogUtils.d("VideoFeedsActivityPage","onKeyDown keyCode=" + keyCode);
        // Back is always reported as handled, whether the dispatch server or finishWithAnim dealt
        // with it; other keys return the base class result.
        boolean ret = true;

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            //dispatch key code outside.
            boolean result = QBContext.getInstance().getService(IInternalDispatchServer.class).onKeyDown(keyCode,event);

            if(!result) {
                finishWithAnim(true);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    @Override
    public void finishWithAnim(boolean anim) {
        super.finishWithAnim(anim);
        // With animation off, overridePendingTransition(0,0) also suppresses the system exit
        // transition.
        if(!anim) {
            this.overridePendingTransition(0,0);
        }
    }
}
