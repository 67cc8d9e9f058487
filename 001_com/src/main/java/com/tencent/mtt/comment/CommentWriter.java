/*
 * Sends a comment to the circlenew service's writeComment call over WUP and passes the result to
 * the Handler given by setHandler. On success or failure the callback posts a Message: what is the
 * request type, arg1 is the return or error code, and obj is the "resp" value on success only.
 * setHandler must run before any reply arrives.
 */
package com.tencent.mtt.comment;

import android.os.Handler;
import android.os.Message;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.RawWupRequest;

import qb.circle.WriteCommentNewReq;

public class CommentWriter implements IWUPRequestCallBack
{
	private Handler handler;
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	public void writeComment(WriteCommentNewReq req)
	{
		RawWupRequest request = new RawWupRequest ("circlenew", "writeComment", this);

		request.put("req", req);
		
		request.setType((byte) 3);
		request.setClassLoader(CommentWriter.class.getClassLoader());
		WUPTaskProxy.send(request);
	}
	
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase reply)
	{
		Message msg = new Message ();
		msg.what = request.getType ();
		msg.obj = reply.get("resp");
		msg.arg1 = reply.getReturnCode();
		handler.sendMessage (msg);
	}

	public void onWUPTaskFail(WUPRequestBase request)
	{
		Message msg = new Message ();
		msg.what = request.getType ();
		msg.arg1 = request.getErrorCode ();
		handler.sendMessage (msg);
	}
}
