/*
 * Holds a WUP reply as a JSONObject; decode parses the raw bytes with the task's encoding name and
 * replaces the stored object.
 */
package com.tencent.mtt.browser.openplatform.request;

import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.log.access.Logs;

import org.json.JSONObject;

public class HttpsTaskResponse extends WUPResponseBase
{
    private JSONObject json = null;

    public String servantName = "";
    public String funcName = "";
    public String traceId = "";

    public HttpsTaskResponse(JSONObject result)
    {
    	json = result;
    }

    /**
     * Ignores key and returns the whole parsed object, so any key yields the root reply.
     */
    @Override
    public Object getResponseData(String key)
    {
        return json;
    }

    @Override
    public String getFuncName()
    {
        return funcName;
    }

    @Override
    public String getServantName()
    {
        return servantName;
    }

    @Override
    public void decode()
    {
    	if (mOrglResponseData == null)
        {
            Logs.d("WUPResponse", "rspData == null || mEncodeName == null");
            return;
        }

        // Any parse failure or out-of-memory error is only printed, leaving the earlier object in
        // place.
        try
        {
        	String result = new String(mOrglResponseData, mEncodeName);
        	json = new JSONObject(result);
        	Logs.d("WUPResponse", "JsonPacket:" + json.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError oom)
        {
        	oom.printStackTrace();
        }
    }
}
