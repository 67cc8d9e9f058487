package com.tencent.mtt.logcontroller.facade;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.manifest.annotation.Service;

/**
 * The app's log collection: started with the device guid, flushed at shutdown, uploaded on
 * request.
 */
@Service
public interface ILogService {
    void init(Context context);

    void start(String guid, Activity activity);

    void flush();

    void uploadLog(String reason, int type);

    void uploadLog(long time, String reason);
}
