/*
 * Encodes a paged query for message details with ten tagged fields, tags 0 to 9, in declaration
 * order. Only type at tag 0 is required on read. Scalars are always written, while userInfo,
 * msgIds, cookie and the two peer strings are skipped when null.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class GetMCListDetailReq extends JceStruct {
	public int type = 0;
	public long sinceTime = 0L;
	/**
	 * With pageNo starting at 1, a request whose paging fields are left unchanged sends pageSize
	 * 10 and pageNo 1.
	 */
	public int pageSize = 10;
	public MCUserInfo userInfo = null;
	/**
	 * Always written, so a value of true is sent even when the caller never sets it.
	 */
	public boolean desc = true;
	public ArrayList<Integer> msgIds = null;
	public String cookie = "";
	public int pageNo = 1;
	/** The other side of a letter (its user name and origin id). */
	public String peerUserName = "";
	/**
	 * Tag 9, written after peerUserName at tag 8; like it, it is skipped on write when null and
	 * optional on read.
	 */
	public String peerOriginId = "";

	public GetMCListDetailReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.type, 0);
		out.write(this.sinceTime, 1);
		out.write(this.pageSize, 2);
		if (this.userInfo != null) {
			out.write(this.userInfo, 3);
		}
		out.write(this.desc, 4);
		if (this.msgIds != null) {
			out.write(this.msgIds, 5);
		}
		if (this.cookie != null) {
			out.write(this.cookie, 6);
		}
		out.write(this.pageNo, 7);
		if (this.peerUserName != null) {
			out.write(this.peerUserName, 8);
		}
		if (this.peerOriginId != null) {
			out.write(this.peerOriginId, 9);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.type = in.read(this.type, 0, true);
		this.sinceTime = in.read(this.sinceTime, 1, false);
		this.pageSize = in.read(this.pageSize, 2, false);
		this.userInfo = ((MCUserInfo) in.read(defaultUserInfo, 3, false));
		this.desc = in.read(this.desc, 4, false);
		this.msgIds = ((ArrayList) in.read(defaultMsgIds, 5, false));
		this.cookie = in.readString(6, false);
		this.pageNo = in.read(this.pageNo, 7, false);
		this.peerUserName = in.readString(8, false);
		this.peerOriginId = in.readString(9, false);
	}

	static int defaultCount;
	static MCUserInfo defaultUserInfo;
	static ArrayList<Integer> defaultMsgIds;
	static int defaultFlag;

	static {
		defaultCount = 0;
		defaultUserInfo = new MCUserInfo();

		// The list template carries one Integer, so the reader has an element to go by when
		// decoding tag 5.
		defaultMsgIds = new ArrayList<Integer>();
		defaultMsgIds.add(Integer.valueOf(0));

		defaultFlag = 0;
	}
}
