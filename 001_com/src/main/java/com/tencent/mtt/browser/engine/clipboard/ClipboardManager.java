package com.tencent.mtt.browser.engine.clipboard;

import android.content.ClipData;
import android.content.Context;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.inputmethod.ClipboardMenuDialog;
import com.tencent.mtt.browser.inputmethod.facade.ExtInputTarget;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/** IClipboardManager on the system clipboard. */
public class ClipboardManager implements IClipboardManager {
    private static ClipboardManager instance;

    private final HashMap<String, String> copiedByPage = new HashMap<String, String>();
    private String lastSeenText;
    private boolean textUpdated = false;
    private static final int MAX_SAVED_INPUTS = 10;
    private final LinkedList<String> savedInputs = new LinkedList<String>();
    private ClipboardMenuDialog panel;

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

    @Override
    public void saveInputText(String text, int source) {
        if (text == null || text.length() == 0) {
            return;
        }
        synchronized (savedInputs) {
            savedInputs.remove(text);
            savedInputs.addFirst(text);
            while (savedInputs.size() > MAX_SAVED_INPUTS) {
                savedInputs.removeLast();
            }
        }
    }

    /**
     * Shows the clipboard's text, and with withInputs the recently typed texts too, for pasting
     * into target. Null when there is nothing to show or no activity to show it in.
     */
    public ClipboardMenuDialog showClipboardPanel(ExtInputTarget target, boolean withInputs) {
        ArrayList<String> texts = new ArrayList<String>();
        String clip = getText();
        if (clip != null && clip.length() > 0) {
            texts.add(clip);
        }
        if (withInputs) {
            synchronized (savedInputs) {
                for (String input : savedInputs) {
                    if (!texts.contains(input)) {
                        texts.add(input);
                    }
                }
            }
        }
        Context context = ActivityHandler.getInstance().getRecordActivity();
        if (texts.isEmpty() || context == null) {
            return null;
        }
        dismissClipboardPanel();
        panel = new ClipboardMenuDialog(context, target, texts);
        panel.show();
        return panel;
    }

    public void dismissClipboardPanel() {
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
        panel = null;
    }
}
