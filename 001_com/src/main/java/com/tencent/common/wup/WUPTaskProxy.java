package com.tencent.common.wup;

import com.taf.UniPacket;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.wup.interfaces.IWUPClientProxy;
import com.tencent.mtt.base.task.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Entry point of the WUP client: send() encodes the request at once (false when it can't be),
 * then posts it on a worker thread and calls the request back with the decoded answer or the
 * failure. While the host asks for it (splash showing), answers are held until notifyPendingTask().
 */
public class WUPTaskProxy {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    /** Waiting tasks run higher priority first, then in the order they were sent. */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(16, new Comparator<Runnable>() {
                @Override
                public int compare(Runnable a, Runnable b) {
                    int byPriority = rank(b) - rank(a);
                    return byPriority != 0 ? byPriority : Long.compare(seq(a), seq(b));
                }
            }), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "wup-task");
                    t.setDaemon(true);
                    return t;
                }
            });

    private static int rank(Runnable r) {
        return r instanceof WUPTask ? ((WUPTask) r).getRequest().getPriority().ordinal() : Task.Priority.HIGH.ordinal();
    }

    private static long seq(Runnable r) {
        return r instanceof WUPTask ? ((WUPTask) r).getSequence() : 0;
    }
    private static final ArrayList<Runnable> sPending = new ArrayList<Runnable>();
    private static IWUPClientProxy sClientProxy;

    static synchronized IWUPClientProxy getClientProxy() {
        if (sClientProxy == null) {
            sClientProxy = AppManifest.getInstance().queryExtension(IWUPClientProxy.class, null);
        }
        return sClientProxy;
    }

    public static boolean send(WUPRequestBase request) {
        return send(request, false) != null;
    }

    /** Like send(), returning the task (null when the request can't be encoded); sync runs it on this thread. */
    public static WUPTask send(final WUPRequestBase request, boolean sync) {
        if (request == null) {
            return null;
        }
        byte[] postData;
        try {
            postData = request.getPostData();
        } catch (Exception e) {
            request.setFailedReason(e);
            return null;
        }
        if (postData == null) {
            return null;
        }
        WUPTask task = new WUPTask(request, postData, SEQUENCE.incrementAndGet());
        if (sync) {
            task.run();
        } else {
            EXECUTOR.execute(task);
        }
        return task;
    }

    static void deliver(final WUPTask task, final boolean ok) {
        final IWUPClientProxy proxy = getClientProxy();
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (task.isCanceled()) {
                    return;
                }
                WUPRequestBase request = task.getRequest();
                if (request instanceof MultiWUPRequestBase) {
                    deliverMulti((MultiWUPRequestBase) request, ok ? task.getResponsePacket() : null);
                }
                notifyCallBack(request, ok ? new WUPResponseBase(task.getResponsePacket(), request.getClassLoader()) : null);
                if (proxy != null) {
                    if (request.getNeedStatFlow()) {
                        proxy.statFlow(request, task);
                    }
                    proxy.sendStatAction(request);
                }
            }
        };
        synchronized (sPending) {
            if (proxy != null && proxy.shouldPendWUPResponses()) {
                sPending.add(callback);
                return;
            }
        }
        callback.run();
    }

    /** Each request of a batch gets the answer at its place in "rsps", or a failure. */
    static void deliverMulti(MultiWUPRequestBase multi, UniPacket packet) {
        List<byte[]> answers = null;
        if (packet != null) {
            try {
                answers = packet.get(MultiWUPRequestBase.KEY_RESPONSES, WUPTaskProxy.class.getClassLoader());
            } catch (RuntimeException e) {
                multi.setFailedReason(e);
            }
        }
        List<WUPRequestBase> requests = multi.getRequests();
        for (int i = 0; i < requests.size(); i++) {
            WUPRequestBase request = requests.get(i);
            WUPResponseBase response = null;
            if (answers != null && i < answers.size()) {
                try {
                    UniPacket one = new UniPacket();
                    one.setEncodeName(request.getEncodeName());
                    one.decode(answers.get(i));
                    response = new WUPResponseBase(one, request.getClassLoader());
                } catch (RuntimeException e) {
                    request.setFailedReason(e);
                }
            } else if (multi.getFailedReason() != null) {
                request.setFailedReason(multi.getFailedReason());
            }
            request.setExecuteRes((byte) (response != null ? 1 : 0));
            notifyCallBack(request, response);
        }
    }

    private static void notifyCallBack(WUPRequestBase request, WUPResponseBase response) {
        IWUPRequestCallBack callBack = request.getRequestCallBack();
        if (callBack == null) {
            return;
        }
        if (response != null) {
            callBack.onWUPTaskSuccess(request, response);
        } else {
            callBack.onWUPTaskFail(request);
        }
    }

    /** Hands over the answers held while the host asked to pend them. */
    public static void notifyPendingTask() {
        ArrayList<Runnable> pending;
        synchronized (sPending) {
            pending = new ArrayList<Runnable>(sPending);
            sPending.clear();
        }
        for (Runnable r : pending) {
            EXECUTOR.execute(r);
        }
    }
}
