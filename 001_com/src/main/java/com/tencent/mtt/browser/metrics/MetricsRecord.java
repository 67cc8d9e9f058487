/*
 * Mutable entry in MetricsDbHelper's cache holding one flow total for a date, session, APN name
 * and type key.
 */
package com.tencent.mtt.browser.metrics;

class MetricsRecord
{
	public String date;
	public long sessionId;
	public String apn;
	public long type;
	public long flow;

	public MetricsRecord(String date, long sessionid, String apn, long type, long flow)
	{
		this.date = date;
		this.sessionId = sessionid;
		this.apn = apn;
		this.type = type;
		this.flow = flow;
	}
}
