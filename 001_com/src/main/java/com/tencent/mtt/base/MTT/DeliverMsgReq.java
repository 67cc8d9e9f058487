/*
 * Encodes a message-delivery request: an int type at tag 0, then sender, receiver, message and
 * channel structs at tags 1 to 4. Only type is always written; each struct is written only when
 * non-null. On read every tag is optional, and a fresh default instance of each struct type is
 * passed in as its decoding template.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class DeliverMsgReq extends JceStruct {
	public int type = 0;
	public MCSender sender = null;
	public MCReceiver receiver = null;
	public MCMessage message = null;
	public MCChannel channel = null;

	public DeliverMsgReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.type, 0);
		if (this.sender != null) {
			out.write(this.sender, 1);
		}
		if (this.receiver != null) {
			out.write(this.receiver, 2);
		}
		if (this.message != null) {
			out.write(this.message, 3);
		}
		if (this.channel != null) {
			out.write(this.channel, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.type = in.read(this.type, 0, false);
		this.sender = ((MCSender) in.read(defaultSender, 1, false));
		this.receiver = ((MCReceiver) in.read(defaultReceiver, 2, false));
		this.message = ((MCMessage) in.read(defaultMessage, 3, false));
		this.channel = ((MCChannel) in.read(defaultChannel, 4, false));
	}

	static int defaultType;
	static MCSender defaultSender;
	static MCReceiver defaultReceiver;
	static MCMessage defaultMessage;
	static MCChannel defaultChannel;

	static {
		defaultType = 0;

		defaultSender = new MCSender();

		defaultReceiver = new MCReceiver();

		defaultMessage = new MCMessage();

		defaultChannel = new MCChannel();
	}
}
