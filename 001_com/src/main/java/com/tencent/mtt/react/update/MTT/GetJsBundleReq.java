package com.tencent.mtt.react.update.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * getJsBundle request: the modules asked about, with the client id and the engine SDK version.
 */
public final class GetJsBundleReq extends JceStruct {
	public ArrayList<JsModuleInfo> moduleInfos = null;
	public String clientId = "";
	public String sdkVersion = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.moduleInfos != null) {
			out.write(this.moduleInfos, 0);
		}
		if (this.clientId != null) {
			out.write(this.clientId, 1);
		}
		if (this.sdkVersion != null) {
			out.write(this.sdkVersion, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.moduleInfos = ((ArrayList) in.read(defaultModuleInfos, 0, false));
		this.clientId = in.readString(1, false);
		this.sdkVersion = in.readString(2, false);
	}

	static ArrayList<JsModuleInfo> defaultModuleInfos = new ArrayList<JsModuleInfo>();

	static {
		defaultModuleInfos.add(new JsModuleInfo());
	}
}
