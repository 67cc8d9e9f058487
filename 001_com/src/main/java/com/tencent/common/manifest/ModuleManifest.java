package com.tencent.common.manifest;

/** A module's list of bindings: services, extensions (with key filters) and event receivers. */
public interface ModuleManifest {
    Implementation[] serviceImpl();

    Implementation[] extensionImpl();

    EventReceiverImpl[] eventReceivers();
}
