/*
 * Holds one parsed operation task reply: its ids, the resources it needs keyed by string, an
 * optional Jce struct or serializable push data, and its priority, flag, time window and clearPref
 * switch. toString renders all of it on one line for logs, including a short summary of each
 * resource.
 */
package com.tencent.mtt.operation.res;

import com.taf.JceStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ResponseInfo {

    public String                         taskId                  = "";
    public int                            bussinessId             = 0;
    /**
     * Null by default; toString treats null and empty alike and prints empty! in their place.
     */
    public HashMap<String, Res>           resMap                  = null;
    public JceStruct                      jceStruct               = null;
    public Serializable                   pushData                = null;
    public int                            priority                = 0;
    public int                            flag                    = 0;
    public long                           effectTime              = 0;
    /**
     * Defaults to Long.MAX_VALUE while effectTime defaults to 0, so an unset window spans every
     * long value.
     */
    public long invalidTime=Long.MAX_VALUE;
    public boolean clearPref = false;


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ResponseInfo->");
        builder.append("mTaskId[");
        builder.append(taskId);
        builder.append("]");
        builder.append("mPriority[");
        builder.append(priority);
        builder.append("]");
        builder.append("mFlag[");
        builder.append(flag);
        builder.append("]");
        builder.append("mEffectTime[");
        builder.append(effectTime);
        builder.append("]");
        builder.append("mInvalidTime[");
        builder.append(invalidTime);
        builder.append("]");
        builder.append("mJceStruct[");
        builder.append(jceStruct);
        builder.append("]");
        builder.append("mJceStruct[");
        builder.append(clearPref);
        builder.append("]");
        builder.append("mClearPref[");
        if(resMap==null||resMap.isEmpty()){
            builder.append("empty!");
        }
        else{
            // Values are copied into a list before the loop; each resource adds one brace group
            // with its ids, flag, type, file names, importance and url, in HashMap iteration
            // order, which is unspecified.
            ArrayList<Res> resList = new ArrayList<Res>(resMap.values());
            for (Res res:resList){
                builder.append("{");
                builder.append("mTaskId(");
                builder.append(res.taskId);
                builder.append(")");
                builder.append("mBussinessId(");
                builder.append(res.bussinessId);
                builder.append(")");
                builder.append("mFlag(");
                builder.append(res.flag);
                builder.append(")");
                builder.append("mType(");
                builder.append(res.type);
                builder.append(")");
                builder.append("mFileName(");
                builder.append(res.fileName);
                builder.append(")");
                builder.append("mPreProcessFileName(");
                builder.append(res.preProcessFileName);
                builder.append(")");
                builder.append("mImportance(");
                builder.append(res.importance);
                builder.append(")");
                builder.append("mUrl(");
                builder.append(res.url);
                builder.append(")");
                builder.append("}");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
