package com.facebook.react.extconfig;

import android.view.View;

/**
 * Stand-in for the engine fork's hook into the host's skins.
 */
public interface ReactSkinExtension {
    int getSkinType();

    void traversalViewTreeWithPurpose(View view, int purpose);
}
