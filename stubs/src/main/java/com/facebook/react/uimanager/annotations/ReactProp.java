package com.facebook.react.uimanager.annotations;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public @interface ReactProp {
}
