/*
 * Reader-side name for the UI engine listener that adds no methods.
 */
package com.tencent.mtt.external.reader.facade;

import com.tencent.mtt.uifw2.QBUIAppEngine;

public abstract interface ReaderAppEngineListener extends QBUIAppEngine.EngineListener {
}
