/*
 * Wraps a ZeusVfyRspHdr at tag 0 with a message and an error code as a Jce struct.
 */
package com.tencent.mtt.external.tencentsim.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ZuesVfyRsp extends JceStruct {

	/**
	 * Shared static instance handed to stream.read as the struct for tag 0; readFrom casts the
	 * result to ZeusVfyRspHdr.
	 */
	static ZeusVfyRspHdr hdrTemplate = new ZeusVfyRspHdr();
	public ZeusVfyRspHdr header = null;
	public String message = "";
	public int errorCode = 0;

	public void writeTo(JceOutputStream stream) {
		stream.write(this.header, 0);
		if (this.message != null)
			stream.write(this.message, 1);
		stream.write(this.errorCode, 2);
	}

	public void readFrom(JceInputStream stream) {
		this.header = (ZeusVfyRspHdr)stream.read(hdrTemplate, 0, true);
		this.message = stream.readString(1, false);
		this.errorCode = stream.read(this.errorCode, 2, false);
	}

}
