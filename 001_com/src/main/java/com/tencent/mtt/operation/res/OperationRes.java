package com.tencent.mtt.operation.res;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;

/** The resources of an operation task, by file name. */
public class OperationRes extends JceStruct {
    static HashMap<String, Res> schema = new HashMap<String, Res>();

    static {
        schema.put("", new Res());
    }

    public HashMap<String, Res> resMap = null;

    /** Marks every resource as belonging to this business and task. */
    public void setTaskInfo(int bussinessId, String taskId) {
        if (resMap != null) {
            for (Res res : resMap.values()) {
                res.bussinessId = bussinessId;
                res.taskId = taskId;
            }
        }
    }

    public HashMap<String, Res> getResMap() {
        return resMap;
    }

    public ArrayList<Res> getResList() {
        return resMap != null ? new ArrayList<Res>(resMap.values()) : new ArrayList<Res>();
    }

    public boolean isAllResFinished() {
        for (Res res : getResList()) {
            if (!res.isReady()) {
                return false;
            }
        }
        return true;
    }

    /** Whether a download of one of the resources is still running. */
    public boolean hasRunningRes() {
        for (Res res : getResList()) {
            if (OperationResManager.getInstance().tasks.containsKey(res.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (resMap != null) {
            out.write(resMap, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        resMap = (HashMap<String, Res>) in.read(schema, 0, false);
    }
}
