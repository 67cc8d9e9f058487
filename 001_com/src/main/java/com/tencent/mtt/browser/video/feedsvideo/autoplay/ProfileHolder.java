/*
 * Wraps one AppProfile; the field starts as an empty instance, not null.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import com.tencent.mtt.browser.video.feedsvideo.MTT.AppProfile;

public class ProfileHolder {
    public AppProfile profile = new AppProfile();
}
