package com.tencent.mtt.log.useraction.engine;

import android.content.Context;

import com.tencent.mtt.log.access.LogInterfaces;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects the user's actions (taps, keys, opened URLs) and tells its result handlers of each
 * (result type 1); keeps the latest ones for the log.
 */
public class UserActionPlugin implements LogInterfaces.ITeslyPlugin {
    private static final UserActionPlugin sInstance = new UserActionPlugin();
    private static final int KEEP = 50;

    private final List<LogInterfaces.ITeslyResultHandler> mHandlers = new ArrayList<LogInterfaces.ITeslyResultHandler>();
    private final LinkedList<String> mRecent = new LinkedList<String>();

    public static UserActionPlugin getInstance() {
        return sInstance;
    }

    @Override
    public synchronized void addResultHandler(LogInterfaces.ITeslyResultHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void onAction(Object... params) {
        List<LogInterfaces.ITeslyResultHandler> handlers;
        synchronized (this) {
            StringBuilder line = new StringBuilder().append(System.currentTimeMillis());
            for (Object param : params) {
                line.append(' ').append(param);
            }
            mRecent.addLast(line.toString());
            if (mRecent.size() > KEEP) {
                mRecent.removeFirst();
            }
            handlers = new ArrayList<LogInterfaces.ITeslyResultHandler>(mHandlers);
        }
        Object[] result = new Object[params.length + 1];
        result[0] = 1;
        System.arraycopy(params, 0, result, 1, params.length);
        for (LogInterfaces.ITeslyResultHandler handler : handlers) {
            handler.onTeslyResult(result);
        }
    }

    /** The latest actions, oldest first, one a line. */
    public synchronized String getRecentActions() {
        StringBuilder sb = new StringBuilder();
        for (String line : mRecent) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
