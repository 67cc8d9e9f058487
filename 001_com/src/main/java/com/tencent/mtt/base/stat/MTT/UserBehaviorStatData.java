package com.tencent.mtt.base.stat.MTT;

/** One user-behaviour stat on its way to the reporter; pooled, since stats come often. */
public class UserBehaviorStatData {
	private static final int POOL_SIZE = 16;
	private static final UserBehaviorStatData[] pool = new UserBehaviorStatData[POOL_SIZE];
	private static int poolCount = 0;

	public String key = "";
	public int dataType = 0;
	public boolean useMap = false;
	public int statType = 0;
	public String description = null;

	public static UserBehaviorStatData obtain() {
		synchronized (pool) {
			if (poolCount > 0) {
				UserBehaviorStatData data = pool[--poolCount];
				pool[poolCount] = null;
				return data;
			}
		}
		return new UserBehaviorStatData();
	}

	public static void recycle(UserBehaviorStatData data) {
		if (data == null) {
			return;
		}
		data.key = "";
		data.dataType = 0;
		data.useMap = false;
		data.statType = 0;
		data.description = null;
		synchronized (pool) {
			if (poolCount < POOL_SIZE) {
				pool[poolCount++] = data;
			}
		}
	}
}
