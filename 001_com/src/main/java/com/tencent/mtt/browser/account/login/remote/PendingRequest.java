/*
 * Marker type for requests the proxy queues until its service connects.
 */
package com.tencent.mtt.browser.account.login.remote;

public interface PendingRequest {

}
