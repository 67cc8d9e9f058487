/*
 * Encodes a feedback submission. Tags 0 to 3 (feedbackType, content, contact, userInfo) are
 * written without null checks and read as required, so a sender must fill all four. attachment at
 * tag 4 is optional and skipped when null; flag at tag 5 is always written but optional on read.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class FeedBackMsgReq extends JceStruct {
	public int feedbackType = 0;
	public String content = "";
	public String contact = "";
	public MCUserInfo userInfo = null;
	public byte[] attachment = null;
	public int flag = 0;

	public FeedBackMsgReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.feedbackType, 0);
		out.write(this.content, 1);
		out.write(this.contact, 2);
		out.write(this.userInfo, 3);
		if (this.attachment != null) {
			out.write(this.attachment, 4);
		}
		out.write(this.flag, 5);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.feedbackType = in.read(this.feedbackType, 0, true);
		this.content = in.readString(1, true);
		this.contact = in.readString(2, true);
		this.userInfo = ((MCUserInfo) in.read(defaultUserInfo, 3, true));
		this.attachment = ((byte[]) in.read(defaultAttachment, 4, false));
		this.flag = in.read(this.flag, 5, false);
	}

	static MCUserInfo defaultUserInfo = new MCUserInfo();

	/**
	 * A one-byte array used as the template that marks tag 4 as a byte array.
	 */
	static byte[] defaultAttachment = new byte[1];

	static {
		defaultAttachment[0] = 0;
	}
}
