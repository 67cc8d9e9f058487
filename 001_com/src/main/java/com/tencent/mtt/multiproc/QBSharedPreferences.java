package com.tencent.mtt.multiproc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens preference files that several of the app's processes share. All of them are the
 * platform's preference files; a shared one is opened in multi-process mode, so a process
 * re-reads it when another process wrote it.
 */
public class QBSharedPreferences {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    /** multiProcess: re-read the file when another process changed it; writeThrough is the caller's commit style. */
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean multiProcess,
                                                         boolean writeThrough) {
        return context.getSharedPreferences(name, multiProcess ? (mode | Context.MODE_MULTI_PROCESS) : mode);
    }

    /** The file itself, not a cached copy shared through another process. */
    public static SharedPreferences getDirectSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    /** A file other processes of the app (e.g. the block screen's) read and write too. */
    public static SharedPreferences getContentProviderSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
