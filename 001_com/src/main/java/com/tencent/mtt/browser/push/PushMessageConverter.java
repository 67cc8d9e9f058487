/*
 * Static helpers that decode push payload bytes into the generated message types through JceUtil,
 * and encode a tips message back to bytes. The RawPushData overloads read the bytes from its data
 * field, while the byte-array overloads take the bytes directly.
 */
package com.tencent.mtt.browser.push;

import MTT.AppMsg;
import MTT.ChgIconMsg;
import MTT.CmdMsg;
import MTT.CommMsg;
import MTT.ExtendMsg;
import MTT.HotListRsp;
import MTT.ShowAppBubbleEvent;
import MTT.TipsMsg;

import com.taf.JceUtil;

public class PushMessageConverter {

    /**
     * Null raw data gives null here without calling the parser.
     */
    public static TipsMsg toTipsMsg(RawPushData rawData) {
        return rawData != null ? JceUtil.parseRawData(TipsMsg.class, rawData.data) : null;
    }

    /**
     * A null message gives null bytes, so toTipsMsg and toBytes can be chained on a missing
     * message.
     */
    public static byte[] toBytes(TipsMsg tipsMsg) {
        return tipsMsg != null ? JceUtil.jce2Bytes(tipsMsg) : null;
    }

    public static ShowAppBubbleEvent toShowAppBubbleEvent(byte[] array) {
        return JceUtil.parseRawData(ShowAppBubbleEvent.class, array);
    }

    /**
     * Unlike toTipsMsg, this and the next three methods read rawData.data without a null check, so
     * rawData must be non-null.
     */
    public static AppMsg toAppMsg(RawPushData rawData) {
        return JceUtil.parseRawData(AppMsg.class, rawData.data);
    }

    public static ChgIconMsg toChgIconMsg(RawPushData rawData) {
        return JceUtil.parseRawData(ChgIconMsg.class, rawData.data);
    }

    public static CommMsg toCommMsg(RawPushData rawData) {
        return JceUtil.parseRawData(CommMsg.class, rawData.data);
    }

    public static CmdMsg toCmdMsg(RawPushData rawData) {
        return JceUtil.parseRawData(CmdMsg.class, rawData.data);
    }

    public static ExtendMsg toExtendMsg(byte[] byteArray) {
        return JceUtil.parseRawData(ExtendMsg.class, byteArray);
    }

    public static HotListRsp toHotListRsp(byte[] byteArray) {
        return JceUtil.parseRawData(HotListRsp.class, byteArray);
    }
}
