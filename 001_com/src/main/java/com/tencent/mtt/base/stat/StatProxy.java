package com.tencent.mtt.base.stat;

/** The current task's stat context (task, user, channel, type, level) and its one-line value. */
class StatProxy {
    private static final StatProxy INSTANCE = new StatProxy();

    private String taskName = "";
    private String taskUrl = "";
    private String taskId = "";
    private String userId = "";
    private String channelId = "";
    private int statType = 0;
    private int statLevel = 0;

    static StatProxy getInstance() {
        return INSTANCE;
    }

    void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    String getTaskName() {
        return taskName;
    }

    void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    void setStatType(int statType) {
        this.statType = statType;
    }

    void setStatLevel(int statLevel) {
        this.statLevel = statLevel;
    }

    /** "task&url&id&user&channel&type&level&logon&exit&crash", flags as 0/1. */
    String getStatValue(boolean userLogon, boolean isExit, boolean isCrash) {
        return taskName + "&" + taskUrl + "&" + taskId + "&" + userId + "&" + channelId + "&" + statType + "&"
                + statLevel + "&" + (userLogon ? 1 : 0) + "&" + (isExit ? 1 : 0) + "&" + (isCrash ? 1 : 0);
    }
}
