package com.tencent.mtt.businesscenter.facade;

/** Registry extension (filtered by action) for qb://ext/<action> commands. */
public interface IExtQBUrlProcessExtension {
    boolean processUrl(String para, String reportFrom, int openMode);
}
