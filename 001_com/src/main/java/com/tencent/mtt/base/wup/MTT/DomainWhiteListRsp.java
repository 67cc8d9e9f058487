package com.tencent.mtt.base.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;

public final class DomainWhiteListRsp extends JceStruct {
	public int a = 0;
	public HashMap<Integer, ArrayList<String>> b = null;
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
		this.b = (HashMap<Integer, ArrayList<String>>) in.read(defaultB, 1, false);
		this.c = in.readString(2, false);
	}

	static final HashMap<Integer, ArrayList<String>> defaultB = new HashMap<Integer, ArrayList<String>>();

	static {
		ArrayList<String> one = new ArrayList<String>();
		one.add("");
		defaultB.put(0, one);
	}
}
