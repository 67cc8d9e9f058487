package com.tencent.mtt.base.stat;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.base.stat.facade.IUserActionStateStringExtension;

import java.util.LinkedList;

/** The last user actions and key presses, with the modules' state text, for crash and ANR reports. */
class UserActionRecorder {
    static final int MAX = 30;
    private static final UserActionRecorder INSTANCE = new UserActionRecorder();

    private final LinkedList<String> actions = new LinkedList<String>();
    private final LinkedList<String> keys = new LinkedList<String>();
    private String anrStack = null;
    private String crashTag = null;

    static UserActionRecorder getInstance() {
        return INSTANCE;
    }

    private static void add(LinkedList<String> list, int value) {
        synchronized (list) {
            list.add(System.currentTimeMillis() + ":" + value);
            if (list.size() > MAX) {
                list.removeFirst();
            }
        }
    }

    void addUserAction(int actionId) {
        add(actions, actionId);
    }

    void addKeyAction(int keyCode) {
        add(keys, keyCode);
    }

    void setAnrStack(String stack) {
        anrStack = stack;
    }

    void setCrashTag(String tag) {
        crashTag = tag;
    }

    /** The tag set last, else the latest action ids, newest last, e.g. "205_10000". */
    String getCrashTag() {
        if (crashTag != null) {
            return crashTag;
        }
        StringBuilder sb = new StringBuilder();
        synchronized (actions) {
            int skip = Math.max(0, actions.size() - 5);
            for (String a : actions) {
                if (skip-- > 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('_');
                }
                sb.append(a.substring(a.indexOf(':') + 1));
            }
        }
        return sb.toString();
    }

    String getUserActions(boolean withActions, boolean withKeys, boolean withStates) {
        StringBuilder sb = new StringBuilder();
        if (withActions) {
            synchronized (actions) {
                sb.append("actions=").append(actions).append("<br>");
            }
        }
        if (withKeys) {
            synchronized (keys) {
                sb.append("keys=").append(keys).append("<br>");
            }
        }
        if (withStates) {
            IUserActionStateStringExtension[] exts = AppManifest.getInstance().queryExtensions(IUserActionStateStringExtension.class);
            if (exts != null) {
                for (IUserActionStateStringExtension ext : exts) {
                    String state = ext == null ? null : ext.getStateString();
                    if (state != null) {
                        sb.append(state);
                    }
                }
            }
            if (anrStack != null) {
                sb.append("anr=").append(anrStack).append("<br>");
            }
        }
        return sb.toString();
    }
}
