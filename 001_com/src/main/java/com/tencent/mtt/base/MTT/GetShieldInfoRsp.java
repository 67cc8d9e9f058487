/*
 * Decodes the shield-info reply: the shielded and level ints at tags 0 and 1 and a reason string
 * at tag 2. All three are optional on read, and reason is skipped on write when null.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GetShieldInfoRsp extends JceStruct {
	public int shielded = 0;
	public int level = 0;
	public String reason = "";

	public GetShieldInfoRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.shielded, 0);
		out.write(this.level, 1);
		if (this.reason != null) {
			out.write(this.reason, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.shielded = in.read(this.shielded, 0, false);
		this.level = in.read(this.level, 1, false);
		this.reason = in.readString(2, false);
	}
	static int defaultFlag = 0;
}
