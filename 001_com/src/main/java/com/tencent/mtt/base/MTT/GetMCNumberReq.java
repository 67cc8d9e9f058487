/*
 * Encodes a count query whose tags start at 0: unread at 0, ids at 1 and userInfo at 2, none of
 * them required on read. userInfo and ids are each guarded by a null check on write. The
 * one-element ids list and the MCUserInfo instance are the templates for reading tags 1 and 2.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class GetMCNumberReq extends JceStruct {
	public boolean unread = true;
	public ArrayList<Integer> ids = null;
	public MCUserInfo userInfo = null;

	public GetMCNumberReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.unread, 0);
		if (this.ids != null) {
			out.write(this.ids, 1);
		}
		if (this.userInfo != null) {
			out.write(this.userInfo, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.unread = in.read(this.unread, 0, false);
		this.ids = ((ArrayList) in.read(defaultIds, 1, false));
		this.userInfo = ((MCUserInfo) in.read(defaultUserInfo, 2, false));
	}

	static ArrayList<Integer> defaultIds = new ArrayList<Integer>();
	static MCUserInfo defaultUserInfo;

	static {
		defaultIds.add(Integer.valueOf(0));
		defaultUserInfo = new MCUserInfo();
	}
}
