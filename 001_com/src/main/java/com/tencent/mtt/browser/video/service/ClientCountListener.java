/*
 * Receives the registered SDK client count after each registry add or remove.
 */
package com.tencent.mtt.browser.video.service;

public abstract interface ClientCountListener
{
    public abstract void onClientCountChanged(int paramInt);
}
