package com.tencent.mtt.comment;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * The expression panel under the comment input, in the place of the soft keyboard: it gives way
 * when the keyboard opens, and collapses on the next layout after a collapse is asked for.
 */
public class EmojiPanel extends QBLinearLayout {
    /** Told when the panel opens or closes. */
    public interface EmojiPanelListener {
        void onPanelStateChanged();
    }

    /** Whether the soft keyboard is up, as the host measured it. */
    boolean softInputShown;
    /** Set to collapse the panel on the next layout. */
    boolean collapsePending;

    private final CommentExpressionLayout host;
    private EmojiPanelListener listener;

    public EmojiPanel(Context context, CommentExpressionLayout host) {
        super(context);
        this.host = host;
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(GONE);
    }

    public void setListener(EmojiPanelListener listener) {
        this.listener = listener;
    }

    public boolean isSoftInputVisible() {
        return softInputShown;
    }

    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE;
    }

    /** The keyboard took the panel's place. */
    public void onSoftInputShown(int keyboardHeight) {
        host.setBottomMargin(keyboardHeight);
        if (isPanelVisible()) {
            setVisibility(GONE);
            notifyStateChanged();
        }
    }

    /** The keyboard went away while the panel was open; the panel stays. */
    public void onSoftInputHidden() {
        notifyStateChanged();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (collapsePending) {
            collapsePending = false;
            setVisibility(GONE);
            notifyStateChanged();
        }
        super.onLayout(changed, l, t, r, b);
    }

    private void notifyStateChanged() {
        if (listener != null) {
            listener.onPanelStateChanged();
        }
    }
}
