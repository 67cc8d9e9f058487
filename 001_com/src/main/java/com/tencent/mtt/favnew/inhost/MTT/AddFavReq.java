package com.tencent.mtt.favnew.inhost.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * addFavorite request: the favourite's address (data), title, type, thumbnail and file extension.
 */
public final class AddFavReq extends JceStruct {
	public FavUserInfo userInfo = null;
	public String data = "";
	public String title = "";
	public int type = 0;
	public String thumbUrl = "";
	public String fileExtension = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.userInfo != null) {
			out.write(this.userInfo, 0);
		}
		if (this.data != null) {
			out.write(this.data, 1);
		}
		if (this.title != null) {
			out.write(this.title, 2);
		}
		out.write(this.type, 3);
		if (this.thumbUrl != null) {
			out.write(this.thumbUrl, 4);
		}
		if (this.fileExtension != null) {
			out.write(this.fileExtension, 5);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.userInfo = ((FavUserInfo) in.read(defaultUserInfo, 0, false));
		this.data = in.readString(1, false);
		this.title = in.readString(2, false);
		this.type = in.read(this.type, 3, false);
		this.thumbUrl = in.readString(4, false);
		this.fileExtension = in.readString(5, false);
	}

	static FavUserInfo defaultUserInfo = new FavUserInfo();
}
