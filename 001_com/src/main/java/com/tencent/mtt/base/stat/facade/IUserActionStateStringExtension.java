package com.tencent.mtt.base.stat.facade;

import com.tencent.common.manifest.annotation.Extension;

/** Adds a module's state text to the user-action report (e.g. for crash reports). */
@Extension
public interface IUserActionStateStringExtension {
    String getStateString();
}
