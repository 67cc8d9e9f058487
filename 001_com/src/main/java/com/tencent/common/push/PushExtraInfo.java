package com.tencent.common.push;

import android.os.Bundle;

/** Extra data of a push callback. */
public class PushExtraInfo {
    public final Bundle extras = new Bundle();
}
