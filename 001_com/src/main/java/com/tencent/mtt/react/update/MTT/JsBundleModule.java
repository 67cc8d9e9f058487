package com.tencent.mtt.react.update.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One module in a getJsBundle answer: the version to update to, with its full package and an
 * optional diff package.
 */
public final class JsBundleModule extends JceStruct {
	public String name = "";
	public int version = 0;
	public String versionName = "";
	public JsBundlePkg totalPkg = null;
	public JsBundlePkg diffPkg = null;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.name != null) {
			out.write(this.name, 0);
		}
		out.write(this.version, 1);
		if (this.versionName != null) {
			out.write(this.versionName, 2);
		}
		if (this.totalPkg != null) {
			out.write(this.totalPkg, 3);
		}
		if (this.diffPkg != null) {
			out.write(this.diffPkg, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.name = in.readString(0, false);
		this.version = in.read(this.version, 1, false);
		this.versionName = in.readString(2, false);
		this.totalPkg = ((JsBundlePkg) in.read(defaultPkg, 3, false));
		this.diffPkg = ((JsBundlePkg) in.read(defaultPkg, 4, false));
	}

	static JsBundlePkg defaultPkg = new JsBundlePkg();
}
