package com.tencent.mtt.operation.res;

import android.content.SharedPreferences;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.io.Serializable;

/**
 * The data of an operation task (the server's Jce struct or the push message) and its settings.
 * The state and the business's own values are kept in the operation preferences under the task's
 * keys, so they survive without rewriting the task file.
 */
public class OperationConfig extends JceStruct {
    public int bussinessId = 0;
    public String taskId = "";
    private String jceClass = "";
    private byte[] jceData = new byte[0];
    private byte[] pushBytes = new byte[0];
    private transient JceStruct jceStruct;
    private transient Serializable pushData;

    private static SharedPreferences prefs() {
        return OperationResManager.getInstance().prefs;
    }

    public String getPrefKey() {
        return OperationResManager.taskStatePrefix + bussinessId + "_" + taskId;
    }

    public String getPrefPrefix() {
        return OperationResManager.extConfigPrefix + bussinessId + "_" + taskId + "_";
    }

    /** 1 enabled, 2 disabled; 0 before the task is stored. */
    public int getState() {
        return prefs().getInt(getPrefKey(), 0);
    }

    public int getStatus() {
        return getState();
    }

    public void setState(int state) {
        prefs().edit().putInt(getPrefKey(), state).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(getPrefPrefix() + key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(getPrefPrefix() + key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(getPrefPrefix() + key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(getPrefPrefix() + key, value).apply();
    }

    public void setJceStruct(JceStruct struct) {
        jceStruct = struct;
        jceClass = struct != null ? struct.getClass().getName() : "";
        jceData = struct != null ? struct.toByteArray() : new byte[0];
    }

    public void setPushData(Serializable data) {
        pushData = data;
        byte[] b = data != null ? RawDataSerializer.serialize(data) : null;
        pushBytes = b != null ? b : new byte[0];
    }

    /** getData() when it is a cls, else null. */
    public <T> T getData(Class<T> cls) {
        Object data = getData();
        return cls.isInstance(data) ? cls.cast(data) : null;
    }

    /** The push message when there is one, else the server's struct (or null). */
    public Object getData() {
        if (pushData == null && pushBytes.length > 0) {
            pushData = RawDataSerializer.deserialize(pushBytes);
        }
        if (pushData != null) {
            return pushData;
        }
        if (jceStruct == null && jceClass.length() > 0 && jceData.length > 0) {
            try {
                JceStruct s = (JceStruct) Class.forName(jceClass).newInstance();
                JceInputStream in = new JceInputStream(jceData);
                in.setServerEncoding("UTF-8");
                s.readFrom(in);
                jceStruct = s;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jceStruct;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(bussinessId, 0);
        out.write(taskId, 1);
        out.write(jceClass, 2);
        out.write(jceData, 3);
        out.write(pushBytes, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        bussinessId = in.read(bussinessId, 0, false);
        taskId = in.read(taskId, 1, false);
        jceClass = in.read(jceClass, 2, false);
        jceData = in.read(jceData, 3, false);
        pushBytes = in.read(pushBytes, 4, false);
    }
}
