/*
 * Keeps an in-memory count per Long key that sits on top of a count the caller supplies. getCount
 * returns whichever is larger, and increment stores that value plus one, so a stale initial value
 * never lowers a count already raised in memory.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

import java.util.HashMap;

/**
 * Count data by key.
 */
public class RecordCounter {

    private static RecordCounter instance = null;
    HashMap<Long, Integer> counts = new HashMap();

    public static synchronized RecordCounter getInstance() {
        if (instance == null) {
            instance = new RecordCounter();
        }
        return instance;
    }

    /**
     * 计数加一
     *
     * @param key          键
     * @param initialCount 初始数量
     */
    public void increment(Long key, int initialCount) {
        // 优先使用内存里面的
        int count = getCount(key, initialCount);
        // 内存里面的加一
        counts.put(key, count + 1);
    }

    /**
     * With 5 stored for a key, initialCount 3 gives 5 and initialCount 7 gives 7. A following
     * increment then stores 8.
     */
    public int getCount(Long key, int initialCount) {
        int count = initialCount;
        // 优先使用内存里面的
        Integer memCount = this.counts.get(key);
        if (memCount != null && memCount.intValue() > count) {
            count = memCount.intValue();
        }
        return count;
    }

}
