/*
 * Encodes a message-list query whose tags start at 1, not 0: unread at 1, ids at 2, userInfo at 3
 * and cookie at 4. userInfo is written without a null check and read as required, so it must be
 * set before sending; ids and cookie are skipped when null and optional on read.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class GetMCListReq extends JceStruct {
	public boolean unread = true;
	public ArrayList<Integer> ids = null;
	public MCUserInfo userInfo = null;
	public String cookie = "";

	public GetMCListReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.unread, 1);
		if (this.ids != null) {
			out.write(this.ids, 2);
		}
		out.write(this.userInfo, 3);
		if (this.cookie != null) {
			out.write(this.cookie, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.unread = in.read(this.unread, 1, false);
		this.ids = ((ArrayList) in.read(defaultIds, 2, false));
		this.userInfo = ((MCUserInfo) in.read(defaultUserInfo, 3, true));
		this.cookie = in.readString(4, false);
	}

	static ArrayList<Integer> defaultIds = new ArrayList<Integer>();
	static MCUserInfo defaultUserInfo;

	static {
		defaultIds.add(Integer.valueOf(0));
		defaultUserInfo = new MCUserInfo();
	}
}
