package com.tencent.mtt.base.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class PreferencesKeyValue extends JceStruct {
	public String key = "";
	public String value = "";

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.key != null) {
			out.write(this.key, 0);
		}
		if (this.value != null) {
			out.write(this.value, 1);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.key = in.readString(0, true);
		this.value = in.readString(1, false);
	}
}
