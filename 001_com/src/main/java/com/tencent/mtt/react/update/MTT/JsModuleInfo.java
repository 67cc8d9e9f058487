package com.tencent.mtt.react.update.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One module in a getJsBundle request: its name, the version the client has and the request type
 * (0 check of a local bundle, 1 fetch of a missing one).
 */
public final class JsModuleInfo extends JceStruct {
	public String name = "";
	public int version = 0;
	public int type = 0;

	public JsModuleInfo() {
	}

	public JsModuleInfo(String name, int version, int type) {
		this.name = name;
		this.version = version;
		this.type = type;
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.name, 0);
		out.write(this.version, 1);
		out.write(this.type, 2);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.name = in.readString(0, true);
		this.version = in.read(this.version, 1, false);
		this.type = in.read(this.type, 2, false);
	}
}
