package com.tencent.mtt.favnew.inhost.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * getFavoriteList request: a page of count favourites after the given time position.
 */
public final class GetFavReq extends JceStruct {
	public FavUserInfo userInfo = null;
	public long position = 0;
	public int count = 0;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.userInfo != null) {
			out.write(this.userInfo, 0);
		}
		out.write(this.position, 1);
		out.write(this.count, 2);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.userInfo = ((FavUserInfo) in.read(defaultUserInfo, 0, false));
		this.position = in.read(this.position, 1, false);
		this.count = in.read(this.count, 2, false);
	}

	static FavUserInfo defaultUserInfo = new FavUserInfo();
}
