package com.tencent.mtt.external.archiver;

/**
 * An archive (zip, rar, ...) opened by the archiver service for one file. No caller in this build
 * reads an archive through it yet.
 */
public interface IMttArchiver {
}
