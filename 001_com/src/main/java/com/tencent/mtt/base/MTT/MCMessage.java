package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** A message; its layout (uiType) data is kept encoded in uiData. */
public final class MCMessage<T extends JceStruct> extends JceStruct {
    public int type = 0;
    public long msgId = 0;
    public String appId = "";
    public int interactAppId = 0;
    public String summary = "";
    public String content = "";
    public String formatText = "";
    public long timestamp = 0;
    public int uiType = 0;
    public byte[] uiData = null;
    public String extInfo = "";
    public String extData = "";
    public String feedbackContent = "";
    public int feedbackType = 0;
    public byte[] feedbackAttachment = null;
    public int feedbackCode = 0;

    /** Stores the layout data, encoded. */
    public void setData(T data) {
        uiData = data != null ? data.toByteArray() : null;
    }

    /** Decodes the layout data as the given struct, or null when there is none or it can't be read. */
    public <D extends JceStruct> D getData(Class<D> cls) {
        if (uiData == null) {
            return null;
        }
        try {
            D data = cls.newInstance();
            JceInputStream in = new JceInputStream(uiData);
            in.setServerEncoding("UTF-8");
            data.readFrom(in);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
        out.write(msgId, 1);
        if (appId != null) {
            out.write(appId, 2);
        }
        out.write(interactAppId, 3);
        if (summary != null) {
            out.write(summary, 4);
        }
        if (content != null) {
            out.write(content, 5);
        }
        if (formatText != null) {
            out.write(formatText, 6);
        }
        out.write(timestamp, 7);
        out.write(uiType, 8);
        if (uiData != null) {
            out.write(uiData, 9);
        }
        if (extInfo != null) {
            out.write(extInfo, 10);
        }
        if (extData != null) {
            out.write(extData, 11);
        }
        if (feedbackContent != null) {
            out.write(feedbackContent, 12);
        }
        out.write(feedbackType, 13);
        if (feedbackAttachment != null) {
            out.write(feedbackAttachment, 14);
        }
        out.write(feedbackCode, 15);
    }

    @Override
    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
        msgId = in.read(msgId, 1, false);
        appId = in.read(appId, 2, false);
        interactAppId = in.read(interactAppId, 3, false);
        summary = in.read(summary, 4, false);
        content = in.read(content, 5, false);
        formatText = in.read(formatText, 6, false);
        timestamp = in.read(timestamp, 7, false);
        uiType = in.read(uiType, 8, false);
        uiData = in.read(new byte[0], 9, false);
        extInfo = in.read(extInfo, 10, false);
        extData = in.read(extData, 11, false);
        feedbackContent = in.read(feedbackContent, 12, false);
        feedbackType = in.read(feedbackType, 13, false);
        feedbackAttachment = in.read(new byte[0], 14, false);
        feedbackCode = in.read(feedbackCode, 15, false);
    }
}
