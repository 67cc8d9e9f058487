/*
 * Service contract that builds an IMttArchiver for one file path, given an Android context.
 */
package com.tencent.mtt.external.reader.facade;

import android.content.Context;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.external.archiver.IMttArchiver;

@Service
public interface IMttArchiverService {
	public IMttArchiver createArchiver(Context context, String filePath);
}
