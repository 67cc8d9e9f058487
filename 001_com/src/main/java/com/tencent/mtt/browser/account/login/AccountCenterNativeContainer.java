/*
 * Hosts the account center page in a temporary layer and closes that layer when an
 * "account_logout" event is emitted. The container listens from construction until destroy, and
 * each logout event pops its group on the main thread.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Context;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

public class AccountCenterNativeContainer extends TempLayerContainer {

    /**
     * Kept so buildEntryPage can create the page with the same context the layer was built with.
     */
    private Context context;

    public AccountCenterNativeContainer(final Context context, BrowserWindow2 p) {
        super(context, p);
        this.context = context;
        // Registration happens in the constructor, so every container built receives logout
        // events until destroy unregisters it.
        EventEmiter.getDefault().register("account_logout", this);
    }

    @Override
    public void groupActive() {
        super.groupActive();
    }

    @Override
    public void groupDeActive() {
        super.groupDeActive();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregistering here stops logout events from reaching a destroyed container.
        EventEmiter.getDefault().unregister("account_logout", this);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest req) {
        return new AccountCenterPage(context, this);
    }

    @EventReceiver(eventName="account_logout", createMethod=CreateMethod.NONE)
    public void handleSelectedName(EventMessage msg) {
        // Posting to the main-thread executor makes popUpGroup run on the main thread, whatever
        // thread emitted the event.
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            public void run() {
                AccountCenterNativeContainer.this.popUpGroup();
            }
        });
    }
}
