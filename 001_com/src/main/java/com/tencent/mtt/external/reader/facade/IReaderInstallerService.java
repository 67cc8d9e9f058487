/*
 * Service marker interface; it declares no methods at all.
 */
package com.tencent.mtt.external.reader.facade;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface IReaderInstallerService {
}
