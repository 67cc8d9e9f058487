/*
 * Decodes the message-list reply: a required result at tag 0, an optional message string at tag 1
 * and an optional list of PreviewInfo at tag 2. A null message or previews field is left out on
 * write. The static list holds one PreviewInfo, which gives the reader an element template for tag
 * 2.
 */
package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class GetMCListRsp extends JceStruct {
	public int result = 0;
	public String message = "";
	public ArrayList<PreviewInfo> previews = null;

	public GetMCListRsp() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.result, 0);
		if (this.message != null) {
			out.write(this.message, 1);
		}
		if (this.previews != null) {
			out.write(this.previews, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.result = in.read(this.result, 0, true);
		this.message = in.readString(1, false);
		this.previews = ((ArrayList) in.read(defaultPreviews, 2, false));
	}

	static ArrayList<PreviewInfo> defaultPreviews;

	static {
		defaultPreviews = new ArrayList<PreviewInfo>();
		PreviewInfo info = new PreviewInfo();
		defaultPreviews.add(info);
	}
}
