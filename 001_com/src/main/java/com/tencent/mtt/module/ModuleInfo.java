package com.tencent.mtt.module;

/**
 * A loadable module: its jar/dex file (name) under the module folder (dir), the class to load,
 * an optional static method and its parameter types and arguments, the native library path,
 * the class loader flags, and the version of the copy shipped in the assets.
 */
public class ModuleInfo {
	public String name;
	public String className;
	public String version;
	public String dir;
	public String libPath;
	public int flags;
	public String methodName;
	public Class<?>[] paramTypes;
	public Object[] args;

	public ModuleInfo(String name, String className, String version) {
		this.name = name;
		this.className = className;
		this.version = version;
		this.dir = ModuleManager.dynamicDir.getAbsolutePath();
	}
}
