/*
 * Carries one int result at tag 0; on read an absent tag leaves the current value, 0 by default.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ClearMsgRsp extends JceStruct {
	public int result = 0;

	public ClearMsgRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.result, 0);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.result = in.read(this.result, 0, false);
	}
}
