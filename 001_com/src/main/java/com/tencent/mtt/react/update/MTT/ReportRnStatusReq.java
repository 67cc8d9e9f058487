package com.tencent.mtt.react.update.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * reportRnStatus request: the status of one module (type 0 update result, 2 plain status).
 */
public final class ReportRnStatusReq extends JceStruct {
	public String moduleName = "";
	public String version = "";
	public String oldVersion = "";
	public int type = 0;
	public String status = "";
	public boolean diff = false;
	public String sdkVersion = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.moduleName != null) {
			out.write(this.moduleName, 0);
		}
		if (this.version != null) {
			out.write(this.version, 1);
		}
		if (this.oldVersion != null) {
			out.write(this.oldVersion, 2);
		}
		out.write(this.type, 3);
		if (this.status != null) {
			out.write(this.status, 4);
		}
		out.write(this.diff, 5);
		if (this.sdkVersion != null) {
			out.write(this.sdkVersion, 6);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.moduleName = in.readString(0, false);
		this.version = in.readString(1, false);
		this.oldVersion = in.readString(2, false);
		this.type = in.read(this.type, 3, false);
		this.status = in.readString(4, false);
		this.diff = in.read(this.diff, 5, false);
		this.sdkVersion = in.readString(6, false);
	}
}
