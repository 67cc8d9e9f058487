package com.tencent.bttssdk;

import android.content.Context;

import java.util.ArrayDeque;

/**
 * Stand-in for the text-to-speech engine. There is no voice here: each text given to speak is
 * "spoken" on the engine's own thread for a time that follows its length and the speed
 * (speed 0 slowest to 4 fastest), with the listener told of start, progress and end as a real
 * engine would. Texts are spoken one after another; stop drops the queue and ends the current
 * one at once.
 */
public class Synthesizer {
    /** Status codes given to onSpeakStatusChanged. */
    public static final int STATUS_SPEAKING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_STOPPED = 3;

    public interface SynthesizerListener {
        void onSpeakStart(long speakId);

        void onSpeakProgressChanged(long speakId, int progress);

        void onSpeakStatusChanged(long speakId, int status);

        void onSpeakEnd(long speakId);

        void onSpeakError(long speakId, int error);
    }

    private static Synthesizer instance;

    private final ArrayDeque<Object[]> queue = new ArrayDeque<Object[]>();
    private SynthesizerListener listener;
    private int model;
    private int speed = 2;
    private long nextId = 1;
    private long currentId = 0;
    private boolean paused = false;
    private boolean interrupted = false;
    private Thread worker;

    /** 0 when the engine can start from the given model folder, -1 without one. */
    public static synchronized int initialize(Context context, String modelDir) {
        if (context == null || modelDir == null || modelDir.length() == 0) {
            return -1;
        }
        if (instance == null) {
            instance = new Synthesizer();
        }
        return 0;
    }

    public static synchronized Synthesizer getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public synchronized void setModel(int model) {
        this.model = model;
    }

    public synchronized void setSpeed(int speed) {
        this.speed = Math.max(0, Math.min(4, speed));
    }

    public synchronized void setSynthesizerListener(SynthesizerListener listener) {
        this.listener = listener;
    }

    /** Queues the text and returns its speak id (0 for an empty text, which is not spoken). */
    public synchronized long speak(String text, int model) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        long id = nextId++;
        queue.add(new Object[] {id, text});
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "tts-synthesizer");
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
        return id;
    }

    public synchronized void pause() {
        paused = true;
        if (currentId != 0 && listener != null) {
            listener.onSpeakStatusChanged(currentId, STATUS_PAUSED);
        }
    }

    public synchronized void resume() {
        paused = false;
        if (currentId != 0 && listener != null) {
            listener.onSpeakStatusChanged(currentId, STATUS_SPEAKING);
        }
        notifyAll();
    }

    public synchronized void stop() {
        queue.clear();
        paused = false;
        interrupted = true;
        notifyAll();
    }

    public synchronized void release() {
        stop();
        worker = null;
        notifyAll();
    }

    private void work() {
        while (true) {
            long id;
            String text;
            SynthesizerListener l;
            long msPerChar;
            synchronized (this) {
                while (queue.isEmpty() && worker == Thread.currentThread()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (worker != Thread.currentThread()) {
                    return;
                }
                Object[] next = queue.poll();
                id = (Long) next[0];
                text = (String) next[1];
                currentId = id;
                interrupted = false;
                l = listener;
                msPerChar = 20 - 4L * speed;
            }
            if (l != null) {
                l.onSpeakStart(id);
                l.onSpeakStatusChanged(id, STATUS_SPEAKING);
            }
            long total = Math.max(1, text.length() * msPerChar);
            long spoken = 0;
            boolean stopped = false;
            while (spoken < total) {
                synchronized (this) {
                    while (paused && !interrupted) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (interrupted) {
                        stopped = true;
                        break;
                    }
                    try {
                        wait(Math.min(10, total - spoken));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                spoken += Math.min(10, total - spoken);
                if (l != null) {
                    l.onSpeakProgressChanged(id, (int) (spoken * 100 / total));
                }
            }
            synchronized (this) {
                currentId = 0;
            }
            if (l != null) {
                if (stopped) {
                    l.onSpeakStatusChanged(id, STATUS_STOPPED);
                } else {
                    l.onSpeakEnd(id);
                }
            }
        }
    }
}
