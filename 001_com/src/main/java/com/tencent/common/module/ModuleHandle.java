package com.tencent.common.module;

/** A loaded module (engine or factory object of an optional feature). */
public class ModuleHandle {
    private final Object module;

    public ModuleHandle(Object module) {
        this.module = module;
    }

    public Object get() {
        return module;
    }
}
