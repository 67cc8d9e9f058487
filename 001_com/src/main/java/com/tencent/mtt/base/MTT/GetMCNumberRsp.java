/*
 * Decodes a pair of counts: total at tag 0 is required and unreadCount at tag 1 is optional; both
 * ints are always written.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GetMCNumberRsp extends JceStruct {
	public int total = 0;
	public int unreadCount = 0;

	public GetMCNumberRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.total, 0);
		out.write(this.unreadCount, 1);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.total = in.read(this.total, 0, true);
		this.unreadCount = in.read(this.unreadCount, 1, false);
	}
}
