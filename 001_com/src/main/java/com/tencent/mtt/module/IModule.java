package com.tencent.mtt.module;

/** Marks an interface whose implementation is loaded from a module (ModuleManager). */
public interface IModule {
    /** The module's build version. */
    String getVersion();
}
