/*
 * Holds a single int result at tag 0, optional on read and always written.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class DeleteLetterRsp extends JceStruct {
	public int result = 0;

	public DeleteLetterRsp() {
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
