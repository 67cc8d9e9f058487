package com.tencent.mtt.base.stat;

import MTT.STCommonAppInfo;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One common stat item: a counted key (type 0 adds counts of the same statKey, 1 replaces the
 * entry, any other type is sent as an app info), a caller record (key, statType, product) or a
 * beacon event (eventName with its params).
 */
public class CommStatData extends JceStruct {
	public String key = "";
	public int statType = 0;
	public String product = "";
	public int type = 0;
	public String statKey = "";
	public int count = 0;
	public String eventName = "";
	public HashMap<String, String> params = new HashMap<String, String>();

	public void put(String name, String value) {
		params.put(name, value);
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	/** The item as a multi-value stat: its stat key (else key) with the count, then its params. */
	public STCommonAppInfo toAppInfo() {
		STCommonAppInfo info = new STCommonAppInfo();
		info.name = statKey != null && statKey.length() > 0 ? statKey : key;
		info.values = new ArrayList<String>();
		info.values.add(String.valueOf(count));
		for (String name : params.keySet()) {
			info.values.add(name + "=" + params.get(name));
		}
		return info;
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.key != null) {
			out.write(this.key, 0);
		}
		out.write(this.statType, 1);
		if (this.product != null) {
			out.write(this.product, 2);
		}
		out.write(this.type, 3);
		if (this.statKey != null) {
			out.write(this.statKey, 4);
		}
		out.write(this.count, 5);
		if (this.eventName != null) {
			out.write(this.eventName, 6);
		}
		if (this.params != null && !this.params.isEmpty()) {
			out.write(this.params, 7);
		}
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.key = in.readString(0, false);
		this.statType = in.read(this.statType, 1, false);
		this.product = in.readString(2, false);
		this.type = in.read(this.type, 3, false);
		this.statKey = in.readString(4, false);
		this.count = in.read(this.count, 5, false);
		this.eventName = in.readString(6, false);
		HashMap<String, String> read = (HashMap<String, String>) in.read(defaultParams, 7, false);
		this.params = read != null ? read : new HashMap<String, String>();
	}

	static final HashMap<String, String> defaultParams = new HashMap<String, String>();

	static {
		defaultParams.put("", "");
	}

	@Override
	public String toString() {
		return "CommStatData[" + key + "," + statKey + "," + type + "," + count + "," + eventName + "," + params + "]";
	}
}
