package com.tencent.mtt.base.stat.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** One timed operation's metrics (name, start/end, result), pooled and sent as Jce bytes. */
public final class StatMetrics extends JceStruct {
	private static final int POOL_SIZE = 8;
	private static final StatMetrics[] pool = new StatMetrics[POOL_SIZE];
	private static int poolCount = 0;

	public String name = "";
	public long startTime = 0;
	public long endTime = 0;
	public int resultCode = 0;
	public String errorMsg = "";
	public boolean result = false;
	public int statType = 0;
	public String requestChain = "";
	public boolean needUpload = false;
	public int priorityLevel = 0;
	public int sampleRate = -1;

	public static StatMetrics obtain() {
		synchronized (pool) {
			if (poolCount > 0) {
				StatMetrics data = pool[--poolCount];
				pool[poolCount] = null;
				return data;
			}
		}
		return new StatMetrics();
	}

	public static void recycle(StatMetrics data) {
		if (data == null) {
			return;
		}
		data.setData("", 0, 0, 0, "", false, 0, "", false, 0, -1);
		synchronized (pool) {
			if (poolCount < POOL_SIZE) {
				pool[poolCount++] = data;
			}
		}
	}

	public void setData(String name, long startTime, long endTime, int resultCode, String errorMsg, boolean result,
			int statType, String requestChain, boolean needUpload, int priorityLevel, int sampleRate) {
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.resultCode = resultCode;
		this.errorMsg = errorMsg;
		this.result = result;
		this.statType = statType;
		this.requestChain = requestChain;
		this.needUpload = needUpload;
		this.priorityLevel = priorityLevel;
		this.sampleRate = sampleRate;
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.name != null) {
			out.write(this.name, 0);
		}
		out.write(this.startTime, 1);
		out.write(this.endTime, 2);
		out.write(this.resultCode, 3);
		if (this.errorMsg != null) {
			out.write(this.errorMsg, 4);
		}
		out.write(this.result, 5);
		out.write(this.statType, 6);
		if (this.requestChain != null) {
			out.write(this.requestChain, 7);
		}
		out.write(this.needUpload, 8);
		out.write(this.priorityLevel, 9);
		out.write(this.sampleRate, 10);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.name = in.readString(0, false);
		this.startTime = in.read(this.startTime, 1, false);
		this.endTime = in.read(this.endTime, 2, false);
		this.resultCode = in.read(this.resultCode, 3, false);
		this.errorMsg = in.readString(4, false);
		this.result = in.read(this.result, 5, false);
		this.statType = in.read(this.statType, 6, false);
		this.requestChain = in.readString(7, false);
		this.needUpload = in.read(this.needUpload, 8, false);
		this.priorityLevel = in.read(this.priorityLevel, 9, false);
		this.sampleRate = in.read(this.sampleRate, 10, false);
	}
}
