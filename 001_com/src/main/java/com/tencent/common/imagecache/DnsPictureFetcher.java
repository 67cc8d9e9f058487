/*
 * Fetches a network image by running a PictureTask on the shared executor and forwarding its
 * response stream, failure or cancellation to the pipeline callback. When the fetch state asks for
 * DNS parsing, the task resolves the host through DnsManager before it runs. It then sends the
 * request to the resolved IP, keeps the original host in the Host header, and checks the TLS
 * certificate against that host name. A shared holder carries the resolved DNS record from the
 * task thread to the failure callback, which counts the failure against that record.
 */
package com.tencent.common.imagecache;

import android.text.TextUtils;

import com.tencent.common.imagecache.imagepipeline.producers.FetchState;
import com.tencent.common.imagecache.imagepipeline.producers.NetworkFetcher;
import com.tencent.common.imagecache.imagepipeline.producers.ProducerContextCallbacks;
import com.tencent.common.serverconfig.DnsManager;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Future;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DnsPictureFetcher extends PictureFetcherBase {
    /**
     * Mutable box that lets the task's doRun and the observer, two separate anonymous classes,
     * share the DNS record resolved for this fetch; it stays null when no resolution happened.
     */
    class DnsHolder {
        DnsManager.DnsData dnsData = null;
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        String url = fetchState.getUri().toString();
        final DnsHolder holder = new DnsHolder();
        PictureTask task = new PictureTask(url, new TaskObserver() {

            @Override
            public void onTaskCreated(Task task) {
            }

            @Override
            public void onTaskStarted(Task task) {
            }

            @Override
            public void onTaskProgress(Task task) {
            }

            @Override
            public void onTaskCompleted(Task task) {
            }

            @Override
            public void onTaskFailed(Task task) {
                // Only a resolved record is charged with the failure; when the task has no status
                // code, 0 is reported.
                if (holder.dnsData != null) {
                    holder.dnsData.mFailTimes++;
                }

                PictureTask pictTask = (PictureTask) task;
                callback.onFailure(new PictureException(pictTask.mThrowable, pictTask.mErrorCode,
                        pictTask.mStatusCode == null ? 0 : pictTask.mStatusCode));
            }

            @Override
            public void onTaskExtEvent(Task task) {
            }

        }, false, null, (byte) 0) {
            @Override
            protected boolean onResponse(InputStream response) throws Exception {
                try {
                    // The callback gets the stream with length -1; if it throws, a failure is
                    // reported and the exception is rethrown to the task.
                    callback.onResponse(response, -1);
                    return true;
                } catch (Exception e) {
                    callback.onFailure(new Throwable("response stream IO exception"));
                    throw e;
                }
            }

            @Override
            public void doRun() {
                boolean DNSParse = fetchState.getDnsParse();
                if (DNSParse) { // 支持dns解析
                    String targetUrl = getTaskUrl();
                    URL url = null;
                    try {
                        url = new URL(targetUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // A malformed URL, a null record or an empty IP leaves the request untouched,
                    // so the task runs against the original host.
                    if (url != null) {
                        final String ipAddr = url.getHost();
                        holder.dnsData = DnsManager.getInstance().getIPAddressSync(ipAddr);

                        if (holder.dnsData != null && !TextUtils.isEmpty(holder.dnsData.mIP)) {
                            // The first match of the host name in the URL is swapped for the IP,
                            // while the Host header keeps the name so the server still sees the
                            // original host.
                            String newUrl = targetUrl.replaceFirst(ipAddr, holder.dnsData.mIP);
                            mMttRequest.addHeader("Host", ipAddr);
                            mMttRequest.setUrl(newUrl);
                            mMttRequest.setHostVerifier(new HostnameVerifier() {

                                // The connection's peer is an IP address, so the default verifier
                                // is asked about the original host name, which is the name the
                                // certificate carries.
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    // 用原始域名校验证书
                                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(ipAddr, session);
                                }
                            });
                        }
                    }
                }
                // The request is rewritten before super.doRun, so the base run uses the IP URL,
                // header and verifier.
                super.doRun();
            }

        };

        task.setConnectionClose();
        task.acceptSharpP(true); // 接收 #p 格式

        // The future is kept so that the cancellation callback below can reach a task that is
        // queued or running.
        final Future future = mExecutorService.submit(task);

        fetchState.getContext().addCallbacks(new ProducerContextCallbacks() {

            @Override
            public void onCancellationRequested() {
                // cancel(false) does not interrupt a running task, and onCancellation fires only
                // when cancel succeeds, that is, when the task had not already completed or been
                // cancelled.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }
}
