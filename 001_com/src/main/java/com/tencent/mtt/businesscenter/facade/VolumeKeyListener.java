package com.tencent.mtt.businesscenter.facade;

/** Takes the volume keys; true when the key was used. */
public interface VolumeKeyListener {
    boolean onVolumeUpKeyDown();

    boolean onVolumeDownKeyDown();
}
