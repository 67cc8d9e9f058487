/*
 * Decodes the detail-list reply: a required int result at tag 0 and an optional list of
 * MCDetailMsg at tag 1, which is not written when null. The second constructor sets both fields at
 * once. The static list holds one MCDetailMsg, used as the element template when reading tag 1.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class GetMCListDetailRsp extends JceStruct {
	public int result = 0;
	public ArrayList<MCDetailMsg> msgs = null;

	public GetMCListDetailRsp() {
	}

	public GetMCListDetailRsp(int result, ArrayList<MCDetailMsg> msgs) {
		this.result = result;
		this.msgs = msgs;
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.result, 0);
		if (this.msgs != null) {
			out.write(this.msgs, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.result = in.read(this.result, 0, true);
		this.msgs = ((ArrayList) in.read(defaultMsgs, 1, false));
	}

	static ArrayList<MCDetailMsg> defaultMsgs = new ArrayList<MCDetailMsg>();
	
	static {
		MCDetailMsg msg = new MCDetailMsg();
		defaultMsgs.add(msg);
	}
}
