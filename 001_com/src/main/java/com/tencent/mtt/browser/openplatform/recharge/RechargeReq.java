/*
 * Holds the mutable request body for the recharge call. RechargeRequest.sendRequest fills the
 * public fields, and toJson turns them into a JSONObject, with the nested token and pay parameters
 * serialized by their own toJson. Fields default to empty strings, zero or an empty list, so unset
 * values are written as those defaults. A field later set to null is left out, because
 * JSONObject.put with a null value removes the key. toString lists the same fields for logging.
 */
package com.tencent.mtt.browser.openplatform.recharge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeReq {

    public String sAppid = "";
    public String sGameAppid = "";
    public String sURL = "";
    public String sQBID = "";
    /**
     * The user id is written under the key "sID", not under the field's name.
     */
    public String sUid = "";
    /**
     * sendRequest adds 0 and 1, which serialize as the JSON array [0,1].
     */
    public List<Integer> vPrivilege = new ArrayList<Integer>();
    public int iComeFrom = 0;
    public TokenVerify stTokenInfo = new TokenVerify();
    public String sChannel = "";
    public String sNickName = "";
    public String sAvatarUrl = "";
    public String sGradeId = "";
    public MidasParams stMidasParams = new MidasParams();
    /**
     * sendRequest sets this to System.currentTimeMillis(), the milliseconds since the epoch.
     */
    public long lReqTime = 0;
    public String sMdsAppid = "";
    public String sWxAppId = "";
    public String sAppData = "";


    @Override
    public String toString() {
        return "RechargeReq [sAppid=" + sAppid + ", sGameAppid=" + sGameAppid + ", sURL=" + sURL
                + ", sQBID=" + sQBID + ", sID=" + sUid
                + ", vPrivilege=" + vPrivilege + ", iComeFrom=" + iComeFrom + ", stTokenInfo="
                + stTokenInfo + ", sChannel=" + sChannel
                + ", sNickName=" + sNickName + ", sAvatarUrl=" + sAvatarUrl + ", sGradeId="
                + sGradeId + ", stMidasParams="
                + stMidasParams + ", lReqTime=" + lReqTime + ", sMdsAppid=" + sMdsAppid
                + ", sWxAppId=" + sWxAppId + ", sAppData=" + sAppData + "]";
    }


    /**
     * If put throws JSONException, the remaining keys are skipped, and the partly filled object is
     * still returned rather than null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sAppid", sAppid);
            json.put("sGameAppid", sGameAppid);
            json.put("sURL", sURL);
            json.put("sQBID", sQBID);
            json.put("sID", sUid);
            // JSONArray(Collection) copies the Integer list into a JSON array.
            json.put("vPrivilege", new JSONArray(vPrivilege));
            json.put("iComeFrom", iComeFrom);
            json.put("stTokenInfo", stTokenInfo.toJson());
            json.put("sChannel", sChannel);
            json.put("sNickName", sNickName);
            json.put("sAvatarUrl", sAvatarUrl);
            json.put("sGradeId", sGradeId);
            json.put("stMidasParams", stMidasParams.toJson());
            json.put("lReqTime", lReqTime);
            json.put("sMdsAppid", sMdsAppid);
            json.put("sWxAppId", sWxAppId);
            json.put("sAppData", sAppData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing RechargeReq; stTokenInfo
     * is created together with its request.
     */
    public class TokenVerify {
        public int iTokenType = 0;
        public String sToken = "";
        public String sAppID = "";

        @Override
        public String toString() {
            return "TokenVerify [iTokenType=" + iTokenType
                    + ", sToken=" + sToken + ", sAppID=" + sAppID + "]";
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("iTokenType",iTokenType);
                json.put("sToken",sToken);
                json.put("sAppID",sAppID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;

        }
    }

    /**
     * Also a non-static inner class. sendRequest fills it with the same user id and credential as
     * the token, plus fixed pf values.
     */
    public class MidasParams {
        public String sOpenid = "";
        public String sOpenkey = "";
        public String sPayToken = "";
        public String sPf = "";
        public String sPfkey = "";

        @Override
        public String toString() {
            return "MidasParams [sOpenid=" + sOpenid + ", sOpenkey=" + sOpenkey + ", sPayToken="
                    + sPayToken + ", sPf=" + sPf + ", sPfkey=" + sPfkey + "]";
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("sOpenid", sOpenid);
                json.put("sOpenkey", sOpenkey);
                json.put("sPayToken", sPayToken);
                json.put("sPf", sPf);
                json.put("sPfkey", sPfkey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

}
