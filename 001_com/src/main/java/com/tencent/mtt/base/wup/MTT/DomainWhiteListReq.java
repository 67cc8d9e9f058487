package com.tencent.mtt.base.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class DomainWhiteListReq extends JceStruct {
	public int a = 0;
	public String b = "";
	public String c = "";
	public String e = "";

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.a, 0);
		if (this.b != null) {
			out.write(this.b, 1);
		}
		if (this.c != null) {
			out.write(this.c, 2);
		}
		if (this.e != null) {
			out.write(this.e, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.a = in.read(this.a, 0, false);
		this.b = in.readString(1, false);
		this.c = in.readString(2, false);
		this.e = in.readString(4, false);
	}
}
