package com.tencent.mtt.browser.db.pub;

/** A stored message-center message, as handed to a message listener's onNewMessage. */
public class MessageRecord {
}
