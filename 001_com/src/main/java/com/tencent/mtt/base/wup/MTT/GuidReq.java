package com.tencent.mtt.base.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GuidReq extends JceStruct {
	public String sQua = "";
	public String sImei = "";
	public String sImsi = "";
	public String sMac = "";
	public int eRequestTriggeredType = 0;
	public byte[] vValidation = null;
	public String sDeviceInfo = "";
	public String sQimei = "";
	public int iUserStatus = 0;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.sQua != null) {
			out.write(this.sQua, 0);
		}
		if (this.sImei != null) {
			out.write(this.sImei, 1);
		}
		if (this.sImsi != null) {
			out.write(this.sImsi, 2);
		}
		if (this.sMac != null) {
			out.write(this.sMac, 3);
		}
		out.write(this.eRequestTriggeredType, 4);
		if (this.vValidation != null) {
			out.write(this.vValidation, 5);
		}
		if (this.sDeviceInfo != null) {
			out.write(this.sDeviceInfo, 6);
		}
		if (this.sQimei != null) {
			out.write(this.sQimei, 7);
		}
		out.write(this.iUserStatus, 8);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.sQua = in.readString(0, false);
		this.sImei = in.readString(1, false);
		this.sImsi = in.readString(2, false);
		this.sMac = in.readString(3, false);
		this.eRequestTriggeredType = in.read(this.eRequestTriggeredType, 4, false);
		this.vValidation = in.read(DEFAULT_BYTES, 5, false);
		this.sDeviceInfo = in.readString(6, false);
		this.sQimei = in.readString(7, false);
		this.iUserStatus = in.read(this.iUserStatus, 8, false);
	}

	static final byte[] DEFAULT_BYTES = new byte[0];
}
