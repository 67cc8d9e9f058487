package com.tencent.mtt.operation.facade;

import com.tencent.mtt.operation.event.EventRecord;

import java.util.ArrayList;
import java.util.List;

/** One entry of the operation debug panel: a title and its event records. */
public class OperationItem {
    public String title;
    public List<EventRecord> records = new ArrayList<EventRecord>();
}
