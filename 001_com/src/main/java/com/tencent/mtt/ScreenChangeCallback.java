package com.tencent.mtt;

import com.tencent.mtt.external.setting.facade.ScreenChangeListener;

/**
 * A page told by the rotation service when its activity's orientation changes.
 */
public interface ScreenChangeCallback extends ScreenChangeListener {
}
