package com.tencent.mtt.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;

/**
 * A named settings store over SharedPreferences. Writes go through one shared editor and are
 * applied at once (writeThrough); getEditor().commit() or commit() writes them to disk before
 * returning. A multi-process store reopens its file before each read so that writes from other
 * processes are seen.
 */
public class PreferenceStore {
    private String mName;
    private final int mMode;
    private final boolean mMultiProcess;
    private final boolean mWriteThrough;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public PreferenceStore(String name, int mode) {
        this(name, mode, false, true);
    }

    public PreferenceStore(String name, int mode, boolean multiProcess, boolean writeThrough) {
        mName = name;
        mMode = multiProcess ? (mode | Context.MODE_MULTI_PROCESS) : mode;
        mMultiProcess = multiProcess;
        mWriteThrough = writeThrough;
        mPreferences = open();
    }

    private SharedPreferences open() {
        return ContextHolder.getAppContext().getSharedPreferences(mName, mMode);
    }

    /** Moves the store to another file (e.g. another user's settings). */
    protected synchronized void reopen(String name) {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
        mName = name;
        mPreferences = open();
    }

    protected SharedPreferences getPreferences() {
        if (mMultiProcess) {
            mPreferences = open();
        }
        return mPreferences;
    }

    /** Reads the file now, so the first get on the start path does not wait for the disk. */
    public void preload() {
        getPreferences().getAll();
    }

    public synchronized SharedPreferences.Editor getEditor() {
        if (mEditor == null) {
            mEditor = getPreferences().edit();
        }
        return mEditor;
    }

    private void written() {
        if (mWriteThrough) {
            getEditor().apply();
        }
    }

    public boolean commit() {
        return getEditor().commit();
    }

    public void addChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void removeChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public void remove(String key) {
        getEditor().remove(key);
        written();
    }

    public void clear() {
        getEditor().clear();
        written();
    }

    public int getInt(String key, int defValue) {
        try {
            return getPreferences().getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setInt(String key, int value) {
        getEditor().putInt(key, value);
        written();
    }

    public long getLong(String key, long defValue) {
        try {
            return getPreferences().getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setLong(String key, long value) {
        getEditor().putLong(key, value);
        written();
    }

    public float getFloat(String key, float defValue) {
        try {
            return getPreferences().getFloat(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setFloat(String key, float value) {
        getEditor().putFloat(key, value);
        written();
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            return getPreferences().getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
        written();
    }

    public String getString(String key, String defValue) {
        try {
            return getPreferences().getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setString(String key, String value) {
        getEditor().putString(key, value);
        written();
    }
}
