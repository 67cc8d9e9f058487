/*
 * Exposes one shared, lazily created instance of the idle-quitting task thread; getInstance is
 * synchronized, so concurrent first calls still build only one instance.
 */
package com.tencent.mtt.browser.openplatform.thread;

public class GameHandlerThreadSingleton extends GameHandlerThreadBase
{

    private static GameHandlerThreadSingleton instance = null;

    public static synchronized GameHandlerThreadSingleton getInstance() {
        if (instance == null) {
            instance = new GameHandlerThreadSingleton();
        }
        return instance;
    }
}
