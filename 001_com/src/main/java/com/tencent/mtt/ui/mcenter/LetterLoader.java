package com.tencent.mtt.ui.mcenter;

/** Loads and sends the messages of one message centre list (a letter, comments or likes). */
public interface LetterLoader {
    /** Sends text; time (microseconds) identifies it in the delivery callbacks. */
    void sendTextMessage(int roleId, String text, long time);

    /** The page of messages older than tag (a message timestamp); 0 loads the newest page. */
    void loadMoreFrom(long tag);

    void refreshList();

    void clearHistory();
}
