package com.tencent.mtt.base.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GuidRsp extends JceStruct {
	public byte[] vGuid = null;
	public byte[] vValidation = null;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.vGuid != null) {
			out.write(this.vGuid, 0);
		}
		if (this.vValidation != null) {
			out.write(this.vValidation, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.vGuid = in.read(DEFAULT_BYTES, 0, true);
		this.vValidation = in.read(DEFAULT_BYTES, 1, false);
	}

	static final byte[] DEFAULT_BYTES = new byte[0];
}
