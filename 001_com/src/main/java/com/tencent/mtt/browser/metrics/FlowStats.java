/*
 * Holds per-network flow totals as four maps, one per APN kind, each mapping a record type to an
 * accumulated long value. Callers outside this class add into the public maps directly. The
 * readers here either sum every type that isFlowKey accepts or read one reserved type, returning 0
 * when it is absent. The reserved types are -100 for used flow, 5 and 6 for counters, and -99 and
 * -98 for two further per-network totals.
 */
package com.tencent.mtt.browser.metrics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class FlowStats
{
	public HashMap<Long, Long> flowsType4  = new HashMap<Long, Long>();
	public HashMap<Long, Long> flowsType1 = new HashMap<Long, Long>();
	public HashMap<Long, Long> flowsType2 = new HashMap<Long, Long>();
	public HashMap<Long, Long> flowsType0 = new HashMap<Long, Long>();

	public FlowStats()
	{
		;
	}

	/**
	 * Replaces each map with a new HashMap holding other's entries, so later puts on either object
	 * don't show in the other. A null argument leaves this object unchanged.
	 */
	public void copyFrom(FlowStats other)
	{
		if(other != null)
		{
			this.flowsType4 = new HashMap<Long, Long>(other.flowsType4);
			this.flowsType1 = new HashMap<Long, Long>(other.flowsType1);
			this.flowsType2 = new HashMap<Long, Long>(other.flowsType2);
			this.flowsType0 = new HashMap<Long, Long>(other.flowsType0);
		}
	}

	/**
	 * Adds every value in flowsType1 whose key isFlowKey accepts; for example {-100:500, 100:40,
	 * 5:3} gives 40. sumType2Flows and sumType0Flows follow the same pattern on their own maps.
	 */
	public long sumType1Flows()
	{
		long total = 0l;
		Iterator<Entry<Long, Long>> iter = flowsType1.entrySet().iterator();
		while(iter.hasNext())
		{
			Entry<Long, Long> entry = iter.next();
			long key = entry.getKey();
			long val = entry.getValue();
			if(isFlowKey(key))
				total += val;
		}
		return total;
	}

	public long sumType2Flows()
	{
		long total = 0l;
		Iterator<Entry<Long, Long>> iter = flowsType2.entrySet().iterator();
		while(iter.hasNext())
		{
			Entry<Long, Long> entry = iter.next();
			long key = entry.getKey();
			long val = entry.getValue();
			if(isFlowKey(key))
				total += val;
		}
		return total;
	}

	public long sumType0Flows()
	{
		long total = 0l;
		Iterator<Entry<Long, Long>> iter = flowsType0.entrySet().iterator();
		while(iter.hasNext())
		{
			Entry<Long, Long> entry = iter.next();
			long key = entry.getKey();
			long val = entry.getValue();
			if(isFlowKey(key))
				total += val;
		}
		return total;
	}

	public long getType1Total()
	{
		return getMapValue(flowsType1, -100L);
	}

	public long getType2Total()
	{
		return getMapValue(flowsType2, -100L);
	}

	public long getType0Total()
	{
		return getMapValue(flowsType0, -100L);
	}

	/**
	 * Sums type 5 across all four maps, including flowsType4. The -100, -99 and -98 getters read
	 * only maps 1, 2 and 0.
	 */
	public long getAdFilteredCount()
	{
		long count = 0;
		count += getMapValue(flowsType4, 5L);
		count += getMapValue(flowsType1, 5L);
		count += getMapValue(flowsType2, 5L);
		count += getMapValue(flowsType0, 5L);
		return count;
	}

	public long getPopupBlockedCount()
	{
		long count = 0;
		count += getMapValue(flowsType4, 6L);
		count += getMapValue(flowsType1, 6L);
		count += getMapValue(flowsType2, 6L);
		count += getMapValue(flowsType0, 6L);
		return count;
	}

	public long getReducedFlowTotal()
	{
		return getType1Reduced() + getType2Reduced() + getType0Reduced();
	}

	public long getType1Reduced()
	{
		return getMapValue(flowsType1, -99L);
	}

	public long getType2Reduced()
	{
		return getMapValue(flowsType2, -99L);
	}

	public long getType0Reduced()
	{
		return getMapValue(flowsType0, -99L);
	}

	public long getOtherFlowTotal()
	{
		return getType1Other() + getType2Other() + getType0Other();
	}

	public long getType1Other()
	{
		return getMapValue(flowsType1, -98L);
	}

	public long getType2Other()
	{
		return getMapValue(flowsType2, -98L);
	}

	public long getType0Other()
	{
		return getMapValue(flowsType0, -98L);
	}

	/**
	 * A missing key or a null map reads as 0, so callers can add the results without checks.
	 */
	private long getMapValue(HashMap<Long, Long> valMap, long key)
	{
		if(valMap != null && valMap.containsKey(key))
			return valMap.get(key);
		return 0;
	}

	// False for the used-flow type and the counter types, which are not summed as flow
	public static boolean isFlowKey(long key)
	{
		return key != -100L
				&& key != 5L
				&& key != 6L
				&& key != -99L
				&& key != -98L;
	}
}
