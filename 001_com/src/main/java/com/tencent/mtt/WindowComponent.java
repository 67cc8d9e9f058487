package com.tencent.mtt;

/**
 * A control floating over the browser window (hover buttons), handed to the
 * WindowComponentExtension when it attaches and detaches.
 */
public interface WindowComponent {
}
