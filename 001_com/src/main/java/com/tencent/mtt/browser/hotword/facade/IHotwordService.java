package com.tencent.mtt.browser.hotword.facade;

import MTT.HotWordInfo;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.annotation.Service;

import java.util.ArrayList;

/**
 * The search hot words: loaded after boot, replaced when the server pushes new ones.
 */
@Service
public interface IHotwordService {
    void load();

    void updateHotwords(ArrayList<HotWordInfo> hotwords);

    ShutdownListener getShutter();
}
