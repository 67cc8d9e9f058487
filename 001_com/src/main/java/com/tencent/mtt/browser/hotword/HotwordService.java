package com.tencent.mtt.browser.hotword;

import MTT.HotListRsp;
import MTT.HotWordInfo;

import com.taf.JceUtil;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.hotword.facade.IHotwordService;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the search hot words: read from the data directory after boot, replaced by pushed lists,
 * written back when the browser shuts down.
 */
public class HotwordService implements IHotwordService {
    static final String FILE_NAME = "hotword.dat";

    private static HotwordService sInstance;

    ArrayList<HotWordInfo> mHotwords = new ArrayList<HotWordInfo>();
    private boolean mDirty;

    public static synchronized HotwordService getInstance() {
        if (sInstance == null) {
            sInstance = new HotwordService();
        }
        return sInstance;
    }

    static File file() {
        return new File(FileUtils.getDataDir(), FILE_NAME);
    }

    @Override
    public synchronized void load() {
        // a pushed list that is not saved yet is newer than the file
        ByteBuffer data = mDirty ? null : FileUtils.read(file());
        if (data == null) {
            return;
        }
        HotListRsp saved = JceUtil.parseRawData(HotListRsp.class, Arrays.copyOf(data.array(), data.position()));
        FileUtils.getInstance().releaseByteBuffer(data);
        if (saved != null && saved.hotWords != null) {
            mHotwords = saved.hotWords;
        }
    }

    @Override
    public synchronized void updateHotwords(ArrayList<HotWordInfo> hotwords) {
        if (hotwords != null) {
            mHotwords = hotwords;
            mDirty = true;
        }
    }

    @Override
    public ShutdownListener getShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
                synchronized (HotwordService.this) {
                    if (!mDirty) {
                        return;
                    }
                    HotListRsp list = new HotListRsp();
                    list.hotWords = mHotwords;
                    mDirty = !FileUtils.save(file(), JceUtil.jce2Bytes(list));
                }
            }
        };
    }
}
