package com.tencent.mtt.base.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class PreferencesReq extends JceStruct {
	public int a = 0;
	public String d = "";
	public String e = "";

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.a, 0);
		if (this.d != null) {
			out.write(this.d, 3);
		}
		if (this.e != null) {
			out.write(this.e, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.a = in.read(this.a, 0, false);
		this.d = in.readString(3, false);
		this.e = in.readString(4, false);
	}
}
