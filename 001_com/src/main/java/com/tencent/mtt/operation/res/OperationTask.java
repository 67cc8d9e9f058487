package com.tencent.mtt.operation.res;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * An operation task pushed by the server: its data (config), its files (operationRes) and the
 * time it is shown in (effectTime to invalidTime).
 */
public class OperationTask extends JceStruct {
    public String taskId = "";
    public int bussinessId = 0;
    public int priority = 0;
    public int flag = 0;
    public long effectTime = 0;
    public long invalidTime = Long.MAX_VALUE;
    public long lastUpdate = System.currentTimeMillis();
    public OperationConfig config = null;
    public OperationRes operationRes = null;

    public String getTaskId() {
        return taskId;
    }

    public long getExpireTime() {
        return invalidTime;
    }

    public long getEndTime() {
        return invalidTime;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(taskId, 0);
        out.write(bussinessId, 1);
        out.write(priority, 2);
        out.write(flag, 3);
        out.write(effectTime, 4);
        out.write(invalidTime, 5);
        out.write(lastUpdate, 6);
        if (config != null) {
            out.write(config, 7);
        }
        if (operationRes != null) {
            out.write(operationRes, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        taskId = in.read(taskId, 0, false);
        bussinessId = in.read(bussinessId, 1, false);
        priority = in.read(priority, 2, false);
        flag = in.read(flag, 3, false);
        effectTime = in.read(effectTime, 4, false);
        invalidTime = in.read(invalidTime, 5, false);
        lastUpdate = in.read(lastUpdate, 6, false);
        config = (OperationConfig) in.read(new OperationConfig(), 7, false);
        operationRes = (OperationRes) in.read(new OperationRes(), 8, false);
    }
}
