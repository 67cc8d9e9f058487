package com.tencent.mtt.browser.hotword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import MTT.HotWordInfo;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.hotword.facade.IHotwordService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Pushed hot words are kept across a shutdown and read back after the next boot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotwordServiceTest {
    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    private static ArrayList<HotWordInfo> words(String word) {
        HotWordInfo info = new HotWordInfo();
        info.word = word;
        info.url = "https://m.qq.com/s?q=" + word;
        ArrayList<HotWordInfo> list = new ArrayList<HotWordInfo>();
        list.add(info);
        return list;
    }

    @Test
    public void pushedWordsSurviveShutdown() {
        IHotwordService service = QBContext.getInstance().getService(IHotwordService.class);
        assertFalse(HotwordService.file().exists());
        service.updateHotwords(words("weather"));
        service.getShutter().onShutdown();

        HotwordService afterBoot = new HotwordService();
        afterBoot.load();
        assertEquals("weather", afterBoot.mHotwords.get(0).word);
        assertEquals("https://m.qq.com/s?q=weather", afterBoot.mHotwords.get(0).url);

        // a push that came before the load is newer than the saved list
        HotwordService pushedEarly = new HotwordService();
        pushedEarly.updateHotwords(words("news"));
        pushedEarly.load();
        assertEquals("news", pushedEarly.mHotwords.get(0).word);
    }
}
