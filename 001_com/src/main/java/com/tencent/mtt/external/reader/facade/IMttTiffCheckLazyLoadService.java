/*
 * Marker service interface whose methods all come from ReaderAppEngineListener.
 */
package com.tencent.mtt.external.reader.facade;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface IMttTiffCheckLazyLoadService extends ReaderAppEngineListener{
}
