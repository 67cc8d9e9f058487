package com.tencent.mtt.react.update.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One downloadable bundle package: its URL, size in bytes and MD5.
 */
public final class JsBundlePkg extends JceStruct {
	public String url = "";
	public long size = 0;
	public String md5 = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.url != null) {
			out.write(this.url, 0);
		}
		out.write(this.size, 1);
		if (this.md5 != null) {
			out.write(this.md5, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.url = in.readString(0, false);
		this.size = in.read(this.size, 1, false);
		this.md5 = in.readString(2, false);
	}
}
