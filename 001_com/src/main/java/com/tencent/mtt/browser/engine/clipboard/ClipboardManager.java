package com.tencent.mtt.browser.engine.clipboard;

import android.content.ClipData;
import android.content.Context;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;

import java.util.HashMap;

/** IClipboardManager on the system clipboard. */
public class ClipboardManager implements IClipboardManager {
    private static ClipboardManager instance;

    private final HashMap<String, String> copiedByPage = new HashMap<String, String>();
    private String lastSeenText;
    private boolean textUpdated = false;

    public static synchronized ClipboardManager getInstance() {
        if (instance == null) {
            instance = new ClipboardManager();
        }
        return instance;
    }

    private android.content.ClipboardManager system() {
        return (android.content.ClipboardManager) ContextHolder.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void setText(String text) {
        system().setPrimaryClip(ClipData.newPlainText(null, text));
    }

    @Override
    public String getText() {
        android.content.ClipboardManager cm = system();
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(ContextHolder.getAppContext());
        return text == null ? null : text.toString();
    }

    @Override
    public String getLatestText() {
        return getText();
    }

    @Override
    public boolean hasText() {
        String text = getText();
        return text != null && text.length() > 0;
    }

    @Override
    public boolean hasClipContent() {
        return hasText();
    }

    @Override
    public synchronized void checkClipboard() {
        String text = getText();
        if (text != null && !text.equals(lastSeenText)) {
            textUpdated = true;
        }
    }

    @Override
    public synchronized boolean isTextUpdated() {
        return textUpdated;
    }

    @Override
    public synchronized void resetTextUpdated() {
        lastSeenText = getText();
        textUpdated = false;
    }

    @Override
    public void onCopy(String text, String pageKey) {
        synchronized (copiedByPage) {
            copiedByPage.put(pageKey, text);
        }
    }

    @Override
    public void release(String pageKey) {
        synchronized (copiedByPage) {
            copiedByPage.remove(pageKey);
        }
    }

    @Override
    public ShutdownListener getShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
                synchronized (copiedByPage) {
                    copiedByPage.clear();
                }
            }
        };
    }
}
