/*
 * Decodes the feedback reply: result at tag 0 is required, while the attachment bytes at tag 1 and
 * a code at tag 2 are optional. A null attachment is not written, and the one-byte static array
 * only serves as the type template for reading tag 1.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class FeedBackMsgRsp extends JceStruct {
	public int result = 0;
	public byte[] attachment = null;
	public int code = 0;

	public FeedBackMsgRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.result, 0);
		if (this.attachment != null) {
			out.write(this.attachment, 1);
		}
		out.write(this.code, 2);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.result = in.read(this.result, 0, true);
		this.attachment = ((byte[]) in.read(defaultAttachment, 1, false));
		this.code = in.read(this.code, 2, false);
	}

	static byte[] defaultAttachment = new byte[1];

	static {
		defaultAttachment[0] = 0;
	}
}
