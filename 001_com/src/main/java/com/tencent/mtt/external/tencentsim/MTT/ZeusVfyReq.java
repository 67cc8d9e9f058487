/*
 * Serializes a verification request as a Jce struct, with the eight fields under tags 0 to 7 in
 * both writeTo and readFrom; the tag numbers must match between the two methods and the peer.
 */
package com.tencent.mtt.external.tencentsim.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ZeusVfyReq extends JceStruct {

	public String appId = "";
	public String nonce = "";
	public String sign = "";
	public long timestamp = 0;
	public String extra = "";
	public String guid = "";
	public String phone = "";
	public String netType = "";

	public void writeTo(JceOutputStream stream) {
		stream.write(this.appId, 0);
		stream.write(this.nonce, 1);
		stream.write(this.sign, 2);
		stream.write(this.timestamp, 3);
		// Only extra is null-checked before writing.
		if (this.extra != null)
			stream.write(this.extra,4);
		stream.write(this.guid, 5);
		stream.write(this.phone, 6);
		stream.write(this.netType, 7);
	}

	public void readFrom(JceInputStream stream) {
		// Tags 0 to 2 are read as required; the rest are optional.
		this.appId = stream.readString(0,true);
		this.nonce = stream.readString(1,true);
		this.sign = stream.readString(2,true);
		this.timestamp = stream.read(this.timestamp, 3, false);
		this.extra = stream.readString(4,false);
		this.guid = stream.readString(5, false);
		this.phone = stream.readString(6, false);
		this.netType = stream.readString(7, false);
	}

}
