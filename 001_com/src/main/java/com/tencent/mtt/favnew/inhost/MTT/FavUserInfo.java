package com.tencent.mtt.favnew.inhost.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Who a favourites request is for: account id and its token (type 0 QQ, 1 WeChat), app id and
 * browser id.
 */
public final class FavUserInfo extends JceStruct {
	public String accountId = "";
	public String token = "";
	public String qbId = "";
	public int accountType = 0;
	public String appId = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.accountId != null) {
			out.write(this.accountId, 0);
		}
		if (this.token != null) {
			out.write(this.token, 1);
		}
		if (this.qbId != null) {
			out.write(this.qbId, 2);
		}
		out.write(this.accountType, 3);
		if (this.appId != null) {
			out.write(this.appId, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.accountId = in.readString(0, false);
		this.token = in.readString(1, false);
		this.qbId = in.readString(2, false);
		this.accountType = in.read(this.accountType, 3, false);
		this.appId = in.readString(4, false);
	}
}
