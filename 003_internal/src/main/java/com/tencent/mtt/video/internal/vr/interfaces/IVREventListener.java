package com.tencent.mtt.video.internal.vr.interfaces;

import android.os.Bundle;

/**
 * How the VR plugin drives the player: events (surface, play, pause, back...) and queries.
 */
public interface IVREventListener {
    void onVREvent(int eventType, Bundle result);

    Bundle getData(int argId);

    Object getObject(int argId);
}
