package com.tencent.mtt.module;

/** Points where a module's loading can be changed; ModuleManager consults them. */
public class ModuleHooks {
	public static final ModuleHooks hooks = new ModuleHooks();

	/** When set, wraps (or replaces) each class loader built for a module; it may get null. */
	public volatile ClassLoaderHook classLoaderHook;

	public interface ClassLoaderHook {
		ClassLoader wrap(ClassLoader loader, ModuleInfo info);
	}
}
