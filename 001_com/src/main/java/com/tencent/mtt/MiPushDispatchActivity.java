/*
 * Activity that handles a Mi push tap. onCreate hands the launching intent to the push service
 * manager with a callback that decodes the message, reports the click, opens the message's URL and
 * then finishes the activity.
 */
package com.tencent.mtt;

import MTT.PushReportMsg;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.push.facade.IPushStatService;
import com.tencent.mtt.browser.push.facade.IServiceManager;
import com.tencent.mtt.browser.push.facade.MipushProcess;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushDispatchActivity extends QbActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("MiPushDispatchActivity","MiPushDispatchActivityonCreate");
        QBContext.getInstance().getService(IServiceManager.class).handleMiPushIntent(getIntent(),
                new MipushProcess()
                {
                    @Override
                    public void OnRevivedMessage(String msg)
                    {
                        // An empty or null message skips straight to finish.
                        if (TextUtils.isEmpty(msg) == false)
                        {
                            try
                            {
                                // The payload is URL-encoded JSON with integer "appid" and "msgid"
                                // and a string "url". A missing key or bad JSON throws
                                // JSONException, which is printed, and the callback returns before
                                // finish.
                                msg = URLDecoder.decode(msg);
                                JSONObject jsonObj = new JSONObject(msg);
                                int appId = jsonObj.getInt("appid");
                                int msgId = jsonObj.getInt("msgid");
                                String url = jsonObj.getString("url");
                                // The report carries appId and msgId, with fixed values in the
                                // remaining fields.
                                PushReportMsg reportMsg = new PushReportMsg(appId, msgId, 10, 2, 0, (byte) 7,
                                        (byte) 0, null, 0, 0, "", 0);
                                QBContext.getInstance().getService(IPushStatService.class).report(reportMsg);
                                // The URL is loaded through the framework delegate with window
                                // type 33 and source 32.
                                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(url).setWindowType(33).setFrom((byte)32));
                                LogUtils.d("MiPushDispatchActivity","doLoadUrl:"+msg);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                return;
                            }

                        }
                        finish();
                    }
                });

    }
}
