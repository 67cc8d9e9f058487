/*
 * Carries one push message's metadata and its encoded payload between components. It is built
 * either from a received PushData or from a Parcel, and it is also Serializable. writeToParcel and
 * the Parcel constructor handle the same fields in the same order with the same types, so any new
 * field must be added at the same position in both. receiveTime is stamped when the object is
 * built from PushData, and isExpired measures elapsed time against it.
 */
package com.tencent.mtt.browser.push;

import MTT.PushData;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RawPushData implements Parcelable, Serializable {
    public int appId;

    public int type;

    public int channel;

    /**
     * The encoded message body that PushMessageConverter decodes into a type-specific message.
     */
    public byte[] data;

    public int msgId;

    /**
     * 接收到此数据的时间
     */
    public long receiveTime;

    /**
     * 消息的超时时间(秒)
     */
    public long expireSeconds = -1;

    /**
     * <pre>
     *  0:有延迟, 1:立即展现
     * </pre>
     */
    public byte showFlag = 0;

    public byte flag;

    public byte level;

    /**
     * The default of 7, like the other field defaults, lasts only for the no-argument constructor,
     * because both other constructors overwrite every such field.
     */
    public byte messagePriority = 7;

    public String title = "";

    public String content = "";

    public String url = "";

    public String extraInfo;

    public String statInfo;

    public String cmdParam;

    public String account;

    public byte reportFlag;

    public byte statFlag;

    public byte feedbackFlag;

    public int cacheType;

    /** The tips' extra data, copied in before the message is handed on. */
    public String tipsExtra;

    /** Where a notification of this message comes from, and its id for reports. */
    public String notifyExtra;

    public String notifyFlag;

    public RawPushData() {

    }

    /**
     * Copies every field of pushData except tipsExtra, which stays null until it is set directly
     * or read from a Parcel.
     */
    public RawPushData(PushData pushData) {
        appId = pushData.appId;
        type = pushData.pushType;
        channel = pushData.channel;
        data = pushData.data;
        msgId = pushData.msgId;
        showFlag = pushData.showFlag;
        flag = pushData.flag;
        level = pushData.level;
        messagePriority = pushData.messagePriority;
        title = pushData.title;
        content = pushData.content;
        url = pushData.url;
        expireSeconds = pushData.expireSeconds;
        extraInfo = pushData.extraInfo;
        statInfo = pushData.statInfo;
        cmdParam = pushData.cmdParam;
        account = pushData.account;
        reportFlag = pushData.reportFlag;
        statFlag = pushData.statFlag;
        feedbackFlag = pushData.feedbackFlag;
        cacheType = pushData.cacheType;
        notifyExtra = pushData.notifyExtra;
        notifyFlag = pushData.notifyFlag;
        // receiveTime is in milliseconds and is set only here; expireSeconds -1 never expires.
        receiveTime = System.currentTimeMillis();
    }

    public RawPushData(Parcel in) {
        appId = in.readInt();
        type = in.readInt();
        channel = in.readInt();
        // writeByteArray and createByteArray are used as a pair, so a null payload is read back as
        // null rather than as an empty array.
        data = in.createByteArray();
        msgId = in.readInt();
        receiveTime = in.readLong();
        expireSeconds = in.readLong();

        showFlag = in.readByte();
        flag = in.readByte();
        level = in.readByte();
        messagePriority = in.readByte();

        title = in.readString();
        content = in.readString();
        url = in.readString();

        extraInfo = in.readString();
        statInfo = in.readString();
        cmdParam = in.readString();
        account = in.readString();
        reportFlag = in.readByte();
        statFlag = in.readByte();
        feedbackFlag = in.readByte();
        cacheType = in.readInt();
        tipsExtra = in.readString();
        notifyExtra = in.readString();
        notifyFlag = in.readString();
    }

    /** Flag bit 1: the notification of this message lights the screen up. */
    public boolean getExtras() {
        return (flag & 1) != 0;
    }

    public boolean isShowNow() {
        // Only the value 1 means immediate display; the default 0 and any other value are treated
        // as delayed.
        return showFlag == 1;
    }

    public boolean isExpired() {
        // Example: with expireSeconds 60 and receiveTime T, the message is expired from T plus
        // 60000 ms onward. -1 never expires, and 0 expires at once. If receiveTime is left at 0,
        // as after the no-argument constructor, any non-negative timeout already counts as
        // expired.
        return expireSeconds != -1 && (System.currentTimeMillis() - receiveTime) >= expireSeconds * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field, or every value after the first mismatch is read wrongly.
        dest.writeInt(appId);
        dest.writeInt(type);
        dest.writeInt(channel);
        dest.writeByteArray(data);
        dest.writeInt(msgId);
        dest.writeLong(receiveTime);
        dest.writeLong(expireSeconds);

        dest.writeByte(showFlag);
        dest.writeByte(flag);
        dest.writeByte(level);
        dest.writeByte(messagePriority);

        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);

        dest.writeString(extraInfo);
        dest.writeString(statInfo);
        dest.writeString(cmdParam);
        dest.writeString(account);
        dest.writeByte(reportFlag);
        dest.writeByte(statFlag);
        dest.writeByte(feedbackFlag);
        dest.writeInt(cacheType);
        dest.writeString(tipsExtra);
        dest.writeString(notifyExtra);
        dest.writeString(notifyFlag);
    }

    /**
     * Both interface methods delegate to the typed helpers, so every unparceled object goes
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<RawPushData> CREATOR = new Parcelable.Creator() {

        public RawPushData readFromParcel(Parcel in) {
            return new RawPushData(in);
        }

        public RawPushData[] newRawPushDataArray(int size) {
            return new RawPushData[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newRawPushDataArray(size);
        }
    };
}
