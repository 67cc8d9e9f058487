package com.tencent.mtt.favnew.inhost.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * getFavoriteList answer: one page of favourites and how many the user has in all.
 */
public final class GetFavRsp extends JceStruct {
	public ArrayList<FavInfo> favList = null;
	public int totalCount = 0;

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.favList != null) {
			out.write(this.favList, 0);
		}
		out.write(this.totalCount, 1);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.favList = ((ArrayList) in.read(defaultFavList, 0, false));
		this.totalCount = in.read(this.totalCount, 1, false);
	}

	static ArrayList<FavInfo> defaultFavList = new ArrayList<FavInfo>();

	static {
		defaultFavList.add(new FavInfo());
	}
}
