/*
 * A checked exception carrying only a message, declared by ShortcutBadger.setBadgeCount.
 */
package com.tencent.mtt.browser.push.badge;

@Deprecated
public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String message) {
        super(message);
    }
}
