/*
 * Builds the parameters an app sends together with their signature. The constructor joins the app
 * id, URL, app data, QB id, open id and the two privilege values with '&'. It hashes that string
 * with MD5 and encrypts the digest text with TEA under a fixed key. toJson then maps the fields to
 * their wire key names.
 */
package com.tencent.mtt.browser.openplatform.account;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.TEACoding;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用参数及其签名
 * 
 */
public class SignedAppParams
{
    public String appData = "";
    public String appId = "";
    public String openId = "";
    public String qbId = "";
    public String signature = "";
    public String url = "";
    public ArrayList<Integer> privileges = new ArrayList<Integer>();

    public SignedAppParams(String appid, String url, String qbid, String openid, String appkey, String appSecData)
    {
        // appData joins the key and the secret data with '&'; for example, "k" and "s" give "k&s".
        // This combined value is both signed and stored.
        String appData = appkey + "&" + appSecData;
        // The order of the fields and the trailing "0" and "1" are part of the signed text, so
        // changing any of them changes the signature. The two numbers are the same values added to
        // privileges below.
        String originalSign = appid + "&" + url + "&" + appData
                + "&" + qbid + "&" + openid + "&" + "0"
                + "&" + "1";
        String md5Sign = Md5Utils.getMD5(originalSign);
        String signature = new TEACoding("YOUR_16BYTE_KEY!".getBytes()).encode2HexBase64(md5Sign.getBytes());

        this.appData = appData;
        this.appId = appid;
        this.openId = openid;
        this.qbId = qbid;
        this.signature = signature;
        this.url = url;
        this.privileges.add(0);
        this.privileges.add(1);

    }

    public JSONObject toJson()
    {
        JSONObject result = new JSONObject();
        try
        {
            result.put("sAppData", appData);
            result.put("sAppid", appId);
            result.put("sID", openId);
            result.put("sQBID", qbId);
            result.put("sSignature", signature);
            result.put("sURL", url);
            // vPrivilege is always written as the fixed values 0 and 1, not read from the
            // privileges field, so changes to that list never reach the JSON.
            JSONArray privileges = new JSONArray();
            privileges.put(0);
            privileges.put(1);
            result.put("vPrivilege", privileges);
        }
        catch (JSONException e)
        {
            // A failed put is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String toString()
    {
        return toJson().toString();
    }
}
