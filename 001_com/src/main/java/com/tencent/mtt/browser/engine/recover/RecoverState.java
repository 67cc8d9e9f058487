/*
 * Mutable holder for one session's recovery data: the selected index, the position, the state
 * code, the commonData time, the reported flag, and the pages read back.
 */
package com.tencent.mtt.browser.engine.recover;

import com.tencent.mtt.browser.engine.recover.facade.AbnormalPageData;

import java.util.ArrayList;

/**
 * A helper for recovery methods.
 */
public class RecoverState {
    public int index = 1001;
    public int position = 0;
    public int state = 1000;
    public long timestamp = 0;
    public boolean reported = false;
    public ArrayList<AbnormalPageData> pages = new ArrayList<AbnormalPageData>();
}
