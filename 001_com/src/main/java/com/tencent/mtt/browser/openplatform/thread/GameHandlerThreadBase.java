/*
 * Runs posted tasks on a background HandlerThread that is created on demand and shut down after
 * two minutes with no new posts. post holds the shared lock while it starts the thread if no
 * handler exists, queues the task and reschedules message 1. When message 1 arrives, handleMessage
 * quits the looper and clears the handler under the same lock, so the next post builds a fresh
 * thread.
 */
package com.tencent.mtt.browser.openplatform.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.LogUtils;

public class GameHandlerThreadBase implements Handler.Callback
{

    private Object lock = new Object();
    private Handler handler = null;
    private Looper looper = null;
    private boolean autoQuit = true;

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 1: {
                handled = true;
                synchronized (lock) {
                    looper.quit();
                    handler = null;
                    LogUtils.d("GameHanderThreadBase", "close");
                }
            }
            break;
        }
        return handled;
    }

    public final boolean post(Runnable task) {
        synchronized (lock) {
            if (handler == null) {
                startThread();
            }
            LogUtils.d("GameHanderThreadBase", "post");
            boolean posted = handler.post(task);
            if (autoQuit) {
                // 两分钟内没有新任务则退出线程
                handler.removeMessages(1);
                // Removing and then re-sending keeps a single pending quit message, so every post
                // restarts the 120 × 1000 ms countdown.
                handler.sendEmptyMessageDelayed(1, 120 * 1000);
            }
            return posted;
        }
    }

    public void startThread() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(this.getClass().getSimpleName());
            thread.start();
            looper = thread.getLooper();
            handler = new Handler(looper, this);
        }
    }

    public boolean isCurrentThread() {
        return handler != null && Looper.myLooper() == handler.getLooper();
    }
}
