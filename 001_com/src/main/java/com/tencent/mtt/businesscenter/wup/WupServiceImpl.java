/*
 * Implements the remote common-service stub. Each of its five calls is handed to TaskRunner, so
 * the binder method returns before the work runs, and an exception inside the task does not reach
 * the remote caller. Login requests boot WupArranger and record a login stat. Push callbacks are
 * fanned out to every registered IPushCallbackExtension. Statistics calls are forwarded to
 * StatManager.
 */
package com.tencent.mtt.businesscenter.wup;

import android.os.RemoteException;
import android.util.Log;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.push.PushExtraInfo;
import com.tencent.common.service.remote.CommonServiceStub;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.facade.IPushCallbackExtension;

import java.util.Map;

public class WupServiceImpl extends CommonServiceStub
{
    public WupServiceImpl()
    {
        Log.d("wup-service", "new wup seriveimpl");
    }

    @Override
    public void doLogin(final byte type)
            throws RemoteException
    {
        TaskRunner.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                LogUtils.d("wupdev", "CommonServiceImpl doLogin type=" + type);
                // Boots with the fixed value 4 and the caller's login type, and records the login
                // stat only after boot returns.
                WupArranger.getInstance().boot((byte)4, type);
                StatManager.getInstance().statLogin(type);
            }
        });
    }

    @Override
    public void onPushCallback(final int pushType, final String msg)
            throws RemoteException
    {
        TaskRunner.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Extensions are queried again on every push, so newly registered ones are picked
                // up. A null array or null entries are skipped rather than failing the whole
                // dispatch.
                IPushCallbackExtension[] pushCallbackExtensions = AppManifest.getInstance().queryExtensions(IPushCallbackExtension.class);
                if (pushCallbackExtensions != null)
                {
                    int i = 0;
                    while (i < pushCallbackExtensions.length)
                    {
                        if (pushCallbackExtensions[i] != null)
                            pushCallbackExtensions[i].onPushCallback(pushType, msg);
                        i = i + 1;
                    }
                }
            }
        });
    }

    @Override
    public void onPushCallbackWithExtra(final int pushType, final String msg, final PushExtraInfo extra)
            throws RemoteException
    {
        TaskRunner.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Same fan-out as onPushCallback, with the extra info passed through unchanged to
                // each extension.
                IPushCallbackExtension[] pushCallbackExtensions = AppManifest.getInstance().queryExtensions(IPushCallbackExtension.class);
                if (pushCallbackExtensions != null)
                {
                    int i = 0;
                    while (i < pushCallbackExtensions.length)
                    {
                        if (pushCallbackExtensions[i] != null)
                            pushCallbackExtensions[i].onPushCallbackWithExtra(pushType, msg, extra);
                        i = i + 1;
                    }
                }
            }
        });
    }

    @Override
    public void statDebugEvent(final String event, final Map detail)
            throws RemoteException
    {
        TaskRunner.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // detail is logged through toString before forwarding, so the map must be non-null
                // for the stat to be sent.
                Log.d("wup-service", "statDebugEvent, event=" + event + ", detail info=" + detail.toString());
                StatManager.getInstance().statWithBeacon(event, detail);
            }
        });
    }

    @Override
    public void userBehaviorStatistics(final String action)
            throws RemoteException
    {
        TaskRunner.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("wup-service", "userBehaviorStatistics, action=" + action);
                StatManager.getInstance().userBehaviorStatistics(action);
            }
        });
    }

    @Override
    public void uploadToBeacon(final String event, final Map detail)
            throws RemoteException
    {
        TaskRunner.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("wup-service", "uploadToBeacon, event=" + event + ", detail info=" + detail.toString());
                // Only the event "MTT_UPLOAD_PLUGIN" is forwarded, matched ignoring case. Any
                // other event is logged and dropped.
                if (StringUtils.isStringEqualsIgnoreCase(event, "MTT_UPLOAD_PLUGIN"))
                    StatManager.getInstance().statWithBeacon(event, detail);
            }
        });
    }
}
