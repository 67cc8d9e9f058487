/*
 * Turns a file name into a converted path; implementations supply the mapping.
 */
package com.tencent.mtt.base.e;

/**
 * 从文件名生成转换后路径
 *
 */
public interface PathResolver {

    String resolve(String path);
}
