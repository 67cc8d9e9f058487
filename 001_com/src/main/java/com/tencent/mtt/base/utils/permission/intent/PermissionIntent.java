/*
 * Contract for building a settings Intent; implementations may throw any exception.
 */
package com.tencent.mtt.base.utils.permission.intent;

import android.content.Intent;

public interface PermissionIntent {
    Intent createIntent() throws Exception;
}
