/*
 * Measures the UI frame rate and keeps sending it to registered result handlers while running. A
 * Choreographer callback that reposts itself counts each frame into frameCount. A one-second
 * refresh thread moves that count into fps and resets it. A checker thread wakes every 100 ms, or
 * sooner when a frame interrupts it, and sends the latest fps with log data through dispatch.
 * Handlers must be added before they can get results, and stop only clears running, so each loop
 * and the callback end on their next pass.
 */
package com.tencent.mtt.log.useraction.fps;

import android.content.Context;
import android.os.Build;
import android.view.Choreographer;

import com.tencent.mtt.log.access.LogInterfaces.ITeslyPlugin;
import com.tencent.mtt.log.access.LogInterfaces.ITeslyResultHandler;
import com.tencent.mtt.log.useraction.util.UserActionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FPS 监控
 */
public class FpsMonitor implements ITeslyPlugin {

    private static FpsMonitor instance = null;
    /**
     * Upper bound on the checker's idle wait; a frame callback usually cuts it short by
     * interrupting the sleep.
     */
    private static int sampleIntervalMs = 100;
    private static boolean running = false;
    /**
     * Frames seen since the last refresh; atomic because the UI thread increments it while the
     * refresh thread reads and zeroes it.
     */
    private AtomicInteger frameCount = new AtomicInteger(0);
    /**
     * Frames counted in the last full window, so 58 callbacks in one second give 58; it stays near
     * 0 during the first second after start.
     */
    private int fps = 0;
    private Thread checkerThread=new Thread(new Runnable() {
        @Override
        public void run() {
            while(running){
                try {
                    // An interrupt from doFrame ends the sleep early and is swallowed here, so
                    // checkFps runs at once; an interrupt that lands outside the sleep makes the
                    // next sleep return immediately.
                    try { Thread.sleep(sampleIntervalMs); } catch (InterruptedException ie) { }
                    checkFps();
                }catch(Exception e){
                }
            }
        }
    });
    private Thread refreshThread = new Thread(new  Runnable() {
        @Override
        public void run() {
            while (running) {
                // Reading and zeroing in one atomic step keeps frames that arrive between the read
                // and the reset from being lost.
                fps = frameCount.getAndSet(0);
                try {
                    //休眠1秒之后再检测fps
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    });

    private FpsMonitor() {
    }

    public synchronized static FpsMonitor getInstance() {
        if (instance == null) {
            instance = new FpsMonitor();
        }
        return instance;
    }

    @Override
    public void onAction(Object... obj) {

    }

    @Override
    public void start(Context context) {
        // Does nothing when already running or below API level 17.
        if(!running && Build.VERSION.SDK_INT> 16 ){
            Choreographer.FrameCallback callback = new  Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // Once running is false the callback neither counts nor reposts itself, which
                    // is how stop ends frame counting.
                    if(running){
                        frameCount.incrementAndGet();
                        try {
                            //唤醒 checker 线程进行检测
                            checkerThread.interrupt();
                        }catch (Exception e){

                        }
                        if (  Build.VERSION.SDK_INT> 16) {
                            try {
                                // A posted frame callback fires once, so reposting keeps exactly
                                // one callback per frame.
                                Choreographer.getInstance().postFrameCallback(this);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }
            };
            // Both threads loop on running, which is set here before they start, so neither
            // exits at once.
            running = true;
            try {
                // Uses the calling thread's Choreographer, so start must run on a thread with a
                // Looper, normally the UI thread.
                Choreographer.getInstance().postFrameCallback(callback);
                checkerThread.setDaemon(true);
                checkerThread.setName("FPSChecker");
                checkerThread.start();
                refreshThread.setDaemon(true);
                refreshThread.setName("FPSRefresh");
                refreshThread.start();
            } catch (Throwable t) {

            }
        }
    }

    public void stop(){
        running = false;
    }


    private void checkFps() {
        String logFileStr = UserActionUtil.getLogData();
        // Sends type code 2, the log data, and the last measured fps to every handler.
        boolean res = dispatch(2, logFileStr, fps);
        if (!res) {

        }

    }

    //结果回调处理者
    private List<ITeslyResultHandler> handlers;


    /**
     * Calls every handler in order with the same arguments and returns true if any returned true;
     * a handler that throws is skipped, and with no handlers the result is false.
     */
    protected boolean dispatch(Object... result) {
        boolean asyncMonitor = false;
        if (handlers != null) {
            for (int i = 0; i < handlers.size(); i++) {
                try {
                    boolean b = handlers.get(i).onTeslyResult(result);
                    if (b) {
                        asyncMonitor = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return asyncMonitor;
    }

    @Override
    public void addResultHandler(ITeslyResultHandler handler) {
        // Nulls are ignored, and duplicates are kept, so a handler added twice is called twice per
        // dispatch.
        if (handler != null) {
            if (handlers == null) {
                handlers = new ArrayList<ITeslyResultHandler>();
            }
            handlers.add(handler);
        }
    }
}
