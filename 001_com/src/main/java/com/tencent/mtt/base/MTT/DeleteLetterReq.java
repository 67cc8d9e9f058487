/*
 * Encodes a letter-deletion request: userInfo at tag 0, letterId at 1, flag at 2 and count at 3,
 * all optional on read. The two reference fields are skipped on write when null, while flag and
 * count are always written; flag starts at 1 and count at 0.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class DeleteLetterReq extends JceStruct {
	public MCUserInfo userInfo = null;
	public String letterId = "";
	public int flag = 1;
	public int count = 0;

	public DeleteLetterReq() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.userInfo != null) {
			out.write(this.userInfo, 0);
		}
		if (this.letterId != null) {
			out.write(this.letterId, 1);
		}
		out.write(this.flag, 2);
		out.write(this.count, 3);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.userInfo = ((MCUserInfo) in.read(defaultUserInfo, 0, false));
		this.letterId = in.readString(1, false);
		this.flag = in.read(this.flag, 2, false);
		this.count = in.read(this.count, 3, false);
	}

	static MCUserInfo defaultUserInfo = new MCUserInfo();

	static int defaultFlag = 0;

	static int defaultCount = 0;
}
