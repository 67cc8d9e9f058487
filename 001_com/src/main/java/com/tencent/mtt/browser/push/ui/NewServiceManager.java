/*
 * Implements the push service facade by forwarding each call to the component that owns the work.
 * These components are the push service manager, the tips processor, the sync service, the Mi push
 * manager, the external helper, the remote service and the activity handler. The only logic of its
 * own is getPushMessages, which filters raw push entries by app and converts them, and
 * isConnected, which picks a source.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.CommMsg;

import android.content.Intent;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.external.account.SyncService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.push.external.helper.PushExternalHelper;
import com.tencent.mtt.browser.push.external.mipush.MipushManager;
import com.tencent.mtt.browser.push.facade.IServiceManager;
import com.tencent.mtt.browser.push.facade.MipushProcess;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.browser.push.service.TbsTipsProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ServiceImpl(service = IServiceManager.class, createMethod = CreateMethod.GET)
public class NewServiceManager implements IServiceManager {
    private static NewServiceManager instance;

    /**
     * Creates the instance on first call; the service annotation requests it through a GET create
     * method.
     */
    public static NewServiceManager getInstance() {
        if (instance == null) {
            synchronized (NewServiceManager.class) {
                instance = new NewServiceManager();

            }
        }
        return instance;
    }

    @Override
    public void sendReport(int appId, int msgId, int action) {
        PushServiceManager.getInstance().sendReport(appId, msgId, action);
    }

    /**
     * Returns only raw push entries of app 211 (shared files and pages) from group 4, as CommMsg.
     * Returns null, not an empty list, when there is no raw data; if no entry is of app 211 the
     * list is empty.
     */
    public List<CommMsg> getPushMessages() {
        List<CommMsg> messages = null;
        List<RawPushData> rawList = PushServiceManager.getInstance().getRawPushData(4);
        if (rawList != null && rawList.size() > 0) {
            messages = new ArrayList<>();
            Iterator<RawPushData> iterator = rawList.iterator();

            while (iterator.hasNext()) {
                RawPushData data = iterator.next();
                if (data.appId == 211) {
                    messages.add(PushMessageConverter.toCommMsg(data));
                }
            }
        }

        return messages;
    }

    @Override
    public void handleTbsTips(Intent intent) {
        TbsTipsProcessor.getInstance().handleTbsTips(intent);
    }

    @Override
    public boolean isSyncEnabled() {
        return SyncService.isMasterSyncEnabled();
    }

    @Override
    public boolean isSyncAvailable() {
        return SyncService.hasSyncAccount();
    }

    @Override
    public void handleMiPushIntent(Intent intent, MipushProcess process) {
        MipushManager.getInstance().handleIntent(intent, process);
    }

    /** Push may be started from outside while the global push switch is on. */
    @Override
    public boolean canActivePush() {
        return PushExternalHelper.isPushEnabled();
    }

    @Override
    public boolean isMipushSupported() {
        return MipushManager.isSupported();
    }

    @Override
    public boolean isConnected() {
        // When a remote service instance exists, its connection state wins; otherwise the answer
        // comes from PushServiceManager.
        if (PushRemoteService.getInstance() != null) {
            return PushRemoteService.getInstance().isConnected();
        }

        return PushServiceManager.getInstance().isConnected();
    }

    @Override
    public boolean isBrowserForeground() {
        return ActivityHandler.getInstance().getAppState() == ActivityHandler.AppState.foreground;
    }

    @Override
    public Class<?> getPushServiceClass() {
        return PushRemoteService.class;
    }

    @Override
    public BaseCallback getBootLoader() {
        // The boot callback is the PushServiceManager singleton itself.
        return PushServiceManager.getInstance();
    }
}
