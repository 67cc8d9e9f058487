package com.tencent.mtt.base.stat;

import static org.junit.Assert.assertEquals;

import MTT.STCommonAppInfo;
import MTT.STStat;

import com.tencent.mtt.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatDataManagerTest {
    private static CommStatData counted(String key, int count) {
        CommStatData data = new CommStatData();
        data.type = 0;
        data.statKey = key;
        data.count = count;
        return data;
    }

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void countedStatsAreMergedWrittenToTheStatFileAndBatchedForUpload() throws Exception {
        StatDataManager.getInstance().statCommonData(counted("BONG_TEST", 1));
        StatDataManager.getInstance().statCommonData(counted("BONG_TEST", 2));
        StatRecord current = StatDataManager.getInstance().getCurrentStatData();
        assertEquals(3, current.statDatas.get("BONG_TEST").count);

        new StatCacheWriter(current.copy()).run();
        StatDataManager reader = new StatDataManager();
        reader.loadStatDataFiles();
        for (int i = 0; i < 100 && reader.getStatDataList().isEmpty(); i++) {
            Thread.sleep(50);
        }
        StatRecord loaded = reader.getStatDataList().get(0);
        assertEquals(current.id, loaded.id);

        STStat batch = StatDataUploader.getInstance().buildSTStat(loaded);
        STCommonAppInfo info = batch.appInfos.get(0);
        assertEquals("BONG_TEST", info.name);
        assertEquals("3", info.values.get(0));
    }

    @Test
    public void aNullAppInfoKeepsTheStatsAfterItReadable() throws Exception {
        StatRecord record = new StatRecord();
        record.id = StatDataManager.getInstance().getCurrentStatData().id;
        record.appInfos.add(null);
        record.statDatas.put("BONG_AFTER_NULL", counted("BONG_AFTER_NULL", 4));

        new StatCacheWriter(record).run();
        StatDataManager reader = new StatDataManager();
        reader.loadStatDataFiles();
        for (int i = 0; i < 100 && reader.getStatDataList().isEmpty(); i++) {
            Thread.sleep(50);
        }
        StatRecord loaded = reader.getStatDataList().get(0);
        assertEquals(0, loaded.appInfos.size());
        assertEquals(4, loaded.statDatas.values().iterator().next().count);
    }
}
