package com.taf;

import java.util.ArrayList;

/** Stand-in for the maker's Jce codec: a small pool of output streams shared across threads. */
public class JceSynchronizedPool {
    private static final int MAX = 4;
    private static final JceSynchronizedPool INSTANCE = new JceSynchronizedPool();
    private final ArrayList<JceOutputStream> outs = new ArrayList<JceOutputStream>();

    public static JceSynchronizedPool getInstance() {
        return INSTANCE;
    }

    public synchronized JceOutputStream acquireout() {
        return outs.isEmpty() ? new JceOutputStream() : outs.remove(outs.size() - 1);
    }

    public synchronized void releaseOut(JceOutputStream out) {
        if (out != null && outs.size() < MAX) {
            out.reset();
            outs.add(out);
        }
    }
}
