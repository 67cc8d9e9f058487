package com.tencent.mtt.qbgl.view;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IPreviewTextureListener {
}
