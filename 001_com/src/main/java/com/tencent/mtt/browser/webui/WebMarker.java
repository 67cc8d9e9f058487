package com.tencent.mtt.browser.webui;

/**
 * Marker interface.
 */
public interface WebMarker 
{

}
