/*
 * Sends two kinds of reports: a URL hit whose response is read and logged, and a full-screen video
 * status sent as a remote request. asyncReportAdvWithUrl moves the blocking URL request onto a
 * background task, while reportFeedsVideoFullScreen hands a request to the task proxy and learns
 * the outcome only through a shared callback that logs it. No method returns a result to its
 * caller.
 */
package com.tencent.mtt.browser.video.feedsvideo.utils;

import android.content.Context;

import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReportAdVideoFullScreenStatusReq;

import java.io.ByteArrayOutputStream;

public class ReportUtils
{
    /**
     * Shared by every full-screen report; it only logs, so a failure shows up as an error code in
     * the log and nothing is retried.
     */
    private static IWUPRequestCallBack reportCallback = new IWUPRequestCallBack()
    {
        @Override
        public void onWUPTaskFail(WUPRequestBase paramAnonymousWUPRequestBase)
        {
            LogUtils.e("ReportUtils", String.format("reportFeedsVideoFullScreen onWUPTaskFail() error = %d !!", new Object[] { Integer.valueOf(paramAnonymousWUPRequestBase.getErrorCode()) }));
        }

        @Override
        public void onWUPTaskSuccess(WUPRequestBase paramAnonymousWUPRequestBase, WUPResponseBase paramAnonymousWUPResponseBase)
        {
            LogUtils.d("ReportUtils", "reportFeedsVideoFullScreen onWUPTaskSuccess() called !!");
        }
    };

    /**
     * Returns at once; the URL is captured by the task and fetched later by reportAdvWithUrl on a
     * background thread.
     */
    public static void asyncReportAdvWithUrl(final String url)
    {
        LogUtils.d("ReportUtils", "asyncReportAdvWithURL url = " + url);
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {
            @Override
            public void doRun()
            {
                reportAdvWithUrl(url);
            }
        });
    }

    /**
     * Blocks the calling thread until the whole response body is read; asyncReportAdvWithUrl wraps
     * it in a background task.
     */
    public static void reportAdvWithUrl(String url)
    {
        // Any exception from building, executing or reading is caught and its stack trace printed,
        // so a failed report never propagates.
        try
        {
            LogUtils.d("ReportUtils", "reportAdvWithURL : " + url);
            Requester requester = RequesterFactory.getRequester();
            MttRequestBase localMttRequestBase = RequesterFactory.getMttRequestBase();
            localMttRequestBase.setUrl(url);
            localMttRequestBase.setMethod((byte)0);
            localMttRequestBase.setRequestType((byte)109);
            MttResponse localMttResponse = requester.execute(localMttRequestBase);
            // A null response skips reading entirely and nothing further is logged.
            if (localMttResponse != null)
            {
                byte[] arrayOfByte = new byte[512];
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                LogUtils.d("ReportUtils", String.format("reportAdvWithURL response code = %d", new Object[] { Integer.valueOf(localMttResponse.getStatusCode()) }));
                MttInputStream localMttInputStream = localMttResponse.getInputStream();
                while (true)
                {
                    // Copies the body in chunks of up to 512 bytes until read returns zero or
                    // less; if each read fills the buffer, a 1200-byte body takes reads of 512,
                    // 512 and 176.
                    int i = localMttInputStream.read(arrayOfByte, 0, arrayOfByte.length);
                    if (i <= 0)
                        break;
                    localByteArrayOutputStream.write(arrayOfByte, 0, i);
                }
                // The collected bytes are decoded as UTF-8 only after the loop, so a multi-byte
                // character split across two chunks is still decoded correctly.
                String str = new String(localByteArrayOutputStream.toByteArray(), "utf-8");
                localMttInputStream.close();
                LogUtils.d("ReportUtils", "reportAdvWithURL response message = " + str);
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }

    public static void reportFeedsVideoFullScreen(Context paramContext, int status, long time, String info)
    {
        ReportAdVideoFullScreenStatusReq localReportAdVideoFullScreenStatusReq = new ReportAdVideoFullScreenStatusReq();
        localReportAdVideoFullScreenStatusReq.status = status;
        localReportAdVideoFullScreenStatusReq.time = time;
        localReportAdVideoFullScreenStatusReq.info = info;
        // Network info is looked up from the given context at call time.
        localReportAdVideoFullScreenStatusReq.network = WifiUtils.getNetworkInfo(paramContext);
        RawWupRequest localRawWupRequest = new RawWupRequest("videotagrecommender", "reportAdVideoFullScreenStatus");
        localRawWupRequest.setClassLoader(ReportUtils.class.getClassLoader());
        localRawWupRequest.setRequestCallBack(reportCallback);
        localRawWupRequest.setType((byte)1);
        localRawWupRequest.put("req", localReportAdVideoFullScreenStatusReq);
        // The outcome is delivered to reportCallback rather than returned here.
        WUPTaskProxy.send(localRawWupRequest);
    }
}
