package com.tencent.mtt.external.reader;

import com.tencent.mtt.external.reader.facade.IMttTiffCheckLazyLoadService;

/**
 * Tells the UI engine whether TIFF pictures can be decoded: the TIFF decoder comes with the web
 * engine's library and is looked up the first time it is asked for, then remembered.
 */
public class MttTiffCheckLazyLoadService implements IMttTiffCheckLazyLoadService {
    static final String DECODER_CLASS = "com.tencent.smtt.image.tiff.TiffDecoder";

    private static MttTiffCheckLazyLoadService sInstance;

    private Boolean mSupported;

    public static synchronized MttTiffCheckLazyLoadService getInstance() {
        if (sInstance == null) {
            sInstance = new MttTiffCheckLazyLoadService();
        }
        return sInstance;
    }

    @Override
    public synchronized boolean isTiffSupported() {
        if (mSupported == null) {
            mSupported = isLoadable(DECODER_CLASS);
        }
        return mSupported;
    }

    static boolean isLoadable(String className) {
        try {
            Class.forName(className, true, MttTiffCheckLazyLoadService.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
