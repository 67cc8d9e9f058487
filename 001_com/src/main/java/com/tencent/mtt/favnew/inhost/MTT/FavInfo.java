package com.tencent.mtt.favnew.inhost.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One favourite as the server keeps it.
 */
public final class FavInfo extends JceStruct {
	public String favId = "";
	public String url = "";
	public String title = "";
	public String iconUrl = "";
	public String source = "";
	public long time = 0;
	public int type = 0;
	public String extra = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.favId != null) {
			out.write(this.favId, 0);
		}
		if (this.url != null) {
			out.write(this.url, 1);
		}
		if (this.title != null) {
			out.write(this.title, 2);
		}
		if (this.iconUrl != null) {
			out.write(this.iconUrl, 3);
		}
		if (this.source != null) {
			out.write(this.source, 4);
		}
		out.write(this.time, 5);
		out.write(this.type, 6);
		if (this.extra != null) {
			out.write(this.extra, 7);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.favId = in.readString(0, false);
		this.url = in.readString(1, false);
		this.title = in.readString(2, false);
		this.iconUrl = in.readString(3, false);
		this.source = in.readString(4, false);
		this.time = in.read(this.time, 5, false);
		this.type = in.read(this.type, 6, false);
		this.extra = in.readString(7, false);
	}
}
