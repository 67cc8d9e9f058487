/*
 * Serializes a request to clear messages as a JCE struct with six tagged fields, tags 0 to 5,
 * written and read in the same order. Tag 0, type, is the only field read as required. userInfo,
 * msgIds and extra are left out of the output when null. The static defaults are handed to the
 * reader as templates for the struct and list fields.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class ClearMsgReq extends JceStruct {
	public int type = 0;
	public MCUserInfo userInfo = null;
	public boolean clearAll = true;
	public ArrayList<Integer> msgIds = null;
	public String extra = "";
	public int scope = 1;

	public ClearMsgReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.type, 0);
		if (this.userInfo != null) {
			out.write(this.userInfo, 1);
		}
		out.write(this.clearAll, 2);
		if (this.msgIds != null) {
			out.write(this.msgIds, 3);
		}
		if (this.extra != null) {
			out.write(this.extra, 4);
		}
		out.write(this.scope, 5);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.type = in.read(this.type, 0, true);
		this.userInfo = ((MCUserInfo) in.read(defaultUserInfo, 1, false));
		this.clearAll = in.read(this.clearAll, 2, false);
		this.msgIds = ((ArrayList) in.read(defaultMsgIds, 3, false));
		this.extra = in.readString(4, false);
		this.scope = in.read(this.scope, 5, false);
	}

	static int defaultType;
	static MCUserInfo defaultUserInfo;
	static ArrayList<Integer> defaultMsgIds;
	static int defaultFlag;

	static {
		defaultType = 0;
		defaultUserInfo = new MCUserInfo();

		// The template list holds one Integer, which gives the reader an element to go by for the
		// entries of tag 3.
		defaultMsgIds = new ArrayList<Integer>();
		defaultMsgIds.add(Integer.valueOf(0));

		defaultFlag = 0;
	}
}
