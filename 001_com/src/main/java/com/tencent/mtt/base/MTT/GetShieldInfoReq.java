/*
 * Encodes a shield-info query: userInfo at tag 0 and cookie at tag 1, each skipped when null, and
 * scene at tag 2, which is always written and defaults to 1. All three are optional on read, with
 * a fresh MCUserInfo as the template for tag 0.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GetShieldInfoReq extends JceStruct {

	public MCUserInfo userInfo = null;
	public String cookie = "";
	public int scene = 1;

	public GetShieldInfoReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.userInfo != null) {
			out.write(this.userInfo, 0);
		}
		if (this.cookie != null) {
			out.write(this.cookie, 1);
		}
		out.write(this.scene, 2);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.userInfo = ((MCUserInfo) in.read(defaultUserInfo, 0, false));
		this.cookie = in.readString(1, false);
		this.scene = in.read(this.scene, 2, false);
	}

	static MCUserInfo defaultUserInfo = new MCUserInfo();
	static int defaultFlag = 0;
}
