package com.tencent.mtt.browser.file;

import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.SdcardListener;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.file.facade.ISdcardService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Watches the mounted storage cards: hasSdcardChanged compares them with those seen last, and
 * onSdcardChanged takes the change in (the cards given, or those mounted now).
 */
public class SdcardService implements ISdcardService, SdcardListener {
    private String[] mLastSeen;

    @Override
    public synchronized boolean hasSdcardChanged() {
        String[] now = mountedCards();
        if (mLastSeen == null) {
            mLastSeen = now;
            return false;
        }
        return !Arrays.equals(mLastSeen, now);
    }

    @Override
    public synchronized void onSdcardChanged(String[] paths) {
        mLastSeen = paths != null ? paths.clone() : mountedCards();
    }

    static String[] mountedCards() {
        ArrayList<File> dirs = SdCardInfo.Utils.getAvailableSDcardDirs(ContextHolder.getAppContext());
        String[] paths = new String[dirs.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = dirs.get(i).getAbsolutePath();
        }
        return paths;
    }
}
