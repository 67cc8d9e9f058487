package com.tencent.mtt.react.update.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * getJsBundle answer: 0 on success, with the modules that have an update.
 */
public final class GetJsBundleRsp extends JceStruct {
	public int ret = 0;
	public ArrayList<JsBundleModule> modules = new ArrayList<JsBundleModule>();

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.ret, 0);
		if (this.modules != null) {
			out.write(this.modules, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.ret = in.read(this.ret, 0, true);
		this.modules = ((ArrayList) in.read(defaultModules, 1, false));
		if (this.modules == null) {
			this.modules = new ArrayList<JsBundleModule>();
		}
	}

	static ArrayList<JsBundleModule> defaultModules = new ArrayList<JsBundleModule>();

	static {
		defaultModules.add(new JsBundleModule());
	}
}
