/*
 * Supplies a status string carrying the wdp version for user-action state reports. Each call
 * builds a new VideoService. It returns null when no player manager exists; otherwise it returns
 * "wdpversion=X<br>" for version X, or an empty string when the version is null or empty.
 */
package com.tencent.mtt.browser.video;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.stat.facade.IUserActionStateStringExtension;
import com.tencent.mtt.browser.video.facade.IVideoService;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IUserActionStateStringExtension.class
)
public class VideoUserActionStateProvider implements IUserActionStateStringExtension {

    @Override
    public String getStateString() {
        IVideoService service = new VideoService();
        if (!service.hasPlayerManager()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String version = service.getWdpVersion();
        if (!TextUtils.isEmpty(version)) {
            builder.append("wdpversion=");
            builder.append(version);
            builder.append("<br>");
        }
        return builder.toString();
    }
}
