/*
 * Bridge exposed to page JavaScript: selectCircle parses a JSON message, requires the circleicon,
 * circleid and circlename keys, and broadcasts the whole object as the web result event.
 */
package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;

import org.json.JSONObject;

/**
 * js封装
 *
 */
public class MoreCirlceJsExtension
{
    @JavascriptInterface
    public void selectCircle(String message)
    {
        // A malformed message or a missing key throws and is only printed, so no event is sent.
        try
        {
            JSONObject baseInfoObject = new JSONObject(message);
            String urlIcon = baseInfoObject.getString("circleicon");
            String circleID = baseInfoObject.getString("circleid");
            String circleName = baseInfoObject.getString("circlename");

            Log.d("ZAYCP","selectCircle:"+urlIcon+"|"+circleID+"|"+circleName);

            EventEmiter.getDefault().emit(
                    new EventMessage("@circle_webjs_result", baseInfoObject));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
