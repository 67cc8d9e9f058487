package com.tencent.mtt.favnew.inhost.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * delFavorite request: the ids of the favourites to delete.
 */
public final class DelFavReq extends JceStruct {
	public FavUserInfo userInfo = null;
	public ArrayList<String> dataList = null;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.userInfo != null) {
			out.write(this.userInfo, 0);
		}
		if (this.dataList != null) {
			out.write(this.dataList, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.userInfo = ((FavUserInfo) in.read(defaultUserInfo, 0, false));
		this.dataList = ((ArrayList) in.read(defaultDataList, 1, false));
	}

	static FavUserInfo defaultUserInfo = new FavUserInfo();
	static ArrayList<String> defaultDataList = new ArrayList<String>();

	static {
		defaultDataList.add("");
	}
}
