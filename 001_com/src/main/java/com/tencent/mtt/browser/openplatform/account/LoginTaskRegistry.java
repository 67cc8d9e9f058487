/*
 * Holds the login task currently registered for each app id in one static map, which all instances
 * share; every access synchronizes on that map.
 */
package com.tencent.mtt.browser.openplatform.account;

import java.util.HashMap;

public class LoginTaskRegistry {
    private static LoginTaskRegistry instance = null;

    public static LoginTaskRegistry getInstance() {
        if (instance == null) {
            instance = new LoginTaskRegistry();
        }

        return instance;
    }

    private static HashMap<String, LoginTask> taskMap = new HashMap<String, LoginTask>();

    public void putTask(String appId, LoginTask task) {
        synchronized (taskMap) {
            // A second task for the same app id replaces the first.
            taskMap.put(appId, task);
        }
    }

    public void removeTask(String appId) {
        synchronized (taskMap) {
            taskMap.remove(appId);
        }
    }

    public LoginTask getTask(String appId) {
        synchronized (taskMap) {
            return taskMap.get(appId);
        }
    }
}
