package com.tencent.mtt.base.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class PreferencesRsp extends JceStruct {
	public int a = 0;
	public ArrayList<PreferencesKeyValue> b = null;
	public String c = "";

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.a, 0);
		if (this.b != null) {
			out.write(this.b, 1);
		}
		if (this.c != null) {
			out.write(this.c, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.a = in.read(this.a, 0, false);
		this.b = (ArrayList<PreferencesKeyValue>) in.read(defaultB, 1, false);
		this.c = in.readString(2, false);
	}

	static final ArrayList<PreferencesKeyValue> defaultB = new ArrayList<PreferencesKeyValue>();

	static {
		defaultB.add(new PreferencesKeyValue());
	}
}
