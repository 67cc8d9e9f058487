package com.facebook.react.extconfig;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ReactSkinExtension {
}
