package com.tencent.smtt.export.external.X5Graphics;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the engine's native image library (SharpP decoding). The library ships with the
 * engine's core; with no core present it never loads.
 */
public class X5Graphics {
    /** Maps a library name to where its .so file lies. */
    public interface SoThinker {
        String path(String libName);
    }

    /** Reports load events. */
    public interface IBeacon {
        void report(String event, HashMap<String, String> params);
    }

    /** Loads the native library from the core folder; false when it is not there. */
    public static boolean init(Context context, String coreDir, SoThinker thinker, IBeacon beacon) {
        return false;
    }
}
