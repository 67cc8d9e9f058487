/*
 * A WUP request whose POST body is a JSON object sent as UTF-8. Its URL is chosen by
 * OpenPlatUtils.environment and, when signed, carries a reqsig query parameter. Callers set the
 * body, secret and listener before handing the task to HttpsTaskManager, which reads getPostData
 * and getUrl when it builds the network task. The remaining fields are plain values set and read
 * through accessors.
 */
package com.tencent.mtt.browser.openplatform.request;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HttpsTask extends WUPRequestBase
{
	/**
	 * Even with signed true, signing happens only when secret is non-empty.
	 */
	public boolean signed = true;
    public String secret = "";
    public JSONObject body = null;
   
	
    private int requestType = 0;
 	private HttpsTaskListener listener = null;
 	private boolean forceSend = false;
 	private long sendTime = 0;
 	private boolean useAltFlag = false;
 	private boolean requestFlag = false;
 	private String qbOpenId = "";
 	private String qbId = "";
 	private boolean needAlert = true;
	public HttpsTask()
	{
	}
	
	public void setSecret(String secret)
	{
		this.secret = secret;
	}
	
	public void setBody(JSONObject body)
	{
		this.body = body;
	}

	@Override
	public byte[] getPostData()
	{
		// Stays null when there is no body, which makes HttpsTaskManager.send reject the task.
		byte[] data = null;
		if (body != null)
		{
			try
			{
				data = body.toString().getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return data;
	}
	
	@Override
	public IWUPRequestCallBack getRequestCallBack()
	{
		return super.getRequestCallBack();
	}
	
	@Override
	public String getUrl()
	{
		String serverUrl = "https://pay-gateway.example";
		// Environment 0, and any value other than 2, keep the default URL; 2 selects the test host
		// over plain HTTP.
		switch (OpenPlatUtils.environment)
		{
		case 0:
			serverUrl = "https://pay-gateway.example";
			break;
		case 2:
			serverUrl = "http://pay-gateway-test.example";
			break;
		default:
			break;
		}
		if (!signed || TextUtils.isEmpty(secret))
		{
			mUrl = serverUrl;
		}
		else
		{
			// body must be non-null here. If signing throws a caught exception, buildSignedUrl
			// returns null and so does this method.
			mUrl = buildSignedUrl(serverUrl, body.toString(), secret);
		}
		
		return mUrl;
	}
	
	// 用 HMAC-SHA1 对请求体签名，密钥为 MD5(secret) + "&"
	private static String buildSignedUrl(String serverUrl, String body, String secret)
	{
		try
		{
			// The body is encoded twice: first as the value of data, then as part of the whole
			// data=... pair. The path is the encoded form of /, giving a base string of
			// POST&%2F&<encoded pair>.
			String encoded_msg = urlEncode("data=" + urlEncode(body));
			URL cls = new URL(serverUrl);
			String basestr = "POST&" + urlEncode("/") + "&" + encoded_msg;
			byte[] bytes = hmacSha1(basestr.getBytes("UTF-8"), (Md5Utils.getMD5(secret) +"&").getBytes("UTF-8"));
			String base64Sig = Base64.encodeToString(bytes, Base64.NO_WRAP);
			// The signature is Base64 without line breaks, then URL-encoded and appended after a /
			// to the server URL.
			String resultUrl = cls + "/?reqsig=" + urlEncode(base64Sig);
			Log.d("GameUtils","serverUrl:" + resultUrl);
			return resultUrl;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Turns URLEncoder's form encoding into percent encoding. Example: URLEncoder turns a b*~ into
	 * a+b*%7E, and the replacements then give a%20b%2A~. Returns an empty string on failure.
	 */
	public static String urlEncode(String source) {
		String result = "";
		try {
			result = URLEncoder.encode(source, "UTF-8").replace("*", "%2A")
					.replace("%7E", "~").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static byte[] hmacSha1(byte[] value, byte[] keyBytes) throws InvalidKeyException, NoSuchAlgorithmException
	{
        // Returns the 20-byte HMAC-SHA1 of value, keyed with keyBytes.
        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        return mac.doFinal(value);
    }
	
	public void setListener(HttpsTaskListener listener)
	{
		this.listener = listener;
	}
	
	public HttpsTaskListener getListener()
	{
		return listener;
	}

	/**
	 * HttpsTaskManager overwrites this with the WUP task's request type when a request fails.
	 */
	public void setRequestType(int requestType)
	{
		this.requestType = requestType;
	}
	
	public int getRequestType()
	{
		return requestType;
	}

	public void setForceSend(boolean forceSend)
	{
		this.forceSend = forceSend;
	}
	
	public boolean isForceSend()
	{
		return forceSend;
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	public long getSendTime()
	{
		return sendTime;
	}

	public void setUseAltFlag(boolean useAltFlag)
	{
		this.useAltFlag = useAltFlag;
	}

	public boolean isUseAltFlag()
	{
		return useAltFlag;
	}

	public void setRequestFlag(boolean requestFlag)
	{
		this.requestFlag = requestFlag;
	}

	public boolean getRequestFlag()
	{
		return requestFlag;
	}

	public void setQbOpenId(String qbOpenId)
	{
		this.qbOpenId = qbOpenId;
	}

	public void setQbId(String qbId)
	{
		this.qbId = qbId;
	}

	public void setNeedAlert(boolean needAlert)
	{
		this.needAlert = needAlert;
	}
}
