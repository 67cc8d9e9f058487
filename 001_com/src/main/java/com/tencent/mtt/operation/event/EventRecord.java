/*
 * A single logged event, stored as one JSON line whose keys are the strings 0 to 8. toString and
 * parse use the same key for each field, so a line written by toString parses back to equal field
 * values. isBlank lets readers skip lines that carry neither a business nor a summary.
 */
package com.tencent.mtt.operation.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {
    public String business = "";     // 业务线
    public String category = "";  // 问题类别
    public String owner = "";      // 责任人
    public int type = 1;          // 问题类型
    public long timestamp = -1; // 时间戳
    public long sequence = 0;       // 序列号
    public int status = -1;            // 状态
    public String summary = "";      // 问题摘要
    public String detail = "";           // 问题详情

    /**
     * Every key must be present with a suitable type; a missing key or bad value throws
     * JSONException, and any fields already assigned before that point keep their new values.
     */
    public void parse(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        this.business = jobject.getString(String.valueOf(0));
        this.category = jobject.getString(String.valueOf(1));
        this.owner = jobject.getString(String.valueOf(2));
        this.type = jobject.getInt(String.valueOf(3));
        this.timestamp =  jobject.getLong(String.valueOf(4));
        this.sequence = jobject.getLong(String.valueOf(5));
        this.status = jobject.getInt(String.valueOf(6));
        this.summary = jobject.getString(String.valueOf(7));
        this.detail = jobject.getString(String.valueOf(8));
    }

    public String toString() {
        JSONObject jobject = new JSONObject();
        // A put failure is only printed, so the method still returns a string, possibly missing
        // fields.
        try {
            jobject.put(String.valueOf(0), this.business);
            jobject.put(String.valueOf(1), this.category);
            jobject.put(String.valueOf(2), this.owner);
            jobject.put(String.valueOf(3), this.type);
            jobject.put(String.valueOf(4), this.timestamp);
            jobject.put(String.valueOf(5), this.sequence);
            jobject.put(String.valueOf(6), this.status);
            jobject.put(String.valueOf(7), this.summary);
            jobject.put(String.valueOf(8), this.detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject.toString();
    }

    /**
     * True only when both business and summary are null or empty; a record with just one of them
     * set is not blank.
     */
    public boolean isBlank() {
        return TextUtils.isEmpty(this.business)
                && TextUtils.isEmpty(this.summary);
    }
}
